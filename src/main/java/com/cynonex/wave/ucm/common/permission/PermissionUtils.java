package com.cynonex.wave.ucm.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;

/**
 * Opens the system pages where the user grants what the app can't ask for in a dialog.
 */
public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    /**
     * Whether the app is exempt from battery optimisation.
     */
    public static boolean isIgnoreBattery() {
        Context context = UCMConfig.instance().getAppContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * The app's own page in the system settings, where its permissions are switched.
     */
    public static void openPermissionPage(Activity activity) {
        try {
            toPermissionSetting(activity);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            UCMLog.printErrorLog(TAG, "openPermissionPage", e);
        }
    }

    public static void toPermissionSetting(Context context) throws NoSuchFieldException, IllegalAccessException {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "toPermissionSetting", e);
        }
    }

    /**
     * Asks for drawing over other apps; the answer comes back to onActivityResult with
     * requestCode.
     */
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            UCMLog.printErrorLog(TAG, "requestOverlayPermission", e);
        }
    }
}
