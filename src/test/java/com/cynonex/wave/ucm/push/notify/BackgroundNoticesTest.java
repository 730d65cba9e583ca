package com.cynonex.wave.ucm.push.notify;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.account.AccountManager;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.manager.ForegroundService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The server's notices while the app is in the background (a class of its own: a started screen of
 * another test would count as the app in front).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BackgroundNoticesTest {

    private LoginTestSupport support;

    @After
    public void tearDown() throws Exception {
        support.stop();
    }

    /** Bob's call that no one answered and the voicemail he then left each show at once. */
    @Test
    public void aMissedCallAndANewVoicemailNotifyAtOnce() throws Exception {
        support = new LoginTestSupport();
        loginAndLeave();
        long now = System.currentTimeMillis() / 1000;
        support.server.addCall(LoginTestSupport.USER, "1002", "Bob", false, false, now, 0);
        assertTrue("no missed call shown", idleUntil(() -> shows("Missed call", "Missed call from Bob"), 30_000));
        support.server.addVoiceMail(LoginTestSupport.USER, "1002", "Bob", now, 12, false);
        assertTrue("no voicemail shown", idleUntil(() -> shows("Bob (1002) ", "Voicemail"), 30_000));
    }

    /**
     * Bob's call rings here and the user answers it on another phone: it stops ringing here, and
     * the phone tells where it went.
     */
    @Test
    public void aCallAnsweredOnAnotherPhoneStopsRingingHere() throws Exception {
        support = new LoginTestSupport();
        loginAndLeave();
        CallTestSupport.incomingCall("1002", "Bob");
        assertTrue("not ringing", idleUntil(() -> LineStatusBase.instance().getRingingLine() != null, 30_000));
        support.server.phones().answer(LoginTestSupport.EXTENSION);
        assertTrue("still ringing", idleUntil(() -> LineStatusBase.instance().getRingingLine() == null, 30_000));
        assertTrue("not told", idleUntil(() -> shows("Missed call", "The call from Bob was answered on another device"), 30_000));
        assertFalse(shows("Missed call", "Missed call from Bob"));
    }

    /**
     * The user's PC turns the phone's chat notifications off: bob's message shows none; turned on
     * again, his next one does.
     */
    @Test
    public void aPcTurnsThePhonesChatNotificationsOffAndOn() throws Exception {
        support = new LoginTestSupport();
        support.server.setImApiVersion(1.5);
        loginAndLeave();
        ImPeer bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        ImPeer pc = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        long session = bob.createSession(LoginTestSupport.USER);
        bob.sendText(session, "are you there?");
        assertTrue("no notification", idleUntil(() -> shows("Bob", "are you there?"), 30_000));

        pc.ask(allowAppNotify(0));
        bob.sendText(session, "on the PC now");
        pc.ask(allowAppNotify(1));
        bob.sendText(session, "back on the phone");
        assertTrue("no notification", idleUntil(() -> shows("Bob", "back on the phone"), 30_000));
        assertFalse(shows("Bob", "on the PC now"));
        bob.closeBlocking();
        pc.closeBlocking();
    }

    /**
     * The server holds a status the app does not know: the background service's notification
     * shows the default one (offline) beside the account, and the service keeps running.
     */
    @Test
    public void anUnknownStatusShowsTheDefaultInTheServiceNotification() throws Exception {
        support = new LoginTestSupport();
        ImPeer other = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        JsonObject modify = new JsonObject();
        modify.addProperty("action", "modifyUserConfig");
        modify.addProperty("as", "9");
        other.ask(modify);
        loginAndLeave();
        Application app = RuntimeEnvironment.getApplication();
        // as the app stores the server's status on login
        SharePreferenceUtil.setMeAccountStatus(app, "9");
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getResources().getStringArray(R.array.all_account_status)[4] + ":"
                        + AccountManager.instance().getAccountByAccountID(0).getAccountName(),
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        other.close();
    }

    private void loginAndLeave() throws Exception {
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
        Activity login = support.submitLogin(LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        LoginTestSupport.awaitSettled();
        // the user leaves the app
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);
    }

    private static JsonObject allowAppNotify(int allow) {
        JsonObject im = new JsonObject();
        im.addProperty("action", "allowAppNotify");
        im.addProperty("allowAppNotify", allow);
        return im;
    }

    private static boolean shows(String title, String text) {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }
}
