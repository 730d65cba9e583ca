/*
 * Decides when to post "show_expired_dialog" or "dismiss_expired_dialog" on the MessageBus. It
 * combines fragment resume states, the arrival of expiry data from IMSDK, and a per-device record
 * kept by PackageExpiredSpUtils. Both onGetExpiredTime and onFragmentResumeChanged rerun
 * checkNeedShowDialog, so the dialog can only appear after expiry data has arrived and while at
 * least one fragment is resumed. Once showing is settled, mShowed limits later checks to watching
 * for renewal until onLogout resets all state.
 */
package com.cynonex.wave.ucm.common.packageexpired;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.bus.MessageBus;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;

import java.util.HashMap;
import java.util.Map;

public class PackageExpiredDialogCtrl {

    public static final String TAG = PackageExpiredDialogCtrl.class.getSimpleName();

    /**
     * Latest resume flag per canonical name; a paused fragment stays in the map with false, so the
     * check scans the values rather than relying on the map being empty.
     */
    private final Map<String, Boolean> mOnResumed = new HashMap<>();
    private boolean mOnGetExpiredTime;
    /**
     * Set once the dialog has been posted, or found already shown for the current expiry.
     */
    private boolean mShowed;

    public static PackageExpiredDialogCtrl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void onGetExpiredTime(Context context) {
        printExpiredMsg(context);

        // Set before the check runs, so that the call can itself trigger the dialog.
        mOnGetExpiredTime = true;
        checkNeedShowDialog(context);
    }

    private void printExpiredMsg(Context context) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(0);
        if (info == null) {
            UCMLog.i(TAG, "onGetExpiredTime: null");
            return;
        }
        int state = info.getPackageState();
        String expiredTime = info.getPackageExpiration();
        UCMLog.i(TAG, "onGetExpiredTime: expiredTime: " + expiredTime + ", state: " + state);
    }

    public void onFragmentResumeChanged(Context context, String canonicalName, boolean resume) {
        mOnResumed.put(canonicalName, resume);
        UCMLog.i(TAG, "onFragmentResumeChanged: " + canonicalName + ", resume: " + resume);
        checkNeedShowDialog(context);
    }

    private void checkNeedShowDialog(Context context) {
        // After showing, only a dismiss can follow; while the state reads as not expired, every
        // later call posts dismiss again, since nothing else changes here.
        if (mShowed) {
            // expired maybe changed to renewed
            if (isNotExpired(context)) {
                MessageBus.getDefault().post("dismiss_expired_dialog");
            }
            return;
        }

        if (mOnResumed.isEmpty()) return;

        boolean anyResumed = mOnResumed.values().stream().anyMatch(resumed -> resumed);
        if (!anyResumed) return;

        if (!mOnGetExpiredTime) return;

        String ucmCookie = SharePreferenceUtil.getUCMCookie(context);
        if (TextUtils.isEmpty(ucmCookie)) return;

        long expiredTime = parseExpiredTime(context);
        if (expiredTime < 0) return;

        // 2592000000 ms is 30 days: with expiry at time t, a check at t plus 31 days returns
        // without showing anything.
        if (System.currentTimeMillis() > expiredTime + 2592000000L) {
            // expired 30 days
            return;
        }

        // Only package states 0 and 3 count as expired here; missing info counts as not expired.
        if (isNotExpired(context)) return;

        String ucmMac = SharePreferenceUtil.getUCMMac(context);
        PackageExpiredData data = PackageExpiredSpUtils.getData(context, ucmMac);
        // A stored record with the same expiry means the dialog was shown before, possibly in an
        // earlier session, so it is only marked shown; a different expiry value shows it again.
        if (data != null && data.getExpiredTime() == expiredTime) {
            mShowed = true;
            return;
        }

        // The record is written before posting, so a later check or a fresh session will not show
        // the dialog again for this expiry.
        mShowed = true;
        PackageExpiredSpUtils.setData(context, ucmMac,
                PackageExpiredData.newBuilder()
                        .expiredTime(expiredTime)
                        .showedTime(System.currentTimeMillis())
                        .build());
        MessageBus.getDefault().post("show_expired_dialog");
    }

    private static boolean isNotExpired(Context context) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(0);
        if (info == null) return true;

        int state = info.getPackageState();
        return state != 0 && state != 3;
    }

    /**
     * Returns -1 for missing info, empty text or a non-numeric string, and the caller treats -1 as
     * nothing to show; the text is parsed as a raw long and compared with
     * System.currentTimeMillis().
     */
    private static long parseExpiredTime(Context context) {
        IMInfoEntity info = IMSDK.instance(context).getInfo(0);
        if (info == null) return -1;

        String str = info.getPackageExpiration();
        if (TextUtils.isEmpty(str)) return -1;

        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            UCMLog.e(TAG, "onGetExpiredTime: e: " + e.getMessage());
        }

        return -1;
    }

    /**
     * Clears only in-memory state; the stored record survives, so the same expiry is not shown
     * again after the next login.
     */
    public void onLogout() {
        mShowed = false;
        mOnResumed.clear();
        mOnGetExpiredTime = false;
    }

    private static class InstanceHolder {
        private static final PackageExpiredDialogCtrl INSTANCE = new PackageExpiredDialogCtrl();
    }
}
