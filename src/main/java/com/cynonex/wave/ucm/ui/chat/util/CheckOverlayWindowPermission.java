/*
 * Handles call lines shown in a floating window, which needs the system overlay permission.
 * requestOverlayWindowPermission either shows a dialog asking for the permission or asks
 * PhoneService to add the call line to the window. The dialog's confirm button opens the system
 * overlay settings screen for this app.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.manager.PhoneService;

public class CheckOverlayWindowPermission {


    // 如果呼叫线路被分离显示在浮动窗口中，但是没有悬浮窗权限
    public static boolean requestOverlayWindowPermission(Context context, int callLineId) {
        // Line id 0 returns false at once without touching PhoneService.
        if (callLineId == 0) {
            return false;
        }

        // True means the dialog was shown and the line was not added. When the permission is
        // present, or PhoneService does not need the line added, the line is added and the result
        // is false.
        if (!Settings.canDrawOverlays(context) && PhoneService.instance().isNeedAddCallLineToWindow()) {
            // The code comes back in the activity's result callback, where it can be matched.
            int requestCode = 100101;
            showOverlayDialog(context, requestCode);
            return true;
        }
        PhoneService.instance().addCallLineToWindow();
        return false;
    }

    public static void showOverlayDialog(Context context, int requestCode) {
        // Non-Activity contexts get no dialog.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            new DefaultDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.prompt))
                    .setSubMessage(activity.getString(R.string.prompt_overlay_permission))
                    .setPositiveButtonText(activity.getText(R.string.sure), (view, which) -> {
                        requestOverlayPermission(activity, requestCode);
                    })
                    .setNegativeButtonText(activity.getText(R.string.phone_contact_permission_settings_not), (view, which) -> {
                    }).build().show();
        }
    }

    private static void requestOverlayPermission(Context context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package URI points the settings screen at this app's own entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Without an Activity, no result is delivered back.
            context.startActivity(intent);
        }
    }
}
