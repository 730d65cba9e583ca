package com.garnelio.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.cynonex.wave.ucm.account.Account;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.jni.PhoneJNI;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wave.ucm.ui.welcome.WelcomeActivity;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.base.LineStatusBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls for tests: account 0 set up and registered the way a login does it (AccountManager
 * writes the account and restarts the stack), calls arriving from the network through the
 * engine stand-in, and the call screen the app started.
 */
public final class CallTestSupport {

    public static final String EXTENSION = "1001";

    private CallTestSupport() {
    }

    /**
     * Also grants the permissions the user gives the app before a first call, and brings the app
     * to the front (its welcome screen), where the app shows a call screen rather than a
     * notification.
     */
    public static Application registerAccount() {
        Application app = RuntimeEnvironment.getApplication();
        allowCalls();
        Account account = new Account(0, EXTENSION);
        account.setSipUserID(EXTENSION);
        account.setSipServer("localhost:5061");
        account.setActive(true);
        AccountManager.instance().updateAccount(0, account, true, app, true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        idle();
        return app;
    }

    /**
     * Grants the permissions the user gives the app before a first call, on a device that plays any
     * tone it is given (ring, ring-back, hang-up).
     */
    public static void allowCalls() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
    }

    /** A call from number (shown as name) reaches the phone. */
    public static void incomingCall(String number, String name) {
        PhoneJNI.instance().handleGuiEvent("standin_incoming", 0, number, name);
        idle();
    }

    /** A call from a door station (its GDS type, 0 for the maker's own) reaches the phone. */
    public static void doorCall(String number, int gdsType) {
        PhoneJNI.instance().handleGuiEvent("standin_incoming", 0, number, "", gdsType);
        idle();
    }

    /**
     * Hangs up every call still going, so that the next test starts with idle lines (the app's
     * call state lives in singletons that outlive a test).
     */
    public static void endCalls() {
        for (int i = 0; i < LineStatusBase.MAX_LINE_COUNT; i++) {
            if (LineStatusBase.instance().getLineObj(i).getState() != LineStatusBase.STATUS_IDLE) {
                DialUtils.endCall(i);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the call screen from the intent the app started it with, shown in its window as on a
     * device: the call views fill in their caller when they are attached.
     */
    public static ActivityController<CallActivity> open(Intent intent) {
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, intent)
                .create().start().resume().visible();
        idle();
        return controller;
    }

    /**
     * The call screen the app asked to start, or null. The app's call classes keep the context
     * they were first given (UCMConfig's), which is an earlier test's application when tests
     * share a JVM: its requests reach the instrumentation of that application's thread.
     */
    public static Intent startedCallScreen() {
        Object thread = ReflectionHelpers.getField(UCMConfig.instance().getAppContext().getBaseContext(), "mMainThread");
        Instrumentation instrumentation = ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation");
        ShadowInstrumentation shadow = Shadow.extract(instrumentation);
        for (Intent next = ReflectionHelpers.callInstanceMethod(shadow, "getNextStartedActivity"); next != null;
                next = ReflectionHelpers.callInstanceMethod(shadow, "getNextStartedActivity")) {
            if (next.getComponent() != null
                    && CallActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
