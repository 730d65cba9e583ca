/*
 * Modal dialog with two buttons. Each button dismisses the dialog and then reports the tap to an
 * optional listener, as AlertDialog.BUTTON_POSITIVE for the open-settings button or
 * BUTTON_NEGATIVE for the other. The window is configured before the content view is set. The
 * listener is read at click time, so it can be set any time before a tap.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.cynonex.wavesdk.R;

/**
 * 通知权限弹框
 */
public class NotificationPermissionDialog extends Dialog {

    OnDialogClickListener mOnDialogClickListener;

    public NotificationPermissionDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.notification_permission_dialog, null, false);
        setContentView(view);
        findView(view);
    }

    /**
     * requestWindowFeature must run before setContentView, which is why the constructor calls this
     * first. Touches outside the dialog do not close it.
     */
    private void setupWindow(Context context) {
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (null != window) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void findView(View root) {
        root.findViewById(R.id.btn_open_notification_setting).setOnClickListener(v -> {
            dismiss();
            onClick(v, AlertDialog.BUTTON_POSITIVE);
        });
        root.findViewById(R.id.btn_not_notification_setting).setOnClickListener(v -> {
            dismiss();
            onClick(v, AlertDialog.BUTTON_NEGATIVE);
        });
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
    }

    private void onClick(View v, int which) {
        // The field is read once into a local, so the null check and the call use the same
        // listener. With no listener, a tap only dismisses the dialog.
        OnDialogClickListener listener = mOnDialogClickListener;
        if (null != listener) {
            listener.onClick(v, which);
        }
    }

    public interface OnDialogClickListener {
        public void onClick(View v, int which);
    }
}
