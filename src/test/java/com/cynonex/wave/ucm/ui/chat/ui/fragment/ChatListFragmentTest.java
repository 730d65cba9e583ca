/*
 * Drives the chat tab end to end under Robolectric against the test server held by
 * LoginTestSupport. Each test logs in, opens the home screen, switches to the chat tab and waits
 * for its conversation list to stop loading. It then acts as other users, either as peers logged
 * in with ImPeer or through the server's HTTP API, and watches the rows. Most checks read a view
 * as one string built by text() and poll it with idleUntil. Chat screens opened from the list are
 * kept as controllers so that tearDown can destroy them, and the peer held in bob is closed there
 * too.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatDetailActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatSearchActivity;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatNoticeDetailDialog;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.garnelio.phone.CallTestSupport;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The conversation list of the chat tab after login. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatListFragmentTest {

    /**
     * Owns the test server and the login; created per test and stopped last in tearDown.
     */
    private LoginTestSupport support;
    /**
     * Set only by tests that log bob in as a peer; tearDown closes it when non-null, while other
     * peers are closed in the tests' own finally blocks.
     */
    private ImPeer bob;
    /**
     * Every chat activity built through openChat, so that tearDown can take each through pause,
     * stop and destroy.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        // bob is known to the server before any test logs in; "1002" is the number later looked up
        // as 1002L.
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<ChatActivity> chat : chats) {
            chat.pause().stop().destroy(); // an open chat of this test would read the next test's chat of the same id
        }
        if (bob != null) {
            // Peers are closed before the server is stopped.
            bob.closeBlocking();
        }
        support.stop();
    }

    @Test
    public void loadsAndShowsTheConversationOfAnIncomingMessage() throws Exception {
        // The list is opened before bob logs in, so the row must come from a live incoming message
        // rather than from the login's session list.
        View screen = openChatList().getView();

        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        // The file goes to the session bob opens with the logged-in user, sent with the same code
        // 2 that msgLabel is given below.
        support.server.sendFile("bob", bob.createSession(LoginTestSupport.USER), 2, "notes.txt", "agenda".getBytes());
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // a file reads as its kind, in one pair of brackets, and its name
        String file = MessageHelper.msgLabel(screen.getContext(), 2) + "notes.txt";
        // Passes only when the top row's message text, trimmed, equals the label followed by the
        // name exactly; the whole list's text is the failure message.
        assertTrue(text(rows), idleUntil(() -> rows.getChildCount() > 0 && file.equals(((TextView) rows.getChildAt(0)
                .findViewById(R.id.tv_message)).getText().toString().trim()), 30_000));
        assertTrue("the row lies outside the window", insideWindow(rows.getChildAt(0)));
    }

    @Test
    public void emptyChatAndSavedListsSayTheyHaveNoMessages() {
        // Saved messages come with IM API 1.8.
        support.server.setImApiVersion(1.8);
        ChatListFragment list = openChatList();
        // Bracketed because text() wraps each visible TextView that way, so the label must match
        // one TextView's whole text, not part of a longer one.
        String none = "[" + list.getString(R.string.chat_no_messages) + "]";
        assertTrue(text(list.getView()), idleUntil(() -> text(list.getView()).contains(none), 30_000));
        assertTrue("\"No messages\" lies outside the window", insideWindow(list.getView().findViewById(R.id.tv_no_messages)));

        // The saved tab is on the parent ChatTabFragment's view, not on the list's own.
        list.getParentFragment().getView().findViewById(R.id.tab_chat_favorite).performClick();
        // A one-element array lets the polling lambda hand back the view it found, since a lambda
        // cannot assign a local variable.
        View[] saved = new View[1];
        // Waits for a visible saved fragment whose progress bar is no longer shown, so the empty
        // text is judged only after loading.
        assertTrue(idleUntil(() -> (saved[0] = savedList(list)) != null
                && saved[0].findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 30_000));
        assertTrue(text(saved[0]), idleUntil(() -> text(saved[0]).contains(none), 30_000));
        View savedNone = saved[0].findViewById(R.id.tv_no_messages);
        // The empty text's bottom edge must sit above three quarters of the saved view's height:
        // with the saved view at top 100 and 800 high, the limit is 100 + 600 = 700.
        assertTrue("\"No messages\" lies at the bottom", insideWindow(savedNone)
                && top(savedNone) + savedNone.getHeight() < top(saved[0]) + saved[0].getHeight() * 3 / 4);
    }

    /** A user with no chats: the login's empty chat list and the directory have come in before the chat tab opens. */
    @Test
    public void aUserWithNoChatsSeesNoLoadingWhenTheirEmptyListCameInFirst() {
        // last[0] is when a session list last arrived and last[1] is when the accounts last
        // changed, both in wall-clock milliseconds; 0 means not yet.
        long[] last = new long[2];
        ChatMessageListener listener = new ChatMessageListener() {
            @Override
            public void onSessionList(int account, List<IMSession> sessions) {
                last[0] = System.currentTimeMillis();
            }

            @Override
            public void onAccountsChanged() {
                last[1] = System.currentTimeMillis();
            }
        };
        // Registered before login so that neither callback from the login can be missed.
        ChatManager.newInstance().registerChatMessageListener(listener);
        Intent home = support.login();
        // both came and the directory has settled a second
        assertTrue(idleUntil(() -> last[0] > 0 && last[1] > 0 && System.currentTimeMillis() - last[1] > 1_000, 30_000));
        // Removed before the tab opens, so the listener stops writing into this test's array.
        ChatManager.newInstance().unregisterChatMessageListener(listener);

        // Reuses the intent from the login above instead of logging in again, so the chat list
        // meets an empty list that has already arrived.
        ChatListFragment list = openChatList(home);
        // Checked at once, without polling: openChatList has already waited for loading to end, so
        // the empty text must be there as soon as loading is gone.
        assertTrue(text(list.getView()), text(list.getView()).contains("[" + list.getString(R.string.chat_no_messages) + "]"));
    }

    /** The chat tab's search lists the contacts matching what is typed, and says when none does. */
    @Test
    public void theChatTabsSearchListsTheMatchesOrSaysItFoundNone() {
        support.server.addUser("carol", "pw-carol", "1003", "Carol");
        ChatListFragment list = openChatList();
        // The search needs carol in the contact cache; 1003L is the number she was added with.
        assertTrue(idleUntil(() -> ContactCache.newCache().getImAccounts().get(1003L) != null, 30_000));
        list.getParentFragment().getView().findViewById(R.id.btn_search).performClick();
        // nextStarted takes the intent that the list's activity started, and the search screen is
        // built from it by hand.
        ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                ChatTestSupport.nextStarted(list.getActivity(), ChatSearchActivity.class)).setup().visible().get();
        View screen = search.getWindow().getDecorView();
        EditText box = search.findViewById(R.id.edit_search);
        View none = search.findViewById(R.id.no_search_result);
        // The single letter o occurs in both Carol and Bob, so both must be listed and the
        // no-result view must stay hidden.
        box.setText("o");
        assertTrue(text(screen), idleUntil(() -> text(screen).contains("[Carol]") && text(screen).contains("[Bob]"), 30_000));
        assertFalse(none.isShown());

        // zebra matches neither name, so Bob's row must go and the no-result view must be laid out
        // inside the window.
        box.setText("zebra");
        assertTrue(text(screen), idleUntil(() -> !text(screen).contains("[Bob]") && insideWindow(none), 30_000));
        assertTrue(text(screen).contains("[" + search.getString(R.string.chat_no_search_results) + "]"));
    }

    @Test
    public void aConversationSetOnTopMovesToTheTop() throws Exception {
        support.server.addUser("carol", "pw-carol", "1003", "Carol");
        ChatListFragment list = openChatList();
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        // Bob writes first and carol after him, so carol's newer message must put her row above
        // his before the option is tried.
        bob.sendText(bob.createSession(LoginTestSupport.USER), "from bob");
        assertTrue(idleUntil(() -> text(rows).contains("[from bob]"), 30_000));
        ImPeer carol = ImPeer.login(support.server.address(), "carol", "pw-carol");
        try {
            carol.sendText(carol.createSession(LoginTestSupport.USER), "from carol");
            // first() is false while either text is missing, so this also waits for both rows to
            // show.
            boolean ok = idleUntil(() -> first(rows, "[from carol]", "[from bob]"), 30_000);
            assertTrue(text(rows), ok);
        } finally {
            carol.closeBlocking();
        }

        // The option must move bob's row above carol's even though carol's message is newer.
        tapOption(list, "[from bob]", list.getString(R.string.set_session_on_top));
        assertTrue(text(rows), idleUntil(() -> first(rows, "[from bob]", "[from carol]"), 30_000));
    }

    /** A chat deleted from the list's options leaves the list; the other chat stays. */
    @Test
    public void aChatDeletedFromTheListLeavesIt() throws Exception {
        // bob and carol wrote before the login, so the login's session list holds both chats
        support.server.addUser("carol", "pw-carol", "1003", "Carol");
        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(bob.createSession(LoginTestSupport.USER), "from bob");
        // carol is closed straight after sending; only bob stays logged in until tearDown.
        ImPeer carol = ImPeer.login(support.server.address(), "carol", "pw-carol");
        try {
            carol.sendText(carol.createSession(LoginTestSupport.USER), "from carol");
        } finally {
            carol.closeBlocking();
        }
        ChatListFragment list = openChatList();
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        assertTrue(text(rows), idleUntil(() -> text(rows).contains("[from bob]") && text(rows).contains("[from carol]"), 30_000));

        // the menu shows each option as a row of its word, inside its window
        View menu = openOptions(list, "[from bob]");
        RecyclerView options = menu.findViewById(R.id.recyclerView);
        // The menu must list exactly these four options in this order, each bracketed as text()
        // renders a row.
        assertEquals("[" + list.getString(R.string.set_session_on_top) + "][" + list.getString(R.string.chat_settings_title)
                + "][" + list.getString(R.string.hide_session) + "][" + list.getString(R.string.chat_clear_session_history) + "]", text(options));
        for (int i = 0; i < options.getChildCount(); i++) {
            assertTrue(text(options.getChildAt(i)), UiTestSupport.showsInWindow(options.getChildAt(i)));
        }
        UiTestSupport.picture(menu, "chat-list-menu");
        // The open popup is dismissed first, because tapOption long-presses the row again and
        // reads the newest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tapOption(list, "[from bob]", list.getString(R.string.chat_clear_session_history));
        // Runs pending main-looper work so the confirmation fragment is attached before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is found by the tag "ChatListFragment" in the activity's own fragment
        // manager, not in the tab's child manager.
        Fragment confirm = list.getActivity().getFragmentManager().findFragmentByTag("ChatListFragment");
        confirm.getView().findViewById(R.id.tv_chat_delete).performClick();
        // The clear-history option must remove bob's whole row while carol's row stays.
        assertTrue(text(rows), idleUntil(() -> !text(rows).contains("[from bob]") && text(rows).contains("[from carol]"), 30_000));
        assertTrue("the list lies outside the window", insideWindow(rows));
        UiTestSupport.picture(list.getActivity().getWindow().getDecorView(), "chat-list-deleted");
    }

    /** Do not disturb set in a chat's settings is kept on its listed session: the settings opened again show it on. */
    @Test
    public void doNotDisturbHoldsInTheList() throws Exception {
        ChatListFragment list = openChatList();
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(bob.createSession(LoginTestSupport.USER), "from bob");
        assertTrue(idleUntil(() -> text(rows).contains("[from bob]"), 30_000));

        Activity settings = openSettings(list);
        Switch dnd = settings.findViewById(R.id.disturb_on_off);
        // Turning the switch on must reach the cached single session for number 1002, bob's,
        // within the wait.
        dnd.setChecked(true);
        assertTrue(idleUntil(() -> ChatHelper.isMessageDnd(SessionCache.newCache().findSingleSession(1002L)), 30_000));
        // The settings screen is finished and a new one built, so the switch is read fresh from
        // the session rather than from the old view.
        settings.finish();
        Switch again = openSettings(list).findViewById(R.id.disturb_on_off);
        assertTrue(again.isChecked());
    }

    /**
     * Hugo's two texts and Ivan's one, sent before the login, count 2 and 1 on their rows and 3 on
     * the chat tab; Hugo's third raises his row and the tab; his chat opened and left clears his row.
     */
    @Test
    public void unreadTextsAreCountedOnTheirRowsAndTheChatTab() throws Exception {
        support.server.addUser("hugo", "pw-hugo", "1004", "Hugo");
        support.server.addUser("ivan", "pw-ivan", "1005", "Ivan");
        // Both peers log in and send before openChatList logs the user in, so the counts come with
        // the login's session list.
        ImPeer hugo = ImPeer.login(support.server.address(), "hugo", "pw-hugo");
        ImPeer ivan = ImPeer.login(support.server.address(), "ivan", "pw-ivan");
        try {
            long chat = hugo.createSession(LoginTestSupport.USER);
            hugo.sendText(chat, "one");
            hugo.sendText(chat, "two");
            ivan.sendText(ivan.createSession(LoginTestSupport.USER), "from ivan");
            ChatListFragment list = openChatList();
            RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
            // The badge id comes from the other R class, named in full, not from the one imported
            // above.
            TextView tab = list.getActivity().findViewById(com.cynonex.wave.R.id.tv_unread_message);
            // Hugo's row is found by [two] because a row shows its newest message; 2 + 1 gives the
            // tab total of 3.
            assertTrue(text(rows), idleUntil(() -> "2".equals(unread(rows, "[two]")) && "1".equals(unread(rows, "[from ivan]"))
                    && tab.isShown() && "3".contentEquals(tab.getText()), 30_000));

            hugo.sendText(chat, "three");
            // A third text makes hugo's count 3 and the tab 3 + 1 = 4.
            assertTrue(text(rows), idleUntil(() -> "3".equals(unread(rows, "[three]")) && "4".contentEquals(tab.getText()), 30_000));
            UiTestSupport.picture(list.getActivity().getWindow().getDecorView(), "chat-list-unread");

            ChatActivity open = openRow(list, "Hugo");
            assertTrue(idleUntil(() -> ChatTestSupport.screenText(open).contains("[three]"), 30_000));
            // Back leaves the chat; its controller is still in chats, so tearDown destroys it
            // later.
            open.onBackPressed();
            // Hugo's row must show no visible count, and the tab drops to ivan's 1.
            assertTrue(text(rows), idleUntil(() -> unread(rows, "[three]") == null && "1".contentEquals(tab.getText()), 30_000));
        } finally {
            // Both peers are closed here even when an assertion fails.
            hugo.closeBlocking();
            ivan.closeBlocking();
        }
    }

    /** The unread count the row showing this text shows, null when it shows none. */
    private static String unread(RecyclerView rows, String rowText) {
        // Rows are scanned in their on-screen child order, and the first row holding the text with
        // a shown count gives the result; a hidden count or no match yields null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView count = rows.getChildAt(i).findViewById(R.id.tv_unread);
            if (text(rows.getChildAt(i)).contains(rowText) && count != null && count.isShown()) {
                return count.getText().toString();
            }
        }
        return null;
    }

    /** The settings of the conversation showing "from bob", opened from its long-press menu. */
    private static Activity openSettings(ChatListFragment list) {
        // Always the row showing [from bob], so callers must have bob's message listed.
        tapOption(list, "[from bob]", list.getString(R.string.chat_settings_title));
        // The settings screen is built from the intent the list started for ChatDetailActivity.
        return Robolectric.buildActivity(ChatDetailActivity.class,
                ChatTestSupport.nextStarted(list.getActivity(), ChatDetailActivity.class)).setup().visible().get();
    }

    /** Long-presses the conversation row showing this text and taps the option with this label, as the menu shows it. */
    private static void tapOption(ChatListFragment list, String rowText, String label) {
        RecyclerView items = openOptions(list, rowText).findViewById(R.id.recyclerView);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Labels are matched whole and in brackets, so a label that is only part of another
            // label does not match.
            if (text(items.getChildAt(i)).equals("[" + label + "]")) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // The failure lists the menu's rows as text() renders them.
        throw new AssertionError("no row " + label + " in " + text(items));
    }

    /** Long-presses the conversation row showing this text; returns the menu's window, as laid out. */
    private static View openOptions(ChatListFragment list, String rowText) {
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        View row = null;
        // Every row is scanned without stopping, so when several rows hold the text the last of
        // them is pressed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i)).contains(rowText)) {
                row = rows.getChildAt(i);
            }
        }
        // The fragment's long-click handler is called directly with the row and its adapter
        // position, not through a touch event.
        list.onConversationLongClick(row, rows.getChildAdapterPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is the newest popup window Robolectric has recorded; its root view is returned
        // so callers see the whole laid-out window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
    }

    /** A listed chat's row follows its newest message, in and out, edits too; the newest chat is on top. */
    @Test
    public void aListedChatsRowShowsItsNewestMessageAndTheNewestChatIsOnTop() throws Exception {
        support.server.addUser("carol", "pw-carol", "1003", "Carol");
        ChatListFragment list = openChatList();
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        // The session id is kept for the edit request below.
        long chat = bob.createSession(LoginTestSupport.USER);
        bob.sendText(chat, "Hi, got a minute?");
        assertTrue(text(rows), idleUntil(() -> text(rows).contains("[Hi, got a minute?]"), 30_000));
        bob.sendText(chat, "second");
        assertTrue(text(rows), idleUntil(() -> text(rows).contains("[second]"), 30_000));
        ImPeer carol = ImPeer.login(support.server.address(), "carol", "pw-carol");
        try {
            carol.sendText(carol.createSession(LoginTestSupport.USER), "from carol");
            assertTrue(text(rows), idleUntil(() -> first(rows, "[from carol]", "[second]"), 30_000));
        } finally {
            carol.closeBlocking();
        }

        // the user answers in Bob's chat, opened from his row: it comes back on top with her text
        View bobRow = rows.getChildAt(1);
        // Bob's row is second because carol's newer message put hers first.
        bobRow.performClick();
        ChatActivity open = openChat(list);
        // The user's own text must become the text of bob's row and bring that row above carol's.
        ChatTestSupport.send(open, "sure");
        assertTrue(text(rows), idleUntil(() -> first(rows, "[sure]", "[from carol]"), 30_000));

        // bob sends the edit as raw JSON through ask, naming the session kept above, message
        // sequence 2 and its new body.
        JsonObject edit = new JsonObject();
        edit.addProperty("action", "editMsg");
        edit.addProperty("sessionId", chat);
        edit.addProperty("editMsgSeq", 2);
        edit.addProperty("msgBody", "second, edited");
        bob.ask(edit);
        // The row shows the edited-from notice formatted with Bob rather than the new body, and
        // bob's row must still sit above carol's.
        String edited = "[" + list.getString(R.string.chat_message_edited_from, "Bob") + "]";
        assertTrue(text(rows), idleUntil(() -> first(rows, edited, "[from carol]"), 30_000));
        assertTrue("the row lies outside the window", insideWindow(rows.getChildAt(0)));
    }

    /**
     * Bob schedules a meeting, moves one, cancels one with a reason, and has one starting and one
     * ending soon, each with the user invited: each brings its card to her meeting assistant
     * (which shows a meeting's newest), opened titled and with no input; a card's Detail, host name
     * and Join act.
     */
    @Test
    public void meetingsBringTheirCardsToTheMeetingAssistant() throws Exception {
        ChatListFragment list = openChatList();
        // Now is cut down to a whole minute because meeting() writes times only to the minute:
        // 125_000 ms becomes 120_000, so the expected moved time below matches what the server
        // receives.
        long now = System.currentTimeMillis() / 60_000 * 60_000;
        // The meetings are made as bob through the HTTP API, and each call is asserted to succeed.
        String bobCookie = cgiLogin("bob", "pw-bob");
        String add = "addMultimediaConferenceReservation";
        cgi(bobCookie, meeting(add, "m-1", "Budget review", now + 86_400_000L, 3_600_000));
        cgi(bobCookie, meeting(add, "m-2", "Design review", now + 86_400_000L, 3_600_000));
        // m-2 is first booked for a day ahead and then moved to two days ahead.
        cgi(bobCookie, meeting("updateMultimediaConferenceReservation", "m-2", "Design review", now + 2 * 86_400_000L, 3_600_000));
        cgi(bobCookie, meeting(add, "m-3", "Offsite", now + 86_400_000L, 3_600_000));
        // m-3 is booked and then deleted with a reason; each + in the form stands for a space.
        cgi(bobCookie, "action=deleteMultimediaConferenceReservation&reservation_id=m-3&cancel_reason=Room+double-booked");
        // m-4 starts now; m-5 started a minute ago and lasts four minutes, so it ends three
        // minutes from now.
        cgi(bobCookie, meeting(add, "m-4", "Stand-up", now, 3_600_000));
        cgi(bobCookie, meeting(add, "m-5", "Retro", now - 60_000, 240_000));

        ChatActivity chat = openRow(list, list.getString(R.string.assistant_meeting));
        assertEquals(list.getString(R.string.assistant_meeting), ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // The assistant chat must show no message input.
        assertFalse(chat.findViewById(R.id.message_input).isShown());
        RecyclerView cards = chat.findViewById(R.id.recyclerView);
        // The moved card is recognised by its new time, which the app formats from start and end
        // in seconds, hence the division by 1000.
        String moved = ChatHelper.getAssistantTime(chat, (now + 2 * 86_400_000L) / 1000, (now + 2 * 86_400_000L + 3_600_000) / 1000, true);
        // Each pair is a string resource name for the card's title and a text the card must hold,
        // in the adapter order 0 to 4 that the test expects.
        String[][] shows = {{"assistant_meeting_invitation", "Budget review"}, {"assistant_meeting_invitation", moved},
                {"assistant_meeting_canceled", "Room double-booked"}, {"assistant_meeting_start", "Stand-up"},
                {"assistant_meeting_ending", "Retro"}};
        for (int i = 0; i < shows.length; i++) {
            int at = i;
            String title = "[" + chat.getString(chat.getResources().getIdentifier(shows[at][0], "string", chat.getPackageName())) + "]";
            // Each pass scrolls to the card so that its holder gets bound; the poll's result is
            // not asserted here, the assertion below is.
            idleUntil(() -> {
                cards.scrollToPosition(at);
                return cards.findViewHolderForAdapterPosition(at) != null
                        && text(cards.findViewHolderForAdapterPosition(at).itemView).contains(title)
                        && text(cards.findViewHolderForAdapterPosition(at).itemView).contains(shows[at][1]);
            }, 30_000);
            // When no holder was bound, the whole list is checked instead, so the failure message
            // shows the list's text.
            View card = cards.findViewHolderForAdapterPosition(at) == null ? cards : cards.findViewHolderForAdapterPosition(at).itemView;
            assertTrue(at + text(card), text(card).contains(title) && text(card).contains(shows[at][1]));
        }
        // Card 3 is the Stand-up card starting now, whose buttons are tried next.
        cards.scrollToPosition(3);
        idleUntil(() -> cards.findViewHolderForAdapterPosition(3) != null, 30_000);
        View starting = cards.findViewHolderForAdapterPosition(3).itemView;
        UiTestSupport.picture(chat.getWindow().getDecorView(), "meeting-assistant");

        // Detail and host name are each checked by the screen they start, which nextStarted takes
        // from the chat.
        starting.findViewById(R.id.assistant_details_tv).performClick();
        ChatTestSupport.nextStarted(chat, com.cynonex.wave.ucm.ui.meeting.MeetingDetailActivity.class);
        starting.findViewById(R.id.host_name_tv).performClick();
        ChatTestSupport.nextStarted(chat, com.cynonex.wave.ucm.ui.contact.ContactDetailActivity.class);
        // Join dials the meeting's room (the user has let the app record and call): the call screen opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.MANAGE_OWN_CALLS);
        // With the permissions granted just before, Join must start a call screen; the finally
        // ends calls even when the wait fails.
        starting.findViewById(R.id.assistant_join_tv).performClick();
        try {
            assertTrue(idleUntil(() -> CallTestSupport.startedCallScreen() != null, 30_000));
        } finally {
            CallTestSupport.endCalls();
        }
    }

    /** Multi-select in the broadcast assistant, left by back, brings no input to it. */
    @Test
    public void leavingMultiSelectInTheBroadcastAssistantBringsNoInput() throws Exception {
        support.server.setImApiVersion(1.8);
        ChatListFragment list = openChatList();
        support.server.postNotice(LoginTestSupport.USER, "Admin", "Welcome", "Glad to have you", "");
        ChatActivity chat = openRow(list, list.getString(R.string.chat_broadcast_assistant));
        RecyclerView notices = chat.findViewById(R.id.recyclerView);
        assertTrue(text(notices), idleUntil(() -> text(notices).contains("Glad to have you"), 30_000));
        // The first notice's long-press is called directly, then Multi-select is chosen from the
        // menu by its shown text.
        chat.onMessageLongClick(notices.getChildAt(0), 0, null);
        ChatTestSupport.tapMenuEntry("Multi-select");
        chat.onBackPressed();
        // Back must leave multi-select without bringing up the message input.
        assertFalse(chat.findViewById(R.id.message_input).isShown());
    }

    /**
     * A plugin's notice posted to the user shows in her broadcast assistant (titled, no input) with
     * its detail button, which opens the notice's detail; an administrator's notice has none.
     */
    @Test
    public void aPluginsNoticeOpensItsDetailFromTheBroadcastAssistant() throws Exception {
        ChatListFragment list = openChatList();
        // The admin notice gets an empty last argument and the IT desk notice a long text; only
        // the second is expected to have a detail button.
        support.server.postNotice(LoginTestSupport.USER, "Admin", "Welcome", "Glad to have you", "");
        support.server.postNotice(LoginTestSupport.USER, "IT desk", "Mail upgrade", "Mail is down tonight",
                "Mail is down from 22:00 to 23:00 while it moves to the new server.");

        ChatActivity chat = openRow(list, list.getString(R.string.chat_broadcast_assistant));
        assertEquals(list.getString(R.string.chat_broadcast_assistant), ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(chat.findViewById(R.id.message_input).isShown());
        RecyclerView notices = chat.findViewById(R.id.recyclerView);
        assertTrue(text(notices), idleUntil(() -> text(notices).contains("Mail is down tonight"), 30_000));
        View admin = null;
        View plugin = null;
        // Each notice row is matched by its text, and when several match, the last one wins.
        for (int i = 0; i < notices.getChildCount(); i++) {
            admin = text(notices.getChildAt(i)).contains("Glad to have you") ? notices.getChildAt(i) : admin;
            plugin = text(notices.getChildAt(i)).contains("Mail is down tonight") ? notices.getChildAt(i) : plugin;
        }
        assertFalse(admin.findViewById(R.id.tv_detail_btn).isShown());
        TextView detail = plugin.findViewById(R.id.tv_detail_btn);
        // The detail button must be shown with some label.
        assertTrue(detail.isShown() && detail.getText().length() > 0);
        UiTestSupport.picture(chat.getWindow().getDecorView(), "broadcast-assistant");

        detail.performClick();
        // Running the looper lets the dialog fragment attach before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        View[] dialog = new View[1];
        // The dialog is found by type among the chat's fragments and must show the detail title
        // and the notice's long text.
        for (Fragment f : chat.getFragmentManager().getFragments()) {
            dialog[0] = f instanceof ChatNoticeDetailDialog ? f.getView() : dialog[0];
        }
        assertTrue(text(dialog[0]), text(dialog[0]).contains("[" + chat.getString(R.string.chat_notice_detail_title) + "]")
                && text(dialog[0]).contains("while it moves to the new server."));
        // The same dialog, looked up by its TAG, supplies its window for the picture.
        UiTestSupport.picture(((ChatNoticeDetailDialog) chat.getFragmentManager().findFragmentByTag(ChatNoticeDetailDialog.TAG))
                .getDialog().getWindow().getDecorView(), "notice-detail");
    }

    /** Taps the list's row with this name and returns the chat it opens. */
    private ChatActivity openRow(ChatListFragment list, String name) {
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        View[] row = new View[1];
        // Polls until a row holding [name] is bound, with the last match winning; assertNotNull
        // then fails with the list's text if none came.
        idleUntil(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                row[0] = text(rows.getChildAt(i)).contains("[" + name + "]") ? rows.getChildAt(i) : row[0];
            }
            return row[0] != null;
        }, 30_000);
        assertNotNull(text(rows), row[0]);
        row[0].performClick();
        return openChat(list);
    }

    /** The chat that the list started, opened. */
    private ChatActivity openChat(ChatListFragment list) {
        // The controller is kept in chats so tearDown can destroy the activity; the activity
        // returned is the one just added.
        chats.add(Robolectric.buildActivity(ChatActivity.class,
                ChatTestSupport.nextStarted(list.getActivity(), ChatActivity.class)).setup().visible());
        return chats.get(chats.size() - 1).get();
    }

    /** A video meeting's form, from start for that long, with the user invited, as Bob's app sends it. */
    private static String meeting(String action, String id, String subject, long start, long length) {
        // Times are formatted in UTC to the minute and sent in both the plain and the utc fields
        // with config_timezone=UTC, so the two agree; the end is start plus length, so 3_600_000
        // ms ends an hour later.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.ENGLISH);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String from = utc.format(start);
        String to = utc.format(start + length);
        // Only the subject's spaces are form-encoded, each to +; the members value is JSON naming
        // the user's extension, URL-encoded whole.
        return "action=" + action + "&reservation_id=" + id + "&subject=" + subject.replace(' ', '+')
                + "&start_time=" + from + "&end_time=" + to + "&utc_start_time=" + from + "&utc_end_time=" + to
                + "&config_timezone=UTC&cycle=none&members=" + java.net.URLEncoder.encode(
                "[{\"member_extension\":\"" + LoginTestSupport.EXTENSION + "\"}]", java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Logs the user in to the server's HTTP API as her app does; returns the session's cookie. */
    private String cgiLogin(String user, String password) throws Exception {
        // The challenge is fetched without a cookie and read from response.challenge in the JSON
        // answer; cgi has already asserted status 0.
        String challenge = com.google.gson.JsonParser.parseString(cgi(null, "action=challenge&user=" + user))
                .getAsJsonObject().getAsJsonObject("response").get("challenge").getAsString();
        java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
        StringBuilder token = new StringBuilder();
        // The token is the MD5 of challenge followed by password, in lowercase hex with two digits
        // a byte: b & 0xff turns byte -1 into 255, written ff.
        for (byte b : md5.digest((challenge + password).getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
            token.append(String.format("%02x", b & 0xff));
        }
        // Login is a GET with its fields in the URL, made here rather than through cgi, because
        // the cookie is read from the response header.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("https://"
                + support.server.address() + "/wavecgi?action=login&user=" + user + "&token=" + token).openConnection();
        assertEquals(200, http.getResponseCode());
        // Only the name=value part before the first ; of Set-Cookie is kept: "sid=abc; Path=/"
        // gives "sid=abc".
        return http.getHeaderField("Set-Cookie").split(";")[0];
    }

    /** Posts the form to the server's HTTP API with the cookie; its answer must be a success. */
    private String cgi(String cookie, String form) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("https://"
                + support.server.address() + "/wavecgi").openConnection();
        // setDoOutput makes the connection send the form as a POST body.
        http.setDoOutput(true);
        if (cookie != null) {
            http.setRequestProperty("Cookie", cookie);
        }
        http.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Reading the input stream sends the request and waits for the whole reply body.
        String answer = new String(http.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Every answer must contain "status":0; the answer itself is the failure message.
        assertTrue(answer, answer.contains("\"status\":0"));
        return answer;
    }

    /**
     * Logs the user in afresh and opens the chat tab on that login.
     */
    private ChatListFragment openChatList() {
        return openChatList(support.login());
    }

    private ChatListFragment openChatList(Intent login) {
        HomeActivity home = UiTestSupport.openHome(login);
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        // Tapping the chat entry in the tab bar shows ChatTabFragment, whose child list fragment
        // is then polled for.
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        ChatListFragment[] list = new ChatListFragment[1];
        // The list is returned only once it has a view and has stopped showing loading.
        assertTrue(idleUntil(() -> (list[0] = chatList(home)) != null && list[0].getView() != null, 30_000));
        assertTrue("still loading", idleUntil(() -> !list[0].isShowLoading(), 30_000));
        return list[0];
    }

    private static ChatListFragment chatList(HomeActivity home) {
        // Searches only added ChatTabFragment instances in the home's fragment manager and returns
        // the first ChatListFragment among their children; null while none is attached yet.
        for (Fragment tab : home.getFragmentManager().getFragments()) {
            if (tab instanceof ChatTabFragment && tab.isAdded()) {
                for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                    if (child instanceof ChatListFragment) {
                        return (ChatListFragment) child;
                    }
                }
            }
        }
        return null;
    }

    private static View savedList(ChatListFragment list) {
        // The saved list is a sibling of the chat list under the same ChatTabFragment; only a
        // visible one counts, so this is null until the saved tab has been switched to.
        for (Fragment child : list.getParentFragment().getChildFragmentManager().getFragments()) {
            if (child instanceof ChatSavedMessageFragment && child.isVisible()) {
                return child.getView();
            }
        }
        return null;
    }

    /** Whether the view is laid out with a size, wholly within its window. */
    private static boolean insideWindow(View view) {
        // The root is measured and laid out again at its current size, so any pending size change
        // is applied before showsInWindow checks the view.
        view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(view.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
        view.getRootView().layout(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight());
        return UiTestSupport.showsInWindow(view);
    }

    private static int top(View view) {
        // The view's top edge in window coordinates, taken from the y that getLocationInWindow
        // writes.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** Whether the list shows both texts, the first above the second. */
    private static boolean first(View list, String above, String below) {
        String text = text(list);
        // indexOf of a missing text is -1, so a missing below text makes the result false even
        // when above is present; both must show.
        return text.contains(above) && text.indexOf(above) < text.indexOf(below);
    }

    private static String text(View view) {
        // Depth-first: a visible TextView adds its text in brackets, and a group adds its
        // children's text in child order. An EditText is a TextView, so typed text counts too.
        // Only each TextView's own visibility is checked, so a visible TextView inside a hidden
        // group still counts.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
