/*
 * Shows a full-screen popup with OK and cancel buttons over a translucent black backdrop. OK runs
 * the caller's listener as is, so the popup stays open unless that listener dismisses it. Cancel
 * and the top layout area only log and dismiss.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class NoSameServerDialog extends PopupWindow {
    private static final String TAG = "NoSameServerDialog";

    public NoSameServerDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ucm_no_same_server, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setOutsideTouchable(true);
        Common.fitPopupWindowOverStatusBar(this, true);
        // Alpha 0x33 over black gives a dim, mostly see-through backdrop. A non-null background is
        // also what lets setOutsideTouchable close the popup on outside touches on older Android
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x33, 0x00, 0x00, 0x00)));

        Button okBtn = contentView.findViewById(R.id.dialog_bt_ok);
        Button cancelBtn = contentView.findViewById(R.id.dialog_bt_cancel);
        View.OnClickListener onClick = view -> {
            UCMLog.d(TAG, "cancel ");
            dismiss();
        };
        contentView.findViewById(R.id.dialog_layout_top).setOnClickListener(onClick);
        // The caller's listener is attached directly, not wrapped, so nothing here closes the
        // popup on OK.
        okBtn.setOnClickListener(onClickListener);
        cancelBtn.setOnClickListener(onClick);
    }
}
