/*
 * Builds JSON command strings and passes them to the native media layer through MediaJNI.
 * updateTrackParam turns a list of track entries into an array of per-track video decode settings,
 * then sends it through safelyAvsCtr. avsAppStatus wraps one status value in a setParam object and
 * sends it through threadAvsCtr.
 */
package com.cynonex.wave.ucm.sfu;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.garnelio.phone.base.AVSTrackInfoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVSJsonUtil {

    private final static String TAG = "AVSJsonUtil";

    public static void updateTrackParam(int layout, List<AVSTrackInfoEntity.UserInfoList> traceIds, boolean recOrFold) {
        JSONArray jsonArray = new JSONArray();
        traceIds.forEach(itemJson -> {
            // The local camera track and any temporary slide track are left out, so only the
            // remaining tracks get a decode setting.
            if (!"local_camera_trace_id".equals(itemJson.getTrackID()) && !itemJson.getTrackID().startsWith("temp_slide_trace_id_")) {
                JSONObject jsonObject = new JSONObject();
                Map<String, Object> map = new HashMap<>();
                // The layout number is sent as text, so layout 3 gives "3"; port_id is the same
                // fixed value for every track.
                map.put("chan_id", String.valueOf(layout));
                map.put("port_id", "123456");
                map.put("track_id", itemJson.getTrackID());
                map.put("mediaType", "video");
                Map<String, String> map2 = new HashMap<>();
                // recOrFold true gives "1", false gives "0".
                map2.put("Video_Decode", recOrFold ? "1" : "0");
                map.put("video_rx_param", map2);
                // Each array element holds one track under the key updateTrackParam, giving
                // [{"updateTrackParam":{...}}, ...].
                jsonObject.put("updateTrackParam", map);
                jsonArray.add(jsonObject);
            }

        });

        // An empty list, or one whose tracks were all filtered out, sends nothing to the native
        // layer.
        if (jsonArray.isEmpty()) {
            UCMLog.d(TAG, "updateTrackParam is empty>>>>>>>>>>>>>>>>>>>>>>>");
            return;
        }
        UCMLog.d(TAG, "updateTrackParam >>>>>>>>>>>>>>>>>>>>>>> : " + jsonArray.toJSONString());
        MediaJNI.instance().safelyAvsCtr(jsonArray.toJSONString());
    }

    public static void avsAppStatus(String type) {
        Map<String, String> map1 = new HashMap<>();
        map1.put("AppStatus", type);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("setParam", map1);
        UCMLog.d(TAG, "avsAppStatus >>>>>>>>>>>>>>>>>>>>>>>" + jsonObject.toJSONString());
        // The string sent is {"setParam":{"AppStatus":type}}.
        MediaJNI.instance().threadAvsCtr(jsonObject.toJSONString());
    }

}
