/*
 * Asks how to leave a meeting. End and leave actions go to listeners the caller supplies, and
 * cancel or an outside tap just closes the dialog.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class LeaveDialog extends Dialog {
    public LeaveDialog(Context context,
            View.OnClickListener onEndListener,
            View.OnClickListener onLeaveListener,
            OnDismissListener dismissListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.ucm_dialog_leave);
        Button bt_cancel = (Button) findViewById(R.id.leave_dialog_bt_cancel);
        Button bt_end = (Button) findViewById(R.id.leave_dialog_bt_end);
        Button bt_leave = (Button) findViewById(R.id.leave_dialog_bt_leave);
        TextView title = (TextView) findViewById(R.id.leave_dialog_title);
        // The caller's dismiss listener runs for every way of closing, including cancel and an
        // outside tap.
        setOnDismissListener(dismissListener);
        title.setText(R.string.leave_title);
        // The end and leave listeners do not close the dialog themselves; they must call onDismiss
        // or dismiss.
        bt_end.setOnClickListener(onEndListener);
        bt_leave.setOnClickListener(onLeaveListener);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
    }

    /**
     * Dismisses only when showing, so callers may call it repeatedly without checking.
     */
    public void onDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }
}
