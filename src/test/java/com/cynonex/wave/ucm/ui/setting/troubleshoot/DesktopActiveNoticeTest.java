/*
 * Checks that an inactive-timeout message sent by a second session, the PC, changes the phone's
 * stored notification flag. It also checks that troubleshooting then names the desktop-active
 * notice. The PC is an ImPeer logged in with the phone user's own credentials, and it sends the
 * JSON that inActiveTimeout builds. The phone's state is read through
 * SharePreferenceUtil.getAppDisableNotifySettings. detectionNames runs a new detection on each
 * call and searches every row of the result with withText.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The user's PC tells the phone that its notifications are muted while the PC is active. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopActiveNoticeTest {

    private LoginTestSupport support;

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * The PC turns its inactive timeout off, then sets it: the phone's troubleshooting names its
     * muted notifications only while the timeout is set.
     */
    @Test
    public void aPcsInactiveTimeoutShowsInTroubleshooting() throws Exception {
        support = new LoginTestSupport();
        MeFragment me = SettingsTestSupport.openMe(support);
        ImPeer pc = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        // A timeout of 0 turns the PC's inactive timeout off, and the phone's flag must then read
        // false.
        pc.ask(inActiveTimeout(0));
        assertTrue(LoginTestSupport.idleUntil(() -> !SharePreferenceUtil.getAppDisableNotifySettings(me.getActivity()), 30_000));

        HomeActivity home = (HomeActivity) me.getActivity();
        me.getView().findViewById(R.id.row_troubleshoot).performClick();
        TroubleshootActivity activity = Robolectric.buildActivity(TroubleshootActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        String muted = activity.getString(R.string.troubleshoot_notification_desktop_active);
        // With the timeout off, no row of the detection names the muted notice.
        assertFalse(detectionNames(activity, muted));

        // A timeout of 300 sets the timeout, and the flag must turn true before the detection is
        // run again.
        pc.ask(inActiveTimeout(300));
        assertTrue(LoginTestSupport.idleUntil(() -> SharePreferenceUtil.getAppDisableNotifySettings(me.getActivity()), 30_000));
        assertTrue("no row says " + muted, detectionNames(activity, muted));
        UiTestSupport.picture(activity.getWindow().getDecorView(), "troubleshoot-desktop-active");
        // Closes the PC session before support.stop runs in tearDown.
        pc.closeBlocking();
    }

    /**
     * Builds {"action":"updateInActiveTimeOut","inActiveTimeout":seconds}; for example, 300 gives
     * inActiveTimeout 300.
     */
    private static JsonObject inActiveTimeout(int seconds) {
        JsonObject im = new JsonObject();
        im.addProperty("action", "updateInActiveTimeOut");
        im.addProperty("inActiveTimeout", seconds);
        return im;
    }

    /** Runs the detection and tells whether a row, scrolled to, shows the text. */
    private static boolean detectionNames(TroubleshootActivity activity, String text) {
        TextView detect = activity.findViewById(R.id.detect_button);
        detect.performClick();
        String restart = activity.getString(R.string.troubleshoot_restart_detect);
        // On a second call the button already reads the restart label, so the pause lets the click
        // change it first; without it the wait could pass at once on the old run.
        LoginTestSupport.idleUntil(() -> false, 300);
        assertTrue(LoginTestSupport.idleUntil(() -> restart.contentEquals(detect.getText()), 30_000));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows are scrolled to and laid out one at a time, because RecyclerView has view holders
        // only for positions that are laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            SettingsTestSupport.layOut(list);
            View found = withText(list.findViewHolderForAdapterPosition(i).itemView, text);
            // A match counts only if its view is actually shown, not merely present in the row.
            if (found != null && found.isShown()) {
                return true;
            }
        }
        return false;
    }

    /** The text view under view whose text holds text, or null. */
    private static View withText(View view, String text) {
        // Depth first: a TextView that contains the text is returned before later siblings are
        // searched, and a view that is not a ViewGroup ends the loop at once.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
