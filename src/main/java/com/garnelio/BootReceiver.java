/*
 * Reacts only to the boot-completed broadcast and starts the package's launcher activity, doing
 * nothing when the package has none.
 */
package com.garnelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnelio.common.Log;

/**
 * Starts the app when the device has booted. SystemManager.enableReceiverCm turns it on or off.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        Log.i("boot completed, starting the app");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // A receiver's context is not an activity, so starting one from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
