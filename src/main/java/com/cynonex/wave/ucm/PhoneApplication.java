/*
 * Sets up app-wide services when the app's main process starts, and keeps a static handle to the
 * application for code that has no Context. onCreate first looks up the current process name with
 * getProcessName. In any other process it returns early, so that process skips all setup and
 * getContext stays null there. In the main process it applies the saved language, sets up
 * statistics and the SDK, and stops again if storage is low. Otherwise it goes on to load
 * contacts, register listeners, push and crash reporting, and create a notification channel on a
 * background thread.
 */
package com.cynonex.wave.ucm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.os.StrictMode.VmPolicy;

import androidx.multidex.MultiDex;

import com.cynonex.LocaleManage;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.common.CrashHandler;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactComponent;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.model.SystemHelper;
import com.cynonex.wave.ucm.push.UCMPushManager;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.model.RingNotificationManage;
import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;
import com.cynonex.wavesdk.WaveSDK;
import com.garnelio.common.LanguageUtil;
import com.garnelio.common.ThreadManager;
import com.garnelio.phone.manager.AvailableSpaceManager;
import com.garnelio.phone.manager.SystemManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Locale;

public class PhoneApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static PhoneApplication mContext;
    private static final String TAG = "PhoneApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        String processName = getProcessName(this, Process.myPid());
        L.d(TAG, "Application onCreate processName: %s", processName);
        // 即使有多进程且相互独立，只让主进程去做初始化
        if (!getPackageName().equals(processName)) {
            L.w(TAG, "the process name: %s", processName);
            return;
        }

        UCMLog.i(TAG, "onCreate");
        mContext = PhoneApplication.this;

        // The locale is set first, and the resource context built from it is handed to UCMConfig
        // before any other service starts.
        LocaleManage.instance().setSystemLocale(Locale.getDefault(), SharePreferenceUtil.getLanguage(mContext));
        Context resourceContext = LanguageUtil.updateResource(mContext);
        UCMConfig.instance().updateLanguageContext(resourceContext);
        // Below API 33 (TIRAMISU) the language is also applied to the application here; on 33 and
        // later this call is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            LanguageUtil.updateLanguage(mContext);
        }

        StatisticsManager.instance(mContext).setClientInfo("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");

        UCMConfig.instance().isWaveSDK(false);
        WaveSDK.instance().initialize(this);

        AvailableSpaceManager.getInstance().setTipActivity(WelcomeActivity.class);
        // WelcomeActivity is registered first as the tip screen; if checkLow reports low space,
        // onCreate returns here and contacts, push, crash reporting and the notification channel
        // are not set up in this launch.
        if (AvailableSpaceManager.getInstance().checkLow()) {
            return;
        }

        ContactComponent.newInstance().loadPhoneContact(this);
        SystemManager.instance(mContext);
        ManageListener.instance().addSystemListener(new SystemHelper());
        UCMPushManager.init(getApplicationContext());
        MultiDex.install(this);
        CrashReport.initCrashReport(getApplicationContext());
        CrashHandler.getInstance().init();

        // The channel is created on a ThreadManager worker, so onCreate does not wait for it.
        ThreadManager.execute(() -> RingNotificationManage.instance().createMessageChannel());
    }

    /**
     * Compares pid with each running process ActivityManager reports. Returns an empty string when
     * that list is null or nothing matches, and onCreate then treats the process as not the main
     * one, since "" never equals the package name.
     */
    public String getProcessName(Context context, int pid) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return "";
        }
        for (RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

    /**
     * Returns null until the main process has passed the check in onCreate, and always returns
     * null in other processes.
     */
    public static PhoneApplication getContext() {
        return mContext;
    }

    /**
     * Enables every StrictMode check for the calling thread and the VM; penaltyLog is the only
     * penalty, so violations are logged and nothing is stopped.
     */
    private void setStrictMode() {
        StrictMode.setThreadPolicy(new ThreadPolicy.Builder()
                .detectCustomSlowCalls()
                .detectDiskReads()
                .detectDiskReads()
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new VmPolicy.Builder()
                .detectActivityLeaks()
                .detectLeakedClosableObjects()
                .detectAll()
                .penaltyLog()
                .build());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        L.d(TAG, "onTrimMemory: level %d", level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
