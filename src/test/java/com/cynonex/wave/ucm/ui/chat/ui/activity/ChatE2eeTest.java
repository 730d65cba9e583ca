/*
 * Runs an end-to-end encrypted chat between the app's user alice and a second client bob, over a
 * test server whose encryption is switched on in setUp. Each test first logs bob in and registers
 * a key for him through bobWithAKey. It then logs alice in and polls until
 * ChatHelper.enableE2eeSecret reports true. The first test has bob fetch alice's bundle, encrypt
 * with SignalJNI and send into an encrypted session he creates; the second walks the plain chat's
 * detail screen. The ChatTestSupport in chat is built fresh for each test and stopped after it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.setting.e2ee.E2eeChatSettingsActivity;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** End-to-end encrypted chat of alice with bob on a server with encryption on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatE2eeTest {

    /**
     * Made new in setUp for each test; bobWithAKey later stores bob's client in chat.bob, which
     * the first test uses to talk to the server as bob.
     */
    private ChatTestSupport chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
        // Runs before any login in the tests, so the server has encryption on from the start.
        chat.login.server.enableE2ee();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed or not, so no test inherits the previous one's server or
        // clients.
        chat.stop();
    }

    /**
     * Alice's device registers its key at login; bob's ciphered message shows plain in the
     * encrypted chat, which carries the lock, and hers reach him ciphered, for his key.
     */
    @Test
    public void anEncryptedChatTravelsCipheredAndShowsPlain() throws Exception {
        String bobKey = bobWithAKey();
        // The key string from createLocalBundle begins with bob's uuid, ended by the first space;
        // for a key "U1 rest", split gives "U1".
        String bobUuid = bobKey.split(" ")[0];

        UCMContactAccount bob = chat.loginAlice(1002L);
        // Polls for up to 30 seconds; the assertion fails if enableE2eeSecret never returns true
        // in that time.
        assertTrue(idleUntil(() -> ChatHelper.enableE2eeSecret(chat.app), 30_000));
        String aliceUuid = chat.login.server.e2eeKey(LoginTestSupport.USER);
        // Alice's uuid must exist and differ from bob's, or the later uuid check could not tell
        // whose key sent a message.
        assertTrue(aliceUuid, aliceUuid != null && !aliceUuid.equals(bobUuid));

        JsonObject aliceKey = new JsonObject();
        aliceKey.addProperty("action", "e2eeGetBundle");
        aliceKey.addProperty("userId", me());
        // Bob needs alice's bundle, looked up by her user id, to encrypt a message that only her
        // key can read.
        String aliceBundle = chat.bob.ask(aliceKey).get("bundle").getAsString();
        long session = encryptedSession();
        JsonObject hi = new JsonObject();
        hi.addProperty("action", "sendMsg");
        hi.addProperty("sessionId", session);
        hi.addProperty("msgType", 1);
        // The body is ciphered with bob's uuid for alice's bundle; e2ee 1 and uuid mark it as
        // encrypted and name the sending key.
        hi.addProperty("msgBody", SignalJNI.instance().encodeMsg("hi alice", bobUuid, aliceBundle));
        hi.addProperty("e2ee", 1);
        hi.addProperty("uuid", bobUuid);
        chat.bob.ask(hi);

        // The third argument true is the only difference from the plain toChat call in the other
        // test.
        ChatComponent.newInstance().toChat(chat.app, bob, true);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                ChatTestSupport.nextStarted(chat.app, ChatActivity.class)).setup().visible().get();
        // screenText puts each text in brackets, so "[hi alice]" matches only a text that is
        // exactly "hi alice"; the screen dump is the failure message.
        assertTrue(screenText(activity), idleUntil(() -> screenText(activity).contains("[hi alice]"), 30_000));
        TextView title = activity.findViewById(R.id.tv_title);
        // The title must carry exactly one ImageSpan, the lock drawn beside the chat name.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class).length);

        for (String text : new String[]{"hello bob", "see you at noon"}) {
            ChatTestSupport.send(activity, text);
            // msgSeq above 1 skips bob's own "hi alice", which is message 1; only a body that
            // decodes with bob's uuid back to the sent text matches.
            JsonObject got = ChatTestSupport.awaitMessage(chat.bob, m -> m.has("e2ee") && m.get("msgSeq").getAsLong() > 1
                    && text.equals(SignalJNI.instance().decodeMsg(m.get("msgBody").getAsString(), bobUuid)));
            // The body on the wire must not contain the plain text.
            assertFalse(got.get("msgBody").getAsString().contains(text));
            assertEquals(aliceUuid, got.get("uuid").getAsString());
        }
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-e2ee");

        // the chat's row in the chat list carries the lock too
        HomeActivity home = UiTestSupport.openHome(chat.home);
        // The predicate is never true, so idleUntil just runs the looper for the full 600 ms, past
        // that window; its result is ignored.
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        // lockedRow searches the whole view tree of the home screen each poll, since the row
        // appears once the chat list loads.
        assertTrue(screenText(home), idleUntil(() -> lockedRow(home.getWindow().getDecorView(), "Bob"), 30_000));
        UiTestSupport.picture(home.getWindow().getDecorView(), "chat-list-e2ee");
    }

    /**
     * The settings of alice's plain chat with bob, who has a key, offer the encrypted chat, which
     * opens with him, and the encryption settings, which open their screen.
     */
    @Test
    public void aPlainChatsSettingsOfferTheEncryptedChat() throws Exception {
        // Only the registration matters here; the returned key is not used.
        bobWithAKey();
        UCMContactAccount bob = chat.loginAlice(1002L);
        assertTrue(idleUntil(() -> ChatHelper.enableE2eeSecret(chat.app), 30_000));
        // The two-argument toChat opens the plain chat, from which the encrypted one is then
        // offered.
        ChatComponent.newInstance().toChat(chat.app, bob);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                ChatTestSupport.nextStarted(chat.app, ChatActivity.class)).setup().visible().get();
        activity.findViewById(R.id.btn_detail).performClick();
        ActivityController<ChatDetailActivity> opened = Robolectric.buildActivity(ChatDetailActivity.class,
                ChatTestSupport.nextStarted(activity, ChatDetailActivity.class)).setup().visible();
        ChatDetailActivity detail = opened.get();
        View entry = detail.findViewById(R.id.tv_chat_e2ee);
        View settings = detail.findViewById(R.id.tv_chat_e2ee_settings);
        assertTrue(screenText(detail), idleUntil(() -> entry.isShown() && settings.isShown(), 30_000));
        UiTestSupport.picture((View) entry.getParent(), "chat-settings-e2ee"); // the whole list, past the window

        entry.performClick();
        // The entry's click starts ChatActivity with an IntentExtra under "args"; it must ask for
        // the encrypted chat and name bob.
        IntentExtra args = ChatTestSupport.nextStarted(detail, ChatActivity.class).getParcelableExtra("args");
        assertTrue(args.isE2ee());
        assertEquals(bob.getUserId(), args.getUserId());
        settings.performClick();
        ChatTestSupport.nextStarted(detail, E2eeChatSettingsActivity.class);
        opened.pause().stop().destroy();
    }

    /** Bob, logged in, registers a key of his; returns it. */
    private String bobWithAKey() throws Exception {
        // Stores the client in chat.bob, where the first test's ask calls and the teardown reach
        // it.
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        String bobKey = SignalJNI.instance().createLocalBundle("bob", "standin");
        // An errorCode of 0 means the server took the key; any other code fails the test.
        assertEquals(0, chat.bob.registerKey(bobKey).get("errorCode").getAsInt());
        return bobKey;
    }

    /** Whether a chat row with this name shows the lock after it. */
    private static boolean lockedRow(View view, String name) {
        // A match needs the name view's id, that it is shown and that its text equals name; the
        // lock is the end drawable, index 2 of start, top, end, bottom.
        if (view.getId() == R.id.tv_conversation_name && view.isShown() && name.contentEquals(((TextView) view).getText())) {
            return ((TextView) view).getCompoundDrawablesRelative()[2] != null;
        }
        // Depth-first search over children; for a view that is no ViewGroup the loop never runs
        // and the method returns false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (lockedRow(((ViewGroup) view).getChildAt(i), name)) {
                return true;
            }
        }
        return false;
    }

    /** Alice's user id, as the directory names her. */
    private long me() {
        // This is the id the server's e2eeGetBundle takes to find alice's key.
        return com.cynonex.wave.ucm.ui.chat.manager.ChatManager.newInstance().getUserId();
    }

    /** Bob's encrypted chat with alice, made from his side. */
    private long encryptedSession() throws InterruptedException {
        // The session's only listed member is alice's account; sessionType 1 with e2ee 1 asks for
        // an encrypted chat, and the reply's sessionId is returned.
        JsonObject member = new JsonObject();
        member.addProperty("account", LoginTestSupport.USER);
        JsonArray members = new JsonArray();
        members.add(member);
        JsonObject create = new JsonObject();
        create.addProperty("action", "createSession");
        create.addProperty("sessionType", 1);
        create.addProperty("e2ee", 1);
        create.add("memberList", members);
        return chat.bob.ask(create).get("sessionId").getAsLong();
    }
}
