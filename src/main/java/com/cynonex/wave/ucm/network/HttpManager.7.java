package com.cynonex.wave.ucm.network;

import com.android.volley.Response;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.bean.json.VoiceMailListModel;
import com.cynonex.wave.ucm.bean.json.VoiceMailModel;
import com.cynonex.wave.ucm.common.GsonUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.call.calls.CallsApiModel;
import com.cynonex.wave.ucm.ui.call.calls.CdrModel;
import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;
import com.cynonex.wave.ucm.ui.call.voicemail.UserVmStatusResponseModel;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailData;
import com.cynonex.wave.ucm.ui.call.voicemail.VoiceMailMarkReadApiModel;
import com.cynonex.wave.ucm.ui.setting.gds.bean.GDSByNumber;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the device's HTTP API. Each call captures the current session cookie, sends the request,
 * and on reply either resends it, stops for logout, or reports to the callback.
 */
public class HttpManager {

    /**
     * Result sink for every request. Success carries the parsed model or the raw JSON along with
     * the status code. Some paths end with neither callback being called.
     */
    public interface ObjectRequestResult {

        /**
         * status is the code passed to the response handler. It is 0 when the request was skipped
         * locally because there was nothing to send.
         */
        void onRequestSuccess(Object object, int status);

        void onRequestError(String errorMsg);
    }

    public void getGDSByNumber(
            int apiCallId,
            String gdsNumber,
            ObjectRequestResult callback) {
        String action = "getGDSByNumber";
        // The cookie is read once here and stored in the request and the response lambda. The
        // handler compares it against the live cookie to see whether the session changed while the
        // request was in flight.
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("gds_number", gdsNumber);
        // The session name is added last, so a resend issued from the response handler picks up
        // whatever session is current at that moment.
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

    /**
     * Response handler shared in shape by every request below. The order is resend check, then
     * logout check, then parse. Checking logout first would act on a reply that was sent under a
     * stale session.
     */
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
        // When the status leads to logout, the callback is never called, so callers must not wait
        // for a result in that case.
        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        try {
            // optJSONObject yields null rather than throwing when the key is missing. In that case
            // neither success nor error is reported.
            JSONObject responseObject = response.optJSONObject("response");
            if (null != responseObject) {
                GDSByNumber gdsByNumberModel = (GDSByNumber) IMJSONHelper.parseGson(responseObject.toString(),
                        GDSByNumber.class);
                callback.onRequestSuccess(gdsByNumberModel, statusCode);
            }
        } catch (Exception e) {
            // Any exception from parsing, including runtime ones, is turned into onRequestError
            // with the action name prefixed.
            UCMLog.printErrorLog("http", "getGDSByNumber", e);
            callback.onRequestError(action + " Exception:" + e);
        }
    }

    public void getAllVoiceMail(
            int apiCallId,
            String iDx,
            ObjectRequestResult callback) {
        String action = "listFile";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("type", "voicemails");
        // Page size is fixed at 20 and only page 1 is asked for. Paging is done through time_idx
        // instead.
        params.put("item_num", String.valueOf(20));
        params.put("sidx", "d");
        params.put("sord", "desc");
        params.put("page", "1");
        // A null index becomes "0", which is used for the first fetch.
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
        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            getAllVoiceMail(apiCallId, idx, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        try {
            // getJSONObject throws when "response" is missing. That is caught below and reported
            // as an error.
            JSONObject responseObject = response.getJSONObject("response");
            VoiceMailListModel VoiceMailListModel = GsonUtils.toObject(responseObject.toString(),
                    VoiceMailListModel.class);
            // A model without a list counts as failure, so a successful callback always carries a
            // non-null list.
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
        // With nothing to delete, success(null, 0) is reported without any network call. Callers
        // must accept a null result.
        if (null == voiceMailModelList || voiceMailModelList.isEmpty()) {
            callback.onRequestSuccess(null, 0);
            return;
        }

        String action = "removeFile";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        // The type is taken from the first entry only, so every model in the list is expected to
        // share the same directory type.
        params.put("type", voiceMailModelList.get(0).getDirType());

        StringBuilder file_name = new StringBuilder();
        StringBuilder id = new StringBuilder();
        for (VoiceMailModel model : voiceMailModelList) {
            // File names end with ",," and ids end with ",", and the trailing separators are kept.
            // For files a, b with ids 1, 2 this sends data "a,,b,," and msg_id "1,2,".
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
        if (needRetry || !cookie.equals(getCookie(apiCallId))) {
            deleteVoiceMail(apiCallId, voiceMailModelList, callback);
            return;
        }

        if (needLogout(apiCallId, statusCode)) {
            return;
        }

        UCMLog.d("http", action + " onRequestSuccess: " + response);
        // The raw reply is passed on unparsed. Whether anything was actually removed must be read
        // from the JSON by the caller.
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

        Map<String, List<VoiceMailModel>> voiceMailData = new HashMap<>();
        // Messages are grouped by directory type so that each type gets its own group of file
        // names. A null list here throws before any request is sent.
        for (VoiceMailData data : voiceMailDataList) {
            voiceMailData.computeIfAbsent(data.getModel()
                    .getDirType(), k -> new ArrayList<>())
                    .add(data.getModel());
        }

        StringBuilder type = new StringBuilder();
        StringBuilder filename = new StringBuilder();
        StringBuilder msgId = new StringBuilder();

        // Types and file groups are built in the same pass, so the n-th type lines up with the
        // n-th ";"-ended file group even though HashMap order is unspecified. Ids are not grouped.
        // For type A with f1, f2 (ids 1, 2) and type B with f3 (id 3): type "A;B;", filename
        // "f1,f2,;f3,;", msg_id "1,2,3,".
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
            // Only JSONException is caught here. A runtime failure inside GsonUtils.toList would
            // propagate out of the response handler.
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
        String action = "getUserVmStatus";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        // The extension is always the account at index 0, whatever apiCallId is.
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
            // Only JSONException is caught. Runtime exceptions from parsing are not turned into
            // onRequestError.
            JSONObject responseObject = response.getJSONObject("response");

            String responseString = responseObject.toString();
            UserVmStatusResponseModel apiModel = GsonUtils.toObject(responseString,
                    UserVmStatusResponseModel.class);

            // A reply without the status object is treated as a failure, so on success
            // getUserVmStatus() is non-null.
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
        String action = "getCallHistory";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        // start_acctid is the paging anchor and is sent as given. Page size is fixed at 20.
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

            // A missing list is replaced by an empty one, so callers can iterate without a null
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

        String action = "setCallHistoryStat";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("user_name", UCMConfig.getAccount(0));
        // unread 0 marks the history of account 0 as read.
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
        // The callback may be null here. Without one, the request only has its server-side effect.
        if (null != callback) {
            callback.onRequestSuccess(response, statusCode);
        }
    }

    public void deleteAllCallsHistory(
            int apiCallId,
            ObjectRequestResult callback) {
        // An empty list with deleteAll sends id "all" and no cdr_session.
        deleteCallsHistory(apiCallId, Collections.emptyList(), true, callback);
    }

    public void deleteMultiCallsHistory(
            int apiCallId,
            List<CdrModel> callsList,
            ObjectRequestResult callback) {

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
            StringBuilder id = new StringBuilder();
            StringBuilder session = new StringBuilder();
            for (CdrModel model : callsList) {
                id.append(model.getId()).append(',');
                session.append(model.getSession()).append(',');
            }
            // The trailing comma is removed only when something was appended. For ids 5, 7 with
            // sessions s1, s2 this sends "5,7" and "s1,s2". An empty list sends two empty strings.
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

        // A null model reports success(null, 0) without any request.
        if (null == recordingFileModel) {
            callback.onRequestSuccess(null, 0);
            return;
        }

        String action = "removeFile";
        String cookie = getCookie(apiCallId);

        Map<String, String> params = new HashMap<>();
        params.put("action", action);

        String type;

        // Voice recordings send the whole file name as data. SCA picks a different type.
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

        // type is set after both branches, so every request carries one.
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
        // The raw reply is returned. The caller reads the outcome from the JSON.
        callback.onRequestSuccess(response, statusCode);
    }

    public void checkRecordingFile(
            int apiCallId,
            RecordingFileModel recordingFileModel,
            boolean isVoice,
            boolean isVideo,
            boolean isSca,
            ObjectRequestResult callback) {

        // A null model reports success(null, 0) without contacting the server, the same as in
        // delete.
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

            // The name is split the same way as in deleteRecordingFile, so both requests address
            // the same file.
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
        // The raw reply is passed through. Whether the file exists must be read from it by the
        // caller.
        callback.onRequestSuccess(response, statusCode);
    }

}
