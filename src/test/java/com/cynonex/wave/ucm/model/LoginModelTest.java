package com.cynonex.wave.ucm.model;

import static com.cynonex.wave.ucm.ui.UiTestSupport.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login from the login screen, which drives LoginModel, against the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginModelTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void loginRegistersTheAccountSavesItAndOpensHome() {
        Intent home = support.login();

        assertNotNull(home);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AccountService.isRegister(0));
        assertEquals(LoginTestSupport.USER, SharePreferenceUtil.getUCMAccount(context));
        assertEquals("https://" + support.server.address(), SharePreferenceUtil.getUCMServer(context));
    }

    /**
     * Each wrong password shows the attempts left; the last one locks the account for a time, and
     * while it lasts even the right password shows what remains of it and stays on login.
     */
    @Test
    public void wrongPasswordsShowTheAttemptsLeftThenTheLock() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int left = 4; left >= 1; left--) {
            LoginTestSupport.idleUntil(() -> false, 1_100); // taps within a second are dropped
            support.submitLogin(LoginTestSupport.USER, "wrong");
            assertTrue(UiTestSupport.latestToastText(), toastShows(String.format(context.getString(R.string.code_37), left)));
        }
        LoginTestSupport.idleUntil(() -> false, 1_100);
        support.submitLogin(LoginTestSupport.USER, "wrong");
        assertTrue(toastShows(String.format(context.getString(R.string.code_68_min), 5)));

        LoginTestSupport.idleUntil(() -> false, 1_100);
        int shown = ShadowToast.shownToastCount();
        LoginActivity activity = support.submitLogin(LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        assertTrue(LoginTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown, 30_000));
        // what remains of the lock, a few seconds under its five minutes
        String left = UiTestSupport.latestToastText();
        assertTrue(left, left.equals(String.format(context.getString(R.string.code_68_min), 5))
                || left.equals(String.format(context.getString(R.string.code_68_min), 4)));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(AccountService.isRegister(0));
    }
}
