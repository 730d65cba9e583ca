/*
 * Builds JSON control messages with Gson and hands each one, as a single string, to
 * MediaJNI.instance().threadAvsCtr. updateTrackParam turns a list of tracks into an array with one
 * "updateTrackParam" object per remote video track, switching decoding on or off for all of them
 * together. avsAppStatus sends a single "setParam" object carrying the app status string.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import com.google.gson.Gson;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.garnelio.phone.bean.AVSTrackInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVSJsonUtil {

    private static final String TAG = "AVSJsonUtil";

    /**
     * video_rx_param
     */
    public static void updateTrackParam(int chanId, List<AVSTrackInfoEntity.UserInfoList> userInfoLists,
                                        boolean isEnableHD) {
        List<Map<String, Map<String, Object>>> params = new ArrayList<>();
        for (AVSTrackInfoEntity.UserInfoList userInfoList : userInfoLists) {
            // Track IDs must not be null here, since startsWith is called on every ID that is not
            // the local camera one; the local camera and temp slide tracks get no entry.
            if ("local_camera_trace_id".equals(userInfoList.getTrackID())
                    || userInfoList.getTrackID().startsWith("temp_slide_trace_id_"))
                continue;
            // Each element is a one-key map, so Gson writes it as {"updateTrackParam":{...}}, with
            // the inner keys in HashMap order rather than insertion order.
            Map<String, Map<String, Object>> param = new HashMap<>();
            Map<String, Object> paramInfo = new HashMap<>();
            paramInfo.put("chan_id", String.valueOf(chanId));
            paramInfo.put("port_id", "123456");
            paramInfo.put("track_id", userInfoList.getTrackID());
            paramInfo.put("mediaType", "video");
            Map<String, Object> videoRxParam = new HashMap<>();
            // Decoding is sent as the string "1" or "0", not as a boolean; the same value applies
            // to every track in this call.
            videoRxParam.put("Video_Decode", isEnableHD ? "1" : "0");
            paramInfo.put("video_rx_param", videoRxParam);
            param.put("updateTrackParam", paramInfo);
            params.add(param);
        }

        // A list that is empty, or holds only skipped tracks, produces no native call at all.
        if (params.isEmpty()) {
            UCMLog.d(TAG, "updateTrackParam is empty>>>>>>>>>>>>>>>>>>>>>>>");
            return;
        }
        String jsonMessage = new Gson().toJson(params);
        UCMLog.d(TAG, "updateTrackParam >>>>>>>>>>>>>>>>>>>>>>> : " + jsonMessage);
        MediaJNI.instance().threadAvsCtr(jsonMessage);
    }

    /**
     * app 状态
     */
    public static void avsAppStatus(String type) {
        // Serialises to {"setParam":{"AppStatus":type}}; a null type is passed through to Gson
        // unchanged.
        Map<String, String> appStatuMap = new HashMap<>();
        appStatuMap.put("AppStatus", type);
        Map<String, Map<String, String>> appStatusParam = new HashMap<>();
        appStatusParam.put("setParam", appStatuMap);
        String appStatusJson = new Gson().toJson(appStatusParam);
        UCMLog.d(TAG, "avsAppStatus >>>>>>>>>>>>>>>>>>>>>>>" + appStatusJson);
        MediaJNI.instance().threadAvsCtr(appStatusJson);
    }
}
