package com.cynonex.wave.ucm.network;

import android.text.TextUtils;
import com.android.volley.Response;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.bean.json.AutoRecordEntity;
import com.cynonex.wave.ucm.bean.json.InviteLinkEntity;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceBase;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
    private final Set<Object> mRequestTag = new HashSet<>();

    public interface ObjectRequestResult {
        void onRequestError(String error);

        void onRequestSuccess(Object result, int code);
    }

    /**
     * Asks the server to toggle automatic recording for a conference room on account slot index.
     * On success the listener gets an AutoRecordEntity parsed from the "response" string; on a
     * parse failure it gets an error message instead.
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

        // The callback compares the cookie captured when this request was built with the current
        // one for the same index. If a resend is flagged or the cookie has changed since, the
        // whole method is called again, so a fresh map, session name and cookie are read and no
        // result from this reply reaches the listener.
        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "ToggleAutoRecord response: " + response1.toString());
            // resend when flagged or when the session cookie has changed meanwhile
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                ToggleAutoRecord(index, user_id, roomNumber, listener);
                return;
            }

            // An actionTag of 0 is the only case that carries a payload to parse; any other tag
            // goes through needLogout first.
            if (actionTag == 0) {
                try {
                    // getString throws JSONException when "response" is absent or null, and that
                    // ends up in onRequestError rather than a success with null.
                    String recordJsonStr = response1.getString("response");
                    AutoRecordEntity result = IMJSONHelper.parseGson(recordJsonStr, AutoRecordEntity.class);
                    listener.onRequestSuccess(result, actionTag);
                } catch (JSONException e) {
                    UCMLog.printErrorLog("http", "ToggleAutoRecord JSONException", e);
                    listener.onRequestError("ToggleAutoRecord JSONException :" + e);
                }
            } else {
                // When needLogout returns true the listener is never called for this request, so
                // callers must not wait on it in that case.
                boolean is_ucm_responsed = needLogout(index, actionTag);
                if (!is_ucm_responsed) {
                    listener.onRequestSuccess(null, actionTag);
                }
            }
        });
        // Every request posts to the root address for the same index whose cookie was captured
        // above, so the address and the session match.
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, getAutoRecord);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);

        // addRequest also receives the listener, so the request is queued per account index rather
        // than globally.
        addRequest(index, request, listener);
    }

    /**
     * Sends an audio mute change for one participant. The action is picked from isMuted, and the
     * map is filled from the parameters exactly as placed here; the server keys must stay as they
     * are.
     */
    public void muteUserAudio(int index, boolean isMuted, String confRoom, String userName, String originator, final ObjectRequestResult listener) {
        Map<String, String> muteUser = new HashMap<>();
        muteUser.put("action", isMuted ? "UnmuteUserAudio" : "MuteUserAudio");
        muteUser.put("user_id", confRoom);
        muteUser.put("module-type", "mcm");
        muteUser.put("conf_number", userName);
        muteUser.put("originator", originator);
        putSessionName(index, muteUser);
        UCMLog.d("http", "muteUserAudio map :" + muteUser);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "muteUserAudio");

        // Same resend rule as the other calls: a flagged resend or a changed cookie re-enters this
        // method with the same arguments.
        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "muteUserAudio response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                muteUserAudio(index, isMuted, confRoom, userName, originator, listener);
                return;
            }

            boolean is_ucm_responsed = needLogout(index, actionTag);
            if (!is_ucm_responsed) {
                listener.onRequestSuccess(null, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, muteUser);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Mutes or unmutes audio for the whole room by sending the literal user_id "participants" in
     * place of a single user.
     */
    public void muteConfAudio(int index, boolean isMuted, String roomNumber, String originator, final ObjectRequestResult listener) {
        Map<String, String> muteConf = new HashMap<>();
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

        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "muteConfAudio response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                muteConfAudio(index, isMuted, roomNumber, originator, listener);
                return;
            }

            boolean is_ucm_responsed = needLogout(index, actionTag);
            if (!is_ucm_responsed) {
                // On success the listener receives the isMuted flag that was passed in, boxed as a
                // Boolean, not data from the reply.
                listener.onRequestSuccess(isMuted, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, muteConf);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Locks or unlocks a room, with the action chosen from isLocked. The listener gets isLocked
     * back as its result.
     */
    public void lockRoom(int index, boolean isLocked, String roomNumber, String originator, final ObjectRequestResult listener) {
        Map<String, String> lockRoom = new HashMap<>();
        lockRoom.put("action", isLocked ? "UnlockRoom" : "LockRoom");
        lockRoom.put("module-type", "mcm");
        lockRoom.put("conf_number", roomNumber);
        lockRoom.put("originator", originator);
        putSessionName(index, lockRoom);
        UCMLog.d("http", "lockRoom map :" + lockRoom);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "lockRoom");

        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "lockRoom response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                lockRoom(index, isLocked, roomNumber, originator, listener);
                return;
            }
            boolean is_ucm_responsed = needLogout(index, actionTag);
            if (!is_ucm_responsed) {
                listener.onRequestSuccess(isLocked, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, lockRoom);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Renames a participant. This call uses the "conf-room" and "conf-user" keys and sends no
     * "module-type", unlike the MuteUserAudio style calls.
     */
    public void updateName(int index, String newName, String participantName, String roomNumber, String originator, final ObjectRequestResult listener) {
        Map<String, String> updateName = new HashMap<>();
        updateName.put("name", newName);
        updateName.put("action", "renameuser");
        updateName.put("conf-room", roomNumber);
        updateName.put("conf-user", participantName);
        updateName.put("originator", originator);
        putSessionName(index, updateName);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "updateName");

        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "renameuser response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                updateName(index, newName, participantName, roomNumber, originator, listener);
                return;
            }

            boolean is_ucm_responsed = needLogout(index, actionTag);
            if (!is_ucm_responsed) {
                listener.onRequestSuccess(null, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, updateName);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Retrieves host rights with the host PIN. The two branches use different action spellings and
     * key sets ("conf-room"/"conf-user" against "conf_number"/"user_id" plus "module-type"), so
     * isMcm decides which one the server sees.
     */
    public void hostMeeting(int index, boolean isMcm, String hostPassword, String participantName, String roomNumber, final ObjectRequestResult listener) {
        Map<String, String> hostMeeting = new HashMap<>();
        if (isMcm) {
            hostMeeting.put("action", "retrievehost");
            hostMeeting.put("conf-room", roomNumber);
            hostMeeting.put("conf-user", participantName);
            hostMeeting.put("admin_pincode", hostPassword);
            // In the isMcm branch the participant is also sent as the originator.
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

        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "hostMeeting response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                hostMeeting(index, isMcm, hostPassword, participantName, roomNumber, listener);
                return;
            }

            boolean is_ucm_responsed = needLogout(index, actionTag);
            if (!is_ucm_responsed) {
                listener.onRequestSuccess(null, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, hostMeeting);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Fetches the invite link for a conference. With isRefresh true the extra "refresh"="yes" pair
     * is added; with false the key is left out entirely rather than sent empty.
     */
    public void getMCMAccountLink(int index, boolean isRefresh, String conf_number, final ObjectRequestResult listener) {
        Map<String, String> inviteMap = new HashMap<>();
        inviteMap.put("action", "getMCMAccountLink");
        inviteMap.put("conf_number", conf_number);
        if (isRefresh) {
            inviteMap.put("refresh", "yes");
        }
        putSessionName(index, inviteMap);
        UCMLog.d("http", "getMCMAccountLink map :" + inviteMap);

        String cookie = getCookie(index);
        Response.ErrorListener errorListener = getErrorListener(listener, "getMCMAccountLink");

        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "getMCMAccountLink response: " + response1.toString());
            boolean isSameCookie = cookie.equals(getCookie(index));
            if (needResend || !isSameCookie) {
                getMCMAccountLink(index, isRefresh, conf_number, listener);
                return;
            }
            boolean is_ucm_responsed = needLogout(index, actionTag);
            if (!is_ucm_responsed) {
                // The whole reply object is parsed here, not just its "response" member as in the
                // other calls, so InviteLinkEntity has to map the top level fields.
                InviteLinkEntity inviteLinkEntity = IMJSONHelper.parseGson(response1.toString(), InviteLinkEntity.class);
                UCMLog.d("http", "getMCMAccountLink :" + inviteLinkEntity);

                listener.onRequestSuccess(inviteLinkEntity, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, inviteMap);
        // This request gets its own tag, and the tag is remembered in mRequestTag, so it can be
        // picked out apart from the shared "http" tag used by the other calls.
        request.setTag("getMCMAccountLink");
        mRequestTag.add("getMCMAccountLink");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Invites a user into a room. Both branches add "user" and "originator"; only the room key,
     * action spelling and "module-type" differ with isMcm.
     */
    public void inviteUser(int index, boolean isMcm, String originator, String roomNumber, String participantName, final ObjectRequestResult listener) {
        Map<String, String> inviteUser = new HashMap<>();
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
        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "inviteUser response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                inviteUser(index, isMcm, originator, roomNumber, participantName, listener);
                return;
            }

            // A null listener is allowed here: the reply is dropped after the resend check and
            // needLogout is not called.
            if (listener == null) return;
            boolean is_ucm_responsed = needLogout(index, actionTag);
            if (!is_ucm_responsed) {
                listener.onRequestSuccess(null, actionTag);
            }
        });
        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, inviteUser);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Removes a participant from a room. The reply is passed on after the resend check with its
     * actionTag, whatever that tag is.
     */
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

        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "kickUser response: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                kickUser(index, roomNumber, participantName, originator, listener);
                return;
            }
            listener.onRequestSuccess(null, actionTag);
        });

        BaseRequest request = new BaseRequest(getRootAddr(index), response, errorListener, kickUser);
        request.setTag("http");
        request.setRetryPolicy(new DefaultRetryPolicy());
        request.setSendCookie(cookie);
        addRequest(index, request, listener);
    }

    /**
     * Shorthand for the paged list without "conf_type", so only the default set of reservations is
     * asked for.
     */
    public void getScheduleMeetings(int index, int page, int item_num, final ObjectRequestResult listener) {
        getScheduleMeetings(index, page, item_num, false, listener);
    }

    /**
     * Lists scheduled conferences one page at a time. page and item_num are sent as decimal
     * strings, for example page 2 with item_num 20 becomes "2" and "20".
     */
    public void getScheduleMeetings(int index, int page, int item_num, boolean is_conferenceNow, final ObjectRequestResult listener) {
        String cookie = getCookie(index);
        Map<String, String> getMeetings = new HashMap<>();

        // With is_conferenceNow true, "conf_type"="all" is added; otherwise the key is absent.
        if (is_conferenceNow) {
            getMeetings.put("conf_type", "all");
        }

        getMeetings.put("action", "listWaveAppAudioVideoConferenceReservation");
        getMeetings.put("page", String.valueOf(page));
        getMeetings.put("item_num", String.valueOf(item_num));
        putSessionName(index, getMeetings);

        Response.ErrorListener errorListener = getErrorListener(listener, "getScheduleMeetings");

        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.d("http", "getScheduleMeetings :" + response1.toString());
            boolean is_sameCookie = cookie.equals(getCookie(index));
            if (needResend || !is_sameCookie) {
                getScheduleMeetings(index, page, item_num, is_conferenceNow, listener);
                return;
            }

            // The listener always gets a non-null ConferenceBase when it is called: a missing
            // "response" object or a non-zero tag without logout both give an empty instance, so
            // callers can read it without a null check.
            if (actionTag == 0) {
                JSONObject respObj = response1.optJSONObject("response");
                if (respObj != null) {
                    ConferenceBase result = IMJSONHelper.parseGson(respObj.toString(), ConferenceBase.class);
                    listener.onRequestSuccess(result, actionTag);
                } else {
                    listener.onRequestSuccess(new ConferenceBase(), actionTag);
                }
            } else {
                boolean is_ucm_responsed = needLogout(index, actionTag);
                if (!is_ucm_responsed) {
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
        // A null or empty endTime is sent as an empty "start_time" value rather than left out, so
        // the key is always present.
        histories.put("start_time", TextUtils.isEmpty(endTime) ? "" : endTime);
        histories.put("item_num", String.valueOf(itemNum));
        //involveDeleteEndConf=true
        if (involveDeleteEndConf) {
            histories.put("conf_type", "all");
        }
        putSessionName(index, histories);
        UCMLog.d("http", "listWaveConferenceHistory map :" + histories);

        Response.ErrorListener errorListener = getErrorListener(listener, "listWaveConferenceHistory");

        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.d("http", "listWaveConferenceHistory :" + response1.toString());
            boolean is_sameCookie = cookie.equals(getCookie(index));
            if (needResend || !is_sameCookie) {
                listWaveConferenceHistory(index, endTime, itemNum, involveDeleteEndConf, listener);
                return;
            }

            // As with the schedule list, every path that reaches the listener passes a
            // ConferenceBase, empty when there is no "response" object.
            if (actionTag == 0) {
                JSONObject respObj = response1.optJSONObject("response");
                if (respObj != null) {
                    ConferenceBase result = IMJSONHelper.parseGson(respObj.toString(), ConferenceBase.class);
                    listener.onRequestSuccess(result, actionTag);
                } else {
                    listener.onRequestSuccess(new ConferenceBase(), actionTag);
                }
            } else {
                boolean is_ucm_responsed = needLogout(index, actionTag);
                if (!is_ucm_responsed) {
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
        // Lists conference time and resource slots for one room over one day, from startTime to
        // endTime as given by the caller; the strings are sent unchanged.
        String cookie = getCookie(index);
        Map<String, String> conferenceTimeMap = new HashMap<>();
        conferenceTimeMap.put("action", "listSingleConfResourceByDay");
        conferenceTimeMap.put("starttime", startTime);
        conferenceTimeMap.put("endtime", endTime);
        conferenceTimeMap.put("conf_number", roomId);

        putSessionName(index, conferenceTimeMap);

        // The request map is logged as JSON here, while the other calls log it with the map's own
        // toString.
        UCMLog.i("http", "conferenceTimeListByDay: " + IMJSONHelper.toJson(conferenceTimeMap));

        Response.ErrorListener errorListener = getErrorListener(listener, "conferenceTimeListByDay");


        RootResponse<JSONObject> response = new RootResponse<>(index, errorListener, (response1, actionTag, needResend) -> {
            UCMLog.i("http", "conferenceTimeListByDay onResponse: " + response1.toString());
            boolean isDifferentCookie = !cookie.equals(getCookie(index));
            if (needResend || isDifferentCookie) {
                conferenceTimeListByDay(index, roomId, startTime, endTime, listener);
                return;
            }

            // A missing "response" object or a non-zero tag without logout yields an empty
            // ConferenceTime, never null, to the listener.
            if (actionTag == 0) {
                JSONObject respObj = response1.optJSONObject("response");
                if (respObj != null) {
                    ConferenceTime result = IMJSONHelper.parseGson(respObj.toString(), ConferenceTime.class);

                    listener.onRequestSuccess(result, actionTag);
                } else {
                    listener.onRequestSuccess(new ConferenceTime(), actionTag);
                }
            } else {
                boolean is_ucm_responsed = needLogout(index, actionTag);
                if (!is_ucm_responsed) {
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

}
