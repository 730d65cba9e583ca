/*
 * Covers the security centre's logged-in devices feature on a server reporting HTTP API 13. The
 * phone logs in through the app and a second session logs in with ImPeer.loginOnComputer, so both
 * the count and the list should show two. The computer row is found by its user agent "web" and
 * the phone row is the other one. The test logs the computer out through that row's button and the
 * confirming dialog, then expects one entry in both the list and the count. setUp and tearDown
 * give the test its own LoginTestSupport.
 */
package com.cynonex.wave.ucm.ui.setting.securecenter;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The logged-in devices list of a server of HTTP API 13 (a class of its own: the chat manager keeps
 * the first test's application for the whole JVM).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginDeviceListTest {

    /**
     * The QR identifier the computer session logs in with.
     */
    private static final String QR_ID = "qr-computer-1";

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
     * On a server of HTTP API 13 the row counts the user's logins and opens their list, where the
     * computer's Log out ends its login: the list and the count keep the phone alone.
     */
    @Test
    public void onApi13TheListShowsTheComputerAndLogsItOut() throws Exception {
        // Set before any login, so the app talks to an API 13 server from the start.
        support.server.setApiVersion("13.0");
        HomeActivity home = UiTestSupport.openHome(support.login());
        ImPeer computer = ImPeer.loginOnComputer(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD, QR_ID);
        MeFragment me = SettingsTestSupport.openMe(home);
        me.getView().findViewById(R.id.row_secure_center).performClick();
        // visible() attaches the window, so the later isShown check can pass.
        SecureCenterActivity secure = Robolectric.buildActivity(SecureCenterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        TextView count = secure.findViewById(R.id.login_devices_count_text_view);
        // The count is polled because it arrives after the device query; 2 is the phone plus the
        // computer.
        assertTrue("no count of two logins", idleUntil(() -> "2".equals(count.getText().toString()), 30_000));

        secure.findViewById(R.id.login_devices_button).performClick();
        RecyclerView list = secure.findViewById(R.id.login_device_recycler_view);
        assertTrue("the list shows no two logins", idleUntil(() -> list.getAdapter().getItemCount() == 2, 30_000));
        View computerRow = null;
        View phoneRow = null;
        // Rows are split by user agent: exactly "web" is the computer and any other value is the
        // phone, so two rows give one of each.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("web".equals(((TextView) list.getChildAt(i).findViewById(R.id.item_login_device_user_agent)).getText().toString())) {
                computerRow = list.getChildAt(i);
            } else {
                phoneRow = list.getChildAt(i);
            }
        }
        assertNotNull("the computer is not listed", computerRow);
        // The phone's own row carries the current-device label.
        assertEquals(secure.getString(R.string.login_device_current_label),
                ((TextView) phoneRow.findViewById(R.id.item_login_device_bt_local)).getText().toString());
        assertTrue(phoneRow.findViewById(R.id.item_login_device_bt_local).isShown());
        UiTestSupport.picture(secure.getWindow().getDecorView(), "login-devices-computer");
        computerRow.findViewById(R.id.item_login_device_layout_logout).performClick();
        idleUntil(() -> false, 100); // the confirming dialog is a fragment
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // The computer's connection has to close and the list has to drop to one entry.
        assertTrue("the computer is still logged in", idleUntil(() -> computer.isClosed() && list.getAdapter().getItemCount() == 1, 30_000));
        secure.getFragmentManager().popBackStack(); // back, as Activity pops it (Robolectric's back finishes)
        // After the pop, the security centre's count refreshes to 1.
        assertTrue("the count stays", idleUntil(() -> "1".equals(count.getText().toString()), 30_000));
    }
}
