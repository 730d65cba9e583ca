package com.cynonex.wave.ucm.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceDayTime;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsData;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GdsModel;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues UCM API calls for an account. Most methods build an "action" parameter map, send it to
 * the account's root address with the account's cookie, and resend the whole call when the login
 * must be retried or the cookie changed while the request was in flight.
 */
public class HttpManager {
    private final Context mContext;

    private final RequestQueue mRequestQueue;

    /**
     * Tags that were recorded by hand. Only sendVerifyEmail and instanceMeeting add theirs here;
     * the other requests share the "http" tag.
     */
    private final Set<Object> mRequestTag = new HashSet<>();

    /**
     * Fire-and-forget: there is no caller callback, and the response is only logged unless the
     * call has to be resent.
     */
    public void applyChanges(int accountId) {
        Map<String, String> params = new HashMap<>();
        // The cookie is read before the request is built, so the response handler can tell whether
        // the session was replaced while this request was pending.
        String cookie = getCookie(accountId);
        params.put("action", "applyChanges");
        putSessionName(accountId, params);

        UCMLog.i("http", "applyChanges params: " + IMJSONHelper.toJson(params));
        Response.ErrorListener errorListener = getErrorListener("applyChanges");
        BaseRequest request = new BaseRequest(getRootAddr(accountId), new RootResponse(accountId, errorListener, ((object, code, needRetryLogin) -> {
            UCMLog.i("http", "applyChanges onResponse : " + object);
            // A retry calls this method again from the start, so it reads a fresh cookie and
            // session name instead of reusing the stale ones.
            if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                applyChanges(accountId);
            }
        })), errorListener, params);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(accountId, request, null);
    }

    /**
     * Callback for callers. What "response" holds differs by method: the raw JSON object, a parsed
     * entity, a string or null.
     */
    public interface ObjectRequestResult {
        void onRequestSuccess(Object response, int code);

        void onRequestError(String error);
    }

    /**
     * The caller's map is changed in place: the session name is added to it. The same map is
     * resent on retry, and putSessionName sets the session name again each time.
     */
    public void inviteRemoteMeeting(int accountId, Map<String, String> params, ObjectRequestResult result) {
        putSessionName(accountId, params);
        String cookie = getCookie(accountId);

        Response.ErrorListener errorListener = getErrorListener(result, "inviteRemoteMeeting");
        BaseRequest request = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (object, code, needRetryLogin) -> {
                    UCMLog.i("http", "inviteRemoteMeeting: " + object.toString());
                    if (needRetryLogin || !cookie.equals(getCookie(accountId))) {
                        inviteRemoteMeeting(accountId, params, result);
                    } else {
                        // If needLogout returns true for this code, the caller gets neither
                        // success nor error. Callers must not wait on a reply in that case.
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

    /**
     * Sent to the given base URL plus "/wavecgi" instead of an account's root address. There is no
     * cookie, no RootResponse handling and no login retry, because no account session is needed
     * yet.
     */
    public void sendVerifyEmail(String url, String account, ObjectRequestResult result) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "sendVerifyEmail");
        params.put("user_name", account);

        UCMLog.d("http", "sendVerifyEmail : " + url);

        Response.ErrorListener errorListener = getErrorListener(result, "sendVerifyEmail");

        BaseRequest request = new BaseRequest(url + "/wavecgi",
                (Response.Listener<JSONObject>) response -> {
                    UCMLog.i("http", "sendVerifyEmail response: " + response.toString());
                    // A missing "status" field becomes -1, so it counts as a failure code.
                    int code = response.optInt("status", -1);
                    if (code == 0) {
                        try {
                            JSONObject object = new JSONObject(response.getString("response"));
                            // The "response" field is a JSON string that is parsed a second time.
                            // A missing "verify_code" gives "" rather than null.
                            result.onRequestSuccess(object.optString("verify_code", ""), code);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "sendVerifyEmail JSONException", e);
                            result.onRequestError("sendVerifyEmail error :" + e);
                        }
                    } else {
                        // Non-zero status is reported through onRequestSuccess with a null value.
                        // Callers must check the code, not just which callback ran.
                        result.onRequestSuccess(null, code);
                    }
                }, errorListener, params);
        request.setTag("sendVerifyEmail");
        // The tag is recorded so this request can be found by its own tag, not only under the
        // shared "http" tag.
        mRequestTag.add("sendVerifyEmail");
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    /**
     * Turns the current N-way call into a server-side meeting. On success the local N-way lines
     * are ended and the participant map is kept on the source line.
     */
    public void redirectNWay(int accountId, int srcLineIndex, List<Integer> lines, Map<String, Object> nWayConfUsers, String members, boolean isPin, ObjectRequestResult result) {
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("Channel", members);
        params.put("action", "addMeetNowForGeneral");
        if (isPin) {
            params.put("is_sfu", "yes");
        }
        // Uses the current time in milliseconds as a reservation id, so each call or retry sends a
        // new id.
        params.put("reservation_id", String.valueOf(System.currentTimeMillis()));
        // The subject is the localized default subject formatted with this device's account name.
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
                    if (code == 0) {
                        LineObj srcLineObj = LineStatusBase.instance().getLineObj(srcLineIndex);
                        // The users are attached only if the source line is still in a non-zero
                        // state. The listed N-way lines are ended in either case.
                        if (srcLineObj.mState != 0) {
                            srcLineObj.mNWayConfUsers = nWayConfUsers;
                        }
                        LineStatusBase.instance().endNWayConfLines(lines);
                        StatisticsManager.instance(mContext).createInstantMeeting();
                    }
                    // The caller is told the outcome with a null value for both success and
                    // failure codes. Only code 0 changes the line state or statistics.
                    result.onRequestSuccess(null, code);
                }
            }
        }), errorListener, params);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(accountId, request, result);
    }

    /**
     * Code 0 counts as both a chat meeting and an instant meeting in statistics.
     */
    public void createChatMeeting(int accountId, Map<String, String> params, ObjectRequestResult result) {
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
        putSessionName(accountId, params);
        String cookie = getCookie(accountId);
        // Errors and logs use the label "getImConfInfo" even though the method is named
        // queryBindConf.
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

    /**
     * Creates an instant meeting. "is_sfu" is always "yes" here, while redirectNWay sets it only
     * for pinned calls.
     */
    public void instanceMeeting(int accountId, String name, String members, ObjectRequestResult result) {
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("subject", name);
        params.put("action", "addMeetNowForGeneral");
        params.put("reservation_id", String.valueOf(System.currentTimeMillis()));
        // Members are sent only when non-empty, so an empty or null string creates a meeting
        // without a member list.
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
                                    // On code 0 the "response" field is a JSON string. A missing
                                    // "new_conf_num" gives "" to the caller.
                                    JSONObject responseObject = new JSONObject(object.getString("response"));
                                    String confNumber = responseObject.optString("new_conf_num", "");
                                    // The caller is notified before the statistics are updated. A
                                    // parse failure skips both and reports onRequestError instead.
                                    result.onRequestSuccess(confNumber, code);
                                    StatisticsManager.instance(mContext).createInstantMeeting();
                                } catch (JSONException e) {
                                    UCMLog.printErrorLog("http", "instanceMeeting JSONException", e);
                                    result.onRequestError(e.toString());
                                }
                            } else {
                                // For a non-zero code the conference number is null.
                                result.onRequestSuccess(null, code);
                            }
                        }
                    }
                }))
                , errorListener, params);
        // Uses its own tag and records it, unlike the shared "http" tag.
        request.setTag("instanceMeeting");
        mRequestTag.add("instanceMeeting");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(accountId, request, result);
    }

    public void getPublicMeetingRoom(int accountId, Map<String, String> params, ObjectRequestResult result) {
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
                        // Code 0 is delivered without asking needLogout. Other codes go through
                        // needLogout first.
                        if (code == 0) {
                            JSONObject jsonObject = object.optJSONObject("response");
                            // When "response" is absent, an empty ConferenceDayTime is delivered,
                            // so the caller never receives null on code 0.
                            if (jsonObject != null) {
                                ConferenceDayTime entity = IMJSONHelper.parseGson(jsonObject.toString(), ConferenceDayTime.class);
                                result.onRequestSuccess(entity, code);
                            } else {
                                result.onRequestSuccess(new ConferenceDayTime(), code);
                            }
                        } else if (!needLogout(accountId, code)) {
                            // For a failure code that does not need a logout, the caller still
                            // gets an empty entity, not an error.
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
        // The extension always comes from account slot 0, while the cookie and session come from
        // accountId.
        String username = UCMConfig.getAccount(0);
        Map<String, String> params = new HashMap<>();
        params.put("action", "updateWaveStatus");
        params.put("im_dnd", isDoNotDisturb ? "yes" : "no");
        params.put("extension", username);

        putSessionName(accountId, params);
        // Logged and labelled as "updateSIPAccount", though the action sent is "updateWaveStatus".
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
        String cookie = getCookie(accountId);
        Map<String, String> params = new HashMap<>();
        params.put("action", "listGDS");
        UCMConfig ucmConfig = UCMConfig.instance();
        // The extension is taken from account slot 0, the same as in the other GDS calls.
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
                            try {
                                // A missing "response" object or "gds" array throws inside this
                                // try, so the caller gets onRequestError instead of a crash.
                                JSONObject response = object.getJSONObject("response");
                                List<GdsModel> list = GsonUtils.toList(response.getJSONArray("gds").toString(), GdsModel.class);
                                // A null list from GsonUtils.toList is reported as the error "list
                                // null".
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
        // Only an update sends "gds_id". An add leaves it to the server.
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

        // The member list is sent as one JSON string inside a single form parameter.
        params.put("members", GsonUtils.toJson(gdsModel.getGdsMember()));
        putSessionName(accountId, params);
        UCMLog.d("http", method + " :" + gdsModel.getGdsId());

        // Log lines and error labels use the chosen action name, so adds and updates can be told
        // apart.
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

        // Each id is followed by a comma, for example ids 3 and 7 give "3,7,". An empty list sends
        // "".
        StringBuilder ids = new StringBuilder();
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
                // The retry reuses the same list, so the ids are built again from the current
                // models.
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
}
