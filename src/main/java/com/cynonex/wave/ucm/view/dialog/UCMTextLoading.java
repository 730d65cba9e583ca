/*
 * Progress dialog in the CustomDialog style with an optional title above the spinner. setTitle may
 * be called before or after creation: before, it only stores the text, and init replays the stored
 * title once the views exist. An empty title hides the text view and sets equal size_15 margins
 * around the progress bar; a non-empty title uses size_26 above and size_10 below.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class UCMTextLoading extends ProgressDialog {
    public static final String TAG = "UCMTextLoading";

    /**
     * Kept so a title set before onCreate can be applied once the views are found.
     */
    private String mTitle;

    private TextView mTitleTextView;

    private ProgressBar mProgressBar;

    public UCMTextLoading(Context context) {
        super(context, R.style.CustomDialog);
        // Touch outside never cancels, while init later allows the back key to cancel.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void setTitle(String title) {
        this.mTitle = title;
        // The views are null until init has run, so an early call stops after storing the title.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
            // A null or empty title hides the text view instead of showing blank space.
            mTitleTextView.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        }
        if (mProgressBar != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) mProgressBar.getLayoutParams();
            if (TextUtils.isEmpty(title)) {
                marginLayoutParams.topMargin =
                        marginLayoutParams.bottomMargin =
                                getContext().getResources().getDimensionPixelSize(R.dimen.size_15);
            } else {
                marginLayoutParams.topMargin =
                        getContext().getResources().getDimensionPixelSize(R.dimen.size_26);
                marginLayoutParams.bottomMargin =
                        getContext().getResources().getDimensionPixelSize(R.dimen.size_10);
            }
            mProgressBar.setLayoutParams(marginLayoutParams);
        }
    }

    private void init() {
        setCancelable(true);
        setContentView(R.layout.ucm_text_loading);
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width  = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
        mTitleTextView = findViewById(R.id.title_text_view);
        mProgressBar = findViewById(R.id.progress_bar);
        // Replays any title stored before creation and also sets the initial spinner margins when
        // no title was set.
        setTitle(mTitle);
    }

    @Override
    public void dismiss() {
        // Calls made while the dialog is hidden are only logged.
        if (isShowing()) {
            super.dismiss();
        } else {
            UCMLog.d(TAG, "No showing and dismiss");
        }
    }
}
