package com.cynonex.wave.ucm.ui.phone.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/**
 * A call that rings while the app is in the background (a class of its own: a started screen of
 * another test would count as the app in front).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RingNotificationManageTest {

    private LoginTestSupport support;

    @After
    public void tearDown() {
        CallTestSupport.endCalls();
        support.stop();
    }

    /** Its "Incoming call" notification opens the call screen, and goes once the call is answered there. */
    @Test
    public void anAnsweredCallsNotificationGoesWhenItIsAnswered() throws Exception {
        support = new LoginTestSupport();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        Activity login = support.submitLogin(LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        LoginTestSupport.awaitSettled();
        assertTrue(LoginTestSupport.idleUntil(() -> AccountService.isRegister(0), LoginTestSupport.LOGIN_WAIT_MS));
        // the user leaves the app
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);

        CallTestSupport.incomingCall("1003", "Carol");
        // the app's call classes keep the context they were first given (see CallTestSupport)
        NotificationManager notifications = UCMConfig.instance().getAppContext().getSystemService(NotificationManager.class);
        Notification ringing = incoming(notifications);
        assertNotNull("no incoming call notification", ringing);

        ActivityController<CallActivity> screen = CallTestSupport.open(shadowOf(ringing.contentIntent).getSavedIntent());
        screen.get().findViewById(R.id.accept).performClick();
        CallTestSupport.idle();
        assertEquals(LineStatusBase.STATUS_CONNECTED,
                LineStatusBase.instance().getLineObj(lineOf(ringing)).getState());
        assertNull("the notification stays up for the answered call", incoming(notifications));
        screen.pause().stop().destroy();
    }

    private static int lineOf(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getIntExtra("line", -1);
    }

    /** The shown notification of an incoming call, or null. */
    private static Notification incoming(NotificationManager notifications) {
        String text = UCMConfig.instance().getAppContext().getString(R.string.incoming_call_notification);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        return null;
    }
}
