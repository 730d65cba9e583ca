package com.cynonex.wave.ucm.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/**
 * Calls placed from the home screen's keypad after login (a class of its own: the call state the
 * transfer tests leave lives in singletons).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DialAfterTransferTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("dave", "pw-dave", "1004", "Dave"); // the transfer's target: a call is handed only to a user
    }

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        support.stop();
    }

    /** From login: the keypad dials, the call is handed on blind, and the next number dialled is called. */
    @Test
    public void aNumberDialledAfterABlindTransferIsCalled() {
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
    }

    /** The company directory changes while a name is being looked up: the name is still found. */
    @Test
    public void aNameIsFoundWhenTheDirectoryChangesDuringItsSearch() {
        UiTestSupport.openHome(support.login());
        CallTestSupport.allowCalls();
        CallTestSupport.incomingCall("1003", "Carl");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class).putExtra(
                TransferActivity.TRANSFER_LINE, CallTestSupport.startedCallScreen().getIntExtra("line", -1));
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, pick).setup().visible().get();
        ((EditText) transfer.findViewById(R.id.Adress)).setText("Dave");
        ContactCache.newCache().notifyDataChanged(); // a directory update, before the search has answered
        RecyclerView list = transfer.findViewById(R.id.list);
        assertTrue(LoginTestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0, 10_000));
    }

    /** Types the number on the home screen's keypad and taps call; the call screen the app starts, or null. */
    static Intent dial(HomeActivity home, String number) {
        ((EditText) home.findViewById(R.id.dial_address)).setText(number);
        home.findViewById(R.id.dial_layout_audio_call).performClick();
        Intent[] started = new Intent[1];
        LoginTestSupport.idleUntil(() -> (started[0] = CallTestSupport.startedCallScreen()) != null, 30_000);
        return started[0];
    }
}
