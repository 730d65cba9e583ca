/*
 * Copies the server's time-format and date-format settings into local preferences once the IM
 * layer reports a login. The constructor registers a one-shot login listener. On a relogin the
 * listener only migrates the stored settings; otherwise it migrates them and fetches from the
 * server when either setting is missing. A static request stamp lets only the newest fetch apply
 * its result. A response with code -10001 waits for PingManage to call refreshLogin before
 * fetching again, and any change to the preferences fires a DateFormatListenerManager event.
 */
package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.os.SystemClock;

import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.IMLoginResultEntity;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.bean.UcmTimeSettingsApiModel;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.chat.base.AbstractMessageListenerImpl;
import com.cynonex.wave.ucm.ui.timedateformat.DateFormatListenerManager;

public class UcmTimeSettingsHelper implements PingManage.IRefreshLogin {

    public static final String TAG = UcmTimeSettingsHelper.class.getSimpleName();

    /**
     * Stamp of the most recent startFetch across all instances. clearFlag resets it to 0, so a
     * response still in flight from an earlier helper no longer matches and is dropped.
     */
    private static long sLastRequestTime;

    private final Context mContext;
    private final boolean mRelogin;
    private final AbstractMessageListenerImpl mListener = new AbstractMessageListenerImpl() {
        @Override
        public void login(int loginType, IMLoginResultEntity entity) {
            super.login(loginType, entity);
            // Only login type 0 is handled; other types leave the listener registered for a later
            // call.
            if (loginType != 0) return;

            // Removed first, so that this helper reacts to a single login.
            IMListenerManage.instance().removeMessageListener(mListener);

            IMInfoEntity infoEntity = MessageManager.instance(mContext).getInfo(loginType);

            if (mRelogin) {
                UCMLog.i(TAG, "im login, migrateDateTimeSettings");
                SharePreferenceUtil.migrateDateTimeSettings(mContext, entity.getUser_id(), infoEntity.getDeviceId());
            } else {
                boolean notNeedFetch = isNotNeedFetch(entity.getUser_id(), infoEntity.getDeviceId());
                if (notNeedFetch) {
                    return;
                }

                startFetch();
            }
        }
    };
    /**
     * This instance's stamp. It is set in startFetch and kept across refreshLogin retries, because
     * fetch does not restamp.
     */
    private long mRequestTime;

    public UcmTimeSettingsHelper(Context context, boolean relogin) {
        mContext = context;
        mRelogin = relogin;

        // A relogin with nothing to migrate never registers the listener, so in that case the
        // helper does nothing.
        if (relogin && !SharePreferenceUtil.needMigrateDateTimeSettings(context)) {
            return;
        }

        UCMLog.i(TAG, "UcmTimeSettingsHelper: relogin=" + relogin);

        clearFlag();
        IMListenerManage.instance().addMessageListener(mListener);
    }

    public static void clearFlag() {
        sLastRequestTime = 0;
    }

    /**
     * Migrates the stored settings for this user and device first, then returns true only when
     * both the date format and the 24-hour setting are already stored.
     */
    private boolean isNotNeedFetch(long userId, long deviceId) {
        SharePreferenceUtil.migrateDateTimeSettings(mContext, userId, deviceId);

        boolean hasDateFormat = SharePreferenceUtil.hasDateFormat(mContext);
        boolean has24 = SharePreferenceUtil.hasTimeSystem24Hour(mContext);

        UCMLog.i(TAG, "login: userId=" + userId
                + ", deviceId=" + deviceId
                + ", hasDateFormat=" + hasDateFormat
                + ", hasTimeSystem24Hour=" + has24);

        if (hasDateFormat && has24) {
            return true;
        }

        return false;
    }

    private void startFetch() {
        mRequestTime = SystemClock.elapsedRealtime();
        // Example: helpers stamped at 1000 ms and then at 2000 ms; when the 1000 response arrives,
        // sLastRequestTime is 2000, so onRequestSuccess discards it.
        sLastRequestTime = mRequestTime;

        UCMLog.i(TAG, "startFetch: " + mRequestTime);

        fetch();
    }

    private void fetch() {
        HttpManager.instance(mContext).getTimeSettings(new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String msg) {
                UCMLog.i(TAG, "onRequestError: " + msg);
            }

            @Override
            public void onRequestSuccess(Object result, int code) {
                // A response with this code is not applied; the helper registers with PingManage
                // and fetches again from refreshLogin.
                if (code == -10001) {
                    UCMLog.i(TAG, "relogin");
                    PingManage.instance(mContext).addRefreshLogin(UcmTimeSettingsHelper.this);
                    return;
                }

                if (code != 0) {
                    UCMLog.i(TAG, "onRequestSuccess: code error: " + code);
                    return;
                }

                if (result == null) {
                    UCMLog.i(TAG, "onRequestSuccess: object null");
                    return;
                }

                if (mRequestTime != sLastRequestTime) {
                    UCMLog.i(TAG, "onRequestSuccess: is not last request: "
                            + "mRequestTime=" + mRequestTime
                            + ", sLastRequestTime=" + sLastRequestTime);
                    return;
                }

                UcmTimeSettingsApiModel model = (UcmTimeSettingsApiModel) result;

                UCMLog.i(TAG, "onRequestSuccess: timeFormat=" + model.getTimeFormat()
                        + ", dateFormat=" + model.getDateFormat());

                // Both preferences are read before and after the writes, so the event fires only
                // on a real change. A format string that matches none of the cases leaves that
                // preference untouched; for example, 'yes' stores 2, 'no' stores 1 and
                // 'dd-mm-yyyy' stores 1.
                int oldTimeSystem24Hour = SharePreferenceUtil.getTimeSystem24Hour(mContext);
                int oldDateFormat = SharePreferenceUtil.getDateFormat(mContext);

                if ("yes".equalsIgnoreCase(model.getTimeFormat())) {
                    SharePreferenceUtil.setUcmTimeSystem24Hour(mContext, 2);
                } else if ("no".equalsIgnoreCase(model.getTimeFormat())) {
                    SharePreferenceUtil.setUcmTimeSystem24Hour(mContext, 1);
                }

                if ("yyyy-mm-dd".equalsIgnoreCase(model.getDateFormat())) {
                    SharePreferenceUtil.setUcmDateFormat(mContext, 0);
                } else if ("dd-mm-yyyy".equalsIgnoreCase(model.getDateFormat())) {
                    SharePreferenceUtil.setUcmDateFormat(mContext, 1);
                } else if ("mm-dd-yyyy".equalsIgnoreCase(model.getDateFormat())) {
                    SharePreferenceUtil.setUcmDateFormat(mContext, 2);
                }

                int newTimeSystem24Hour = SharePreferenceUtil.getTimeSystem24Hour(mContext);
                int newDateFormat = SharePreferenceUtil.getDateFormat(mContext);

                if (
                        oldTimeSystem24Hour != newTimeSystem24Hour
                                ||
                                oldDateFormat != newDateFormat
                ) {
                    // changed.
                    DateFormatListenerManager.getInstance().sendChangedEvent();
                }
            }
        });
    }

    @Override
    public void refreshLogin(int msgType) {
        UCMLog.i(TAG, "refreshLogin: ");
        PingManage.instance(mContext).removeRefreshLogin(this);
        fetch();
    }
}
