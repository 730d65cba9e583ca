package com.cynonex.wave.ucm.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the clock's minute ticks (and time, date and time-zone changes) so lists can refresh
 * their relative dates. Registered at run time only.
 */
public class MinuteUpdateReceiver extends BroadcastReceiver {
    private InnerListener mListener;

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.onMinuteUpdate();
        }
    }

    public interface InnerListener {
        void onMinuteUpdate();
    }
}
