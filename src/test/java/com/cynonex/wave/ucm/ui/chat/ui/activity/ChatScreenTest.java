package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.awaitFrame;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chat screen with bob (and carol) on the UC server stand-in: drafts, typing, the unread
 * divider and mentions, read marks, quick reactions and the contact's local time.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {

    private ChatTestSupport chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    /** Text left in the box shows in the chat list as a draft and is back in the box on return. */
    @Test
    public void aDraftStaysInTheBoxAndShowsInTheChatList() throws Exception {
        chat.loginAlice(1002L);
        ActivityController<ChatActivity> first = openChat();
        send(first.get(), "hi bob");
        input(first.get()).setText("see you at");
        first.pause().stop().destroy();

        HomeActivity home = UiTestSupport.openHome(chat.home);
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        String draft = "[" + home.getString(R.string.chat_message_notify_type_draft) + "see you at]";
        assertTrue(screenText(home), idleUntil(() -> screenText(home).contains(draft), 30_000));
        UiTestSupport.picture(home.getWindow().getDecorView(), "chat-list-draft");

        ChatActivity again = openChat().get();
        assertEquals("see you at", input(again).getText().toString());
    }

    /** Bob's typing shows in alice's title; alice's typing reaches bob. */
    @Test
    public void eachSideSeesTheOtherTyping() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        long session = chat.bob.createSession(LoginTestSupport.USER);
        JsonObject typing = new JsonObject();
        typing.addProperty("action", "inputting");
        typing.addProperty("sessionId", session);
        assertEquals(0, chat.bob.ask(typing).get("errorCode").getAsInt());
        TextView title = activity.findViewById(R.id.tv_title);
        assertTrue(idleUntil(() -> activity.getString(R.string.chat_typing).equals(title.getText().toString()), 30_000));
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-typing");

        input(activity).setText("on my w");
        awaitFrame(chat.bob, "inputting", im -> im.get("sessionId").getAsLong() == session);
    }

    /** Alice (logged in) opens her chat with bob from his contact. */
    private ActivityController<ChatActivity> openChat() throws Exception {
        ChatComponent.newInstance().toChat(chat.app, ContactCache.newCache().getImAccounts().get(1002L));
        return Robolectric.buildActivity(ChatActivity.class, ChatTestSupport.nextStarted(chat.app, ChatActivity.class))
                .setup().visible();
    }

    private static EditText input(ChatActivity activity) {
        return ((IMMessageInput) activity.findViewById(R.id.message_input)).getMessageEditText();
    }
}
