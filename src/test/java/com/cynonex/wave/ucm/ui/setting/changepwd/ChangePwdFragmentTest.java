package com.cynonex.wave.ucm.ui.setting.changepwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.login.LoginActivity;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.cynonex.wave.ucm.ui.setting.securecenter.SecureCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChangePwdFragmentTest {

    private static final String NEW_PASSWORD = "Newer#Pass9";

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Me, security centre, change password: a wrong old password or a new one without a special
     * character stays on the form; a valid change goes through, the app logs out to the login screen, and the new password logs in.
     */
    @Test
    public void changedPasswordLogsOutAndTheNewOneLogsIn() {
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_secure_center).performClick();
        Intent secure = shadowOf(home).getNextStartedActivity();
        SecureCenterActivity center = Robolectric.buildActivity(SecureCenterActivity.class, secure).setup().get();
        center.findViewById(R.id.change_pwd_button).performClick();

        fill(center, "not-the-password", NEW_PASSWORD, NEW_PASSWORD);
        assertEquals(View.VISIBLE, center.findViewById(R.id.old_pwd_error_text_view).getVisibility());
        assertEquals(center.getString(R.string.password_error),
                ((TextView) center.findViewById(R.id.old_pwd_error_text_view)).getText().toString());
        fill(center, LoginTestSupport.PASSWORD, "Abcdefg12", "Abcdefg12"); // no special character
        assertEquals(center.getString(R.string.new_pwd_need_contain_tip),
                ((TextView) center.findViewById(R.id.new_pwd_error_text_view)).getText().toString());
        assertTrue(support.server.hasSession(LoginTestSupport.USER));

        fill(center, LoginTestSupport.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        Intent[] login = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (login[0] = shadowOf(home).getNextStartedActivity()) != null
                && login[0].getComponent() != null && LoginActivity.class.getName().equals(login[0].getComponent().getClassName()), 30_000));
        assertEquals(471, login[0].getIntExtra("errorCode", -1));

        LoginActivity again = support.submitLogin(LoginTestSupport.USER, NEW_PASSWORD);
        assertTrue(LoginTestSupport.idleUntil(() -> {
            Intent next = shadowOf(again).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        }, LoginTestSupport.LOGIN_WAIT_MS));
    }

    private static void fill(SecureCenterActivity center, String old, String password, String repeat) {
        ((EditText) center.findViewById(R.id.old_password)).setText(old);
        ((EditText) center.findViewById(R.id.new_password)).setText(password);
        ((EditText) center.findViewById(R.id.new_password_repeat)).setText(repeat);
        center.findViewById(R.id.confirm_button).performClick();
        LoginTestSupport.idleUntil(() -> false, 100);
    }
}
