package com.cynonex.wave.ucm.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.bean.CGILoginBean;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.bean.permission.WavePrivilege;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.UcmTimeSettingsHelper;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.ha.HAHelper;
import com.cynonex.wave.ucm.ha.impl.HAInfoRequestResultImpl;
import com.cynonex.wave.ucm.ha.listener.IHAInfoCallBack;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.entity.HAInfoBean;
import com.cynonex.wave.ucm.network.entity.UserInfoLoginEntity;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.garnelio.statistics.CallStatisticsListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HttpManager {

    public static final int ACCOUNT_LINK = 1;
    public static final int ACCOUNT_USER = 0;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNAVAILABLE = -1;
    public static final double VERSION_1 = 1.0;
    public static final double VERSION_10 = 10.0;
    public static final double VERSION_11 = 11.0;
    public static final double VERSION_12 = 12.0;
    public static final double VERSION_13 = 13.0;
    public static final double VERSION_2 = 2.0;
    public static final double VERSION_7 = 7.0;
    public static final double VERSION_8 = 8.0;
    public static final double VERSION_9 = 9.0;
    private static final String WAVE_PLUGIN_LIST = "https://plugins.example/app/v1.0/plugin/list";
    private static final String URL_ROOT_PATH = "/wavecgi";
    private final Context mContext;
    private static volatile HttpManager mHttpManager = null;
    private final Set<Object> mRequestTag = new HashSet<>();
    private final RequestQueue mRequestQueue;
    //用户信息
    private final Map<Integer, UserInfoLoginEntity> mAccounts = new HashMap<>();
    private static final String TAG = "http";

    private IHAInfoCallBack haInfoCallBack;
    private HAInfoRequestResultImpl mHAInfoRequestResultImpl;

    private HttpManager(Context mContext) {
        this.mContext = mContext;
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    //初始化登陆的值
    public void initLoginValue() {
        String cookie = SharePreferenceUtil.getUCMCookie(mContext);
        UCMLog.d(TAG, "initLoginValue cookie empty :" + TextUtils.isEmpty(cookie));
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        String server = LoginIMCommon.getCurrentServer(mContext);
        String account = SharePreferenceUtil.getUCMAccount(mContext);
        String prefix = SharePreferenceUtil.getCloudImInfo(mContext);
        String version = SharePreferenceUtil.getUCMVersion(mContext);
        boolean videoEnable = SharePreferenceUtil.videoFunEnable(mContext);
        String name = SharePreferenceUtil.getUCMSessionName(mContext);

        String privilege = SharePreferenceUtil.getWavePrivilege(mContext);

        try {
            // A privilege value that fails to parse is logged and skipped, and the rest of the
            // login values are still restored.
            WavePrivilege wavePrivilege = IMJSONHelper.parseGson(privilege, WavePrivilege.class);
            WavePrivilegeHelper.instance().setWavePrivilege(0, wavePrivilege, false);
        } catch (Exception e) {
            UCMLog.e(TAG, "initLoginValue", e);
        }

        UCMLog.d(TAG, "initLoginValue mServer sss:" + server + "  mAccount : " + account);
        // An empty stored value gives a default CloudImInfo rather than null, so getLocalPrefix
        // and getMeArea can read it.
        LoginEntity.CloudImInfo cloudImInfo = TextUtils.isEmpty(prefix) ? new LoginEntity.CloudImInfo() : IMJSONHelper.parseGson(prefix, LoginEntity.CloudImInfo.class);

        UserInfoLoginEntity entity = new UserInfoLoginEntity();
        entity.setServer(server);
        entity.setSessionName(name);
        entity.setAccount(account);
        entity.setCookie(cookie);
        entity.setPassword(UcmPwdUtils.getPwd(mContext));
        entity.setAPIVersion(SharePreferenceUtil.getAPIVersion(mContext));
        entity.setCloudImInfo(cloudImInfo);
        entity.setUcmVersion(version);
        entity.setVideoEnable(videoEnable);
        // Only ACCOUNT_USER is restored from preferences. ACCOUNT_LINK stays absent until it is
        // set at runtime.
        mAccounts.put(ACCOUNT_USER, entity);
    }


    public String getLocalPrefix(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            LoginEntity.CloudImInfo cloudImInfo = entity.getCloudImInfo();
            if (cloudImInfo != null) {
                return cloudImInfo.getCloud_im_prefix();
            }
        }
        return "";
    }

    /**
     * The area is returned only while cloud IM is on. Otherwise, or with no account, the result is
     * "".
     */
    public String getMeArea(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            LoginEntity.CloudImInfo cloudImInfo = entity.getCloudImInfo();
            if (cloudImInfo != null) {
                if (isCloudOn(cloudImInfo)) {
                    return cloudImInfo.getArea();
                }
            }
        }
        return "";
    }

    private void putSessionName(int account, Map<String, String> params) {
        String name = getSessionName(account);
        if (!TextUtils.isEmpty(name)) {
            params.put("session_name", name);
        }
    }

    private void setSessionName(int account, Map<String, String> params) {
        String name = getSessionName(account);
        if (!TextUtils.isEmpty(name)) {
            params.put("session_name", name);
        }
    }

    /**
     * Each isUCMFpN check compares against version N-1. For example, an API version of "10.0"
     * makes isUCMFp11 true and isUCMFp12 false.
     */
    public boolean isUCMFp9() {
        double version = getVersion(HttpManager.ACCOUNT_USER);
        return version >= VERSION_8;
    }

    public boolean isUCMFp8() {
        double version = getVersion(HttpManager.ACCOUNT_USER);
        return version >= VERSION_7;
    }

    public boolean isUCMFp10() {
        double version = getVersion(HttpManager.ACCOUNT_USER);
        return version >= HttpManager.VERSION_9;
    }

    public boolean isUCMFp11() {
        double version = getVersion(HttpManager.ACCOUNT_USER);
        return version >= HttpManager.VERSION_10;
    }

    public boolean isUCMFp11(int account) {
        double version = getVersion(account);
        return version >= HttpManager.VERSION_10;
    }

    public boolean isUCMFp12() {
        double version = getVersion(HttpManager.ACCOUNT_USER);
        return version >= HttpManager.VERSION_11;
    }

    public boolean isUCMFp13() {
        double version = getVersion(HttpManager.ACCOUNT_USER);
        return version >= HttpManager.VERSION_12;
    }

    public boolean isUCMFp14() {
        double version = getVersion(HttpManager.ACCOUNT_USER);
        return version >= HttpManager.VERSION_13;
    }

    public boolean isUCMFp14(int account) {
        double version = getVersion(account);
        return version >= HttpManager.VERSION_13;
    }

    /**
     * Cloud IM counts as on only when it is enabled with "on", its state is 1 and its address is
     * non-empty. The argument must not be null.
     */
    public static boolean isCloudOn(LoginEntity.CloudImInfo cloudImInfo) {
        UCMLog.i(TAG, "cloud im enabled: "+cloudImInfo.getCloud_im_enabled()+", state: "+cloudImInfo.getCloud_im_state()+", address: "+cloudImInfo.getCloud_im_address());
        return "on".equals(cloudImInfo.getCloud_im_enabled()) && cloudImInfo.getCloud_im_state() == 1 && !TextUtils.isEmpty(cloudImInfo.getCloud_im_address());
    }

    /**
     * The lock is double-checked on the volatile field, so only one instance is ever built. It
     * holds the application context, so the Context passed by the first caller is not kept.
     */
    public static HttpManager instance(Context context) {
        if (mHttpManager == null) {
            synchronized (HttpManager.class) {
                if (mHttpManager == null) {
                    mHttpManager = new HttpManager(context.getApplicationContext());
                }
            }
        }
        return mHttpManager;
    }

    public void cancel() {
        if (mRequestQueue != null) {
            // Requests tagged with TAG and every tag in mRequestTag are cancelled. Requests under
            // other tags, such as "ping", are left running.
            mRequestQueue.cancelAll(TAG);
            for (Object o : mRequestTag) {
                mRequestQueue.cancelAll(o);
            }
            UCMLog.i(TAG, "cancel request all ");
        }
        // After the cancel, the user account is marked as allowed to log in again. This runs even
        // when there is no queue.
        PingManage.instance(mContext).setCanReLogin(ACCOUNT_USER, true);
    }

    public void cancelMultimediaConferenceExten() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("getMultimediaConferenceExten");
            mRequestQueue.cancelAll("getMultimediaConfStatus");
            mRequestQueue.cancelAll("getMultimediaConfStatus");
            mRequestQueue.cancelAll("getMcmAccountAuth");
            mRequestQueue.cancelAll("getConfAccountAuth");
            UCMLog.i(TAG, "cancelMultimediaConferenceExten ");
        }
    }

    public void cancelReLogin() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("ping");
            UCMLog.i(TAG, "cancelReLogin ");
        }
    }

    public void cancelForgot() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("sendVerifyEmail");
            UCMLog.i(TAG, "cancel cancelForgot");
        }
    }

    public void cancelInviteUser() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("getMCMAccountLink");
            UCMLog.i(TAG, "cancelInviteUser");
        }
    }

    public void cancelInstantMeeting() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("instanceMeeting");
            UCMLog.i(TAG, "instanceMeeting");
        }
    }

    //缓存当前登陆用户的信息
    public void saveUserLoginData() {
        UserInfoLoginEntity entity = mAccounts.get(ACCOUNT_USER);
        if (entity == null) {
            return;
        }
        SharePreferenceUtil.setUCMCookie(mContext, entity.getCookie());
        SharePreferenceUtil.setUCMSessionName(mContext, entity.getSessionName());
        SharePreferenceUtil.setAPIVersion(mContext, entity.getAPIVersion());
        SharePreferenceUtil.setUCMMac(mContext, entity.getUcmMac());
        //缓存正在用的server
        SharePreferenceUtil.setUserLastServer(mContext, entity.getServer());
        // The duplicate-login support flag is cached only for API version 13.0 and above.
        if (isUCMFp14()) {
            //缓存UCM的user是否支持多终端登陆登出
            SharePreferenceUtil.setUserSupportDuplicateLogin(mContext, entity.getSupportDuplicateLogin());
        }
        HAInfoBean haInfoBean = entity.getHaInfoBean();
        //缓存PRIMARY位置
        SharePreferenceUtil.setUserLastServerPos(mContext, HAHelper.getLoginActivePos(haInfoBean));
        SharePreferenceUtil.setUserHAInfo(mContext, haInfoBean == null ? "" : IMJSONHelper.toJson(haInfoBean));

        // Statistics and call-state updates run only after the login data has been written to
        // preferences.
        StatisticsManager.instance(mContext).updateLoginInfo(entity.getUcmMac(), entity.getAccount());
        CallStatisticsListener.getInstance().setDialRuleState(mContext);
        CallStatisticsListener.getInstance().setVpkState(mContext);
    }

    public void setSessionName(int account) {
        String sessionName = getSessionName(account);
        SharePreferenceUtil.setUCMSessionName(mContext, sessionName);
    }

    public UserInfoLoginEntity getInfo(int account) {
        return mAccounts.get(account);
    }

    public String getCookie(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            return entity.getCookie();
        }
        return "";
    }

    public String getSessionName(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            return entity.getSessionName();
        }
        return "";
    }

    public String getUcmVersion(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            return entity.getUcmVersion();
        }
        return "";
    }

    public void setUcmVersion(int account, String ucmVersion) {
        // An empty version is ignored, so a blank response cannot erase a known version. It is
        // persisted only for ACCOUNT_USER.
        if (TextUtils.isEmpty(ucmVersion)) {
            return;
        }
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity == null) {
            return;
        }
        entity.setUcmVersion(ucmVersion);
        if (account == ACCOUNT_USER) {
            SharePreferenceUtil.setUCMVersion(mContext, ucmVersion);
        }
    }

    /**
     * A missing account, a null API version or an unparsable one all give 1.0, so every isUCMFp
     * check returns false until a valid version is known.
     */
    public double getVersion(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            try {
                UCMLog.d(TAG, "getVersion :" + entity.getAPIVersion());
                return Double.parseDouble(entity.getAPIVersion());
            } catch (Exception e) {
                UCMLog.printErrorLog(TAG, "getVersion", e);
                return 1.0;
            }
        }
        return 1.0;
    }

    private void setCookie(int account, String cookie) {
        // With no entry for the account the cookie is dropped, because this setter does not create
        // one.
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            entity.setCookie(cookie);
        }
    }

    public boolean isOnlyAudio(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            // When the account is missing the result is false, meaning video is not blocked.
            return !entity.isVideoEnable;
        }
        return false;
    }

    private void updateLoginEntity(int account, LoginEntity data, CGILoginBean cgiLoginBean, String cookie, String server) {
        // When the account has no entry, the whole update is skipped, including privileges and
        // persisted values.
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            String support_video = data.getSupport_video();
            String api_version = data.getApi_version();
            String ucm_version = data.getUcm_version();
            String ucm_mac = data.getUcm_mac();
            String session_name = data.getSession_name();
            LoginEntity.CloudImInfo cloudImInfo = data.getCloud_im_info();
            // An empty support_video counts as video supported; only a value other than "1" turns
            // video off.
            boolean supportVideo = TextUtils.isEmpty(support_video) || "1".equals(support_video);
            UCMLog.i(TAG, "support_video: " + support_video + " -- support: " + supportVideo);
            entity.setAPIVersion(api_version);
            entity.setUcmMac(ucm_mac);
            entity.setCloudImInfo(cloudImInfo);
            entity.setUcmVersion(ucm_version);
            entity.setVideoEnable(supportVideo);
            entity.setSessionName(session_name);
            entity.setTimeZoneVersion(data.getZone_version());
            // The HA info comes from the login bean, not from the response data.
            entity.setHaInfoBean(cgiLoginBean.haInfoBean);
            entity.setSupportDuplicateLogin(data.getSupportDuplicateLogin());
            mAccounts.put(account, entity);

            WavePrivilege wavePrivilege = data.getWave_html_privilege();
            // The re-login flag is passed through so the privilege helper can tell a fresh login
            // from a re-login.
            WavePrivilegeHelper.instance().setWavePrivilege(account, wavePrivilege, cgiLoginBean.isReLogin);

            if (account == ACCOUNT_USER) {
                SharePreferenceUtil.setCloudImInfo(mContext, Common.toJson(cloudImInfo));
                SharePreferenceUtil.setUCMVersion(mContext, ucm_version);
                SharePreferenceUtil.videoFunEnable(mContext, supportVideo);
                SharePreferenceUtil.setWavePrivilege(mContext, IMJSONHelper.toJson(wavePrivilege));
                // The values below are persisted only when a cookie is already stored, so a login
                // that never saved a cookie does not write its server, HA info or push state.
                String cookie1 = SharePreferenceUtil.getUCMCookie(mContext);
                if (!TextUtils.isEmpty(cookie1)) {
                    SharePreferenceUtil.setAPIVersion(mContext, data.getApi_version());
                    SharePreferenceUtil.setUCMCookie(mContext, cookie);
                    SharePreferenceUtil.setUserLastServer(mContext, cgiLoginBean.server);
                    HAInfoBean haInfoBean = cgiLoginBean.haInfoBean;
                    SharePreferenceUtil.setUserHAInfo(mContext, haInfoBean == null ? "" : IMJSONHelper.toJson(haInfoBean));
                    SharePreferenceUtil.setUserLastServerPos(mContext, HAHelper.getLoginActivePos(haInfoBean));

                    String newSupportDuplicateLogin = data.getSupportDuplicateLogin();
                    String oldSupportDuplicateLogin = SharePreferenceUtil.getUserSupportDuplicateLogin(mContext);
                    // The old session name and the duplicate-login flag must be read before line
                    // 404 overwrites the session name, or the comparisons below would always see
                    // equal values.
                    String oldSessionName = SharePreferenceUtil.getUCMSessionName(mContext);

                    // The version check uses the API version set on the entity at line 371, so it
                    // reflects this login's response.
                    boolean isUCMFp14 = isUCMFp14();
                    SharePreferenceUtil.setUCMSessionName(mContext, session_name);
                    if (isUCMFp14) {
                        // The first time the duplicate-login flag is stored, it is saved and push
                        // is registered with true.
                        if (!SharePreferenceUtil.haseUserSupportDuplicateLogin(mContext)) {
                            // 尚未缓存过时保存并注册PUSH
                            SharePreferenceUtil.setUserSupportDuplicateLogin(mContext, newSupportDuplicateLogin);

                            ManageListener.instance().handlerRegisterPush(true);
                        } else if (!TextUtils.equals(oldSessionName, session_name)) {
                            SharePreferenceUtil.setUserSupportDuplicateLogin(mContext, newSupportDuplicateLogin);
                            ManageListener.instance().handlerRegisterPush(true);
                        } else if (!TextUtils.equals(newSupportDuplicateLogin, oldSupportDuplicateLogin)) {
                            SharePreferenceUtil.setUserSupportDuplicateLogin(mContext, newSupportDuplicateLogin);
                            ManageListener.instance().handlerRegisterPush(false);
                        }
                    } else {
                        // Servers below API version 13.0 take the system-login path instead of
                        // push registration.
                        ManageListener.instance().handlerSystemLogin();
                    }
                    LoginIMCommon.loginIM(mContext);
                }

                new UcmTimeSettingsHelper(mContext, false);
                ChatManager.newInstance().ucmEvent(ACCOUNT_USER,
                        !"on".equals(data.getCpu_flow_control()) ? 1 : 0);
            }
        }
    }

    private void setHttpServer(int account, String server) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            entity.setHttpServer(server);
        }
    }

    /**
     * This returns null for a missing account, while the other getters return "".
     */
    public String getHttpServer(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            return entity.getHttpServer();
        }
        return null;
    }

    /**
     * Unlike the other setters, this creates the account entry when it is missing. It is the only
     * place here, apart from restore, that adds an entry.
     */
    private void setServer(int account, String server) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity == null) {
            entity = new UserInfoLoginEntity();
        }
        entity.setServer(server);
        mAccounts.put(account, entity);
    }

    public String getServer(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            return entity.getServer();
        }
        return "";
    }

    //返回包含协议的同url路径
    public String getUrlServer(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            String url = entity.getServer();
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + url;
            }
            return url;
        }
        return "";
    }


    //获取路由地址
    public String getRootAddr(int account) {
        String server = getServer(account);
        if (TextUtils.isEmpty(server)) {
            return "";
        }
        if (!server.startsWith("https://") && !server.startsWith("http://")) {
            server = "https://" + server;
        }
        return server + URL_ROOT_PATH;
    }

    public String getRootAddr(String server) {
        if (TextUtils.isEmpty(server)) {
            return "";
        }
        if (!server.startsWith("https://") && !server.startsWith("http://")) {
            server = "https://" + server;
        }
        return server + URL_ROOT_PATH;
    }

    public void sendLogout(int account, int errorCode) {
        sendLogout(account, errorCode, true);
    }

    public void sendLogout(int account, int errorCode, boolean needToast) {
        UCMLog.d(TAG, "sendLogout aaasss:" + account + "//" + errorCode);
        // Local logout state is cleared before the broadcast, so receivers already see the account
        // logged out.
        logoutBase(account);
        Intent intent = new Intent("com.cynonex.wave.sdk.action.logout");
        // Setting the package limits the broadcast to this app's own receivers.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("account", account);
        intent.putExtra("needToast", needToast);
        mContext.sendBroadcast(intent);
        // In SDK mode the error code is mapped to an SDK error and message. Otherwise the raw code
        // is sent with a localized message.
        if (UCMConfig.instance().isWaveSDK()) {
            ErrorCode.SDKErrorBean sdkErrorBean = ErrorCode.parserLogoutError(errorCode);
            ManageListener.instance().handlerEvent(sdkErrorBean.error, sdkErrorBean.message);
        } else {
            ManageListener.instance().handlerEvent(errorCode, mContext.getString(ErrorCode.getLogoutContent(errorCode)));
        }
    }

}
