/*
 * Process-wide hub that fans date-format changes out to registered InnerListeners. The dialog
 * calls sendChangedEvent after saving a new format, and onComplete fires the same callback when a
 * company-contact refresh shows a different user or device. The contact-refresh subscription is
 * taken on the first register and dropped when unregister empties the list, with the account
 * snapshot reset to -1. Each register should be balanced by an unregister, since the singleton
 * holds strong references to listeners.
 */
package com.cynonex.wave.ucm.ui.timedateformat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.listener.ICompanyContactRefresh;
import com.cynonex.wave.ucm.listener.ManageListener;

import java.util.ArrayList;
import java.util.List;

public class DateFormatListenerManager implements ICompanyContactRefresh {
    public static final String TAG = DateFormatListenerManager.class.getSimpleName();

    /**
     * register rejects duplicates, so each listener is called at most once per event.
     */
    private final List<InnerListener> mListenerList = new ArrayList<>();

    private boolean mRegisteredContactListener;
    /**
     * -1 means no snapshot; set from the current account on first register and reset when the last
     * listener leaves.
     */
    private long mUserId = -1;
    private long mDeviceId = -1;

    /**
     * Created lazily in getInstance and kept for the rest of the process.
     */
    private static DateFormatListenerManager sInstance;

    private DateFormatListenerManager() {
    }

    public static DateFormatListenerManager getInstance() {
        if (sInstance == null) {
            sInstance = new DateFormatListenerManager();
        }
        return sInstance;
    }

    public void register(InnerListener listener) {
        UCMLog.i(TAG, "register: ");
        // Registering the same listener twice is a no-op, so one unregister removes it.
        if (mListenerList.contains(listener)) {
            return;
        }
        mListenerList.add(listener);

        // Only the first listener takes the contact subscription and the account snapshot.
        if (!mRegisteredContactListener) {
            UCMLog.i(TAG, "register contact listener");
            mRegisteredContactListener = true;
            UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
            // With no account the ids stay at -1, so the first onComplete with a real account
            // counts as a change and notifies.
            if (meAccount != null) {
                mUserId = meAccount.getUserId();
                mDeviceId = meAccount.getDeviceId();
            }
            ManageListener.instance().addCompanyContactRefresh(this);
        }
    }

    public void unregister(InnerListener listener) {
        UCMLog.i(TAG, "unregister: ");
        mListenerList.remove(listener);
        // Also runs when an unknown listener is removed; the subscription is released only if it
        // was taken.
        if (mListenerList.isEmpty()) {
            if (mRegisteredContactListener) {
                UCMLog.i(TAG, "unregister contact listener");
                mRegisteredContactListener = false;
                mUserId = -1;
                mDeviceId = -1;
                ManageListener.instance().removeCompanyContactRefresh(this);
            }
        }
    }

    public void sendChangedEvent() {
        UCMLog.i(TAG, "sendChangedEvent: ");
        // The list is iterated directly, so a listener must not register or unregister from inside
        // its callback.
        for (InnerListener listener : mListenerList) {
            listener.onDateFormatChanged();
        }
    }

    @Override
    public void onComplete() {
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        // A snapshot of -1 and -1 against an account with user 12 and device 3 counts as a change:
        // ids update and every listener is called.
        if (mUserId != meAccount.getUserId() || mDeviceId != meAccount.getDeviceId()) {
            mUserId = meAccount.getUserId();
            mDeviceId = meAccount.getDeviceId();
            for (InnerListener listener : mListenerList) {
                listener.onDateFormatChanged();
            }
        }
    }

    @Override
    public void onAccountStatusRefresh(List<ExtensionStatusList.ContactStatusList> list) {
        // no need.
    }

    public interface InnerListener {
        void onDateFormatChanged();
    }
}
