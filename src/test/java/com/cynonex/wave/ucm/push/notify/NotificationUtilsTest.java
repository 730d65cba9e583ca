/*
 * Checks that a chat message arriving while the app is in the background raises a system
 * notification, and that tapping the notification opens the matching chat. The test logs the app's
 * user in against the test server and then pauses and stops the login screen, so the app no longer
 * counts as in front. A second account then logs in through an ImPeer and sends a text. The test
 * polls Robolectric's notification manager until one notification carries that text, starts
 * ChatActivity with that notification's content intent, and compares the chat's title with the
 * notification's title.
 */
package com.cynonex.wave.ucm.push.notify;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Chat notifications while the app is in the background (a class of its own: a started screen of
 * another test would count as the app in front).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotificationUtilsTest {

    /**
     * Set by the test method itself rather than in a set-up method; tearDown stops it after the
     * peer is closed.
     */
    private LoginTestSupport support;
    private ImPeer bob;

    @After
    public void tearDown() throws Exception {
        // The peer is assigned only after login succeeded, so this check keeps tearDown from
        // failing when an earlier step threw.
        if (bob != null) {
            bob.closeBlocking();
        }
        support.stop();
    }

    @Test
    public void theFirstMessageOfANewConversationNotifiesAndOpensItsChat() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
        Activity login = support.submitLogin(LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        LoginTestSupport.awaitSettled();
        // the user leaves the app
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        // Pausing and then stopping, the order the activity lifecycle runs in, moves the app into
        // the background before the message is sent.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);

        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(bob.createSession(LoginTestSupport.USER), "free at four?");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A one-element array lets the lambda below hand out the matching notification, since a
        // lambda may capture only effectively final locals.
        Notification[] shown = new Notification[1];
        assertTrue("no notification", idleUntil(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                // String.valueOf turns a missing body text into "null" instead of throwing, so
                // notifications without text are simply skipped.
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("free at four?")) {
                    shown[0] = n;
                    return true;
                }
            }
            return false;
        }, 30_000));

        // Tapped, it opens the chat titled with the sender's name, as the notification is.
        Intent tapped = shadowOf(shown[0].contentIntent).getSavedIntent();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tapped).setup().get();
        assertEquals("Bob", String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
    }
}
