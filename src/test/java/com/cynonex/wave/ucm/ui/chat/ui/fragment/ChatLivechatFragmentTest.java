/*
 * Drives the processed-live-chat list end to end. Live chats are started on the server and
 * finished through a second ImPeer session. The app then logs in, opens home and taps the chat
 * tab's menu entry, and the ChatLivechatActivity is built from the intent that home started. Both
 * tests wait until the SDK reports a finished live chat before tapping the menu, so the list opens
 * after the data arrived. The second test also hands the fragment a message directly and folds and
 * unfolds a header through onItemClick, then counts the adapter's items.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.tapChatTabMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatLivechatActivity;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The processed live chats, opened from the chat tab's menu. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatLivechatFragmentTest {

    /**
     * Created fresh for each test in setUp and stopped in tearDown; its server is the one that
     * every ImPeer session and the app's login connect to.
     */
    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        // Turns live chat on at the server before anything logs in, since both tests start live
        // chat sessions on it.
        support.server.offerLiveChat();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Two web visitors start live chats that wait for an agent and alice finishes both on her
     * other device: after login, the chat tab's menu opens the processed live chats, one row each.
     */
    @Test
    public void theProcessedLiveChatsShowARowEach() throws Exception {
        // A separate session as the same user the app logs in as later, so the chats are already
        // finished on the server when the app reads them.
        ImPeer other = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        try {
            for (String visitor : new String[]{"Visitor Ann", "Visitor Ben"}) {
                JsonObject finish = new JsonObject();
                finish.addProperty("action", "finishLiveChat");
                // startAgentLiveChat returns the session id that the finish request names; each
                // visitor gets a session of their own, so two chats end up finished.
                finish.addProperty("sessionId", support.server.startAgentLiveChat(visitor, "hello from " + visitor, LoginTestSupport.USER));
                other.ask(finish);
            }
        } finally {
            // Closed in finally, so a failing ask still releases the connection before the app
            // logs in.
            other.closeBlocking();
        }

        HomeActivity home = UiTestSupport.openHome(support.login());
        // Polls up to 30 s until the SDK holds a finished live chat, so the menu is tapped only
        // after the data is there.
        assertTrue(idleUntil(() -> IMSDK.instance(home).hasFinishedLiveChat(0), 30_000));
        tapChatTabMenu(home, home.getString(R.string.chat_popup_menu_processed_livechat));
        // The intent that nextStarted returns is built into a running, visible activity, so the
        // test can read the activity's views.
        ChatLivechatActivity list = Robolectric.buildActivity(ChatLivechatActivity.class,
                nextStarted(home, ChatLivechatActivity.class)).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Passes only once there are exactly two child rows and both names appear; screenText
        // wraps each text in brackets. On timeout, the failure message is the whole window's text.
        assertTrue(screenText(list.getWindow().getDecorView()), idleUntil(() -> rows.getChildCount() == 2
                && screenText(rows).contains("[Visitor Ann]") && screenText(rows).contains("[Visitor Ben]"), 30_000));
    }

    /**
     * Ann's chat, finished by bob, and Ben's, finished by alice, show under two headers. A notice
     * closes Ann's: folding and unfolding bob's header leaves it out.
     */
    @Test
    public void aClosedLiveChatStaysOutWhenItsHeaderIsFoldedAndUnfolded() throws Exception {
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
        // Ann's session id is kept because the closing notice built below must name it.
        long ann = support.server.startAgentLiveChat("Visitor Ann", "hi", LoginTestSupport.USER, "bob");
        finish(ann, "bob", "pw-bob");
        finish(support.server.startAgentLiveChat("Visitor Ben", "hi", LoginTestSupport.USER),
                LoginTestSupport.USER, LoginTestSupport.PASSWORD);

        HomeActivity home = UiTestSupport.openHome(support.login());
        assertTrue(idleUntil(() -> IMSDK.instance(home).hasFinishedLiveChat(0), 30_000));
        tapChatTabMenu(home, home.getString(R.string.chat_popup_menu_processed_livechat));
        ChatLivechatActivity list = Robolectric.buildActivity(ChatLivechatActivity.class,
                nextStarted(home, ChatLivechatActivity.class)).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The adapter's item count is read rather than laid-out children, so headers and chats
        // count whether or not they are drawn.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 4, 30_000)); // two headers, a chat each
        // The list's fragment sits in R.id.container and is reached through the platform fragment
        // manager.
        ChatLivechatFragment fragment = (ChatLivechatFragment) list.getFragmentManager().findFragmentById(R.id.container);
        // A message built by hand that carries Ann's session id and the type and subtype the
        // fragment handles as a closed chat.
        HistoryMsg.MessageItem closed = new HistoryMsg.MessageItem();
        closed.setMsgType(4);
        closed.setMsgSubType(21);
        closed.setSessionId(ann);
        // Delivered straight to the fragment's listener, not through the server.
        fragment.onMessageReceived(0, closed);
        fragment.onItemClick(null, 2); // bob's header folds
        // The condition is never true, so this only lets the UI run for 300 ms before the next
        // click.
        idleUntil(() -> false, 300);
        fragment.onItemClick(null, 2); // and unfolds
        idleUntil(() -> false, 300);
        // Three items means both headers plus Ben's chat; the fold and unfold did not bring the
        // removed row back.
        assertEquals(3, rows.getAdapter().getItemCount()); // Ann's chat stays out
    }

    /** Finishes a live chat as this user, on the user's other device. */
    private void finish(long sessionId, String user, String password) throws Exception {
        // Signs in a separate ImPeer session for the given user and sends one finishLiveChat
        // request naming the session; the connection closes in finally even if ask throws.
        ImPeer peer = ImPeer.login(support.server.address(), user, password);
        try {
            JsonObject finish = new JsonObject();
            finish.addProperty("action", "finishLiveChat");
            finish.addProperty("sessionId", sessionId);
            peer.ask(finish);
        } finally {
            peer.closeBlocking();
        }
    }
}
