package com.cynonex.audioroute;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.cynonex.audioroute.utils.AudioCtxHolder;
import com.cynonex.audioroute.utils.AudioLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessibilityManage {
    private static final String TAG = "AccessibilityUtil";

    private static final String SCREEN_READER_INTENT_ACTION =
            "android.accessibilityservice.AccessibilityService";
    private static final String SCREEN_READER_INTENT_CATEGORY =
            "android.accessibilityservice.category.FEEDBACK_SPOKEN";

    private volatile static AccessibilityManage mInstance;

    private Context mContext;
    private AccessibilityManager mAccessibilityManager;
    /**
     * Last known TalkBack state. It starts false, so the first notification comes only when a
     * check finds TalkBack on.
     */
    private boolean mAccessibilityEnable = false;

    private List<IAccessibilityCallBack> mStatusChangeListeners = new CopyOnWriteArrayList<>();

    public AccessibilityManage(Context context) {
        this.mContext = context.getApplicationContext();
        // Instance field initialisers run before this body, so the observer and the empty listener
        // list already exist. The first check therefore only sets the flag. It reads Settings
        // only, which matters because mAccessibilityManager is still null at this point.
        onStateChange();

        // notifyForDescendants is true, so changes under either settings URI also trigger a
        // re-check.
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://settings/secure/accessibility_enabled"), true,
                mContentObserver);
        mContext.getContentResolver().registerContentObserver(
                Uri.parse("content://settings/secure/enabled_accessibility_services"),
                true, mContentObserver);

        mAccessibilityManager =
                (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The enabled argument is ignored; the state is always recomputed from the settings, so
        // both trigger paths agree on what counts as enabled.
        mAccessibilityManager.addAccessibilityStateChangeListener(enabled -> {
            AudioLog.i(TAG, "addAccessibilityStateChangeListener ");
            onStateChange();
        });
    }

    /**
     * Lazily created on first use and shared; double-checked locking on a volatile field.
     */
    public static AccessibilityManage instance() {
        if (mInstance == null) {
            synchronized (AccessibilityManage.class) {
                if (mInstance == null) {
                    mInstance = new AccessibilityManage(AudioCtxHolder.getContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * new Handler() binds to the Looper of the thread that first builds the instance. That thread
     * must have a Looper, and onChange is delivered on it.
     */
    private ContentObserver mContentObserver =
            new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange);
                    AudioLog.i(TAG, "onChange uri: " + uri.toString());
                    onStateChange();
                }
            };

    /**
     * Synchronized so the observer and the manager listener cannot interleave the compare-and-set.
     * For example, with the flag false and TalkBack now enabled, the flag becomes true and each
     * listener gets true; a second notification with unchanged settings does nothing.
     */
    private synchronized void onStateChange() {
        boolean talkBackState = isTalkBackEnable(mContext);
        AudioLog.i(TAG, "talkBackState enabled ----------------->:" + talkBackState
                + ", older state :" + mAccessibilityEnable);
        if (mAccessibilityEnable != talkBackState) {
            mAccessibilityEnable = talkBackState;
            changeAccessibility(mAccessibilityEnable);
        }
    }

    public interface IAccessibilityCallBack {
        void onAccessibilityStateChanged(boolean enabled);
    }

    /**
     * The copy-on-write list allows duplicates: a callback added twice is called twice per change,
     * and each remove drops one occurrence.
     */
    public void addAccessibilityChangeListener(IAccessibilityCallBack callBack) {
        mStatusChangeListeners.add(callBack);
    }

    public void removeAccessibilityChangeListener(IAccessibilityCallBack callBack) {
        mStatusChangeListeners.remove(callBack);
    }

    private void changeAccessibility(boolean enabled) {
        AudioLog.i(TAG, "changeAccessibility enabled+++++++++++++++++++++++: " + enabled);
        // Callbacks run on the thread that reported the change while holding this object's lock;
        // the list is copy-on-write, so adding or removing during a notification is safe.
        for (IAccessibilityCallBack callBack : mStatusChangeListeners) {
            callBack.onAccessibilityStateChanged(enabled);
        }
    }

    /**
     * Returns the cached flag without re-reading the settings.
     */
    public boolean isAccessibilityEnable() {
        return mAccessibilityEnable;
    }


    /**
     * True only when accessibility is on and a spoken-feedback screen reader is detected. It uses
     * mAccessibilityManager, so it works only after the constructor has assigned it.
     */
    private boolean isAccessibilityEnabled(Context context) throws RuntimeException {
        if (context == null) {
            return false;
        }
        boolean isAccessibilityEnabled = mAccessibilityManager.isEnabled();
        boolean isExploreByTouchEnabled = isScreenReaderActive(context);

        AudioLog.i(TAG, "isAccessibilityEnabled C :"
                + isAccessibilityEnabled + " , " + isExploreByTouchEnabled);
        return isAccessibilityEnabled && isExploreByTouchEnabled;
    }

    /**
     * Finds installed services that declare the spoken-feedback category, then chooses a detection
     * strategy by API level; with none installed it returns false.
     */
    private boolean isScreenReaderActive(Context context) {
        Intent screenReaderIntent = new Intent(SCREEN_READER_INTENT_ACTION);
        screenReaderIntent.addCategory(SCREEN_READER_INTENT_CATEGORY);
        List<ResolveInfo> screenReaders = context.getPackageManager().queryIntentServices(
                screenReaderIntent, 0);

        boolean screenReaderActive = false;

        if (screenReaders != null && !screenReaders.isEmpty()) {
            // On API 15 and below, each reader's status provider is queried; the first column of
            // the first row equal to FEEDBACK_SPOKEN returns true at once.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                ContentResolver cr = context.getContentResolver();
                Cursor cursor;
                int status;
                for (ResolveInfo screenReader : screenReaders) {

                    // Ask the screen reader's status provider whether it is running
                    cursor = cr.query(Uri.parse("content://" +
                            screenReader.serviceInfo.packageName + ".providers" +
                            ".StatusProvider"), null, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            status = cursor.getInt(0);
                            // The cursor is closed before the status is checked.
                            cursor.close();
                            if (status == AccessibilityServiceInfo.FEEDBACK_SPOKEN) {
                                return true;
                            }
                        } else {
                            cursor.close();
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Check each screen reader against the enabled accessibility services setting
                for (ResolveInfo screenReader : screenReaders) {
                    // The entry is built as package/class so it can be matched against the
                    // colon-separated enabled-services setting.
                    String settingName = screenReader.serviceInfo.packageName + "/"
                            +screenReader.serviceInfo.name;

                    // The results are ORed, so any enabled reader makes the result true.
                    screenReaderActive |= isAccessibilitySettingsOn(context, settingName);
                }
            } else {
                // On API 16 to 25, a reader counts as active when any running service belongs to
                // its package, so the match is by package only, not by class.
                List<String> runningServices = new ArrayList<>();
                for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                    runningServices.add(service.service.getPackageName());
                }

                for (ResolveInfo screenReader : screenReaders) {
                    if (runningServices.contains(screenReader.serviceInfo.packageName)) {
                        screenReaderActive |= true;
                    }
                }
            }
        }

        return screenReaderActive;
    }

    /**
     * Splits the enabled-services setting on ':' and compares each entry case-insensitively with
     * the whole name. A null setting gives false.
     */
    private boolean isAccessibilitySettingsOn(Context mContext, String name) {
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        String settingValue = Settings.Secure.getString(
                mContext.getApplicationContext().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            colonSplitter.setString(settingValue);
            while (colonSplitter.hasNext()) {
                String accessibilityService = colonSplitter.next();
                if (accessibilityService.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * ACCESSIBILITY_ENABLED defaults to 0 when unset, so a missing value means off. Both the
     * global switch and the TalkBack component must be present.
     */
    private boolean isTalkBackEnable(Context context) {
        boolean accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
        Set<ComponentName> enabledServices = getEnabledServicesFromSettings(context);

        return accessibilityEnabled && enabledServices
                .contains(new ComponentName("com.google.android.marvin.talkback",
                        "com.google.android.marvin.talkback.TalkBackService"));
    }

    /**
     * A null setting yields an immutable empty set. Entries that do not parse as component names
     * are skipped, so one malformed entry does not hide the others.
     */
    private Set<ComponentName> getEnabledServicesFromSettings(Context context) {
        String enabledServicesSetting =
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null) {
            return Collections.emptySet();
        }
        Set<ComponentName> enabledServices = new HashSet<>();
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);

        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            // The short form "com.google.android.marvin.talkback/.TalkBackService" expands the
            // leading dot with the package, so it equals the full ComponentName checked in
            // isTalkBackEnable.
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (enabledService != null) {
                enabledServices.add(enabledService);
            }
        }

        return enabledServices;
    }
}
