/*
 * Exercises the message menu of ChatActivity against the test server, with bob, and carol when
 * needed, as separate ImPeer clients whose incoming messages awaitMessage waits for. Each test
 * opens a chat through ChatTestSupport, sends text with send and picks a menu entry with menu. It
 * then checks both the app's screen via screenText and what the peers receive: reply, recall,
 * edit, forward of a text and a file, read counts and pins in a group. Carol's client is kept in a
 * field so tearDown can close it. Several tests set the server's IM API version to 1.8 before
 * opening a chat.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.awaitMessage;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.menu;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatPinnedMessageFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The message menu of a chat with bob: reply, recall, edit, forward, and pin in a group, over the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageActionsTest {

    private ChatTestSupport chat;
    /**
     * Set only by tests that log carol in, so tearDown checks it for null before closing.
     */
    private ImPeer carol;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        if (carol != null) {
            carol.closeBlocking();
        }
        chat.stop();
    }

    @Test
    public void aReplyQuotesTheMessageForBothSides() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "lunch at noon?");
        menu(activity, "lunch at noon?", "Reply");
        send(activity, "or at one");

        // A quote puts the quoted text on its own line, so it appears after a newline and ends a
        // bracketed screen text.
        assertTrue(idleUntil(() -> screenText(activity).contains("\nlunch at noon?]"), 30_000));
        JsonObject reply = nextText(chat.bob, "or at one");
        // relMsgSeq 1 points at "lunch at noon?", the first message in the session.
        assertEquals(1, reply.get("relMsgSeq").getAsLong());
        assertTrue(reply.get("relMsgInfo").getAsString().contains("lunch at noon?"));
    }

    @Test
    public void aRecalledMessageLeavesOnlyTheNotice() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "wrong chat");
        menu(activity, "wrong chat", "Recall");

        // Waits until the message's own text is gone, then expects the recall notice in its place.
        assertTrue(idleUntil(() -> !screenText(activity).contains("[wrong chat]"), 30_000));
        assertTrue(screenText(activity), screenText(activity).contains(
                "[" + activity.getString(R.string.chat_message_delete_from_self) + "]"));
        // Bob gets the original message first, then a msgType 4 notice with subtype 7 that points
        // back at message 1.
        nextText(chat.bob, "wrong chat");
        JsonObject notice = awaitMessage(chat.bob, im -> im.get("msgType").getAsInt() == 4);
        assertEquals(7, notice.get("msgSubType").getAsInt());
        assertEquals(1, notice.get("relMsgSeq").getAsLong());
    }

    @Test
    public void anEditedMessageChangesForBothSides() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "see you at five");
        menu(activity, "see you at five", "Edit");
        IMMessageInput input = activity.findViewById(R.id.message_input);
        // Choosing Edit puts the old text into the input for changing.
        assertEquals("see you at five", input.getMessageEditText().getText().toString());
        input.getMessageEditText().setText("see you at six");
        input.findViewById(R.id.btn_message_input_edit_ok).performClick();

        // The server's edit notice marks the message edited, with its new text.
        String edited = "[" + activity.getString(R.string.chat_message_edited_label) + "]";
        assertTrue(idleUntil(() -> screenText(activity).contains("[see you at six]")
                && screenText(activity).contains(edited) && !screenText(activity).contains("[see you at five]"), 30_000));
        // Bob gets the original, then a msgType 4 notice with subtype 8 naming message 1 and
        // carrying the new body.
        nextText(chat.bob, "see you at five");
        JsonObject edit = awaitMessage(chat.bob, im -> im.get("msgType").getAsInt() == 4);
        assertEquals(8, edit.get("msgSubType").getAsInt());
        assertEquals(1, edit.get("editMsgSeq").getAsLong());
        assertEquals("see you at six", edit.get("msgBody").getAsString());
    }

    @Test
    public void aForwardedMessageReachesTheChosenContact() throws Exception {
        ChatActivity activity = openChatWithBobAndCarolListed();
        send(activity, "meeting moved to 3pm");
        ChatForwardActivity picker = forwardToCarol(activity, "meeting moved to 3pm");

        assertEquals("meeting moved to 3pm", nextText(carol, "meeting moved to 3pm").get("msgBody").getAsString());
        // The picker closes itself once the forward is sent.
        assertTrue(idleUntil(picker::isFinishing, 30_000));
    }

    /** One message forwarded one by one is confirmed in a dialog that says "1 message", its emoji panel closed. */
    @Test
    public void oneMessageForwardedOneByOneIsConfirmedInADialog() throws Exception {
        ChatActivity activity = openChatWithBobAndCarolListed();
        send(activity, "see the notes");
        menu(activity, "see the notes", "Multi-select");
        activity.findViewById(R.id.tv_forward_one_by_one).performClick();
        // Forwarding one by one starts the picker for a result, from which its intent is taken.
        ChatForwardActivity picker = pickCarol(shadowOf(activity).getNextStartedActivityForResult().intent, "see the notes");

        View page = picker.getWindow().getDecorView();
        // The quantity string for a count of 1, formatted with 1, must be the one shown and must
        // read "1 message,".
        String one = "[" + picker.getResources().getQuantityString(R.plurals.chat_forward_one_by_one_content, 1, 1) + "]";
        assertTrue(screenText(page), screenText(page).contains(one) && one.contains("1 message,"));
        assertFalse("the emoji panel is out", picker.findViewById(R.id.layout_emoji).isShown());
        View cancel = picker.findViewById(R.id.btn_cancel);
        View send = picker.findViewById(R.id.btn_send);
        // Both buttons must show in the window, and an equal top places them in one row.
        assertTrue("Cancel and Send are not side by side", UiTestSupport.showsInWindow(cancel)
                && UiTestSupport.showsInWindow(send) && top(cancel) == top(send));
    }

    /** The chat with bob, opened once carol has written to the user (so her chat is one to forward to). */
    private ChatActivity openChatWithBobAndCarolListed() throws Exception {
        chat.login.server.addUser("carol", "pw-carol", "1003", "Carol");
        // From API 1.2 on the app forwards by message seq (fwdSend).
        chat.login.server.setImApiVersion(1.8);
        ChatActivity activity = chat.openChatWithBob();
        // Carol writes to alice, so a chat with carol exists in the list the forward picker
        // offers.
        carol = ImPeer.login(chat.login.server.address(), "carol", "pw-carol");
        carol.sendText(carol.createSession("alice"), "hello");
        return activity;
    }

    /**
     * Opens the forward picker of the intent, once the chat list holds the text last sent (a newer
     * list would redraw the picker's avatars while it is read), and taps Carol's row there.
     */
    public static ChatForwardActivity pickCarol(Intent forward, String lastSent) {
        // Waits until a session's last body holds lastSent; String.valueOf turns a null body into
        // "null" rather than throwing.
        assertTrue(idleUntil(() -> SessionCache.newCache().getAllSession().stream()
                .anyMatch(session -> String.valueOf(session.getLastMsgBody()).contains(lastSent)), 30_000));
        ChatForwardActivity picker = Robolectric.buildActivity(ChatForwardActivity.class, forward).setup().visible().get();
        // In this class's graphics mode rows are taller than on a device and Carol's lies below the
        // list, so the rows are bound through its adapter (ChatPickerListsTest sees them drawn).
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A one-element array lets the polling lambda keep the row it finds.
        View[] carolRow = new View[1];
        assertTrue(idleUntil(() -> {
            // Each pass binds every row on a new holder through the adapter, stopping at the first
            // whose text contains "[Carol]", and polls again until the rows hold her.
            for (int i = 0; i < adapter.getItemCount() && carolRow[0] == null; i++) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                if (screenText(row.itemView).contains("[Carol]")) {
                    carolRow[0] = row.itemView;
                }
            }
            return carolRow[0] != null;
        }, 30_000));
        carolRow[0].performClick();
        // Runs the work the click posted to the main looper before the picker is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return picker;
    }

    /** A group message's menu counts who read it: bob, once he read up to it. */
    @Test
    public void aGroupMessageCountsWhoReadIt() throws Exception {
        chat.login.server.setImApiVersion(1.8);
        // keepReadReceipts lets the server hold bob's read mark, which the menu's count is built
        // from.
        chat.login.server.keepReadReceipts();
        ChatActivity activity = chat.openGroupWithBob();
        send(activity, "lunch at noon");
        ImPeer bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        try {
            JsonObject read = new JsonObject();
            read.addProperty("action", "sessionRead");
            read.addProperty("sessionId", ChatManager.newInstance().getsCurrentConversation());
            // lastMsgSeq 100 lies above any message sent here, so bob marks the whole group read.
            read.addProperty("lastMsgSeq", 100);
            assertEquals(0, bob.ask(read).get("errorCode").getAsInt());
        } finally {
            // Bob's second client is closed even when the assertion fails.
            bob.closeBlocking();
        }
        RecyclerView items = ChatTestSupport.openMenu(activity, "lunch at noon");
        // The menu counts one reader, bob.
        assertTrue(screenText(items), idleUntil(() -> screenText(items).contains("[Read by (1)]"), 30_000));
    }

    /** Below API 1.2 a file is forwarded by its id (forwardFileMessage): the copy reaches carol's chat. */
    @Test
    public void aForwardedFileReachesTheChosenContactsChat() throws Exception {
        chat.login.server.addUser("carol", "pw-carol", "1003", "Carol");
        // The API version is left unchanged here, unlike the tests that set 1.8.
        ChatActivity activity = chat.openChatWithBob();
        carol = ImPeer.login(chat.login.server.address(), "carol", "pw-carol");
        long withCarol = carol.createSession("alice");
        carol.sendText(withCarol, "hello");
        // The server sends the file as bob into his chat with alice, as message type 2 named
        // plan.txt.
        chat.login.server.sendFile("bob", chat.bob.createSession("alice"), 2, "plan.txt", "week plan".getBytes());
        assertTrue(screenText(activity), idleUntil(() -> screenText(activity).contains("[plan.txt]"), 30_000));
        forwardToCarol(activity, "plan.txt");

        JsonObject copy = awaitMessage(carol, im -> im.get("msgType").getAsInt() == 2);
        // The copy must land in carol's existing chat with alice, not a new session.
        assertEquals(withCarol, copy.get("sessionId").getAsLong());
        assertTrue(copy.get("msgBody").getAsString().contains("plan.txt"));
        // Opens carol's chat in the app to see the forwarded file there too.
        ChatComponent.newInstance().toChat(chat.app, ContactCache.newCache().getImAccounts().get(1003L));
        ChatActivity carolChat = Robolectric.buildActivity(ChatActivity.class, nextStarted(chat.app, ChatActivity.class))
                .setup().visible().get();
        assertTrue(screenText(carolChat), idleUntil(() -> screenText(carolChat).contains("[plan.txt]"), 30_000));
        UiTestSupport.picture(carolChat.getWindow().getDecorView(), "chat-forwarded-file");
    }

    /** Forwards the message showing this text from its menu to Carol, picked in the forward screen. */
    private static ChatForwardActivity forwardToCarol(ChatActivity activity, String text) {
        menu(activity, text, "Forward");
        // Forward starts its picker for a result, and that intent must name ChatForwardActivity.
        ShadowActivity.IntentForResult forward = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChatForwardActivity.class.getName(), forward.intent.getComponent().getClassName());

        ChatForwardActivity picker = pickCarol(forward.intent, text);
        picker.findViewById(R.id.btn_send).performClick();
        return picker;
    }

    /** Two pins count in the details and list there; unpinning one leaves the other, with no error. */
    @Test
    public void pinnedGroupMessagesCountInTheGroupDetailsAndListThereWhereOneIsUnpinned() throws Exception {
        chat.login.server.setImApiVersion(1.8);
        ChatActivity activity = chat.openGroupWithBob();
        send(activity, "agenda for friday");
        menu(activity, "agenda for friday", "Pin");
        // Each pin is confirmed by the success toast before the next step.
        assertTrue(UiTestSupport.toastShows(activity.getString(R.string.chat_message_fixed_success)));
        send(activity, "room 4 is booked");
        menu(activity, "room 4 is booked", "Pin");

        assertTrue(UiTestSupport.toastShows(activity.getString(R.string.chat_message_fixed_success)));
        activity.findViewById(R.id.btn_detail).performClick();
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class,
                nextStarted(activity, ChatDetailActivity.class)).setup().visible().get();
        // The details show the pinned-messages title followed by the count, "(2)".
        String pinned = "[" + activity.getString(R.string.chat_message_fixed_reminder_title) + "(2)]";
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains(pinned), 30_000));
        detail.findViewById(R.id.chat_settings_fixed_msg_menu).performClick();
        ChatPinnedMessageActivity pins = Robolectric.buildActivity(ChatPinnedMessageActivity.class,
                nextStarted(detail, ChatPinnedMessageActivity.class)).setup().visible().get();
        // Newest first; the older pin is a scroll down.
        assertTrue(screenText(pins), idleUntil(() -> screenText(pins).contains("[room 4 is booked]"), 30_000));
        RecyclerView rows = pins.findViewById(R.id.recyclerView);
        // the title and back head the list; a pin's sender, pinner and time don't run together
        assertTrue(UiTestSupport.showsInWindow(pins.findViewById(R.id.btn_back))
                && top(pins.findViewById(R.id.tv_actionbar_title)) < top(rows));
        View pin = rows.getChildAt(0);
        View sender = pin.findViewById(R.id.tv_username);
        // The session name must start at or below the bottom of the sender's name, so the two do
        // not overlap.
        assertTrue(top(pin.findViewById(R.id.tv_session_name)) >= top(sender) + sender.getHeight());
        // Scrolling to position 1 brings the older pin into view.
        rows.scrollToPosition(1);
        assertTrue(screenText(pins), idleUntil(() -> screenText(pins).contains("[agenda for friday]"), 30_000));

        rows.scrollToPosition(0);
        idleUntil(() -> screenText(pins).contains("[room 4 is booked]"), 30_000);
        View booked = null;
        // Keeps the last row showing the newer pin; if none shows, booked stays null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (screenText(rows.getChildAt(i)).contains("[room 4 is booked]")) {
                booked = rows.getChildAt(i);
            }
        }
        ChatPinnedMessageFragment list = (ChatPinnedMessageFragment) pins.getFragmentManager().findFragmentById(R.id.container);
        // A long click on the row opens the pin's popup menu.
        list.onMessageLongClick(booked, rows.getChildAdapterPosition(booked), null);
        View menu = shadowOf(chat.app).getLatestPopupWindow().getContentView();
        // The popup content is measured at most 1080 by 1920 and laid out, so its RecyclerView has
        // child rows to search.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        RecyclerView items = menu.findViewById(R.id.recyclerView);
        String unpin = "[" + activity.getString(R.string.chat_message_fixed_cancel) + "]";
        for (int i = 0; i < items.getChildCount(); i++) {
            if (screenText(items.getChildAt(i)).contains(unpin)) {
                items.getChildAt(i).performClick();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Unpin asks for confirmation; its OK button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();

        String one = "[" + activity.getString(R.string.chat_message_fixed_reminder_title) + "(1)]";
        // The count must drop to 1, the newer pin go and the older one stay.
        assertTrue(screenText(pins), idleUntil(() -> screenText(pins).contains(one)
                && !screenText(pins).contains("[room 4 is booked]") && screenText(pins).contains("[agenda for friday]"), 30_000));
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains(one), 30_000));
        // Toasts without a view are skipped; none with a view may show the error_im_407 text.
        for (android.widget.Toast toast : shadowOf(chat.app).getShownToasts()) {
            assertFalse(toast.getView() != null && screenText(toast.getView()).contains(activity.getString(R.string.error_im_407)));
        }
    }

    private static JsonObject nextText(ImPeer peer, String text) {
        // Matches the first message whose body equals text exactly.
        return awaitMessage(peer, im -> text.equals(im.get("msgBody").getAsString()));
    }

    /**
     * Returns the view's y position in its window, the second value getLocationInWindow fills.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
