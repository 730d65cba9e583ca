/*
 * Bottom-anchored, full-width alert dialog with a title, an OK button and a cancel button,
 * configured through chainable setters that each return the same instance. The constructor
 * inflates the layout and looks up all three views, so any setter can be called right after
 * construction. The cancel button dismisses the dialog until a caller replaces its listener.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

/**
 * common dialog
 */
public class BottomAlertDialog extends Dialog {

    private static final String TAG = "BottomAlertDialog";
    private Context mContext;
    private Button mOkBtn;
    private TextView mTitleView;
    private Button mCancelBtn;

    public BottomAlertDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.bottom_dialog);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These lookups must come after setContentView, otherwise findViewById returns null and
        // the setters below would fail.
        mTitleView = findViewById(R.id.dialog_title);
        mOkBtn = findViewById(R.id.dialog_bt_ok);
        mCancelBtn = findViewById(R.id.dialog_bt_cancel);
        mCancelBtn.setOnClickListener(v -> {
            UCMLog.d(TAG, "cancel ");
            dismiss();
        });
    }

    public BottomAlertDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public BottomAlertDialog setTitles(int str) {
        mTitleView.setText(str);
        return this;
    }

    public BottomAlertDialog setSureRes(int str) {
        mOkBtn.setText(str);
        return this;
    }

    /**
     * Takes a string resource id; when isSet is true the OK text is also tinted with the
     * tab_select color.
     */
    public BottomAlertDialog setSureRes(int str, boolean isSet) {
        mOkBtn.setText(str);
        if (isSet) {
            mOkBtn.setTextColor(mContext.getResources().getColor(R.color.tab_select));
        }
        return this;
    }

    /**
     * The OK button has no listener of its own, so the passed listener must call dismiss itself if
     * the dialog should close.
     */
    public BottomAlertDialog setSureListener(View.OnClickListener listener) {
        mOkBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * Replaces the default cancel listener, so closing the dialog is then up to the passed
     * listener; it also tints the OK button text with tab_select.
     */
    public BottomAlertDialog setCancelListener(View.OnClickListener listener) {
        mOkBtn.setTextColor(mContext.getResources().getColor(R.color.tab_select));
        mCancelBtn.setOnClickListener(listener);
        return this;
    }

    public BottomAlertDialog setBtnColor(boolean red) {
        return this;
    }
}
