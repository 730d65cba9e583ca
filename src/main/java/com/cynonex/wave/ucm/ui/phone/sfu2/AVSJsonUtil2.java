/*
 * Builds small JSON commands and config values for the native AVS media layer and hands them to
 * JNI. Per-channel commands are nested maps such as {"setChanParam":{...}} or a list of
 * {"updateTrackParam":{...}} entries. They are serialized with IMJSONHelper and sent through
 * PhoneJNI.avsNoticeEvent with the channel id, and most of these senders return its boolean.
 * Global settings go instead through MediaJNI.avsConfig as a config type constant plus a string
 * value, or through MediaJNI.threadAvsCtr for the SIM parameters. The AEC and NS setters read the
 * active audio router and the user's preference, and return early without sending anything when no
 * router is active.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.content.Context;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.telecom.CallAudioState;
import android.text.TextUtils;

import com.cynonex.audioroute.listener.IAudioRouter;
import com.cynonex.audioroute.utils.AudioRouteListManager;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.SIMCommon;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.jni.PhoneJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVSJsonUtil2 {
    private static final String TAG = "AVSJsonUtil";

    /**
     * Config type ids passed as the first argument of MediaJNI.avsConfig; each setter below that
     * calls avsConfig uses exactly one of them.
     */
    private static final int GS_CONFIG_TYPE_LOG = 0;
    private static final int GS_CONFIG_TYPE_AEC = 1;
    private static final int GS_CONFIG_TYPE_NS = 2;
    private static final int GS_CONFIG_TYPE_AUDIOAPI = 3;
    private static final int GS_CONFIG_TYPE_ENCODE_MODE = 4;

    /**
     * Values sent, as a decimal string, for GS_CONFIG_TYPE_AUDIOAPI.
     */
    private static final int GS_AUDIOAPI_TYPE_OBOE = 0;
    private static final int GS_AUDIOAPI_TYPE_OPENSLES = 1;

    /**
     * Encode mode values for GS_CONFIG_TYPE_ENCODE_MODE; setVideoDirection only ever sends CROP or
     * SCALE, and ORIGIN is not sent from this class.
     */
    public interface EncodeType {
        /**
         * Clip the video images
         */
        int GS_ENCODE_MODE_TYPE_CROP = 0;

        /**
         * Scale the video images
         */
        int GS_ENCODE_MODE_TYPE_SCALE = 1;

        /**
         * Do not process the video image
         */
        int GS_ENCODE_MODE_TYPE_ORIGIN = 2;
    }

    /**
     * 更新远端视频轨道的解码参数，跳过本地预览、临时共享和空的 trackId
     */
    public static boolean updateTrackParam(int chanId, final List<User> data, boolean enable) {
        // One entry is added per remaining user, each with its own chan_id, track_id and
        // video_rx_param, so the whole list reaches the native side in one avsNoticeEvent call.
        // Example: enable false with users traced "camera_preview", "t1" and "t2" yields two
        // entries, both with Video_Decode "0". A null data list throws NullPointerException at the
        // loop.
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (User user : data) {
            // The isEmpty check runs before startsWith dereferences getTraceId(), so a null trace
            // id is skipped.
            if (TextUtils.equals("camera_preview", user.getTraceId())
                    || TextUtils.isEmpty(user.getTraceId())
                    || user.getTraceId().startsWith("temp_slide_trace_id_")) {
                continue;
            }
            Map<String, Object> updateTrackParamMap = new HashMap<>();
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("chan_id", String.valueOf(chanId));
            paramMap.put("port_id", "123456");
            paramMap.put("track_id", user.getTraceId());

            paramMap.put("mediaType", "video");
            Map<String, String> videoParamMap = new HashMap<>();
            // value 取值双引号1 或者 0
            videoParamMap.put("Video_Decode", enable ? "1" : "0");
            paramMap.put("video_rx_param", videoParamMap);

            updateTrackParamMap.put("updateTrackParam", paramMap);
            resultList.add(updateTrackParamMap);
        }

        // When every user was filtered out, or data was empty, nothing is sent and false is
        // returned, so false does not by itself mean the native call failed.
        if (resultList.isEmpty()) {
            UCMLog.d(TAG, "updateTrackParam empty");
            return false;
        }

        String content = IMJSONHelper.toJson(resultList);
        UCMLog.d(TAG, "updateTrackParam : " + content);

        // Returns whatever avsNoticeEvent reports for the serialized batch.
        return PhoneJNI.instance().avsNoticeEvent(chanId, content);
    }


    /**
     * 设置通道的本地静音状态
     *
     * @param muteValue 1表示静音，0 则不静音
     */
    // {"setChanParam":{"chan_id":"1000", "LocalMuteVoip":"1"}}
    public static boolean setAVSAudioDetected(int chanId, String muteValue) {
        // muteValue is passed through unchanged with no check, so the caller must supply the
        // "1"/"0" strings the native key expects.
        final String chanIdStr = String.valueOf(chanId);
        Map<String, Object> map = new HashMap<>();
        final Map<String, String> paramMap = new HashMap<>();
        paramMap.put("chan_id", chanIdStr);
        paramMap.put("LocalMuteVoip", muteValue);
        map.put("setChanParam", paramMap);
        String content = IMJSONHelper.toJson(map);
        UCMLog.d(TAG, "setAVSAudio :" + content);
        return PhoneJNI.instance().avsNoticeEvent(chanId, content);
    }

    /**
     * 向AVS发送移动网络类型和数量
     * {"setParam":{"MobileNetworkType":"2","MobileNetworkCount":"2"}}
     * @param context
     * @param popState 仅用于日志
     */
    public static void sendAVSSIMMessage(Context context, int popState) {
        // Unlike the per-channel commands, this carries no channel id: it uses the global
        // "setParam" key, goes through threadAvsCtr and returns nothing. The count is converted to
        // a string, while the carrier type is stored as SIMCommon returns it.
        final Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("MobileNetworkType", SIMCommon.getCarrierTypeAsFarAsPossible(context));
        paramMap.put("MobileNetworkCount", String.valueOf(SIMCommon.getMobileNetworkCount(context)));

        final Map<String, Object> map = new HashMap<>();
        map.put("setParam", paramMap);
        String content = IMJSONHelper.toJson(map);
        UCMLog.d(TAG, "type :" + popState + " ,sendAVSSIMMessage :" + content);
        MediaJNI.instance().threadAvsCtr(content);
    }

    /**
     * 将日志保存在Mobile的路径
     */
    public static void setAVSLog(Context context, boolean popState) {
        UCMLog.d(TAG, "setAVSLog :" + popState);
        // true sends the SIP log save path from UCMConfig as the value; false sends null.
        MediaJNI.instance().avsConfig(GS_CONFIG_TYPE_LOG, popState ? UCMConfig.instance().getSipLogSavePath() : null);
    }

    /**
     * 当前系统是否支持降噪
     */
    public static boolean isSystemNSEnable() {
        return NoiseSuppressor.isAvailable();
    }

    /**
     * 当前系统是否支持回声消除
     */
    public static boolean isSystemAECEnable() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * 配置回声消除
     */
    public static void setAECConfig() {
        // Without an active router the current route can't be read, so the AEC setting is left as
        // it was.
        IAudioRouter audioRouteListener = AudioRouteListManager.getActive();
        if (audioRouteListener == null) {
            UCMLog.d(TAG, "setAECConfig router == null");
            return;
        }

        int channelType = audioRouteListener.getCurrRoute();
        boolean enable = SharePreferenceUtil.isEnableAEC(UCMConfig.instance().getAppContext());
        boolean systemAECEnable = isSystemAECEnable();
        UCMLog.d(TAG, "setAECConfig systemAECEnable :" + systemAECEnable + ", enableAEC :" + enable
                + ", channelType :" + channelType);

        // With platform AEC available, "1" is sent only if the preference is on and the route
        // equals ROUTE_WIRED_OR_EARPIECE, ROUTE_BLUETOOTH or ROUTE_WIRED_HEADSET; any other route
        // value, such as ROUTE_SPEAKER, sends "0". Without platform AEC the preference alone
        // decides, whatever the route. Example: preference on and route ROUTE_SPEAKER send "0" on
        // a device with platform AEC and "1" on one without.
        if (systemAECEnable) {
            boolean isAVSAEC = enable && ((channelType == CallAudioState.ROUTE_WIRED_OR_EARPIECE) || (channelType == CallAudioState.ROUTE_BLUETOOTH) || (channelType == CallAudioState.ROUTE_WIRED_HEADSET));
            UCMLog.d(TAG, "setAECConfig isAVSAEC :" + isAVSAEC);
            MediaJNI.instance().avsConfig(GS_CONFIG_TYPE_AEC, isAVSAEC ? "1" : "0");
        } else {
            UCMLog.d(TAG, "setAECConfig enableAEC :" + enable);
            MediaJNI.instance().avsConfig(GS_CONFIG_TYPE_AEC, enable ? "1" : "0");
        }
    }

    /**
     * 配置降噪
     */
    public static void setAVSNS() {
        IAudioRouter audioRouteListener = AudioRouteListManager.getActive();
        if (audioRouteListener == null) {
            UCMLog.d(TAG, "setAVSNS router == null");
            return;
        }

        int channelType = audioRouteListener.getCurrRoute();
        boolean enable = SharePreferenceUtil.isEnableNS(UCMConfig.instance().getAppContext());
        boolean systemNSEnable = isSystemNSEnable();
        UCMLog.d(TAG, "setAVSNS isSystemNSEnable :" + systemNSEnable + ", enableNS :" + enable
                + ", channelType :" + channelType);

        // Same route rule as setAECConfig, but driven by the NS preference and NoiseSuppressor
        // availability.
        if (systemNSEnable) {
            boolean isAVSNS = enable && ((channelType == CallAudioState.ROUTE_WIRED_OR_EARPIECE) || (channelType == CallAudioState.ROUTE_BLUETOOTH) || (channelType == CallAudioState.ROUTE_WIRED_HEADSET));
            UCMLog.d(TAG, "setAVSNS isAVSNS :" + isAVSNS);
            MediaJNI.instance().avsConfig(GS_CONFIG_TYPE_NS, isAVSNS ? "1" : "0");
        } else {
            UCMLog.d(TAG, "setAVSNS enableAEC :" + enable);
            MediaJNI.instance().avsConfig(GS_CONFIG_TYPE_NS, enable ? "1" : "0");
        }
    }

    /**
     * 设置是否连接Audio
     * isConnect 是否连接Audio 取反
     *
     * @param linedId 路线Id
     *                isConnect 是否connect
     */
    public static boolean setAudioConnectState(int linedId, boolean isConnect) {
        UCMLog.d(TAG, "setAudioConnectState linedId :" + linedId + ",isConnect :" + isConnect);
        final String linedIdStr = String.valueOf(linedId);
        Map<String, Object> map = new HashMap<>();
        final Map<String, String> paramMap = new HashMap<>();
        paramMap.put("chan_id", linedIdStr);
        // The flag is inverted for the native key: isConnect true sends needDisconnectAudio "0",
        // false sends "1".
        paramMap.put("needDisconnectAudio", isConnect ? "0" : "1");
        map.put("setChanParam", paramMap);
        String content = IMJSONHelper.toJson(map);
        UCMLog.d(TAG, "setAudioConnectState :" + content);
        // linedId is used both as chan_id inside the JSON and as the channel argument of
        // avsNoticeEvent.
        return PhoneJNI.instance().avsNoticeEvent(linedId, content);
    }

    /**
     * 设置远端媒体流播放状态
     * playstream_play  1.播放   0.不播放
     */
    public static void setPlayStream(int linedId, boolean isConnect) {
        Map<String, Object> map = new HashMap<>();
        final Map<String, String> paramMap = new HashMap<>();
        // Same setChanParam form as setAudioConnectState but not inverted, so true sends "1"; the
        // boolean from avsNoticeEvent is dropped here.
        paramMap.put("playstream_play", isConnect ? "1" : "0");
        paramMap.put("chan_id", String.valueOf(linedId));
        map.put("setChanParam", paramMap);
        String content = IMJSONHelper.toJson(map);
        UCMLog.d(TAG, "setPlayStream :" + content);
        PhoneJNI.instance().avsNoticeEvent(linedId, content);
    }

    /**
     * 设置音频播放类型
     *
     * @param audioType 音频播放类型
     *                  0 Oboe 1 OpenSLES
     */
    public static void setAVSAudioType(int audioType) {
        // Only 0 selects Oboe; any other int, including negatives, selects OpenSLES. Example: 2
        // sends "1".
        int value = 0;
        if (audioType == 0) {
            value = GS_AUDIOAPI_TYPE_OBOE;
        } else {
            value = GS_AUDIOAPI_TYPE_OPENSLES;
        }
        UCMLog.d(TAG, "setAVSAudioType type :" + audioType + ", value :" + value);
        MediaJNI.instance().avsConfig(GS_CONFIG_TYPE_AUDIOAPI, String.valueOf(value));
    }

    /**
     * 调整发送图像的编码方式
     * 0: 裁剪
     * 1：缩放
     *
     * @param isScaleMode 是否为缩放模式
     */
    public static void setVideoDirection(boolean isScaleMode) {
        // Sent as a decimal string: true gives "1", false gives "0".
        String value = String.valueOf(isScaleMode ? EncodeType.GS_ENCODE_MODE_TYPE_SCALE : EncodeType.GS_ENCODE_MODE_TYPE_CROP);
        UCMLog.d(TAG, "setVideoDirection type :" + value);
        MediaJNI.instance().avsConfig(GS_CONFIG_TYPE_ENCODE_MODE, value);
    }

}
