/*
 * Caches busy-lamp-field states fed by the phone engine and tells the registered callbacks on the
 * main thread. addBLFlistner hooks the engine events once. Each report lands in mStatus (single
 * numbers) or mEventLists (members per list uri, in arrival order). BLFUtil trims both maps
 * through retainNumbers and retainEventList, and resetCacheStatus drops one account's entries.
 * Reads return copies made under the object lock, and every change ends in notifyChanged.
 */
package com.garnelio.blf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.garnelio.blf.entity.BLFStatus;
import com.garnelio.blf.entity.BLFStatusAccount;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Busy-lamp-field states of the monitored numbers, as the phone engine reports them:
 * "blf_status" (account, number, status) for a single number and
 * "eventlist_status" (account, list uri, number, name, status) for a member of an event list.
 * Status values are those of BLFStatus.STATUS.
 */
public class BLFManager {
    private static final String TAG = "BLFManager";

    private static volatile BLFManager mInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so callbacks can be added or removed while notifyChanged iterates over them
     * on the main thread.
     */
    private final List<IBLFCallBack> mCallBacks = new CopyOnWriteArrayList<>();
    /**
     * Keyed by number; each value carries the status and reporting account, and its name is always
     * null here.
     */
    private final Map<String, BLFStatusAccount> mStatus = new HashMap<>();
    /**
     * The outer key is the list uri; each inner map keeps its members in the order of their first
     * report.
     */
    private final Map<String, Map<String, BLFStatusAccount>> mEventLists = new HashMap<>();
    /**
     * Guards against registering the engine listener twice; it is never cleared.
     */
    private boolean mListening;

    public static BLFManager instance(Context context) {
        if (mInstance == null) {
            synchronized (BLFManager.class) {
                if (mInstance == null) {
                    mInstance = new BLFManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private BLFManager(Context context) {
        mContext = context;
    }

    public synchronized void addBLFlistner() {
        if (mListening) {
            return;
        }
        mListening = true;
        PhoneJNI.instance().addPhoneEventListenerUnBlock((eventType, args) -> {
            PhoneJNI.PhoneEventListener.EventResult result = new PhoneJNI.PhoneEventListener.EventResult();
            // Events of other types, or with too few arguments, are returned with the handled flag
            // unset.
            if ("blf_status".equals(eventType) && args.length >= 3) {
                setStatus((int) args[0], String.valueOf(args[1]), null, (int) args[2]);
                result.setIsHandle(true);
            } else if ("eventlist_status".equals(eventType) && args.length >= 5) {
                setEventListStatus((int) args[0], String.valueOf(args[1]), String.valueOf(args[2]),
                        String.valueOf(args[3]), (int) args[4]);
                result.setIsHandle(true);
            }
            return result;
        });
    }

    public void addBLFCallBack(IBLFCallBack callBack) {
        // Null and duplicate callbacks are ignored, so each callback hears a change once.
        if (callBack != null && !mCallBacks.contains(callBack)) {
            mCallBacks.add(callBack);
        }
    }

    public void removeBLFCallBack(IBLFCallBack callBack) {
        mCallBacks.remove(callBack);
    }

    /**
     * Never null: a number without a report is in the DEFAULT state.
     */
    public synchronized BLFStatusAccount getStatus(String number) {
        BLFStatusAccount status = mStatus.get(number);
        // The placeholder carries account -1 and is not stored.
        return status != null ? status : new BLFStatusAccount(BLFStatus.DEFAULT, -1);
    }

    public synchronized Map<String, BLFStatusAccount> getAllBlfStatus() {
        // The map is copied, but the status objects inside it are shared with the cache.
        return new HashMap<>(mStatus);
    }

    /**
     * The members of an event list with their states, or null while nothing is known of it.
     */
    public synchronized Map<String, BLFStatusAccount> getEventListStatus(String uri) {
        Map<String, BLFStatusAccount> members = mEventLists.get(uri);
        return members == null ? null : new LinkedHashMap<>(members);
    }

    /**
     * Forgets the states reported for an account, e.g. when its connection drops.
     */
    public void resetCacheStatus(int account) {
        boolean membersChanged = false;
        synchronized (this) {
            // Removing through values() removes the entries from the map itself.
            mStatus.values().removeIf(status -> status.getAccountId() == account);
            for (Map<String, BLFStatusAccount> members : mEventLists.values()) {
                membersChanged |= members.values().removeIf(status -> status.getAccountId() == account);
            }
        }
        // Single-number listeners are told even when nothing was removed; list listeners are told
        // only when a member went.
        notifyChanged(false);
        if (membersChanged) {
            notifyChanged(true);
        }
    }

    /**
     * Keeps only the numbers still monitored; called when the monitored list changes.
     */
    void retainNumbers(Set<String> numbers) {
        synchronized (this) {
            // Numbers no longer monitored lose their state. E.g. switching from {101, 103} to
            // {101, 102} drops 103.
            mStatus.keySet().retainAll(numbers);
        }
        notifyChanged(true);
    }

    void retainEventList(String uri) {
        synchronized (this) {
            // Only the current list survives, and a null or empty uri clears every list. A new uri
            // gets an empty member map, so getEventListStatus returns an empty map rather than
            // null until reports come.
            mEventLists.keySet().removeIf(key -> !key.equals(uri));
            if (uri != null && !uri.isEmpty() && !mEventLists.containsKey(uri)) {
                mEventLists.put(uri, new LinkedHashMap<>());
            }
        }
        notifyChanged(true);
    }

    private void setStatus(int account, String number, String name, int status) {
        UCMLog.d(TAG, "blf_status account:" + account + " number:" + number + " status:" + status);
        synchronized (this) {
            // Each report replaces the number's previous state outright, account included.
            BLFStatusAccount statusAccount = new BLFStatusAccount(BLFStatus.getBLFStatus(status), account);
            statusAccount.setName(name);
            mStatus.put(number, statusAccount);
        }
        notifyChanged(false);
    }

    private void setEventListStatus(int account, String uri, String number, String name, int status) {
        synchronized (this) {
            // A report for an unknown list creates it, so members can appear before
            // retainEventList runs.
            Map<String, BLFStatusAccount> members = mEventLists.get(uri);
            if (members == null) {
                members = new LinkedHashMap<>();
                mEventLists.put(uri, members);
            }
            BLFStatusAccount statusAccount = new BLFStatusAccount(BLFStatus.getBLFStatus(status), account);
            statusAccount.setName(name);
            members.put(number, statusAccount);
        }
        // the list rebuilds its member rows only on true: a known member's change is one too
        notifyChanged(true);
    }

    private void notifyChanged(boolean isRegister) {
        // Posted to the main looper, so callbacks run on the UI thread after the lock has been
        // released.
        mHandler.post(() -> {
            for (IBLFCallBack callBack : mCallBacks) {
                callBack.onBlfStateChange(isRegister);
            }
        });
    }
}
