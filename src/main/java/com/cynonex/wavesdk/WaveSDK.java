package com.cynonex.wavesdk;

import android.app.Application;
import android.content.Context;

import com.cynonex.wave.ucm.common.DialCommon;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.listener.DialImpl;
import com.cynonex.wave.ucm.listener.JoinMeetingByLinkImpl;
import com.cynonex.wave.ucm.listener.JoinMeetingImpl;
import com.cynonex.wave.ucm.listener.LoginImpl;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.JoinMeetingController;
import com.cynonex.wave.ucm.model.LoginModel;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wavesdk.bean.WaveCancelMeetingParams;
import com.cynonex.wavesdk.bean.WaveDialParams;
import com.cynonex.wavesdk.bean.WaveJoinMeetingByLinkParams;
import com.cynonex.wavesdk.bean.WaveJoinMeetingParams;
import com.cynonex.wavesdk.bean.WaveLineObj;
import com.cynonex.wavesdk.bean.WaveLoginParams;
import com.cynonex.wavesdk.bean.WaveMeetingNowParams;
import com.cynonex.wavesdk.bean.WaveScheduleMeetingParams;
import com.cynonex.wavesdk.listener.WaveCancelMeetingListener;
import com.cynonex.wavesdk.listener.WaveDialListener;
import com.cynonex.wavesdk.listener.WaveEndMeetingListener;
import com.cynonex.wavesdk.listener.WaveEventListener;
import com.cynonex.wavesdk.listener.WaveJoinMeetingByLinkListener;
import com.cynonex.wavesdk.listener.WaveJoinMeetingListener;
import com.cynonex.wavesdk.listener.WaveLoginListener;
import com.cynonex.wavesdk.listener.WaveLogoutCallback;
import com.cynonex.wavesdk.listener.WaveLogoutListener;
import com.cynonex.wavesdk.listener.WaveMeetingListCallback;
import com.cynonex.wavesdk.listener.WaveMeetingListListener;
import com.cynonex.wavesdk.listener.WaveMeetingNowListener;
import com.cynonex.wavesdk.listener.WaveScheduleMeetingListener;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.base.LineStatusBase;

import java.util.List;

/**
 * Process-wide entry point. Call initialize before any other method, because the others use the
 * stored application context.
 */
public class WaveSDK {

    static {
        // These native libraries load when the class is first used. The order is kept so
        // dependencies load before the libraries that link against them, ending with gs_phone.
        System.loadLibrary("osipparser2");
        System.loadLibrary("osip2");
        System.loadLibrary("milenage");
        System.loadLibrary("pcre");
        System.loadLibrary("mad");
        System.loadLibrary("z");
        System.loadLibrary("GSMediaEngine");
        System.loadLibrary("gs_phone");
    }

    private boolean mInited;
    private Context mContext;


    public WaveSDK() {
        mInited = false;
    }

    private static WaveSDK mSDK;

    public static WaveSDK instance() {
        // Double-checked creation. mSDK is not volatile, so the outer read happens without a
        // memory barrier.
        if (mSDK == null) synchronized (WaveSDK.class) {
            if (mSDK == null) mSDK = new WaveSDK();
        }
        return mSDK;
    }

    /**
     * Initialization.
     *
     * @param context Application context.
     */
    public synchronized void initialize(Context context) {
        // Only the first call takes effect. Later calls, even with another context, are ignored.
        if (mInited) return;
        mInited = true;
        // The application context is kept rather than the one passed in, so an Activity is not
        // held for the life of the process.
        mContext = context.getApplicationContext();
        UCMConfig.instance().initialize((Application) context.getApplicationContext());
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Login.
     *
     * @param bean     {@link WaveLoginParams}
     * @param listener {@link WaveLoginListener}
     */
    public void login(final WaveLoginParams bean, final WaveLoginListener listener) {
        // A null listener turns login into a logged no-op. A null bean is not checked and fails on
        // field access.
        if (listener == null) {
            UCMLog.d("login listener is null");
            return;
        }
        new LoginModel(mContext, new LoginImpl(listener)).loginAccount(bean.server, bean.account, bean.password);
    }

    /**
     * Logout.
     *
     * @param listener {@link WaveLogoutListener}
     */
    public void logout(final WaveLogoutListener listener) {
        // Both logout requests are sent back to back. Only the second one reports its result to
        // the listener.
        HttpManager.instance(mContext).logoutBase(0);
        HttpManager.instance(mContext).logout(0, new WaveLogoutCallback(listener));
    }

    /**
     * Creates a scheduled meeting that participants can join following the appointed date or time.
     *
     * @param bean     scheduled meeting params {@link WaveScheduleMeetingParams}
     * @param listener {@link WaveScheduleMeetingListener}
     */
    public void scheduleMeeting(final WaveScheduleMeetingParams bean, final WaveScheduleMeetingListener listener) {
        new WaveSchedule().scheduleMeeting(mContext, bean, listener);
    }

    /**
     * Cancels a meeting.
     *
     * @param bean     cancel meeting params {@link WaveCancelMeetingParams}
     * @param listener {@link WaveCancelMeetingListener}
     */
    public void cancelMeeting(final WaveCancelMeetingParams bean, final WaveCancelMeetingListener listener) {
        new WaveSchedule().cancelMeeting(mContext, bean, listener);
    }

    /**
     * Ends a meeting that is already in progress.
     *
     * @param joinMeetingId cid.
     * @param listener      {@link WaveEndMeetingListener#onEndMeeting(int, String)}
     */
    public void endMeeting(final String joinMeetingId, final WaveEndMeetingListener listener) {
        new WaveEndMeeting().endMeeting(mContext, joinMeetingId, listener);
    }

    /**
     * Join meeting through link.
     *
     * @param context context.
     * @param bean    {@link WaveJoinMeetingByLinkParams}
     * @param listener {@link WaveJoinMeetingByLinkListener}
     */
    public void joinMeetingByLink(final Context context, WaveJoinMeetingByLinkParams bean,
                                  final WaveJoinMeetingByLinkListener listener) {
        if (listener == null) {
            UCMLog.d("joinMeetingByLink listener is null");
            return;
        }
        // The fourth argument is always false for link joins.
        new JoinMeetingController(context, new JoinMeetingByLinkImpl(listener)).joinMeeting(bean.link, bean.userName,
                bean.password, false, bean.isOpenCamera);
    }

    /**
     * Join meeting through meetingId.
     *
     * @param bean     {@link WaveJoinMeetingParams}
     * @param listener {@link WaveJoinMeetingListener}
     */
    public void joinMeeting(final Context context, WaveJoinMeetingParams bean, final WaveJoinMeetingListener listener) {
        if (listener == null) {
            UCMLog.d("joinMeeting listener is null");
            return;
        }
        DialCommon.joinMeeting(context, bean, new JoinMeetingImpl(listener));
    }

    /**
     * Make a call.
     *
     * @param bean     {@link WaveDialParams}
     * @param listener {@link WaveDialListener}
     */
    public void dial(final Context context, WaveDialParams bean, final WaveDialListener listener) {
        if (listener == null) {
            UCMLog.d("dial listener is null");
            return;
        }
        DialCommon.dial(context, bean, new DialImpl(listener));
    }

    /**
     * Get scheduled meeting list, 20 records per request.
     *
     * @param offset   Record offset value.
     * @param listener {@link WaveMeetingListListener}
     */
    public void getScheduleMeetingList(final int offset, final WaveMeetingListListener listener) {
        // The page size is fixed at 20. The caller moves forward by raising offset, for example 0,
        // 20, 40.
        HttpManager.instance(mContext).getScheduleMeetings(0, offset, 20, new WaveMeetingListCallback(listener));
    }

    /**
     * Creates a new WaveMeetingNow for each call, so the listener stored by one request is never
     * shared with another.
     */
    public void meetingNow(final WaveMeetingNowParams bean, final WaveMeetingNowListener listener) {
        new WaveMeetingNow().meetingNow(mContext, bean, listener);
    }

    /**
     * Event listener.
     *
     * @param listener event listener to register.
     */
    public void addEventListener(WaveEventListener listener) {
        ManageListener.instance().addEventListener(listener);
    }

    public void removeEventListener(WaveEventListener listener) {
        ManageListener.instance().removeEventListener(listener);
    }


    /**
     * End all call.
     */
    public void endAllCall() {
        LineStatusBase.instance().endAllCall();
    }

    /**
     * Get all call.
     *
     * @return List<{@link WaveLineObj}>
     */
    public List<WaveLineObj> getAllLines() {
        return LineStatusBase.instance().getWaveLines();
    }

    /**
     * End call.
     *
     * @param lineId line id.
     */
    public void endCall(int lineId) {
        DialUtils.endCall(lineId);
    }

}
