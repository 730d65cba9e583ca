/*
 * Singleton that runs call-related audio: the looping incoming ringtone with vibration,
 * call-progress and DTMF tones, the one-shot hang-up sound, mic mute, the in-call flag, and
 * reactions to system cellular calls that hold or resume the VoIP line. mCurrentToneID tracks the
 * single active tone, and a non-null mMediaPlayer or mHangUpMediaPlayer means that sound is
 * playing. Whenever a ringtone or hang-up sound is not started, AudioRouteManager is still told,
 * so routing stays in step. registerGSMStateListener must run before updateLocalPhoneInUse,
 * because that method reads the TelephonyManager it stores.
 */
package com.garnelio.phone.event;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.MediaPlayerAudioPlayerImpl;
import com.cynonex.audioroute.utils.AudioBtDeviceCounter;
import com.cynonex.audioroute.utils.AudioRouteListManager;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.garnelio.common.Log;
import com.garnelio.common.RingtonePlayerHelper;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.tonepool.TonePoolManager;
import com.garnelio.phone.manager.audioroute.LineObjLineInfoImpl;

import java.util.HashMap;
import java.util.Map;

public class PhoneAudioManager {
    private final String TAG = "PhoneAudioManager";

    /**
     * Used only for DTMF digits; stays null if construction failed, and every use checks for that.
     */
    private ToneGenerator mDtmfToneGenerator;
    /**
     * -1 means no tone; only one tone id is tracked, so starting a tone always stops the previous
     * one.
     */
    private int mCurrentToneID = -1;

    private AudioManager mAudioManager = null;

    /**
     * VoIP line put on hold because a system call went off-hook; it is resumed and cleared once
     * the system call returns to idle.
     */
    private LineObj mHoldLineObj;
    private TelephonyManager mTelephonyManager;
    private boolean mLocalPhoneInUse;
    private MediaPlayer mMediaPlayer, mHangUpMediaPlayer;

    /**
     * Ringer mode saved before it was lowered for a system call; -1 means there is nothing to
     * restore.
     */
    private int mHasBeenChangedRingerMode = -1;

    private boolean isRinging;
    /**
     * Static and shared by the whole process, one flag per line index up to MAX_LINE_COUNT, all
     * false at start.
     */
    public static boolean[] CLOSE_STATE = new boolean[LineStatusBase.MAX_LINE_COUNT];
    private Context mContext;
    private Vibrator mVibrator;
    /**
     * Created lazily and non-reference-counted; it is nulled on release so the next take creates a
     * new lock.
     */
    private WifiManager.WifiLock mWifiLock;

    /**
     * The ToneGenerator plays on STREAM_MUSIC at full volume; if it throws, the failure is logged
     * and DTMF output is silently skipped later.
     */
    private PhoneAudioManager() {
        mContext = UCMConfig.instance().getAppContext();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        try {
            int toneStream = AudioManager.STREAM_MUSIC;
            mDtmfToneGenerator = new ToneGenerator(toneStream, ToneGenerator.MAX_VOLUME);
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "PhoneAudioManager Exception mDtmfToneGenerator : " + e);
        }
    }

    /**
     * volatile makes the double-checked locking in instance() publish a fully built object to
     * other threads.
     */
    private volatile static PhoneAudioManager mInstance = null;

    public static PhoneAudioManager instance() {
        if (mInstance == null) {
            synchronized (PhoneAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new PhoneAudioManager();
                }
            }
        }

        return mInstance;
    }

    public boolean isRinging() {
       return isRinging ;
    }

    /**
     * Can be called when nothing plays: vibration is still cancelled and isRinging cleared.
     */
    public void stopRingtone() {
        UCMLog.i(TAG, "stopRingtone");

        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVibrator != null) {
            mVibrator.cancel();
        }

        isRinging = false;
    }

    public boolean isSilentMode() {
        //true:静默状态
        return mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }


    /**
     * Does nothing while a telecom call exists and no telecom route is available. If no ringtone
     * sound starts (silent, vibrate-only, failure), routing is still marked as ringing so it
     * matches the incoming call.
     */
    public void playRingtone(LineObj lineObj) {
        if (AudioRouteManager.instance().hasTelecomCall() && !AudioRouteListManager.hasTelecomRouter()) {
            return;
        }

        AudioBtDeviceCounter.instance().initBtDevicesNum();
        if (!playRingtoneInner(lineObj)) {
            LineObjLineInfoImpl lineInfo = new LineObjLineInfoImpl(lineObj);
            AudioRouteManager.instance().markRingingState(lineInfo);
        }
    }

    /**
     * Returns true only when the ringtone player actually started. Checks run in order: IM silent,
     * player already present, silent ringer, no vibrator; vibrate mode vibrates and returns false
     * without sound.
     */
    private boolean playRingtoneInner(LineObj lineObj) {
        boolean bSilent = SipIMConnectManager.instance().isSilent();
        LineObjLineInfoImpl lineInfo = new LineObjLineInfoImpl(lineObj);

        // 1. IM Silent Mode
        if (bSilent) {
            return false;
        }

        UCMLog.d(TAG, "playRingtone" + " " + "ringMode: " + mAudioManager.getRingerMode());
        try {
            if (mMediaPlayer != null) {
                UCMLog.i(TAG, "MediaPlayer already play");
                return false;
            }

            // 2. 设置静音
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                UCMLog.i(TAG, "playRingtone: RINGER_MODE_SILENT");
                return false;
            }

            // 3. 震动
            if (mVibrator == null) {
                Log.i(TAG, "playRingtone: vibrator null");
                return false;
            }

            // Pattern with repeat index 1: start at once, vibrate 1000 ms, pause 1000 ms, then
            // repeat from index 1, giving a 1 s on / 1 s off loop until stopRingtone cancels it.
            long[] pattern = {0, 1000, 1000};
            if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                UCMLog.i(TAG, "playRingtone: RINGER_MODE_VIBRATE");

                if (RingNotificationManage.instance().isFCMPush()) {
                    if (RingNotificationManage.instance().getFCMRingVibrate(mContext)) {
                        mVibrator.vibrate(pattern, 1);
                    }
                } else {
                    mVibrator.vibrate(pattern, 1);
                }

                return false;
            } else {
                if (RingNotificationManage.instance().isRingVibrate()) {
                    UCMLog.i(TAG, "playRingtone: vibrateWhenRinging");
                    mVibrator.vibrate(pattern, 1);
                }
            }

            // The route is chosen before the player is created and given its stream by
            // setupPlayerStream.
            AudioRouteManager.instance().routeWhenRinging(lineInfo);

            mMediaPlayer = new RingtonePlayerHelper(mContext).createDefaultMediaPlayer();
            AudioRouteManager.instance().setupPlayerStream(new MediaPlayerAudioPlayerImpl(mMediaPlayer));
            mMediaPlayer.prepare();
            // Loops until stopRingtone stops and releases it.
            mMediaPlayer.setLooping(true);

            mMediaPlayer.start();

            UCMLog.i(TAG, "start playRingtone");
            isRinging = true;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.i(TAG, "play ringtone error ：" + e);

            // Releasing and nulling here keeps a half-built player from making the next attempt
            // report "already play".
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            return false;
        }
    }


    /**
     * Used on Android S and later; registered on the main executor, so state changes reach
     * onCallStateChange on the main thread.
     */
    private class MyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            PhoneAudioManager.this.onCallStateChange(state);
        }
    }

    private MyCallStateListener mCallStateListener;
    private MyPhoneStateListener mPhoneStateListener;

    /**
     * Callback for versions below S; the phone number is ignored and only the state is forwarded.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);

            onCallStateChange(state);
        }
    }

    public void startCallWaitingTone() {
        playTone(ToneGenerator.TONE_SUP_CALL_WAITING);
    }

    public void stopCallWaitingTone() {
        // Stops only when this tone is current, so a different active tone is not cut off.
        if (mCurrentToneID == ToneGenerator.TONE_SUP_CALL_WAITING) {
            stopTone();
        }
    }

    public void startRingbackTone() {
        Log.d(TAG,"startRingbackTone==============");
        // playTone also ignores a repeat of the current tone; this early return only skips the
        // logging below.
        if (mCurrentToneID == ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK) {
            Log.d(TAG,"startRingbackTone is TONE_CDMA_NETWORK_USA_RINGBACK ==============");
            return;
        }

        Log.i(TAG,"speakon:" +  mAudioManager.isSpeakerphoneOn());
        Log.d(TAG,"startRingbackTone==============1");
        playTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK);
    }

    public void stopRingbackTone() {
        Log.d(TAG,"stopRingbackTone cccccccccc==============");
        if (mCurrentToneID == ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK) {
            stopTone();
        }
    }

    public void startBusyTone() {
        playTone(ToneGenerator.TONE_SUP_BUSY);
    }

    public void stopBusyTone() {
        if (mCurrentToneID == ToneGenerator.TONE_SUP_BUSY) {
            stopTone();
        }
    }

    public void startDialTone(int noOldLine) {
        playTone(ToneGenerator.TONE_SUP_DIAL);
    }

    public void stopDialTone() {
        if (mCurrentToneID == ToneGenerator.TONE_SUP_DIAL) {
            stopTone();
        }
    }

    public void startConfirmTone() {
        playTone(ToneGenerator.TONE_SUP_CONFIRM);
    }

    public void stopConfirmTone() {
        if (mCurrentToneID == ToneGenerator.TONE_SUP_CONFIRM) {
            stopTone();
        }
    }

    /**
     * Maps a digit index to a key code by adding KEYCODE_0: 5 becomes KEYCODE_5 and plays
     * TONE_DTMF_5; 10 and 11 land on KEYCODE_STAR and KEYCODE_POUND. Blocks the calling thread for
     * 50 ms, then stopTone ends whatever tone is current.
     */
    public void playDtmfToneShort(int digitId) {
        startDtmfTone(digitId + KeyEvent.KEYCODE_0);
        SystemClock.sleep(50);
        stopTone();
    }

    // digit is a key code: 0-9, * and #
    public void startDtmfTone(int digit) {
        // Plays nothing unless the system "dial pad tones" setting is on; key codes outside the
        // cases below are ignored.
        if (!isDtmfToneDialingEnabled()) {
            return;
        }

        switch (digit) {
            case KeyEvent.KEYCODE_0:
                playTone(ToneGenerator.TONE_DTMF_0, true);
                break;

            case KeyEvent.KEYCODE_1:
                playTone(ToneGenerator.TONE_DTMF_1, true);
                break;

            case KeyEvent.KEYCODE_2:
                playTone(ToneGenerator.TONE_DTMF_2, true);
                break;

            case KeyEvent.KEYCODE_3:
                playTone(ToneGenerator.TONE_DTMF_3, true);
                break;

            case KeyEvent.KEYCODE_4:
                playTone(ToneGenerator.TONE_DTMF_4, true);
                break;

            case KeyEvent.KEYCODE_5:
                playTone(ToneGenerator.TONE_DTMF_5, true);
                break;

            case KeyEvent.KEYCODE_6:
                playTone(ToneGenerator.TONE_DTMF_6, true);
                break;

            case KeyEvent.KEYCODE_7:
                playTone(ToneGenerator.TONE_DTMF_7, true);
                break;

            case KeyEvent.KEYCODE_8:
                playTone(ToneGenerator.TONE_DTMF_8, true);
                break;

            case KeyEvent.KEYCODE_9:
                playTone(ToneGenerator.TONE_DTMF_9, true);
                break;

            case KeyEvent.KEYCODE_STAR:
                playTone(ToneGenerator.TONE_DTMF_S, true);
                break;

            case KeyEvent.KEYCODE_POUND:
                playTone(ToneGenerator.TONE_DTMF_P, true);
                break;
        }
    }

    public void stopDtmfTone() {
        // The DTMF tone constants form one contiguous range from TONE_DTMF_0 to TONE_DTMF_P, so
        // this range test matches every digit, star and pound.
        if (mCurrentToneID >= ToneGenerator.TONE_DTMF_0 && mCurrentToneID <= ToneGenerator.TONE_DTMF_P) {
            stopTone();
        }
    }

    /**
     * Stops both the tone pool and the generator because which of them played the tone is not
     * recorded.
     */
    public void stopTone() {
        if (mCurrentToneID != -1) {
            Log.i(TAG, "---------stopTone-------ID = " + mCurrentToneID);

            TonePoolManager.getInstance().stop();

            if (mDtmfToneGenerator != null) {
                mDtmfToneGenerator.stopTone();
            }

            mCurrentToneID = -1;
        }
    }

    private void playTone(int toneId) {
        playTone(toneId, false);
    }

    /**
     * Only one tone plays at a time: a repeat of the current id or the -1 sentinel is ignored,
     * otherwise the old tone stops first. DTMF goes to the ToneGenerator, all other tones to the
     * pool; the id is recorded even when the generator is null.
     */
    private void playTone(int toneId, boolean isDtmf) {
        Log.i(TAG, "---------playTone--------ID = " + toneId + " , isDtmf = " + isDtmf);

        if (toneId == -1 || mCurrentToneID == toneId) {
            Log.i(TAG, "---------playTone--------ID = " + toneId + " already play");
            return;
        }

        stopTone();

        mCurrentToneID = toneId;
        if (isDtmf) {
            if (mDtmfToneGenerator != null) {
                mDtmfToneGenerator.startTone(toneId);
            }
        } else {
            TonePoolManager.getInstance().play(toneId);
        }

        Log.i(TAG, "---------playTone--------ID = " + toneId);
    }


    public void setMuteCallX(int callId, boolean mute) {
        UCMLog.d(TAG, "setMuteCallX :" + callId + ", mute :" + mute);

        // Muting applies only to an existing, non-idle line; otherwise the call is logged with a
        // stack trace and ignored.
        LineObj lineObj = LineStatusBase.instance().getLineObj(callId);

        if (lineObj == null || lineObj.isIdle()) {

            UCMLog.d(TAG, "setMuteCallX end line error!");
            UCMLog.trace();
            return;
        }

        MediaJNI.instance().micMute(mute);

        // 通知界面更新
        PhoneJNI.instance().handleGuiEvent("key", "MUTE", callId);
    }

    /**
     * Sends the mute state as a JSON object whose "muted" value is the string "true" or "false".
     */
    public void sendCallMuteState(int lineId, int callId, boolean isMuted) {
        Map<String, String> body = new HashMap<>();
        body.put("muted", String.valueOf(isMuted));
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.PUSH_CALL_STATE, callId, lineId,
                IMJSONHelper.toJson(body));
    }

    public boolean isModeInCommunication() {
        UCMLog.d(TAG, "isModeInCommunication :" + mAudioManager.getMode());

        // Both communication mode and in-call mode count as being in a call.
        return mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
                || mAudioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    public int getMode() {
        int mode = mAudioManager.getMode();
        Log.d(TAG,"getMode=============================================");
        return mode;
    }

    /**
     * Guarded by the MediaJNI in-call flag, so repeated calls do nothing; entering a call stops
     * any tone and the ringtone.
     */
    public void setModeInCommunication() {
        // 修改通话状态
        if (!MediaJNI.instance().isInCall()) {
            UCMLog.i(TAG, "setModeInCommunication begin");
            MediaJNI.instance().setInCall(true);
            stopTone();
            stopRingtone();
            UCMLog.i(TAG, "setModeInCommunication end");
        }
    }

    /**
     * Runs only while the in-call flag is set; releases the Wi-Fi lock and stops busy tone,
     * ringback and ringtone, leaving other tones alone.
     */
    public void setModeInNormal() {
        UCMLog.d(TAG, "setModeInNormal MODE_" + mAudioManager.getMode());
        // 修改通话状态
        if (MediaJNI.instance().isInCall()) {
            MediaJNI.instance().setInCall(false);

            releaseWifiLock();

            stopBusyTone();
            stopRingbackTone();
            stopRingtone();
            UCMLog.i(TAG, "Switch to MODE_NORMAL");
        }
    }

    public int getInCallStream() {
        // One specific brand and device pair plays in-call audio on the music stream; all others
        // use the voice-call stream.
        if (Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a")) {
            Log.i(TAG, "------------------------");
            return AudioManager.STREAM_MUSIC;
        }
        return AudioManager.STREAM_VOICE_CALL;
    }

    public boolean isDtmfToneDialingEnabled() {
        // An unset setting reads as 0, which counts as disabled.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 0) == 1;
    }

    //是否有通话
    public boolean phoneIsInUse() {
        Log.i("callState:" + mLocalPhoneInUse);
        // An active telecom call makes this report false regardless of the cached system call
        // state.
        if (AudioRouteManager.instance().hasTelecomCall()) {
            return false;
        }
        //系统通话状态
        return mLocalPhoneInUse;
    }

    private void takeWifiLock() {
        Log.d(TAG, "Taking wifi lock");

        if (mWifiLock == null) {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifilock");
            // Not reference-counted, so a single release frees it no matter how many times acquire
            // ran.
            mWifiLock.setReferenceCounted(false);
        }
        mWifiLock.acquire();

        Log.d(TAG, "Taking wifi lock end ");
    }

    private void releaseWifiLock() {
        Log.d("Releasing wifi lock");

        if (mWifiLock != null) {
            mWifiLock.release();
            mWifiLock = null;
        }
    }

    /**
     * Re-registering first removes the previous listener, so repeated calls do not stack
     * callbacks. The initial state is then read once, because listeners report only later changes.
     */
    public void registerGSMStateListener() {
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (mCallStateListener != null) {
                mTelephonyManager.unregisterTelephonyCallback(mCallStateListener);
            }

            mCallStateListener = new MyCallStateListener();
            mTelephonyManager.registerTelephonyCallback(mContext.getMainExecutor(), mCallStateListener);
        } else {
            if (mPhoneStateListener != null) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

            mPhoneStateListener = new MyPhoneStateListener();
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }


        updateLocalPhoneInUse();

        UCMLog.i(TAG, "registerGSMStateListener ++++++++++++");

    }

    public void updateLocalPhoneInUse() {
        // Any state other than idle (ringing or off-hook) counts as in use.
        mLocalPhoneInUse = mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * With a telecom call present, saved hold and ringer state is dropped instead of restored.
     * Idle restores the ringer and resumes or reroutes. Other states stop the ringtone and, if a
     * VoIP line is speaking, either hold it (off-hook) or lower the ringer and play a call-waiting
     * tone (ringing).
     */
    private void onCallStateChange(int state) {
        UCMLog.i(TAG, "onCallStateChanged : state:" + state);

        if (AudioRouteManager.instance().hasTelecomCall()) {
            mHoldLineObj = null;

            mHasBeenChangedRingerMode = -1;

            mLocalPhoneInUse = false;

            return;
        }

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            mLocalPhoneInUse = false;

            stopCallWaitingTone();

            // Restores only a mode this class saved, e.g. RINGER_MODE_NORMAL saved before
            // switching to vibrate.
            if (mHasBeenChangedRingerMode != -1) {
                try {
                    mAudioManager.setRingerMode(mHasBeenChangedRingerMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHasBeenChangedRingerMode = -1;
            }

            if (null != mHoldLineObj) {
                // M355 waits briefly before the held line is resumed
                if (android.os.Build.MODEL.equals("M355")) {
                    // On that model the resume of the held line is delayed by 300 ms on the
                    // calling thread.
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                UCMLog.d(TAG, "unholdCurrentLine :" + mHoldLineObj.getLineId());

                // The audio mode is switched before the line is resumed, so the resumed call
                // starts on the VoIP route.
                AudioRouteManager.instance().switchMode();

                LineStatusBinder.instance().unholdCurrentLine(mHoldLineObj);

                mHoldLineObj = null;
            } else {
                // With no held line to resume, routing is still told the system call ended.
                AudioRouteManager.instance().routeWhenSystemCallEndWithoutUnhold();
            }

        } else {
            mLocalPhoneInUse = true;

            stopRingtone();

            if (LineStatusBase.instance().isAnyLineSpeaking()) {
                LineStatusBase.instance().endCallingLine(false);

                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    LineStatusBase.instance().endCallingLine(true);

                    stopTone();

                    UCMLog.d(TAG, "holdConnectedLine sss :");
                    mHoldLineObj = LineStatusBinder.instance().holdConnectedLine();
                } else {
                    // remember the ringer mode so it can be restored when the system call ends
                    if (!isSilentMode()) {
                        // Saved only when not already silent, so a silent ringer is never
                        // "restored" over a user's later choice.
                        mHasBeenChangedRingerMode = mAudioManager.getRingerMode();
                        // Android N and later get vibrate mode; older versions are set to silent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        } else {
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                    }

                    startCallWaitingTone();
                }

            }

            // Runs whenever a held line is remembered, including one held by an earlier off-hook
            // change.
            if (null != mHoldLineObj) {
                AudioRouteManager.instance().onLineHoldChanged(mHoldLineObj.getLineId(), true);
            }
        }
    }


    /**
     * If the hang-up sound does not start, the call-off route is applied at once; otherwise the
     * completion listener applies it after playback.
     */
    public void playHangUpTone(LineObj lineObj) {

        if (!playHangUpToneInner(lineObj)) {
            AudioRouteManager.instance().routeWhenCallOff(new LineObjLineInfoImpl(lineObj));
        }
    }

    /**
     * Returns true only when the hang-up sound started. A 200 ms vibration fires before the check
     * for an existing player, so a second hang-up still vibrates but returns false.
     */
    public boolean playHangUpToneInner(LineObj lineObj) {
        boolean bSilent = SipIMConnectManager.instance().isSilent();
        if (bSilent || RingNotificationManage.instance().hasRingNotification()) {
            UCMLog.d(TAG, "playHangUpTone isSilent or hasRingNotification !");
            return false;
        }
        try {
            if (mVibrator != null) {
                mVibrator.vibrate(200);
            }

            if (mHangUpMediaPlayer != null) {
                UCMLog.i(TAG, "mMediaPlayer already play");
                return false;
            }

            final LineObjLineInfoImpl lineInfoImpl = new LineObjLineInfoImpl(lineObj);
            AudioRouteManager.instance().routeWhenHangUp(lineInfoImpl);

            mHangUpMediaPlayer = new RingtonePlayerHelper(mContext).createHangUpMediaPlayer();
            // Not looping, so completion fires once; it frees the player and applies the call-off
            // route deferred by playHangUpTone.
            mHangUpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mHangUpMediaPlayer.stop();
                    mHangUpMediaPlayer.release();
                    mHangUpMediaPlayer = null;

                    UCMLog.d(TAG, "mMediaPlayer play complete");

                    AudioRouteManager.instance().routeWhenCallOff(lineInfoImpl);
                }
            });

            AudioRouteManager.instance().setupPlayerStream(new MediaPlayerAudioPlayerImpl(mHangUpMediaPlayer));
            mHangUpMediaPlayer.prepare();
            mHangUpMediaPlayer.setLooping(false);

            mHangUpMediaPlayer.start();
            UCMLog.d(TAG, "mMediaPlayer playHangUpTone");

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "mMediaPlayer play ringtone error ：" + e);

            // Freed on failure so the next hang-up is not blocked by a dead player.
            if (mHangUpMediaPlayer != null) {
                mHangUpMediaPlayer.release();
                mHangUpMediaPlayer = null;
            }

            return false;
        }
    }
}
