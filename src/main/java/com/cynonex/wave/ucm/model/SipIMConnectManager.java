/*
 * Tracks the SIP and IM connection state of the main account plus the call flip, in-call, DND and
 * silent flags, and pushes them to listeners as a five-element boolean array: SIP, IM, call flip
 * allowed outside a call, DND, silent. Setters change a flag and then post to a main-looper
 * handler whose callBack sends the array only when it differs from the last one sent. Delay mode
 * reports SIP and IM as connected for up to 15 seconds while a connection comes back. It also
 * holds per-account config providers, firing listeners when recording, LDAP or feature codes
 * change, and per-account CPU-high flags that lapse after 60 seconds.
 */
package com.cynonex.wave.ucm.model;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.bean.xml.CallLineConfig;
import com.cynonex.wave.ucm.bean.xml.CallStateEntity;
import com.cynonex.wave.ucm.bean.xml.FeatureCodeEntity;
import com.cynonex.wave.ucm.bean.xml.GSConfigProvider;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.garnelio.blf.BLFManager;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SipIMConnectManager {

    private static final String TAG = "SipIMManager";

    /**
     * Set once by instance() under the class lock; volatile so the unlocked first check there sees
     * a fully built object.
     */
    private static volatile SipIMConnectManager mInstance;

    private static final int MSG_IMM = 0; //发送不延时的通知
    private static final int MSG_DELAY = 1; //通知
    /**
     * Posted by sendDelay when a link is down: the handler reports the optimistic connected state
     * and schedules MSG_DELAY 15 seconds later to report the real one.
     */
    private static final int MSG_SEND_DELAY = 2;
    /**
     * Drops a pending MSG_DELAY and reports the real state at once, ending delay mode.
     */
    private static final int MSG_CANCEL_SEND = 3;
    private static final int TIME_DELAY_CONNECTED_STATE = 15 * 1000; //15秒钟去判断一次状态

    /**
     * Dismissal messages for the CPU-high state: account 0 uses MSG_CPU_ACCOUNT_USER and every
     * other account shares MSG_CPU_ACCOUNT_LINK.
     */
    private static final int MSG_CPU_ACCOUNT_USER = 4;
    private static final int MSG_CPU_ACCOUNT_LINK = 5;
    /**
     * Also the window isCpuHigh uses to decide whether a stored event is still current.
     */
    public static final int TIME_CPU_DISMISS = 60 * 1000; //CPU高60秒无更新就Dismiss

    //SIPIM 网络连接状态
    private boolean isSipConnected = false;
    private boolean isIMConnected = false;

    private boolean canCallFlip = false;
    private boolean isDND = false;
    private boolean isSilent = false;
    /**
     * When true, the state array reports SIP and IM as connected whatever their real values;
     * changed by callBack and set again by resetStatus.
     */
    private boolean isDelay = false;
    private boolean isInCall = false;

    /**
     * Add methods skip a listener already present by equals, so each one is notified once per
     * event.
     */
    private List<ISipIMStatusCallBack> mSipNetListener = new ArrayList<>();
    private List<IGSConfigProviderCallBack> mGSConfigProviderCallBack = new ArrayList<>();
    private List<ICallFlipCallBack> mCallFlipCallBack = new ArrayList<>();
    private List<IEnableLDAPCallBack> mEnableLDAPCallBack = new ArrayList<>();
    private List<ICpuHighCallBack> mCpuHighCallBack = new ArrayList<>();

    /**
     * Account to its merged config provider; filled by setGSConfigProvider and emptied per account
     * by resetStatus, while the getters fall back to defaults for accounts not present.
     */
    private Map<Integer, GSConfigProvider> mGSConfigProviderMap = new HashMap<>();
    /**
     * Account to the time in milliseconds its CPU-high event was raised; an entry exists only
     * until the event is cleared.
     */
    private Map<Integer, Long> mCpuHighMap = new ConcurrentHashMap<>();
    private CallStateEntity.CallFlip mCallStateEntity;

    /**
     * Last array sent to ISipIMStatusCallBack listeners, in the order built by
     * getResumeConnectedState; all false at start and after resetStatus of account 0.
     */
    private boolean[] mLastState = new boolean[5];

    /**
     * All field initializers, mHandler included, run before this body, so setSilent can already
     * post MSG_IMM. When a cookie is stored and Common.isStorageCPUFull reports true, a CPU-high
     * event for account 0 is raised at once, which also schedules its 60-second dismissal.
     */
    public SipIMConnectManager() {
        registerNetworkBroadcast();
        Application application = UCMConfig.instance().getAppContext();
        setSilent(SharePreferenceUtil.isSilentMode(application));
        if (!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(application))
                && Common.isStorageCPUFull(application)) {
            handleCpuHighEvent(0, true);
        }
    }

    /**
     * Goes through MSG_IMM rather than notifying directly, so listeners get the new flag on the
     * main thread and only if the array changed.
     */
    public void setSilent(boolean isSilent) {
        this.isSilent = isSilent;
        mHandler.sendEmptyMessage(MSG_IMM);
    }

    private void registerNetworkBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cynonex.wave.sdk.action.network.change");
        ContextCompat.registerReceiver(UCMConfig.instance().getAppContext(), receiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        UCMLog.d(TAG, "registerReceiver");
    }

    /**
     * Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from inside this app arrive. Only
     * losing the network acts here; regaining it does not switch call flip back on.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.wave.sdk.action.network.change".equals(action)) {
                UCMLog.d(TAG, "network change!");
                // Without network the call flip option is hidden
                if (!NetWorkStatusHelper.isNetAvailable(context)) {
                    UCMLog.d(TAG, "the network disconnected, the call flip view gone");
                    setCallFlip(false);
                }
            }
        }
    };

    /**
     * The first null check avoids the lock once the instance exists; the second stops two threads
     * that both saw null from each building one.
     */
    public static SipIMConnectManager instance() {
        if (null == mInstance) {
            synchronized (SipIMConnectManager.class) {
                if (null == mInstance) {
                    mInstance = new SipIMConnectManager();
                }
            }
        }
        return mInstance;
    }

    public boolean isSilent() {
        return isSilent;
    }

    /**
     * Reads the old recording, LDAP and feature-code values before merging; for an account with no
     * stored provider these come from fresh default objects.
     */
    public void setGSConfigProvider(int account, GSConfigProvider config) {
        if (config == null) {
            UCMLog.e(TAG, "setGSConfigProvider is null!");
            return;
        }
        boolean enableLastRecord = getFeatureIdle(account).getVoiceRecord().canRecord();
        Map<String, FeatureCodeEntity> lastMap = getFeatureIdle(account).getEntityMap();
        boolean enableLastLDAP = getBasic(account).isEnableLDAP();

        boolean enableCurrentLDAP;
        GSConfigProvider mProvider = mGSConfigProviderMap.get(account);
        // For a known account only the non-null sections of config replace the stored ones, so a
        // partial update keeps the other section. Listeners fire only where a value differs, e.g.
        // recording true before and false after calls changeVideoRecord(account, false).
        if (mProvider != null) {
            GSConfigProvider.FeatureCodeIdle idle = config.getFeatureCodeIdle();
            if (idle != null) {
                mProvider.setFeatureCodeIdle(idle);
            }

            GSConfigProvider.Basic basic = config.getBasic();
            if (basic != null) {
                mProvider.setBasic(basic);
            }
            mGSConfigProviderMap.put(account, mProvider);
            boolean enableCurrentRecord = getFeatureIdle(account).getVoiceRecord().canRecord();
            Map<String, FeatureCodeEntity> currentMap = getFeatureIdle(account).getEntityMap();
            enableCurrentLDAP = getBasic(account).isEnableLDAP();
            UCMLog.d(TAG, "enableLastLDAP: " + enableLastLDAP + ",enableCurrentLDAP: "
                    + enableCurrentLDAP + ",canCurrentRecord :" + enableCurrentRecord);
            if (enableLastRecord != enableCurrentRecord) {
                handlerChangeVideoRecord(account, enableCurrentRecord);
            }

            if (enableLastLDAP != enableCurrentLDAP) {
                handlerEnableLDAPCallBack(account, enableCurrentLDAP);
            }
            if (!lastMap.equals(currentMap)) {
                handlerFeatureCodeChanged(account);
            }
        } else {
            // The first config for an account is stored as given, and listeners hear its LDAP and
            // recording values whenever present and featureCodeChanged always, with no comparison
            // against the defaults read above.
            mGSConfigProviderMap.put(account, config);
            if (config.getBasic() != null) {
                enableCurrentLDAP = config.getBasic().isEnableLDAP();
                handlerEnableLDAPCallBack(account, enableCurrentLDAP);
            }

            if (config.getFeatureCodeIdle() != null
                    && config.getFeatureCodeIdle().getVoiceRecord() != null) {
                boolean canRecord = config.getFeatureCodeIdle().getVoiceRecord().canRecord();
                handlerChangeVideoRecord(account, canRecord);
            }
            handlerFeatureCodeChanged(account);
            UCMLog.d(TAG, "init provider ");
        }
        UCMLog.d(TAG, "mGSConfigProviderMap :" + mGSConfigProviderMap);
    }

    public boolean isSipConnected() {
        return this.isSipConnected;
    }

    public boolean isIMConnected() {
        return this.isIMConnected;
    }

    public boolean enableLDAP(int account) {
        return getBasic(account).isEnableLDAP();
    }

    /**
     * Returns the stored Basic section or, when the account or section is missing, a new default
     * Basic that is never stored, so changes made to it are lost.
     */
    public GSConfigProvider.Basic getBasic(int account) {
        GSConfigProvider config = mGSConfigProviderMap.get(account);
        if (config != null && config.getBasic() != null) {
            return config.getBasic();
        }
        return new GSConfigProvider.Basic();
    }

    /**
     * Same fallback as getBasic, for the feature code section.
     */
    public GSConfigProvider.FeatureCodeIdle getFeatureIdle(int account) {
        GSConfigProvider config = mGSConfigProviderMap.get(account);
        if (config != null && config.getFeatureCodeIdle() != null) {
            return config.getFeatureCodeIdle();
        }
        return new GSConfigProvider.FeatureCodeIdle();
    }

    public String getCallFlipNumber(int account) {
        return getFeatureIdle(account).getCallFlipCodec().getCode();
    }

    /**
     * A null entity clears the stored one but leaves canCallFlip as it was; otherwise call flip is
     * enabled only when getEnable() equals "yes" exactly.
     */
    public void setCallFlip(CallStateEntity.CallFlip callStateEntity) {
        this.mCallStateEntity = callStateEntity;
        if (callStateEntity != null) {
            setCallFlip("yes".equals(callStateEntity.getEnable()));
        }
    }

    /**
     * Creates and stores a default entity on first use, so later calls return that same object
     * until setCallFlip or resetStatus replaces it.
     */
    public CallStateEntity.CallFlip getCallFlip() {
        if (mCallStateEntity == null) {
            mCallStateEntity = new CallStateEntity.CallFlip();
        }
        return mCallStateEntity;
    }

    /**
     * Returns null at the first missing step (provider, feature code section, mail code) instead
     * of falling back to defaults as getFeatureIdle does.
     */
    public String getMyMailCode(int account) {
        GSConfigProvider config = mGSConfigProviderMap.get(account);
        if (config == null) {
            return null;
        }
        GSConfigProvider.FeatureCodeIdle featureCodeIdle = config.getFeatureCodeIdle();
        if (featureCodeIdle == null) {
            return null;
        }
        FeatureCodeEntity myMailCode = featureCodeIdle.getMyMailCode();
        if (myMailCode == null) {
            return null;
        }
        return myMailCode.getCode();
    }

    /**
     * Builds a new array on each call using the isDelay field; element 2 is false while in a call
     * even if call flip is allowed.
     */
    public boolean[] getResumeConnectedState() {
        UCMLog.d(TAG, "getResumeState isDelay :" + isDelay + ",sip :"
                + isSipConnected + ",im:" + isIMConnected);
        if (isDelay) {
            return new boolean[]{true, true,
                    canCallFlip && !isInCall,
                    isDND,
                    isSilent
            };
        }
        return new boolean[]{isSipConnected, isIMConnected,
                canCallFlip && !isInCall,
                isDND,
                isSilent
        };
    }

    /**
     * Takes the delay flag as an argument, so callBack can build the array for the mode it is
     * switching to before the isDelay field is updated.
     */
    private boolean[] getResumeConnectedState(boolean isDelay) {
        UCMLog.d(TAG, "getResumeStates isDelay :" + isDelay + ",sip :"
                + isSipConnected + ",im:" + isIMConnected);
        if (isDelay) {
            return new boolean[]{true, true,
                    canCallFlip && !isInCall,
                    isDND,
                    isSilent
            };
        }
        return new boolean[]{isSipConnected, isIMConnected,
                canCallFlip && !isInCall,
                isDND,
                isSilent
        };
    }

    /**
     * With both links up it leaves delay mode at once through callBack(false); otherwise the
     * handler enters delay mode and schedules the real report 15 seconds later.
     */
    public void sendDelay() {
        UCMLog.d(TAG, "sendDelay begin a1");

        if (isSipConnected && isIMConnected) {
            callBack(false);
        } else {
            UCMLog.d(TAG, "sendDelay MSG_SEND_DELAY");
            mHandler.sendEmptyMessage(MSG_SEND_DELAY);
        }
    }

    public boolean isDelay() {
        return isDelay;
    }

    /**
     * Sent through the handler, so it runs after any MSG_SEND_DELAY already queued and ends delay
     * mode before the 15 seconds pass.
     */
    public void cancelSend() {
        UCMLog.d(TAG, "sendDelay MSG_CANCEL_SEND");
        mHandler.sendEmptyMessage(MSG_CANCEL_SEND);
    }

    public void addGSConfigProviderListener(IGSConfigProviderCallBack listener) {
        if (!mGSConfigProviderCallBack.contains(listener)) {
            mGSConfigProviderCallBack.add(listener);
        }
    }

    public void removeGSConfigProviderListener(IGSConfigProviderCallBack listener) {
        mGSConfigProviderCallBack.remove(listener);
    }

    public void addSipIMConnectListener(ISipIMStatusCallBack listener) {
        if (!mSipNetListener.contains(listener)) {
            mSipNetListener.add(listener);
        }
    }

    public void removeSipIMConnectListener(ISipIMStatusCallBack listener) {
        mSipNetListener.remove(listener);
    }

    public void addCallFlipCallListener(ICallFlipCallBack listener) {
        if (!mCallFlipCallBack.contains(listener)) {
            mCallFlipCallBack.add(listener);
        }
    }

    public void removeCallFlipCallListener(ICallFlipCallBack listener) {
        mCallFlipCallBack.remove(listener);
    }

    public void addEnableLDAPListener(IEnableLDAPCallBack listener) {
        if (!mEnableLDAPCallBack.contains(listener)) {
            mEnableLDAPCallBack.add(listener);
        }
    }

    public void removeEnableLDAPListener(IEnableLDAPCallBack listener) {
        mEnableLDAPCallBack.remove(listener);
    }

    /**
     * A drop from connected to disconnected calls BLFManager.resetCacheStatus(0) before the flag
     * changes; a new SIP connection also clears canCallFlip.
     */
    public void setSipConnectedStatus(boolean isSipConnected) {
        UCMLog.d(TAG, "setSipConnectedStatus :" + isSipConnected);
        if (this.isSipConnected && !isSipConnected) {
            BLFManager.instance(UCMConfig.instance().getAppContext()).resetCacheStatus(0);
        }
        this.isSipConnected = isSipConnected;
        if (isSipConnected) {
            canCallFlip = false;
        }
        handleMessage();
    }

    /**
     * Call flip listeners are called directly, and only when call flip is turned off; status
     * listeners hear the change through MSG_IMM.
     */
    public void setCallFlip(boolean canCallFlip) {
        this.canCallFlip = canCallFlip;
        mHandler.sendEmptyMessage(MSG_IMM);
        if (!canCallFlip) {
            handlerCallFlipCallBack();
        }
    }

    /**
     * Entering a call makes element 2 false and calls the call flip listeners; leaving a call only
     * posts MSG_IMM.
     */
    public void setInCall(boolean isInCall) {
        this.isInCall = isInCall;
        mHandler.sendEmptyMessage(MSG_IMM);
        if (isInCall) {
            handlerCallFlipCallBack();
        }
    }


    public void setDND(boolean isDND) {
        this.isDND = isDND;
        mHandler.sendEmptyMessage(MSG_IMM);
    }

    /**
     * Only account 0 is tracked; calls for other accounts change nothing.
     */
    public void setIMConnectedStatus(int account, boolean isIMConnected) {
        if (account == 0) {
            UCMLog.d(TAG, "setIMConnectedStatus :" + isIMConnected);
            this.isIMConnected = isIMConnected;
            handleMessage();
        }
    }

    /**
     * With both links up it reports the real state at once and removes the pending MSG_DELAY,
     * ending delay mode early. MSG_IMM is then posted in every case and uses the isDelay field, so
     * while delay mode lasts it keeps reporting SIP and IM as connected.
     */
    private synchronized void handleMessage() {
        UCMLog.d(TAG, "handleMsg: " + isIMConnected + "," + isSipConnected);
        if (isIMConnected && isSipConnected) {
            callBack(false);
            mHandler.removeMessages(MSG_DELAY);
        }
        mHandler.sendEmptyMessage(MSG_IMM);
    }

    /**
     * For account 0 every flag is cleared, delay mode is entered and pending MSG_DELAY and MSG_IMM
     * are dropped. With mLastState all false and isDelay true, the next callBack always notifies:
     * callBack(true) yields two true entries and callBack(false) changes the mode. The config
     * provider is removed for any account.
     */
    public void resetStatus(int account) {
        if (account == 0) {
            this.isSipConnected = false;
            this.isIMConnected = false;
            this.canCallFlip = false;
            this.isDND = false;
            this.isDelay = true;
            this.isInCall = false;
            this.mCallStateEntity = null;
            mHandler.removeMessages(MSG_DELAY);
            mHandler.removeMessages(MSG_IMM);
            mLastState = new boolean[5];
        }
        mGSConfigProviderMap.remove(account);
        UCMLog.d(TAG, "resetStatus :" + account);
    }

    private void handlerCallFlipCallBack() {
        for (ICallFlipCallBack listener : mCallFlipCallBack) {
            listener.callBack();
        }
    }

    private void handlerChangeVideoRecord(int account, boolean canRecord) {
        for (IGSConfigProviderCallBack listener : mGSConfigProviderCallBack) {
            listener.changeVideoRecord(account, canRecord);
        }
    }

    private void handlerFeatureCodeChanged(int account) {
        for (IGSConfigProviderCallBack listener : mGSConfigProviderCallBack) {
            listener.featureCodeChanged(account);
        }
    }

    /**
     * When isUCMFp13 reports true, the line's own call state decides: a non-empty xUcmAudioRecord
     * allows recording and a line without callLineConfig cannot record; otherwise the account-wide
     * voice record feature code decides.
     */
    public boolean canRecord(LineObj lineObj) {
        if (HttpManager.instance(UCMConfig.instance().getAppContext()).isUCMFp13()) {
            CallLineConfig config = lineObj.callLineConfig;
            if (config == null) {
                return false;
            }
            return !TextUtils.isEmpty(
                    config.getCallState().getxUcmAudioRecord());
        } else {
            return getFeatureIdle(lineObj.mAccount).getVoiceRecord().canRecord();
        }
    }

    /**
     * Same two sources as canRecord, returning the code itself; null when the line has no
     * callLineConfig.
     */
    @Nullable
    public String getRecordCode(LineObj lineObj) {
        if (HttpManager.instance(UCMConfig.instance().getAppContext()).isUCMFp13()) {
            CallLineConfig config = lineObj.callLineConfig;
            if (config == null) {
                return null;
            }
            return config.getCallState().getxUcmAudioRecord();
        } else {
            return getFeatureIdle(lineObj.mAccount).getVoiceRecord().getCode();
        }
    }

    private void handlerEnableLDAPCallBack(int account, boolean enable) {
        for (IEnableLDAPCallBack listener : mEnableLDAPCallBack) {
            listener.onEnableLDAP(account, enable);
        }
    }

    /**
     * Bound to the main looper, so every listener notification posted here runs on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_IMM:
                    UCMLog.d(TAG, "MSG_IMM");
                    callBack(isDelay);
                    break;
                case MSG_DELAY:
                    UCMLog.d(TAG, "MSG_DELAY");
                    callBack(false);
                    break;
                case MSG_SEND_DELAY:
                    UCMLog.d(TAG, "sendDelay begin b1");
                    callBack(true);
                    // The real state is sent when MSG_DELAY fires, unless handleMessage or
                    // cancelSend removes it first.
                    mHandler.sendEmptyMessageDelayed(MSG_DELAY, TIME_DELAY_CONNECTED_STATE);
                    UCMLog.d(TAG, "sendDelay begin b2");
                    break;
                case MSG_CANCEL_SEND:
                    UCMLog.d(TAG, "cancelSend begin");
                    mHandler.removeMessages(MSG_DELAY);
                    callBack(false);
                    UCMLog.d(TAG, "cancelSend begin 2");
                    break;
                case MSG_CPU_ACCOUNT_USER:
                    //Reset the cpu
                    SharePreferenceUtil.isCPUFullTime(UCMConfig.instance().getAppContext(), 0L);
                    // Runs TIME_CPU_DISMISS after a high event for account 0; the false call
                    // clears the map entry and tells listeners the event ended.
                    handleCpuHighEvent(0, false);
                    break;
                case MSG_CPU_ACCOUNT_LINK:
                    // Dismissal for every account other than 0 is always reported and cleared as
                    // account 1.
                    handleCpuHighEvent(1, false);
                    break;
            }
        }
    };

    /**
     * Called from handleMessage and sendDelay on the caller's thread as well as from the handler.
     * It returns without notifying when all five values and the mode match the last report; e.g.
     * switching from delay mode to callBack(false) with both links really up gives the same array,
     * but the mode change still notifies.
     */
    private synchronized void callBack(boolean isDelay) {
        boolean[] currentState = getResumeConnectedState(isDelay);
        if (currentState[0] == mLastState[0]
                && currentState[1] == mLastState[1]
                && currentState[2] == mLastState[2]
                && currentState[3] == mLastState[3]
                && currentState[4] == mLastState[4]
                && this.isDelay == isDelay) {
            UCMLog.d(TAG, "callBack return");
            return;
        }
        this.isDelay = isDelay;

        UCMLog.d(TAG, "callBack :" + isDelay + "//" + isSipConnected + "//" + isIMConnected);
        // The array sent to listeners is the one kept for the next comparison.
        mLastState = currentState;
        for (ISipIMStatusCallBack callBack : mSipNetListener) {
            callBack.callBack(currentState);
        }
    }

    public interface ICallFlipCallBack {
        void callBack();
    }

    /**
     * Both methods have empty defaults, so a listener implements only the event it needs.
     */
    public interface IGSConfigProviderCallBack {
        default void changeVideoRecord(int account, boolean canRecord) {
        }

        default void featureCodeChanged(int account) {
        }
    }

    public interface ISipIMStatusCallBack {
        void callBack(boolean[] stateConnected);
    }

    public interface IEnableLDAPCallBack {
        void onEnableLDAP(int account, boolean enableLDAP);
    }

    public void addCpuHighListener(ICpuHighCallBack listener) {
        if (!mCpuHighCallBack.contains(listener)) {
            mCpuHighCallBack.add(listener);
        }

    }

    public void removeCpuHighListener(ICpuHighCallBack listener) {
        mCpuHighCallBack.remove(listener);
    }

    /**
     * A high event records the time and schedules dismissal after 60 seconds without removing a
     * dismissal already queued; a low event cancels the pending dismissal and forgets the time.
     * Listeners are told on every call, even when the state is unchanged.
     */
    public void handleCpuHighEvent(int account, boolean isCpuHigh) {
        UCMLog.d(TAG, "handleCpuHighEvent account :" + account + ", cpu :" + isCpuHigh);
        int msgWhat;
        if (account == 0) {
            msgWhat = MSG_CPU_ACCOUNT_USER;
        } else {
            msgWhat = MSG_CPU_ACCOUNT_LINK;
        }
        if (isCpuHigh) {
            mCpuHighMap.put(account, System.currentTimeMillis());
            mHandler.sendEmptyMessageDelayed(msgWhat, TIME_CPU_DISMISS);
        } else {
            mHandler.removeMessages(msgWhat);
            mCpuHighMap.remove(account);
        }
        for (ICpuHighCallBack callBack : mCpuHighCallBack) {
            callBack.onCpuHigh(account, isCpuHigh);
        }
    }

    /**
     * True only within 60 seconds of the stored time: stored at 10,000 ms, a query at 69,999 ms
     * gives true and one at 70,000 ms gives false.
     */
    public boolean isCpuHigh(int account) {
        Long time = mCpuHighMap.get(account);
        if (time == null) {
            return false;
        }
        return System.currentTimeMillis() - time < TIME_CPU_DISMISS;
    }

    public interface ICpuHighCallBack {
        void onCpuHigh(int account, boolean isCpuHigh);
    }

}
