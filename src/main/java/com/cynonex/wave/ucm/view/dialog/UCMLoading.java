/*
 * Progress dialog in the CustomDialog style that shows either an image loading layout or a text
 * loading layout. Constructors only store the options, and init applies them from onCreate when
 * the dialog is first created. dismiss does nothing when the dialog is not showing or when its
 * Activity context has been destroyed, and it logs rather than throws any exception from the
 * platform dismiss.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class UCMLoading extends ProgressDialog {

    private static final String TAG = "UCMLoading";
    private Context mContext;
    private OnCancelListener mOnCancelListener;
    /**
     * Defaults used by the shorter constructors: the image layout, and no cancel on a touch
     * outside.
     */
    private boolean mIsLoadingText = false;
    private boolean mCancelAble = false;

    public UCMLoading(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    public UCMLoading(Context context, OnCancelListener onCancelListener) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mOnCancelListener = onCancelListener;
    }

    public UCMLoading(Context context, OnCancelListener onCancelListener, boolean isLoadingText) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mOnCancelListener = onCancelListener;
        mIsLoadingText = isLoadingText;
    }

    public UCMLoading(
            Context context,
            OnCancelListener onCancelListener,
            boolean isLoadingText,
            boolean mCancelAble) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mOnCancelListener = onCancelListener;
        this.mCancelAble = mCancelAble;
        mIsLoadingText = isLoadingText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Back always cancels the dialog, which calls mOnCancelListener; a touch outside cancels
        // only when mCancelAble was passed as true.
        setCancelable(true);
        setCanceledOnTouchOutside(mCancelAble);
        setOnCancelListener(mOnCancelListener);
        setContentView(R.layout.ucm_loading);
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Wrap-content sizing makes the window fit the loading layout instead of the style's
            // default size.
            params.width  = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
        View imgLayout = findViewById(R.id.loading_layout_img);
        View textLayout = findViewById(R.id.loading_layout_text);
        // Exactly one of the two layouts is visible, chosen by mIsLoadingText.
        imgLayout.setVisibility(mIsLoadingText ? View.GONE : View.VISIBLE);
        textLayout.setVisibility(mIsLoadingText ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            UCMLog.d(TAG, "dismiss");
            // When the owning Activity is already destroyed, the dismiss is skipped and only
            // logged.
            if (mContext != null
                    && mContext instanceof Activity
                    && ((Activity) mContext).isDestroyed()) {
                UCMLog.d(TAG, "Activity isDestroyed");
                return;
            }

            UCMLog.d(TAG, "dismiss 2");
            // Any exception from the platform dismiss is caught and logged, so a failed dismiss
            // never reaches the caller.
            try {
                super.dismiss();
            } catch (Exception e) {
                UCMLog.printErrorLog(TAG, "dismiss", e);
            }
        } else {
            UCMLog.d(TAG, "No showing and dismiss");
        }
    }
}
