/*
 * Holds per-account UCM session data in memory and sends the app's CGI calls through one shared
 * Volley queue. Login runs as challenge then login: an MD5 token built from the challenge and the
 * password is posted, and the reply's cookie, session name, API version and privileges go into
 * mAccounts and, for index 0, into shared preferences. Most later calls capture the account's
 * cookie, send it with a session_name parameter, and on reply call themselves again when the
 * cookie has changed or RootResponse flags a resend. addRequest holds sends back while PingManage
 * refuses re-login and answers -10001 instead.
 */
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
import android.util.ArraySet;
import android.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.cynonex.contact.sdk.PersonalContactsCache;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.manager.CdrSeqManager;
import com.cynonex.wave.ucm.bean.LocalVersionUpdate;
import com.cynonex.wave.ucm.bean.UcmTimeSettingsApiModel;
import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.bean.json.AutoRecordEntity;
import com.cynonex.wave.ucm.bean.json.ConferenceAbsenteesEntity;
import com.cynonex.wave.ucm.bean.json.InviteLinkEntity;
import com.cynonex.wave.ucm.bean.json.ListConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.ListMultimediaConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.MCMAnonymousAuthEntity;
import com.cynonex.wave.ucm.bean.json.McmAccountAuthAddrEntity;
import com.cynonex.wave.ucm.bean.json.MeetingPreparationsEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConferenceExtenEntity;
import com.cynonex.wave.ucm.bean.json.RegisterDeviceInfoEntity;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.bean.json.VoiceMailListModel;
import com.cynonex.wave.ucm.bean.json.VoiceMailModel;
import com.cynonex.wave.ucm.common.BadgeManager;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.im.sdk.common.MD5;
import com.cynonex.wave.ucm.common.PhoneUtil;
import com.cynonex.wave.ucm.common.UserAgentUtil;
import com.cynonex.wave.ucm.common.packageexpired.PackageExpiredDialogCtrl;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.LocalContactFirstLoadHelper;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.push.notify.PushHistoryMsgTaskHelper;
import com.cynonex.wave.ucm.ui.call.calls.CallsApiModel;
import com.cynonex.wave.ucm.ui.call.calls.CdrModel;
import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;
import com.cynonex.wave.ucm.ui.call.voicemail.UserVmStatusResponseModel;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailData;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailListenerManager;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailMarkReadApiModel;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.meeting.entity.AudioBookIdEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.AudioMeetingDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.ImmDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoMeetingDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoReservationIdEntity;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceBase;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceDayTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleResult;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GDSByNumber;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsData;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsModel;
import com.cynonex.wave.ucm.ui.setting.ipc.bean.IpcModel;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginsCache;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugins;
import com.cynonex.wavesdk.R;
import com.garnelio.blf.BLFUtil;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues UCM API calls for an account. Most methods build an "action" parameter map, send it to
 * the account's root address with the account's cookie, and resend the whole call when the login
 * must be retried or the cookie changed while the request was in flight.
 * Wraps the device's HTTP API. Each call captures the current session cookie, sends the request,
 * and on reply either resends it, stops for logout, or reports to the callback.
 */
public class HttpManager {

    /**
     * Account index 1. loginGetHAInfo sends a CGILoginBean with this index straight to
     * getChallenge and skips the HA lookup that other indexes go through first.
     */
    public static final int ACCOUNT_LINK = 1;
    /**
     * Account index 0, the signed-in user. initLoginValue restores only this index and
     * saveUserLoginData writes only this index. updateLoginEntity mirrors data to shared
     * preferences only for it, and logoutBase clears the wider app state just for index 0.
     */
    public static final int ACCOUNT_USER = 0;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNAVAILABLE = -1;
    /**
     * API version thresholds. getVersion parses the stored API version text as a double, and the
     * isUCMFpN checks compare it with these values, each one step below the number in the method
     * name: isUCMFp8 needs 7.0 and isUCMFp14 needs 13.0.
     */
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
    /**
     * Singleton holder. It is volatile so the double-checked lock in instance() does not hand
     * another thread a partly built object.
     */
    private static volatile HttpManager mHttpManager = null;
    /**
     * Tags that cancel() stops in addition to TAG. Methods add their tag here when they send.
     * Nothing shown removes entries, and adding the same tag again keeps a single copy.
     */
    private final Set<Object> mRequestTag = new HashSet<>();
    /**
     * One Volley queue, built in the constructor and shared by every call. The per-feature cancel
     * methods depend on the tag each request is given before it is queued.
     */
    private final RequestQueue mRequestQueue;
    //用户信息
    private final Map<Integer, UserInfoLoginEntity> mAccounts = new HashMap<>();
    /**
     * The log tag, which is also the first tag cancel() clears. Most request methods tag
     * themselves with the same literal "http", so cancel() stops them too.
     */
    private static final String TAG = "http";

    /**
     * Callback for the HA lookup started by loginGetHAInfo. Each of its two paths sets this field
     * back to null before it reports an error or continues to the challenge.
     */
    private IHAInfoCallBack haInfoCallBack;
    /**
     * Result adapter for that lookup. It is kept so the callback can call removeCallBack on it
     * once it has fired. A second loginGetHAInfo call overwrites both this field and
     * haInfoCallBack.
     */
    private HAInfoRequestResultImpl mHAInfoRequestResultImpl;

    /**
     * Reached only through instance(), which passes the application context. The queue and every
     * preference access are therefore tied to the application rather than to a single screen.
     */
    private HttpManager(Context mContext) {
        this.mContext = mContext;
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    //初始化登陆的值
    public void initLoginValue() {
        // Rebuilds the index 0 session from shared preferences. With no saved cookie nothing is
        // restored and mAccounts keeps no entry for index 0, so later calls see empty cookies and
        // an API version of 1.0.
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

        // A malformed or missing privilege string is only logged; the rest of the session is still
        // restored. The false argument takes the place of the isReLogin flag that
        // updateLoginEntity otherwise reads from the login bean.
        try {
            WavePrivilege wavePrivilege = IMJSONHelper.parseGson(privilege, WavePrivilege.class);
            WavePrivilegeHelper.instance().setWavePrivilege(0, wavePrivilege, false);
        } catch (Exception e) {
            UCMLog.e(TAG, "initLoginValue", e);
        }

        UCMLog.d(TAG, "initLoginValue mServer sss:" + server + "  mAccount : " + account);
        // An empty stored string yields a new CloudImInfo, so getLocalPrefix and getMeArea have an
        // object to read instead of stopping at a null check.
        LoginEntity.CloudImInfo cloudImInfo = TextUtils.isEmpty(prefix) ? new LoginEntity.CloudImInfo() : IMJSONHelper.parseGson(prefix, LoginEntity.CloudImInfo.class);

        UserInfoLoginEntity entity = new UserInfoLoginEntity();
        entity.setServer(server);
        entity.setSessionName(name);
        entity.setAccount(account);
        entity.setCookie(cookie);
        // The saved password is put on the entry because reLogin(int, boolean,
        // ObjectRequestResult) reads it back from the entry to start a new challenge.
        entity.setPassword(UcmPwdUtils.getPwd(mContext));
        entity.setAPIVersion(SharePreferenceUtil.getAPIVersion(mContext));
        entity.setCloudImInfo(cloudImInfo);
        entity.setUcmVersion(version);
        entity.setVideoEnable(videoEnable);
        // Replaces any existing index 0 entry. Values that are not rebuilt here, such as the HA
        // info, the MAC and the HTTP server JSON, stay unset on the entry until the next login or
        // getHttpServer reply.
        mAccounts.put(ACCOUNT_USER, entity);
    }


    /**
     * Returns the account's cloud IM prefix, or "" when the account or its cloud info is missing.
     * Unlike getMeArea, it does not check isCloudOn first.
     */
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
     * Returns the cloud area only while isCloudOn holds for the stored info. With cloud IM off, no
     * cloud info or no entry, the result is "".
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

    /**
     * Adds session_name only when the account has a non-empty one. Calls made before login, or for
     * an index without an entry, therefore go out without the parameter.
     */
    private void putSessionName(int account, Map<String, String> params) {
        String name = getSessionName(account);
        if (!TextUtils.isEmpty(name)) {
            params.put("session_name", name);
        }
    }

    /**
     * Same effect as putSessionName. scheduleConference uses this one, and it writes into the map
     * the caller supplied.
     */
    private void setSessionName(int account, Map<String, String> params) {
        String name = getSessionName(account);
        if (!TextUtils.isEmpty(name)) {
            params.put("session_name", name);
        }
    }

    /**
     * Without an index 0 entry, or with an unparsable version, getVersion gives 1.0, which is
     * below every threshold these checks use, so they all report false. A stored "8.0" makes this
     * method true and isUCMFp10 false.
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

    /**
     * Same 10.0 threshold as isUCMFp11(), applied to the given account's version instead of index
     * 0.
     */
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

    /**
     * Per-account form of isUCMFp14(); true from API version 13.0 upward.
     */
    public boolean isUCMFp14(int account) {
        double version = getVersion(account);
        return version >= HttpManager.VERSION_13;
    }

    /**
     * All three conditions must hold: enabled is exactly "on", state equals 1 and an address is
     * present. For example, enabled "on" with state 1 and an empty address gives false. The
     * argument is dereferenced straight away for the log line, so callers pass a non-null object.
     */
    public static boolean isCloudOn(LoginEntity.CloudImInfo cloudImInfo) {
        UCMLog.i(TAG, "cloud im enabled: "+cloudImInfo.getCloud_im_enabled()+", state: "+cloudImInfo.getCloud_im_state()+", address: "+cloudImInfo.getCloud_im_address());
        return "on".equals(cloudImInfo.getCloud_im_enabled()) && cloudImInfo.getCloud_im_state() == 1 && !TextUtils.isEmpty(cloudImInfo.getCloud_im_address());
    }

    /**
     * Double-checked lazy singleton. Only the first caller's context is used to build the
     * instance; context arguments on later calls are ignored.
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

    /**
     * Cancels requests tagged with TAG and every tag recorded in mRequestTag, then allows re-login
     * for index 0 again.
     */
    public void cancel() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            for (Object o : mRequestTag) {
                mRequestQueue.cancelAll(o);
            }
            UCMLog.i(TAG, "cancel request all ");
        }
        // Volley delivers no callback for a cancelled request, so a cancelled challenge, login or
        // ping never reaches the code that sets this flag back. Without this reset, addRequest
        // would keep answering -10001 for index 0.
        PingManage.instance(mContext).setCanReLogin(ACCOUNT_USER, true);
    }

    /**
     * Stops only the conference lookups and auth calls whose tag is one of these names. Requests
     * tagged "http" keep running.
     */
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

    /**
     * Cancels pending pings. A challenge or login that is already queued carries its own tag and
     * continues.
     */
    public void cancelReLogin() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("ping");
            UCMLog.i(TAG, "cancelReLogin ");
        }
    }

    /**
     * Cancels a pending sendVerifyEmail request by its tag.
     */
    public void cancelForgot() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("sendVerifyEmail");
            UCMLog.i(TAG, "cancel cancelForgot");
        }
    }

    /**
     * Cancels pending getMCMAccountLink requests, the only method shown that uses this tag.
     */
    public void cancelInviteUser() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("getMCMAccountLink");
            UCMLog.i(TAG, "cancelInviteUser");
        }
    }

    /**
     * Cancels pending instanceMeeting requests, which are tagged with the method name.
     */
    public void cancelInstantMeeting() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("instanceMeeting");
            UCMLog.i(TAG, "instanceMeeting");
        }
    }

    //缓存当前登陆用户的信息
    public void saveUserLoginData() {
        // Writes the in-memory index 0 session to preferences so initLoginValue can rebuild it
        // later. Does nothing when index 0 has no entry.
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
        // The duplicate-login flag is saved only when the server reports API version 13.0 or
        // above.
        if (isUCMFp14()) {
            //缓存UCM的user是否支持多终端登陆登出
            SharePreferenceUtil.setUserSupportDuplicateLogin(mContext, entity.getSupportDuplicateLogin());
        }
        // The HA info is saved twice: as JSON, or "" when it is null, and as the active position
        // that HAHelper derives from it.
        HAInfoBean haInfoBean = entity.getHaInfoBean();
        //缓存PRIMARY位置
        SharePreferenceUtil.setUserLastServerPos(mContext, HAHelper.getLoginActivePos(haInfoBean));
        SharePreferenceUtil.setUserHAInfo(mContext, haInfoBean == null ? "" : IMJSONHelper.toJson(haInfoBean));

        // Statistics are updated after the session is saved, using the MAC and account that were
        // just written.
        StatisticsManager.instance(mContext).updateLoginInfo(entity.getUcmMac(), entity.getAccount());
        CallStatisticsListener.getInstance().setDialRuleState(mContext);
        CallStatisticsListener.getInstance().setVpkState(mContext);
    }

    /**
     * Copies the account's current session name into preferences. An account without an entry
     * writes "".
     */
    public void setSessionName(int account) {
        String sessionName = getSessionName(account);
        SharePreferenceUtil.setUCMSessionName(mContext, sessionName);
    }

    /**
     * Returns the stored entry object itself, so a caller that changes it changes what later
     * requests read.
     */
    public UserInfoLoginEntity getInfo(int account) {
        return mAccounts.get(account);
    }

    /**
     * Returns "" for an unknown account. Request methods capture this value when they send and
     * compare it again on reply to detect a login that happened in between.
     */
    public String getCookie(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            return entity.getCookie();
        }
        return "";
    }

    /**
     * Session name for the account, or "" when it has no entry.
     */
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

    /**
     * Empty versions and unknown accounts are ignored. For index 0 the version is also saved to
     * preferences, which is where initLoginValue reads it back.
     */
    public void setUcmVersion(int account, String ucmVersion) {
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
     * Parses the stored API version; for example "12.0" gives 12.0. An unknown account, a null
     * value or non-numeric text falls back to 1.0, which fails every isUCMFp check.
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

    /**
     * Changes only an existing entry. login calls setServer first, which creates the entry when it
     * is missing, so a successful login always has somewhere to store the cookie.
     */
    private void setCookie(int account, String cookie) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            entity.setCookie(cookie);
        }
    }

    /**
     * True when the last login reported no video support; false for an account without an entry.
     */
    public boolean isOnlyAudio(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            return !entity.isVideoEnable;
        }
        return false;
    }

    /**
     * Copies the login reply into the account's entry and, for index 0, into preferences, then
     * triggers push and IM registration. Nothing happens when the account has no entry; login's
     * earlier setServer call makes sure one exists.
     */
    private void updateLoginEntity(int account, LoginEntity data, CGILoginBean cgiLoginBean, String cookie, String server) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            String support_video = data.getSupport_video();
            String api_version = data.getApi_version();
            String ucm_version = data.getUcm_version();
            String ucm_mac = data.getUcm_mac();
            String session_name = data.getSession_name();
            LoginEntity.CloudImInfo cloudImInfo = data.getCloud_im_info();
            // An empty support_video counts as supported: only "1" or an empty value give true, so
            // "0" turns video off.
            boolean supportVideo = TextUtils.isEmpty(support_video) || "1".equals(support_video);
            UCMLog.i(TAG, "support_video: " + support_video + " -- support: " + supportVideo);
            entity.setAPIVersion(api_version);
            entity.setUcmMac(ucm_mac);
            entity.setCloudImInfo(cloudImInfo);
            entity.setUcmVersion(ucm_version);
            entity.setVideoEnable(supportVideo);
            entity.setSessionName(session_name);
            entity.setTimeZoneVersion(data.getZone_version());
            entity.setHaInfoBean(cgiLoginBean.haInfoBean);
            entity.setSupportDuplicateLogin(data.getSupportDuplicateLogin());
            // Puts back the object it just changed; the map already held this same entry.
            mAccounts.put(account, entity);

            WavePrivilege wavePrivilege = data.getWave_html_privilege();
            // Privileges are applied with the re-login flag from the bean, so WavePrivilegeHelper
            // can tell a re-login from a fresh login.
            WavePrivilegeHelper.instance().setWavePrivilege(account, wavePrivilege, cgiLoginBean.isReLogin);

            // Preferences are mirrored only for index 0; updateLoginEntity keeps other accounts in
            // memory only.
            if (account == ACCOUNT_USER) {
                SharePreferenceUtil.setCloudImInfo(mContext, Common.toJson(cloudImInfo));
                SharePreferenceUtil.setUCMVersion(mContext, ucm_version);
                SharePreferenceUtil.videoFunEnable(mContext, supportVideo);
                SharePreferenceUtil.setWavePrivilege(mContext, IMJSONHelper.toJson(wavePrivilege));
                String storedCookie = SharePreferenceUtil.getUCMCookie(mContext);
                // A stored cookie means a session was already persisted, so the saved copy is
                // refreshed with the new cookie, server and HA data. With no stored cookie these
                // values are left for saveUserLoginData to write.
                if (!TextUtils.isEmpty(storedCookie)) {
                    SharePreferenceUtil.setAPIVersion(mContext, data.getApi_version());
                    SharePreferenceUtil.setUCMCookie(mContext, cookie);
                    SharePreferenceUtil.setUserLastServer(mContext, cgiLoginBean.server);
                    HAInfoBean haInfoBean = cgiLoginBean.haInfoBean;
                    SharePreferenceUtil.setUserHAInfo(mContext, haInfoBean == null ? "" : IMJSONHelper.toJson(haInfoBean));
                    SharePreferenceUtil.setUserLastServerPos(mContext, HAHelper.getLoginActivePos(haInfoBean));

                    String newSupportDuplicateLogin = data.getSupportDuplicateLogin();
                    String oldSupportDuplicateLogin = SharePreferenceUtil.getUserSupportDuplicateLogin(mContext);
                    // The old session name is read before the write just below, so the comparison
                    // that follows sees the previous value rather than the new one.
                    String oldSessionName = SharePreferenceUtil.getUCMSessionName(mContext);

                    boolean isUCMFp14 = isUCMFp14();
                    SharePreferenceUtil.setUCMSessionName(mContext, session_name);
                    // On API 13.0+ servers, push is registered again with true when the
                    // duplicate-login flag was never cached or the session name changed. It is
                    // registered with false when only the flag changed, and not at all when
                    // nothing changed. Older servers get handlerSystemLogin instead.
                    if (isUCMFp14) {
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
                        ManageListener.instance().handlerSystemLogin();
                    }
                    // IM login runs only on this persisted-session path, after the cookie and
                    // session name have been saved.
                    LoginIMCommon.loginIM(mContext);
                }

                // The helper is created for the work its constructor does; the object itself is
                // not kept.
                new UcmTimeSettingsHelper(mContext, false);
                // Sends 1 unless cpu_flow_control is exactly "on", so a missing field also sends
                // 1.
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
     * HTTP server JSON from the last getHttpServer reply. Returns null, not "", when the account
     * has no entry.
     */
    public String getHttpServer(int account) {
        UserInfoLoginEntity entity = mAccounts.get(account);
        if (entity != null) {
            return entity.getHttpServer();
        }
        return null;
    }

    /**
     * Creates the entry when it is missing. This is how the first login for an index gets an entry
     * before setCookie writes to it.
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

    /**
     * Same rule for a server that is not stored yet. The challenge, login, HA lookup, connectivity
     * check and anonymous meeting calls use this form.
     */
    public String getRootAddr(String server) {
        if (TextUtils.isEmpty(server)) {
            return "";
        }
        if (!server.startsWith("https://") && !server.startsWith("http://")) {
            server = "https://" + server;
        }
        return server + URL_ROOT_PATH;
    }

    /**
     * Logout that shows a toast.
     */
    public void sendLogout(int account, int errorCode) {
        sendLogout(account, errorCode, true);
    }

    public void sendLogout(int account, int errorCode, boolean needToast) {
        // Local cleanup runs first, then the broadcast to this package, then the listener event.
        UCMLog.d(TAG, "sendLogout aaasss:" + account + "//" + errorCode);
        logoutBase(account);
        Intent intent = new Intent("com.cynonex.wave.sdk.action.logout");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("errorCode", errorCode);
        intent.putExtra("account", account);
        intent.putExtra("needToast", needToast);
        mContext.sendBroadcast(intent);
        // SDK builds report a parsed SDK error code and message. The app reports the raw code
        // together with the text of its logout string resource.
        if (UCMConfig.instance().isWaveSDK()) {
            ErrorCode.SDKErrorBean sdkErrorBean = ErrorCode.parserLogoutError(errorCode);
            ManageListener.instance().handlerEvent(sdkErrorBean.error, sdkErrorBean.message);
        } else {
            ManageListener.instance().handlerEvent(errorCode, mContext.getString(ErrorCode.getLogoutContent(errorCode)));
        }
    }


    /**
     * Callback for logout(int, IRequestResult) and ping. Both pass the server's status with a null
     * object.
     */
    public interface IRequestResult {

        void onRequestSuccess(JSONObject response, int status);

        void onRequestError(String error);
    }

    /**
     * Result sink for every request. Success carries the parsed model or the raw JSON along with
     * the status code. Some paths end with neither callback being called.
     * Callback for callers. What "response" holds differs by method: the raw JSON object, a parsed
     * entity, a string or null.
     */
    public interface ObjectRequestResult {

        /**
         * status is the server's status value. -10001 means addRequest or reLogin held the call
         * back without sending it.
         */
        void onRequestSuccess(Object response, int status);

        void onRequestError(String error);
    }

    /**
     * Tears down a session locally. Index 0 also resets statistics, caches, saved credentials and
     * many preferences. Other accounts only lose their public web URL, their SIP/IM status, and
     * their BLF and phone registration.
     */
    public void logoutBase(final int account) {
        UCMLog.d("http", "logoutBase account:" + account);

        LoginIMCommon.logoutIM(account);
        LineStatusBase.instance()
                .endAllCall();
        NotificationUtils.cancelAllNotification(mContext);
        // Clearing the saved cookie below makes initLoginValue skip the restore on the next start.
        if (account == 0) {
            StatisticsManager.instance(mContext).logout();
            LineStatusBase.instance().removeLogoutBySipRegisterMatch();
            ManageListener.instance()
                    .handlerSystemLogout();
            ContactCache.newCache().clear();
            PersonalContactsCache.newCache(mContext).clear();
            SharePreferenceUtil.setUCMCookie(mContext, "");
            SharePreferenceUtil.setUCMSessionName(mContext, "");
            SharePreferenceUtil.setUCMMac(mContext, "");
            SharePreferenceUtil.setAPIVersion(mContext, "");
            UCMConfig.instance().setDND(false);
            SharePreferenceUtil.setPushDND(mContext, false);
            SharePreferenceUtil.setCompanyLogo(mContext, "");
            SharePreferenceUtil.setVoiceModeConversation(mContext, new ArraySet<String>());
            SharePreferenceUtil.isCPUFullTime(mContext, 0L);
            SharePreferenceUtil.setUserHttpServer(mContext, "");
            SharePreferenceUtil.setUserLastServer(mContext, "");
            SharePreferenceUtil.setUserHAInfo(mContext, "");
            SharePreferenceUtil.setUserLastServerPos(mContext, "");
            SharePreferenceUtil.removeUserSupportDuplicateLogin(mContext);
            BadgeManager.setBadgeNumber(mContext, 0);
            // In this method PingManage is told about the logout only for index 0.
            PingManage.instance(mContext)
                    .logout(account);
            CdrSeqManager.clearSeq();
            VoiceMailListenerManager.clearUnreadUnm();
            UCMConfig.instance()
                    .setLocalVersionUpdate(mContext, new LocalVersionUpdate());
            UcmTimeSettingsHelper.clearFlag();
            RingNotificationManage.instance()
                    .updatePlateForm(mContext, -1);
            PushHistoryMsgTaskHelper.instance(mContext)
                    .cleanData();
            PluginsCache.newCache()
                    .clearCache();
            SharePreferenceUtil.setVpkSupport(mContext, false);
            PackageExpiredDialogCtrl.getInstance()
                    .onLogout();
            LocalContactFirstLoadHelper.getInstance()
                    .onLogout();
            IMSPUtil.setMaxFileSize(mContext, null);
        }

        // Cleared for any account index, not just index 0.
        SharePreferenceUtil.setPublicWebUrl(mContext, account, "");

        SipIMConnectManager.instance()
                .resetStatus(account);
        // BLF logout and account removal run on a background thread, so receivers of the broadcast
        // below can run before they finish.
        ThreadManager.execute(() -> {
            BLFUtil.logout(mContext, account);
            UCMConfig.instance()
                    .removeAccountRestartStack(account, true);
            PhoneUtil.removeAccount(account, mContext);
        });

        // Tells receivers inside this package which account logged out.
        Intent intent = new Intent("com.cynonex.wave.sdk.action.account.changed");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("isLogout", true);
        intent.putExtra("account", account);
        mContext.sendBroadcast(intent);
    }

    /**
     * Re-login with the credentials saved in preferences rather than those on the entry. The empty
     * callback drops the reply, so only the side effects of login remain.
     */
    public void reLogin(int account) {
        final String user = SharePreferenceUtil.getUCMAccount(mContext);
        final String password = UcmPwdUtils.getPwd(mContext);
        UCMLog.d("http", "reLogin!");
        CGILoginBean cgi = new CGILoginBean();
        cgi.accountIndex = account;
        cgi.user = user;
        cgi.password = password;
        cgi.isReLogin = true;
        cgi.server = getServer(account);
        cgi.haInfoBean = HAHelper.getUserHAInfo(mContext);
        // Both callbacks are left empty on purpose: status codes and errors from this re-login are
        // not reported anywhere.
        getChallenge(cgi, new ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object response, int status) {

            }

            @Override
            public void onRequestError(String error) {

            }
        });
    }

    /**
     * Unless cgi is true, a refused re-login is answered at once with -10001. Otherwise the flag
     * is set to false so addRequest holds other calls back until the challenge or login releases
     * it. With no entry the flag is released again and result is not called.
     */
    public void reLogin(int account, boolean cgi, final ObjectRequestResult result) {
        Boolean canLogin = PingManage.instance(mContext)
                .canReLogin(account);
        if (!cgi && canLogin != null && !canLogin) {
            UCMLog.d("http", "reLogin canReLogin :" + canLogin);
            result.onRequestSuccess(null, -10001);
            return;
        }
        PingManage.instance(mContext)
                .setCanReLogin(account, false);
        UserInfoLoginEntity userEntity = mAccounts.get(account);
        if (userEntity == null) {
            UCMLog.d("http", "reLogin entity is null！");
            PingManage.instance(mContext)
                    .setCanReLogin(account, true);
            return;
        }
        UCMLog.d("http", "reLogin        account !" + account);
        String user = userEntity.getAccount();
        String password = userEntity.getPassword();
        CGILoginBean cgiLogin = new CGILoginBean();
        cgiLogin.accountIndex = account;
        cgiLogin.user = user;
        cgiLogin.password = password;
        cgiLogin.isReLogin = true;
        cgiLogin.server = getServer(account);
        cgiLogin.haInfoBean = HAHelper.getUserHAInfo(mContext);
        getChallenge(cgiLogin, result);
    }

    /**
     * First login step. It posts the user name; a status 0 reply carries a challenge string that,
     * joined with the password and hashed, becomes the login token. Every failure path sets the
     * re-login flag back to true, and the success path leaves that to login.
     */
    public void getChallenge(CGILoginBean cgi, final ObjectRequestResult result) {
        String server = getRootAddr(cgi.server);
        UCMLog.d("http", "getChallenge server : " + server);
        Map<String, String> params = new HashMap<>();
        params.put("user", cgi.user);
        params.put("action", "challenge");
        if (cgi.isReLogin) {
            putSessionName(cgi.accountIndex, params);
        }
        final int account = cgi.accountIndex;
        UCMLog.d("http", "getChallenge map: " + params);
        Request<JSONObject> request = new BaseRequest(server, response -> {
            UCMLog.i("http", "getChallenge response: " + response.toString());
            int status = response.optInt("status", -1);
            if (status == 0) {
                try {
                    // The "response" field is itself a JSON string, so it is parsed a second time.
                    JSONObject challenge = new JSONObject(response.getString("response"));
                    String strChallenge = challenge.optString("challenge", "");
                    if (!TextUtils.isEmpty(strChallenge)) {
                        // The token is the MD5 of challenge followed by password; for example,
                        // challenge "c1" and password "pw" hash the text "c1pw".
                        String token = MD5.getMD5Code(strChallenge + cgi.password);
                        // Credentials are stored before login so a later reLogin(int, boolean,
                        // ...) can reuse them. An entry is created if none exists yet.
                        UserInfoLoginEntity entity = mAccounts.get(account);
                        if (entity == null) {
                            entity = new UserInfoLoginEntity();
                        }
                        entity.setAccount(cgi.user);
                        entity.setPassword(cgi.password);
                        entity.setSign(cgi.sign);
                        entity.setTime(cgi.time);
                        mAccounts.put(account, entity);
                        login(cgi, token, result);
                    } else {
                        PingManage.instance(mContext)
                                .setCanReLogin(account, true);
                        result.onRequestError("challenge null");
                    }
                } catch (JSONException e) {
                    PingManage.instance(mContext)
                            .setCanReLogin(account, true);
                    UCMLog.printErrorLog("http", "challenge paser error", e);
                    result.onRequestError("challenge paser error :" + e);
                }

            } else {
                PingManage.instance(mContext)
                        .setCanReLogin(account, true);
                // Statuses -37 and -68 pass the server's text from "response" as the success
                // payload. A reply without that field is only logged.
                if (status == -37 || status == -68) {
                    try {
                        String reason = response.getString("response");
                        result.onRequestSuccess(reason, status);
                    } catch (JSONException e) {
                        UCMLog.printErrorLog("http", "challenge paser error1", e);

                    }
                } else {
                    // Other non-zero statuses reach the caller as onRequestSuccess with a null
                    // object and the status.
                    result.onRequestSuccess(null, status);
                }
            }

        }, error -> {
            if (result != null) {
                result.onRequestError("getChallenge : " + error);
            }
            UCMLog.d("http", "getChallenge : " + error);
            // Network errors also release the re-login flag, after the caller has been told.
            PingManage.instance(mContext)
                    .setCanReLogin(account, true);
        }, params);
        // Tagged "challenge" and recorded so cancel() stops it. The default retry policy is set
        // explicitly.
        request.setTag("challenge");
        mRequestTag.add("challenge");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    public void loginGetHAInfo(CGILoginBean cgi, final ObjectRequestResult callBack) {
        // Index 1 skips the HA lookup. For other indexes getHAInfo runs first, and its adapter
        // calls back into haInfoCallBack, which either reports the error or continues to
        // getChallenge.
        int accountIndex = cgi.accountIndex;
        if (accountIndex == 1) {
            getChallenge(cgi, callBack);
            return;
        }
        haInfoCallBack = new IHAInfoCallBack() {
            @Override
            public void error(String message) {
                // Both callbacks detach first so a later lookup starts clean. The error path also
                // releases the re-login flag, because no challenge will follow to release it.
                haInfoCallBack = null;
                mHAInfoRequestResultImpl.removeCallBack();
                PingManage.instance(mContext)
                        .setCanReLogin(accountIndex, true);
                callBack.onRequestError(message);
            }

            @Override
            public void updateServer(String server) {
                haInfoCallBack = null;
                mHAInfoRequestResultImpl.removeCallBack();
                // An empty server from the lookup keeps the server the caller gave.
                if (!TextUtils.isEmpty(server)) {
                    cgi.server = server;
                }
                // During re-login, the bean's HA info is written to preferences before the
                // challenge is sent; "" is written when it is null.
                if (cgi.isReLogin) {
                    HAInfoBean haInfoBean = cgi.haInfoBean;
                    SharePreferenceUtil.setUserHAInfo(mContext, haInfoBean == null ? "" : IMJSONHelper.toJson(haInfoBean));
                }
                getChallenge(cgi, callBack);
            }
        };
        mHAInfoRequestResultImpl = new HAInfoRequestResultImpl(cgi, haInfoCallBack);
        getHAInfo(cgi.accountIndex, cgi.server, mHAInfoRequestResultImpl);

    }

    private void printLog(String log) {
        UCMLog.d("http", log);
    }

    /**
     * Second login step. It posts user, token and user agent, plus session_name on re-login. On
     * status 0 it stores server and cookie, updates the entry, checks the time zone data and then
     * reports the LoginEntity.
     */
    private void login(CGILoginBean cgi, String token, final ObjectRequestResult result) {
        Map<String, String> params = new HashMap<>();
        params.put("user", cgi.user);
        params.put("action", "login");
        params.put("token", token);
        params.put("user_agent", UserAgentUtil.getWaveUserAgent(mContext));
        String server = getRootAddr(cgi.server);
        final int account = cgi.accountIndex;
        if (cgi.isReLogin) {
            putSessionName(cgi.accountIndex, params);
        }
        UCMLog.d("http", "login　map：" + params);
        UCMLog.d("http", "login server: " + server + " , reLogin :" + cgi.isReLogin);
        Request<JSONObject> request = new BaseRequest(server, response -> {
            int status = response.optInt("status", -1);
            UCMLog.i("http", "login response code: " + status);
            // Any reply releases the re-login flag before the status is examined.
            PingManage.instance(mContext)
                    .setCanReLogin(account, true);
            if (status == 0) {
                // setServer runs before setCookie because it creates the entry when it is missing.
                setServer(account, cgi.server);
                try {
                    // The cookie is read from a "Cookie" field of the reply JSON, not from a
                    // response header.
                    String cookie = response.getString("Cookie");
                    setCookie(account, cookie);
                    String jsonStr = response.getString("response");
                    LoginEntity entity = IMJSONHelper.parseGson(jsonStr, LoginEntity.class);
                    if (entity == null) {
                        UCMLog.i("http", "login response entity error : " + response);
                        result.onRequestError("login response entity error : " + response);
                        return;
                    }
                    printLog("login response entity :" + entity);
                    updateLoginEntity(account, entity, cgi, cookie, token);

                    checkTimeZoneVersion(account, entity.getZone_version());

                    // With a full name set, the success callback comes from
                    // updateGswaveMCMAccountName after the rename and carries the same
                    // LoginEntity.
                    if (TextUtils.isEmpty(cgi.fullName)) {
                        result.onRequestSuccess(entity, 0);
                    } else {
                        updateGswaveMCMAccountName(account, cgi.user, cgi.fullName, entity, result);
                    }
                    // On re-login, PingManage refreshes its state and the phone account is
                    // registered again with the new entity.
                    if (cgi.isReLogin) {
                        PingManage.instance(mContext)
                                .refreshLogin(account);

                        PhoneUtil.registerAccount(account, mContext, entity, true);
                    }
                    // Fetches the HTTP server info with no callback. The reply updates preferences
                    // and the entry by itself.
                    getHttpServer(account, null);
                } catch (JSONException e) {
                    UCMLog.printErrorLog("http", "mCookie JSONException", e);
                    result.onRequestError(e.toString());
                }
            } else {
                printLog("login response error: " + response);
                // When PingManage says the status needs a logout, the caller still receives the
                // status with a null object.
                if (needLogout(account, status)) {
                    result.onRequestSuccess(null, status);
                    return;
                }
                // For -37 and -68 the caller gets the server's reason text. After that, index 0
                // with a saved session is logged out with code 437.
                if (status == -37 || status == -68) {
                    try {
                        String reason = response.getString("response");
                        result.onRequestSuccess(reason, status);
                    } catch (JSONException e) {
                        UCMLog.printErrorLog("http", "mCookie JSONException1", e);
                    }
                    UCMLog.d("http", "login error send logout !");
                    if (account == 0 && !TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))) {
                        sendLogout(account, 437);
                    }
                } else {
                    result.onRequestSuccess(null, status);
                }
            }
        }, error -> {
            UCMLog.d("http", "login : " + error);
            if (result != null) {
                result.onRequestError("login : " + error);
            }
            PingManage.instance(mContext)
                    .setCanReLogin(account, true);
        }, params);
        request.setTag("login");
        mRequestTag.add("login");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    /**
     * Only index 0 is checked. On API 11.0+ servers the time zone list is fetched when the
     * reported version differs from the saved one, or when it matches but the file is missing. An
     * empty reported version does nothing. Older servers have the saved version and file removed.
     */
    private void checkTimeZoneVersion(int account, String zoneVersion) {
        UCMLog.d("http", "checkTimeZoneVersion account: " + account + ", zone version: " + zoneVersion);
        if (account == 0) {
            if (isUCMFp12()) {
                if (!TextUtils.isEmpty(zoneVersion)) {
                    String version = SharePreferenceUtil.getTimeZoneVersion(mContext);
                    UCMLog.d("http", "checkTimeZoneVersion local timeZone version: " + version);
                    if (!zoneVersion.equals(version)) {
                        // page and item_num of -1 are left out of the request, and the empty sort
                        // and sidx fall back to "asc" and "TZ". The reply is written to file by
                        // saveTimeZoneData.
                        getTimeZoneList(account, -1, -1, "", "", null);
                    } else if (!FileUtil.getTimeZoneFile(mContext, zoneVersion).exists()) {
                        UCMLog.d("http", "");
                        getTimeZoneList(account, -1, -1, "", "", null);
                    }
                }
            } else {
                UCMLog.d("http", "checkTimeZoneVersion delete time zone file");
                SharePreferenceUtil.updateTimeZoneVersion(mContext, "");
                FileUtil.deleteTimeZoneFile(mContext);
            }
        }
    }

    /**
     * Logs out the account's own session. The request goes straight to the queue, so addRequest
     * does not hold it back.
     */
    public void logout(final int account, final IRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "logout");
        final String cookie = getCookie(account);
        putSessionName(account, map);
        UCMLog.i("http", "logout post!" + map);
        BaseRequest request = new BaseRequest(getRootAddr(account), response -> {
            UCMLog.i("http", "logout response: " + response.toString());
            // A cookie that changed while the request was in flight means a new login happened, so
            // the logout is sent again with the new cookie.
            if (!cookie.equals(getCookie(account))) {
                logout(account, result);
                return;
            }
            int status = response.optInt("status", -1);
            // result may be null here. The status is passed with a null object.
            if (result != null) {
                result.onRequestSuccess(null, status);
            }
        }, getErrorListener(result, "logout"), map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        mRequestQueue.add(request);
    }

    /**
     * Keep-alive check. The re-login flag is set to false while it runs, so addRequest holds other
     * calls back; the error path sets the flag back to true.
     */
    public void ping(final int account, final IRequestResult result) {
        UCMLog.d("http", "ping begin--------------------------================");

        PingManage.instance(mContext)
                .setCanReLogin(account, false);
        Map<String, String> map = new HashMap<>();
        map.put("action", "ping");
        putSessionName(account, map);
        UCMLog.d("http", "ping map :" + map);
        final String cookie = getCookie(account);
        BaseRequest request = new BaseRequest(getRootAddr(account), response -> {
            UCMLog.i("http", "ping response: " + response.toString());
            // A changed cookie sends the ping again under the new session.
            if (!cookie.equals(getCookie(account))) {
                UCMLog.d("http", "ping cookie no equals!");
                ping(account, result);
                return;
            }
            int status = response.optInt("status", -1);
            result.onRequestSuccess(null, status);
            // A successful ping also fetches the HTTP server when no public web URL is saved for
            // the account yet.
            if (status == 0 && TextUtils.isEmpty(SharePreferenceUtil.getPublicWebUrl(mContext, account))) {
                getHttpServer(account, null);
            }
        }, error -> {
            if (result != null) {
                result.onRequestError("ping :" + error);
            }
            UCMLog.d("http", "ping :" + error);
            PingManage.instance(mContext)
                    .setCanReLogin(account, true);
        }, map);
        request.setTag("ping");
        mRequestTag.add("ping");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        mRequestQueue.add(request);
    }

    /**
     * Fetches a multimedia conference's extension info. RootResponse passes the reply to
     * onMultimediaConferenceExtenResponse, and the tag lets cancelMultimediaConferenceExten stop
     * the request.
     */
    public void getMultimediaConferenceExten(final int account, final String confNumber, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("conf_number", confNumber);
        map.put("action", "getMultimediaConferenceExten");
        putSessionName(account, map);
        UCMLog.d("http", "getMultimediaConferenceExten map :" + map);
        final String cookie = getCookie(account);
        UCMLog.d("http", "addr :" + getRootAddr(account));
        Response.ErrorListener errorListener = getErrorListener(result, "getMultimediaConferenceExten");
        BaseRequest request = new BaseRequest(getRootAddr(account), new RootResponse(account, errorListener, (response, status, network) -> onMultimediaConferenceExtenResponse(cookie, account, confNumber, result, response, status, network)), errorListener, map);
        request.setTag("getMultimediaConferenceExten");
        mRequestTag.add("getMultimediaConferenceExten");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(account, request, result);
    }

    /**
     * Resends when RootResponse's flag is set or the cookie changed. Status 0 parses "response"
     * into the entity; other statuses give null with the status. The log line runs before the
     * check, so a resend is logged as well.
     */
    void onMultimediaConferenceExtenResponse(String cookie, int account, String confNumber, ObjectRequestResult result, JSONObject response, int status, boolean isNetWorkError) {
        UCMLog.i("http", "getMultimediaConferenceExten response: " + response.toString());
        if (isNetWorkError || !cookie.equals(getCookie(account))) {
            getMultimediaConferenceExten(account, confNumber, result);
            return;
        }
        if (status == 0) {
            try {
                String jsonStr = response.getString("response");
                MultimediaConferenceExtenEntity entiy = IMJSONHelper.parseGson(jsonStr, MultimediaConferenceExtenEntity.class);
                result.onRequestSuccess(entiy, status);
            } catch (JSONException e) {
                UCMLog.printErrorLog("http", "getMultimediaConferenceExten JSONException", e);
                result.onRequestError("getMultimediaConferenceExten JSONException :" + e);
            }
        } else {
            result.onRequestSuccess(null, status);
        }
    }

    /**
     * Status of a multimedia conference. It is built like getMultimediaConferenceExten but handles
     * the reply inline.
     */
    public void getMultimediaConfStatus(final int account, final String confNumber, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("conf_number", confNumber);
        map.put("action", "getMultimediaConfStatus");
        putSessionName(account, map);
        final String cookie = getCookie(account);
        Response.ErrorListener errorListener = getErrorListener(result, "getMultimediaConfStatus");
        BaseRequest request = new BaseRequest(getRootAddr(account), new RootResponse(account, errorListener, (response, status, network) -> {
            if (network || !cookie.equals(getCookie(account))) {
                getMultimediaConfStatus(account, confNumber, result);
                return;
            }
            if (status == 0) {
                try {
                    // On success the "response" object is parsed into the entity the callers
                    // cast to.
                    String jsonStr = response.getString("response");
                    result.onRequestSuccess(IMJSONHelper.parseGson(jsonStr, MultimediaConfStatusEntity.class), status);
                } catch (JSONException e) {
                    result.onRequestError("getMultimediaConfStatus JSONException :" + e);
                }
            } else {
                result.onRequestSuccess(null, status);
            }
        }), errorListener, map);
        request.setTag("getMultimediaConfStatus");
        mRequestTag.add("getMultimediaConfStatus");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(account, request, result);
    }

    /**
     * Meeting auth against a server given by address rather than a stored account: no cookie, no
     * session name, no resend, and it is queued directly. phone_auth is fixed to "yes".
     * related_info and identification are sent only when non-empty, and skip_auth only when true.
     */
    public void getMcmAccountAuthByUri(String addr, String confNumber, String password,
            String wavemeeting, String
            schedule_id, String identification, String related_info, boolean skip_auth, final ObjectRequestResult requestResult) {

        Map<String, String> map = new HashMap<>();
        map.put("conf_number", confNumber);
        map.put("action", "getMcmAccountAuth");
        map.put("password", password);
        map.put("user", wavemeeting);
        if (!TextUtils.isEmpty(related_info)) {
            map.put("related_info", related_info);
        }
        map.put("schedule_id", schedule_id);

        map.put("phone_auth", "yes");
        if (!TextUtils.isEmpty(identification)) {
            map.put("identification", identification);
        }
        if (skip_auth) {
            map.put("skip_auth", "yes");
        }

        String rootAddr = getRootAddr(addr);
        UCMLog.i("http", "getMcmAccountAuthByUri addr: " + rootAddr);
        UCMLog.i("http", "getMcmAccountAuthByUri map: " + map);

        // A plain listener, not RootResponse, handles the reply, so no login retry or cookie check
        // happens for this call.
        BaseRequest request = new BaseRequest(
                rootAddr,
                (object) -> {
                    UCMLog.i("http", "getMcmAccountAuthByUri response: " + object.toString());
                    int response = object
                            .optInt("status", -1);
                    if (response == 0) {
                        try {
                            McmAccountAuthAddrEntity entity =
                                    IMJSONHelper.parseGson(
                                            object.getString("response"), McmAccountAuthAddrEntity.class);
                            requestResult.onRequestSuccess(entity, 0);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getMcmAccountAuthByUri JSONException", e);
                            requestResult.onRequestError("getMcmAccountAuthByUri JSONException :" + e);
                        }
                    } else {
                        requestResult.onRequestSuccess(null, response);
                    }
                }, getErrorListener(requestResult, "getMcmAccountAuthByUri"), map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);

    }

    /**
     * 针对会议连接和会议列表，获取host权限：获取ucm上关于会议的认证信息
     *
     * @param index     dbindex
     * @param extension mcm账号
     * @param result    回调结果
     */
    public void getMcmAccountAuth(int index, String conf_number, String password,
            String extension, String schedule_id,
            int votype, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("conf_number", conf_number);
        map.put("action", "getMcmAccountAuth");
        map.put("password", password);
        map.put("user", extension);
        map.put("schedule_id", schedule_id);
        putSessionName(index, map);
        // votype 0 asks for the participant role and 1 for admin. Any other value sends no role.
        if (votype == 0) {
            map.put("role", "participant");
        } else if (votype == 1) {
            map.put("role", "admin");
        }
        UCMLog.i("http", "getMcmAccountAuth map: " + map);

        String method = "getMcmAccountAuth";
        Response.ErrorListener listener = getErrorListener(result, method);

        // No captured cookie is set on this request and the reply is not compared with the current
        // cookie, unlike most calls below. It is still gated by addRequest.
        BaseRequest request = new BaseRequest(
                getRootAddr(index),
                (object) -> {
                    UCMLog.i("http", "getMcmAccountAuth response: " + object.toString());
                    int response = object
                            .optInt("status", -1);
                    if (response == 0) {
                        try {
                            McmAccountAuthAddrEntity entity =
                                    IMJSONHelper.parseGson(
                                            object.getString("response"), McmAccountAuthAddrEntity.class);
                            result.onRequestSuccess(entity, 0);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getMcmAccountAuth JSONException", e);
                            result.onRequestError("getMcmAccountAuth JSONException :" + e);
                        }
                    } else {
                        result.onRequestSuccess(null, response);
                    }

                }, listener, map);
        request.setTag(method);
        mRequestTag.add(method);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(index, request, result);
    }

    public void getConfAccountAuth(int index, String conf_number, String password,
            String extension, String schedule_id,
            int votype, final ObjectRequestResult result) {
        // Same parameters and reply handling as getMcmAccountAuth, but with the getConfAccountAuth
        // action.
        Map<String, String> map = new HashMap<>();
        map.put("conf_number", conf_number);
        map.put("action", "getConfAccountAuth");
        map.put("password", password);
        map.put("user", extension);
        map.put("schedule_id", schedule_id);
        putSessionName(index, map);
        if (votype == 0) {
            map.put("role", "participant");
        } else if (votype == 1) {
            map.put("role", "admin");
        }
        UCMLog.i("http", "getConfAccountAuth map: " + map);

        String method = "getConfAccountAuth";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(
                getRootAddr(index),
                (object) -> {
                    UCMLog.i("http", "getConfAccountAuth response: " + object.toString());
                    int response = object
                            .optInt("status", -1);
                    if (response == 0) {
                        try {
                            McmAccountAuthAddrEntity entity =
                                    IMJSONHelper.parseGson(
                                            object.getString("response"), McmAccountAuthAddrEntity.class);
                            result.onRequestSuccess(entity, 0);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getConfAccountAuth JSONException", e);
                            result.onRequestError("getConfAccountAuth JSONException :" + e);
                        }
                    } else {
                        result.onRequestSuccess(null, response);
                    }

                }, listener, map);
        request.setTag(method);
        mRequestTag.add(method);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(index, request, result);
    }

    /**
     * 通过ucm派发的client_id获取会议的匿名认证信息
     *
     * @param addr        IP地址
     * @param conf_number 会议加入码内容
     * @param password    会议密码
     * @param client_id   来自ucm给gswave的client_id
     * @param result      回调结果
     */
    public void getMCMAnonymousAuth(String addr, String conf_number, String password,
            String client_id, String related_info, String join, final ObjectRequestResult result) {
        // Anonymous meeting auth on a given server. client_id is sent as assigned_id, and
        // related_info, join and password are added only when non-empty. There is no cookie or
        // session name, and the request goes straight to the queue.
        String rootAddr = getRootAddr(addr);
        Map<String, String> map = new HashMap<>();
        map.put("action", "getMCMAnonymousAuth");
        map.put("conf_number", conf_number);
        map.put("assigned_id", client_id);
        if (!TextUtils.isEmpty(related_info)) {
            map.put("related_info", related_info);
        }

        if (!TextUtils.isEmpty(join)) {
            map.put("join_meeting", join);
        }
        if (!TextUtils.isEmpty(password)) {
            map.put("password", password);
        }
        UCMLog.d("http", "getMCMAnonymousAuth addr :" + rootAddr);
        UCMLog.d("http", "getMCMAnonymousAuth map :" + map);

        BaseRequest request = new BaseRequest(
                rootAddr,
                (object) -> {
                    UCMLog.i("http", "getMCMAnonymousAuth response: " + object.toString());
                    int response = object
                            .optInt("status", -1);
                    if (response == 0) {
                        try {
                            MCMAnonymousAuthEntity entity =
                                    IMJSONHelper.parseGson(
                                            object.getString("response"), MCMAnonymousAuthEntity.class);
                            result.onRequestSuccess(entity, 0);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getMCMAnonymousAuth JSONException", e);
                            result.onRequestError("getMCMAnonymousAuth JSONException :" + e);
                        }
                    } else {
                        result.onRequestSuccess(null, response);
                    }

                }, getErrorListener(result, "getMCMAnonymousAuth"), map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    /**
     * Sets the MCM account's full name. login calls it when the bean has a fullName; on status 0
     * it hands the login entity it was given to the caller, so login's caller still receives a
     * LoginEntity.
     */
    public void updateGswaveMCMAccountName(int index, String account, String conferenceName,
            final LoginEntity loginEntity, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "updateGswaveMCMAccountName");
        map.put("extension", account);
        map.put("fullname", conferenceName);
        putSessionName(index, map);
        UCMLog.d("http", "updateGswaveMCMAccountName map :" + map);

        final String cookie = getCookie(index);
        String method = "updateGswaveMCMAccountName";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(getRootAddr(index),
                new RootResponse(index, listener, (object, status, error) -> {
                    UCMLog.i("http", "updateGswaveMCMAccountName response: " + object.toString());
                    // A flagged reply or a changed cookie sends the rename again with the same
                    // entity and callback.
                    if (error || !cookie.equals(getCookie(index))) {
                        updateGswaveMCMAccountName(index, account, conferenceName, loginEntity,
                                result);
                    } else {
                        if (status == 0) {
                            result.onRequestSuccess(loginEntity, status);
                        } else {
                            // Non-zero statuses reach the caller only when PingManage does not
                            // require a logout.
                            if (!needLogout(index, status)) {
                                result.onRequestSuccess(null, status);
                            }
                        }
                    }
                }), listener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

    /**
     * Lists all conference extensions. Status 0 parses "response" into
     * AllConferenceExtensionEntity.
     */
    public void getAllConferenceExtension(int index, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "getAllConferenceExtension");
        putSessionName(index, map);
        final String cookie = getCookie(index);
        UCMLog.d("http", "getAllConferenceExtension :" + map);

        String method = "getAllConferenceExtension";
        Response.ErrorListener listener = getErrorListener(result, method);
        BaseRequest request = new BaseRequest(getRootAddr(index),
                new RootResponse(index, listener, (object, status, error) -> {
                    UCMLog.i("http", "getAllConferenceExtension response: " + object.toString());
                    if (error || !cookie.equals(getCookie(index))) {
                        getAllConferenceExtension(index, result);
                    } else {
                        if (status == 0) {
                            try {
                                AllConferenceExtensionEntity entity =
                                        IMJSONHelper.parseGson(
                                                object.getString("response"),
                                                AllConferenceExtensionEntity.class);
                                result.onRequestSuccess(entity, 0);
                            } catch (JSONException e) {
                                UCMLog.printErrorLog("http", "getAllConferenceExtension JSONException", e);
                                result.onRequestError("getAllConferenceExtension JSONException :" + e);
                            }
                        } else {
                            if (!needLogout(index, status)) {
                                result.onRequestSuccess(null, status);
                            }
                        }
                    }
                }), listener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

    /**
     * Audio conference status, parsed into the same MultimediaConfStatusEntity type as the video
     * status call.
     */
    public void getAudioConfStatus(int index, String conferenceExtension,
            final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "getAudioConfStatus");
        map.put("conference", conferenceExtension);
        putSessionName(index, map);
        final String cookie = getCookie(index);

        String method = "getAudioConfStatus";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(
                getRootAddr(index),
                new RootResponse(index, listener, (object, status, error) -> {
                    UCMLog.i("http", "getAudioConfStatus response: " + object.toString());
                    if (error || !cookie.equals(getCookie(index))) {
                        getAudioConfStatus(index, conferenceExtension, result);
                    } else {
                        if (status == 0) {
                            try {
                                MultimediaConfStatusEntity multimediaConfStatusEntity =
                                        IMJSONHelper.parseGson(object.getString(
                                                "response"), MultimediaConfStatusEntity.class);
                                result.onRequestSuccess(multimediaConfStatusEntity, 0);
                            } catch (JSONException e) {
                                UCMLog.d("http", "getAudioConfStatus JSONException : " + e);
                                result.onRequestError("JSONException :" + e);
                            }
                        } else {
                            if (!needLogout(index, status)) {
                                result.onRequestSuccess(null, status);
                            }
                        }
                    }
                }), listener, map);
        request.setTag(method);
        mRequestTag.add(method);
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

    /**
     * Lists multimedia conference status. Status 0 parses "response" into
     * ListMultimediaConfStatusEntity.
     */
    public void listMultimediaConfStatus(int index, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "listMultimediaConfStatus");
        putSessionName(index, map);
        final String cookie = getCookie(index);

        String method = "listMultimediaConfStatus";
        Response.ErrorListener listener = getErrorListener(result, method);
        BaseRequest request = new BaseRequest(getRootAddr(index),
                new RootResponse(index, listener, (object, status, error) -> {
                    UCMLog.i("http", "listMultimediaConfStatus response: " + object.toString());
                    if (error || !cookie.equals(getCookie(index))) {
                        listMultimediaConfStatus(index, result);
                    } else {
                        if (status == 0) {
                            try {
                                ListMultimediaConfStatusEntity entity
                                        =
                                        IMJSONHelper.parseGson(
                                                object.getString("response"),
                                                ListMultimediaConfStatusEntity.class);
                                result.onRequestSuccess(entity, 0);
                            } catch (JSONException e) {
                                UCMLog.printErrorLog("http", "listMultimediaConfStatus JSONException", e);
                                result.onRequestError("listMultimediaConfStatus JSONException :" + e);
                            }
                        } else {
                            if (!needLogout(index, status)) {
                                result.onRequestSuccess(null, status);
                            }
                        }
                    }
                }), listener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

    /**
     * Lists audio conference status as a ListConfStatusEntity.
     */
    public void listConfStatus(int index, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "listConfStatus");
        putSessionName(index, map);
        final String cookie = getCookie(index);

        String method = "listConfStatus";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(getRootAddr(index),
                new RootResponse(index, listener, (object, status, error) -> {
                    UCMLog.i("http", "listConfStatus response: " + object.toString());
                    if (error || !cookie.equals(getCookie(index))) {
                        listConfStatus(index, result);
                    } else {
                        if (status == 0) {
                            try {
                                ListConfStatusEntity entity = IMJSONHelper
                                        .parseGson(
                                                object.getString("response"), ListConfStatusEntity.class);
                                result.onRequestSuccess(entity, 0);
                            } catch (JSONException e) {
                                UCMLog.printErrorLog("http", "listConfStatus JSONException", e);
                                result.onRequestError("listConfStatus JSONException :" + e);
                            }

                        } else {
                            if (!needLogout(index, status)) {
                                result.onRequestSuccess(null, status);
                            }
                        }
                    }
                }), listener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

    /**
     * Ends an MCM room. The reply's status is the only result.
     */
    public void hangupRoom(int index, String conf_number, String originator, ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "HangupRoom");
        map.put("module-type", "mcm");
        map.put("conf_number", conf_number);
        map.put("originator", originator);
        putSessionName(index, map);
        UCMLog.d("http", "hangupRoom map :" + map);

        final String cookie = getCookie(index);
        String method = "hangupRoom";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(
                getRootAddr(index),
                new RootResponse(index, listener, (object, status, error) -> {
                    UCMLog.i("http", "hangupRoom response: " + object.toString());
                    if (error || !cookie.equals(getCookie(index))) {
                        hangupRoom(index, conf_number, originator, result);
                    } else {
                        if (!needLogout(index, status)) {
                            result.onRequestSuccess(null, status);
                        }
                    }
                }), listener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

    /**
     * Asks PingManage whether a status requires logout. When it returns true, the callers in this
     * class skip their success callback.
     */
    private boolean needLogout(int index, int status) {
        UCMLog.d("http", "needLogout status :" + index);
        return PingManage.instance(mContext).isCEINeedLogout(index, status);
    }

    public void getMcmTime(int index, String conf_number, boolean isVideo,
            ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        // isVideo picks getMcmTime, otherwise getConfTime.
        map.put("action", isVideo ? "getMcmTime" : "getConfTime");
        map.put("conf_number", conf_number);
        putSessionName(index, map);
        UCMLog.d("http", "getMcmTime map :" + map);

        final String cookie = getCookie(index);
        String method = "getMcmTime";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(
                getRootAddr(index),
                new RootResponse(index, listener, (object, status, error) -> {
                    UCMLog.i("http", "getMcmTime response: " + object.toString());
                    if (error || !cookie.equals(getCookie(index))) {
                        getMcmTime(index, conf_number, isVideo, result);
                    } else {
                        if (status == 0) {
                            try {
                                String start_time = new JSONObject(object.getString("response"))
                                        .getString(
                                                "start_time");
                                String cur_time = new JSONObject(object.getString("response"))
                                        .getString
                                                ("cur_time");
                                // The success payload is a Map with start_time and cur_time
                                // strings. A reply missing either key ends in onRequestError.
                                Map<String, String> time = new HashMap<>();
                                time.put("start_time", start_time);
                                time.put("cur_time", cur_time);
                                result.onRequestSuccess(time, status);
                            } catch (JSONException e) {
                                UCMLog.printErrorLog("http", "getMcmTime JSONException", e);
                                result.onRequestError("getMcmTime JSONException :" + e);
                            }

                        } else {
                            if (!needLogout(index, status)) {
                                result.onRequestSuccess(null, status);
                            }
                        }
                    }
                }), listener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

    /**
     * 获取远端ucm的FW版本
     *
     * @param index  dbIndex
     * @param result 回调结果
     */
    public void getFWVersion(int index, ObjectRequestResult result) {
        String version = getUcmVersion(index);
        if (TextUtils.isEmpty(version)) {
            UCMLog.d("http", "getFWVersion  version is null !");
            return;
        }
        version = version.substring(0, version.lastIndexOf('.') + 1) + 'x';
        String url =
                String.format("https://fw.update-server.example/wave/desktop/download/ucm/%s/android/version.json", version);
        UCMLog.d("http", "getFWVersion url \uff1a" + url);

        Response.ErrorListener listener = getErrorListener(result, "getFWVersion");

        // The body is parsed as VersionInfo. A body that does not parse gives onRequestError.
        CharsetStringRequest strRequest = new CharsetStringRequest(url, (message) -> {
            UCMLog.d("http", "getFWVersion :" + message);
            VersionInfo versionInfo = IMJSONHelper
                    .parseGson(message, VersionInfo.class);
            if (versionInfo == null) {
                result.onRequestError("getFWVersion versionInfo is null");
            } else {
                result.onRequestSuccess(versionInfo, 0);
            }
        }, listener);

        mRequestQueue.add(strRequest);
    }

    /**
     * Hands the host role to another user in an MCM room. Only the status comes back.
     */
    public void transferHost(int dbIndex, String extension, String conf_number,
            String originator, ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "TransferHost");
        map.put("user_id", extension);
        map.put("module-type", "mcm");
        map.put("conf_number", conf_number);
        map.put("originator", originator);
        putSessionName(dbIndex, map);
        UCMLog.d("http", "transferHost map :" + map);

        final String cookie = getCookie(dbIndex);
        String method = "transferHost";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(
                getRootAddr(dbIndex),
                new RootResponse(dbIndex, listener, (object, status, error) -> {
                    UCMLog.i("http", "transferHost response: " + object.toString());
                    if (error || !cookie.equals(getCookie(dbIndex))) {
                        transferHost(dbIndex, extension, conf_number, originator, result);
                    } else {
                        if (!needLogout(dbIndex, status)) {
                            result.onRequestSuccess(null, status);
                        }
                    }
                }), listener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(dbIndex, request, result);
    }

    /**
     * Toggles automatic recording for a room. Status 0 returns the parsed AutoRecordEntity.
     */
    public void ToggleAutoRecord(int index, String user_id, String roomNumber, final ObjectRequestResult listener) {
        Map<String, String> getAutoRecord = new HashMap<>();
        getAutoRecord.put("action", "ToggleAutoRecord");
        getAutoRecord.put("user_id", user_id);
        getAutoRecord.put("module-type", "mcm");
        getAutoRecord.put("conf_number", roomNumber);
        putSessionName(index, getAutoRecord);
        UCMLog.d("http", "ToggleAutoRecord map :" + getAutoRecord);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "ToggleAutoRecord");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "ToggleAutoRecord response: " + response1.toString());
            // resend when flagged or when the session cookie has changed meanwhile
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                ToggleAutoRecord(index, user_id, roomNumber, listener);
                return;
            }

            if (actionTag == 0) {
                try {
                    String recordJsonStr = response1.getString("response");
                    AutoRecordEntity result = IMJSONHelper.parseGson(recordJsonStr, AutoRecordEntity.class);
                    listener.onRequestSuccess(result, actionTag);
                } catch (JSONException e) {
                    UCMLog.printErrorLog("http", "ToggleAutoRecord JSONException", e);
                    listener.onRequestError("ToggleAutoRecord JSONException :" + e);
                }
            } else {
                boolean mustLogout = needLogout(index, actionTag);
                if (!mustLogout) {
                    listener.onRequestSuccess(null, actionTag);
                }
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, getAutoRecord);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);

        addRequest(index, request, listener);
    }

    public void muteUserAudio(int index, boolean isMuted, String confRoom, String userName, String originator, final ObjectRequestResult listener) {
        Map<String, String> muteUser = new HashMap<>();
        // The action is the opposite of the current state: isMuted true sends UnmuteUserAudio.
        muteUser.put("action", isMuted ? "UnmuteUserAudio" : "MuteUserAudio");
        muteUser.put("user_id", confRoom);
        muteUser.put("module-type", "mcm");
        muteUser.put("conf_number", userName);
        muteUser.put("originator", originator);
        putSessionName(index, muteUser);
        UCMLog.d("http", "muteUserAudio map :" + muteUser);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "muteUserAudio");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "muteUserAudio response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                muteUserAudio(index, isMuted, confRoom, userName, originator, listener);
                return;
            }

            boolean mustLogout = needLogout(index, actionTag);
            // A null listener is allowed, as in its error listener and addRequest (MeetingView's own mute).
            if (!mustLogout && listener != null) {
                listener.onRequestSuccess(null, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, muteUser);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    public void muteConfAudio(int index, boolean isMuted, String roomNumber, String originator, final ObjectRequestResult listener) {
        Map<String, String> muteConf = new HashMap<>();
        // Mutes or unmutes the whole room, since user_id "participants" targets everyone. As in
        // muteUserAudio, isMuted true sends the unmute action.
        muteConf.put("action", isMuted ? "UnmuteUserAudio" : "MuteUserAudio");
        muteConf.put("user_id", "participants");
        muteConf.put("module-type", "mcm");
        muteConf.put("conf_number", roomNumber);
        muteConf.put("originator", originator);
        putSessionName(index, muteConf);
        UCMLog.d("http", "muteConfAudio map :" + muteConf);

        String cookie = getCookie(index);
        UCMLog.d("http", "muteConfAudio :" + index + "//");
        Response.ErrorListener errorListener = getErrorListener(listener, "muteConfAudio");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "muteConfAudio response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                muteConfAudio(index, isMuted, roomNumber, originator, listener);
                return;
            }

            boolean mustLogout = needLogout(index, actionTag);
            if (!mustLogout) {
                // The success payload is the isMuted value that was passed in, not a value from
                // the server.
                listener.onRequestSuccess(isMuted, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, muteConf);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    public void lockRoom(int index, boolean isLocked, String roomNumber, String originator, final ObjectRequestResult listener) {
        Map<String, String> lockRoom = new HashMap<>();
        // isLocked true sends UnlockRoom. The success payload echoes isLocked.
        lockRoom.put("action", isLocked ? "UnlockRoom" : "LockRoom");
        lockRoom.put("module-type", "mcm");
        lockRoom.put("conf_number", roomNumber);
        lockRoom.put("originator", originator);
        putSessionName(index, lockRoom);
        UCMLog.d("http", "lockRoom map :" + lockRoom);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "lockRoom");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "lockRoom response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                lockRoom(index, isLocked, roomNumber, originator, listener);
                return;
            }
            boolean mustLogout = needLogout(index, actionTag);
            if (!mustLogout) {
                listener.onRequestSuccess(isLocked, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, lockRoom);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    public void updateName(int index, String newName, String participantName, String roomNumber, String originator, final ObjectRequestResult listener) {
        Map<String, String> updateName = new HashMap<>();
        updateName.put("name", newName);
        // Renames a participant with the lowercase renameuser action, which uses conf-room and
        // conf-user keys instead of conf_number and user_id.
        updateName.put("action", "renameuser");
        updateName.put("conf-room", roomNumber);
        updateName.put("conf-user", participantName);
        updateName.put("originator", originator);
        putSessionName(index, updateName);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "updateName");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "renameuser response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                updateName(index, newName, participantName, roomNumber, originator, listener);
                return;
            }

            boolean mustLogout = needLogout(index, actionTag);
            if (!mustLogout) {
                listener.onRequestSuccess(null, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, updateName);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    public void hostMeeting(int index, boolean isMcm, String hostPassword, String participantName, String roomNumber, final ObjectRequestResult listener) {
        Map<String, String> hostMeeting = new HashMap<>();
        // Two forms of the host request. isMcm uses retrievehost with dashed keys and the
        // participant as originator; the other form uses RetrieveHost with conf_number, user_id
        // and module-type.
        if (isMcm) {
            hostMeeting.put("action", "retrievehost");
            hostMeeting.put("conf-room", roomNumber);
            hostMeeting.put("conf-user", participantName);
            hostMeeting.put("admin_pincode", hostPassword);
            hostMeeting.put("originator", participantName);
        } else {
            hostMeeting.put("admin_pincode", hostPassword);
            hostMeeting.put("action", "RetrieveHost");
            hostMeeting.put("conf_number", roomNumber);
            hostMeeting.put("user_id", participantName);
            hostMeeting.put("module-type", "mcm");
        }
        putSessionName(index, hostMeeting);
        UCMLog.d("http", "hostMeeting map: " + hostMeeting);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "hostMeeting");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "hostMeeting response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                hostMeeting(index, isMcm, hostPassword, participantName, roomNumber, listener);
                return;
            }

            boolean mustLogout = needLogout(index, actionTag);
            if (!mustLogout) {
                listener.onRequestSuccess(null, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, hostMeeting);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    public void getMCMAccountLink(int index, boolean isRefresh, String conf_number, final ObjectRequestResult listener) {
        Map<String, String> inviteMap = new HashMap<>();
        inviteMap.put("action", "getMCMAccountLink");
        inviteMap.put("conf_number", conf_number);
        // refresh=yes is sent only when isRefresh is true.
        if (isRefresh) {
            inviteMap.put("refresh", "yes");
        }
        putSessionName(index, inviteMap);
        UCMLog.d("http", "getMCMAccountLink map :" + inviteMap);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "getMCMAccountLink");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "getMCMAccountLink response: " + response1.toString());
            boolean isSameCookie = cookie.equals(getCookie(index));
            if (needResend || !isSameCookie) {
                getMCMAccountLink(index, isRefresh, conf_number, listener);
                return;
            }
            boolean mustLogout = needLogout(index, actionTag);
            if (!mustLogout) {
                // The whole reply object is parsed, not just its "response" field.
                InviteLinkEntity inviteLinkEntity = IMJSONHelper.parseGson(response1.toString(), InviteLinkEntity.class);
                UCMLog.d("http", "getMCMAccountLink :" + inviteLinkEntity);

                listener.onRequestSuccess(inviteLinkEntity, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, inviteMap);
        request.setTag("getMCMAccountLink");
        mRequestTag.add("getMCMAccountLink");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    public void inviteUser(int index, boolean isMcm, String originator, String roomNumber, String participantName, final ObjectRequestResult listener) {
        Map<String, String> inviteUser = new HashMap<>();
        // isMcm picks the inviteuser form with conf-room. Otherwise InviteUser is sent with
        // conf_number and module-type mcm.
        if (isMcm) {
            inviteUser.put("action", "inviteuser");
            inviteUser.put("conf-room", roomNumber);
        } else {
            inviteUser.put("action", "InviteUser");
            inviteUser.put("conf_number", roomNumber);
            inviteUser.put("module-type", "mcm");
        }
        inviteUser.put("user", participantName);
        inviteUser.put("originator", originator);

        putSessionName(index, inviteUser);
        UCMLog.d("http", "inviteUser map :" + inviteUser);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "inviteUser");
        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "inviteUser response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                inviteUser(index, isMcm, originator, roomNumber, participantName, listener);
                return;
            }

            // A null listener is accepted; the reply is then dropped after the resend check.
            if (listener == null) return;
            boolean mustLogout = needLogout(index, actionTag);
            if (!mustLogout) {
                listener.onRequestSuccess(null, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, inviteUser);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    public void kickUser(int index, String roomNumber, String participantName, String originator, final ObjectRequestResult listener) {
        Map<String, String> kickUser = new HashMap<>();
        kickUser.put("action", "KickUser");
        kickUser.put("user_id", roomNumber);
        kickUser.put("module-type", "mcm");
        kickUser.put("conf_number", participantName);
        kickUser.put("originator", originator);

        putSessionName(index, kickUser);
        UCMLog.d("http", "kickUser map :" + kickUser);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "kickUser");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "kickUser response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                kickUser(index, roomNumber, participantName, originator, listener);
                return;
            }
            // No needLogout check here; the status goes to the listener as received.
            listener.onRequestSuccess(null, actionTag);
        });

        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, kickUser);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    public void getScheduleMeetings(int index, int page, int item_num, final ObjectRequestResult listener) {
        // Same as the five-argument form with is_conferenceNow false, so conf_type is not sent.
        getScheduleMeetings(index, page, item_num, false, listener);
    }

    public void getScheduleMeetings(int index, int page, int item_num, boolean is_conferenceNow, final ObjectRequestResult listener) {
        String cookie = getCookie(index);
        Map<String, String> getMeetings = new HashMap<>();

        // conf_type=all is added only when is_conferenceNow is true.
        if (is_conferenceNow) {
            getMeetings.put("conf_type", "all");
        }

        getMeetings.put("action", "listWaveAppAudioVideoConferenceReservation");
        getMeetings.put("page", String.valueOf(page));
        getMeetings.put("item_num", String.valueOf(item_num));
        putSessionName(index, getMeetings);

        Response.ErrorListener errorListener = getErrorListener(listener, "getScheduleMeetings");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.d("http", "getScheduleMeetings :" + response1.toString());
            boolean is_sameCookie = cookie.equals(getCookie(index));
            if (needResend || !is_sameCookie) {
                getScheduleMeetings(index, page, item_num, is_conferenceNow, listener);
                return;
            }

            if (actionTag == 0) {
                // A status 0 reply without a "response" object and a non-zero status both yield an
                // empty ConferenceBase, so callers can read the payload without a null check.
                JSONObject respObj = response1.optJSONObject("response");
                if (respObj != null) {
                    ConferenceBase result = IMJSONHelper.parseGson(respObj.toString(), ConferenceBase.class);
                    listener.onRequestSuccess(result, actionTag);
                } else {
                    listener.onRequestSuccess(new ConferenceBase(), actionTag);
                }
            } else {
                boolean mustLogout = needLogout(index, actionTag);
                if (!mustLogout) {
                    listener.onRequestSuccess(new ConferenceBase(), actionTag);
                }
            }
        });

        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, getMeetings);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }


    /**
     * call history
     *
     * @param index
     * @param endTime
     * @param itemNum
     * @param involveDeleteEndConf
     * @param listener
     */
    public void listWaveConferenceHistory(int index, String endTime, int itemNum, boolean involveDeleteEndConf, final ObjectRequestResult listener) {
        String cookie = getCookie(index);
        Map<String, String> histories = new HashMap<String, String>();
        histories.put("action", "listWaveConferenceHistory");
        // An empty or null endTime is sent as "".
        histories.put("start_time", TextUtils.isEmpty(endTime) ? "" : endTime);
        histories.put("item_num", String.valueOf(itemNum));
        //involveDeleteEndConf=true
        if (involveDeleteEndConf) {
            histories.put("conf_type", "all");
        }
        putSessionName(index, histories);
        UCMLog.d("http", "listWaveConferenceHistory map :" + histories);

        Response.ErrorListener errorListener = getErrorListener(listener, "listWaveConferenceHistory");

        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.d("http", "listWaveConferenceHistory :" + response1.toString());
            boolean is_sameCookie = cookie.equals(getCookie(index));
            if (needResend || !is_sameCookie) {
                listWaveConferenceHistory(index, endTime, itemNum, involveDeleteEndConf, listener);
                return;
            }

            if (actionTag == 0) {
                JSONObject respObj = response1.optJSONObject("response");
                if (respObj != null) {
                    ConferenceBase result = IMJSONHelper.parseGson(respObj.toString(), ConferenceBase.class);
                    listener.onRequestSuccess(result, actionTag);
                } else {
                    listener.onRequestSuccess(new ConferenceBase(), actionTag);
                }
            } else {
                boolean mustLogout = needLogout(index, actionTag);
                if (!mustLogout) {
                    listener.onRequestSuccess(new ConferenceBase(), actionTag);
                }
            }
        });

        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, histories);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Check conference time and resource information list by day
     *
     * @param index
     * @param roomId
     * @param startTime 0点
     * @param endTime   23:59
     * @param listener
     */
    public void conferenceTimeListByDay(int index, String roomId, String startTime, String endTime, final ObjectRequestResult listener) {
        String cookie = getCookie(index);
        Map<String, String> conferenceTimeMap = new HashMap<>();
        // Sends starttime and endtime as given for one conference. A missing "response" or a
        // non-zero status yields an empty ConferenceTime.
        conferenceTimeMap.put("action", "listSingleConfResourceByDay");
        conferenceTimeMap.put("starttime", startTime);
        conferenceTimeMap.put("endtime", endTime);
        conferenceTimeMap.put("conf_number", roomId);

        putSessionName(index, conferenceTimeMap);

        UCMLog.i("http", "conferenceTimeListByDay: " + IMJSONHelper.toJson(conferenceTimeMap));

        Response.ErrorListener errorListener = getErrorListener(listener, "conferenceTimeListByDay");


        RootResponse response = new RootResponse(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "conferenceTimeListByDay onResponse: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                conferenceTimeListByDay(index, roomId, startTime, endTime, listener);
                return;
            }

            if (actionTag == 0) {
                JSONObject respObj = response1.optJSONObject("response");
                if (respObj != null) {
                    ConferenceTime result = IMJSONHelper.parseGson(respObj.toString(), ConferenceTime.class);

                    listener.onRequestSuccess(result, actionTag);
                } else {
                    listener.onRequestSuccess(new ConferenceTime(), actionTag);
                }
            } else {
                boolean mustLogout = needLogout(index, actionTag);
                if (!mustLogout) {
                    listener.onRequestSuccess(new ConferenceTime(), actionTag);
                }
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, conferenceTimeMap);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }
    
    public void getVideoMeetingDetail(int index, boolean mHistory, String conf_id,
            final ObjectRequestResult result) {
        final String mCookie = getCookie(index);
        Map<String, String> map = new HashMap<>();
        // History entries use the log action keyed by log_index; live reservations use
        // reservation_id.
        if (mHistory) {
            map.put("action", "getMultimediaConferenceReservationLog");
            map.put("log_index", conf_id);
        } else {
            map.put("action", "getMultimediaConferenceReservation");
            map.put("reservation_id", conf_id);
        }
        putSessionName(index,map);
        UCMLog.d("http", "getVideoMeetingDetail map:" + map);
        Response.ErrorListener errorListener = getErrorListener(result, "getVideoMeetingDetail");
        
        String rootAddress = getRootAddr(index);
        RootResponse responseListener = new RootResponse(index, errorListener,
                (response, messageCode, isCookieEnable) -> {
                    UCMLog.d("http", "getVideoMeetingDetail response: " + response.toString());
                    
                    // The reply is handled only when RootResponse does not flag a resend and the
                    // cookie is unchanged; otherwise the call is sent again.
                    if (!isCookieEnable && mCookie.equals(getCookie(index))) {
                        if (messageCode == 0) {
                            JSONObject mResponseObject = response.optJSONObject("response");
                            if (mResponseObject != null) {
                                VideoMeetingDetailEntity mVideoMeetingDetailEntity =
                                        IMJSONHelper.parseGson(mResponseObject.toString(),
                                                VideoMeetingDetailEntity.class);
                                // For history, the log_index object is parsed as the reservation
                                // and set on the entity.
                                if (mHistory) {
                                    JSONObject mLogObject = mResponseObject.optJSONObject("log_index");
                                    if (mLogObject != null) {
                                        String mLogIndex = mLogObject.toString();
                                        if (mVideoMeetingDetailEntity != null) {
                                            mVideoMeetingDetailEntity.setReservation_id(
                                                    IMJSONHelper.parseGson(mLogIndex,
                                                            VideoReservationIdEntity.class));
                                        }
                                    }
                                }
                                result.onRequestSuccess(mVideoMeetingDetailEntity, messageCode);
                            } else {
                                // A missing "response" or a non-zero status gives an empty
                                // ConferenceTime instead of a VideoMeetingDetailEntity, so callers
                                // check the type before casting.
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        } else {
                            if (!needLogout(index, messageCode)) {
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        }
                    } else {
                        getVideoMeetingDetail(index, mHistory, conf_id, result);
                    }
                });
        
        BaseRequest mBaseRequest =
                new BaseRequest(rootAddress, responseListener, errorListener, map);
        mBaseRequest.setTag("http");
        mBaseRequest.setRetryPolicy(new DefaultRetryPolicy());
        mBaseRequest.setSendCookie(mCookie);
        addRequest(index, mBaseRequest, result);
    }
    
    public void getAudioMeetingDetail(int index, boolean mHistory, String conf_id,
            final ObjectRequestResult result) {
        final String mCookie = getCookie(index);
        Map<String, String> map = new HashMap<>();
        // Audio counterpart of getVideoMeetingDetail: getMeetmeLog by log_index for history,
        // getMeetme by bookid otherwise. History copies log_index into the bookid.
        if (mHistory) {
            map.put("action", "getMeetmeLog");
            map.put("log_index", conf_id);
        } else {
            map.put("action", "getMeetme");
            map.put("bookid", conf_id);
        }
        putSessionName(index,map);
        UCMLog.d("http", "getAudioMeetingDetail map:" + map);
        Response.ErrorListener errorListener = getErrorListener(result, "getAudioMeetingDetail");
        
        String rootAddress = getRootAddr(index);
        RootResponse responseListener = new RootResponse(index, errorListener,
                (response, messageCode, isCookieEnable) -> {
                    UCMLog.d("http", "getAudioMeetingDetail response: " + response.toString());
                    
                    if (!isCookieEnable && mCookie.equals(getCookie(index))) {
                        if (messageCode == 0) {
                            JSONObject mResponseObject = response.optJSONObject("response");
                            if (mResponseObject != null) {
                                AudioMeetingDetailEntity mAudioMeetingDetailEntity =
                                        IMJSONHelper.parseGson(mResponseObject.toString(),
                                                AudioMeetingDetailEntity.class);
                                if (mHistory) {
                                    JSONObject mLogObject = mResponseObject.optJSONObject("log_index");
                                    if (mLogObject != null) {
                                        String mLogIndex = mLogObject.toString();
                                        if (mAudioMeetingDetailEntity != null) {
                                            mAudioMeetingDetailEntity.setBookid(
                                                    IMJSONHelper.parseGson(mLogIndex,
                                                            AudioBookIdEntity.class));
                                        }
                                    }
                                }
                                result.onRequestSuccess(mAudioMeetingDetailEntity, messageCode);
                            } else {
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        } else {
                            if (!needLogout(index, messageCode)) {
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        }
                    } else {
                        getAudioMeetingDetail(index, mHistory, conf_id, result);
                    }
                });
        
        BaseRequest mBaseRequest =
                new BaseRequest(rootAddress, responseListener, errorListener, map);
        mBaseRequest.setTag("http");
        mBaseRequest.setRetryPolicy(new DefaultRetryPolicy());
        mBaseRequest.setSendCookie(mCookie);
        addRequest(index, mBaseRequest, result);
    }
    
    public void getOfficeMeetingDetail(String conf_id, boolean isHistory,
            final ObjectRequestResult result) {
        // Physical room reservation detail, fixed to account 0. History reads the reservation_log
        // object into the conference field instead of log_index.
        final String mCookie = getCookie(0);
        Map<String, String> map = new HashMap<>();
        if (isHistory) {
            map.put("action", "getPhysicalConferenceReservationLog");
            map.put("log_index", conf_id);
        } else {
            map.put("action", "getPhysicalConferenceReservation");
            map.put("reservation_id", conf_id);
        }
        putSessionName(0,map);
        UCMLog.d("http", "getOfficeMeetingDetail map:" + map);
        
        Response.ErrorListener errorListener = getErrorListener(result, "getOfficeMeetingDetail");
        String rootAddress = getRootAddr(0);
        RootResponse responseListener = new RootResponse(0, errorListener,
                (response, messageCode, isCookieEnable) -> {
                    UCMLog.d("http", "getOfficeMeetingDetail response: " + response.toString());
                    if (!isCookieEnable && mCookie.equals(getCookie(0))) {
                        if (messageCode == 0) {
                            JSONObject mResponseObject = response.optJSONObject("response");
                            if (mResponseObject != null) {
                                VideoMeetingDetailEntity mVideoMeetingDetailEntity =
                                        IMJSONHelper.parseGson(mResponseObject.toString(),
                                                VideoMeetingDetailEntity.class);
                                if (isHistory){
                                    JSONObject mReservationLogObject =
                                            mResponseObject.optJSONObject("reservation_log");
                                    if (mReservationLogObject != null) {
                                        String mReservationLog = mReservationLogObject.toString();
                                        if (mVideoMeetingDetailEntity != null) {
                                            mVideoMeetingDetailEntity.setConference(
                                                    IMJSONHelper.parseGson(mReservationLog,
                                                            VideoReservationIdEntity.class));
                                        }
                                    }
                                }
                                result.onRequestSuccess(mVideoMeetingDetailEntity, messageCode);
                            }else {
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        } else {
                            if (!needLogout(0, messageCode)) {
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        }
                    } else {
                        getOfficeMeetingDetail(conf_id, isHistory, result);
                    }
                });
        
        BaseRequest mBaseRequest =
                new BaseRequest(rootAddress, responseListener, errorListener, map);
        mBaseRequest.setTag("http");
        mBaseRequest.setRetryPolicy(new DefaultRetryPolicy());
        mBaseRequest.setSendCookie(mCookie);
        addRequest(0, mBaseRequest, result);
    }
    
    public void deleteOfficeMeeting(String conf_id, String cancel_reason, boolean isHistory,
            final ObjectRequestResult result) {
        // Deletes a physical room reservation, or its log entry, on account 0. cancel_reason is
        // sent only when non-empty.
        final String mCookie = getCookie(0);
        Map<String, String> param = new HashMap<>();
        if (isHistory) {
            param.put("action", "deletePhysicalConferenceReservationLog");
            param.put("log_index", conf_id);
        } else {
            param.put("action", "deletePhysicalConferenceReservation");
            param.put("reservation_id", conf_id);
        }
        if (!TextUtils.isEmpty(cancel_reason)) {
            param.put("cancel_reason", cancel_reason);
        }
        putSessionName(0,param);
        UCMLog.d("http", "getOfficeMeetingDetail map:" + param);
        
        Response.ErrorListener errorListener = getErrorListener(result, "getOfficeMeetingDetail");
        String rootAddress = getRootAddr(0);
        RootResponse responseListener = new RootResponse(0, errorListener,
                (response, messageCode, isCookieEnable) -> {
                    UCMLog.d("http", "deleteMeeting response: " + response.toString());
                    if (!isCookieEnable && mCookie.equals(getCookie(0))) {
                        if (!needLogout(0, messageCode)) {
                            result.onRequestSuccess(null, messageCode);
                        }
                    } else {
                        deleteOfficeMeeting(conf_id, cancel_reason, isHistory, result);
                    }
                });
        
        BaseRequest mBaseRequest = new BaseRequest(rootAddress, responseListener, errorListener,
                param);
        mBaseRequest.setTag("http");
        mBaseRequest.setRetryPolicy(new DefaultRetryPolicy());
        mBaseRequest.setSendCookie(mCookie);
        addRequest(0, mBaseRequest, result);
    }
    
    public void endOfficeMeeting(String conf_id, final ObjectRequestResult result) {
        // Ends a running physical room reservation on account 0. Only the status comes back.
        final String mCookie = getCookie(0);
        Map<String, String> map = new HashMap<>();
        map.put("action", "hangupPhysicalConfReservation");
        map.put("reservation_id", conf_id);
        putSessionName(0,map);
        UCMLog.d("http", "getOfficeMeetingDetail map:" + map);
        
        Response.ErrorListener errorListener = getErrorListener(result, "getOfficeMeetingDetail");
        String rootAddress = getRootAddr(0);
        RootResponse responseListener = new RootResponse(0, errorListener,
                (response, messageCode, isCookieEnable) -> {
                    UCMLog.d("http", "deleteMeeting response: " + response.toString());
                    if (!isCookieEnable && mCookie.equals(getCookie(0))) {
                        if (!needLogout(0, messageCode)) {
                            result.onRequestSuccess(null, messageCode);
                        }
                    } else {
                        endOfficeMeeting(conf_id, result);
                    }
                });
        
        BaseRequest mBaseRequest =
                new BaseRequest(rootAddress, responseListener, errorListener, map);
        mBaseRequest.setTag("http");
        mBaseRequest.setRetryPolicy(new DefaultRetryPolicy());
        mBaseRequest.setSendCookie(mCookie);
        addRequest(0, mBaseRequest, result);
    }
    
    public void getWaveConferences(int index, boolean isVideo, String conf_id,
            final ObjectRequestResult result) {
        // Loads one wave conference by id and reshapes it. log_index is parsed both as
        // ImmDetailEntity, to read shared fields, and as the audio or video id entity. Type
        // "audio" yields an AudioMeetingDetailEntity and any other type a
        // VideoMeetingDetailEntity.
        final String mCookie = getCookie(index);
        Map<String, String> map = new HashMap<>();
        map.put("action", "getWaveConferences");
        map.put("id", conf_id);
        putSessionName(index,map);
        UCMLog.d("http", "getWaveConferences map :" + map);
        
        Response.ErrorListener errorListener = getErrorListener(result, "getWaveConferences");
        String address = getRootAddr(index);
        RootResponse twoAddrResponseListener = new RootResponse(index, errorListener,
                (response, messageCode, isCookieEnable) -> {
                    UCMLog.d("http", "getWaveConferences response: " + response.toString());
                    if (!isCookieEnable && mCookie.equals(getCookie(index))) {
                        if (messageCode == 0) {
                            JSONObject mResponseObject = response.optJSONObject("response");
                            if (mResponseObject != null) {
                                JSONObject meetmeObject =
                                        mResponseObject.optJSONObject("log_index");
                                // Without a log_index object the caller gets onRequestError, as it
                                // does when ImmDetailEntity cannot be parsed.
                                if (meetmeObject == null) {
                                    UCMLog.d("http", "getWaveConferences logIndex is null");
                                    result.onRequestError("logIndex is null");
                                    return;
                                }
                                String log_index = meetmeObject.toString();
                                // The link fields and the expiry default to "" when absent.
                                String lan_link = mResponseObject.optString("lan_link", "");
                                String lan1_link = mResponseObject.optString("lan1_link", "");
                                String lan2_link = mResponseObject.optString("lan2_link", "");
                                String public_link = mResponseObject.optString("public_link", "");
                                String expiration_time_utc =
                                        mResponseObject.optString("expiration_time_utc", "");
                                ImmDetailEntity mEntity =
                                        IMJSONHelper.parseGson(log_index, ImmDetailEntity.class);
                                UCMLog.d("http",
                                        "entity times :" + expiration_time_utc);
                                if (mEntity == null) {
                                    UCMLog.d("http", "getWaveConferences entity is null");
                                    result.onRequestError("getWaveConferences entity is null");
                                    return;
                                }
                                if ("audio".equals(mEntity.getType())) {
                                    AudioMeetingDetailEntity mAudioMeetingDetailEntity =
                                            new AudioMeetingDetailEntity();
                                    AudioBookIdEntity mBookIdEntity =
                                            IMJSONHelper.parseGson(log_index,
                                                    AudioBookIdEntity.class);
                                    if (mBookIdEntity != null) {
                                        mBookIdEntity.setConf_type(mEntity.getType());
                                        mBookIdEntity.setConfno(mEntity.getExtension());
                                        mBookIdEntity.setUtc_start_time(mEntity.getUtc_start_time());
                                        mBookIdEntity.setUtc_end_time(mEntity.getUtc_end_time());
                                        mBookIdEntity.setConfname(mEntity.getSubject());
                                        mBookIdEntity.setConfig_start_time(mEntity.getStart_time());
                                        mBookIdEntity.setConfig_end_time(mEntity.getEnd_time());
                                        mBookIdEntity.setMembers(mEntity.getMember());
                                        mBookIdEntity.setCreator(mEntity.getCreator());
                                        mBookIdEntity.setCreator_first_name(mEntity.getCreator_first_name());
                                        mBookIdEntity.setCreator_last_name(mEntity.getCreator_last_name());
                                        mBookIdEntity.setFeature_id(mEntity.getFeature_id());
                                        mBookIdEntity.setRecordfiles(mEntity.getRecordfiles());
                                        mBookIdEntity.setExpiration_time_utc(expiration_time_utc);
                                        // With isVideo false the reservation status is set to
                                        // "inuse".
                                        if (!isVideo) {
                                            mBookIdEntity.setConf_reservation_status(
                                                    "inuse");
                                        }
                                        //default setting
                                        mBookIdEntity
                                                .setRecurringevent("COMMON");
                                        mAudioMeetingDetailEntity.setBookid(mBookIdEntity);
                                    }
                                    result.onRequestSuccess(mAudioMeetingDetailEntity,
                                            messageCode);
                                } else {
                                    VideoMeetingDetailEntity mVideoMeetingDetailEntity =
                                            new VideoMeetingDetailEntity();
                                    VideoReservationIdEntity mReservationIdEntity =
                                            IMJSONHelper.parseGson(log_index,
                                                    VideoReservationIdEntity.class);
                                    if (mReservationIdEntity != null) {
                                        mReservationIdEntity.setConf_type(mEntity.getType());
                                        mReservationIdEntity.setConf_number(mEntity.getExtension());
                                        mVideoMeetingDetailEntity.setLan_link(lan_link);
                                        mVideoMeetingDetailEntity.setLan1_link(lan1_link);
                                        mVideoMeetingDetailEntity.setLan2_link(lan2_link);
                                        mVideoMeetingDetailEntity.setPublic_link(public_link);
                                        mReservationIdEntity
                                                .setUtc_start_time(mEntity.getUtc_start_time());
                                        mReservationIdEntity
                                                .setUtc_end_time(mEntity.getUtc_end_time());
                                        mReservationIdEntity.setSubject(mEntity.getSubject());
                                        mReservationIdEntity
                                                .setConfig_start_time(mEntity.getStart_time());
                                        mReservationIdEntity
                                                .setConfig_end_time(mEntity.getEnd_time());
                                        mReservationIdEntity.setMembers(mEntity.getMember());
                                        mReservationIdEntity.setCreator(mEntity.getCreator());
                                        mReservationIdEntity
                                                .setConfig_timezone(mEntity.getUcm_timezone());
                                        mReservationIdEntity
                                                .setCreator_first_name(mEntity.getCreator_first_name());
                                        mReservationIdEntity
                                                .setCreator_last_name(mEntity.getCreator_last_name());
                                        // Video entries get cycle "none", while audio entries get
                                        // recurringevent "COMMON".
                                        mReservationIdEntity
                                                .setCycle("none");
                                        mReservationIdEntity.setFeature_id(mEntity.getFeature_id());
                                        mReservationIdEntity
                                                .setRecordfiles(mEntity.getRecordfiles());
                                        mReservationIdEntity
                                                .setVideofiles(mEntity.getVideofiles());
                                        mReservationIdEntity
                                                .setExpiration_time_utc(expiration_time_utc);
                                        if (!isVideo) {
                                            mReservationIdEntity.setConf_reservation_status(
                                                    "inuse");
                                        }
                                        mVideoMeetingDetailEntity
                                                .setReservation_id(mReservationIdEntity);
                                    }
                                    result.onRequestSuccess(mVideoMeetingDetailEntity,
                                            messageCode);
                                }
                            }
                        } else {
                            if (!needLogout(index, messageCode)) {
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        }
                    } else {
                        getWaveConferences(index, isVideo, conf_id, result);
                    }
                });
        
        BaseRequest mBaseRequest =
                new BaseRequest(address, twoAddrResponseListener, errorListener, map);
        mBaseRequest.setTag("http");
        mBaseRequest.setRetryPolicy(new DefaultRetryPolicy());
        mBaseRequest.setSendCookie(mCookie);
        addRequest(index, mBaseRequest, result);
    }
    
    public void deleteMeeting(int index, boolean isVideo, String conf_id,
            String cancel_reason, final ObjectRequestResult result) {
        final String mCookie = getCookie(index);
        Map<String, String> param = new HashMap<>();
        // isVideo picks the multimedia reservation delete with an optional cancel_reason. Audio
        // uses deleteMeetme by bookid and sends no reason.
        if (isVideo) {
            param.put("action", "deleteMultimediaConferenceReservation");
            param.put("reservation_id", conf_id);
            if (!TextUtils.isEmpty(cancel_reason)) {
                param.put("cancel_reason", cancel_reason);
            }
        } else {
            param.put("action", "deleteMeetme");
            param.put("bookid", conf_id);
        }
        putSessionName(index,param);
        Response.ErrorListener errorListener = getErrorListener(result, "deleteMeeting");
        String rootAddress = getRootAddr(index);
        RootResponse responseListener = new RootResponse(index, errorListener,
                (response, messageCode, isCookieEnable) -> {
                    UCMLog.d("http", "deleteMeeting response: " + response.toString());
                    if (!isCookieEnable && mCookie.equals(getCookie(index))) {
                        if (messageCode == 0) {
                            // A successful delete is followed by applyChanges before the caller is
                            // told.
                            applyChanges(index);
                        }
                        if (!needLogout(index, messageCode)) {
                            result.onRequestSuccess(null, messageCode);
                        }
                    } else {
                        deleteMeeting(index, isVideo, conf_id,
                                cancel_reason, result);
                    }
                });
        
        BaseRequest mBaseRequest = new BaseRequest(rootAddress, responseListener, errorListener,
                param);
        mBaseRequest.setTag("http");
        mBaseRequest.setRetryPolicy(new DefaultRetryPolicy());
        mBaseRequest.setSendCookie(mCookie);
        addRequest(index, mBaseRequest, result);
    }


    public void deleteNextMeeting(int index,boolean isVideo,String id, String conf_number,
                              String cancel_reason,
                              final ObjectRequestResult result) {
        // Sends AddNextMeetingCancel for a reservation and conference number. conf_type is "video"
        // or "audio" depending on isVideo, and a reason is added only when non-empty.
        final String mCookie = getCookie(index);
        Map<String, String> param = new HashMap<>();
        param.put("reservation_id", id);
        param.put("action", "AddNextMeetingCancel");
        param.put("conf_number", conf_number);
        param.put("conf_type", isVideo ? "video" : "audio");
        if (!TextUtils.isEmpty(cancel_reason))
            param.put("cancel_reason", cancel_reason);
        putSessionName(index,param);
        Response.ErrorListener errorListener = getErrorListener(result, "deleteNextMeeting");
        String rootAddress = getRootAddr(index);
        RootResponse responseListener = new RootResponse(index, errorListener,
                (response, messageCode, isCookieEnable) -> {
                    UCMLog.d("http", "deleteNextMeeting response: " + response.toString());
                    if (!isCookieEnable && mCookie.equals(getCookie(index))) {
                        if (messageCode == 0) {
                            applyChanges(index);
                        }
                        if (!needLogout(index, messageCode)) {
                            result.onRequestSuccess(null, messageCode);
                        }
                    } else {
                        deleteNextMeeting(index,isVideo,id, conf_number,
                                cancel_reason, result);
                    }
                });

        BaseRequest mBaseRequest = new BaseRequest(rootAddress, responseListener, errorListener,
                param);
        mBaseRequest.setTag("http");
        mBaseRequest.setRetryPolicy(new DefaultRetryPolicy());
        mBaseRequest.setSendCookie(mCookie);
        addRequest(index, mBaseRequest, result);
    }
    
    public void scheduleConference(int accountIndex, Map<String, String> map,
            final ObjectRequestResult requestResult) {
        // Schedules a meeting from a map the caller built. session_name is written into that map,
        // and the map is form-encoded by map2QueryString and posted with BaseJsonObjectRequest
        // rather than BaseRequest.
        setSessionName(accountIndex, map);
        final String mCookie = getCookie(accountIndex);
        
        Response.ErrorListener error = getErrorListener(requestResult, "scheduleConference");

        String query = map2QueryString(map);
        L.d("http", "scheduleConference: %s", query);

        String rootAddr = getRootAddr(accountIndex);

        RootResponse jsonObjectListener =
                new RootResponse(accountIndex, error, (response, messageCode, isCookieEnable) -> {
                    UCMLog.i("http",
                            "scheduleConference onResponse: " + messageCode + " -- "
                                    + response.toString());
                    ScheduleResult result;
                    if (!isCookieEnable && mCookie.equals(getCookie(accountIndex))) {
                        // Status 0 reports the parsed ScheduleResult and then calls applyChanges.
                        // A missing "response" gives an empty ScheduleResult and no applyChanges.
                        if (messageCode == 0) {
                            JSONObject object = response.optJSONObject("response");
                            if (object != null) {
                                result = IMJSONHelper
                                        .parseGson(object.toString(), ScheduleResult.class);
                                requestResult.onRequestSuccess(result, messageCode);
                                applyChanges(accountIndex);
                            } else {
                                requestResult.onRequestSuccess(new ScheduleResult(), messageCode);

                            }
                        } else {
                            // Failures that do not need a logout still pass a ScheduleResult,
                            // parsed from "response" when it is present.
                            if (!needLogout(accountIndex, messageCode)) {
                                JSONObject object = response.optJSONObject("response");
                                if (object != null) {
                                    result = IMJSONHelper
                                            .parseGson(object.toString(), ScheduleResult.class);
                                    requestResult.onRequestSuccess(result, messageCode);
                                } else {
                                    requestResult.onRequestSuccess(new ScheduleResult(), messageCode);
                                }
                            }
                        }
                    } else {
                        // The resend reuses the same map, and its session_name is overwritten with
                        // the current one.
                        scheduleConference(accountIndex, map, requestResult);
                    }
                });
        BaseJsonObjectRequest baseJsonObjectRequest =
                new BaseJsonObjectRequest(rootAddr, query,
                        jsonObjectListener, error);
        baseJsonObjectRequest.setTag("http");
        baseJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy());
        baseJsonObjectRequest.setSendCookie(mCookie);
        addRequest(accountIndex, baseJsonObjectRequest, requestResult);
    }

    public String map2QueryString(Map<String, String> map) {
        // Joins entries as key=value with "&", form-encoding values as UTF-8 but not keys; for
        // example subject "a b" gives "subject=a+b". The order follows the map's iteration. On an
        // exception the part built so far is returned, and a null map gives "".
        StringBuilder builder = new StringBuilder();
        try {
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append("&");
                    }
                    value = URLEncoder.encode(value, "UTF-8");
                    builder.append(key).append("=").append(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("http", "map2QueryString error: " + e.getMessage());
        }
        return builder.toString();
    }

    public void applyChanges(int accountId) {
        // Asks the server to apply pending changes after a meeting edit. No result is reported:
        // errors are only logged, and a reply is acted on only to resend.
        Map<String, String> params = new HashMap<>();
        String cookie = getCookie(accountId);
        params.put("action", "applyChanges");
        putSessionName(accountId, params);

        UCMLog.i("http", "applyChanges params: " + IMJSONHelper.toJson(params));
        Response.ErrorListener errorListener = getErrorListener("applyChanges");
        BaseRequest request = new BaseRequest(getRootAddr(accountId), new RootResponse(accountId, errorListener, ((object, code, needRetryLogin) -> {
            UCMLog.i("http", "applyChanges onResponse : " + object);
            if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                applyChanges(accountId);
            }
        })), errorListener, params);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        // Gated with no result object, so a refusal goes unreported.
        addRequest(accountId, request, null);
    }

    public void inviteRemoteMeeting(int accountId, Map<String, String> params, ObjectRequestResult result) {
        // Sends a map the caller built, with session_name written into it, and passes the raw
        // reply JSON on.
        putSessionName(accountId, params);
        String cookie = getCookie(accountId);

        Response.ErrorListener errorListener = getErrorListener(result, "inviteRemoteMeeting");
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
                    UCMLog.i("http", "inviteRemoteMeeting: " + object.toString());
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        inviteRemoteMeeting(accountId, params, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            result.onRequestSuccess(object, code);
                        }
                    }
                }), errorListener, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void sendVerifyEmail(String url, String account, ObjectRequestResult result) {
        // Requests a verification email for a user name on a server URL given by the caller.
        // "/wavecgi" is appended as-is with no scheme added, and no cookie is sent. Status 0
        // returns verify_code, or "" when it is absent.
        Map<String, String> params = new HashMap<>();
        params.put("action", "sendVerifyEmail");
        params.put("user_name", account);

        UCMLog.d("http", "sendVerifyEmail : " + url);

        Response.ErrorListener errorListener = getErrorListener(result, "sendVerifyEmail");

        BaseRequest request = new BaseRequest(url + "/wavecgi",
                (Response.Listener<JSONObject>) response -> {
                    UCMLog.i("http", "sendVerifyEmail response: " + response.toString());
                    int code = response.optInt("status", -1);
                    if (code == 0) {
                        try {
                            JSONObject object = new JSONObject(response.getString("response"));
                            result.onRequestSuccess(object.optString("verify_code", ""), code);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "sendVerifyEmail JSONException", e);
                            result.onRequestError("sendVerifyEmail error :" + e);
                        }
                    } else {
                        result.onRequestSuccess(null, code);
                    }
                }, errorListener, params);
        request.setTag("sendVerifyEmail");
        mRequestTag.add("sendVerifyEmail");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    public void redirectNWay(int accountId, int srcLineIndex, List<Integer> lines, Map<String, Object> nWayConfUsers, String members, boolean isPin, ObjectRequestResult result) {
        // Turns an N-way call into an instant meeting. Members go in "Channel", isPin adds
        // is_sfu=yes, the current time in milliseconds serves as the reservation id, and the
        // subject comes from a string resource.
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("Channel", members);
        params.put("action", "addMeetNowForGeneral");
        if (isPin) {
            params.put("is_sfu", "yes");
        }
        params.put("reservation_id", String.valueOf(System.currentTimeMillis()));
        params.put("subject", String.format(mContext.getString(R.string.call_default_subject), Common.getAccountName(mContext)));
        putSessionName(accountId, params);

        UCMLog.d("http", "redirectNWay :" + params);

        Response.ErrorListener errorListener = getErrorListener(result, "redirectNWay");
        BaseRequest request = new BaseRequest(getRootAddr(accountId), new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
            UCMLog.d("http", "redirectNWay response: " + object.toString());

            if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                redirectNWay(accountId, srcLineIndex, lines, nWayConfUsers, members, isPin, result);
            } else {
                if (!needLogout(accountId, code)) {
                    // On success the conference users are kept on the source line if it is not
                    // idle, the listed lines are ended and the instant-meeting statistic is
                    // counted, all before the caller is told.
                    if (code == 0) {
                        LineObj srcLineObj = LineStatusBase.instance().getLineObj(srcLineIndex);
                        if (srcLineObj.mState != LineStatusBase.STATUS_IDLE) {
                            srcLineObj.mNWayConfUsers = nWayConfUsers;
                        }
                        LineStatusBase.instance().endNWayConfLines(lines);
                        StatisticsManager.instance(mContext).createInstantMeeting();
                    }
                    result.onRequestSuccess(null, code);
                }
            }
        }), errorListener, params);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(accountId, request, result);
    }

    public void createChatMeeting(int accountId, Map<String, String> params, ObjectRequestResult result) {
        // Creates a meeting from a chat. Success counts both the chat-meeting and the
        // instant-meeting statistics before the raw reply is returned.
        putSessionName(accountId, params);
        String cookie = getCookie(accountId);

        UCMLog.d("http", "createChatMeeting ：" + params);

        Response.ErrorListener errorListener = getErrorListener(result, "createChatMeeting");
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
                    UCMLog.i("http", "createChatMeeting: " + object.toString());
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        createChatMeeting(accountId, params, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            if (code == 0) {
                                StatisticsManager.instance(mContext).createChatMeeting();
                                StatisticsManager.instance(mContext).createInstantMeeting();
                            }
                            result.onRequestSuccess(object, code);
                        }
                    }
                }), errorListener, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void queryBindConf(int accountId, Map<String, String> params, ObjectRequestResult result) {
        // Pass-through call: the caller's map receives session_name and the raw reply comes back.
        putSessionName(accountId, params);
        String cookie = getCookie(accountId);
        Response.ErrorListener errorListener = getErrorListener(result, "getImConfInfo");
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
                    UCMLog.i("http", "getImConfInfo: " + object.toString());
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        queryBindConf(accountId, params, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            result.onRequestSuccess(object, code);
                        }
                    }
                }), errorListener, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void instanceMeeting(int accountId, String name, String members, ObjectRequestResult result) {
        // Starts an instant SFU meeting. members is sent only when non-empty. Status 0 returns
        // new_conf_num as a string, or "" when it is absent.
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("subject", name);
        params.put("action", "addMeetNowForGeneral");
        params.put("reservation_id", String.valueOf(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(members)) {
            params.put("members", members);
        }
        params.put("is_sfu", "yes");
        putSessionName(accountId, params);

        UCMLog.d("http", "instanceMeeting :" + params);

        Response.ErrorListener errorListener = getErrorListener(result, "instanceMeeting");

        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, ((object, code, needRetryLogin) -> {
                    UCMLog.d("http", "instanceMeeting response: " + object.toString());

                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        instanceMeeting(accountId, name, members, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            if (code == 0) {
                                try {
                                    JSONObject responseObject = new JSONObject(object.getString("response"));
                                    String confNumber = responseObject.optString("new_conf_num", "");
                                    result.onRequestSuccess(confNumber, code);
                                    // The statistic is counted after the caller's success callback
                                    // has run.
                                    StatisticsManager.instance(mContext).createInstantMeeting();
                                } catch (JSONException e) {
                                    UCMLog.printErrorLog("http", "instanceMeeting JSONException", e);
                                    result.onRequestError(e.toString());
                                }
                            } else {
                                result.onRequestSuccess(null, code);
                            }
                        }
                    }
                }))
                , errorListener, params);
        request.setTag("instanceMeeting");
        mRequestTag.add("instanceMeeting");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(accountId, request, result);
    }

    public void getPublicMeetingRoom(int accountId, Map<String, String> params, ObjectRequestResult result) {
        // Pass-through call for public meeting rooms, shaped like queryBindConf.
        putSessionName(accountId, params);
        String cookie = getCookie(accountId);
        Response.ErrorListener errorListener = getErrorListener(result, "getPublicMeetingRoom");
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
                    UCMLog.i("http", "getPublicMeetingRoom: " + object.toString());
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        getPublicMeetingRoom(accountId, params, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            result.onRequestSuccess(object, code);
                        }
                    }
                }), errorListener, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void getConferenceTimeByDay(int accountId, String confNumber, String startTimeStamp, String endTimeStamp, ObjectRequestResult result) {
        // Conference times by day. conf_number is optional, and missing data or a non-zero status
        // yields an empty ConferenceDayTime.
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("action", "listAllConfTimeListByDay");
        params.put("starttime", startTimeStamp);
        params.put("endtime", endTimeStamp);
        if (!TextUtils.isEmpty(confNumber)) {
            params.put("conf_number", confNumber);
        }
        putSessionName(accountId, params);

        UCMLog.d("http", "listAllConfTimeListByDay params: " + GsonUtil.toJson(params));

        Response.ErrorListener errorListener = getErrorListener(result, "getConferenceTimeByDay");
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, ((object, code, needRetryLogin) -> {
                    UCMLog.d("http", "listAllConfTimeListByDay: " + object);
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        getConferenceTimeByDay(accountId, confNumber, startTimeStamp, endTimeStamp, result);
                    } else {
                        if (code == 0) {
                            JSONObject jsonObject = object.optJSONObject("response");
                            if (jsonObject != null) {
                                ConferenceDayTime entity = IMJSONHelper.parseGson(jsonObject.toString(), ConferenceDayTime.class);
                                result.onRequestSuccess(entity, code);
                            } else {
                                result.onRequestSuccess(new ConferenceDayTime(), code);
                            }
                        } else if (!needLogout(accountId, code)) {
                            result.onRequestSuccess(new ConferenceDayTime(), code);
                        }
                    }
                })), errorListener, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void checkMeetingResources(int accountId, Map<String, String> params, ObjectRequestResult result) {
        // Pass-through call that checks meeting resources and returns the raw reply.
        putSessionName(accountId, params);
        String cookie = getCookie(accountId);
        Response.ErrorListener errorListener = getErrorListener(result, "checkMeetingResources");
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
                    UCMLog.i("http", "checkMeetingResources: " + object.toString());
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        checkMeetingResources(accountId, params, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            result.onRequestSuccess(object, code);
                        }
                    }
                }), errorListener, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void listGSWaveLDAPAccounts(int accountId, ObjectRequestResult result) {
        // Lists LDAP accounts and returns the raw reply.
        String cookie = getCookie(accountId);

        Map<String, String> params = new HashMap<>();
        params.put("action", "listGswaveLDAPAccounts");
        putSessionName(accountId, params);

        L.i("http", "listGswaveLDAPAccounts params: %s", IMJSONHelper.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(result, "listGswaveLDAPAccounts");
        BaseRequest request = new BaseRequest(getRootAddr(accountId), new RootResponse(accountId, errorListener, ((object, code, needRetryLogin) -> {
            if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                listGSWaveLDAPAccounts(accountId, result);
            } else {
                if (!needLogout(accountId, code)) {
                    result.onRequestSuccess(object, code);
                }
            }
        })), errorListener, params);

        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void settingDoNotDisturb(int accountId, boolean isDoNotDisturb, ObjectRequestResult result) {
        String cookie = getCookie(accountId);
        // The extension comes from UCMConfig index 0, whatever accountId is.
        String username = UCMConfig.getAccount(0);
        Map<String, String> params = new HashMap<>();
        params.put("action", "updateWaveStatus");
        // isDoNotDisturb maps to im_dnd "yes" or "no".
        params.put("im_dnd", isDoNotDisturb ? "yes" : "no");
        params.put("extension", username);

        putSessionName(accountId, params);
        UCMLog.i("http", "updateSIPAccount: ", IMJSONHelper.toJson(params));

        Response.ErrorListener error = getErrorListener(result, "updateSIPAccount");

        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, error, (object, code, needRetryLogin) -> {
                    UCMLog.d("http", "updateSIPAccount: " + object.toString());
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        settingDoNotDisturb(accountId, isDoNotDisturb, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            result.onRequestSuccess(object, code);
                        }
                    }
                }), error, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void getCompanyInfo(int accountId, ObjectRequestResult result) {
        // Reads the company logo info and returns the raw reply.
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("action", "showLogoInfo");
        putSessionName(accountId, params);

        Response.ErrorListener errorListener = getErrorListener(result, "showLogoInfo");
        BaseRequest request = new BaseRequest(getRootAddr(accountId), new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
            if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                getCompanyInfo(accountId, result);
            } else {
                if (!needLogout(accountId, code)) {
                    result.onRequestSuccess(object, code);
                }
            }
        }), errorListener, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void getGdsList(int accountId, ObjectRequestResult result) {
        // Lists GDS entries for the index 0 extension.
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("action", "listGDS");
        UCMConfig ucmConfig = UCMConfig.instance();
        params.put("extension", ucmConfig.getAccount(0));
        putSessionName(accountId, params);
        UCMLog.d("http", "listGDS :" + GsonUtils.toJson(params));

        Response.ErrorListener errorListener = getErrorListener(result, "listGDS");
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
                    UCMLog.i("http", "listGDS" + " code: " + code);
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        getGdsList(accountId, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            // Any status that does not need a logout goes to the parser. A reply
                            // without response.gds ends in onRequestError with the exception text,
                            // and a null list gives "list null".
                            try {
                                JSONObject response = object.getJSONObject("response");
                                List<GdsModel> list = GsonUtils.toList(response.getJSONArray("gds").toString(), GdsModel.class);
                                if (list != null) {
                                    UCMLog.d("http", "listGDS" + " onRequestSuccess");
                                    result.onRequestSuccess(list, code);
                                } else {
                                    UCMLog.d("http", "listGDS" + " error: list null");
                                    result.onRequestError("list null");
                                }
                            } catch (Exception e) {
                                UCMLog.printErrorLog("http", "listGDS", e);
                                result.onRequestError(e.toString());
                            }
                        }
                    }
                }), errorListener, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void addOrUpdateGds(int accountId, boolean isUpdate, GdsModel gdsModel, ObjectRequestResult result) {
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        String method;
        // An update sends gds_id with the updateGDS action; an add leaves gds_id out. Members are
        // sent as one JSON string.
        if (isUpdate) {
            params.put("gds_id", gdsModel.getGdsId());
            method = "updateGDS";
        } else {
            method = "addGDS";
        }
        params.put("action", method);
        params.put("extension", UCMConfig.getAccount(0));
        params.put("gds_name", gdsModel.getGdsName());
        params.put("gds_number", gdsModel.getGdsNumber());

        params.put("members", GsonUtils.toJson(gdsModel.getGdsMember()));
        putSessionName(accountId, params);
        UCMLog.d("http", method + " :" + gdsModel.getGdsId());

        Response.ErrorListener error = getErrorListener(result, method);
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, error, (object, code, needRetryLogin) -> {
                    UCMLog.i("http", method + " code: " + code);
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        addOrUpdateGds(accountId, isUpdate, gdsModel, result);
                    } else {
                        if (!needLogout(accountId, code)) {
                            UCMLog.d("http", method + " onRequestSuccess");
                            result.onRequestSuccess(object, code);
                        }
                    }
                }), error, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void deleteGds(int accountId, List<GdsData> datas, ObjectRequestResult result) {
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("action", "deleteGDS");
        params.put("extension", UCMConfig.getAccount(0));

        StringBuilder ids = new StringBuilder();
        // Ids are joined with a trailing comma; for example ids 3 and 5 give "3,5,".
        for (GdsData data : datas) {
            ids.append(data.getModel().getGdsId()).append(",");
        }
        params.put("gds_id", ids.toString());
        putSessionName(accountId, params);

        UCMLog.d("http", "deleteGDS :" + GsonUtils.toJson(params));
        Response.ErrorListener error = getErrorListener(result, "deleteGDS");
        BaseRequest request = new BaseRequest(getRootAddr(accountId), new RootResponse(accountId, error, ((object, code, needRetryLogin) -> {
            UCMLog.i("http", "deleteGDS code: " + code);
            if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                deleteGds(accountId, datas, result);
            } else {
                if (!needLogout(accountId, code)) {
                    UCMLog.d("http", "deleteGDS onRequestSuccess");
                    result.onRequestSuccess(object, code);
                }
            }
        })), error, params);
        request.setTag("http");
        request.setSendCookie(cookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(accountId, request, result);
    }

    public void getGDSByNumber(
            int apiCallId,
            String gdsNumber,
            ObjectRequestResult callback) {
        // Looks up one GDS by its number. onGetGdsByNumberResponse handles the reply.
        String action = "getGDSByNumber";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("gds_number", gdsNumber);
        putSessionName(apiCallId, params);

        UCMLog.d("http", action + " :" + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, action);

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onGetGdsByNumberResponse(
                                        action, cookie, apiCallId, gdsNumber, callback,
                                        response, statusCode, needRetry)),

                errorListener, params);

        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);
    }

    void onGetGdsByNumberResponse(
            String action,
            String cookie,
            int apiCallId,
            String gdsNumber,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);
        // Resend the request when asked to or when the session cookie changed meanwhile
        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            getGDSByNumber(apiCallId, gdsNumber, callback);
            return;
        }

        UCMLog.d("http", action + " :" + response.toString());
        // A logout status ends handling here. Otherwise "response" is parsed into GDSByNumber when
        // it is present.
        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        try {
            JSONObject responseObject = response.optJSONObject("response");
            if (null != responseObject) {
                GDSByNumber gdsByNumberModel = IMJSONHelper.parseGson(responseObject.toString(),
                        GDSByNumber.class);
                callback.onRequestSuccess(gdsByNumberModel, statusCode);
            }
        } catch (Exception e) {
            UCMLog.printErrorLog("http", "getGDSByNumber", e);
            callback.onRequestError(action + " Exception:" + e);
        }
    }

    public void getAllVoiceMail(
            int apiCallId,
            String iDx,
            ObjectRequestResult callback) {
        // Voice mail list page: 20 items from page 1, sorted on "d" in descending order. A null
        // iDx is sent as time_idx "0".
        String action = "listFile";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("type", "voicemails");
        params.put("item_num", String.valueOf(20));
        params.put("sidx", "d");
        params.put("sord", "desc");
        params.put("page", "1");
        params.put("time_idx", iDx == null ? "0" : iDx);
        putSessionName(apiCallId, params);

        UCMLog.d("http", "getAllVoiceMail :" + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, "getAllVoiceMail");

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onGetAllVoiceMailResponse(
                                        "getAllVoiceMail", cookie, apiCallId, iDx, callback,
                                        response, statusCode, needRetry)),

                errorListener, params);

        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);
    }

    void onGetAllVoiceMailResponse(
            String action,
            String cookie,
            int apiCallId,
            String idx,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);
        // Same resend rule as the other calls, and a logout status stops here. A null model or a
        // null voice mail list gives "model null".
        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            getAllVoiceMail(apiCallId, idx, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        try {
            JSONObject responseObject = response.getJSONObject("response");
            VoiceMailListModel VoiceMailListModel = GsonUtils.toObject(responseObject.toString(),
                    VoiceMailListModel.class);
            if (null == VoiceMailListModel || null == VoiceMailListModel.getVoiceMailList()) {
                UCMLog.d("http", action + " error: model null");
                callback.onRequestError("model null");
                return;
            }

            UCMLog.d("http", action + " onRequestSuccess:");
            callback.onRequestSuccess(VoiceMailListModel, statusCode);
        } catch (Exception e) {
            UCMLog.printErrorLog("http", "getAllVoiceMail", e);
            callback.onRequestError(e.toString());
        }
    }

    public void deleteVoiceMail(
            int apiCallId,
            List<VoiceMailModel> voiceMailModelList,
            ObjectRequestResult callback) {
        // An empty or null list is reported as success with status 0 without sending a request.
        if (null == voiceMailModelList || voiceMailModelList.isEmpty()) {
            callback.onRequestSuccess(null, 0);
            return;
        }

        String action = "removeFile";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        // The type comes from the first entry only, so all entries in one call are taken as
        // sharing that directory type.
        params.put("type", voiceMailModelList.get(0).getDirType());

        StringBuilder file_name = new StringBuilder();
        StringBuilder id = new StringBuilder();
        // File names are joined with ",," and ids with ",", both with trailing separators: files a
        // and b with ids 1 and 2 give "a,,b,," and "1,2,".
        for (VoiceMailModel model : voiceMailModelList) {
            file_name.append(model.getFileName()).append(",,");
            id.append(model.getId()).append(",");
        }
        params.put("data", file_name.toString());
        params.put("msg_id", id.toString());
        putSessionName(apiCallId, params);

        UCMLog.d("http", "removeVoiceMailFile :" + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, "removeVoiceMailFile");

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onDeleteVoiceMailResponse(
                                        "removeVoiceMailFile", cookie, apiCallId, voiceMailModelList,
                                        callback,
                                        response, statusCode, needRetry)),

                errorListener, params);

        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);

    }

    void onDeleteVoiceMailResponse(
            String action,
            String cookie,
            int apiCallId,
            List<VoiceMailModel> voiceMailModelList,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);
        // The raw reply goes back with the status unless a logout is required.
        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            deleteVoiceMail(apiCallId, voiceMailModelList, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        UCMLog.d("http", action + " onRequestSuccess: " + response);
        callback.onRequestSuccess(response, statusCode);
    }

    public void markVoiceMailRead(
            int apiCallId,
            List<VoiceMailData> voiceMailDataList,
            ObjectRequestResult callback) {

        String action = "markVoiceMailRead";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);

        // Groups entries by directory type. Within a group the input order is kept, but the order
        // of groups follows the HashMap.
        Map<String, List<VoiceMailModel>> voiceMailData = new HashMap<>();
        for (VoiceMailData data : voiceMailDataList) {
            voiceMailData.computeIfAbsent(data.getModel()
                    .getDirType(), k -> new ArrayList<>())
                    .add(data.getModel());
        }

        StringBuilder type = new StringBuilder();
        StringBuilder filename = new StringBuilder();
        StringBuilder msgId = new StringBuilder();

        // Each group adds "type;" and its file names followed by ";", while the ids run on as one
        // list. Files a and b in directory X with ids 1 and 2, and file c in Y with id 3, give
        // type "X;Y;", filename "a,b,;c,;" and msg_id "1,2,3," when X is iterated first.
        for (Map.Entry<String, List<VoiceMailModel>> entry : voiceMailData.entrySet()) {
            type.append(entry.getKey()).append(";");
            for (VoiceMailModel model : entry.getValue()) {
                filename.append(model.getFileName()).append(",");
                msgId.append(model.getId()).append(",");
            }
            filename.append(";");
        }

        params.put("type", type.toString());
        params.put("filename", filename.toString());
        params.put("msg_id", msgId.toString());
        putSessionName(apiCallId, params);

        UCMLog.d("http", action + " :" + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, action);

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onMarkVoiceMailReadResponse(
                                        action, cookie, apiCallId, voiceMailDataList,
                                        callback,
                                        response, statusCode, needRetry)),

                errorListener, params);

        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);

    }

    void onMarkVoiceMailReadResponse(
            String action,
            String cookie,
            int apiCallId,
            List<VoiceMailData> voiceMailDataList,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);

        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            markVoiceMailRead(apiCallId, voiceMailDataList, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        try {
            // changedVMMsgInfo is parsed into the list returned to the caller. A missing field
            // ends in onRequestError.
            JSONObject responseObject = response.getJSONObject("response");
            List<VoiceMailMarkReadApiModel> voiceMailList = GsonUtils.toList(
                    responseObject.get("changedVMMsgInfo")
                            .toString(),
                    VoiceMailMarkReadApiModel.class);

            if (null == voiceMailList) {
                UCMLog.d("http", action + " error: model null");
                callback.onRequestError("model null");
                return;
            }

            UCMLog.d("http", action + " onRequestSuccess");
            callback.onRequestSuccess(voiceMailList, statusCode);
        } catch (JSONException e) {
            UCMLog.printErrorLog("http", action + " Exception", e);
            callback.onRequestError(e.toString());
        }
    }

    public void getUserVmStatus(
            int apiCallId,
            ObjectRequestResult callback) {
        // Voice mail status for the index 0 extension.
        String action = "getUserVmStatus";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("extension", UCMConfig.getAccount(0));
        putSessionName(apiCallId, params);

        UCMLog.i("http", action + " start request");
        Response.ErrorListener errorListener = getErrorListener(callback, action);

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onGetUserVmStatusResponse(
                                        action, cookie, apiCallId, callback,
                                        response, statusCode, needRetry)),

                errorListener, params);

        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);

    }

    void onGetUserVmStatusResponse(
            String action,
            String cookie,
            int apiCallId,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);

        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            getUserVmStatus(apiCallId, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        try {
            JSONObject responseObject = response.getJSONObject("response");

            String responseString = responseObject.toString();
            UserVmStatusResponseModel apiModel = GsonUtils.toObject(responseString,
                    UserVmStatusResponseModel.class);

            // A reply without a user VM status object gives "model null".
            if (null == apiModel || null == apiModel.getUserVmStatus()) {
                UCMLog.d("http", action + " error: model null");
                callback.onRequestError("model null");
                return;

            }

            UCMLog.d("http", action + " onRequestSuccess: " + responseString);
            callback.onRequestSuccess(apiModel, statusCode);
        } catch (JSONException e) {
            UCMLog.printErrorLog("http", action + " Exception", e);
            callback.onRequestError(e.toString());
        }
    }

    public void getCallsList(
            int apiCallId,
            long startId,
            ObjectRequestResult callback) {
        // Call history page of 20 items, starting at start_acctid.
        String action = "getCallHistory";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("start_acctid", String.valueOf(startId));
        params.put("item_num", String.valueOf(20));
        putSessionName(apiCallId, params);

        UCMLog.d("http", action + " :" + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, action);

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onGetCallsListResponse(
                                        action, cookie, apiCallId, startId, callback,
                                        response, statusCode, needRetry)),

                errorListener, params);

        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);

    }

    void onGetCallsListResponse(
            String action,
            String cookie,
            int apiCallId,
            long startId,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);

        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            getCallsList(apiCallId, startId, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        try {
            JSONObject responseObject = response.getJSONObject("response");
            CallsApiModel apiModel = GsonUtils.toObject(responseObject.toString(),
                    CallsApiModel.class);
            if (null == apiModel) {
                UCMLog.d("http", action + " error: model null");
                callback.onRequestError("model null");
                return;

            }

            // A missing list is replaced with an empty one so callers can iterate without a null
            // check.
            if (apiModel.getList() == null) {
                apiModel.setList(new ArrayList<>());
            }

            UCMLog.d("http", action + " onRequestSuccess");
            callback.onRequestSuccess(apiModel, statusCode);
        } catch (Exception e) {
            UCMLog.printErrorLog("http", action + " Exception", e);
            callback.onRequestError(e.toString());
        }
    }

    public void markCallsRead(
            int apiCallId,
            ObjectRequestResult callback) {

        // Marks call history as read by sending unread=0 for the index 0 user.
        String action = "setCallHistoryStat";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("user_name", UCMConfig.getAccount(0));
        params.put("unread", String.valueOf(0));

        putSessionName(apiCallId, params);

        UCMLog.d("http", action + " :" + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, action);

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onMarkCallsReadResponse(
                                        action, cookie, apiCallId, callback,
                                        response, statusCode, needRetry)),

                errorListener, params);
        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);

    }

    void onMarkCallsReadResponse(
            String action,
            String cookie,
            int apiCallId,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);

        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            markCallsRead(apiCallId, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        UCMLog.d("http", action + " onRequestSuccess: " + response);
        // callback may be null for this call.
        if (null != callback) {
            callback.onRequestSuccess(response, statusCode);
        }
    }

    public void deleteAllCallsHistory(
            int apiCallId,
            ObjectRequestResult callback) {
        // Deletes the whole history: the list is empty, and id is sent as "all".
        deleteCallsHistory(apiCallId, Collections.emptyList(), true, callback);
    }

    public void deleteMultiCallsHistory(
            int apiCallId,
            List<CdrModel> callsList,
            ObjectRequestResult callback) {

        // Deletes only the given entries by id and session.
        deleteCallsHistory(apiCallId, callsList, false, callback);
    }

    public void deleteCallsHistory(
            int apiCallId,
            List<CdrModel> callsList,
            boolean deleteAll,
            ObjectRequestResult callback) {
        String action = "deleteWaveCallHistory";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);

        if (deleteAll) {
            params.put("id", "all");
        } else {
            // Ids and sessions are joined with commas and the last comma is removed; for example
            // ids 7 and 9 give "7,9".
            StringBuilder id = new StringBuilder();
            StringBuilder session = new StringBuilder();
            for (CdrModel model : callsList) {
                id.append(model.getId()).append(',');
                session.append(model.getSession()).append(',');
            }
            // The check keeps deleteCharAt away from an empty builder, where index -1 would throw.
            if (!callsList.isEmpty()) {
                id.deleteCharAt(id.length() - 1);
                session.deleteCharAt(session.length() - 1);
            }

            params.put("id", id.toString());
            params.put("cdr_session", session.toString());
        }

        putSessionName(apiCallId, params);

        UCMLog.d("http", action + " :" + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, action);

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onDeleteCallsHistoryResponse(
                                        action, cookie, apiCallId, callsList, deleteAll, callback,
                                        response, statusCode, needRetry)),

                errorListener, params);
        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);

    }

    void onDeleteCallsHistoryResponse(
            String action,
            String cookie,
            int apiCallId,
            List<CdrModel> callsList,
            boolean deleteAll,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode + ", response: " + response);

        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            deleteCallsHistory(apiCallId, callsList, deleteAll, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        if (null != callback) {
            callback.onRequestSuccess(response, statusCode);
        }
    }

    public void deleteRecordingFile(
            int apiCallId,
            RecordingFileModel recordingFileModel,
            boolean isVoice,
            boolean isVideo,
            boolean isSca,
            ObjectRequestResult callback) {

        // A null model is reported as success with status 0 without sending a request.
        if (null == recordingFileModel) {
            callback.onRequestSuccess(null, 0);
            return;
        }

        String action = "removeFile";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);

        String type;

        // Voice recordings send the file name as data, with type sca_recording or voice_recording.
        // Conference recordings split "dir/file" into path_date and data, so "d1/rec.wav" gives
        // "d1" and "rec.wav"; with no slash, only path_date is sent.
        if (isVoice) {
            type = isSca ? "sca_recording" : "voice_recording";
            params.put("data", recordingFileModel.getFileName());
        } else {
            type = isVideo ? "conference_videoing" : "conference_recording";

            String[] fileSplit = recordingFileModel.getFileName().split("/");
            params.put("path_date", fileSplit[0]);
            if (fileSplit.length > 1) {
                params.put("data", fileSplit[1]);
            }

        }

        params.put("type", type);

        putSessionName(apiCallId, params);

        UCMLog.d("http", "deleteRecordingFile params: " + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, "deleteRecordingFile");

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onDeleteRecordingFileResponse(
                                        "deleteRecordingFile", cookie, apiCallId, recordingFileModel, isVoice,
                                        isVideo,
                                        isSca, callback,
                                        response, statusCode, needRetry)),

                errorListener, params);
        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);

    }

    void onDeleteRecordingFileResponse(
            String action,
            String cookie,
            int apiCallId,
            RecordingFileModel recordingFileModel,
            boolean isVoice,
            boolean isVideo,
            boolean isSca,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);

        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            deleteRecordingFile(apiCallId, recordingFileModel, isVoice, isVideo, isSca, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        UCMLog.d("http", action + " onRequestSuccess: " + response);
        callback.onRequestSuccess(response, statusCode);
    }

    public void checkRecordingFile(
            int apiCallId,
            RecordingFileModel recordingFileModel,
            boolean isVoice,
            boolean isVideo,
            boolean isSca,
            ObjectRequestResult callback) {

        // Uses the same parameters as deleteRecordingFile with the checkFile action and returns
        // the raw reply.
        if (null == recordingFileModel) {
            callback.onRequestSuccess(null, 0);
            return;
        }

        String action = "checkFile";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);

        String type;

        if (isVoice) {
            type = isSca ? "sca_recording" : "voice_recording";
            params.put("data", recordingFileModel.getFileName());
        } else {
            type = isVideo ? "conference_videoing" : "conference_recording";

            String[] fileSplit = recordingFileModel.getFileName().split("/");
            params.put("path_date", fileSplit[0]);
            if (fileSplit.length > 1) {
                params.put("data", fileSplit[1]);
            }

        }

        params.put("type", type);

        putSessionName(apiCallId, params);

        UCMLog.d("http", "checkRecordingFile params: " + GsonUtils.toJson(params));
        Response.ErrorListener errorListener = getErrorListener(callback, "checkRecordingFile");

        BaseRequest baseRequest = new BaseRequest(
                getRootAddr(apiCallId),
                new RootResponse(
                        apiCallId,
                        errorListener,
                        (response, statusCode, needRetry) ->
                                onCheckRecordingFileResponse(
                                        "checkRecordingFile", cookie, apiCallId, recordingFileModel, isVoice,
                                        isVideo,
                                        isSca, callback,
                                        response, statusCode, needRetry)),

                errorListener, params);
        baseRequest.setTag("http");
        baseRequest.setSendCookie(cookie);
        baseRequest.setRetryPolicy(new DefaultRetryPolicy());

        addRequest(apiCallId, baseRequest, callback);

    }

    void onCheckRecordingFileResponse(
            String action,
            String cookie,
            int apiCallId,
            RecordingFileModel recordingFileModel,
            boolean isVoice,
            boolean isVideo,
            boolean isSca,
            ObjectRequestResult callback,
            JSONObject response,
            int statusCode,
            boolean needRetry) {
        UCMLog.i("http", action + " code: " + statusCode);

        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            checkRecordingFile(apiCallId, recordingFileModel, isVoice, isVideo, isSca, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        UCMLog.d("http", action + " onRequestSuccess: " + response);
        callback.onRequestSuccess(response, statusCode);
    }

    /**
     * Get the absentees of a multimedia conference
     */
    public void listMultimediaConferenceAbsentees(int serverIndex, String confNumber, ObjectRequestResult result) {
        // Lists the absentees of a multimedia conference. An empty entity covers both a missing
        // "response" and non-zero statuses.
        String startCookie = getCookie(serverIndex);
        String action = "listMultimediaConferenceAbsentees";

        Map<String, String> map = new HashMap<>();

        map.put("action", action);
        map.put("conf_number", confNumber);
        putSessionName(serverIndex, map);

        Response.ErrorListener errorListener = getErrorListener(result, action);

        UCMLog.i("http", action + " reqest: " + map);

        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.i("http", action + " response: " + response.toString());

            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                listMultimediaConferenceAbsentees(serverIndex, confNumber, result);
                return;
            }

            // Logout statuses stop here, before the status branch below.
            if (needLogout(serverIndex, retCode)) return;

            if (retCode == 0) {
                JSONObject responseJson = response.optJSONObject("response");
                if (responseJson != null) {
                    ConferenceAbsenteesEntity absenteesEntity = IMJSONHelper.parseGson(responseJson.toString(), ConferenceAbsenteesEntity.class);
                    result.onRequestSuccess(absenteesEntity, retCode);
                } else {
                    result.onRequestSuccess(new ConferenceAbsenteesEntity(), retCode);
                }
            } else {
                if (!needLogout(serverIndex, retCode)) {
                    result.onRequestSuccess(new ConferenceAbsenteesEntity(), retCode);
                }
            }
        });

        BaseRequest request = new BaseRequest(
                getRootAddr(serverIndex),
                listener,
                errorListener,
                map
        );

        request.setTag("http");
        request.setSendCookie(startCookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(serverIndex, request, result);
    }

    /**
     * Invite participants to a conference/meeting
     */
    public void inviteMeetingUserAndMail(int serverIndex, String inviter, String id, String userId,
                                         String meetingId, ObjectRequestResult result) {
        // Sends InviteUser with a reservation_id as well as the conference number. Only the status
        // comes back.
        String action = "InviteUser";
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("conf_number", id);
        map.put("module-type", "mcm");
        map.put("user", userId);
        map.put("originator", inviter);
        map.put("reservation_id", meetingId);

        putSessionName(serverIndex, map);

        UCMLog.d("http", "inviteMeetingUserAndMail map :" + map);
        String startCookie = getCookie(serverIndex);
        Response.ErrorListener errorListener = getErrorListener(result, "inviteMeetingUserAndMail");
        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.i("http", "inviteMeetingUserAndMail response: " + response.toString());
            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                // session changed, try again
                inviteMeetingUserAndMail(serverIndex, inviter, id, userId, meetingId, result);
                return;
            }

            if (!needLogout(serverIndex, retCode)) {
                result.onRequestSuccess(null, retCode);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), listener, errorListener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(startCookie);
        addRequest(serverIndex, request, result);
    }

    /**
     * Set conference extended time approval/rejection
     */
    public void setConfExtendTime(int serverIndex, String id, String userId, String type, boolean agree, ObjectRequestResult result) {
        String startCookie = getCookie(serverIndex);
        // agree picks ConfAllowExtendTime or ConfRejectExtendTime. userId is sent as both user_id
        // and originator.
        String action = agree ? "ConfAllowExtendTime" : "ConfRejectExtendTime";
        Map<String, String> map = new HashMap<>();

        map.put("action", action);
        map.put("conf_number", id);
        map.put("user_id", userId);
        map.put("originator", userId);
        map.put("type", type);
        map.put("module-type", "mcm");

        putSessionName(serverIndex, map);

        Response.ErrorListener errorListener = getErrorListener(result, "setConfExtendTime");

        UCMLog.i("http", "setConfExtendTime request: " + map);

        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.i("http", "setConfExtendTime response: " + response.toString());

            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                setConfExtendTime(serverIndex, id, userId, type, agree, result);
                return;
            }

            if (needLogout(serverIndex, retCode)) return;

            result.onRequestSuccess(null, retCode);

        });

        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), listener, errorListener, map);
        request.setTag("http");
        request.setSendCookie(startCookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(serverIndex, request, result);
    }


    public void getUserIPCList(int serverIndex, ObjectRequestResult requestResult) {
        String startCookie = getCookie(serverIndex);
        // Lists IPC entries for the index 0 extension. Status 0 parses response.ipcList into
        // IpcModel objects.
        String action = "getUserIPClist";

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("extension", UCMConfig.instance().getAccount(0));
        putSessionName(serverIndex, map);

        UCMLog.d("http", action + " :" + GsonUtils.toJson(map));
        Response.ErrorListener errorListener = getErrorListener(requestResult, action);

        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.i("http", action + " code: " + retCode);

            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                getUserIPCList(serverIndex, requestResult);
                return;
            }

            if (needLogout(serverIndex, retCode)) return;

            if (retCode == 0) {
                try {
                    JSONObject result = response.getJSONObject("response");
                    List<IpcModel> list = GsonUtils.toList(result.getJSONArray("ipcList").toString(), IpcModel.class);
                    if (list == null) {
                        UCMLog.d("http", action + " error: list null");
                        requestResult.onRequestError("list null");
                        return;
                    }

                    UCMLog.d("http", action + " onRequestSuccess");
                    requestResult.onRequestSuccess(list, retCode);
                } catch (Exception e) {
                    UCMLog.printErrorLog("http", "getUserIPCList", e);
                    requestResult.onRequestError(e.toString());
                }
            } else {
                if (!needLogout(serverIndex, retCode)) {
                    requestResult.onRequestSuccess(null, retCode);
                }
            }
        });

        BaseRequest request = new BaseRequest(
                getRootAddr(serverIndex),
                listener,
                errorListener,
                map
        );

        request.setTag("http");
        request.setSendCookie(startCookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(serverIndex, request, requestResult);
    }

    /**
     * 设置会议布局
     */
    public void setConfLayout(int serverIndex, String id, String originator, String userId, boolean cancel, String layout, ObjectRequestResult result) {
        String startCookie = getCookie(serverIndex);
        // cancel picks ConfCancelLayout; otherwise ConfSetLayout is sent with the given layout.
        String action = cancel ? "ConfCancelLayout" : "ConfSetLayout";

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("conf_number", id);
        map.put("user_id", userId);
        map.put("originator", originator);
        map.put("module-type", "mcm");
        map.put("layout", layout);

        putSessionName(serverIndex, map);

        Response.ErrorListener errorListener = getErrorListener(result, "setConfFocus");

        UCMLog.i("http", "setConfFocus request: " + map);
        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.i("http", "setConfFocus response: " + response.toString());

            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                setConfLayout(serverIndex, id, originator, userId, cancel, layout, result);
                return;
            }

            if (needLogout(serverIndex, retCode)) return;

            result.onRequestSuccess(null, retCode);

        });
        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), listener, errorListener, map);
        request.setTag("http");
        request.setSendCookie(startCookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(serverIndex, request, result);
    }

    /**
     * "ConfSetUserPermission":
     * "ConfCancelUserPermission":
     * set or cancel the mute permission of a conference
     */
    public void setConfSetUserPermission(int serverIndex, String id, String userId, boolean cancel, ObjectRequestResult result) {
        String startCookie = getCookie(serverIndex);
        // cancel picks ConfCancelUserPermission. The permission type is fixed to "mute".
        String action = cancel ? "ConfCancelUserPermission" : "ConfSetUserPermission";

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("conf_number", id);
        map.put("originator", userId);
        map.put("type", "mute");

        map.put("module-type", "mcm");

        putSessionName(serverIndex, map);

        Response.ErrorListener errorListener = getErrorListener(result, "setConfFocus");

        UCMLog.i("http", "setConfSetUserPermission request: " + map);

        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.i("http", "setConfSetUserPermission response: " + response.toString());

            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                setConfSetUserPermission(serverIndex, id, userId, cancel, result);
                return;
            }

            if (needLogout(serverIndex, retCode)) return;

            result.onRequestSuccess(null, retCode);
        });
        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), listener, errorListener, map);
        request.setTag("http");
        request.setSendCookie(startCookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(serverIndex, request, result);
    }

    /**
     * 通用的错误监听器，会组合 {@code ObjectRequestResult} 接口和错误的监听，
     * 来做具体的处理
     *
     * @param requestResult 请求结果监听器
     * @param methodName    方法名，便于调试
     * @return 返回通用的错误监听器
     */
    private Response.ErrorListener getErrorListener(final IRequestResult requestResult, final String methodName) {
        // Logs the full error with the method name and passes on only getMessage(), which can be
        // null. A null callback is allowed.
        return error -> {
            String errorMessage = methodName + " VolleyError : --> " + error.toString();
            UCMLog.e("http", errorMessage);
            if (requestResult != null) {
                requestResult.onRequestError(error.getMessage());
            }
        };

    }

    private Response.ErrorListener getErrorListener(final ObjectRequestResult requestResult, final String methodName) {
        // Same behaviour for ObjectRequestResult callers.
        return error -> {
            String errorMessage = methodName + " VolleyError : --> " + error.toString();
            UCMLog.e("http", errorMessage);
            if (requestResult != null) {
                requestResult.onRequestError(error.getMessage());
            }
        };

    }

    private Response.ErrorListener getErrorListener(final String methodName) {
        // Log-only listener for calls that have no caller to report to, such as applyChanges.
        return error -> UCMLog.e("http", "onErrorResponse " + methodName + ": " + error.toString());
    }

    // Queue the request only when re-login is allowed; otherwise report it as not sent
    private void addRequest(int serverIndex, Request<JSONObject> request, ObjectRequestResult result) {
        // A null flag counts as not allowed. The refusal is reported as success with -10001, and a
        // null result is skipped.
        Boolean canReLogin = PingManage.instance(mContext).canReLogin(serverIndex);
        if (canReLogin != null && canReLogin) {
            mRequestQueue.add(request);
        } else {
            UCMLog.d("http", "addRequest relogining!" + canReLogin);
            if (result != null) {
                result.onRequestSuccess(null, -10001);
            }
        }
    }

    /**
     * 获取离线会议列表
     */
    public void getListPhysicalConference(int serverIndex, ObjectRequestResult requestResult) {
        // Lists physical rooms. Status 0 parses response.conference into a list of
        // OfflineTimeEntity.
        String action = "listPhysicalConference";
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        putSessionName(serverIndex, map);

        String startCookie = getCookie(serverIndex);
        UCMLog.d("http", "getListPhysicalConference :" + map);
        Response.ErrorListener errorListener = getErrorListener(requestResult, "getListPhysicalConference");
        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.i("http", "getListPhysicalConference response: " + response.toString());
            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                getListPhysicalConference(serverIndex, requestResult);
                return;
            }

            if (retCode == 0) {
                try {
                    JSONObject jsonObject = response.getJSONObject("response");
                    List<OfflineConferenceTime.OfflineTimeEntity> list = GsonUtils.toList(jsonObject.getJSONArray("conference").toString(), OfflineConferenceTime.OfflineTimeEntity.class);
                    requestResult.onRequestSuccess(list, retCode);

                } catch (Exception exception) {
                    UCMLog.printErrorLog("http", "getListPhysicalConference JSONException", exception);
                    requestResult.onRequestError(exception.toString());
                }
            } else {
                if (!needLogout(serverIndex, retCode)) {
                    requestResult.onRequestSuccess(null, retCode);
                }
            }
        }), errorListener, map);

        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(startCookie);
        addRequest(serverIndex, request, requestResult);
    }

    /**
     * 获取会议的时间信息
     */
    public void getListPhysicalConfTimeInfo(int serverIndex, String id, String from, String to, ObjectRequestResult result) {
        // Time info for physical rooms between from and to; conf_id is sent only when id is
        // non-empty. Status 0 without "response" gives onRequestError.
        String action = "listPhysicalConfTimeInfo";
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("start_time", from);
        map.put("end_time", to);

        if (!TextUtils.isEmpty(id)) map.put("conf_id", id);

        putSessionName(serverIndex, map);


        Log.i("http", "getListPhysicalConfTimeInfo: " + IMJSONHelper.toJson(map));
        String startCookie = getCookie(serverIndex);
        UCMLog.d("http", "getListPhysicalConfTimeInfo :" + map);
        Response.ErrorListener errorListener = getErrorListener(result, "getListPhysicalConfTimeInfo");
        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.i("http", "getListPhysicalConfTimeInfo response: " + response.toString());
            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                // session changed, try again
                getListPhysicalConfTimeInfo(serverIndex, id, from, to, result);
                return;
            }
            if (retCode == 0) {
                JSONObject responseJson = response.optJSONObject("response");
                if (responseJson == null) {
                    result.onRequestError("response data null");
                    return;
                }

                try {
                    OfflineConferenceTime offlineConferenceTime = IMJSONHelper.parseGson(responseJson.toString(), OfflineConferenceTime.class);
                    result.onRequestSuccess(offlineConferenceTime, retCode);
                } catch (Exception exception) {
                    UCMLog.printErrorLog("http", "getListPhysicalConfTimeInfo JSONException", exception);
                    result.onRequestError(exception.toString());
                }
            } else {
                if (!needLogout(serverIndex, retCode)) {
                    result.onRequestSuccess(null, retCode);
                }
            }
        });

        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), listener, errorListener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(startCookie);
        addRequest(serverIndex, request, result);
    }

    /**
     * 删除一次性会议
     */
    public void deleteOnceOfficeMeeting(String reservationId, String cancelReason, ObjectRequestResult result) {
        // 操作当前的 PBX
        int serverIndex = 0;

        // Fixed to account 0. Deletes a one-time physical reservation, with cancel_reason added
        // only when non-empty.
        String action = "deleteOncePhysicalConferenceReservation";
        Map<String, String> map = new HashMap<>();

        map.put("action", action);
        map.put("reservation_id", reservationId);

        if (!TextUtils.isEmpty(cancelReason)) map.put("cancel_reason", cancelReason);

        putSessionName(serverIndex, map);

        UCMLog.d("http", "deleteOnceOfficeMeeting map:" + map);
        String startCookie = getCookie(serverIndex);
        Response.ErrorListener errorListener = getErrorListener(result, "deleteOnceOfficeMeeting");

        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.d("http", "deleteOnceOfficeMeeting response: " + response.toString());

            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                // session changed, try again
                deleteOnceOfficeMeeting(reservationId, cancelReason, result);
                return;
            }

            if (!needLogout(serverIndex, retCode)) {
                result.onRequestSuccess(null, retCode);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), listener, errorListener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(startCookie);
        addRequest(serverIndex, request, result);
    }

    public void getTimeSettings(ObjectRequestResult result) {
        int serverIndex = 0;
        // Asks for the date and time formats by sending empty values. result may be null, and the
        // reply is parsed into UcmTimeSettingsApiModel.
        String action = "getTimeSettings";

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("date_format", "");
        map.put("time_format", "");
        putSessionName(serverIndex, map);

        UCMLog.d("http", action + " map:" + map);
        String startCookie = getCookie(serverIndex);
        Response.ErrorListener errorListener = getErrorListener(result, action);
        RootResponse listener = new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            UCMLog.d("http", action + " response: " + response.toString() + ", code: " + retCode);

            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                getTimeSettings(result);
                return;
            }

            if (retCode == 0) {
                JSONObject responseJson = response.optJSONObject("response");
                if (responseJson == null) {
                    UCMLog.d("http", action + " response is null");
                    if (result != null) result.onRequestError("response data null");
                    return;
                }

                try {
                    UcmTimeSettingsApiModel model = GsonUtils.toObject(responseJson.toString(), UcmTimeSettingsApiModel.class);
                    if (model != null) {
                        if (result != null) result.onRequestSuccess(model, retCode);
                    } else {
                        UCMLog.d("http", action + " model is null");
                        if (result != null) result.onRequestError("response model null");
                    }
                } catch (Exception exception) {
                    UCMLog.printErrorLog("http", action + " getTimeSettings JSONException", exception);
                    if (result != null) result.onRequestError(exception.toString());
                }
            } else {
                if (!needLogout(serverIndex, retCode) && result != null) {
                    result.onRequestSuccess(null, retCode);
                }
            }
        });

        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), listener, errorListener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(startCookie);
        addRequest(serverIndex, request, result);
    }

    public void getTmpLoginToken(int serverIndex, ObjectRequestResult result) {
        // Requests a temporary login token for the index 0 extension. Status 0 returns tmp_token,
        // or "" when it is absent.
        String action = "getTmpLoginToken";
        Map<String, String> map = new HashMap<>();
        String account = UCMConfig.getAccount(0);
        map.put("action", action);
        map.put("extension", account);
        putSessionName(serverIndex, map);

        Log.i("http", action + ": " + IMJSONHelper.toJson(map));
        String startCookie = getCookie(serverIndex);
        UCMLog.d("http", action + " :" + map);
        Response.ErrorListener errorListener = getErrorListener(result, action);
        BaseRequest request = new BaseRequest(getRootAddr(serverIndex), new RootResponse(serverIndex, errorListener, (response, retCode, isLast) -> {
            // the response carries the token, so only the code is logged
            UCMLog.i("http", action + " response code: " + retCode);
            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                getTmpLoginToken(serverIndex, result);
                return;
            }

            if (retCode == 0) {
                JSONObject responseJson = response.optJSONObject("response");
                if (responseJson == null) {
                    result.onRequestError("response data null");
                    return;
                }

                try {
                    String token = responseJson.optString("tmp_token");
                    result.onRequestSuccess(token, retCode);
                } catch (Exception exception) {
                    UCMLog.printErrorLog("http", action + " JSONException", exception);
                    result.onRequestError(exception.toString());
                }
            } else {
                if (!needLogout(serverIndex, retCode)) {
                    result.onRequestSuccess(null, retCode);
                }
            }
        }), errorListener, map);

        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(startCookie);
        addRequest(serverIndex, request, result);
    }



    public void getMeetingPreparations(int accountId, String conf_number, String reservation_id, ObjectRequestResult requestResult) {

        Map<String, String> param = new HashMap<>();
        // Meeting preparations for a conference; reservation_id is sent only when non-empty.
        // onGetMeetingPreparationsResponse handles the reply.
        param.put("action", "getMeetingPreparations");
        param.put("conf_number", conf_number);
        if (!TextUtils.isEmpty(reservation_id)) {
           param.put("reservation_id", reservation_id);
       }
        putSessionName(accountId, param);

        String requestCookie = getCookie(accountId);

        UCMLog.d("http", "getMeetingPreparations :" + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getMeetingPreparations");

        String url = getRootAddr(accountId);

        RootResponse rootResponse = new RootResponse(accountId, errorListener, (response, errorCode, needHttp) ->
                onGetMeetingPreparationsResponse(requestCookie, accountId, conf_number, reservation_id, requestResult,
                        response, errorCode, needHttp));

        BaseRequest request = new BaseRequest(url, rootResponse, errorListener, param);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(requestCookie);
        addRequest(accountId, request, requestResult);

    }

    void onGetMeetingPreparationsResponse(String requestCookie, int accountId, String conf_number,
                                          String reservation_id, ObjectRequestResult requestResult, JSONObject response, int errorCode, boolean needHttp) {
        UCMLog.i("http", "getMeetingPreparations response: " + response.toString());


        if (needHttp || !requestCookie.equals(getCookie(accountId))) {
            getMeetingPreparations(accountId, conf_number, reservation_id, requestResult);
            return;
        }

        // An empty MeetingPreparationsEntity stands in for both a missing "response" and non-zero
        // statuses.
        if (errorCode == 0) {
            JSONObject jsonObject = response.optJSONObject("response");
            if (jsonObject != null) {
                requestResult.onRequestSuccess(IMJSONHelper.parseGson(jsonObject.toString(), MeetingPreparationsEntity.class), errorCode);
            } else {
                requestResult.onRequestSuccess(new MeetingPreparationsEntity(), errorCode);
            }
        } else {
            if (!needLogout(accountId, errorCode)) {
                requestResult.onRequestSuccess(new MeetingPreparationsEntity(), errorCode);
            }
        }
    }

    public void logoutWebUser(String qr_id, ObjectRequestResult requestResult) {
        // Logs out a web session identified by qr_id on account 0.
        int accountId = 0;
        String requestCookie = getCookie(accountId);

        Map<String, String> param = new HashMap<>();
        param.put("action", "logoutWebUser");
        param.put("qr_id", qr_id);
        putSessionName(accountId, param);

        UCMLog.d("http", "logoutWebUser param:" + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "logoutWebUser");

        String url = getRootAddr(accountId);

        RootResponse rootResponse = new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
            UCMLog.d("http", "logoutWebUser response: " + response.toString());

            if (needHttp || !requestCookie.equals(getCookie(accountId))) {
                logoutWebUser(qr_id, requestResult);
                return;
            }

            if (!needLogout(accountId, errorCode)) {
                requestResult.onRequestSuccess(null, errorCode);

            }
        });

        BaseRequest request = new BaseRequest(url, rootResponse, errorListener, param);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(requestCookie);

        addRequest(accountId, request, requestResult);
    }

    public void getHttpServer(int accountId, ObjectRequestResult requestResult) {
        // Reads the server's httpserver block. login and ping call this with a null result, so
        // every callback below is null-checked.
        String requestCookie = getCookie(accountId);

        Map<String, String> param = new HashMap<>();
        param.put("action", "getHttpServer");
        putSessionName(accountId, param);

        UCMLog.d("http", "getHttpServer param:" + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getHttpServer");

        RootResponse rootResponse = new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
            UCMLog.d("http", "getHttpServer response: " + response.toString());

            if (needHttp || !requestCookie.equals(getCookie(accountId))) {
                getHttpServer(accountId, requestResult);
                return;
            }


            if (needLogout(accountId, errorCode)) {
                return;
            }

            JSONObject jsonObject = response.optJSONObject("response");
            if (jsonObject != null) {
                JSONObject object = jsonObject.optJSONObject("httpserver");
                if (object != null) {
                    // web_public_url is saved per account. The whole block is kept as JSON on the
                    // entry and, for index 0, in preferences, and the URL itself is the success
                    // payload.
                    String web_public_url = object.optString("web_public_url");
                    SharePreferenceUtil.setPublicWebUrl(mContext, accountId, web_public_url);
                    String string = object.toString();
                    setHttpServer(accountId, string);
                    if (accountId == 0) {
                        SharePreferenceUtil.setUserHttpServer(mContext, string);
                    }
                    if (requestResult != null) {
                        requestResult.onRequestSuccess(web_public_url, errorCode);
                    }
                } else {
                    if (requestResult != null) {
                        requestResult.onRequestSuccess(null, errorCode);
                    }
                }
            } else {
                if (requestResult != null) {
                    requestResult.onRequestSuccess(null, errorCode);
                }
            }
        });

        String path = getRootAddr(accountId);
        BaseRequest request = new BaseRequest(path, rootResponse, errorListener, param);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(requestCookie);

        addRequest(accountId, request, requestResult);

    }

    public void listGswaveConferenceReservationSearchInfo(int accountId, String search, String first_time, String end_time, boolean query_all, ObjectRequestResult requestResult) {
        Map<String, String> params = new HashMap<>();

        String requestCookie = getCookie(accountId);
        params.put("action", "listGswaveConferenceReservationSearchInfo");
        // query_all sends conf_type "all", otherwise an empty conf_type. type is fixed to "log".
        params.put("conf_type", query_all ? "all" : "");
        params.put("type", "log");
        params.put("search", search);
        params.put("start_time", first_time);
        params.put("end_time", end_time);
        putSessionName(accountId, params);

        UCMLog.d("http", "listGswaveConferenceReservationSearchInfo param:" + params);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "listGswaveConferenceReservationSearchInfo");

        BaseRequest baseUCMRequest = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) ->
                        onListGswaveConferenceReservationSearchInfoResponse(requestCookie, accountId, search, first_time, end_time, query_all,
                                requestResult, response, errorCode, needHttp)), errorListener, params);
        baseUCMRequest.setTag("http");
        baseUCMRequest.setRetryPolicy(new DefaultRetryPolicy());
        baseUCMRequest.setSendCookie(requestCookie);
        addRequest(accountId, baseUCMRequest, requestResult);
    }

    void onListGswaveConferenceReservationSearchInfoResponse(String requestCookie, int accountId, String search, String first_time, String end_time,
                                                             boolean query_all, ObjectRequestResult requestResult, JSONObject response,
                                                             int errorCode, boolean needHttp) {
        UCMLog.d("http", "listGswaveConferenceReservationSearchInfo :" + response.toString());


        if (needHttp || !requestCookie.equals(getCookie(accountId))) {
            listGswaveConferenceReservationSearchInfo(accountId, search, first_time, end_time, query_all, requestResult);
            return;
        }

        if (errorCode == 0) {
            JSONObject jsonObject = response.optJSONObject("response");
            if (jsonObject != null) {
                requestResult.onRequestSuccess(IMJSONHelper.parseGson(jsonObject.toString(), ConferenceBase.class), errorCode);
            } else {
                requestResult.onRequestSuccess(new ConferenceBase(), errorCode);
            }
        } else {
            if (!needLogout(accountId, errorCode)) {
                requestResult.onRequestSuccess(new ConferenceBase(), errorCode);
            }
        }
    }


    /**
     * 获取时区列表
     */
    public void getTimeZoneList(int accountId, int page, int itemNum, String sort, String sidx, ObjectRequestResult callBack) {
        // Fetches the time zone list and writes it to file through saveTimeZoneData. The cookie is
        // read from account 0, while the address and session name come from accountId. Page and
        // item count are sent only when positive; sort defaults to "asc" and sidx to "TZ".
        String requestCookie = getCookie(0);

        Map<String, String> param = new HashMap<>();
        param.put("action", "getTimeZoneList");
        if (page > 0) {
            param.put("page", String.valueOf(page));
        }
        if (itemNum > 0) {
            param.put("item_num", String.valueOf(itemNum));
        }


        String sortValue;

        if (TextUtils.isEmpty(sort)) {
            sortValue = "asc";
        } else {
            sortValue = sort;
        }

        String sidxValue;

        if (TextUtils.isEmpty(sidx)) {
            sidxValue = "TZ";
        } else {
            sidxValue = sidx;
        }

        param.put("sort", sortValue);
        param.put("sidx", sidxValue);

        putSessionName(accountId, param);

        UCMLog.d("http", "getTimeZoneList param: " + GsonUtil.toJson(param));

        Response.ErrorListener errorListener = getErrorListener(callBack, "getTimeZoneList");

        BaseRequest baseUCMRequest = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {

                    UCMLog.d("http", "getTimeZoneList code: " + errorCode);

                    // Only a status 0 reply with a timezone_list array is saved.
                    if (errorCode == 0) {
                        UCMLog.d("http", "getTimeZoneList response: " + response.toString());
                        JSONObject jsonObject = response.optJSONObject("response");
                        if (jsonObject != null) {

                            JSONArray jsonArray = jsonObject.optJSONArray("timezone_list");
                            if (jsonArray != null) {
                                saveTimeZoneData(accountId, jsonArray);
                            }
                        }
                    }

                }), errorListener, param);

        baseUCMRequest.setSendCookie(requestCookie);
        baseUCMRequest.setRetryPolicy(new DefaultRetryPolicy());
        baseUCMRequest.setTag("http");
        addRequest(accountId, baseUCMRequest, callBack);
    }

    //    修改密码 利用 User_Get 和 User_Update
    private void getUser(int accountId, String userId, ObjectRequestResult requestResult) {
        // First step of modifyPassword: looks the user up by name to get the server's user_id.
        String requestCookie = getCookie(accountId);

        Map<String, String> param = new HashMap<>();
        param.put("user_name", userId);
        param.put("action", "getUser");
        putSessionName(accountId, param);

        UCMLog.d("http", "getUser :" + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getUser");

        String url = getRootAddr(accountId);

        RootResponse rootResponse = new RootResponse(accountId, errorListener, (response, errorCode, needHttp) ->
                onGetUserResponse(requestCookie, accountId, userId, requestResult, response, errorCode, needHttp));

        BaseRequest request = new BaseRequest(url, rootResponse, errorListener, param);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(requestCookie);
        addRequest(accountId, request, requestResult);
    }


    void onGetUserResponse(String requestCookie, int accountId, String userId,
                           ObjectRequestResult requestResult, JSONObject response, int errorCode, boolean needHttp) {
        UCMLog.d("http", "getUser response: " + response.toString());

        if (needHttp || !requestCookie.equals(getCookie(accountId))) {
            getUser(accountId, userId, requestResult);
            return;
        }

        if (needLogout(accountId, errorCode)) {
            return;
        }

        if (errorCode == 0) {
            try {
                // The user_name field holds a JSON string that is parsed again to read user_id,
                // which becomes the success payload.
                String userNameJson = new JSONObject(response.getString("response")).optString("user_name", "");
                String responseUserId = new JSONObject(userNameJson).optString("user_id", "");
                UCMLog.d("http", "userId :" + responseUserId);

                requestResult.onRequestSuccess(responseUserId, 0);
            } catch (JSONException e) {
                UCMLog.printErrorLog("http", "getUser", e);
                requestResult.onRequestError("getUser exception :" + e);
            }
        } else {
            requestResult.onRequestSuccess(null, errorCode);
        }
    }

    private void updateUser(int accountId, String userId, String oldPassword, String newPassword, ObjectRequestResult requestResult) {

        // Second step of modifyPassword: sends the old and new passwords for the user_id returned
        // by getUser.
        String requestCookie = getCookie(accountId);

        Map<String, String> params = new HashMap<>();
        params.put("action", "updateUser");
        params.put("old_password", oldPassword);
        params.put("user_id", userId);
        params.put("user_password", newPassword);
        putSessionName(accountId, params);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "updateUser");

        String url = getRootAddr(accountId);

        RootResponse rootResponse = new RootResponse(accountId, errorListener, (response, errorCode, needHttp) ->
                onUpdateUserResponse(requestCookie, accountId, userId, oldPassword, newPassword, requestResult, response, errorCode, needHttp));


        BaseRequest request = new BaseRequest(url, rootResponse, errorListener, params);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(requestCookie);
        addRequest(accountId, request, requestResult);
    }

    void onUpdateUserResponse(String requestCookie, int accountId, String userId, String oldPassword, String newPassword,
                              ObjectRequestResult requestResult, JSONObject response, int errorCode, boolean needHttp) {
        UCMLog.d("http", "updateUser response: " + response.toString());

        if (needHttp || !requestCookie.equals(getCookie(accountId))) {
            updateUser(accountId, userId, oldPassword, newPassword, requestResult);
            return;
        }

        if (needLogout(accountId, errorCode)) {
            return;
        }

        // Success and failures are both reported here with the code
        requestResult.onRequestSuccess(null, errorCode);
    }

    /**
     * Requests the server info without sending the cookie and reports only whether it succeeded.
     *
     * @param accountId     account id
     * @param requestResult result
     */
    public void getInfoWithoutCookie(int accountId, ObjectRequestResult requestResult) {

        // Probe with no cookie or session name, queued directly. Status 0 gives success; anything
        // else gives onRequestError(null).
        Map<String, String> param = new HashMap<>();
        param.put("action", "getInfo");

        UCMLog.d("http", "getInfo: " + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getInfo");

        String url = getRootAddr(accountId);

        BaseRequest request = new BaseRequest(url,
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
                    UCMLog.d("http", "getInfo response: " + response.toString());
                    if (errorCode == 0) {
                        requestResult.onRequestSuccess(null, errorCode);

                    } else {
                        requestResult.onRequestError(null);
                    }
                }), errorListener, param);

        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    public void getInfo(int accountId, ObjectRequestResult requestResult) {

        // Like getInfoWithoutCookie, but status 0 also saves prog_version through setUcmVersion
        // before reporting.
        Map<String, String> param = new HashMap<>();
        param.put("action", "getInfo");

        UCMLog.d("http", "getInfo: " + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getInfo");

        String url = getRootAddr(accountId);

        BaseRequest request = new BaseRequest(url,
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
                    UCMLog.d("http", "getInfo response: " + response.toString());
                    if (errorCode == 0) {
                        try {
                            String version = new JSONObject(response.getString("response")).optString("prog_version", "");
                            setUcmVersion(accountId, version);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getInfo", e);
                            // A JSON error reports onRequestError and returns, so the caller gets
                            // exactly one callback.
                            requestResult.onRequestError("getInfo exception :" + e);
                            return;
                        }
                    }
                    requestResult.onRequestSuccess(null, errorCode);
                }), errorListener, param);

        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    /**
     * Get HA information
     *
     * @param accountId     Account id
     * @param ip            Server ip
     * @param requestResult Result
     */
    public void getHAInfo(int accountId, String ip, ObjectRequestResult requestResult) {
        // Asks a server, given by address, for its info and keeps it as HA data only when both the
        // primary and secondary maps are non-empty; otherwise the payload is null. The status is
        // passed with it.
        Map<String, String> param = new HashMap<>();
        param.put("action", "getInfo");

        UCMLog.d("http", "getHAInfo: " + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getHAInfo");

        UCMLog.d("http", "getHAInfo server:" + getRootAddr(ip));
        BaseRequest request = new BaseRequest(getRootAddr(ip),
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
                    UCMLog.d("http", "getHAInfo response: " + response.toString());
                    HAInfoBean haInfoBean = null;

                    if (errorCode == 0) {
                        try {
                            haInfoBean = IMJSONHelper.parseGson(response.getString("response"), HAInfoBean.class);
                            if (haInfoBean == null || haInfoBean.getPrimaryMap().isEmpty() ||
                                    haInfoBean.getSecondaryMap().isEmpty()) {
                                haInfoBean = null;
                            }
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getHAInfo", e);
                            requestResult.onRequestError("getHAInfo exception :" + e);
                        }
                    }
                    requestResult.onRequestSuccess(haInfoBean, errorCode);
                }), errorListener, param);

        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    /**
     * Check the connectivity status of the server
     *
     * @param accountId     Account id
     * @param ip            Server IP
     * @param requestResult Request Result
     */
    public void checkServerConnectivity(int accountId, String ip, ObjectRequestResult requestResult) {
        // Reachability probe for one server. The callback receives the address along with the
        // status, so callers probing several servers can tell which one replied.
        Map<String, String> param = new HashMap<>();
        param.put("action", "getInfo");

        UCMLog.d("http", "checkServerConnectivity server: " + ip + ", param: " + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "checkServerConnectivity");
        BaseRequest request = new BaseRequest(getRootAddr(ip),
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
                    UCMLog.d("http", "checkServerConnectivity server: " + ip + " , response :" + response.toString());
                    if (requestResult != null) {
                        requestResult.onRequestSuccess(ip, errorCode);
                    }
                }), errorListener, param);

        String tag = "checkServerConnectivity";
        request.setTag(tag);

        mRequestTag.add(tag);
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    public void cancelCheckHASever() {
        // Stops pending connectivity probes by their tag.
        UCMLog.d("http", "cancelCheckHASever");
        mRequestQueue.cancelAll("checkServerConnectivity");
    }

    /**
     * Change user password
     *
     * @param accountId   Account id
     * @param userId      User id
     * @param oldPassword Old password
     * @param newPassword New password
     * @param callBack    Result
     */
    public void modifyPassword(int accountId, String userId, String oldPassword,
                               String newPassword, ObjectRequestResult callBack) {

        // Chains getUser and updateUser. A status 0 lookup passes the user_id string on to
        // updateUser with the caller's callback; other statuses and errors go straight to the
        // caller.
        ObjectRequestResult objectRequestResult = new ObjectRequestResult() {
            @Override
            public void onRequestError(String errorMsg) {
                callBack.onRequestError(errorMsg);
            }

            @Override
            public void onRequestSuccess(Object object, int errorCode) {
                if (errorCode == 0) {
                    updateUser(accountId, (String) object, oldPassword, newPassword, callBack);
                } else {
                    callBack.onRequestSuccess(null, errorCode);
                }
            }
        };

        getUser(accountId, userId, objectRequestResult);
    }


    private void saveTimeZoneData(int accountId, JSONArray jsonArray) {
        // Writes the time zone JSON on a background thread to the file named for the account's
        // current time zone version, then saves that version. Because the version is saved only
        // after the write, checkTimeZoneVersion keeps fetching until a write succeeds.
        ThreadManager.execute(() -> {
            // getInfo here is the account getter, not the network call of the same name.
            String timeZoneVersion = getInfo(accountId).getTimeZoneVersion();

            File file = FileUtil.getTimeZoneFile(mContext, timeZoneVersion);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(jsonArray.toString().getBytes(StandardCharsets.UTF_8));
                fileOutputStream.flush();
                fileOutputStream.close();

                UCMLog.d("http", "saveTimeZoneData update time zone version: " + timeZoneVersion);
                SharePreferenceUtil.updateTimeZoneVersion(mContext, timeZoneVersion);

            } catch (IOException e) {
                // An IOException is logged inside the background task, so the version
                // preference is then left unchanged.
                UCMLog.printErrorLog("http", "saveTimeZoneData", e);
            }
        });
    }

    public void getWavePluginList(ObjectRequestResult requestResult) {

        // Fetches the plugin list from the plugin service. errorCode 0 returns Plugins; any other
        // code, or a body that does not parse, sends the raw body to onRequestError.
        Response.ErrorListener errorListener = getErrorListener(requestResult, "getWavePluginList");

        CharsetStringRequest request = new CharsetStringRequest("https://plugins.example/app/v1.0/plugin/list",
                response -> {
                    UCMLog.d("http", "getWavePluginList: " + response);
                    Plugins plugins = IMJSONHelper.parseGson(response, Plugins.class);
                    if (plugins == null) {
                        requestResult.onRequestError(response);
                    } else {
                        if (plugins.getErrorCode() == 0) {
                            requestResult.onRequestSuccess(plugins, 0);
                        } else {
                            requestResult.onRequestError(response);
                        }
                    }
                }, errorListener);

        mRequestQueue.add(request);

    }

    public void listLoginDevice(int accountId, ObjectRequestResult requestResult) {

        // Lists devices logged in to this account, sorted by login_time ascending, with the
        // current session's device moved to the front.
        String requestCookie = getCookie(accountId);

        Map<String, String> param = new HashMap<>();
        param.put("action", "listLoginDevice");
        param.put("sort", "asc");
        param.put("sidx", "login_time");
        putSessionName(accountId, param);

        UCMLog.d("http", "listLoginDevice :" + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "listLoginDevice");

        BaseRequest baseUCMRequest = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
                    UCMLog.d("http", "listLoginDevice response: " + response.toString());

                    if (needHttp || !requestCookie.equals(getCookie(accountId))) {
                        listLoginDevice(accountId, requestResult);
                        return;
                    }

                    if (errorCode == 0) {

                        try {
                            JSONObject jsonObject = response.getJSONObject("response");
                            JSONArray jsonArray = jsonObject.getJSONArray("register_device_info");
                            List<RegisterDeviceInfoEntity> list = IMJSONHelper.toList(jsonArray.toString(), RegisterDeviceInfoEntity.class);

                            // Move the current session's device to the top of the list
                            String webSessionName = SharePreferenceUtil.getUCMSessionName(mContext);
                            // Example: [A, B, C] with B as the current session becomes [B, A, C].
                            // The loop stops right after moving the entry, because the add made
                            // outside the iterator would make a further next() fail on lists such
                            // as ArrayList.
                            for (Iterator<RegisterDeviceInfoEntity> iterator = list.iterator(); iterator.hasNext(); ) {
                                RegisterDeviceInfoEntity entity = iterator.next();
                                if (TextUtils.equals(entity.getSession_name(), webSessionName)) {
                                    iterator.remove();
                                    list.add(0, entity);
                                    break;
                                }
                            }
                            requestResult.onRequestSuccess(list, errorCode);
                        } catch (Exception e) {
                            UCMLog.printErrorLog("http", "listLoginDevice JSONException", e);
                            requestResult.onRequestError(e.toString());
                        }
                    } else {
                        if (!needLogout(accountId, errorCode)) {

                            requestResult.onRequestSuccess(null, errorCode);

                        }
                    }
                }), errorListener, param);

        baseUCMRequest.setTag("http");
        baseUCMRequest.setRetryPolicy(new DefaultRetryPolicy());
        baseUCMRequest.setSendCookie(requestCookie);
        addRequest(accountId, baseUCMRequest, requestResult);
    }

    public void logout(int accountId, String logOutSession, ObjectRequestResult callBack) {

        // Logs out another session by name through logout_session. Unlike logout(int,
        // IRequestResult), this call goes through addRequest.
        String requestCookie = getCookie(accountId);

        Map<String, String> params = new HashMap<>();
        params.put("action", "logout");
        params.put("logout_session", logOutSession);

        putSessionName(accountId, params);

        UCMLog.d("http", "logout param :" + params);

        Response.ErrorListener errorListener = getErrorListener(callBack, "logout");

        String url = getRootAddr(accountId);

        RootResponse rootResponse = new RootResponse(accountId, errorListener, (response, errorCode, needHttp) ->
                onLogoutResponse(requestCookie, accountId, logOutSession, callBack, response, errorCode, needHttp));

        BaseRequest request = new BaseRequest(url, rootResponse, errorListener, params);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(requestCookie);
        addRequest(accountId, request, callBack);
    }

    void onLogoutResponse(String requestCookie, int accountId, String logOutSession, ObjectRequestResult callBack, JSONObject response, int errorCode, boolean needHttp) {
        // Same resend rule as the other calls; otherwise the status goes to the caller unless a
        // logout is required.
        UCMLog.d("http", "logout1 response: " + response.toString());

        if (needHttp || !requestCookie.equals(getCookie(accountId))) {
            logout(accountId, logOutSession, callBack);
            return;
        }

        if (!needLogout(accountId, errorCode)) {
            callBack.onRequestSuccess(null, errorCode);
        }
    }
}
