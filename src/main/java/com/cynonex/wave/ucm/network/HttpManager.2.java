package com.cynonex.wave.ucm.network;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.ArraySet;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cynonex.contact.sdk.PersonalContactsCache;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMSPUtil;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.manager.CdrSeqManager;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.bean.CGILoginBean;
import com.cynonex.wave.ucm.bean.LocalVersionUpdate;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConferenceExtenEntity;
import com.cynonex.wave.ucm.common.BadgeManager;
import com.cynonex.wave.ucm.common.LoginIMCommon;
import com.cynonex.wave.ucm.common.MD5;
import com.cynonex.wave.ucm.common.PhoneUtil;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.UcmTimeSettingsHelper;
import com.cynonex.wave.ucm.common.UserAgentUtil;
import com.cynonex.wave.ucm.common.packageexpired.PackageExpiredDialogCtrl;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.LocalContactFirstLoadHelper;
import com.cynonex.wave.ucm.ha.HAHelper;
import com.cynonex.wave.ucm.ha.impl.HAInfoRequestResultImpl;
import com.cynonex.wave.ucm.ha.listener.IHAInfoCallBack;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.entity.HAInfoBean;
import com.cynonex.wave.ucm.network.entity.UserInfoLoginEntity;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.push.notify.PushHistoryMsgTaskHelper;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailListenerManager;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.setting.plugins.PluginsCache;
import com.garnelio.blf.BLFUtil;
import com.garnelio.phone.base.LineStatusBase;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private final Set<Object> mRequestTag = new HashSet<>();

    private final Map<Integer, UserInfoLoginEntity> mAccounts = new HashMap<>();

    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private IHAInfoCallBack haInfoCallBack;
    private HAInfoRequestResultImpl mHAInfoRequestResultImpl;

    public interface IRequestResult {

        void onRequestSuccess(JSONObject response, int status);

        void onRequestError(String error);
    }

    public interface ObjectRequestResult {

        void onRequestSuccess(Object response, int status);

        void onRequestError(String error);
    }

    /**
     * Clears local state for one account. Account 0 also clears everything shared: contacts,
     * cookie, session, server and HA settings, DND, badges and caches. Every account then resets
     * its web URL and connection status and hands BLF, restart-stack and phone-account removal to
     * a background thread.
     */
    public void logoutBase(final int account) {
        UCMLog.d("http", "logoutBase account:" + account);

        LoginIMCommon.logoutIM(account);
        LineStatusBase.instance()
                .endAllCall();
        NotificationUtils.cancelAllNotification(mContext);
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

        SharePreferenceUtil.setPublicWebUrl(mContext, account, "");

        SipIMConnectManager.instance()
                .resetStatus(account);
        // These run off the calling thread, so they may still be running after the broadcast below
        // has gone out.
        ThreadManager.execute(() -> {
            BLFUtil.logout(mContext, account);
            UCMConfig.instance()
                    .removeAccountRestartStack(account, true);
            PhoneUtil.removeAccount(account, mContext);
        });

        // The broadcast is restricted to this app's own package.
        Intent intent = new Intent("com.cynonex.wave.sdk.action.account.changed");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("isLogout", true);
        intent.putExtra("account", account);
        mContext.sendBroadcast(intent);
    }

    /**
     * Relogin from stored preferences; success and error are both ignored, so this only refreshes
     * the session as a side effect.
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
        getChallenge(cgi, new ObjectRequestResult() {
            @Override
            public void onRequestSuccess(Object response, int status) {

            }

            @Override
            public void onRequestError(String error) {

            }
        });
    }

    public void reLogin(int account, boolean cgi, final ObjectRequestResult result) {
        Boolean canLogin = PingManage.instance(mContext)
                .canReLogin(account);
        // Ping and challenge clear the reLogin permission while they run, so a non-CGI relogin
        // arriving during one is answered at once with -10001 instead of sending a second
        // challenge; a null permission means no state is recorded yet and the relogin proceeds.
        if (!cgi && canLogin != null && !canLogin) {
            UCMLog.d("http", "reLogin canReLogin :" + canLogin);
            result.onRequestSuccess(null, -10001);
            return;
        }
        // Blocks further relogins for this account until a challenge or login reply, or an error,
        // sets the flag back to true.
        PingManage.instance(mContext)
                .setCanReLogin(account, false);
        UserInfoLoginEntity userEntity = mAccounts.get(account);
        // Returns without calling the result, so a caller waiting on it gets no callback when no
        // credentials were cached by an earlier challenge.
        if (userEntity == null) {
            UCMLog.d("http", "reLogin entity is null！");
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
     * First step of the two-step login: the server sends a challenge, and the token is the MD5 of
     * the challenge text followed by the password, so the password itself is never posted. Every
     * failure path re-enables relogin for the account.
     */
    public void getChallenge(CGILoginBean cgi, final ObjectRequestResult result) {
        String server = getRootAddr(cgi.server);
        UCMLog.d("http", "getChallenge server : " + server);
        Map<String, String> params = new HashMap<>();
        params.put("user", cgi.user);
        params.put("action", "challenge");
        // Only relogins carry the existing session name; a first login has none yet.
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
                    JSONObject challenge = new JSONObject(response.getString("response"));
                    String strChallenge = challenge.optString("challenge", "");
                    if (!TextUtils.isEmpty(strChallenge)) {
                        String token = MD5.getMD5Code(strChallenge + cgi.password);
                        // Credentials are cached per account only after a usable challenge,
                        // because the later reLogin(int, boolean, ...) rebuilds its request from
                        // this entry.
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
                // For -37 and -68 the server's response text is passed to the caller as the
                // reason; if it cannot be read, the caller gets no callback at all.
                if (status == -37 || status == -68) {
                    try {
                        String reason = response.getString("response");
                        result.onRequestSuccess(reason, status);
                    } catch (JSONException e) {
                        UCMLog.printErrorLog("http", "challenge paser error1", e);

                    }
                } else {
                    result.onRequestSuccess(null, status);
                }
            }

        }, error -> {
            if (result != null) {
                result.onRequestError("getChallenge : " + error);
            }
            UCMLog.d("http", "getChallenge : " + error);
            PingManage.instance(mContext)
                    .setCanReLogin(account, true);
        }, params);
        // Requests are tagged by action name so they can be found again by tag; mRequestTag holds
        // each name once however many requests share it.
        request.setTag("challenge");
        mRequestTag.add("challenge");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    /**
     * Account index 1 skips the HA lookup and goes straight to the challenge; all others first ask
     * for HA info, which may point to another server.
     */
    public void loginGetHAInfo(CGILoginBean cgi, final ObjectRequestResult callBack) {
        int accountIndex = cgi.accountIndex;
        if (accountIndex == 1) {
            getChallenge(cgi, callBack);
            return;
        }
        haInfoCallBack = new IHAInfoCallBack() {
            @Override
            public void error(String message) {
                // Both callbacks drop the listener and detach it from the result object before
                // going on, so a late second HA reply cannot start another challenge.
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
                // An empty server from the HA lookup keeps the server already in cgi.
                if (!TextUtils.isEmpty(server)) {
                    cgi.server = server;
                }
                // On relogin the HA info carried in cgi is saved back, or cleared to an empty
                // string when there is none.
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
     * Second login step: posts the challenge token and, when the status is 0, stores the server
     * and cookie, updates the account and time-zone data, then asks for the HTTP server address.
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
            // Relogin is allowed again on any reply, before the status is checked.
            PingManage.instance(mContext)
                    .setCanReLogin(account, true);
            if (status == 0) {
                // The server is stored only after a successful login, so a failed attempt against
                // a new HA address does not replace the last working one.
                setServer(account, cgi.server);
                try {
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

                    // With no full name the caller is told right away; otherwise
                    // updateGswaveMCMAccountName gets the result object and reports on it.
                    if (TextUtils.isEmpty(cgi.fullName)) {
                        result.onRequestSuccess(entity, 0);
                    } else {
                        updateGswaveMCMAccountName(account, cgi.user, cgi.fullName, entity, result);
                    }
                    // Relogin also refreshes ping state and registers the account with the phone
                    // layer again; a first login leaves both to the caller.
                    if (cgi.isReLogin) {
                        PingManage.instance(mContext)
                                .refreshLogin(account);

                        PhoneUtil.registerAccount(account, mContext, entity, true);
                    }
                    getHttpServer(account, null);
                } catch (JSONException e) {
                    UCMLog.printErrorLog("http", "mCookie JSONException", e);
                    result.onRequestError(e.toString());
                }
            } else {
                printLog("login response error: " + response);
                // When needLogout accepts the status, the caller gets it and none of the handling
                // below runs.
                if (needLogout(account, status)) {
                    result.onRequestSuccess(null, status);
                    return;
                }
                if (status == -37 || status == -68) {
                    try {
                        String reason = response.getString("response");
                        result.onRequestSuccess(reason, status);
                    } catch (JSONException e) {
                        UCMLog.printErrorLog("http", "mCookie JSONException1", e);
                    }
                    UCMLog.d("http", "login error send logout !");
                    // After -37 or -68 the main account (0) sends a logout with code 437, but only
                    // if a cookie is still stored, so an account already logged out is not logged
                    // out twice.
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
     * Only account 0 tracks time zones. On a UCM where isUCMFp12() holds, the list is fetched
     * again when the server version differs from the saved one or its file is gone; otherwise the
     * saved version and file are removed. An empty server version changes nothing.
     */
    private void checkTimeZoneVersion(int account, String zoneVersion) {
        UCMLog.d("http", "checkTimeZoneVersion account: " + account + ", zone version: " + zoneVersion);
        if (account == 0) {
            if (isUCMFp12()) {
                if (!TextUtils.isEmpty(zoneVersion)) {
                    String version = SharePreferenceUtil.getTimeZoneVersion(mContext);
                    UCMLog.d("http", "checkTimeZoneVersion local timeZone version: " + version);
                    if (!zoneVersion.equals(version)) {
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

    public void logout(final int account, final IRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "logout");
        final String cookie = getCookie(account);
        putSessionName(account, map);
        UCMLog.i("http", "logout post!" + map);
        BaseRequest request = new BaseRequest(getRootAddr(account), response -> {
            UCMLog.i("http", "logout response: " + response.toString());
            // The cookie is captured when the request is built; if a relogin replaced it
            // meanwhile, this reply belongs to a stale session, so logout is sent again with the
            // current cookie instead of reporting the old result.
            if (!cookie.equals(getCookie(account))) {
                logout(account, result);
                return;
            }
            int status = response.optInt("status", -1);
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
     * Ping blocks relogin while it runs; only the error path re-enables it here, so on a reply the
     * caller's status handling decides when relogin is allowed again.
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
            // A changed cookie means a relogin happened while this ping was in flight; the reply
            // is discarded and the ping repeated with the new session so the caller never sees a
            // status for the old one.
            if (!cookie.equals(getCookie(account))) {
                UCMLog.d("http", "ping cookie no equals!");
                ping(account, result);
                return;
            }
            int status = response.optInt("status", -1);
            result.onRequestSuccess(null, status);
            // A successful ping with no public web URL saved yet fetches the HTTP server details
            // again.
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

    void onMultimediaConferenceExtenResponse(String cookie, int account, String confNumber, ObjectRequestResult result, JSONObject response, int status, boolean isNetWorkError) {
        UCMLog.i("http", "getMultimediaConferenceExten response: " + response.toString());
        // Both a network-level failure reported by RootResponse and a cookie replaced mid-flight
        // lead to a full retry with the current session; there is no retry limit, so a persistent
        // failure keeps re-issuing the request.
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

    public void getMultimediaConfStatus(final int account, final String confNumber, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("conf_number", confNumber);
        map.put("action", "getMultimediaConfStatus");
        putSessionName(account, map);
        final String cookie = getCookie(account);
        Response.ErrorListener errorListener = getErrorListener(result, "getMultimediaConfStatus");
        BaseRequest request = new BaseRequest(getRootAddr(account), new RootResponse(account, errorListener, (response, status, network) -> {
            // Same stale-session rule as the other cookie-bound calls: a network flag or a changed
            // cookie restarts the request rather than delivering the result.
            if (network || !cookie.equals(getCookie(account))) {
                getMultimediaConfStatus(account, confNumber, result);
                return;
            }
            if (status == 0) {
                try {
                    // On success the inner status is read from the response, defaulting to
                    // UCMConstant.ORIGIN_COOKIE when missing; text that is not a number is
                    // reported as an error.
                    result.onRequestSuccess(Integer.parseInt(response.optString("status", UCMConstant.ORIGIN_COOKIE + "")), status);
                } catch (NumberFormatException e) {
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
}
