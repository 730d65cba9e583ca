/*
 * Full-screen translucent popup asking the user to log in. OK runs the caller's listener, while
 * Cancel, the top area and outside taps close the popup.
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

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class NeedLoginDialog extends PopupWindow {

    private static final String TAG = "NeedLoginDialog";

    public NeedLoginDialog(Context context, View.OnClickListener onSureListener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ucm_need_login, null);

        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Fills the screen so the dimmed background covers everything behind the prompt.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        // Outside touches dismiss the popup, with the background drawable set below.
        setOutsideTouchable(true);

        Common.fitPopupWindowOverStatusBar(this, true);
        // Translucent black overlay at alpha 0x33 out of 0xFF.
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x33, 0, 0, 0)));
        Button bt_ok = (Button) view.findViewById(R.id.dialog_bt_ok);
        Button bt_cancel = (Button) view.findViewById(R.id.dialog_bt_cancel);

        View.OnClickListener onCancelListener = (v) -> {
            UCMLog.d(TAG, "cancel ");
            dismiss();
        };
        // Tapping the top layout behaves like Cancel, closing the popup.
        view.findViewById(R.id.dialog_layout_top).setOnClickListener(onCancelListener);
        // The OK button does not close the popup itself, so the caller's listener must dismiss it
        // if needed.
        bt_ok.setOnClickListener(onSureListener);
        bt_cancel.setOnClickListener(onCancelListener);
    }

}
