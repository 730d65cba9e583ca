package com.cynonex.wave.ucm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.toast.ToastManage;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.login.LoginActivity;
import com.garnelio.common.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ucserver.UcServer;

/**
 * A logged-in app for tests: starts the UC server stand-in with one user, trusts it, and logs in
 * through the login screen as the user does. Call {@link #stop()} in @After.
 */
public class LoginTestSupport {

    public static final String USER = "alice";
    public static final String PASSWORD = "secret-1";
    public static final String EXTENSION = "1001";
    public static final String NAME = "Alice";
    /** Registration polls once a second and the IM login follows: long enough for both. */
    public static final long LOGIN_WAIT_MS = 40_000;

    public final UcServer server = new UcServer();

    public LoginTestSupport() throws Exception {
        server.addUser(USER, PASSWORD, EXTENSION, NAME);
        server.start();
        server.trustIt();
    }

    /** Opens the login screen, types the server address, account and password and taps login. */
    public LoginActivity submitLogin(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_server)).setText(server.address());
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_psd)).setText(password);
        activity.findViewById(R.id.login_bt_login).performClick();
        return activity;
    }

    /**
     * Logs USER in and waits until account 0 is registered and the login screen has started
     * HomeActivity; returns that intent (build HomeActivity from it to go on).
     */
    public Intent login() {
        LoginActivity activity = submitLogin(USER, PASSWORD);
        Intent[] home = new Intent[1];
        boolean done = idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(activity).peekNextStartedActivity()) != null && next.getComponent() == null) {
                shadowOf(activity).getNextStartedActivity(); // a permission request, asked beside
            }
            if (next != null && next.getComponent() != null
                    && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                home[0] = next;
            }
            return home[0] != null && AccountService.isRegister(0);
        }, LOGIN_WAIT_MS);
        assertTrue("login did not reach HomeActivity with the account registered", done);
        awaitSettled();
        return home[0];
    }

    /**
     * Waits for the ping that follows each login: the IM scheduler finds the new socket not yet
     * open and asks for it, at once or, within 1.5 s of the last one, after a delay. While it
     * runs, other requests are answered with -10001 (relogin in progress).
     */
    public static void awaitSettled() {
        PingManage ping = PingManage.instance(RuntimeEnvironment.getApplication());
        Handler delayed = ReflectionHelpers.getField(ping, "mHandler");
        int delayedPing = ReflectionHelpers.getStaticField(PingManage.class, "MSG_DELAY_RELOGIN");
        assertTrue("the ping after login was not answered", idleUntil(() ->
                IMSDK.instance(RuntimeEnvironment.getApplication()).isLoginSuccess(IMSDK.ACCOUNT_USER)
                        && Boolean.TRUE.equals(ping.canReLogin(0)) && !delayed.hasMessages(delayedPing), LOGIN_WAIT_MS));
    }

    /**
     * Runs the main looper, its clock moving with real time, until done holds or timeoutMs pass.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    public void stop() {
        // The IM socket would outlive the test and keep reconnecting to the stopped server.
        IMSDK.instance(RuntimeEnvironment.getApplication()).logoutIM(IMSDK.ACCOUNT_USER);
        server.stop();
        // The toast singleton outlives the test while the clock starts again: its last toast
        // would count as still showing and hide the next test's identical one.
        ReflectionHelpers.setStaticField(ToastManage.class, "sInstance", null);
        // So does the last tap's time: the next test's first tap within a second would be dropped.
        Utils.resetLastTime();
    }
}
