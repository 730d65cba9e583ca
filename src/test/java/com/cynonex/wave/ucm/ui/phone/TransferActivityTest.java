package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer during a call: the call screen's transfer button opens the transfer screen, the number
 * typed there goes back to the call screen, which has the engine hand the call on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransferActivityTest {

    private final List<Integer> reported = new ArrayList<>();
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
        LineObj line = LineStatusBase.instance().getLineObj(call.getIntExtra("line", -1));
        ActivityController<CallActivity> screen = CallTestSupport.open(call);
        CallActivity callActivity = screen.get();

        callActivity.findViewById(R.id.bt_p2p_transfer).performClick();
        ShadowActivity.IntentForResult started = shadowOf(callActivity).getNextStartedActivityForResult();
        assertNotNull("the transfer screen was not started", started);
        assertEquals(TransferActivity.class.getName(), started.intent.getComponent().getClassName());

        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, started.intent).setup().get();
        ((EditText) transfer.findViewById(R.id.Adress)).setText("1004");
        transfer.findViewById(R.id.transfer_blind).performClick();
        CallTestSupport.idle();
        assertTrue(transfer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());

        LineStatusBinder.instance().addEventHandler(engineEvents);
        shadowOf(callActivity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(transfer).getResultIntent());
        CallTestSupport.idle();
        assertTrue("the engine reported no transfer: " + reported, reported.contains(LineStatusBase.STATUS_TRANSFERED));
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
        Intent pick = new Intent(app, TransferActivity.class).putExtra(TransferActivity.TRANSFER_LINE,
                call.getIntExtra("line", -1));
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, pick).setup().get();
        ((EditText) transfer.findViewById(R.id.Adress)).setText("1002");
        transfer.findViewById(R.id.transfer_blind).performClick();
        CallTestSupport.idle();
        assertEquals(transfer.getString(R.string.can_not_transfer_to_transfered), UiTestSupport.latestToastText());
        assertFalse(transfer.isFinishing());
    }

    /** From login: the keypad dials, the call is handed on blind, and the next number dialled is called. */
    @Test
    public void aNumberDialledAfterABlindTransferIsCalled() throws Exception {
        LoginTestSupport support = new LoginTestSupport();
        try {
            HomeActivity home = UiTestSupport.openHome(support.login());
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
            home.findViewById(R.id.keyboard_layout).performClick();
            LoginTestSupport.idleUntil(() -> false, 600);
            Intent call = dial(home, "1002");
            assertNotNull("the call screen was not started", call);
            ActivityController<CallActivity> screen = CallTestSupport.open(call);
            screen.get().findViewById(R.id.bt_p2p_transfer).performClick();
            Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
            ActivityController<TransferActivity> transfer = Robolectric.buildActivity(TransferActivity.class, pick).setup();
            ((EditText) transfer.get().findViewById(R.id.Adress)).setText("1004");
            transfer.get().findViewById(R.id.transfer_blind).performClick();
            transfer.pause(); // as on a device: the finishing screen pauses before the call screen has its result
            shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(transfer.get()).getResultIntent());
            transfer.stop().destroy();
            CallTestSupport.idle();
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
            LoginTestSupport.idleUntil(() -> false, 1_100);

            Intent next = dial(home, "1003");
            assertNotNull("no call screen after the transfer", next);
            assertEquals("1003", LineStatusBase.instance().getLineObj(next.getIntExtra("line", -1)).getCallerNumber());
        } finally {
            support.stop();
        }
    }

    /** Types the number on the home screen's keypad and taps call; the call screen the app starts, or null. */
    private static Intent dial(HomeActivity home, String number) {
        ((EditText) home.findViewById(R.id.dial_address)).setText(number);
        home.findViewById(R.id.dial_layout_audio_call).performClick();
        Intent[] started = new Intent[1];
        LoginTestSupport.idleUntil(() -> (started[0] = CallTestSupport.startedCallScreen()) != null, 30_000);
        return started[0];
    }
}
