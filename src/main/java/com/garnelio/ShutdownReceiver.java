package com.garnelio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnelio.common.Log;
import com.garnelio.phone.manager.SystemManager;

/**
 * Ends the active line when the device shuts down. SystemManager enables it while the app runs.
 */
public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            return;
        }
        Log.i("device shutting down");
        SystemManager.instance(context).systemShutDown();
    }
}
