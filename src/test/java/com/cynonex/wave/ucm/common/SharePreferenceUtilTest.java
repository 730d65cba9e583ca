package com.cynonex.wave.ucm.common;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings kept on the device: what a login saves, the login screen shows the next time it opens. */
@RunWith(RobolectricTestRunner.class)
public class SharePreferenceUtilTest {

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
    public void loginScreenShowsTheServerAndAccountOfTheLastLoginButNoPassword() {
        support.login();

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // submitLogin typed the bare address; the saved and shown value carries the scheme.
        assertEquals("https://" + support.server.address(), text(again, R.id.login_server));
        assertEquals(LoginTestSupport.USER, text(again, R.id.login_account));
        // An empty field shows that the password is not filled back in.
        assertEquals("", text(again, R.id.login_psd));
    }

    private static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
