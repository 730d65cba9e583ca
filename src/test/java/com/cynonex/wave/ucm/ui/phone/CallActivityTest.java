/*
 * Robolectric tests that drive the call screen through CallTestSupport. Each test places a call,
 * either dialed through DialUtils or injected as incoming, and takes the call-screen intent the
 * app started. The intent's "line" extra selects the LineObj in the LineStatusBase singleton, and
 * the test opens the activity from that same intent. After each click, CallTestSupport.idle() is
 * called before any state is checked. Because line state is kept in a singleton, tearDown ends
 * calls after every test, and each test destroys its own activity controller.
 */
package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneEventHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The call screen: a dialed call opens it, and its buttons mute, resume a held call and hang up;
 * an incoming call shows the ringing screen, whose Accept and Reject show in the window, and
 * Accept answers it: once media flows the connecting cover lifts and the call's subject, timer and
 * buttons show in the window.
 */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    @After
    public void tearDown() {
        // Line state lives in the LineStatusBase singleton, so a call left open here would still
        // be busy in the next test.
        CallTestSupport.endCalls();
    }

    @Test
    public void dialedCallOpensTheCallScreenWhoseButtonsMuteResumeAndHangUp() {
        Application app = CallTestSupport.registerAccount();
        assertTrue(DialUtils.directDial(true, app, "1002", 0, false, true));
        // Without this, startedCallScreen can run before the dial's follow-up work has started the
        // screen.
        CallTestSupport.idle();
        Intent intent = CallTestSupport.startedCallScreen();
        assertNotNull("the call screen was not started", intent);
        // The test keeps this LineObj and reads its state after each click, because the screen's
        // buttons change this line and not a copy of it.
        LineObj line = LineStatusBase.instance().getLineObj(intent.getIntExtra("line", -1));
        assertEquals(LineStatusBase.STATUS_CONNECTED, line.getState());
        assertEquals("1002", line.getCallerNumber());

        ActivityController<CallActivity> screen = CallTestSupport.open(intent);
        CallActivity activity = screen.get();
        activity.findViewById(R.id.sheet_audio_button).performClick();
        CallTestSupport.idle();
        // The mute button's effect is checked on the line's flag, not on the button's look.
        assertTrue(line.mIsMute);

        // the system puts the call on hold (as telecom does); the screen offers to resume it
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.HOLD_LINE, line.getLineId());
        CallTestSupport.idle();
        // The hold event must first reach the line before the screen can show its resume button.
        assertEquals(LineStatusBase.STATUS_ONHOLD, line.getState());
        View resume = activity.findViewById(R.id.hold_resume_button);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        CallTestSupport.idle();
        assertEquals(LineStatusBase.STATUS_CONNECTED, line.getState());

        activity.findViewById(R.id.sheet_end_button).performClick();
        CallTestSupport.idle();
        // Hanging up asks for confirmation first, so the line only goes idle once the dialog's OK
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        CallTestSupport.idle();
        assertEquals(LineStatusBase.STATUS_IDLE, line.getState());
        // The screen finishes by itself, but the controller still has to be destroyed below to
        // complete the lifecycle.
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void incomingCallShowsTheRingingScreenWhichAnswers() {
        CallTestSupport.registerAccount();
        CallTestSupport.incomingCall("1003", "Carol");
        Intent intent = CallTestSupport.startedCallScreen();
        assertNotNull("the call screen was not started", intent);
        LineObj line = LineStatusBase.instance().getLineObj(intent.getIntExtra("line", -1));
        assertEquals(LineStatusBase.STATUS_RINGING, line.getState());

        ActivityController<CallActivity> screen = CallTestSupport.open(intent);
        CallActivity activity = screen.get();
        View ringing = activity.findViewById(R.id.call_container);
        // The first child of the call container is the view currently shown, so a ringing view
        // there means the ringing screen is up.
        assertTrue(((android.view.ViewGroup) ringing).getChildAt(0) instanceof UCMRingingView);
        assertEquals("Carol (1003)", ((TextView) activity.findViewById(R.id.ring_name)).getText().toString());
        TextView accept = activity.findViewById(R.id.accept);
        TextView reject = activity.findViewById(R.id.reject_ringingaudio);
        assertEquals(activity.getString(R.string.accept), accept.getText().toString());
        assertEquals(activity.getString(R.string.reject), reject.getText().toString());
        // Checking showsInWindow, not just the text, catches buttons that exist but are laid out
        // outside the visible window.
        assertTrue(UiTestSupport.showsInWindow(accept) && UiTestSupport.showsInWindow(reject));
        activity.findViewById(R.id.accept).performClick();
        CallTestSupport.idle();
        assertEquals(LineStatusBase.STATUS_CONNECTED, line.getState());
        // The connecting cover must be GONE, not just hidden, once media flows after Accept.
        assertEquals(View.GONE, activity.findViewById(R.id.ice_connecting).getVisibility());
        for (int id : new int[]{R.id.meeting_action_bar_title, R.id.meeting_action_bar_time, R.id.bt_p2p_hold,
                R.id.bt_p2p_transfer, R.id.bt_p2p_keypad, R.id.sheet_end_button}) {
            // The view's resource name is the failure message, so a failing assertion names the
            // missing view.
            assertTrue(activity.getResources().getResourceEntryName(id),
                    UiTestSupport.showsInWindow(activity.findViewById(id)));
        }
        screen.pause().stop().destroy();
    }
}
