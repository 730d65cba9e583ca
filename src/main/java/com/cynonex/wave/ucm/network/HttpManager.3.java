package com.cynonex.wave.ucm.network;

import android.content.Context;
import android.text.TextUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.bean.json.ListConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.ListMultimediaConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.LoginEntity;
import com.cynonex.wave.ucm.bean.json.MCMAnonymousAuthEntity;
import com.cynonex.wave.ucm.bean.json.McmAccountAuthAddrEntity;
import com.cynonex.wave.ucm.bean.json.MultimediaConfStatusEntity;
import com.cynonex.wave.ucm.bean.json.VersionInfo;
import com.cynonex.wave.ucm.common.UCMLog;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private final RequestQueue mRequestQueue;
    private final Set<Object> mRequestTag = new HashSet<>();
    private final Context mContext;

    public interface ObjectRequestResult {
        void onRequestSuccess(Object obj, int status);

        void onRequestError(String errMsg);
    }

    public void getMcmAccountAuthByUri(String addr, String confNumber, String password,
            String wavemeeting, String
            schedule_id, String identification, String related_info, boolean skip_auth, final ObjectRequestResult requestResult) {

        // The wavemeeting argument is sent as the "user" field.
        String USername = wavemeeting;
        Map<String, String> map = new HashMap<>();
        map.put("conf_number", confNumber);
        map.put("action", "getMcmAccountAuth");
        map.put("password", password);
        map.put("user", USername);
        if (!TextUtils.isEmpty(related_info)) {
            map.put("related_info", related_info);
        }
        map.put("schedule_id", schedule_id);

        // Phone authentication is always requested here. Identification and skip_auth are added
        // only when they are given.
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

        BaseRequest request = new BaseRequest(
                rootAddr,
                (object) -> {
                    UCMLog.i("http", "getMcmAccountAuthByUri response: " + object.toString());
                    // A reply with no "status" field reads as -1, so it goes down the non-zero
                    // path.
                    int response = object
                            .optInt("status", -1);
                    // Only status 0 carries a "response" payload. A missing "response" field
                    // throws JSONException and is reported as an error.
                    if (response == 0) {
                        try {
                            McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity)
                                    IMJSONHelper.parseGson(
                                            object.getString("response"), McmAccountAuthAddrEntity.class);
                            requestResult.onRequestSuccess(entity, 0);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getMcmAccountAuthByUri JSONException", e);
                            requestResult.onRequestError("getMcmAccountAuthByUri JSONException :" + e);
                        }
                    } else {
                        // A non-zero status is still reported through onRequestSuccess, with a
                        // null object. Callers must check the status rather than treat the
                        // callback as success.
                        requestResult.onRequestSuccess(null, response);
                    }
                }, getErrorListener(requestResult, "getMcmAccountAuthByUri"), map);
        request.setTag("http");
        // Passes the request to the queue directly, not through addRequest, and does not record
        // its tag in mRequestTag. It needs only an address, not a stored session.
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
        // Any votype other than 0 or 1 sends no "role" field at all.
        if (votype == 0) {
            map.put("role", "participant");
        } else if (votype == 1) {
            map.put("role", "admin");
        }
        UCMLog.i("http", "getMcmAccountAuth map: " + map);

        String method = "getMcmAccountAuth";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(
                getRootAddr(index),
                (object) -> {
                    UCMLog.i("http", "getMcmAccountAuth response: " + object.toString());
                    int response = object
                            .optInt("status", -1);
                    if (response == 0) {
                        try {
                            McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity)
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
        // The method name doubles as the request tag and is recorded in mRequestTag, so requests
        // of this kind can later be found by that name.
        request.setTag(method);
        mRequestTag.add(method);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(index, request, result);
    }

    public void getConfAccountAuth(int index, String conf_number, String password,
            String extension, String schedule_id,
            int votype, final ObjectRequestResult result) {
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
                            McmAccountAuthAddrEntity entity = (McmAccountAuthAddrEntity)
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
        String rootAddr = getRootAddr(addr);
        Map<String, String> map = new HashMap<>();
        map.put("action", "getMCMAnonymousAuth");
        map.put("conf_number", conf_number);
        // The client_id is sent under the key "assigned_id".
        map.put("assigned_id", client_id);
        if (!TextUtils.isEmpty(related_info)) {
            map.put("related_info", related_info);
        }

        if (!TextUtils.isEmpty(join)) {
            map.put("join_meeting", join);
        }
        // The password is optional for anonymous auth and is sent only when it is non-empty.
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
                            MCMAnonymousAuthEntity entity = (MCMAnonymousAuthEntity)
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

    public void updateGswaveMCMAccountName(int index, String account, String conferenceName,
            final LoginEntity loginEntity, final ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "updateGswaveMCMAccountName");
        map.put("extension", account);
        map.put("fullname", conferenceName);
        putSessionName(index, map);
        UCMLog.d("http", "updateGswaveMCMAccountName map :" + map);

        // The cookie is captured before the request is built. The reply handler compares against
        // it to detect a session that changed mid-flight.
        final String cookie = getCookie(index);
        String method = "updateGswaveMCMAccountName";
        Response.ErrorListener listener = getErrorListener(result, method);

        BaseRequest request = new BaseRequest(getRootAddr(index),
                new RootResponse(index, listener, (object, status, error) -> {
                    UCMLog.i("http", "updateGswaveMCMAccountName response: " + object.toString());
                    // A failed session check, or a cookie that changed while this request was in
                    // flight, reissues the whole call with the current cookie. Nothing limits how
                    // many times this repeats, so each pass relies on the session eventually
                    // settling.
                    if (error || !cookie.equals(getCookie(index))) {
                        updateGswaveMCMAccountName(index, account, conferenceName, loginEntity,
                                result);
                    } else {
                        if (status == 0) {
                            // On success this echoes back the loginEntity the caller supplied, not
                            // anything parsed from the reply.
                            result.onRequestSuccess(loginEntity, status);
                        } else {
                            // When the status means the session must be logged out, the caller
                            // gets no callback at all. Only other non-zero statuses are passed on,
                            // with a null object.
                            if (!needLogout(index, status)) {
                                result.onRequestSuccess(null, status);
                            }
                        }
                    }
                }), listener, map);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        // The same captured cookie is sent with the request, so the comparison in the handler
        // refers to the session this request actually used.
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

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
                    // Same reissue rule as the other session-bound calls. The cookie captured at
                    // build time is compared with the live one so that a reply obtained under an
                    // old session is never delivered.
                    if (error || !cookie.equals(getCookie(index))) {
                        getAllConferenceExtension(index, result);
                    } else {
                        if (status == 0) {
                            try {
                                AllConferenceExtensionEntity entity = (AllConferenceExtensionEntity)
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
                    // On error or a changed cookie, the request is sent again with the same
                    // arguments. The caller hears nothing until a reply arrives under an unchanged
                    // session.
                    if (error || !cookie.equals(getCookie(index))) {
                        getAudioConfStatus(index, conferenceExtension, result);
                    } else {
                        if (status == 0) {
                            try {
                                MultimediaConfStatusEntity multimediaConfStatusEntity =
                                        (MultimediaConfStatusEntity) IMJSONHelper.parseGson(object.getString(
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
        // Unlike the list queries, this request is tagged with its method name and recorded in
        // mRequestTag.
        request.setTag(method);
        mRequestTag.add(method);
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, result);
    }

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
                    // Reissues on error or a session change. Only a reply that was made under the
                    // cookie still current is parsed.
                    if (error || !cookie.equals(getCookie(index))) {
                        listMultimediaConfStatus(index, result);
                    } else {
                        if (status == 0) {
                            try {
                                ListMultimediaConfStatusEntity entity
                                        = (ListMultimediaConfStatusEntity)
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
                    // Reissues on error or a changed cookie, the same as the other list queries.
                    if (error || !cookie.equals(getCookie(index))) {
                        listConfStatus(index, result);
                    } else {
                        if (status == 0) {
                            try {
                                ListConfStatusEntity entity = (ListConfStatusEntity) IMJSONHelper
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
                    // A hangup is resent whenever the session changed in the meantime, so the
                    // server may receive it more than once.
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
     * Passes the status to PingManage, which decides whether it forces a logout for this index.
     * The log line prints the index, not the status its text names.
     */
    private boolean needLogout(int index, int status) {
        UCMLog.d("http", "needLogout status :" + index);
        return PingManage.instance(mContext).isCEINeedLogout(index, status);
    }

    public void getMcmTime(int index, String conf_number, boolean isVideo,
            ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        // The action depends on isVideo, but the method name, log tag and error label stay
        // "getMcmTime" in both cases.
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
                    // Reissued with the same isVideo flag, so the retry keeps using the same
                    // action, either getMcmTime or getConfTime.
                    if (error || !cookie.equals(getCookie(index))) {
                        getMcmTime(index, conf_number, isVideo, result);
                    } else {
                        if (status == 0) {
                            try {
                                // Both times come from the same "response" object, and both must
                                // be present. If either one is missing, JSONException is thrown
                                // and no partial result is delivered.
                                String start_time = new JSONObject(object.getString("response"))
                                        .getString(
                                                "start_time");
                                String cur_time = new JSONObject(object.getString("response"))
                                        .getString
                                                ("cur_time");
                                Map<String, String> time = new HashMap<>();
                                time.put("start_time", start_time);
                                time.put("cur_time", cur_time);
                                // The result is a map of the two raw time strings. Nothing here
                                // converts or compares them.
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
        // With no stored version, this returns without calling back, so the caller never hears
        // from the result.
        if (TextUtils.isEmpty(version)) {
            UCMLog.d("http", "getFWVersion  version is null !");
            return;
        }
        version = version.substring(0, version.lastIndexOf('.') + 1) + 'x';
        String url =
                String.format("https://fw.update-server.example/wave/desktop/download/ucm/%s/android/version.json", version);
        UCMLog.d("http", "getFWVersion url \uff1a" + url);

        Response.ErrorListener listener = getErrorListener(result, "getFWVersion");

        // This is a plain GET to a fixed update server, not the device root address, and no
        // session cookie is attached.
        CharsetStringRequest strRequest = new CharsetStringRequest(url, (message) -> {
            UCMLog.d("http", "getFWVersion :" + message);
            VersionInfo versionInfo = IMJSONHelper
                    .parseGson(message, VersionInfo.class);
            // A body that does not parse into VersionInfo yields null, and that is reported as an
            // error.
            if (versionInfo == null) {
                result.onRequestError("getFWVersion versionInfo is null");
            } else {
                result.onRequestSuccess(versionInfo, 0);
            }
        }, listener);

        mRequestQueue.add(strRequest);
    }

    public void transferHost(int dbIndex, String extension, String conf_number,
            String originator, ObjectRequestResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("action", "TransferHost");
        map.put("user_id", extension);
        // Like hangupRoom, this targets the mcm module. The new host's extension is sent as
        // "user_id".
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
                    // Like hangupRoom, a host transfer is resent after a session change and may
                    // reach the server more than once.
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
}
