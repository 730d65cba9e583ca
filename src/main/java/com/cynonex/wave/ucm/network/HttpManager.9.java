package com.cynonex.wave.ucm.network;

import android.content.Context;
import android.text.TextUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.wave.ucm.bean.json.MeetingPreparationsEntity;
import com.cynonex.wave.ucm.bean.json.RegisterDeviceInfoEntity;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.entity.HAInfoBean;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceBase;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private final Context mContext;

    private final RequestQueue mRequestQueue;


    private final Set<Object> mRequestTag = new HashSet<>();



    /**
     * Fetches the preparations for a conference. reservation_id is sent only when non-empty, so
     * null and "" both omit the parameter.
     */
    public void getMeetingPreparations(int accountId, String conf_number, String reservation_id, ObjectRequestResult requestResult) {

        Map<String, String> param = new HashMap<>();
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

        // The cookie captured here is the one the request sends. The response handler compares it
        // with the live cookie to detect a re-login that happened during the call.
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


        // Retry from scratch when the root response asks to fall back to HTTP, or when the
        // account's cookie changed while this request was in flight. The retry rebuilds the
        // request with the current cookie and session name, and the same callback gets the
        // eventual result. A response in either state is never reported.
        if (needHttp || !requestCookie.equals(getCookie(accountId))) {
            getMeetingPreparations(accountId, conf_number, reservation_id, requestResult);
            return;
        }

        if (errorCode == 0) {
            JSONObject jsonObject = response.optJSONObject("response");
            if (jsonObject != null) {
                // A success without a "response" object still yields a non-null entity, so callers
                // can read fields without a null check.
                requestResult.onRequestSuccess(IMJSONHelper.parseGson(jsonObject.toString(), MeetingPreparationsEntity.class), errorCode);
            } else {
                requestResult.onRequestSuccess(new MeetingPreparationsEntity(), errorCode);
            }
        } else {
            // needLogout takes over error codes that end the session. The caller is then never
            // called back. Any other non-zero code is reported through onRequestSuccess with an
            // empty entity and the code, not through onRequestError.
            if (!needLogout(accountId, errorCode)) {
                requestResult.onRequestSuccess(new MeetingPreparationsEntity(), errorCode);
            }
        }
    }

    public void logoutWebUser(String qr_id, ObjectRequestResult requestResult) {
        // Always runs against account 0, for the cookie, the session name and the server address
        // alike.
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

            // Same stale-cookie and HTTP-fallback retry as the other session requests, re-entering
            // with the original qr_id and callback.
            if (needHttp || !requestCookie.equals(getCookie(accountId))) {
                logoutWebUser(qr_id, requestResult);
                return;
            }

            // Both success and non-logout errors go through onRequestSuccess with a null object;
            // the error code is the only thing that tells them apart.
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

    /**
     * Reads the server's HTTP settings and stores them for this account. requestResult may be
     * null, so this can run as a fire-and-forget refresh.
     */
    public void getHttpServer(int accountId, ObjectRequestResult requestResult) {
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


            // When the error code forces a logout, nothing is stored and no callback fires. Any
            // other error code falls through and is reported as a null result below.
            if (needLogout(accountId, errorCode)) {
                return;
            }

            JSONObject jsonObject = response.optJSONObject("response");
            if (jsonObject != null) {
                JSONObject object = jsonObject.optJSONObject("httpserver");
                if (object != null) {
                    // optString yields "" when the key is absent, so an empty public URL is stored
                    // and reported instead of null.
                    String web_public_url = object.optString("web_public_url");
                    SharePreferenceUtil.setPublicWebUrl(mContext, accountId, web_public_url);
                    String string = object.toString();
                    setHttpServer(accountId, string);
                    // Account 0 also has its server block kept in the user-level preference.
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
        // An empty conf_type is sent when query_all is false; the key itself is always present.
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
        // The cookie always comes from account 0, while the session name and the address come from
        // accountId. For any other account, the cookie sent can differ from that account's cookie.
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

        // There is no stale-cookie retry here and callBack is never invoked on a response. The
        // list is only written to the time zone file, and callBack can hear only from the error
        // listener.
        BaseRequest baseUCMRequest = new BaseRequest(getRootAddr(accountId),
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {

                    UCMLog.d("http", "getTimeZoneList code: " + errorCode);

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
                // "response" holds a JSON string, and its user_name field holds another JSON
                // string, so it is parsed twice. A missing user_name yields "". That fails to
                // parse and is reported through onRequestError.
                String s = new JSONObject(response.getString("response")).optString("user_name", "");
                String s1 = new JSONObject(s).optString("user_id", "");
                UCMLog.d("http", "userId :" + s1);

                requestResult.onRequestSuccess(s1, 0);
            } catch (JSONException e) {
                UCMLog.printErrorLog("http", "getUser", e);
                requestResult.onRequestError("getUser exception :" + e);
            }
        } else {
            // A non-zero code that does not force a logout is passed on with a null id.
            // modifyPassword relays it unchanged.
            requestResult.onRequestSuccess(null, errorCode);
        }
    }

    private void updateUser(int accountId, String userId, String oldPassword, String newPassword, ObjectRequestResult requestResult) {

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

        // Only failures are reported here
        if (errorCode != 0) {
            requestResult.onRequestSuccess(null, errorCode);
        }
    }

    /**
     * Requests the server info without sending the cookie and reports only whether it succeeded.
     *
     * @param accountId     account id
     * @param requestResult result
     */
    public void getInfoWithoutCookie(int accountId, ObjectRequestResult requestResult) {

        Map<String, String> param = new HashMap<>();
        param.put("action", "getInfo");

        UCMLog.d("http", "getInfo: " + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getInfo");

        String url = getRootAddr(accountId);

        // No cookie and no session name are sent, and addRequest is bypassed by adding straight to
        // the queue. The only outcome reported is success with null or onRequestError(null).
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

        Map<String, String> param = new HashMap<>();
        param.put("action", "getInfo");

        UCMLog.d("http", "getInfo: " + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getInfo");

        String url = getRootAddr(accountId);

        // This request also carries no cookie or session and goes straight to the queue. It stores
        // prog_version for the account on success.
        BaseRequest request = new BaseRequest(url,
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
                    UCMLog.d("http", "getInfo response: " + response.toString());
                    if (errorCode == 0) {
                        try {
                            String version = new JSONObject(response.getString("response")).optString("prog_version", "");
                            setUcmVersion(accountId, version);
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getInfo", e);
                            requestResult.onRequestError("getInfo exception :" + e);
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
        Map<String, String> param = new HashMap<>();
        param.put("action", "getInfo");

        UCMLog.d("http", "getHAInfo: " + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getHAInfo");

        UCMLog.d("http", "getHAInfo server:" + getRootAddr(ip));
        // Addressed by ip rather than by the account's stored server. accountId is only passed to
        // RootResponse.
        BaseRequest request = new BaseRequest(getRootAddr(ip),
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
                    UCMLog.d("http", "getHAInfo response: " + response.toString());
                    HAInfoBean haInfoBean = null;

                    if (errorCode == 0) {
                        try {
                            haInfoBean = IMJSONHelper.parseGson(response.getString("response"), HAInfoBean.class);
                            // A result counts as HA info only when both the primary and the
                            // secondary maps are non-empty. Anything less is reported as null with
                            // code 0.
                            if (haInfoBean == null || haInfoBean.getPrimaryMap().isEmpty() ||
                                    haInfoBean.getSecondaryMap().isEmpty()) {
                                haInfoBean = null;
                            }
                        } catch (JSONException e) {
                            UCMLog.printErrorLog("http", "getHAInfo", e);
                            requestResult.onRequestError("getHAInfo exception :" + e);
                        }
                    }
                    // Always called, even after a parse error has already gone to onRequestError.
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
        Map<String, String> param = new HashMap<>();
        param.put("action", "getInfo");

        UCMLog.d("http", "checkServerConnectivity server: " + ip + ", param: " + param);

        Response.ErrorListener errorListener = getErrorListener(requestResult, "checkServerConnectivity");
        BaseRequest request = new BaseRequest(getRootAddr(ip),
                new RootResponse(accountId, errorListener, (response, errorCode, needHttp) -> {
                    UCMLog.d("http", "checkServerConnectivity server: " + ip + " , response :" + response.toString());
                    // The ip is echoed back so that one callback can tell apart answers from
                    // several servers probed at once.
                    if (requestResult != null) {
                        requestResult.onRequestSuccess(ip, errorCode);
                    }
                }), errorListener, param);

        // A dedicated tag, so that cancelCheckHASever can drop every pending probe without
        // touching the "http"-tagged requests.
        String tag = "checkServerConnectivity";
        request.setTag(tag);

        mRequestTag.add(tag);
        request.setRetryPolicy(new DefaultRetryPolicy());
        mRequestQueue.add(request);
    }

    /**
     * Cancels only the requests tagged by checkServerConnectivity. Their callbacks do not run
     * after cancellation.
     */
    public void cancelCheckHASever() {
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

        // Chains getUser into updateUser. The id resolved by getUser feeds the update, and
        // updateUser reports to the original callBack directly.
        ObjectRequestResult objectRequestResult = new ObjectRequestResult() {
            @Override
            public void onRequestError(String errorMsg) {
                callBack.onRequestError(errorMsg);
            }

            @Override
            public void onRequestSuccess(Object object, int errorCode) {
                if (errorCode == 0) {
                    // The object is the user_id string from onGetUserResponse. It may be "" if the
                    // server omitted it.
                    updateUser(accountId, (String) object, oldPassword, newPassword, callBack);
                } else {
                    callBack.onRequestSuccess(null, errorCode);
                }
            }
        };

        getUser(accountId, userId, objectRequestResult);
    }


    private void saveTimeZoneData(int accountId, JSONArray jsonArray) {
        // Runs off the calling thread. The file name and the stored version both come from the
        // account's current time zone version. The preference is updated only after the file has
        // been written.
        ThreadManager.execute(() -> {
            String timeZoneVersion = getInfo(accountId).getTimeZoneVersion();

            File file = FileUtil.getTimeZoneFile(mContext, timeZoneVersion);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(jsonArray.toString().getBytes(StandardCharsets.UTF_8));
                fileOutputStream.flush();
                fileOutputStream.close();

                UCMLog.d("http", "saveTimeZoneData update time zone version: " + timeZoneVersion);
                SharePreferenceUtil.updateTimeZoneVersion(mContext, timeZoneVersion);

            } catch (IOException e) {
                // An IOException is rethrown unchecked inside the background task, so the version
                // preference is then left unchanged.
                throw new RuntimeException(e);
            }
        });
    }

    public void getWavePluginList(ObjectRequestResult requestResult) {

        Response.ErrorListener errorListener = getErrorListener(requestResult, "getWavePluginList");

        // A plain string request to a fixed address, with no cookie, session or retry policy set.
        // It does not go through addRequest.
        CharsetStringRequest request = new CharsetStringRequest("https://plugins.example/app/v1.0/plugin/list",
                response -> {
                    UCMLog.d("http", "getWavePluginList: " + response);
                    Plugins plugins = IMJSONHelper.parseGson(response, Plugins.class);
                    // Unparseable JSON and a non-zero errorCode in the body are both reported by
                    // passing the raw response text to onRequestError.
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
        UCMLog.d("http", "logout1 response: " + response.toString());

        // A retry re-sends the same logout_session with the fresh cookie.
        if (needHttp || !requestCookie.equals(getCookie(accountId))) {
            logout(accountId, logOutSession, callBack);
            return;
        }

        // Success and non-logout errors both arrive through onRequestSuccess(null, code).
        if (!needLogout(accountId, errorCode)) {
            callBack.onRequestSuccess(null, errorCode);
        }
    }


    public interface IRequestResult {
        void onRequestSuccess(JSONObject response, int errorCode);

        void onRequestError(String errorMessage);

    }

    public interface ObjectRequestResult {

        void onRequestSuccess(Object object, int errorCode);

        void onRequestError(String errorMessage);

    }


}
