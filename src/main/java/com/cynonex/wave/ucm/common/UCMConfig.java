/*
 * Holds the app's process-wide singleton for startup and shared runtime state. initialize wires up
 * logging, native phone and media layers, audio routing, accounts, IM, statistics and receivers in
 * a fixed order, and stores the application context that other methods, including isUserLogin,
 * rely on. Per-line call network snapshots arrive through setCallNetworkMap under mRttLock, and
 * getResolution reads them back for video tracks; a main-thread handler asks the phone layer to
 * refresh when the first snapshot arrives or a received resolution changes. It also keeps
 * do-not-disturb, version-check, pending account restart and current call details.
 */
package com.cynonex.wave.ucm.common;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.cynonex.audioroute.AudioRouteInitializer;
import com.cynonex.audioroute.listener.AudioRouteListener;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.bean.LocalVersionUpdate;
import com.cynonex.wave.ucm.common.pwdenc.UcmPwdUtils;
import com.cynonex.wave.ucm.common.toast.ToastUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.jni.NvramJNI;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.model.AudioRouteChangedHelper;
import com.cynonex.wave.ucm.model.IMAccountHelper;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.push.notify.PushHistoryMsgTaskHelper;
import com.cynonex.wave.ucm.receiver.SystemReceiver;
import com.cynonex.wave.ucm.ui.call.calls.loadavatar.LoadCallsAvatarThread;
import com.cynonex.wave.ucm.ui.call.telecom.AudioLineStateListener;
import com.cynonex.wave.ucm.ui.call.telecom.TelecomUtils;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedCache;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.phone.model.CallingBroadcastReceiver;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.phone.sfu2.AVSJsonUtil2;
import com.cynonex.wave.ucm.ui.phone.video.LocalCameraManger;
import com.cynonex.wave.ucm.ui.phone.video.avs.CallNetworkStatus;
import com.cynonex.wave.ucm.ui.schedule.TimeZoneCache;
import com.cynonex.wave.ucm.view.CustomClassicsFooter;
import com.cynonex.wave.ucm.view.CustomRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.garnelio.blf.BLFManager;
import com.garnelio.common.GlideImageHeaderParserListenerImpl;
import com.garnelio.common.NetWorkStatusHelper;
import com.garnelio.common.PadUtils;
import com.garnelio.common.PermissionUtil;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.event.LineStatusBinder;
import com.garnelio.phone.event.PhoneAudioManager;
import com.garnelio.phone.event.tonepool.TonePoolManager;
import com.garnelio.phone.manager.AvailableSpaceManager;
import com.garnelio.phone.manager.PhoneListenerManager;
import com.garnelio.phone.manager.PhoneService;
import com.garnelio.phone.manager.audioroute.AudioLogImpl;
import com.garnelio.phone.manager.audioroute.AudioPrefsImpl;
import com.garnelio.settings.CallForwardManager;
import com.garnelio.settings.CallSettings;
import com.garnelio.settings.Settings;
import com.garnelio.statistics.CallStatisticsListener;
import com.garnelio.statistics.MeetingIpcStatisticsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Keep
public class UCMConfig {

    private static final String TAG = "UCMConfig";
    public static final String DEST_FILE_NAME = "sip_message.zip";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the minimum gap between version checks used by
     * needCheckVersion.
     */
    public static final long VERSION_DETECTION_INTERVAL = 24 * 60 * 60 * 1000;
    /**
     * Number of lines; initialize starts call forwarding for indexes 0 to 5.
     */
    public static final int MAX_LINE = 6;
    /**
     * Guards mCallNetworkMap and the snapshot lists inside it; every map access in this class
     * takes this lock.
     */
    public static final Object mRttLock = new Object();
    /**
     * Cap on snapshots kept per line; setCallNetworkMap drops the oldest before adding once the
     * cap is reached.
     */
    public static final int MAX_SIZE_NETWORK_RTT = 5;
    /*only_open_for_debug*/
    private static final boolean GSPHONE_ENABLE_DEBUG = Boolean.parseBoolean("true");
    public static final int MAX_UCM_VIDEO_COUNT = 9;
    public static final boolean SAVE_LOG_NEED_PERMISSION = Boolean.parseBoolean("false");
    private String mSipLogPath;
    private String mSrcLogPath;
    private String mDestPath;
    private CallInfo mCallInfo;
    private static volatile UCMConfig mInstance;
    /**
     * Maps a line index, taken from the first status's chan_id, to its latest network snapshots,
     * oldest first.
     */
    private final Map<Integer, ArrayList<CallNetworkStatus>> mCallNetworkMap = new HashMap<>();
    private Context mLanguageContext;
    private boolean isDND = false;
    private boolean isWaveSDK = true;
    private boolean mIsExitSystem;
    private boolean mIsBackGroundMode = false;

    /**
     * Account ids waiting for a stack restart; add checks contains first, so an id appears at most
     * once.
     */
    private final List<Integer> mAccountRestartStackList = new CopyOnWriteArrayList<>();

    // asks the phone layer to refresh call info when a remote resolution changes
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Messages are posted with what 0 and arg1 set to the line index, so only those
            // trigger a refresh.
            final int callIndex = msg.what;
            if (callIndex == 0) {
                int index = msg.arg1;
                UCMLog.d(TAG, "resolution11 mHandler-----------------------------" + index);
                // Empty lists are passed; the call only prompts the phone layer to re-read call
                // info for that line.
                PhoneListenerManager.instance().handleCEI(index, new ArrayList(), new ArrayList());
            }
        }
    };
    /**
     * False until a snapshot has triggered a refresh; getResolution resets it when a track has no
     * known resolution, so the next snapshot posts a refresh again.
     */
    private boolean mHasResolution = Boolean.parseBoolean("false");
    /**
     * Set only by initialize; null before that, which makes getAppContext and isUserLogin depend
     * on initialize having run.
     */
    private Application mContext;
    private LocalVersionUpdate mVersionInfo;

    private UCMConfig() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static UCMConfig instance() {
        if (mInstance == null) {
            synchronized (UCMConfig.class) {
                if (mInstance == null) {
                    mInstance = new UCMConfig();
                }
            }
        }
        return mInstance;
    }

    public void addAccountRestartStack(int accountId) {
        if (!mAccountRestartStackList.contains(accountId)) {
            UCMLog.d(TAG, "addAccountRestartStack :" + accountId);
            mAccountRestartStackList.add(accountId);
        }
    }

    /**
     * @param force true-直接移除，不需要重启  false--判断有无Lineobj
     * */
    public void removeAccountRestartStack(int accountId, boolean force) {
        if (!mAccountRestartStackList.contains(accountId)) {
            return;
        }
        UCMLog.d(TAG, "removeAccountRestartStack :" + accountId);
        // Forced removal drops the id without restarting anything.
        if (force) {
            mAccountRestartStackList.remove(Integer.valueOf(accountId));
        } else {
            // Otherwise the id stays pending until the line layer reports a restart is possible;
            // only then is it removed and the stack restarted for that account.
            if (LineStatusBase.instance().canRestartStack(accountId)) {
                mAccountRestartStackList.remove(Integer.valueOf(accountId));
                PhoneUtil.restartStack(accountId);
            }
        }
    }

    public boolean isExitSystem() {
        return mIsExitSystem;
    }

    public void setExitSystem(boolean isExitSystem) {
        this.mIsExitSystem = isExitSystem;
    }


    public boolean isWaveSDK() {
        return isWaveSDK;
    }

    public void isWaveSDK(boolean wave) {
        this.isWaveSDK = wave;
    }

    /**
     * Loads the record from preferences once and caches it; an empty stored string gives a fresh
     * default record. Later preference changes are only seen through setLocalVersionUpdate.
     */
    public LocalVersionUpdate getLocalVersionUpdate(Context context) {
        if (mVersionInfo == null) {
            String json = SharePreferenceUtil.getLocalVersionUpdate(context);
            if (TextUtils.isEmpty(json)) {
                mVersionInfo = new LocalVersionUpdate();
            } else {
                mVersionInfo = IMJSONHelper.parseGson(json, LocalVersionUpdate.class);
            }
        }
        UCMLog.debug(TAG, "getLocalVersionUpdate :" + mVersionInfo);
        return mVersionInfo;
    }

    public void setLocalVersionUpdate(Context context, LocalVersionUpdate info) {
        mVersionInfo = info;
        // Keeps the cache and stored JSON in step so a restart reads the same record.
        SharePreferenceUtil.setLocalVersionUpdate(context, IMJSONHelper.toJson(info));
    }

    public boolean needCheckVersion(Context context) {
        LocalVersionUpdate versionUpdate = getLocalVersionUpdate(context);
        String server = SharePreferenceUtil.getUCMServer(context);
        // A different server than the one recorded resets the record and forces a check at once.
        if (!versionUpdate.getServer().equals(server)) {
            setLocalVersionUpdate(context, new LocalVersionUpdate());
            return true;
        }
        // abs counts distance either way; e.g. a record from 23 h ago gives 82,800,000 ms <
        // 86,400,000, so no check yet, while 25 h gives true.
        final long time = Math.abs(System.currentTimeMillis() - versionUpdate.time);
        return time >= VERSION_DETECTION_INTERVAL;
    }

    public void setCallNetworkMap(CallNetworkStatus status) {
        synchronized (mRttLock) {
            if (status == null) {
                return;
            }
            List<CallNetworkStatus.CallStatus> callStatus = status.getCallStatus();
            if (callStatus == null || callStatus.isEmpty()) {
                return;
            }
            // The whole snapshot is filed under the first status's channel id; a non-numeric
            // chan_id makes parseInt throw NumberFormatException.
            int index = Integer.parseInt(callStatus.get(0).getChan_id());
            ArrayList<CallNetworkStatus> network = mCallNetworkMap.get(index);
            if (network == null) {
                network = new ArrayList<>();
            } else if (network.size() >= MAX_SIZE_NETWORK_RTT) {
                network.remove(0);
            }
            network.add(status);

            mCallNetworkMap.put(index, network);
            // The first snapshot after a reset always posts a refresh, without comparing.
            if (!mHasResolution) {
                mHasResolution = true;
                UCMLog.d(TAG, "vvvvvaa");
                mHandler.obtainMessage(0, index, index).sendToTarget();
            } else {
                // Compares against the previous snapshot, which sits at size - 2 after the add;
                // with only one snapshot there is nothing to compare.
                int size = network.size();
                if (size >= 2) {
                    CallNetworkStatus lastStatus = network.get(size - 2);
                    // Collects the previous received video and content resolutions by track id.
                    Map<String, String> maptrackResolution = new HashMap<>();
                    for (CallNetworkStatus.CallStatus status1 : lastStatus.getCallStatus()) {
                        if (status1.getType().equals("content") || status1.getType().equals("video")) {
                            if (status1.getMode().equals("recv")) {
                                maptrackResolution.put(status1.getTrack_id(), status1.getResolution());
                            }
                        }
                    }
                    for (CallNetworkStatus.CallStatus status1 : callStatus) {
                        boolean val = status1.getType().equals("content") || status1.getType().equals("video");
                        if (val) {
                            if (status1.getMode().equals("recv")) {
                                // A new track has no entry, so get returns null and the comparison
                                // also counts as a change.
                                if (!status1.getResolution().equals(maptrackResolution.get(status1.getTrack_id()))) {
                                    UCMLog.d(TAG, "vvvvvaa222");
                                    mHandler.obtainMessage(0, index, index).sendToTarget();
                                    // One message per snapshot is enough, since the refresh covers
                                    // the whole line.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void removeCallNetwork(int lineId) {
        // Like the other map accessors this runs under mRttLock, because the map is a plain
        // HashMap.
        synchronized (mRttLock) {
            mCallNetworkMap.remove(lineId);
        }
    }

    /**
     * Returns the stored list itself, so later snapshots change what the caller holds; an unknown
     * index gets a new empty list that is not stored.
     */
    public ArrayList<CallNetworkStatus> getCallNetwork(int index) {
        synchronized (mRttLock) {
            ArrayList<CallNetworkStatus> network = mCallNetworkMap.get(index);
            if (network == null) {
                return new ArrayList<>();
            }
            return network;
        }
    }

    public int[] getResolution(int accountIndex, String trackId) {

        int[] resolution = getVideoResolution(accountIndex, trackId);
        // No resolution for a real track, other than ids with the temp_slide_trace_id_ prefix,
        // clears mHasResolution so the next snapshot posts a refresh.
        if (resolution == null && !TextUtils.isEmpty(trackId) && !trackId.startsWith("temp_slide_trace_id_")) {
            mHasResolution = Boolean.parseBoolean("false");
        }
        return resolution;
    }

    private int[] getVideoResolution(int accountIndex, String trackId) {
        // The local preview is answered from the camera manager, not from network snapshots, and
        // gives null until that manager reports a data change.
        if ("camera_preview".equals(trackId)) {
            if (!LocalCameraManger.instance().hasDataChange()) {
                return null;
            }
            return LocalCameraManger.is720P(LineStatusBase.instance().getLineObj(accountIndex)) ? new int[] {360, 640} : new int[] {230400};
        }

        synchronized (mRttLock) {
            ArrayList<CallNetworkStatus> callNetworkMap = mCallNetworkMap.get(accountIndex);
            if (callNetworkMap == null) {
                return null;
            }
            int size = callNetworkMap.size();
            if (size == 0) {
                return null;
            }

            // Only the newest snapshot is searched.
            List<CallNetworkStatus.CallStatus> callStatus = callNetworkMap.get(size - 1).getCallStatus();
            for (CallNetworkStatus.CallStatus status : callStatus) {
                boolean val = "video".equals(status.getType()) || "content".equals(status.getType());
                if (val) {
                    if ("recv".equals(status.getMode())
                            && trackId.equals(status.getTrack_id())) {
                        String resolution = status.getResolution();
                        if (!TextUtils.isEmpty(resolution) && resolution.contains("x")) {
                            // Resolution text is width x height, e.g. "1280x720" gives {1280,
                            // 720}; "0x720" or "1280x720x1" fall through, and non-numeric parts
                            // make parseInt throw.
                            String[] strings = resolution.split("x");
                            if (strings.length == 2) {
                                int width = Integer.parseInt(strings[0]);
                                int height = Integer.parseInt(strings[1]);
                                if (height > 0 && width > 0) {
                                    return new int[] {width, height};
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setCallInfo(CallInfo callInfo) {
        mCallInfo = callInfo;
    }

    @Keep
    public CallInfo getCallInfo() {
        // With no call info set, a new empty CallInfo is returned each time and not stored, so
        // changes to it are lost.
        return mCallInfo == null ? new CallInfo() : mCallInfo;
    }

    public static String getAccount(int i) {
        // Reads the NVRAM key at column 4 of the account's row; an index outside ACCOUNT_NVRAM
        // throws ArrayIndexOutOfBoundsException.
        return NvramJNI.nvramGet(AccountService.ACCOUNT_NVRAM[i][4]);
    }

    public static String getDisplayName(int i) {
        // Same lookup as getAccount, using column 8 of the row.
        String nvram = NvramJNI.nvramGet(AccountService.ACCOUNT_NVRAM[i][8]);
        UCMLog.d("getDisplayName+++++++++++++++++++++++" + nvram);
        return nvram;
    }

    public void setDND(boolean isDND) {
        this.isDND = isDND;
    }

    public boolean isDND() {
        return isDND;
    }

    /**
     * Updates memory, then preferences, then the server setting for account 0, then the IM
     * connection. The HTTP result is only logged, so a failed request leaves the local state
     * changed.
     */
    public void updateDND(Context context, boolean dnd) {
        UCMLog.d(TAG, "updateDND dnd :" + dnd);
        isDND = dnd;
        SharePreferenceUtil.setPushDND(context, dnd);
        updateSipAccountDisturb(context, dnd);
        SipIMConnectManager.instance().setDND(dnd);
    }

    private static void updateSipAccountDisturb(Context context, boolean dnd) {
        HttpManager.instance(context).settingDoNotDisturb(0, dnd, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                UCMLog.e(TAG, "onError: " + error);
            }

            @Override
            public void onRequestSuccess(Object result, int callBackIndex) {
                UCMLog.i(TAG, "onResponse code: " + callBackIndex + ", result: " + (result == null ? null : result.toString()));
            }
        });
    }

    public Application getAppContext() {
        return mContext;
    }

    public void setBackGroundMode(boolean enable) {
        mIsBackGroundMode = enable;
    }

    public boolean isBackGroundMode() {
        return mIsBackGroundMode;
    }

    private void isExistAccount() {
        // The presence of the background mode key alone marks it as already set.
        boolean isContainBackMode = SharePreferenceUtil.isContainBackgroundMode(mContext);
        if (isContainBackMode) {
            SharePreferenceUtil.setHasSetBackGroundMode(mContext, true);
        }
        // With no stored account the ring notification is turned off; with one it defaults to on
        // only if the user never stored a choice.
        if (TextUtils.isEmpty(SharePreferenceUtil.getUCMAccount(mContext))) {
            SharePreferenceUtil.setNeedShowRingNotification(mContext, false);
        } else {
            if (!SharePreferenceUtil.isContainShowRingNotification(mContext)) {
                SharePreferenceUtil.setNeedShowRingNotification(mContext, true);
            }
        }
    }

    @Keep
    public void updateLanguageContext(Context context) {
        mLanguageContext = context;
        ResUtils.getInstance().setup(context);
    }

    @Keep
    public Context getLanguageContext() {
        // Falls back to the application context until a language context is given; both are null
        // before initialize.
        return mLanguageContext == null ? mContext : mLanguageContext;
    }

    @Keep
    public void initialize(Application context) {
        // Must come first: the preference reads below and isUserLogin use the stored context.
        mContext = context;
        mIsBackGroundMode = SharePreferenceUtil.getForegroundSettingMode(context);
        PadUtils.init();
        // On low storage everything after this is skipped, so log paths stay null and no native
        // layer is started.
        if (AvailableSpaceManager.getInstance().isSpaceLow()) {
            return;
        }
        if (isUserLogin()) {
            StatisticsManager.instance(mContext)
                    .updateLoginInfo(SharePreferenceUtil.getUCMMac(mContext), SharePreferenceUtil.getUCMAccount(context));
            //dial_rule_state
            CallStatisticsListener.getInstance().setDialRuleState(mContext);
            //vpk_state
            CallStatisticsListener.getInstance().setVpkState(mContext);
        }
        UcmPwdUtils.migrate(context);
        isExistAccount();
        RingNotificationManage.instance();
        LoadCallsAvatarThread.getInstance().start();
        //combined
        CombinedCache.newCache().checkCache(mContext.getApplicationContext());
        CombinedCache.newCache().preloadCache(mContext.getApplicationContext());

        ThreadManager.execute(() -> {
            // Clears cache/Wave in the background; the log folder built below is the Wave folder
            // beside the cache directory, not inside it.
            FileUtil.deleteFile(new File(context.getExternalCacheDir(), "Wave"));
        });
        // getExternalCacheDir can return null when external storage is unavailable; the internal
        // cache directory is used instead.
        File externalCacheDir = mContext.getExternalCacheDir();
        // The parent of the cache directory is used, e.g. .../Android/data/pkg/cache gives
        // .../Android/data/pkg, so the SIP log path becomes
        // .../Android/data/pkg/Wave/sip_message/.
        String parent = (externalCacheDir != null ? externalCacheDir : mContext.getCacheDir()).getParentFile() + "";
        mSipLogPath = parent + "/Wave/sip_message/";
        mSrcLogPath = parent + "/Wave/sip_message";
        mDestPath = parent + "/Wave/";

        ToastUtils.init(mContext);
        //启动页面，开启日志
        boolean saveLog = SharePreferenceUtil.isSaveLog(mContext);
        // Runs after the paths are set, since the log writer gets mSipLogPath.
        LogToFile.instance().init(mContext, saveLog, mSipLogPath);
        FileTaskHelper.clearTempFile(mContext);
        // Must precede updateNvram and initPhoneJNI, which read and write NVRAM through it.
        NvramJNI.init(context.getPackageName());
        updateNvram();
        PingManage.instance(mContext);
        // Uses getSipLogSavePath, so it has to follow the path setup above.
        initPhoneJNI(saveLog);
        GlideImageHeaderParserListenerImpl.initMediaUtils();
        MediaJNI.instance().initAVS();
        int audioType = SharePreferenceUtil.getAudioType(mContext);
        AVSJsonUtil2.setAVSAudioType(audioType);
        if (saveLog) {
            AVSJsonUtil2.setAVSLog(mContext, true);
        }
        MediaJNI.instance().setAVSNotify();
        LineStatusBinder.instance();
        PhoneService.instance();
        // The GSM state listener is only registered when the phone permission is already granted;
        // granting it later does not register it here.
        if (PermissionUtil.hasPhonePermission(mContext)) {
            PhoneAudioManager.instance().registerGSMStateListener();
        }

        AccountManager.addAccountStatuslistner(mContext);
        BLFManager.instance(context).addBLFlistner();
        TonePoolManager.getInstance().load();
        AudioRouteInitializer.newBuilder()
                .context(mContext)
                .log(new AudioLogImpl())
                .prefs(new AudioPrefsImpl())
                .build()
                .init();
        AudioRouteListener.getInstance().register(new AudioRouteChangedHelper());
        TelecomUtils.register(mContext);
        AudioLineStateListener.instance().register(mContext);
        CallStatisticsListener.getInstance().init(mContext);
        MeetingIpcStatisticsHelper.getInstance().init();
        AVSJsonUtil2.setAECConfig();
        AVSJsonUtil2.setAVSNS();
        CallSettings.instance();
        NetWorkStatusHelper.init(mContext);
        IMSDK.instance(mContext);

        // Starts call forwarding for every line index from 0 to MAX_LINE - 1.
        for (int i = 0; i < MAX_LINE; i++) {
            CallForwardManager.instance(mContext, i).startForward();
        }
        UCMLog.i(TAG, "Build MODEL:" + Build.MODEL);
        initNvramValue();
        HttpManager.instance(mContext).initLoginValue();
        ActivityManage.registerActivityLife(mContext);
        // The sort rule is resolved, defaulting if unset, before the contact cache is set up with
        // it.
        int contactSortRule = contactSortRule();
        ContactCache.newCache().setupContactsSortRule(contactSortRule);
        ChatManager.newInstance().init(mContext);
        IMListenerManage.instance().addAccountListener(new IMAccountHelper(mContext));
        LoginIMCommon.loginIM(mContext, true);
        PingManage.instance(mContext).handleReLogin(0, true);
        // new Handler() binds to the calling thread's looper, so initialize must run on a looper
        // thread; the foreground service starts 1000 ms later.
        new Handler().postDelayed(() -> {
            PhoneService.startForegroundService(mContext);
        }, 1000);
        SystemReceiver.registerSystemReceiver(mContext);
        initSmartRefreshLayout();
        final CallingBroadcastReceiver callingBroadcastReceiver = new CallingBroadcastReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.accept.calling");
        intentFilter.addAction("action.reject.calling");
        // NOT_EXPORTED limits the accept and reject actions to broadcasts from this app.
        ContextCompat.registerReceiver(context, callingBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        TimeZoneCache.newCache().initTimeZoneFile(context);
        PushHistoryMsgTaskHelper.instance(mContext);
    }

    private int contactSortRule() {
        int contactSortRule = SharePreferenceUtil.getContactSortRule(mContext);
        // A stored 0 counts as unset; rule 3 is then saved, so later starts read 3 directly.
        if (contactSortRule == 0) {
            contactSortRule = 3;
            SharePreferenceUtil.setContactsSortRule(mContext, contactSortRule);
        }
        return contactSortRule;
    }

    private void initPhoneJNI(boolean saveLog) {
        PhoneJNI.instance().setEnableDebug(GSPHONE_ENABLE_DEBUG);
        PhoneJNI.instance().saveLogEnable(saveLog, true);
        // Both gains default to 0 when no setting is stored; index 1 takes re_output_gain and
        // index 0 takes output_gain.
        PhoneJNI.instance().setGain(1, SharePreferenceUtil.getSettingInt(mContext, "re_output_gain", 0));
        PhoneJNI.instance().setGain(0, SharePreferenceUtil.getSettingInt(mContext, "output_gain", 0));
        // Debug flag, log saving and gains are set before init, which receives the user agent and
        // SIP log path.
        PhoneJNI.instance().init(UserAgentUtil.getUserAgent(mContext), UCMConfig.instance().getSipLogSavePath());
        UCMLog.d(TAG, "phone jni init");
    }

    private void initNvramValue() {
        Settings.setNvram("video_fec_version", "2,1");
        Settings.setNvram("audio_fec_version", "2");
    }

    private void updateNvram() {
        // Only with a stored cookie, i.e. a logged-in user, are the first account's encryption and
        // silence suppression values forced to "1".
        if (!TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(mContext))) {
            String srtpValue = Settings.getNvram(AccountService.ENCRYPTION_SETTINGS_NVRAM[0]);
            UCMLog.d(TAG, "updateNvram srtpValue:" + srtpValue);
            if (!"1".equals(srtpValue)) {
                Settings.setNvram(AccountService.ENCRYPTION_SETTINGS_NVRAM[0], "1");
                UCMLog.d(TAG, "updateNvram set srtpValue!");
            }

            String sValue = Settings.getNvram(AccountService.SILENCE_SUPPRESSION[0]);
            if (!"1".equals(sValue)) {
                Settings.setNvram(AccountService.SILENCE_SUPPRESSION[0], "1");
                UCMLog.d(TAG, "updateNvram set srtpValue!");
            }

            // Moves gs_instance to gs_instance_0 and empties the original, so the move happens
            // once.
            String gsInstance = Settings.getNvram("gs_instance");
            if (!TextUtils.isEmpty(gsInstance)) {
                UCMLog.d(TAG, "updateNvram set instance!");
                Settings.setNvram("gs_instance_0", gsInstance);
                Settings.setNvram("gs_instance", "");
            }
        }

        // Set on every start, logged in or not.
        NvramJNI.nvramSet("sip_log_retention_period", "7");
    }

    private void initSmartRefreshLayout() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new CustomRefreshHeader(context));
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) ->
                new CustomClassicsFooter(context));
    }

    @Keep
    public String getSipLogSavePath() {
        return mSipLogPath;
    }

    public String getSrcLogPath() {
        return mSrcLogPath;
    }

    public String getDestPath() {
        return mDestPath;
    }

    @Keep
    public static boolean isUserLogin() {
        // A user counts as logged in when the stored cookie is non-empty; this reads through the
        // context set by initialize.
        return !TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(UCMConfig.instance().getAppContext()));
    }

    @Keep
    public static class CallInfo {
        public String mSubject;
        public int mConnectType = 0;
        public String mCallNumber = "";
        public boolean isHost = false;
        public boolean needWait = false;
        public boolean isAssistantPrefix = false;
        public String mCallerName = null;
        public String mRawNumber = null;

        public CallInfo() {
        }

        public CallInfo(String callNum) {
            mCallNumber = callNum;
        }

        public CallInfo(String callNum, boolean isAssistantPrefix) {
            mCallNumber = callNum;
            this.isAssistantPrefix = isAssistantPrefix;
        }

        public CallInfo(String subject, int connectType, String callNumber, boolean isHost, boolean needWait) {
            this.mSubject = subject;
            this.mConnectType = connectType;
            this.mCallNumber = callNumber;
            this.isHost = isHost;
            this.needWait = needWait;
        }

        public CallInfo(String subject, int connectType, String callNumber, boolean isHost, boolean needWait, boolean isAssistantPrefix) {
            this.mSubject = subject;
            this.mConnectType = connectType;
            this.mCallNumber = callNumber;
            this.isHost = isHost;
            this.needWait = needWait;
            this.isAssistantPrefix = isAssistantPrefix;
        }

        @Override
        public String toString() {
            // mCallerName and mRawNumber are not included in this text.
            return "CallInfo{" +
                    "mSubject='" + mSubject + '\'' +
                    ", mConnectType=" + mConnectType +
                    ", mCallNumber='" + mCallNumber + '\'' +
                    ", isHost=" + isHost +
                    ", needWait=" + needWait +
                    ", isAssistantPrefix=" + isAssistantPrefix +
                    '}';
        }
    }
}
