package com.cynonex.wave.ucm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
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

    @Test
    public void wrongPasswordShowsTheAccountErrorAndStaysOnLogin() {
        LoginActivity activity = support.submitLogin(LoginTestSupport.USER, "wrong");
        String expected = activity.getString(R.string.error_account);

        assertTrue(LoginTestSupport.idleUntil(() -> {
            Toast toast = ShadowToast.getLatestToast();
            return toast != null && expected.contentEquals(((TextView) toast.getView()).getText());
        }, 30_000));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(AccountService.isRegister(0));
    }
}
