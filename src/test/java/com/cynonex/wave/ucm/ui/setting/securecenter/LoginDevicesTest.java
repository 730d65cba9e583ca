/*
 * Drives a computer login end to end through the real screens against a test server. The phone
 * confirms a QR login, and then a peer logs in as the computer with the same QR id. The test
 * follows the chat tab mark, the account security row and the logout screen until that peer is
 * closed. The steps must run in this order, because each screen is built from the Intent the
 * previous one started, read back with shadowOf(...).getNextStartedActivity().
 */
package com.cynonex.wave.ucm.ui.setting.securecenter;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.DBCommon;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatTabFragment;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.cynonex.wave.ucm.ui.welcome.scan.ConfirmLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The user's login on a computer, as account security and the chat tab show it, and logging it out. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginDevicesTest {

    /**
     * The same id is handed to the confirm screen and to the computer's login, and it must come
     * back in the logout Intent, which ties the row to this login.
     */
    private static final String QR_ID = "qr-computer-1";

    /**
     * The server and logged-in phone session for one test, made in setUp and stopped in tearDown.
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
     * The phone confirms the computer's QR login; while the computer is logged in, the chat tab
     * marks it and account security shows the row, which leads to the confirm screen whose Exit
     * logs the computer out: its login ends, and the mark and the row go.
     */
    @Test
    public void aComputerLoggedInByQrShowsAndExitLogsItOut() throws Exception {
        // The phone is logged in and on its home screen first, because the chat tab and the Me
        // fragment are later read from this HomeActivity.
        HomeActivity home = UiTestSupport.openHome(support.login());
        ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class,
                new Intent().putExtra("qrId", QR_ID)).setup().get(); // as the scanner starts it
        // Confirming does not finish in the click itself, so the next line polls isFinishing for
        // up to 30 s instead of checking it once.
        confirm.findViewById(R.id.confirm_login).performClick();
        assertTrue("the QR login was not confirmed", idleUntil(confirm::isFinishing, 30_000));
        // Exactly one stored record for this id shows that the confirmation was saved locally, and
        // saved only once.
        assertEquals(1, DBCommon.queryLocalQrId(QR_ID).size());
        // The computer logs in only after the confirmation, and its peer stays open until the
        // phone logs it out; isClosed is checked at the end.
        ImPeer computer = ImPeer.loginOnComputer(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD, QR_ID);

        MeFragment me = SettingsTestSupport.openMe(home);
        // The computer mark is the end drawable, index 2 of start, top, end and bottom, so the
        // test polls for it rather than reading it once.
        TextView extension = chatTab(home).getView().findViewById(R.id.tv_extension);
        assertTrue("no computer mark", idleUntil(() -> extension.getCompoundDrawablesRelative()[2] != null, 30_000));
        me.getView().findViewById(R.id.row_secure_center).performClick();
        // The Intent that the Me row started is replayed into a real activity, made visible so
        // that isShown can become true.
        SecureCenterActivity secure = Robolectric.buildActivity(SecureCenterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        View row = secure.findViewById(R.id.login_devices_button);
        assertTrue("no devices row", idleUntil(row::isShown, 30_000));
        assertEquals(secure.getString(R.string.me_already_login_desktop),
                ((TextView) secure.findViewById(R.id.login_devices_text_view)).getText().toString());
        UiTestSupport.picture(secure.getWindow().getDecorView(), "secure-center-computer");

        row.performClick();
        // The row opens the logout screen with this login's qrId rather than a new one.
        Intent logout = shadowOf(secure).getNextStartedActivity();
        assertEquals(QR_ID, logout.getStringExtra("qrId"));
        ConfirmLoginActivity exit = Robolectric.buildActivity(ConfirmLoginActivity.class, logout).setup().visible().get();
        View back = exit.findViewById(R.id.actionbar_back);
        TextView hint = exit.findViewById(R.id.confirm_hint);
        TextView button = exit.findViewById(R.id.confirm_login);
        assertEquals(exit.getString(R.string.already_login_desktop), hint.getText().toString());
        assertEquals(exit.getString(R.string.logout_desktop), button.getText().toString());
        assertNotNull("the back control shows no picture", ((ImageButton) back).getDrawable());
        // Checks the vertical order by edges: back above the hint and the hint above the button,
        // where touching edges are allowed.
        assertTrue("not back, text, then button", back.getBottom() <= hint.getTop() && hint.getBottom() <= button.getTop());
        UiTestSupport.picture(exit.getWindow().getDecorView(), "confirm-logout-computer");

        button.performClick();
        // With a condition that never holds, the call can only end at its limit, so it serves as a
        // short pause before getLatestDialog is read.
        idleUntil(() -> false, 100); // the confirming dialog is a fragment
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // Both must hold: the computer's peer is closed and the logout screen has finished.
        assertTrue("the computer is still logged in", idleUntil(() -> computer.isClosed() && exit.isFinishing(), 30_000));
        // After logout the end drawable must clear, and the row must become GONE, not merely
        // invisible.
        assertTrue("the mark stays", idleUntil(() -> extension.getCompoundDrawablesRelative()[2] == null, 30_000));
        assertTrue("the row stays", idleUntil(() -> row.getVisibility() == View.GONE, 30_000));
        UiTestSupport.picture(secure.getWindow().getDecorView(), "secure-center-computer-gone");
    }

    /**
     * Takes the first chat tab whose view exists, since one without a view has no tv_extension to
     * read, and fails the test if there is none.
     */
    private static ChatTabFragment chatTab(HomeActivity home) {
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof ChatTabFragment && f.getView() != null) {
                return (ChatTabFragment) f;
            }
        }
        throw new AssertionError("no chat tab");
    }
}
