/*
 * Thin wrappers over Context.checkSelfPermission and Activity.requestPermissions, both available
 * from API 23. Each check returns true only when every permission it covers is granted.
 */
package com.garnelio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.cynonex.wave.ucm.common.PermissionManage;

public class PermissionUtil {
    public static final int PERMISSION_AUDIO_0 = 1000500;

    public static boolean hasCameraPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The grant result arrives later in the activity's onRequestPermissionsResult callback, tagged
     * with the same requestCode.
     */
    public static void requestAudioPermission(Activity activity, int requestCode) {
        activity.requestPermissions(
                new String[]{Manifest.permission.RECORD_AUDIO},
                requestCode);
    }

    /**
     * 检查多个权限
     * @return 返回false代表有权限未授权
     */
    public static boolean checkSelfPermission(String[] permissionList, Context context) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String s : permissionList) {
            if (context.checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPhonePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.MANAGE_OWN_CALLS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteExternalPermission(Context context) {
        // Which storage permissions are checked is decided by PermissionManage; an empty set
        // counts as granted.
        String[] storagePermission = PermissionManage.storagePermission().toArray(new String[0]);
        for (String permission : storagePermission) {
            if (context.checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

}
