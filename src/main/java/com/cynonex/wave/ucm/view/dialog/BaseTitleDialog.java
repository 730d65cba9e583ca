/*
 * Bottom dialog with a title, a content text and a single button, on top of AbsBottomDialog's
 * bottom placement. By default the button only dismisses the dialog. The setters return this so
 * calls can be chained, and setSureEvent replaces that default listener, so the dialog then closes
 * only if the given listener dismisses it.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

/**
 * 标题+内容自适应
 */
public class BaseTitleDialog extends AbsBottomDialog {

    private static final String TAG = "BaseTitleDialog";

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mOkBtn;

    public BaseTitleDialog(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.ucm_base_title_dialog, null);
        // Calling setContentView here runs the parent's bottom gravity and width setup.
        setContentView(view);
        setCanceledOnTouchOutside(true);

        mTitleView = view.findViewById(R.id.base_title_dialog_title);
        mContentView = view.findViewById(R.id.base_title_dialog_content);
        mOkBtn = view.findViewById(R.id.base_title_dialog_bt_ok);
        mOkBtn.setOnClickListener(v -> {
            UCMLog.d(TAG, "cancel ");
            dismiss();
        });

    }

    public BaseTitleDialog setTitleRes(@StringRes int title) {
        mTitleView.setText(title);
        return this;
    }

    public BaseTitleDialog setSureEvent(boolean outCancel, @StringRes int textId, View.OnClickListener onClickListener) {
        mOkBtn.setText(textId);
        mOkBtn.setOnClickListener(onClickListener);
        setCanceledOnTouchOutside(outCancel);
        return this;
    }

    public BaseTitleDialog setContent(String content, int gravity) {
        mContentView.setText(content);
        mContentView.setGravity(gravity);
        return this;
    }

    public BaseTitleDialog setContent(@StringRes int content, int gravity) {
        mContentView.setText(content);
        mContentView.setGravity(gravity);
        return this;
    }

    /**
     * This overload keeps whatever gravity the content view already has.
     */
    public BaseTitleDialog setContent(@StringRes int content) {
        mContentView.setText(content);
        return this;
    }
}
