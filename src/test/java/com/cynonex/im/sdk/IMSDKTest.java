/*
 * Drives the app's IMSDK against the server started by ImLogin, with bob connected through ImPeer
 * as the other end of the chat. Every result comes back through the Recorder listener, which setUp
 * registers and tearDown removes. Each test makes an SDK call and then polls with idleUntil until
 * the matching Recorder field or list changes. The chat tests call chatWithBob first, because it
 * supplies the session id that the later sends and history requests use.
 */
package com.cynonex.im.sdk;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.DaoSession;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.wave.ucm.ui.chat.base.AbstractMessageListenerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** IM over the WebSocket of the logged-in app: a one-to-one chat with a second user, and its history. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IMSDKTest {

    /**
     * Upper bound in milliseconds for each idleUntil wait in this class.
     */
    private static final long WAIT_MS = 40_000;

    private ImLogin login;
    private ImPeer bob;
    private IMSDK sdk;
    private final Recorder recorder = new Recorder();

    /** What the app's listeners hear. */
    private static class Recorder extends AbstractMessageListenerImpl {
        /**
         * Null until the server answers createSession, which is exactly what chatWithBob waits
         * for.
         */
        IMCreateSession created;
        /**
         * Grows by one for each send answer, so send can wait for its own answer by comparing
         * sizes.
         */
        final List<HistoryMsg.MessageItem> sent = new ArrayList<>();
        final List<HistoryMsg.MessageItem> pushed = new ArrayList<>();
        /**
         * Only the latest history answer is kept, and a non-null value is the sign that the
         * request returned.
         */
        HistoryMsg history;

        @Override
        public void createSession(int code, IMCreateSession imCreateSession) {
            created = imCreateSession;
        }

        @Override
        public void sendMsgResponse(int code, HistoryMsg.MessageItem item) {
            sent.add(item);
        }

        @Override
        public void pushGroup(int code, HistoryMsg.MessageItem item) {
            pushed.add(item);
        }

        @Override
        public void getHistoryMsg(int code, HistoryMsg historyMsg) {
            history = historyMsg;
        }
    }

    @Before
    public void setUp() throws Exception {
        login = new ImLogin();
        sdk = login.sdk;
        // The listener manager is a shared instance, so the recorder hears callbacks only from
        // this point until tearDown removes it.
        IMListenerManage.instance().addMessageListener(recorder);
    }

    @After
    public void tearDown() throws Exception {
        // Removed so that the shared manager does not keep feeding this recorder during later
        // tests.
        IMListenerManage.instance().removeMessageListener(recorder);
        if (bob != null) {
            bob.closeBlocking();
        }
        if (login != null) {
            login.server.stop();
        }
    }

    private long chatWithBob() {
        // Asks for a one-to-one session with the single account bob; the reply arrives later
        // through Recorder.createSession.
        sdk.createSession(IMSDK.ACCOUNT_USER, Collections.singletonList("bob"), "", false);
        assertTrue("session created", idleUntil(() -> recorder.created != null, WAIT_MS));
        assertEquals(0, recorder.created.getErrorCode());
        return recorder.created.getSessionId();
    }

    private void send(long sessionId, String text) {
        // The size is read before sending, so the wait ends only on an answer that came after this
        // send, even when earlier answers are already recorded.
        int before = recorder.sent.size();
        assertTrue(sdk.sendMessage(IMSDK.ACCOUNT_USER, sessionId, 1, Collections.emptyList(), text, null, null, null).isRequested);
        assertTrue("send answered", idleUntil(() -> recorder.sent.size() > before, WAIT_MS));
    }

    @Test
    public void sendsAndReceivesAOneToOneText() throws Exception {
        long sessionId = chatWithBob();
        bob = ImPeer.login(login.server.address(), "bob", ImLogin.BOB_PASSWORD);

        send(sessionId, "hello bob");
        assertEquals("hello bob", recorder.sent.get(0).getMsgBody());
        // bob.next waits up to 30 s for the sendMsg frame that the server forwards to him,
        // dropping frames of other actions.
        assertEquals("hello bob", bob.next("sendMsg").get("msgBody").getAsString());

        // sendText returns bob's own answer, while alice's copy of the text arrives as a push
        // through Recorder.pushGroup.
        bob.sendText(sessionId, "hi alice");
        assertTrue("push received", idleUntil(() -> !recorder.pushed.isEmpty(), WAIT_MS));
        HistoryMsg.MessageItem in = recorder.pushed.get(0);
        assertEquals("hi alice", in.getMsgBody());
        assertEquals(sessionId, in.getSessionId());
    }

    @Test
    public void sentAndReceivedTextsAreReadBackFromTheLocalDatabase() throws Exception {
        long sessionId = chatWithBob();
        bob = ImPeer.login(login.server.address(), "bob", ImLogin.BOB_PASSWORD);
        send(sessionId, "from alice");
        bob.sendText(sessionId, "from bob");
        assertTrue("push received", idleUntil(() -> !recorder.pushed.isEmpty(), WAIT_MS));
        DaoSession db = DaoManage.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
        // Both the sent text and the pushed text must be stored before the server stops, so the
        // count of two is awaited rather than assumed.
        assertTrue("both stored", idleUntil(() -> db.getIMMessageDao().count() == 2, WAIT_MS));
        login.server.stop(); // what follows can only come from the local database

        sdk.getHistoryMsg(IMSDK.ACCOUNT_USER, 78, sessionId, 20, 3, true); // the two before seq 3
        assertTrue("history answered", idleUntil(() -> recorder.history != null, WAIT_MS));
        assertEquals(0, recorder.history.getErrorCode());
        List<String> bodies = new ArrayList<>();
        for (HistoryMsg.MessageItem item : recorder.history.getMsgList()) {
            bodies.add(item.getMsgBody());
        }
        // Alice's text comes first because its send was answered before bob sent his.
        assertEquals(List.of("from alice", "from bob"), bodies);
    }

    @Test
    public void historyReturnsTheSessionsMessagesInOrder() {
        long sessionId = chatWithBob();
        send(sessionId, "one");
        send(sessionId, "two");

        sdk.getHistoryMsg(IMSDK.ACCOUNT_USER, 77, sessionId, 20, 0, false);
        assertTrue("history answered", idleUntil(() -> recorder.history != null, WAIT_MS));
        assertEquals(0, recorder.history.getErrorCode());
        List<String> bodies = new ArrayList<>();
        for (HistoryMsg.MessageItem item : recorder.history.getMsgList()) {
            bodies.add(item.getMsgBody());
        }
        // The order follows the order of sending, because each send waited for its answer before
        // the next one started.
        assertEquals(List.of("one", "two"), bodies);
    }

    /** Logged in to a server of IM API 1.4 or later, the login's live-chat sequence request asks with unreadDeleted 1. */
    @Test
    public void loginToAnApi14ServerAsksForSequencesWithUnreadDeleted() {
        // Logs out first so that the next login runs after the server's API version has been
        // changed.
        sdk.logoutIM(IMSDK.ACCOUNT_USER);
        assertTrue("logged out", idleUntil(() -> !sdk.isLoginSuccess(IMSDK.ACCOUNT_USER), WAIT_MS));
        login.server.setImApiVersion(1.5);
        // Clears earlier log lines, so the search below can only find the request made by this
        // login.
        ShadowLog.clear();
        login.loginAlice();
        // the request as the app sends it (MessageManager.sendClient logs each one)
        String[] request = new String[1];
        assertTrue("sequences asked", idleUntil(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains("sendClient") && item.msg.contains("\"getSessionLastMsgSeq\"")) {
                    request[0] = item.msg;
                    return true;
                }
            }
            return false;
        }, WAIT_MS));
        // The logged request is used as the failure message, so a failure shows exactly what was
        // sent.
        assertTrue(request[0], request[0].contains("\"unreadDeleted\":1"));
    }
}
