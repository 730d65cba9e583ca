package com.cynonex.wave.ucm.network;

import android.text.TextUtils;
import com.android.volley.Response;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.meeting.entity.AudioBookIdEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.AudioMeetingDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.ImmDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoMeetingDetailEntity;
import com.cynonex.wave.ucm.ui.meeting.entity.VideoReservationIdEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleResult;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class HttpManager {
    
    public interface ObjectRequestResult {
        void onRequestSuccess(Object response, int messageCode);

        void onRequestError(String error);
    }
    
    /**
     * Fetches one video meeting by reservation id, or one history entry by log index when mHistory
     * is true. index selects the account whose cookie, session name and root address are used.
     */
    public void getVideoMeetingDetail(int index, boolean mHistory, String conf_id,
            final ObjectRequestResult result) {
        // The cookie is captured before the request is built so the response handler can compare
        // it with the current one and tell whether the session changed while the request was in
        // flight.
        final String mCookie = getCookie(index);
        Map<String, String> map = new HashMap<>();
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
                    
                    // A response is used only if the server did not flag the cookie and the
                    // session cookie is still the one this request was sent with. Otherwise the
                    // whole call is rebuilt from the start, which reads the current cookie and
                    // session name again, so the caller's callback fires once for the final
                    // attempt only.
                    if (!isCookieEnable && mCookie.equals(getCookie(index))) {
                        if (messageCode == 0) {
                            JSONObject mResponseObject = response.optJSONObject("response");
                            if (mResponseObject != null) {
                                VideoMeetingDetailEntity mVideoMeetingDetailEntity =
                                        IMJSONHelper.parseGson(mResponseObject.toString(),
                                                VideoMeetingDetailEntity.class);
                                // A history lookup returns its reservation under "log_index", so
                                // that object is parsed separately and set as the reservation id.
                                // The entity is parsed first, so a missing "log_index" leaves
                                // whatever the first parse produced.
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
                                // The entity can be null if Gson parsing fails, and it is still
                                // passed to the callback as a success.
                                result.onRequestSuccess(mVideoMeetingDetailEntity, messageCode);
                            } else {
                                // A zero code with no "response" object still counts as success
                                // and carries an empty ConferenceTime, so callers must check the
                                // object's type.
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        } else {
                            // On a non-zero code the callback gets an empty ConferenceTime unless
                            // needLogout handles the code, in which case the callback is never
                            // invoked.
                            if (!needLogout(index, messageCode)) {
                                result.onRequestSuccess(new ConferenceTime(), messageCode);
                            }
                        }
                    } else {
                        // The recursive call picks up the new cookie through getCookie(index) and
                        // reuses the same callback and arguments.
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
    
    /**
     * This is the audio counterpart of getVideoMeetingDetail. Live meetings are keyed by "bookid",
     * history entries by "log_index", and the history reservation is attached through setBookid.
     */
    public void getAudioMeetingDetail(int index, boolean mHistory, String conf_id,
            final ObjectRequestResult result) {
        final String mCookie = getCookie(index);
        Map<String, String> map = new HashMap<>();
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
    
    /**
     * Office meeting calls always use account 0. History entries carry their reservation under
     * "reservation_log" rather than "log_index", and it is set through setConference.
     */
    public void getOfficeMeetingDetail(String conf_id, boolean isHistory,
            final ObjectRequestResult result) {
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
    
    /**
     * Removes a physical reservation or a history entry. cancel_reason is sent only when it is
     * non-empty. The callback always receives null as its object, and success is judged by
     * messageCode alone.
     */
    public void deleteOfficeMeeting(String conf_id, String cancel_reason, boolean isHistory,
            final ObjectRequestResult result) {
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
    
    /**
     * Hangs up a running physical reservation on account 0. The callback receives null and the
     * server's messageCode.
     */
    public void endOfficeMeeting(String conf_id, final ObjectRequestResult result) {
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
    
    /**
     * Loads a Wave conference by id and maps the flat "log_index" record onto either the audio or
     * the video detail entity, depending on the type the server reports.
     */
    public void getWaveConferences(int index, boolean isVideo, String conf_id,
            final ObjectRequestResult result) {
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
                                // A missing "log_index" or an unparsable record is reported
                                // through onRequestError, not as a success with an empty object.
                                if (meetmeObject == null) {
                                    UCMLog.d("http", "getWaveConferences logIndex is null");
                                    result.onRequestError("logIndex is null");
                                    return;
                                }
                                String log_index = meetmeObject.toString();
                                // Link fields default to empty strings, so the video entity always
                                // receives non-null links.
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
                                // Only an exact "audio" type takes the audio path. Any other or
                                // missing type is treated as video.
                                if ("audio".equals(mEntity.getType())) {
                                    AudioMeetingDetailEntity mAudioMeetingDetailEntity =
                                            new AudioMeetingDetailEntity();
                                    // log_index is parsed a second time into the target type.
                                    // ImmDetailEntity names its fields differently, for example
                                    // extension versus confno or conf_number, and subject versus
                                    // confname, so those fields are copied across by hand.
                                    AudioBookIdEntity mBookIdEntity =
                                            IMJSONHelper.parseGson(log_index,
                                                    AudioBookIdEntity.class);
                                    // If this second parse returns null, the callback still
                                    // receives an audio entity, but its bookid is never set.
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
                                        // When isVideo is false the record is marked "inuse".
                                        // Otherwise the status comes from the parsed record as it
                                        // stands.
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
                                        // Links are set only when the reservation parsed, so a
                                        // failed parse yields an entity with no links and no
                                        // reservation.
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
    
    /**
     * Video deletes target a multimedia reservation and may carry cancel_reason. Audio deletes
     * target a meetme bookid and never send a reason.
     */
    public void deleteMeeting(int index, boolean isVideo, String conf_id,
            String cancel_reason, final ObjectRequestResult result) {
        final String mCookie = getCookie(index);
        Map<String, String> param = new HashMap<>();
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
                            // applyChanges runs only on code 0 and before the callback, so
                            // listeners see the applied state. needLogout is still checked
                            // afterwards.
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


    /**
     * Cancels the next occurrence of a reservation. conf_type is sent as "video" or "audio" based
     * on isVideo.
     */
    public void deleteNextMeeting(int index,boolean isVideo,String id, String conf_number,
                              String cancel_reason,
                              final ObjectRequestResult result) {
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
    
    /**
     * The caller's map is modified by setSessionName and reused unchanged on retry, so the session
     * name must be set again on each attempt.
     */
    public void scheduleConference(int accountIndex, Map<String, String> map,
            final ObjectRequestResult requestResult) {
        setSessionName(accountIndex, map);
        final String mCookie = getCookie(accountIndex);
        
        Response.ErrorListener error = getErrorListener(requestResult, "scheduleConference");

        // The body is sent as a URL-encoded query string through a JSON request, unlike the other
        // calls, which pass the map to BaseRequest.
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
                        if (messageCode == 0) {
                            JSONObject object = response.optJSONObject("response");
                            if (object != null) {
                                result = IMJSONHelper
                                        .parseGson(object.toString(), ScheduleResult.class);
                                requestResult.onRequestSuccess(result, messageCode);
                                // applyChanges runs after the callback, and only when code 0 came
                                // with a "response" object.
                                applyChanges(accountIndex);
                            } else {
                                requestResult.onRequestSuccess(new ScheduleResult(), messageCode);

                            }
                        } else {
                            // Error codes that do not force a logout still parse "response", so a
                            // ScheduleResult is delivered together with the non-zero code.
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

    /**
     * Joins the entries as key=value pairs separated by "&". Only values are URL-encoded as UTF-8;
     * keys are used as given. Order follows the map's iteration order, which a HashMap does not
     * fix. A null or empty map returns "".
     */
    public String map2QueryString(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        try {
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // An "&" is added before every pair except the first, so {a=1, b=x y} gives
                    // "a=1&b=x+y".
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
}
