package com.cynonex.wave.ucm.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.bean.UcmTimeSettingsApiModel;
import com.cynonex.wave.ucm.bean.json.ConferenceAbsenteesEntity;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.setting.ipc.bean.IpcModel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class HttpManager {
    private final Context mContext;
    private final RequestQueue mRequestQueue;
    public interface ObjectRequestResult {
        void onRequestSuccess(Object entity, int retCode);
        void onRequestError(String errorMessage);
    }

    public interface IRequestResult {
        void onRequestSuccess(JSONObject entity, int retCode);
        void onRequestError(String errorMessage);
    }

    /**
     * Get the absentees of a multimedia conference
     */
    public void listMultimediaConferenceAbsentees(int serverIndex, String confNumber, ObjectRequestResult result) {
        // The cookie is captured before the request is built so the response handler can detect a
        // session change that happened while the request was in flight.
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

            // If the server reports this was the last attempt or the session cookie changed since
            // the request was built, the whole call is rebuilt and resent with the current cookie
            // and session name instead of trusting this response; there is no retry limit here, so
            // a cookie that keeps changing keeps the loop going.
            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                listMultimediaConferenceAbsentees(serverIndex, confNumber, result);
                return;
            }

            // needLogout is checked before any success callback, so a code that triggers logout
            // never reaches the caller; the later needLogout check in the else branch therefore
            // only sees codes that already passed this one.
            if (needLogout(serverIndex, retCode)) return;

            if (retCode == 0) {
                JSONObject responseJson = response.optJSONObject("response");
                if (responseJson != null) {
                    ConferenceAbsenteesEntity absenteesEntity = (ConferenceAbsenteesEntity) IMJSONHelper.parseGson(responseJson.toString(), ConferenceAbsenteesEntity.class);
                    result.onRequestSuccess(absenteesEntity, retCode);
                } else {
                    // A success code with no "response" object still yields an empty entity, so
                    // callers never get null on code 0.
                    result.onRequestSuccess(new ConferenceAbsenteesEntity(), retCode);
                }
            } else {
                if (!needLogout(serverIndex, retCode)) {
                    // Non-zero codes are reported through onRequestSuccess with an empty entity,
                    // not onRequestError; callers must check retCode themselves.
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
        // The request carries the same cookie that the response handler compares against, so these
        // two must stay in step.
        request.setSendCookie(startCookie);
        request.setRetryPolicy(new DefaultRetryPolicy());
        addRequest(serverIndex, request, result);
    }

    /**
     * Invite participants to a conference/meeting
     */
    public void inviteMeetingUserAndMail(int serverIndex, String inviter, String id, String userId,
                                         String meetingId, ObjectRequestResult result) {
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
            // Same session check as the other calls: a changed cookie or a last-attempt flag means
            // this result belongs to a stale session, so the invite is sent again.
            if (isLast || !startCookie.equals(getCookie(serverIndex))) {
                // session changed, try again
                inviteMeetingUserAndMail(serverIndex, inviter, id, userId, meetingId, result);
                return;
            }

            if (!needLogout(serverIndex, retCode)) {
                // The invite result has no body worth parsing; only retCode tells the caller
                // whether it worked.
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
        // The agree flag picks between two server actions; the rest of the parameters are
        // identical for both.
        String action = agree ? "ConfAllowExtendTime" : "ConfRejectExtendTime";
        Map<String, String> map = new HashMap<>();

        map.put("action", action);
        map.put("conf_number", id);
        map.put("user_id", userId);
        // The same user id is sent as both user_id and originator.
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
        String action = "getUserIPClist";

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        // The extension always comes from account slot 0, even when serverIndex points at another
        // server.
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
                    // A missing "response" object or "ipcList" array throws and is reported
                    // through onRequestError with the exception text.
                    List<IpcModel> list = GsonUtils.toList(result.getJSONArray("ipcList").toString(), IpcModel.class);
                    // GsonUtils.toList can return null, which is reported as an error rather than
                    // an empty list.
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
                    // Non-zero codes pass a null list to onRequestSuccess, so callers must handle
                    // null there.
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
        // The cancel flag switches between setting and cancelling a layout; the layout value is
        // still sent when cancelling.
        String action = cancel ? "ConfCancelLayout" : "ConfSetLayout";

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("conf_number", id);
        map.put("user_id", userId);
        map.put("originator", originator);
        map.put("module-type", "mcm");
        map.put("layout", layout);

        putSessionName(serverIndex, map);

        // The error listener and logs use the tag "setConfFocus", not this method's name.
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
        String action = cancel ? "ConfCancelUserPermission" : "ConfSetUserPermission";

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("conf_number", id);
        map.put("originator", userId);
        // Permission type is fixed to mute; only the action changes between set and cancel.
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
        // A null listener is allowed; the error is still logged. The caller receives
        // error.getMessage(), which may be null, while the log holds the full error text.
        return error -> {
            String errorMessage = methodName + " VolleyError : --> " + error.toString();
            UCMLog.e("http", errorMessage);
            if (requestResult != null) {
                requestResult.onRequestError(error.getMessage());
            }
        };

    }

    private Response.ErrorListener getErrorListener(final ObjectRequestResult requestResult, final String methodName) {
        return error -> {
            String errorMessage = methodName + " VolleyError : --> " + error.toString();
            UCMLog.e("http", errorMessage);
            if (requestResult != null) {
                requestResult.onRequestError(error.getMessage());
            }
        };

    }

    /**
     * Log-only variant for requests whose caller does not need to hear about failures.
     */
    private Response.ErrorListener getErrorListener(final String methodName) {
        return error -> UCMLog.e("http", "onErrorResponse " + methodName + ": " + error.toString());
    }

    // Queue the request only when re-login is allowed; otherwise report it as not sent
    private void addRequest(int serverIndex, Request<JSONObject> request, ObjectRequestResult result) {
        // canReLogin may be null, which is treated like false; only an explicit true lets the
        // request be queued.
        Boolean canReLogin = PingManage.instance(mContext).canReLogin(serverIndex);
        if (canReLogin != null && canReLogin) {
            mRequestQueue.add(request);
        } else {
            UCMLog.d("http", "addRequest relogining!" + canReLogin);
            if (result != null) {
                // -10001 marks a request that was never sent because re-login is not allowed; it
                // arrives through onRequestSuccess with a null entity, so callers tell it apart
                // only by the code.
                result.onRequestSuccess(null, -10001);
            }
        }
    }

    /**
     * 获取离线会议列表
     */
    public void getListPhysicalConference(int serverIndex, ObjectRequestResult requestResult) {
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

            // Unlike the calls above, code 0 is parsed here without a needLogout check first;
            // needLogout is only consulted for non-zero codes.
            if (retCode == 0) {
                try {
                    JSONObject jsonObject = response.getJSONObject("response");
                    List<OfflineConferenceTime.OfflineTimeEntity> list = GsonUtils.toList(jsonObject.getJSONArray("conference").toString(), OfflineConferenceTime.OfflineTimeEntity.class);
                    // The parsed list is passed on even if GsonUtils.toList returned null.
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
        String action = "listPhysicalConfTimeInfo";
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("start_time", from);
        map.put("end_time", to);

        // conf_id is optional; an empty or null id asks for time info without filtering by
        // conference.
        if (!TextUtils.isEmpty(id)) map.put("conf_id", id);

        putSessionName(serverIndex, map);


        // The request map is logged twice, once as JSON through Log and once through UCMLog.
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
                // Code 0 without a "response" object is treated as an error, unlike the absentee
                // list which returns an empty entity.
                if (responseJson == null) {
                    result.onRequestError("response data null");
                    return;
                }

                try {
                    OfflineConferenceTime offlineConferenceTime = (OfflineConferenceTime) IMJSONHelper.parseGson(responseJson.toString(), OfflineConferenceTime.class);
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

        String action = "deleteOncePhysicalConferenceReservation";
        Map<String, String> map = new HashMap<>();

        map.put("action", action);
        map.put("reservation_id", reservationId);

        // cancel_reason is only sent when non-empty.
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
        String action = "getTimeSettings";

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        // date_format and time_format are sent as empty strings to request both values from the
        // server.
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
                    // Every callback here is null-checked, so this call may be made with a null
                    // result and still run.
                    if (result != null) result.onRequestError("response data null");
                    return;
                }

                try {
                    UcmTimeSettingsApiModel model = GsonUtils.toObject(responseJson.toString(), UcmTimeSettingsApiModel.class);
                    // A null model from GsonUtils.toObject is reported as an error instead of
                    // being passed to the caller.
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
        String action = "getTmpLoginToken";
        Map<String, String> map = new HashMap<>();
        // The token is requested for account slot 0 regardless of serverIndex.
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
                    // optString returns an empty string when tmp_token is absent, so a missing
                    // token is still reported as success with code 0.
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
}
