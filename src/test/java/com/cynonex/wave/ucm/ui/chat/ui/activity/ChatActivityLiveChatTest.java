/*
 * Robolectric tests of live chats in ChatActivity, as the user (alice) sees them. setUp turns live
 * chat on, adds bob and, from a second IM client signed in as the user, enables and creates her
 * chat link. Two visitor chats start through that link's accessToken, and one chat waits for the
 * user or bob as agent. Tests reach a chat through chatList and open, then poll screenText, row
 * and find until the expected state shows. received takes the waiting chat through its Receive tip
 * before tests that reply, end or transfer.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatLivechatEndDialog;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.CallTestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** Live chats in the chat screen: visitors on alice's chat link, and one that waits for an agent. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityLiveChatTest {

    private LoginTestSupport support;
    /**
     * The session id of Ann's chat on the link, used to read what Ann was sent and to drive her
     * side.
     */
    private long ann;
    /**
     * The session id of the chat that waits for the user or bob as agent.
     */
    private long waiting;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.offerLiveChat();
        support.server.addUser("bob", ChatTestSupport.BOB_PASSWORD, "1002", "Bob");
        // alice's link, made on her other device: visitors come through its web address (its accessToken)
        ImPeer other = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        // The second client is closed in finally, so a failing request in setUp does not leave it
        // connected.
        try {
            JsonObject enable = new JsonObject();
            enable.addProperty("action", "setUserLiveChatEnable");
            enable.addProperty("enable", 1);
            other.ask(enable);
            JsonObject create = new JsonObject();
            create.addProperty("action", "createUserLiveChat");
            // The reply to createUserLiveChat carries the link's accessToken, which visitors use
            // to start their chats.
            String link = other.ask(create).get("accessToken").getAsString();
            ann = support.server.startLiveChat(link, "Visitor Ann", "hello from Ann");
            support.server.startLiveChat(link, "Visitor Ben", "hello from Ben");
        } finally {
            other.closeBlocking();
        }
        // This chat names both the user and bob as agents, so either of them can receive it.
        waiting = support.server.startAgentLiveChat("Visitor Cat", "hello agents", LoginTestSupport.USER, "bob");
    }

    @After
    public void tearDown() {
        // Calls are ended before support stops, so a call screen from one test does not reach the
        // next.
        CallTestSupport.endCalls();
        support.stop();
    }

    /**
     * In Ann's chat the call button starts a meeting: alice's call screen opens for it and its join
     * card reaches the chat and Ann; the card's copy takes its link, and its Join, once alice has
     * left, calls the meeting again.
     */
    @Test
    public void theCallButtonStartsAMeetingWithTheVisitor() throws Exception {
        // Audio, camera, phone-state and own-calls permissions are granted up front, so starting
        // the meeting needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        ChatActivity chat = open(chatList(), "Visitor Ann");
        assertTrue(screenText(chat), idleUntil(() -> screenText(chat).contains("[hello from Ann]"), 30_000));
        chat.findViewById(R.id.btn_call).performClick();
        Intent[] call = new Intent[1];
        // Waits up to 40 s for the call screen that the call button starts.
        assertTrue(idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, 40_000));
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        View[] card = new View[1];
        assertTrue(screenText(chat), idleUntil(() -> (card[0] = row(list, "https://")) != null, 30_000));
        String link = ((TextView) card[0].findViewById(R.id.tv_msg_call_link)).getText().toString();
        // The first text the server delivered to Ann must contain the card's link.
        assertTrue(support.server.visitorReads(ann).toString(), support.server.visitorReads(ann).get(0).contains(link));
        UiTestSupport.picture(chat.getWindow().getDecorView(), "livechat-join-card");

        card[0].findViewById(R.id.ib_call_link_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the card's link on the clipboard.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The first call is ended here, so the call screen awaited below can only come from the
        // card's Join button.
        CallTestSupport.endCalls();
        card[0].findViewById(R.id.btn_live_chat_accept_call).performClick();
        assertTrue(idleUntil(() -> CallTestSupport.startedCallScreen() != null, 40_000));
    }

    /**
     * The chat list names the visitors; Cat's chat waits for an agent: no input, the Receive tip,
     * whose Receive takes it and brings the input, and a reply reaches Cat.
     */
    @Test
    public void aWaitingLiveChatIsReceivedAndAnswered() throws Exception {
        HomeActivity home = chatList();
        ChatActivity chat = open(home, "Visitor Cat");
        View input = chat.findViewById(R.id.message_input);
        TextView tip = receiveTip(chat);
        // Waits for the chat to show both the visitor's name and the first message.
        assertTrue(screenText(chat), idleUntil(() -> screenText(chat).contains("[Visitor Cat]")
                && screenText(chat).contains("[hello agents]"), 30_000));
        // While no agent has the chat, the message input stays hidden.
        assertEquals(View.GONE, input.getVisibility());
        assertTrue(UiTestSupport.showsInWindow(tip));
        UiTestSupport.picture(chat.getWindow().getDecorView(), "livechat-waiting");

        received(chat);
        assertFalse(UiTestSupport.showsInWindow(tip));
        // The notice text comes from the app's resources, filled with the app's word for the user.
        String notice = "[" + chat.getString(R.string.chat_live_chat_notify_received, chat.getString(R.string.chat_me)) + "]";
        assertTrue(screenText(chat), idleUntil(() -> screenText(chat).contains(notice), 30_000));
        ChatTestSupport.send(chat, "how can I help");
        // The reply must arrive on Cat's side of the chat.
        assertTrue(idleUntil(() -> support.server.visitorReads(waiting).contains("how can I help"), 30_000));
        // A message written from Cat's side must show in the user's chat.
        support.server.visitorWrites(waiting, "my order is late");
        assertTrue(screenText(chat), idleUntil(() -> screenText(chat).contains("[my order is late]"), 30_000));
        UiTestSupport.picture(chat.getWindow().getDecorView(), "livechat-received");
    }

    /** Bob receives Cat's chat first: alice's chat drops the Receive tip and takes no input. */
    @Test
    public void aChatAnotherAgentReceivedTakesNoInput() throws Exception {
        ChatActivity chat = open(chatList(), "Visitor Cat");
        TextView tip = receiveTip(chat);
        ImPeer bob = ImPeer.login(support.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        try {
            JsonObject receive = new JsonObject();
            receive.addProperty("action", "receiveVisitor");
            receive.addProperty("sessionId", waiting);
            // Bob receives the waiting chat straight through the IM socket; the reply's errorCode
            // must be 0.
            assertEquals(0, bob.ask(receive).get("errorCode").getAsInt());
        } finally {
            bob.closeBlocking();
        }
        // Once bob has the chat, the user's Receive tip leaves the window and the input stays
        // hidden.
        assertTrue(idleUntil(() -> !UiTestSupport.showsInWindow(tip), 30_000));
        assertEquals(View.GONE, chat.findViewById(R.id.message_input).getVisibility());
    }

    /**
     * alice receives Cat's chat, then ends it from the chat's menu with a reason: the chat takes no
     * more input, its row leaves the chat list, and the chat tab's menu lists it as handled.
     */
    @Test
    public void endingALiveChatMovesItToTheHandledOnes() throws Exception {
        HomeActivity home = chatList();
        ChatActivity chat = open(home, "Visitor Cat");
        View input = received(chat);

        tapLivechatMenu(chat, chat.getString(R.string.chat_live_chat_end));
        View[] dialog = new View[1];
        // The end dialog is polled until its fragment is added and has a view.
        assertTrue(idleUntil(() -> (dialog[0] = endDialog(chat)) != null, 30_000));
        idleUntil(() -> false, 300); // the dialog opens the keyboard 100 ms after it shows
        ((EditText) dialog[0].findViewById(R.id.edit_dialog)).setText("answered");
        UiTestSupport.picture(chat.getWindow().getDecorView(), "livechat-end");
        // Confirms the ending with the reason typed into the dialog.
        dialog[0].findViewById(R.id.btn_ok).performClick();
        // The dialog must close and the input must hide together, while the chat screen itself
        // stays open.
        assertTrue(idleUntil(() -> endDialog(chat) == null && input.getVisibility() == View.GONE, 30_000));
        assertFalse(chat.isFinishing());

        // The ended chat's row leaves home's chat list.
        assertTrue(screenText(home), idleUntil(() -> !screenText(home).contains("[Visitor Cat]"), 30_000));
        assertTrue(idleUntil(() -> IMSDK.instance(home).hasFinishedLiveChat(0), 30_000));
        // The chat tab's menu entry for handled live chats then opens ChatLivechatActivity, which
        // must list Cat.
        ChatTestSupport.tapChatTabMenu(home, home.getString(R.string.chat_popup_menu_processed_livechat));
        ChatLivechatActivity handled = Robolectric.buildActivity(ChatLivechatActivity.class,
                nextStarted(home, ChatLivechatActivity.class)).setup().visible().get();
        assertTrue(screenText(handled), idleUntil(() -> screenText(handled).contains("[Visitor Cat]"), 30_000));
    }

    /**
     * alice receives Cat's chat and transfers it from the chat's menu to Bob (Sales, Bob): Bob gets
     * it, and alice's chat takes no more input.
     */
    @Test
    public void aLiveChatIsTransferredToAColleague() throws Exception {
        // Department 7, named Sales, gets bob as a member, so the transfer list can offer him
        // under that department.
        support.server.addDepartment(7, "Sales", 0);
        support.server.setDepartment("bob", 7);
        ImPeer bob = ImPeer.login(support.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        try {
            ChatActivity chat = open(chatList(), "Visitor Cat");
            View input = received(chat);
            tapLivechatMenu(chat, chat.getString(R.string.chat_live_chat_transfer));
            ChatForwardActivity transfer = Robolectric.buildActivity(ChatForwardActivity.class,
                    nextStarted(chat, ChatForwardActivity.class)).setup().visible().get();
            View screen = transfer.getWindow().getDecorView();
            assertTrue(screenText(screen), idleUntil(() -> screenText(screen).contains("[" + chat.getString(R.string.chat_live_chat_transfer_title) + "]")
                    && row(screen, "[Sales(1)]") != null, 30_000));
            // Opening the department row lists its members, where Bob's row appears.
            row(screen, "[Sales(1)]").performClick();
            assertTrue(screenText(screen), idleUntil(() -> row(screen, "[Bob]") != null, 30_000));
            UiTestSupport.picture(screen, "livechat-transfer");
            row(screen, "[Bob]").performClick();
            // Picking Bob closes the transfer screen straight away.
            assertTrue(transfer.isFinishing());

            // Bob's client must receive a frame with these msgType and msgSubType values for the
            // waiting session; its body contains 1002, the extension given to bob.
            JsonObject notice = ChatTestSupport.awaitMessage(bob, m -> m.get("msgType").getAsInt() == 4
                    && m.get("msgSubType").getAsInt() == 21 && m.get("sessionId").getAsLong() == waiting);
            assertTrue(notice.get("msgBody").getAsString().contains("1002"));
            assertTrue(idleUntil(() -> input.getVisibility() == View.GONE, 30_000));
            // After the transfer the chat shows a notice naming the user and Bob, and the input
            // hides.
            String handed = "[" + chat.getString(R.string.chat_live_chat_notify_transferred, chat.getString(R.string.chat_me), "Bob") + "]";
            assertTrue(screenText(chat), idleUntil(() -> screenText(chat).contains(handed), 30_000));
            UiTestSupport.picture(chat.getWindow().getDecorView(), "livechat-transferred");
        } finally {
            // Bob's client is closed even when an assertion above fails.
            bob.closeBlocking();
        }
    }

    /** The transfer list names the colleagues too, so Bob, who is in no department, can be picked. */
    @Test
    public void theTransferListNamesColleagues() throws Exception {
        ChatActivity chat = open(chatList(), "Visitor Cat");
        received(chat);
        tapLivechatMenu(chat, chat.getString(R.string.chat_live_chat_transfer));
        ChatForwardActivity transfer = Robolectric.buildActivity(ChatForwardActivity.class,
                nextStarted(chat, ChatForwardActivity.class)).setup().visible().get();
        View screen = transfer.getWindow().getDecorView();
        // Bob must be offered even though this test never puts him in a department.
        assertTrue(screenText(screen), idleUntil(() -> row(screen, "[Bob]") != null, 30_000));
    }

    /** Receives the waiting chat by its Receive tip; the input that it brings. */
    private static View received(ChatActivity chat) {
        TextView tip = receiveTip(chat);
        Spanned text = (Spanned) tip.getText();
        // Clicks the first ClickableSpan in the tip's text, which is the Receive link, as a tap on
        // it would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        View input = chat.findViewById(R.id.message_input);
        // The input turns visible once the chat has been received; callers keep the view to check
        // it hides again later.
        assertTrue(idleUntil(() -> input.getVisibility() == View.VISIBLE, 30_000));
        return input;
    }

    /** Taps the chat's detail button, then the entry of its live-chat menu with this label. */
    private static void tapLivechatMenu(ChatActivity chat, String label) {
        // The detail button opens a popup menu, read back as the latest popup the application
        // shadow saw.
        chat.findViewById(R.id.btn_detail).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The content is measured and laid out by hand so its menu entries exist as views that
        // find can reach.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        find(menu, label).performClick();
    }

    private static View endDialog(ChatActivity chat) {
        Fragment dialog = chat.getFragmentManager().findFragmentByTag(ChatLivechatEndDialog.TAG);
        // Returns null until the dialog fragment is added, so callers can poll both for it to open
        // and for it to close.
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    /**
     * In Ann's chat the robot's choices and Ann's call request show as cards: a choice picked
     * reaches Ann, and Accept answers her call.
     */
    @Test
    public void aRobotsChoiceAndAVisitorsCallRequestAct() throws Exception {
        ChatActivity chat = open(chatList(), "Visitor Ann");
        support.server.robotOffers(ann, "What do you need?", "Opening hours", "Prices");
        support.server.visitorAsksCall(ann);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        String asks = chat.getString(R.string.chat_live_chat_request_call, "Visitor Ann");
        // Waits for both cards, the robot's choice row with "Prices" and Ann's call request with
        // its localized text.
        assertTrue(screenText(chat), idleUntil(() -> row(list, "[Prices]") != null && row(list, "[" + asks + "]") != null, 30_000));
        UiTestSupport.picture(chat.getWindow().getDecorView(), "livechat-robot-call");

        // Inside the choice card, the TextView whose text contains "Prices" is the choice that
        // gets tapped.
        find(row(list, "[Prices]"), "Prices").performClick();
        assertTrue(idleUntil(() -> support.server.visitorReads(ann).toString().contains("Prices"), 30_000));
        row(list, "[" + asks + "]").findViewById(R.id.btn_live_chat_accept_call).performClick();
        // The server must record the user as the one who answered Ann's call.
        assertTrue(idleUntil(() -> LoginTestSupport.USER.equals(support.server.visitorCallAnsweredBy(ann)), 30_000));
    }

    /** In Ann's chat through alice's link, a tap on Ann's avatar shows Ann's details: her name and alice's service. */
    @Test
    public void aVisitorsAvatarShowsTheVisitorsDetails() throws Exception {
        HomeActivity home = chatList();
        ChatActivity chat = open(home, "Visitor Ann");
        assertTrue(screenText(chat), idleUntil(() -> screenText(chat).contains("[hello from Ann]"), 30_000));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.message_input).getVisibility());
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Ann's avatar is found inside the row of her first message.
        row(list, "[hello from Ann]").findViewById(R.id.avatarView).performClick();
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                nextStarted(chat, ContactDetailActivity.class)).setup().visible().get();
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains("[Visitor Ann]")
                && screenText(detail).contains(LoginTestSupport.NAME + "]"), 30_000));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "livechat-visitor");
    }

    /** The home screen's chat tab, once it lists the three visitors. */
    private HomeActivity chatList() {
        HomeActivity home = UiTestSupport.openHome(support.login());
        // The wait comes first, so the tap on the chat tab below is not dropped.
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        // Waits until all three visitor chats are listed: two from the link and one waiting for an
        // agent.
        assertTrue(screenText(home), idleUntil(() -> screenText(home).contains("[Visitor Ann]")
                && screenText(home).contains("[Visitor Ben]") && screenText(home).contains("[Visitor Cat]"), 30_000));
        return home;
    }

    /** Taps the chat list's row showing this text and returns the chat it opens. */
    private static ChatActivity open(HomeActivity home, String name) {
        View row = row(home.getWindow().getDecorView(), "[" + name + "]");
        assertTrue(name, row != null);
        row.performClick();
        // The tapped row starts ChatActivity, built here from the intent the home screen started.
        return Robolectric.buildActivity(ChatActivity.class, nextStarted(home, ChatActivity.class)).setup().visible().get();
    }

    /**
     * Searches depth-first for the first view whose parent is a RecyclerView and whose bracketed
     * screen text contains the string, so callers pass bracketed text to match whole texts.
     */
    private static View row(View view, String text) {
        if (view.getParent() instanceof RecyclerView && screenText(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Receive tip above the input. */
    private static TextView receiveTip(ChatActivity chat) {
        TextView[] tip = new TextView[1];
        String receive = chat.getString(R.string.chat_live_chat_receive_click);
        // The tip is searched for only under message_input_expand, by the localized Receive text.
        assertTrue(screenText(chat), idleUntil(() -> (tip[0] = find(chat.findViewById(R.id.message_input_expand), receive)) != null, 30_000));
        return tip[0];
    }

    /**
     * Searches depth-first for the first TextView whose text contains the string; unlike row,
     * matching here uses plain substrings without brackets.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
