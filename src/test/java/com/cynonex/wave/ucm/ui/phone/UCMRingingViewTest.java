/*
 * Checks the call screen for incoming calls on a logged-in account whose server has two extra
 * users, added before each login. The first test waits until the contact cache can find 1002. It
 * then rings with an empty display name and expects the directory name followed by the number. The
 * second test grants the call permissions and answers a named call. It then puts the line on hold
 * through PhoneEventHandler and ends the call from the hold panel's prompt. tearDown ends calls
 * before stopping the login support.
 */
package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ringing screen names the caller: a call whose network display name is empty takes the name
 * of the company directory's account with that number. An answered call reads as a call, not a
 * meeting: its caller's name, a running timer, one panel at a time on hold, and a call's end.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // windows show as on a device, so the call's timer runs
public class UCMRingingViewTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        // Both users exist before the login, so the directory that the first test waits for holds
        // 1002, and the second test's caller 3102 is known.
        support.server.addUser("bob", "secret-2", "1002", "Bob");
        support.server.addUser("gina", "secret-3", "3102", "Gina Holt");
    }

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        support.stop();
    }

    @Test
    public void callWithoutADisplayNameShowsTheDirectoryName() {
        UiTestSupport.openHome(support.login());
        // Rings only once the cache resolves 1002; until then the screen would have no directory
        // name to take.
        assertTrue("the directory did not load", LoginTestSupport.idleUntil(
                () -> ContactCache.newCache().findContactByFilteredMap("1002", 2, true) != null, 30_000));
        CallTestSupport.incomingCall("1002", "");
        Intent intent = CallTestSupport.startedCallScreen();
        assertNotNull("the call screen was not started", intent);
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup().visible();
        TextView name = screen.get().findViewById(R.id.ring_name);
        // The name may arrive after the screen opens, so the test polls for up to 30 s until it
        // reads the directory name with the number in parentheses.
        assertTrue("ring_name: " + name.getText(),
                LoginTestSupport.idleUntil(() -> "Bob (1002)".equals(name.getText().toString()), 30_000));
        screen.pause().stop().destroy(); // a call screen left up takes the next test's calls
    }

    @Test
    public void answeredCallShowsTheCallerAndATimerAndEndsAsACall() {
        HomeActivity home = UiTestSupport.openHome(support.login());
        // Granted on the application before the call rings, so the call screen finds them already
        // held when the call is answered.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        CallTestSupport.incomingCall("3102", "Gina Holt");
        Intent intent = CallTestSupport.startedCallScreen();
        assertNotNull("the call screen was not started", intent);
        LineObj line = LineStatusBase.instance().getLineObj(intent.getIntExtra("line", -1));
        ActivityController<CallActivity> screen = CallTestSupport.open(intent);
        CallActivity activity = screen.get();
        activity.findViewById(R.id.accept).performClick();
        CallTestSupport.idle();
        TextView time = activity.findViewById(R.id.meeting_action_bar_time);
        // The timer starts at 00:00; polling for up to 10 s until it changes shows that the clock
        // runs once the call is answered.
        assertTrue("timer: " + time.getText(), LoginTestSupport.idleUntil(() -> !"00:00".equals(time.getText().toString()), 10_000));
        assertEquals("Gina Holt", ((TextView) activity.findViewById(R.id.meeting_action_bar_title)).getText().toString());
        assertEquals(activity.getString(R.string.hand_up),
                ((TextView) activity.findViewById(R.id.sheet_end_text_view)).getText().toString());

        // Holds the line through PhoneEventHandler rather than a screen button; the screen must
        // then switch to its hold panel.
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, line.getLineId());
        CallTestSupport.idle();
        assertTrue(UiTestSupport.showsInWindow(activity.findViewById(R.id.hold_resume_button)));
        // The call buttons are made INVISIBLE rather than GONE while the hold panel shows, so only
        // one panel is seen at a time.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.p2p_button_layout).getVisibility());

        activity.findViewById(R.id.hold_end_button).performClick();
        CallTestSupport.idle();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.end_call_title),
                ((TextView) prompt.findViewById(R.id.tv_dialog_message)).getText().toString());
        // Confirming the prompt ends the call, so the line looked up when the call rang then reads
        // idle.
        prompt.findViewById(R.id.tv_dialog_ok).performClick();
        CallTestSupport.idle();
        assertEquals(LineStatusBase.STATUS_IDLE, line.getState());
        screen.pause().stop().destroy();
    }
}
