/*
 * Logs in before each test and keeps the intent for HomeActivity. The test builds the home screen
 * from that intent and calls its logout. It expects the login screen to be started, the home
 * screen to finish, and the server session and account registration to end. The started login
 * screen must then show the saved server and account with an empty password.
 */
package com.cynonex.wave.ucm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Logging out from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private LoginTestSupport support;
    /**
     * The intent the login screen started. Building HomeActivity from it gives the screen the same
     * extras it gets after a real login.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        home = support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Logout as the Me tab's logout button does it; the login screen then shows what the login saved. */
    @Test
    public void logoutFromHomeEndsTheSessionAndReturnsToLoginWithTheSavedServerAndAccount() {
        Context context = RuntimeEnvironment.getApplication();
        // the manifest names no versionName yet, and HomeActivity reads it
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0.0";
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        HomeActivity activity = controller.get();

        activity.doLogout(null, false, -1);

        // Started intents are taken in order. Ones without a component, and ones for other
        // activities, are skipped until LoginActivity is found. If none is found, next ends as
        // null and the assertion below fails.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && (next.getComponent() == null // a permission request
                || !LoginActivity.class.getName().equals(next.getComponent().getClassName()))) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the login screen was not started", next);
        assertTrue(activity.isFinishing());
        // The rest of the lifecycle is driven by hand, because the controller does not end a
        // finishing activity on its own.
        controller.pause().stop().destroy(); // as the system ends a finishing activity
        // Waits up to 30 seconds for the server to drop the session, then up to 30 more for
        // account 0 to stop being registered.
        assertTrue(LoginTestSupport.idleUntil(() -> !support.server.hasSession(LoginTestSupport.USER), 30_000));
        assertTrue(LoginTestSupport.idleUntil(() -> !AccountService.isRegister(0), 30_000));
        // Built from the intent the logout started, so the login screen gets exactly what the
        // logout passed it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("https://" + support.server.address(), text(login, R.id.login_server));
        assertEquals(LoginTestSupport.USER, text(login, R.id.login_account));
        assertEquals("", text(login, R.id.login_psd));
    }

    private static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
