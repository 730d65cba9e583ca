/*
 * Shows a full-screen confirmation popup built from a layout holding a title, an OK button and a
 * cancel button, over a background dimmed to about 20% black. The caller's listener drives OK. By
 * default the cancel button and the top space area both dismiss the popup, unless
 * setCancelListener replaces that behaviour. Setters return this, so calls can be chained after
 * construction.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;

public class BaseDialog extends PopupWindow {
    private Context mContext;
    private TextView mTitleView;
    private Button mOkBtn, mCancelBtn;
    private View mSpaceView;

    public BaseDialog(Context context, View.OnClickListener okclickLis) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.ucm_no_same_server, null);
        setContentView(root);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        Common.fitPopupWindowOverStatusBar(this, true);
        // Integer math gives 20 * 255 / 100 = 51, an alpha of about 20% over black for the dimmed
        // backdrop.
        setBackgroundDrawable(new ColorDrawable(Color.argb(20 * 255 / 100, 0, 0, 0)));
        mTitleView = (TextView) root.findViewById(R.id.dialog_title);
        mOkBtn = (Button) root.findViewById(R.id.dialog_bt_ok);
        mCancelBtn = (Button) root.findViewById(R.id.dialog_bt_cancel);
        View.OnClickListener cancelLis = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UCMLog.d("cancel ");
                BaseDialog.this.dismiss();
            }
        };
        // The top area outside the dialog body shares the cancel listener, so tapping there
        // dismisses the popup just like the cancel button.
        mSpaceView = root.findViewById(R.id.dialog_layout_top);
        mSpaceView.setOnClickListener(cancelLis);
        // The OK listener is attached as given and is not wrapped with dismiss(), so the popup
        // stays open unless that listener closes it.
        mOkBtn.setOnClickListener(okclickLis);
        mCancelBtn.setOnClickListener(cancelLis);
    }

    public BaseDialog setTitle(int resid) {
        mTitleView.setText(resid);
        return this;
    }

    /**
     * Replaces the dismiss behaviour of both the cancel button and the top space area, so the
     * given listener must call dismiss() itself if the popup should close. It also recolours the
     * OK button with tab_select.
     */
    public BaseDialog setCancelListener(View.OnClickListener okLis) {
        mOkBtn.setTextColor(mContext.getResources().getColor(R.color.tab_select));
        mCancelBtn.setOnClickListener(okLis);
        mSpaceView.setOnClickListener(okLis);
        return this;
    }

    public BaseDialog setTitle(String msg) {
        mTitleView.setText(msg);
        return this;
    }

    public BaseDialog setSureRes(int resid) {
        mOkBtn.setText(resid);
        return this;
    }

    /**
     * The bold flag only changes the OK text colour to tab_select; the typeface is left as it is.
     */
    public BaseDialog setSureRes(int sure, boolean bold) {
        mOkBtn.setText(sure);
        if (bold) {
            mOkBtn.setTextColor(mContext.getResources().getColor(R.color.tab_select));
        }
        return this;
    }

    public BaseDialog setBtnColor(boolean onlyCancel) {
        if (onlyCancel) {
            Button cancelBtn = mCancelBtn;
        } else {
            Button okBtn = mOkBtn;
        }
        return this;
    }

}
