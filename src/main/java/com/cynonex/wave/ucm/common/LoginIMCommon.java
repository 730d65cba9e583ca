package com.cynonex.wave.ucm.common;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.entity.IMLoginBean;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.entity.UserInfoLoginEntity;
import com.garnelio.phone.event.LineStatusBinder;

public class LoginIMCommon {
    private static final String TAG = "LoginIMCommon";

    public static void loginIM(Context context) {
        loginIM(context, false);
    }

    public static void logoutIM(int account) {
        // Logs the account out of the IM SDK, then calls handleCpuHighEvent with false for the
        // same account.
        IMSDK.instance(UCMConfig.instance().getAppContext()).logoutIM(account);
        SipIMConnectManager.instance().handleCpuHighEvent(account, false);
    }

    public static void loginIM(Context context, boolean isNeedRegister) {
        String cookie = SharePreferenceUtil.getUCMCookie(context);
        // Without a stored cookie no login is attempted and nothing is reported.
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        LoginEntity.CloudImInfo cloudImInfo = IMJSONHelper.parseGson(SharePreferenceUtil.getCloudImInfo(context), LoginEntity.CloudImInfo.class);
        // When the stored cloud info yields null, a default object is used so the bean can still
        // be filled.
        if (cloudImInfo == null) {
            cloudImInfo = new LoginEntity.CloudImInfo();
        }
        IMLoginBean bean = new IMLoginBean();
        bean.server = getUserIMServer(context);
        bean.user = SharePreferenceUtil.getUCMAccount(context);
        bean.password = UcmPwdUtils.getPwd(context);
        bean.enterpriseId = cloudImInfo.getCloud_im_enterprise_id();
        bean.deviceId = cloudImInfo.getCloud_im_device_id();
        bean.httpsAddr = cloudImInfo.getCloud_im_https_address();
        bean.isCloud = HttpManager.isCloudOn(cloudImInfo);
        // The session name is sent as the instance only when isUCMFp14 holds. Otherwise instance
        // is left unset.
        if (HttpManager.instance(context).isUCMFp14()) {
            bean.instance = SharePreferenceUtil.getUCMSessionName(context);
        }
        bean.isFirst = isNeedRegister;
        IMSDK.instance(context).login(0, bean);
    }

    public static void loginIMConf(int account, String confId, String uuid, int lineId) {
        UCMLog.d(TAG, "loginIMConf account: " + account + ", confId: " + confId + ", uuid: " + uuid + ", lineId: " + lineId);
        // A nonzero account on a line that LineStatusBinder reports as a UCM account uses the
        // login info of account 0.
        if (account != 0 && LineStatusBinder.isUCMAccount(lineId)) {
            account = 0;
        }
        UserInfoLoginEntity userInfoLoginEntity = HttpManager.instance(UCMConfig.instance().getAppContext()).getInfo(account);
        // If no login info exists for the account, nothing is done.
        if (userInfoLoginEntity != null) {
            String server = userInfoLoginEntity.getServer();
            if (server.startsWith("https://")) {
                server = server.replaceFirst("https://", "");
            }
            // Only account 1 sends the stored sign, and other accounts send null. The time is
            // always sent.
            boolean useSign = account == 1 ? true: false;
            boolean isCloud = false;
            String ip;
            LoginEntity.CloudImInfo cloudImInfo = userInfoLoginEntity.getCloudImInfo();
            if (cloudImInfo != null && HttpManager.isCloudOn(cloudImInfo)) {
                isCloud = true;
            }
            // The cloud IM address replaces the server only when cloud mode is on for this
            // account's info.
            if (isCloud) {
                ip = cloudImInfo.getCloud_im_address();
            }else {
                ip = server;
            }
            IMLoginBean bean = new IMLoginBean();
            bean.server = ip;
            bean.user =userInfoLoginEntity.getAccount();
            bean.password = userInfoLoginEntity.getPassword();
            if (cloudImInfo == null) {
                cloudImInfo = new LoginEntity.CloudImInfo();
            }
            bean.enterpriseId = cloudImInfo.getCloud_im_enterprise_id();
            bean.deviceId = cloudImInfo.getCloud_im_device_id();
            bean.httpsAddr = cloudImInfo.getCloud_im_https_address();
            bean.isCloud = isCloud;
            bean.confId = confId;
            bean.uuid = uuid;
            bean.sign = useSign ? userInfoLoginEntity.getSign() : null;
            bean.time = userInfoLoginEntity.getTime();
            bean.name = UCMConfig.getDisplayName(account);
            bean.extension = UCMConfig.getAccount(account);
            bean.isFirst = false;
            // Conference logins use slot 1, while loginIM uses slot 0.
            IMSDK.instance(UCMConfig.instance().getAppContext()).login(1, bean);
        }
    }

    public static String getUserIMServer(Context context) {
        LoginEntity.CloudImInfo cloudImInfo = IMJSONHelper.parseGson(SharePreferenceUtil.getCloudImInfo(context), LoginEntity.CloudImInfo.class);
        if (cloudImInfo == null) {
            cloudImInfo = new LoginEntity.CloudImInfo();
        }
        if (HttpManager.isCloudOn(cloudImInfo)) {
            return cloudImInfo.getCloud_im_address();
        }
        String server = getCurrentServer(context);
        if (server.startsWith("https://")) {
            server = server.replaceFirst("https://", "");
        }
        return server;
    }

    public static String getCurrentServer(Context context) {
        // Uses the last used server and falls back to the stored UCM server when that is empty.
        String currentServer = SharePreferenceUtil.getUserLastServer(context);
        if (TextUtils.isEmpty(currentServer)) {
            currentServer = SharePreferenceUtil.getUCMServer(context);
        }
        return currentServer;
    }

    public static boolean isUserCloudUCM() {
        LoginEntity.CloudImInfo cloudImInfo = IMJSONHelper.parseGson(SharePreferenceUtil.getCloudImInfo(UCMConfig.instance().getAppContext()), LoginEntity.CloudImInfo.class);
        // With no stored cloud info the user is treated as not on cloud.
        if (cloudImInfo == null) {
            return false;
        }
        return HttpManager.isCloudOn(cloudImInfo);
    }

}
