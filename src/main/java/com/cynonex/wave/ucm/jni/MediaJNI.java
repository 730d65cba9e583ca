/*
 * Bridges the GSMediaEngine_jni native media engine to the app. It loads the library, declares the
 * native AVS calls, and turns the engine's JSON notifications into line and listener updates.
 * avsNotifyCallBack parses each notification by type and posts a message to mHandler. On the
 * handler's thread, that message reads and writes LineObj state from LineStatusBase and reports
 * through ManageListener, RTPManager, PageManager and ScreenRecordController. The public setters
 * and the handler share the mute-tip flags, the end-of-call time map and the timed messages queued
 * on mHandler. A single instance is reached through instance().
 */
package com.cynonex.wave.ucm.jni;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.google.gson.Gson;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.ui.phone.screenshare.ScreenRecordController;
import com.cynonex.wave.ucm.ui.phone.sfu2.PageManager;
import com.cynonex.wave.ucm.ui.phone.video.RTPManager;
import com.cynonex.wave.ucm.ui.phone.video.avs.CallNetworkStatus;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaJNI {

    static {
        System.loadLibrary("GSMediaEngine_jni");
    }

    private static final String TAG = "MediaJNI";
    /**
     * ICE status values, as carried in ICE_STATUS messages and stored in LineObj.mIceStatus; only
     * ICE_SUCCESS gets special handling here.
     */
    public static final int ICE_FAIL = 0;

    public static final int ICE_SUCCESS = 1;
    public static final int ICE_RESTART = 2;
    /**
     * Passed to handlerICERecvRtpPacket: FIRST_RECV_RTP when the line was not yet marked
     * ICE-connected, NOT_FIRST_RECV_RTP otherwise.
     */
    public static final int FIRST_RECV_RTP = 1;
    public static final int NOT_FIRST_RECV_RTP = 0;

    /**
     * Message codes for mHandler's switch; each value is distinct, and a what value not listed
     * falls through with no action.
     */
    private static final int SHARE_SCREEN_GET_SURFACE = 5;
    private static final int RTP_TIME_OUT = 0;
    private static final int AUDIO_PERMISSION = 1;
    private static final int ICE_STATUS = 4;
    private static final int ICE_RECV_RTP_PACKET = 6;
    private static final int MSG_SPEAKER_CHANGED = 7;
    private static final int MSG_MUTE_CHECK_MIC = 8;
    private static final int MSG_END_CALL_TIMEOUT = 9;
    private static final int AUDIO_ERROR_TYPE = 2;
    private static final int MSG_RESET_DETECTED_SOUND_INMUTE = 3;

    /**
     * Guards only mIsInCall; the mute and background flags below are read and written without it.
     */
    private final Object mInCallLock = new Object();

    private boolean mIsInCall = false;
    /**
     * While false, a detected sound-in-mute does not raise a mute tip; micMute clears it for
     * TIME_MUTE_CHECK_MIC ms after muting.
     */
    private boolean mNeedShowMicMute = true;
    private boolean mIsInBackGround = true;

    /**
     * Both durations are in milliseconds: 5 s of tip suppression after muting, and 10 s allowed
     * after ending a line before its entry must have been removed.
     */
    private static final int TIME_MUTE_CHECK_MIC = 5000;
    private static final int DURATION_END_CALL_NO_RESPONSE = 10 * 1000;

    /**
     * Maps each line id to the elapsedRealtime at which setEndLineTime was called. It is a
     * concurrent map so puts and removes from any thread can run while crashApp iterates on the
     * handler thread.
     */
    private final Map<Integer, Long> mEndLineMap = new ConcurrentHashMap<>();

    public boolean isInBackGround() {
        return mIsInBackGround;
    }

    public void setInBackGround(boolean inBackGround) {
        this.mIsInBackGround = inBackGround;
    }

    /**
     * Starts the end-of-call watchdog for a line. Each call posts its own check 10 s later, and
     * that check throws unless removeEndLineTime has cleared the entry first. Calling it again for
     * the same id resets the start time.
     */
    public void setEndLineTime(int lineId) {
        mEndLineMap.put(lineId, SystemClock.elapsedRealtime());
        mHandler.sendEmptyMessageDelayed(MSG_END_CALL_TIMEOUT, DURATION_END_CALL_NO_RESPONSE);
    }

    public void removeEndLineTime(int lineId) {
        mEndLineMap.remove(lineId);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls instance(), so
     * every case below runs on that thread, after super.dispatchMessage.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case RTP_TIME_OUT:
                    UCMLog.d(TAG, "RTP_TIME_OUT");
                    // obj carries the line id boxed by avsNotifyCallBack type 2; it is converted
                    // back through its text.
                    int lineId = Integer.parseInt(String.valueOf(msg.obj));
                    LineObj line = LineStatusBase.instance().getLineObj(lineId);

                    // Only a line that still exists and is not idle triggers the time-out dialog;
                    // otherwise the message is dropped.
                    if (line != null && line.mState != LineStatusBase.STATUS_IDLE) {
                        UCMLog.d(TAG, "RTP_TIME_OUT11");
                        boolean isCall = line.mConnectType != 0;
                        boolean isFromAccountA = line.mAccount == 1;

                        RTPManager.instance().showRTPTimeDialog(isCall, isFromAccountA, line.mCallerNumber);
                        // Ends every call, not just the timed-out line.
                        LineStatusBase.instance().endAllCall();

                    }
                    break;
                case AUDIO_PERMISSION:
                    // Reports only when the audio permission is missing; if it is granted, the
                    // engine notification is ignored.
                    if (!PermissionUtil.hasAudioPermission(UCMConfig.instance().getAppContext())) {
                        ManageListener.instance().handleAVSAudioPermission(true);
                    }
                    break;
                case AUDIO_ERROR_TYPE:
                    int type = msg.arg1;
                    // arg1 is the detection type and obj is the Boolean detection flag posted by
                    // avsNotifyCallBack type 4.
                    boolean status = (Boolean) msg.obj;
                    audioError(type, status);
                    break;
                case MSG_RESET_DETECTED_SOUND_INMUTE:
                    UCMLog.d(TAG, "reset MSG_RESET_DETECTED_SOUND_INMUTE!");
                    LineObj lineObj = LineStatusBase.instance().getSpeakingLine();
                    if (lineObj != null) {
                        lineObj.isMuteTipShowing = false;
                    }

                    break;
                case ICE_STATUS:
                    int chanId = msg.arg1;
                    int status2 = msg.arg2;

                    LineObj line3 = LineStatusBase.instance().getLineObj(chanId);
                    // A channel id with no existing line skips the line update.
                    if (line3 != null && line3.mState != LineStatusBase.STATUS_IDLE) {
                        String rtpType = (String) msg.obj;
                        line3.mRtpType = rtpType;
                        line3.mIceStatus = status2;
                        if (status2 == ICE_SUCCESS) {
                            line3.updateICEConnectTime();
                        }
                    }
                    // Called even when no active line matches the channel, so listeners see every
                    // ICE status report.
                    ManageListener.instance().handlerICEStatus(chanId, status2);

                    break;
                case SHARE_SCREEN_GET_SURFACE:
                    ScreenRecordController.instance().startShareScreen();
                    break;

                case ICE_RECV_RTP_PACKET:
                    int chanId2 = msg.arg1;


                    LineObj line2 = LineStatusBase.instance().getLineObj(chanId2);
                    if (line2 != null && line2.mState != LineStatusBase.STATUS_IDLE) {

                        // firstRecvRtp is decided before mIsICEConnected is set, so only the first
                        // packet notification on a line reports FIRST_RECV_RTP.
                        int firstRecvRtp = NOT_FIRST_RECV_RTP;
                        if (!line2.mIsICEConnected) {
                            firstRecvRtp = FIRST_RECV_RTP;
                        }

                        line2.mIsICEConnected = true;
                        line2.setRecvRTP(true);
                        ManageListener.instance().handlerICERecvRtpPacket(chanId2, firstRecvRtp);

                    }

                    break;
                case MSG_SPEAKER_CHANGED:
                    String trackId = (String) msg.obj;
                    PageManager.newInstance().updateTalkingUserTackId(trackId);
                    break;
                case MSG_MUTE_CHECK_MIC:
                    // The post-mute window has ended, so mute tips may be shown again.
                    mNeedShowMicMute = true;
                    break;
                case MSG_END_CALL_TIMEOUT:
                    // Checks the end-of-call map and may throw on the handler thread.
                    crashApp();
                    break;
            }
        }
    };

    /**
     * Muting opens a TIME_MUTE_CHECK_MIC window in which sound-in-mute raises no tip. The pending
     * message is removed first, so muting again restarts the 5 s window instead of stacking
     * checks. Unmuting closes the window at once.
     */
    public void micMute(boolean isMute) {
        UCMLog.d(TAG, "micMute :" + isMute);
        if (isMute) {
            mNeedShowMicMute = false;
            mHandler.removeMessages(MSG_MUTE_CHECK_MIC);
            mHandler.sendEmptyMessageDelayed(MSG_MUTE_CHECK_MIC, TIME_MUTE_CHECK_MIC);
        } else {
            mNeedShowMicMute = true;
            mHandler.removeMessages(MSG_MUTE_CHECK_MIC);
        }
    }

    /**
     * Called when a line ends: drops the mute-tip timers the line left pending.
     */
    public void endLine() {
        mHandler.removeMessages(MSG_MUTE_CHECK_MIC);
        mHandler.removeMessages(MSG_RESET_DETECTED_SOUND_INMUTE);
        // Also reopens mute tips, so the next line does not inherit a suppression window.
        mNeedShowMicMute = true;
    }

    public void setInCall(boolean isInCall) {
        synchronized (mInCallLock) {
            mIsInCall = isInCall;
        }
    }

    public boolean isInCall() {
        synchronized (mInCallLock) {
            return mIsInCall;
        }
    }

    /**
     * Expects lineId to name an existing line. For a non-idle line it marks the mute tip as
     * showing and cancels any pending reset of that flag.
     */
    public void closeSoundInMute(final int lineId) {
        UCMLog.d(TAG, "closeSoundInMute lineId:" + lineId);
        LineObj line = LineStatusBase.instance().getLineObj(lineId);

        if (line.mState != LineStatusBase.STATUS_IDLE) {
            UCMLog.d(TAG, "delay closeSoundInMute");

            mHandler.removeMessages(MSG_RESET_DETECTED_SOUND_INMUTE);
            line.isMuteTipShowing = true;
        }
    }

    /**
     * Applies a sound-detection result to the speaking line. Type 1 means no sound while unmuted
     * and type 2 means howling, as posted by avsNotifyCallBack type 4.
     */
    private void audioError(int type, boolean status) {
        LineObj line = LineStatusBase.instance().getSpeakingLine();

        if (null == line) {
            UCMLog.d(TAG, "no speak line!");
            return;
        }
        // self is true only when the line is not waiting and its audio is connected; otherwise the
        // report is only logged.
        boolean self = !(line.needWait || !line.mIsAudioConnected);

        if (self) {
            boolean isNoSound;
            // type 0: sound in mute, 1: no sound in unmute, 2: howling
            if (type != 0) {
                mHandler.removeMessages(MSG_RESET_DETECTED_SOUND_INMUTE);
                line.isMuteTipShowing = false;
            }
            UCMLog.d(TAG, "audioError :" + line.isMuteTipShowing + " on :" + status + ",type :" + type);
            // A sound-in-mute report raises a tip only when none is showing, tips are allowed, ICE
            // is connected and the line is not held.
            if (type == 0 && status) {
                if (line.isMuteTipShowing|| !mNeedShowMicMute || !line.mIsICEConnected||line.mIsHeld) {
                    UCMLog.d(TAG, "DetectedSoundInMute return!");
                    return;
                }
                UCMLog.d(TAG, "send Delayed MSG_RESET_DETECTED_SOUND_INMUTE");
                line.isMuteTipShowing = true;
            }

            // isNoSound is true only for type 1 with status true; any other report, howling
            // included, clears it.
            if ((type == 1) && status) {
                isNoSound = true;
            } else {
                isNoSound = false;
            }

            UCMLog.d(TAG, "handlerNoAudioStatus :" + isNoSound);
            // Listeners hear of no-sound only on a change: two consecutive type 1/true reports
            // notify once.
            if (line.mIsNoSound != isNoSound) {
                line.mIsNoSound = isNoSound;
                ManageListener.instance().handlerNoAudioStatus(line.mLineId, isNoSound);
            }

            // Every report is forwarded except detected howling (type 2, status true) while the
            // line is in STATUS_PREVIEW.
            if (type != 2 || !status || line.mState != LineStatusBase.STATUS_PREVIEW) {
                ManageListener.instance().handlerAudioStatus(line.mLineId, type, status);
            }

        } else {
            UCMLog.d(TAG, "audioError :" + line.needWait + "/" + line.mIsAudioConnected);
        }
    }

    /**
     * Throws a RuntimeException on the handler thread for the first entry whose end was recorded
     * at least DURATION_END_CALL_NO_RESPONSE ago. Example: an end recorded at 1000 ms and checked
     * at 11000 ms gives 10000 >= 10000, so it throws. An entry ended at 5000 ms is skipped by that
     * check and caught by its own later message.
     */
    private void crashApp() {
        mEndLineMap.forEach((lineId, endTime) -> {
            if (endTime != null) {
                if (SystemClock.elapsedRealtime() - endTime >= DURATION_END_CALL_NO_RESPONSE) {
                    String errorMsg = "crash exception : end call time out , lineId :" + lineId;
                    UCMLog.d(TAG, errorMsg);
                    throw new RuntimeException(errorMsg);
                }
            }
        });
    }

    /**
     * Dispatches a native engine notification by type and always returns 0. Type 0 is ICE/RTP port
     * state, 1 is general AVS events, 2 is an RTP time-out, 3 is call network status and 4 is
     * sound detection; any other type is ignored. Work that touches lines is posted to mHandler
     * rather than done here.
     */
    public int avsNotifyCallBack(String msg, int type) {
        if (type == 0) {
            UCMLog.d(TAG, "iceStatus json: " + msg);
            try {
                JSONObject rep = new JSONObject(msg);
                String audio = rep.getString("portStateNotify");
                Gson gson = new Gson();
                // The inner notification is itself a JSON string, which Gson decodes into a map
                // from key to value.
                Map<String, String> map = gson.fromJson(audio, new HashMap<String, String>().getClass());
                String chanIdString = map.get("chan_id");
                int chanId;
                // A missing or empty chan_id becomes channel 0.
                if (TextUtils.isEmpty(chanIdString))
                    chanId = 0;
                else
                    chanId = Integer.parseInt(chanIdString);


                     /*already get rtp packet*/
                if (map.containsKey("recvRtpPacket")) {
                    // Only a recvRtpPacket value of exactly "1" is forwarded; any other value is
                    // dropped, with no ICE status update either.
                    if ("1".equals(map.get("recvRtpPacket"))) {

                        mHandler.obtainMessage(ICE_RECV_RTP_PACKET, chanId, 1).sendToTarget();
                    }
                } else {
                    String iceStatusCode = map.get("IceStatus");
                    int status;
                    // A missing IceStatus counts as 1, which is ICE_SUCCESS.
                    if (TextUtils.isEmpty(iceStatusCode))
                        status = 1;
                    else
                        status = Integer.parseInt(iceStatusCode);
                    String rtpType = map.get("rtp_type");
                    UCMLog.d(TAG, "status: " + status);
                    // The rtp_type string travels in obj and may be null.
                    mHandler.obtainMessage(ICE_STATUS, chanId, status, rtpType).sendToTarget();
                }

            } catch (Exception e) {
                // Any failure here, including a non-numeric chan_id or IceStatus, is only logged.
                UCMLog.printErrorLog(TAG, "audio type 0", e);
            }

        } else if (type == 3) {
            // Network statistics are stored in UCMConfig directly, not posted to mHandler.
            CallNetworkStatus callNetworkStatus = IMJSONHelper.parseGson(msg, CallNetworkStatus.class);
            UCMConfig.instance().setCallNetworkMap(callNetworkStatus);
        } else if (type == 2) {
            try {
                UCMLog.d(TAG, "rtp time out!");
                JSONObject rep = new JSONObject(msg);
                String audio = rep.getString("avsRtpNotify");
                JSONObject rtp = new JSONObject(audio);
                String rtpTimeEvent = rtp.optString("RtpTimeEvent");
                // A missing RtpTimeEvent yields an empty string, and parseInt then throws
                // NumberFormatException, which is caught below.
                int lineId = Integer.parseInt(rtpTimeEvent);
                // The line id is boxed into obj for the RTP_TIME_OUT case.
                mHandler.obtainMessage(RTP_TIME_OUT, lineId).sendToTarget();


            } catch (JSONException | NumberFormatException e) {
                UCMLog.printErrorLog(TAG, "audio type 2", e);
            }

        } else if (type == 1) {
            UCMLog.d(TAG, "audio type 1 :" + msg);
            try {
                JSONObject rep = new JSONObject(msg);
                String audio = rep.getString("avsNotify");
                Gson gson = new Gson();
                Map<String, String> map = gson.fromJson(audio, new HashMap<String, String>().getClass());
                // The keys are checked in order, so only the first one present among
                // OpenAudioStatus, GetSurface and track_id is acted on.
                if (map.containsKey("OpenAudioStatus")) {
                    mHandler.sendEmptyMessage(AUDIO_PERMISSION);
                } else if (map.containsKey("GetSurface")) {
                    String surface = map.get("GetSurface");
                    // Screen sharing starts only when GetSurface is "1".
                    if ("1".equals(surface)) {
                        mHandler.sendEmptyMessage(SHARE_SCREEN_GET_SURFACE);
                    }
                    UCMLog.d(TAG, "avsNotify GetSurface");
                } else if (map.containsKey("track_id")) {
                    // The track id is handed to the handler, which marks that track as the talking
                    // user.
                    Message message = Message.obtain(mHandler);
                    message.what = MSG_SPEAKER_CHANGED;
                    message.obj = map.get("track_id");
                    message.sendToTarget();


                }
            } catch (JSONException e) {
                UCMLog.printErrorLog(TAG, "audio type 1", e);
            }
        }
        else if(type==4){
            UCMLog.d(TAG,"audio type 4 :"+msg);
            try {
                JSONObject rep = new JSONObject(msg);
                String audio = rep.getString("SoundDetectionNotify");
                Gson gson = new Gson();
                Map<String, String> map = gson.fromJson(audio, new HashMap<String, String>().getClass());
                if(map.containsKey("DetectedSoundInMute")){
                    // sound in mute is not reported
                }
                else if(map.containsKey("DetectedNoSoundInUnmute")){
                    // The flag is true only for the value "1". Type code 1 goes in arg1 and the
                    // flag in obj, for audioError.
                    boolean isDetectedNoSoundInUnmute="1".equals(map.get("DetectedNoSoundInUnmute"));
                    mHandler.obtainMessage(AUDIO_ERROR_TYPE,1,0,isDetectedNoSoundInUnmute).sendToTarget();
                }
                else if(map.containsKey("DetectedHowling")){
                    boolean isDetectedHowling="1".equals(map.get("DetectedHowling"));
                    // Howling uses type code 2.
                    mHandler.obtainMessage(AUDIO_ERROR_TYPE,2,0,isDetectedHowling).sendToTarget();
                }

            } catch (JSONException e) {
                UCMLog.printErrorLog(TAG, "audio type 4", e);
            }
        }
        return 0;


    }

    /**
     * Created lazily by instance(), with no locking.
     */
    private static MediaJNI mInstance;

    public static MediaJNI instance() {
        if (mInstance == null) {
            mInstance = new MediaJNI();
        }
        return mInstance;
    }

    /**
     * Runs avsCtr on a ThreadManager worker and returns at once; the native result is only logged.
     */
    public void threadAvsCtr(String pRequest) {
        ThreadManager.execute(() -> {
            int ret = avsCtr(pRequest);
            UCMLog.d(TAG, "threadAvsCtr result:" + ret + ",pRequest :" + pRequest);
        });
    }


    /**
     * Native entry points of GSMediaEngine_jni; the Java side passes their results back unchanged.
     */
    public native int initAVS();

    public native int setContentSize(int width, int height);

    public native int avsCtr(String pRequest);

    public native int avsConfig(int configType, String config);

    public native Surface AVS_ContentSurface(String szTrack);


    public native int AVS_AttachSurface(int chan, Surface surface, String track, String pRecvTrack);


    public native int AVS_UpdateSurfaceRect(int type, int width, int height, String track, String tag);

    public native int AVS_PushVideoData(int chan, byte[] bytes, int size, int type, int videoRotatedAngle, int screentype, int displayRotatedAngle);

    public native void setAVSNotify();

}
