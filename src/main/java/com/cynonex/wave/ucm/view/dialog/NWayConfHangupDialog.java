/*
 * Confirms hanging up an N-way conference, with a checkbox whose state goes to the caller through
 * INWayConfHangupCallBack.onSure. Cancel and an outside tap only close the dialog.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.cynonex.wavesdk.R;

public class NWayConfHangupDialog extends Dialog {

    private static final String TAG = "NWayConfHangupDialog";
    private INWayConfHangupCallBack mCallBack;
    private CheckBox mCheckBox;

    public NWayConfHangupDialog(Context context, INWayConfHangupCallBack callBack){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nway_hangup);
        mCallBack = callBack;
        setCanceledOnTouchOutside(true);
        Button bt_ok = (Button) findViewById(R.id.dialog_bt_ok);
        Button bt_cancel = (Button) findViewById(R.id.dialog_bt_cancel);
        mCheckBox = (CheckBox) findViewById(R.id.dialog_checkbox);

        bt_ok.setOnClickListener((v) -> {
            // The callback runs before dismiss, and it gets the checkbox state as isSaveParams.
            mCallBack.onSure(mCheckBox.isChecked());
            dismiss();
        });
        bt_cancel.setOnClickListener((v) -> {
            dismiss();
        });
        Window window = getWindow();
        // Sized to its content after setContentView, so the window wraps the layout rather than
        // taking a default width.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public  interface INWayConfHangupCallBack{
        void onSure(boolean isSaveParams);
    }
}
