package com.cynonex.wave.ucm.push.notify;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    private LoginTestSupport support;
    private ImPeer bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) {
            bob.closeBlocking();
        }
        support.stop();
    }

    @Test
    public void theFirstMessageOfANewConversationNotifies() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
        Activity login = support.submitLogin(LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        LoginTestSupport.awaitSettled();
        // the user leaves the app
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);

        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(bob.createSession(LoginTestSupport.USER), "free at four?");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue("no notification", idleUntil(() -> {
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("free at four?")) {
                    return true;
                }
            }
            return false;
        }, 30_000));
    }
}
