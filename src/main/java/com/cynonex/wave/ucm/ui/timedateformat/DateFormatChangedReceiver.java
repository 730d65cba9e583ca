/*
 * Broadcast-based notifier for date-format changes, marked deprecated. register listens for a
 * package-local broadcast action and also subscribes to company-contact refreshes, and
 * sendChangedEvent sends that broadcast limited to this app's package. A received broadcast and a
 * refresh that finds a different user or device both call the single InnerListener. register must
 * precede unregister, and it records the current account so onComplete has ids to compare against.
 */
package com.cynonex.wave.ucm.ui.timedateformat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;

import java.util.List;

@Deprecated
public class DateFormatChangedReceiver extends BroadcastReceiver implements ICompanyContactRefresh {

    private static final String TAG = DateFormatChangedReceiver.class.getSimpleName();
    private DateFormatListenerManager.InnerListener mListener;
    private long mUserId;
    private long mDeviceId;

    public void setListener(DateFormatListenerManager.InnerListener listener) {
        this.mListener = listener;
    }

    public void register(Context context) {
        UCMLog.i(TAG, "register: ");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(context, this, new IntentFilter("com.cynonex.im.sdk.action.dateformatchanged"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Snapshot of the current account that onComplete compares against.
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        mUserId = meAccount.getUserId();
        mDeviceId = meAccount.getDeviceId();
        ManageListener.instance().addCompanyContactRefresh(this);
    }

    public void unregister(Context context) {
        UCMLog.i(TAG, "unregister: ");
        // unregisterReceiver throws IllegalArgumentException if this receiver was never
        // registered.
        context.unregisterReceiver(this);
        ManageListener.instance().removeCompanyContactRefresh(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.onDateFormatChanged();
        }
    }

    public static void sendChangedEvent(Context context) {
        UCMLog.i(TAG, "sendChangedEvent: ");
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(new Intent("com.cynonex.im.sdk.action.dateformatchanged").setPackage(context.getPackageName()));
    }

    @Override
    public void onComplete() {
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        // Fires only when the user or device id differs from the snapshot: stored user 5 and
        // device 2 with a refresh reporting 7 and 2 updates the ids and notifies once, and a later
        // refresh with 7 and 2 does nothing.
        if (mUserId != meAccount.getUserId() || mDeviceId != meAccount.getDeviceId()) {
            mUserId = meAccount.getUserId();
            mDeviceId = meAccount.getDeviceId();
            if (mListener != null) {
                mListener.onDateFormatChanged();
            }
        }
    }

    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> list) {
    }

}
