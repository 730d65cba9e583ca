/*
 * Drives WelcomeActivity under Robolectric. Its Join meeting and Login buttons start their
 * screens, its page indicator selects the right page in a right-to-left locale, and a guest can
 * join a room on a UcServer by typing the join link and a name. The locale test resets the locale
 * in a finally block because LocaleManage.instance() is shared across tests. The meeting test
 * starts its own server and stops it in a finally block.
 */
package com.cynonex.wave.ucm.ui.welcome;

import static com.cynonex.wave.ucm.ui.UiTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cynonex.LocaleManage;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.ui.login.LoginActivity;
import com.cynonex.wave.ucm.ui.meeting.JoinUrlActivity;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.view.WrapViewPager;
import com.garnelio.phone.CallTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.ucserver.UcServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WelcomeActivityTest {

    /** Join meeting and Login open their screens; the pictures above them end before them. */
    @Test
    public void joinMeetingAndLoginButtonsOpenTheirScreens() {
        // visible() attaches the window and lays the views out, so getBottom and getTop hold real
        // positions. Without it both would be 0 and the getBottom() > 0 check would fail.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        assertTrue("the pager runs under Join meeting", activity.findViewById(R.id.view_pager).getBottom() > 0
                && activity.findViewById(R.id.view_pager).getBottom() <= activity.findViewById(R.id.join_meeting).getTop());

        activity.findViewById(R.id.join_meeting).performClick();
        // Each click is checked right after it, so the intent read is the one that click started.
        assertEquals(JoinUrlActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity));
    }

    /** In a right-to-left language, tapping the second indicator shows the second page, Conferences. */
    @Test
    public void tappingAnIndicatorInARightToLeftLanguageShowsItsPage() {
        // With the Arabic locale the layout runs right to left, where indicator index 1 must still
        // select the second page.
        LocaleManage.instance().setLocal("ar");
        try {
            WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
            ((ViewGroup) activity.findViewById(R.id.indicator_layout)).getChildAt(1).performClick();
            // Idling lets the pager's page change run before the current item is read.
            shadowOf(Looper.getMainLooper()).idle();
            WrapViewPager pager = activity.findViewById(R.id.view_pager);
            // The page comes from the adapter at the pager's current item, so the title check
            // fails if the click moved to any page other than the one titled Conferences.
            WelcomeSubFragment page = ((WelcomeAdapter) pager.getAdapter()).getItemData(pager.getCurrentItem());
            TextView title = page.getView().findViewById(R.id.title_text_view);
            assertEquals(activity.getString(R.string.conferences), title.getText().toString());
        } finally {
            LocaleManage.instance().setLocal("");
        }
    }

    /** A guest types a meeting's link and a name on the welcome screen's join form and is taken into the meeting. */
    @Test
    public void aGuestJoinsAMeetingByItsLink() throws Exception {
        UcServer server = new UcServer();
        server.start();
        try {
            server.trustIt();
            // The room number added here must match the 6300 in the join link typed below.
            server.addRoom("6300");
            // Granting audio, phone state and own-calls permissions up front means the join flow
            // finds them already granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            welcome.findViewById(R.id.join_meeting).performClick();
            // Robolectric does not launch started activities by itself, so JoinUrlActivity is
            // built from the intent the welcome button started.
            JoinUrlActivity join = Robolectric.buildActivity(JoinUrlActivity.class,
                    shadowOf(welcome).getNextStartedActivity()).setup().get();
            ((EditText) join.findViewById(R.id.login_url)).setText("https://" + server.address() + "/#/join/anonymous/6300/17/x");
            ((EditText) join.findViewById(R.id.login_fullname)).setText("Guest");
            join.findViewById(R.id.login_bt_join).performClick();
            // The test waits up to 40 seconds for a call screen to start, and idleUntil's false
            // result fails the assertion.
            assertTrue("the guest was not taken into the meeting",
                    LoginTestSupport.idleUntil(() -> CallTestSupport.startedCallScreen() != null, 40_000));
        } finally {
            // Stopping the server in finally shuts it down even when a step above throws.
            server.stop();
        }
    }
}
