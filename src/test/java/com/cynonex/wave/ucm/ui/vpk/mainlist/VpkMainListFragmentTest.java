package com.cynonex.wave.ucm.ui.vpk.mainlist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.cynonex.wave.ucm.ui.setting.vpkswitch.VpkSwitchActivity;
import com.cynonex.wave.ucm.ui.vpk.addlist.VpkAddListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The VPK list of home's VPK tab, over the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VpkMainListFragmentTest {

    private LoginTestSupport support;

    @After
    public void tearDown() {
        if (support != null) {
            support.stop();
        }
    }

    /**
     * Switched on in Me, the VPK list shows the keys the server keeps for the user; a key added
     * there and saved is kept by the server and shows in the list, out of edit mode.
     */
    @Test
    public void vpkListShowsTheServersKeysAndOneAddedThereIsKeptAndShown() throws Exception {
        support = new LoginTestSupport();
        support.server.setImApiVersion(1.9); // VPK comes with IM API 1.9
        support.server.setVpkKeys(LoginTestSupport.USER, "[{\"seq\":0,\"name\":\"Reception\",\"value\":\"1002\",\"type\":0},"
                + "{\"seq\":1,\"name\":\"Lobby\",\"value\":\"1003\",\"type\":0}]");
        HomeActivity home = UiTestSupport.openHome(support.login());
        View screen = switchOn(home).getView();
        // with the VPK tab shown, each of the five tab labels reads whole, on one line
        for (int label : new int[]{R.id.chat_text, R.id.keyboard_text, R.id.conference_text, R.id.contacts_text, R.id.vpk_text}) {
            TextView text = home.findViewById(label);
            assertTrue(text.getText() + " wraps", UiTestSupport.showsInWindow(text) && text.getLineCount() == 1);
        }
        UiTestSupport.picture(home.findViewById(R.id.tab_layout), "home-tabs-with-vpk");
        assertTrue(ChatTestSupport.screenText(screen), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(screen).contains("[Reception]")
                && ChatTestSupport.screenText(screen).contains("[Lobby]"), 30_000));

        screen.findViewById(R.id.manager_button).performClick();
        screen.findViewById(R.id.add_button).performClick();
        VpkAddListFragment add = SettingsTestSupport.shown(home, VpkAddListFragment.class);
        RecyclerView rows = add.getView().findViewById(R.id.recycler_view);
        View row = null;
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            row = rows.getChildAt(i).findViewById(R.id.name_edit_text) != null ? rows.getChildAt(i) : null;
        }
        ((EditText) row.findViewById(R.id.name_edit_text)).setText("Parking");
        ((EditText) row.findViewById(R.id.value_edit_text)).setText("1004");
        shadowOf(Looper.getMainLooper()).idle();
        View complete = add.getView().findViewById(R.id.complete_button);
        assertTrue(ChatTestSupport.screenText(add.getView()), complete.isEnabled());
        complete.performClick();
        // Done goes back to the list; under Robolectric home's back press finishes home instead of
        // popping its fragment back stack, so the add screen is popped here.
        if (add.isAdded()) {
            home.getFragmentManager().popBackStackImmediate();
        }
        assertTrue(ChatTestSupport.screenText(screen), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(screen).contains("[Parking]"), 30_000));
        screen.findViewById(R.id.save_button).performClick();
        assertTrue(support.server.vpkKeys(LoginTestSupport.USER), LoginTestSupport.idleUntil(
                () -> support.server.vpkKeys(LoginTestSupport.USER).contains("\"name\":\"Parking\""), 30_000));
        assertTrue(support.server.vpkKeys(LoginTestSupport.USER).contains("\"name\":\"Reception\""));
        assertTrue(ChatTestSupport.screenText(screen), LoginTestSupport.idleUntil(() -> ChatTestSupport.screenText(screen)
                .matches(".*\\[Reception].*\\[Lobby].*\\[Parking].*") && !ChatTestSupport.screenText(screen).contains("[Move]"), 30_000));
    }

    /** Switches VPK on in Me, as the user does, and waits for home to show its VPK list. */
    static VpkMainListFragment switchOn(HomeActivity home) {
        MeFragment me = SettingsTestSupport.openMe(home);
        assertTrue(LoginTestSupport.idleUntil(() -> me.getView().findViewById(R.id.row_me_vpk).getVisibility() == View.VISIBLE, 30_000));
        me.getView().findViewById(R.id.row_me_vpk).performClick();
        Intent vpk = shadowOf(home).getNextStartedActivity();
        VpkSwitchActivity activity = Robolectric.buildActivity(VpkSwitchActivity.class, vpk).setup().get();
        activity.findViewById(R.id.enabled_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();

        VpkMainListFragment[] list = new VpkMainListFragment[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (list[0] = SettingsTestSupport.shown(home, VpkMainListFragment.class)) != null, 30_000));
        return list[0];
    }
}
