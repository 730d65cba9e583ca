/*
 * Runs the change-password flow end to end under Robolectric against the test server that a
 * LoginTestSupport holds. The test goes from the me screen to the security centre and submits the
 * form three times through fill, reading the inline error views after each attempt. After the
 * valid attempt it expects a forced return to the login screen with a notice, then a fresh login
 * with the new password. setUp builds a new support for each test and tearDown stops it, so each
 * test starts with its own server and login.
 */
package com.cynonex.wave.ucm.ui.setting.changepwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.login.LoginActivity;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.cynonex.wave.ucm.ui.setting.securecenter.SecureCenterActivity;
import com.cynonex.wave.ucm.view.dialog.BaseTitleDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePwdFragmentTest {

    /**
     * Passes the format rule that the second submit breaks because it holds a special character;
     * it goes in both the new and the repeat fields so the pair matches.
     */
    private static final String NEW_PASSWORD = "Newer#Pass9";

    /**
     * Created fresh in setUp and stopped in tearDown; the tests reach the server and the user's
     * credentials through it.
     */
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
     * character stays on the form; a valid change goes through, the app logs out to the login screen,
     * which says why with an OK, and the new password logs in.
     */
    @Test
    public void changedPasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        MeFragment me = SettingsTestSupport.openMe(support);
        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_secure_center).performClick();
        // The security-centre row only records an intent on home's shadow, so the activity is
        // built from that intent so that its extras reach it.
        Intent secure = shadowOf(home).getNextStartedActivity();
        SecureCenterActivity center = Robolectric.buildActivity(SecureCenterActivity.class, secure).setup().get();
        center.findViewById(R.id.change_pwd_button).performClick();

        // A wrong old password with a valid, matching new pair, so only the old-password check can
        // fail.
        fill(center, "not-the-password", NEW_PASSWORD, NEW_PASSWORD);
        assertEquals(View.VISIBLE, center.findViewById(R.id.old_pwd_error_text_view).getVisibility());
        assertEquals(center.getString(R.string.password_error),
                ((TextView) center.findViewById(R.id.old_pwd_error_text_view)).getText().toString());
        // The right old password, but the new pair lacks a special character; the tip appears
        // under the new-password field.
        fill(center, LoginTestSupport.PASSWORD, "Abcdefg12", "Abcdefg12"); // no special character
        assertEquals(center.getString(R.string.new_pwd_need_contain_tip),
                ((TextView) center.findViewById(R.id.new_pwd_error_text_view)).getText().toString());
        // Neither failed attempt may end the session: the server still holds it for the user
        // before the valid change.
        assertTrue(support.server.hasSession(LoginTestSupport.USER));

        fill(center, LoginTestSupport.PASSWORD, NEW_PASSWORD, NEW_PASSWORD);
        // A one-element array lets the lambda keep the intent it found, because a lambda can
        // capture only effectively final locals.
        Intent[] login = new Intent[1];
        // Each poll takes the next started intent, so any intent for another activity is consumed
        // and passed over until LoginActivity appears or 30 seconds run out.
        assertTrue(LoginTestSupport.idleUntil(() -> (login[0] = shadowOf(home).getNextStartedActivity()) != null
                && login[0].getComponent() != null && LoginActivity.class.getName().equals(login[0].getComponent().getClassName()), 30_000));
        // getIntExtra returns -1 when the extra is absent, so this also proves errorCode was set,
        // with the value 471.
        assertEquals(471, login[0].getIntExtra("errorCode", -1));
        // The login screen tells why, in a dialog whose OK shows its word.
        LoginActivity told = Robolectric.buildActivity(LoginActivity.class, login[0]).setup().get();
        assertTrue(LoginTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseTitleDialog, 5_000));
        Dialog notice = ShadowDialog.getLatestDialog();
        UiTestSupport.assertTitleOnTopOfWordedButtons(notice, R.id.base_title_dialog_title, R.id.base_title_dialog_bt_ok);
        UiTestSupport.picture(notice.getWindow().getDecorView(), "password-changed-notice");
        notice.findViewById(R.id.base_title_dialog_bt_ok).performClick();
        // Finishes the login screen that showed the notice; submitLogin opens a login screen of
        // its own.
        told.finish();

        // Success means the login screen starts HomeActivity within LOGIN_WAIT_MS after the new
        // password is submitted.
        LoginActivity again = support.submitLogin(LoginTestSupport.USER, NEW_PASSWORD);
        assertTrue(LoginTestSupport.idleUntil(() -> {
            Intent next = shadowOf(again).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        }, LoginTestSupport.LOGIN_WAIT_MS));
    }

    /**
     * Enters the three fields and presses confirm, then idles 100 ms on a condition that is never
     * true, so queued main-thread work runs before the caller reads the error views.
     */
    private static void fill(SecureCenterActivity center, String old, String password, String repeat) {
        ((EditText) center.findViewById(R.id.old_password)).setText(old);
        ((EditText) center.findViewById(R.id.new_password)).setText(password);
        ((EditText) center.findViewById(R.id.new_password_repeat)).setText(repeat);
        center.findViewById(R.id.confirm_button).performClick();
        LoginTestSupport.idleUntil(() -> false, 100);
    }
}
