/*
 * Drives the chat screen end to end under Robolectric. Each test starts from a fresh
 * ChatTestSupport, either logging alice in or opening a chat through it. Other accounts then act
 * through ImPeer connections that send JSON requests keyed by an action field. The test polls the
 * UI with idleUntil until the expected text, icon or colour appears, giving up after 30 seconds.
 * Screens open by asking a component to start ChatActivity, then building the activity from the
 * next intent the app started, so openChat must follow a login.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.awaitFrame;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.awaitMessage;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The chat screen with bob (and carol) on the UC server stand-in: drafts, typing, the unread
 * divider and mentions, read marks, quick reactions and the contact's local time.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {

    /**
     * Fresh for each test and stopped in tearDown; it carries the app, the server, alice's login
     * and bob's peer connection used below.
     */
    private ChatTestSupport chat;
    /**
     * Only the mention test opens carol; JUnit makes a new instance per test, so it stays null in
     * the others and tearDown skips it.
     */
    private ImPeer carol;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        if (carol != null) {
            // Carol's peer is not kept by chat, so it has to be closed here on its own before chat
            // stops.
            carol.closeBlocking();
        }
        chat.stop();
    }

    /** Text left in the box shows in the chat list as a draft and is back in the box on return. */
    @Test
    public void aDraftStaysInTheBoxAndShowsInTheChatList() throws Exception {
        chat.loginAlice(1002L);
        ActivityController<ChatActivity> first = openChat();
        send(first.get(), "hi bob");
        // The text is left unsent: leaving the screen with text in the box is what must turn it
        // into a draft.
        input(first.get()).setText("see you at");
        // Walks the lifecycle down in order, as leaving the chat would, so the screen saves its
        // state before it is gone.
        first.pause().stop().destroy();

        HomeActivity home = UiTestSupport.openHome(chat.home);
        // The condition never holds, so this just idles the full 600 ms before tapping the chat
        // tab.
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        // Expected row text is the draft label followed directly by the saved text, bracketed as
        // the checks here look for each text in screenText's output.
        String draft = "[" + home.getString(R.string.chat_message_notify_type_draft) + "see you at]";
        assertTrue(screenText(home), idleUntil(() -> screenText(home).contains(draft), 30_000));
        UiTestSupport.picture(home.getWindow().getDecorView(), "chat-list-draft");

        // A second screen of the same chat must refill the box from the stored draft.
        ChatActivity again = openChat().get();
        assertEquals("see you at", input(again).getText().toString());
    }

    /** Bob's typing shows in alice's title; alice's typing reaches bob. */
    @Test
    public void eachSideSeesTheOtherTyping() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        // Gives bob the id of his one-to-one session with alice, which the typing frame has to
        // name.
        long session = chat.bob.createSession(LoginTestSupport.USER);
        JsonObject typing = new JsonObject();
        typing.addProperty("action", "inputting");
        typing.addProperty("sessionId", session);
        // The server must answer bob's request with errorCode 0.
        assertEquals(0, chat.bob.ask(typing).get("errorCode").getAsInt());
        TextView title = activity.findViewById(R.id.tv_title);
        // Alice's title must switch to the typing text while bob is typing.
        assertTrue(idleUntil(() -> activity.getString(R.string.chat_typing).equals(title.getText().toString()), 30_000));
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-typing");

        // Text typed but not sent must make the app send its own inputting frame; awaitFrame waits
        // until bob receives one for this same session.
        input(activity).setText("on my w");
        awaitFrame(chat.bob, "inputting", im -> im.get("sessionId").getAsLong() == session);
    }

    /** Bob's three texts after the one alice saw: "New messages" shows above the first of them, once. */
    @Test
    public void aChatOpenedWithThreeUnreadMessagesShowsTheDividerAboveThem() throws Exception {
        chat.loginAlice(1002L);
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        long session = chat.bob.createSession(LoginTestSupport.USER);
        // Sent before alice opens the chat, so opening it below is what marks "seen" as read.
        chat.bob.sendText(session, "seen");
        ActivityController<ChatActivity> first = openChat();
        assertTrue(idleUntil(() -> screenText(first.get()).contains("[seen]"), 30_000));
        first.pause().stop().destroy();
        // Sent while no screen is open, so these three are unread when the chat opens again.
        for (String text : new String[]{"one", "two", "three"}) {
            chat.bob.sendText(session, text);
        }

        ChatActivity again = openChat().get();
        String divider = "[" + again.getString(R.string.chat_unread_divider_label) + "]";
        // Waits for the newest message and the divider together, as the list can fill before the
        // divider is placed.
        assertTrue(screenText(again), idleUntil(() -> screenText(again).contains("[three]")
                && screenText(again).contains(divider), 30_000));
        String shown = screenText(again);
        // Order is checked by position in the dumped text: seen at 0, the divider at 6 and one at
        // 30 pass; a divider after "one" fails.
        assertTrue(shown, shown.indexOf("[seen]") < shown.indexOf(divider) && shown.indexOf(divider) < shown.indexOf("[one]"));
        // The first and last index being equal means the divider is shown exactly once.
        assertEquals(shown, shown.indexOf(divider), shown.lastIndexOf(divider));
        UiTestSupport.picture(again.getWindow().getDecorView(), "chat-unread-divider");
    }

    /** Bob mentions alice in carol's busy group: opened at the bottom, the list jumps to the mention and highlights it. */
    @Test
    public void aMentionInAGroupIsJumpedToAndHighlighted() throws Exception {
        chat.login.server.addUser("carol", "pw-carol", "1003", "Carol");
        chat.loginAlice(1002L);
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        carol = ImPeer.login(chat.login.server.address(), "carol", "pw-carol");
        // Bob creates the group with sessionType 2, naming alice and carol in memberList.
        JsonObject create = new JsonObject();
        create.addProperty("action", "createSession");
        create.addProperty("sessionType", 2);
        create.addProperty("name", "Team");
        JsonArray members = new JsonArray();
        for (String account : new String[]{LoginTestSupport.USER, "carol"}) {
            JsonObject member = new JsonObject();
            member.addProperty("account", account);
            members.add(member);
        }
        create.add("memberList", members);
        // The reply's sessionId is the group id that every later send uses.
        long group = chat.bob.ask(create).get("sessionId").getAsLong();
        carol.sendText(group, "lunch?");
        JsonObject mention = new JsonObject();
        mention.addProperty("action", "sendMsg");
        mention.addProperty("sessionId", group);
        mention.addProperty("msgType", 1);
        // The body carries a mention token, and atList names the same 1001 that the token holds.
        mention.addProperty("msgBody", "「@1001:Alice」 are you in?");
        JsonArray at = new JsonArray();
        at.add("1001");
        mention.add("atList", at);
        assertEquals(0, chat.bob.ask(mention).get("errorCode").getAsInt());
        // Twelve more messages after the mention push it well away from the bottom of the list.
        for (int i = 1; i <= 12; i++) {
            carol.sendText(group, "later " + i);
        }
        // Waits until the app's cache knows all 14 messages: "lunch?" is 1, the mention 2, and
        // "later 1" to "later 12" are 3 to 14.
        assertTrue(idleUntil(() -> SessionCache.newCache().getSession(group) != null
                && SessionCache.newCache().getSession(group).getLastMsgSeq() == 14, 30_000));

        ChatActivity.toChat(chat.app, new IntentExtra().setAccount(0).setSessionId(group).setSessionType(2));
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class,
                ChatTestSupport.nextStarted(chat.app, ChatActivity.class)).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        int highlight = ContextCompat.getColor(screen, R.color.color_1A4795ED);
        assertTrue(screenText(list), idleUntil(() -> {
            // Adapter position 1 is the mention, right after "lunch?" at 0; it is only looked up
            // once all 14 are loaded, so no early row can take that slot.
            RecyclerView.ViewHolder row = screen.getMessages().size() < 14 ? null : list.findViewHolderForAdapterPosition(1);
            // Needs both the mention text and the highlight colour on that row's frame; the cast
            // expects the frame's background to be a ColorDrawable.
            return row != null && screenText(row.itemView).contains("are you in?")
                    && ((ColorDrawable) row.itemView.findViewById(R.id.layout_msg_frame).getBackground()).getColor() == highlight;
        }, 30_000));
        // "later 12" being off screen proves the list moved up to the mention instead of staying
        // at the bottom.
        assertFalse(screenText(list), screenText(list).contains("[later 12]"));
        UiTestSupport.picture(screen.getWindow().getDecorView(), "chat-mention-jump");
    }

    /** Alice taps "like" in the menu of bob's message: bob gets the reaction, and it shows under the message. */
    @Test
    public void aQuickReactionReachesTheOtherUserAndShowsOnTheMessage() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        // Bob sends one text into his session with alice, and the chat already open must show it.
        chat.bob.sendText(chat.bob.createSession(LoginTestSupport.USER), "ship it?");
        assertTrue(idleUntil(() -> screenText(activity).contains("[ship it?]"), 30_000));
        ChatTestSupport.openMenu(activity, "ship it?");
        // The message menu is a popup window, taken as the latest one the app showed, and its like
        // button is tapped.
        shadowOf(chat.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_emoji_like).performClick();

        // Waits on bob's side for the reaction, picked by its msgType and msgSubType pair.
        JsonObject reaction = awaitMessage(chat.bob, im -> im.get("msgType").getAsInt() == 4 && im.get("msgSubType").getAsInt() == 9);
        // relMsgSeq ties the reaction to the message it answers, which must be sequence 1 here.
        assertEquals(1, reaction.get("relMsgSeq").getAsLong());
        assertTrue(reaction.get("msgBody").getAsString(), reaction.get("msgBody").getAsString().contains("[like]"));
        // The row shows "[like]" followed by a count of 1.
        assertTrue(screenText(activity), idleUntil(() -> screenText(activity).contains("[[like]1]"), 30_000));
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-quick-reaction");
    }

    /** Bob's device is nine hours from alice's: her chat with him shows his local time above the input. */
    @Test
    public void aOneToOneChatShowsTheOtherUsersLocalTime() throws Exception {
        chat.loginAlice(1002L);
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        // timeOffset is in minutes (it is multiplied by 60 below to get seconds); adding 9 × 60 =
        // 540 puts bob nine hours ahead of this device.
        int offset = IMUtil.timeOffset() + 9 * 60;
        JsonObject zone = new JsonObject();
        zone.addProperty("action", "updateUserTimeZone");
        zone.addProperty("timeZone", "Asia/Tokyo");
        zone.addProperty("timeOffset", offset);
        // The reply is not checked; if the zone is not taken, the wait below fails instead.
        chat.bob.ask(zone);

        ChatActivity activity = openChat().get();
        TextView local = activity.findViewById(R.id.tv_message_input_expand_local_time);
        assertTrue(idleUntil(() -> local.isShown(), 30_000));
        // "Local time of Bob: <his time>", within a minute of his clock now
        String prefix = activity.getString(R.string.chat_contact_local_time_tip, "Bob", "");
        String shown = local.getText().toString();
        assertTrue(shown, shown.startsWith(prefix));
        // The pattern follows the device's 12- or 24-hour setting, matching the form the tip is
        // expected to use.
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.is24HourFormat(activity) ? "HH:mm" : "h:mm a", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        // Bob's current time, read before parsing overwrites the calendar's time.
        Calendar his = Calendar.getInstance(format.getTimeZone());
        int now = his.get(Calendar.HOUR_OF_DAY) * 60 + his.get(Calendar.MINUTE);
        // The parsed time falls on the epoch day, so only its hour and minute are compared.
        his.setTime(format.parse(shown.substring(prefix.length())));
        int at = his.get(Calendar.HOUR_OF_DAY) * 60 + his.get(Calendar.MINUTE);
        // Distance on a 1440-minute clock: now 23:59 (1439) and shown 00:00 (0) are 1439 apart
        // directly but 1 across midnight, so a minute rolling over still passes.
        assertTrue(shown, Math.min(Math.abs(now - at), 1440 - Math.abs(now - at)) <= 1);
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-local-time");
    }

    /** On a narrow screen the local time tip is too wide even for bob's short name: it still shows. */
    @Test
    @Config(qualifiers = "w200dp")
    public void aTooWideLocalTimeTipWithAShortNameStillShows() throws Exception {
        // Same nine-hour zone as the test above but at 200dp width; here only that the tip is
        // visible is checked.
        chat.loginAlice(1002L);
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        JsonObject zone = new JsonObject();
        zone.addProperty("action", "updateUserTimeZone");
        zone.addProperty("timeZone", "Asia/Tokyo");
        zone.addProperty("timeOffset", IMUtil.timeOffset() + 9 * 60);
        chat.bob.ask(zone);

        ChatActivity activity = openChat().get();
        TextView local = activity.findViewById(R.id.tv_message_input_expand_local_time);
        assertTrue(idleUntil(() -> local.isShown(), 30_000));
    }

    /** With the server's read receipts on, alice's message shows "unread" until bob reads it, then "read". */
    @Test
    public void aMessageTheOtherUserReadShowsItsMark() throws Exception {
        // Without the server keeping read receipts, no read marks are expected.
        chat.login.server.keepReadReceipts();
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "hello");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The unread icon must show first, once the sent message is in the list.
        assertTrue(idleUntil(() -> readMark(list, "hello", R.mipmap.ic_chat_message_unread), 30_000));

        JsonObject read = new JsonObject();
        // Bob marks his session with alice read up to sequence 1, which is expected to be alice's
        // "hello".
        read.addProperty("action", "sessionRead");
        read.addProperty("sessionId", chat.bob.createSession(LoginTestSupport.USER));
        read.addProperty("lastMsgSeq", 1);
        chat.bob.ask(read);
        assertTrue(idleUntil(() -> readMark(list, "hello", R.mipmap.ic_chat_message_read), 30_000));
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-read-mark");
    }

    /** Bob reads alice's message in their group: its "Read by" lists him under "Read". */
    @Test
    public void aGroupMessagesReadByListsWhoReadIt() throws Exception {
        chat.login.server.keepReadReceipts();
        // The server reports IM API version 1.8 for this test.
        chat.login.server.setImApiVersion(1.8);
        ChatActivity group = chat.openGroupWithBob();
        send(group, "agenda?");
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        JsonObject read = new JsonObject();
        read.addProperty("action", "sessionRead");
        // Bob's first session is taken as the group alice just sent to.
        read.addProperty("sessionId", chat.bob.firstSession());
        read.addProperty("lastMsgSeq", 1);
        chat.bob.ask(read);

        ChatTestSupport.menu(group, "agenda?", "Read by (-)"); // its count comes in later
        // Bob's name must appear in the opened list.
        assertTrue(screenText(group), idleUntil(() -> screenText(group).contains("[Bob]"), 30_000));
        UiTestSupport.picture(group.getWindow().getDecorView(), "chat-read-by");
    }

    /** Whether the row showing this text shows the read mark of this picture. */
    private static boolean readMark(RecyclerView list, String text, int picture) {
        // Only rows currently attached as children are checked, so a message scrolled out of view
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView mark = list.getChildAt(i).findViewById(R.id.iv_msg_read_status);
            // Drawables loaded from one resource share a ConstantState, so comparing the two by
            // identity tells which picture the mark holds.
            if (screenText(list.getChildAt(i)).contains("[" + text + "]") && mark != null && mark.isShown()
                    && mark.getDrawable() != null && mark.getDrawable().getConstantState()
                    == ContextCompat.getDrawable(list.getContext(), picture).getConstantState()) {
                return true;
            }
        }
        return false;
    }

    /** Alice (logged in) opens her chat with bob from his contact. */
    private ActivityController<ChatActivity> openChat() throws Exception {
        // Starts the chat through the contact component with the cached account for 1002, then
        // builds the started intent into a set-up, visible activity.
        ChatComponent.newInstance().toChat(chat.app, ContactCache.newCache().getImAccounts().get(1002L));
        return Robolectric.buildActivity(ChatActivity.class, ChatTestSupport.nextStarted(chat.app, ChatActivity.class))
                .setup().visible();
    }

    private static EditText input(ChatActivity activity) {
        // The text box inside the message input widget, read and written by the draft and typing
        // tests.
        return ((IMMessageInput) activity.findViewById(R.id.message_input)).getMessageEditText();
    }
}
