/*
 * Drives a transfer through the call screen and the transfer screen under Robolectric. A call is
 * dialled to 1002, and the call screen's transfer button starts the transfer screen for a result.
 * That screen's result is then handed back to the call screen by hand with receiveResult. A
 * listener is registered with LineStatusBinder just before the result goes back, so it records
 * only the message codes the engine sends during the handover. The first test uses those codes to
 * check that a transfer was reported and the line went idle. tearDown removes the listener and
 * ends all calls, so no handler or line carries into the next test.
 */
package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.garnelio.common.DialUtils;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.LineStatusBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer during a call: the call screen's transfer button opens the transfer screen (its title,
 * keypad and buttons in the window), the number typed there goes back to the call screen, which
 * has the engine hand the call on.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    /**
     * Message codes (msg.what) received by engineEvents, in arrival order; the first test looks
     * for STATUS_TRANSFERED among them.
     */
    private final List<Integer> reported = new ArrayList<>();
    /**
     * Only records what it is sent: it reports no current line and never reports itself finishing;
     * it is registered in the first test and removed in tearDown.
     */
    private final CallActivity.CallEventListener engineEvents = new CallActivity.CallEventListener() {
        @Override
        public void sendMessage(Message msg) {
            reported.add(msg.what);
        }

        @Override
        public LineObj getCurrentLine() {
            return null;
        }

        @Override
        public boolean isActivityFinshing() {
            return false;
        }
    };

    @After
    public void tearDown() {
        LineStatusBinder.instance().removeEventHandler(engineEvents);
        CallTestSupport.endCalls();
    }

    @Test
    public void blindTransferFromTheCallScreenHandsTheCallOn() {
        Application app = CallTestSupport.registerAccount();
        assertTrue(DialUtils.directDial(true, app, "1002", 0, false, true));
        CallTestSupport.idle();
        Intent call = CallTestSupport.startedCallScreen();
        assertNotNull("the call screen was not started", call);
        // The line is looked up from the call intent's "line" extra before any transfer, so its
        // state can be checked after the call has been handed on.
        LineObj line = LineStatusBase.instance().getLineObj(call.getIntExtra("line", -1));
        ActivityController<CallActivity> screen = CallTestSupport.open(call);
        CallActivity callActivity = screen.get();

        callActivity.findViewById(R.id.bt_p2p_transfer).performClick();
        // The transfer screen must have been started for a result; its recorded intent is what
        // receiveResult later uses to match the reply to this request.
        ShadowActivity.IntentForResult started = shadowOf(callActivity).getNextStartedActivityForResult();
        assertNotNull("the transfer screen was not started", started);
        assertEquals(TransferActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<TransferActivity> transferScreen = Robolectric.buildActivity(TransferActivity.class, started.intent)
                .setup().visible();
        TransferActivity transfer = transferScreen.get();
        CallTestSupport.idle();
        // the screen shows its title, its keypad and both transfer buttons with their words
        assertEquals(transfer.getString(R.string.transfer_to),
                ((TextView) transfer.findViewById(R.id.action_bar_tv_title)).getText().toString());
        TextView blind = transfer.findViewById(R.id.transfer_blind);
        assertEquals(transfer.getString(R.string.transfer_blind), blind.getText().toString());
        assertTrue(UiTestSupport.showsInWindow(blind));
        assertTrue(UiTestSupport.showsInWindow(transfer.findViewById(R.id.transfer_attended)));
        assertTrue(UiTestSupport.showsInWindow(transfer.findViewById(R.id.DigitSharp)));
        ((EditText) transfer.findViewById(R.id.Adress)).setText("1004");
        transfer.findViewById(R.id.transfer_blind).performClick();
        CallTestSupport.idle();
        // Tapping blind transfer with a number typed must close the screen with RESULT_OK, and the
        // result intent it leaves is what the call screen gets.
        assertTrue(transfer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
        // as the platform ends a finishing screen: a transfer screen left resumed keeps the app
        // from showing the next call's screen (StateCache.IS_INCALL_TEMP_ACTIVITY_SHOW)
        transferScreen.pause().stop().destroy();

        // Added only now, so reported holds just what the engine sends after the call screen
        // receives the transfer result.
        LineStatusBinder.instance().addEventHandler(engineEvents);
        // Hands the transfer screen's result code and intent back to the call screen, as the
        // platform would on return; the call screen then asks the engine to transfer.
        shadowOf(callActivity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(transfer).getResultIntent());
        CallTestSupport.idle();
        assertTrue("the engine reported no transfer: " + reported, reported.contains(LineStatusBase.STATUS_TRANSFERED));
        // After the transfer, the line the call used is idle and the call screen is finishing.
        assertEquals(LineStatusBase.STATUS_IDLE, line.getState());
        assertTrue(callActivity.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void theCallCannotBeTransferredToThePartyOnIt() {
        Application app = CallTestSupport.registerAccount();
        assertTrue(DialUtils.directDial(true, app, "1002", 0, false, true));
        CallTestSupport.idle();
        Intent call = CallTestSupport.startedCallScreen();
        // The transfer screen is built straight from an intent that carries the call's line under
        // TRANSFER_LINE, without going through the call screen.
        Intent pick = new Intent(app, TransferActivity.class).putExtra(TransferActivity.TRANSFER_LINE,
                call.getIntExtra("line", -1));
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, pick).setup().get();
        ((EditText) transfer.findViewById(R.id.Adress)).setText("1002");
        transfer.findViewById(R.id.transfer_blind).performClick();
        CallTestSupport.idle();
        // Typing the number already on the call (1002) is refused with the
        // can_not_transfer_to_transfered toast, and the screen stays open.
        assertEquals(transfer.getString(R.string.can_not_transfer_to_transfered), UiTestSupport.latestToastText());
        assertFalse(transfer.isFinishing());
    }
}
