/*
 * Two-button call prompt, accept or reject, with a cancel button. All three actions go to
 * listeners the caller supplies.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class MoreCallDialog extends Dialog {
    public MoreCallDialog(Context context, View.OnClickListener onAcceptListener,
            View.OnClickListener onRejectListener, View.OnClickListener onClickListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.more_dialog_call);
        Button bt_cancel = (Button) findViewById(R.id.dialog_call_bt_cancel);
        Button bt_accept = (Button) findViewById(R.id.dialog_call_bt_accept);
        Button bt_reject = (Button) findViewById(R.id.dialog_call_bt_reject);
        TextView title = (TextView) findViewById(R.id.dialog_call_title);
        title.setText(R.string.accept_title);
        bt_accept.setOnClickListener(onAcceptListener);
        bt_reject.setOnClickListener(onRejectListener);
        // The cancel button runs the caller's listener rather than closing the dialog, so the
        // caller must dismiss it, for example through onDismiss.
        bt_cancel.setOnClickListener(onClickListener);
    }

    /**
     * Dismisses only when showing, so repeated calls do nothing.
     */
    public void onDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }
}
