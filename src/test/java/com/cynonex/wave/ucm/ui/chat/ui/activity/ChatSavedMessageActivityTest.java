package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.menu;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.send;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.tapMenuEntry;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatReminderDialog;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatReminderLaterTimeDialog;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatMergedDetailFragment;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatSavedMessageFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A message added to favourites from its menu is listed under saved messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSavedMessageActivityTest {

    private ChatTestSupport chat;
    /** The saved messages screen open, closed after the test (it listens on the app's message bus). */
    private ActivityController<ChatSavedMessageActivity> screen;
    /** Alice's other device, on its own IM login. */
    private ImPeer phone;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
        // Favourites come with IM API 1.8.
        chat.login.server.setImApiVersion(1.8);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (phone != null) {
            phone.closeBlocking();
        }
        chat.stop();
    }

    @Test
    public void aFavouriteMessageIsListedInSavedMessages() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "door code 4711");
        menu(activity, "door code 4711", "Favourite");

        ChatSavedMessageActivity saved = openSaved(activity);
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        // the screen lays the list out itself: its rows are drawn, under the title and back
        assertTrue(screenText(list), idleUntil(() -> screenText(list).contains("door code 4711"), 30_000));
        assertTrue(UiTestSupport.showsInWindow(saved.findViewById(R.id.btn_back))
                && top(saved.findViewById(R.id.tv_actionbar_title)) < top(list));
    }

    /** A merged forward saved from its menu opens from saved messages to the messages it holds. */
    @Test
    public void aSavedMergedForwardOpensToTheMessagesItHolds() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "first point");
        send(activity, "second point");
        // bob forwards both back into the chat merged into one message, as his app sends it
        long session = chat.bob.createSession(LoginTestSupport.USER);
        JsonObject forward = new JsonObject();
        forward.addProperty("action", "fwdSend");
        forward.addProperty("fwdType", 2);
        forward.addProperty("sessionId", session);
        forward.add("msgSeqList", JsonParser.parseString("[1,2]"));
        forward.add("dstSessionIdList", JsonParser.parseString("[" + session + "]"));
        forward.add("dstUserIdList", new JsonArray());
        forward.addProperty("leaveMsgBody", "");
        chat.bob.ask(forward);
        RecyclerView messages = activity.findViewById(R.id.recyclerView);
        String[] title = new String[1];
        assertTrue(screenText(activity), idleUntil(() -> {
            for (int i = 0; i < messages.getChildCount(); i++) {
                TextView merged = messages.getChildAt(i).findViewById(R.id.tv_msg_merge_title);
                title[0] = merged != null && merged.length() > 0 ? merged.getText().toString() : title[0];
            }
            return title[0] != null;
        }, 30_000));
        menu(activity, title[0], "Favourite");

        ChatSavedMessageActivity saved = openSaved(activity);
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        assertTrue(screenText(list), idleUntil(() -> screenText(list).contains("[" + title[0] + "]"), 30_000));
        list.getChildAt(0).findViewById(R.id.tv_msg_merge_title).performClick();
        idleUntil(() -> false, 300);
        RecyclerView[] detail = new RecyclerView[1];
        for (Fragment f : saved.getFragmentManager().getFragments()) {
            if (f instanceof ChatMergedDetailFragment) {
                detail[0] = f.getView().findViewById(R.id.recyclerView);
            }
        }
        // it holds both messages (and its footer row) and draws the newest
        assertTrue(screenText(saved), idleUntil(() -> detail[0].getAdapter().getItemCount() == 3
                && screenText(detail[0]).contains("[second point]"), 30_000));
    }

    /** A saved message removed from its menu leaves saved messages. */
    @Test
    public void aSavedMessageRemovedFromItsMenuLeavesTheList() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "old wifi key");
        send(activity, "new wifi key");
        ChatSavedMessageActivity saved = saved(activity, "old wifi key", "new wifi key");
        savedMenu(saved, "old wifi key", activity.getString(R.string.favorite_remove));

        RecyclerView list = saved.findViewById(R.id.recyclerView);
        assertTrue(screenText(list), idleUntil(() -> !screenText(list).contains("[old wifi key]")
                && screenText(list).contains("[new wifi key]"), 30_000));
        UiTestSupport.picture(saved.getWindow().getDecorView(), "saved-message-removed");
    }

    /** A saved message's "view in chat" opens its chat at it. */
    @Test
    public void aSavedMessageOpensItsChat() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "parking on level 2");
        ChatSavedMessageActivity saved = saved(activity, "parking on level 2");
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.tv_msg_position).performClick();

        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, nextStarted(saved, ChatActivity.class))
                .setup().visible().get();
        assertTrue(screenText(opened), idleUntil(() -> screenText(opened).contains("[parking on level 2]"), 30_000));
    }

    /** A saved message's reminder is set from its menu, then cleared. */
    @Test
    public void aSavedMessagesReminderIsSetAndCleared() throws Exception {
        // Reminders come with IM API 1.9.
        chat.login.server.setImApiVersion(1.9);
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "call the dentist");
        ChatSavedMessageActivity saved = saved(activity, "call the dentist");
        savedMenu(saved, "call the dentist", activity.getString(R.string.chat_message_reminder_later));
        View hour = null;
        for (Fragment f : saved.getFragmentManager().getFragments()) {
            hour = f instanceof ChatReminderLaterTimeDialog ? f.getView().findViewById(R.id.item_one_hour) : hour;
        }
        hour.performClick();
        assertTrue(UiTestSupport.toastShows(activity.getString(R.string.chat_message_reminder_setting_success)));
        // the message shows its reminder's time
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        assertTrue(screenText(list), idleUntil(() -> list.getChildAt(0).findViewById(R.id.tv_reminder_time).isShown(), 30_000));
        UiTestSupport.picture(saved.getWindow().getDecorView(), "saved-message-reminder");

        savedMenu(saved, "call the dentist", activity.getString(R.string.cancel));
        assertTrue(UiTestSupport.toastShows(activity.getString(R.string.chat_message_reminder_cancel_success)));
        assertTrue(screenText(list), idleUntil(() -> !list.getChildAt(0).findViewById(R.id.tv_reminder_time).isShown()
                && screenText(list).contains("[call the dentist]"), 30_000));
    }

    /**
     * A reminder set from a chat's message ("Remind me later", in 30 minutes) comes due while the
     * app is open: its dialog shows with the chat tab's overdue mark; Mark as done clears it.
     */
    @Test
    public void aReminderSetFromAChatMessageComesDue() throws Exception {
        chat.login.server.setImApiVersion(1.9);
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "renew the passport");
        menu(activity, "renew the passport", activity.getString(R.string.chat_message_reminder_later));
        pickReminder(activity.getFragmentManager(), R.id.item_thirty_minutes);
        assertTrue(UiTestSupport.toastShows(activity.getString(R.string.chat_message_reminder_setting_success)));
        HomeActivity home = UiTestSupport.openHome(chat.home);
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        // alice's other device sees it due in 30 minutes and moves it to a few seconds from now
        phone = ImPeer.login(chat.login.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        JsonObject held = reminders().get(0).getAsJsonObject();
        long now = System.currentTimeMillis() / 1000;
        assertTrue(held.toString(), Math.abs(held.get("remindTs").getAsLong() - now - 1800) < 60);
        moveReminder(held.get("favoriteId").getAsLong(), now + 3);

        ChatReminderDialog dialog = dueReminder("renew the passport");
        View overdue = home.findViewById(R.id.tv_reminder_overdue);
        assertTrue(idleUntil(overdue::isShown, 30_000));
        UiTestSupport.picture(dialog.getWindow().getDecorView(), "reminder-due");
        dialog.findViewById(R.id.tv_reminder_mark_done).performClick();
        assertTrue(idleUntil(() -> reminders().size() == 0, 30_000));
    }

    /**
     * A reminder set from saved messages is changed (the row shows the new time), comes due, and is
     * put off ten minutes from its dialog; a cancelled one doesn't come.
     */
    @Test
    public void aSavedMessagesReminderIsChangedComesDueAndIsPutOff() throws Exception {
        chat.login.server.setImApiVersion(1.9);
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "water the plants");
        send(activity, "feed the cat");
        ChatSavedMessageActivity saved = saved(activity, "water the plants", "feed the cat");
        savedMenu(saved, "water the plants", activity.getString(R.string.chat_message_reminder_later));
        pickReminder(saved.getFragmentManager(), R.id.item_thirty_minutes);
        savedMenu(saved, "feed the cat", activity.getString(R.string.chat_message_reminder_later));
        pickReminder(saved.getFragmentManager(), R.id.item_thirty_minutes);
        savedMenu(saved, "water the plants", activity.getString(R.string.vpk_edit));
        pickReminder(saved.getFragmentManager(), R.id.item_three_hours);
        assertTrue(UiTestSupport.toastShows(activity.getString(R.string.chat_message_reminder_time_modify_success)));
        phone = ImPeer.login(chat.login.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        long[] ids = new long[2];
        long[] at = new long[1];
        assertTrue(idleUntil(() -> {
            for (JsonElement e : reminders()) {
                boolean plants = e.getAsJsonObject().get("msgBody").getAsString().equals("water the plants");
                ids[plants ? 0 : 1] = e.getAsJsonObject().get("favoriteId").getAsLong();
                at[0] = plants ? e.getAsJsonObject().get("remindTs").getAsLong() : at[0];
            }
            return at[0] > System.currentTimeMillis() / 1000 + 3 * 3600 - 60;
        }, 30_000));
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        String changed = "[" + ChatHelper.messageReminderTime(saved, at[0]) + "]";
        assertTrue(screenText(list), idleUntil(() -> screenText(list).contains(changed), 30_000));
        UiTestSupport.picture(saved.getWindow().getDecorView(), "saved-reminder-changed");

        // both are moved to come due soon, then one is cancelled
        long now = System.currentTimeMillis() / 1000;
        moveReminder(ids[0], now + 15);
        moveReminder(ids[1], now + 15);
        assertTrue(screenText(list), idleUntil(() -> screenText(list).contains("[" + ChatHelper.messageReminderTime(saved, now + 15) + "]"), 30_000));
        savedMenu(saved, "feed the cat", activity.getString(R.string.cancel));
        assertTrue(UiTestSupport.toastShows(activity.getString(R.string.chat_message_reminder_cancel_success)));
        ChatReminderDialog dialog = dueReminder("water the plants");
        dialog.findViewById(R.id.tv_reminder_later).performClick();
        assertTrue(idleUntil(() -> reminders().size() == 1 && Math.abs(reminders().get(0).getAsJsonObject()
                .get("remindTs").getAsLong() - now - 15 - 600) < 60, 30_000));
        // the cancelled one never came: only the one dialog showed
        assertTrue(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ChatReminderDialog).count() == 1);
    }

    /** A reminder that came due while the user was away: her login brings Home's overdue notice and the chat tab's mark. */
    @Test
    public void aReminderOverdueAtLoginIsToldOnHome() throws Exception {
        chat.login.server.setImApiVersion(1.9);
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        long session = chat.bob.createSession(LoginTestSupport.USER);
        chat.bob.sendText(session, "pay the rent");
        // alice saved it from her other device, to be reminded a minute ago
        phone = ImPeer.login(chat.login.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        JsonObject save = new JsonObject();
        save.addProperty("action", "addMsgFavorite");
        save.addProperty("sessionId", session);
        save.add("msgSeq", JsonParser.parseString("[1]"));
        save.addProperty("remindTs", System.currentTimeMillis() / 1000 - 60);
        phone.ask(save);

        HomeActivity home = UiTestSupport.openHome(chat.login.login());
        String told = home.getString(R.string.chat_message_reminder_overdue_dialog_content, "1");
        DefaultDialog[] notice = new DefaultDialog[1];
        assertTrue(idleUntil(() -> {
            for (Fragment f : home.getFragmentManager().getFragments()) {
                boolean tells = f instanceof DefaultDialog && f.getView() != null && screenText(f.getView()).contains("[" + told + "]");
                notice[0] = tells ? (DefaultDialog) f : notice[0];
            }
            return notice[0] != null;
        }, 30_000));
        UiTestSupport.picture(notice[0].getDialog().getWindow().getDecorView(), "reminder-overdue");
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        assertTrue(idleUntil(() -> home.findViewById(R.id.tv_reminder_overdue) != null
                && home.findViewById(R.id.tv_reminder_overdue).isShown(), 30_000));
    }

    /** Taps the entry of the reminder time dialog that shows. */
    private static void pickReminder(android.app.FragmentManager fragments, int entry) {
        View item = null;
        for (Fragment f : fragments.getFragments()) {
            item = f instanceof ChatReminderLaterTimeDialog ? f.getView().findViewById(entry) : item;
        }
        assertNotNull("no reminder time dialog", item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminders the stand-in holds for alice, as her other device lists them. */
    private JsonArray reminders() {
        JsonObject ask = new JsonObject();
        ask.addProperty("action", "getMsgFavoriteRemindList");
        try {
            return phone.ask(ask).getAsJsonArray("msg");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Alice's other device moves the reminder to the time (in seconds). */
    private void moveReminder(long favoriteId, long at) throws InterruptedException {
        JsonObject move = new JsonObject();
        move.addProperty("action", "modifyMsgFavoriteRemind");
        move.addProperty("favoriteId", favoriteId);
        move.addProperty("remindTs", at);
        move.addProperty("remindStatus", 1);
        phone.ask(move);
    }

    /** Waits for the reminder dialog of the message with this text to show. */
    private static ChatReminderDialog dueReminder(String text) {
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChatReminderDialog
                && ShadowDialog.getLatestDialog().isShowing(), 40_000));
        ChatReminderDialog dialog = (ChatReminderDialog) ShadowDialog.getLatestDialog();
        assertTrue(screenText(dialog.getWindow().getDecorView()), screenText(dialog.getWindow().getDecorView()).contains(text));
        return dialog;
    }

    private ChatSavedMessageActivity openSaved(ChatActivity from) {
        screen = Robolectric.buildActivity(ChatSavedMessageActivity.class,
                new Intent(from, ChatSavedMessageActivity.class)).setup().visible();
        return screen.get();
    }

    /** Saves each message from its menu and opens saved messages once they are listed. */
    private ChatSavedMessageActivity saved(ChatActivity activity, String... texts) {
        for (String text : texts) {
            menu(activity, text, "Favourite");
        }
        ChatSavedMessageActivity saved = openSaved(activity);
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        assertTrue(screenText(list), idleUntil(() -> {
            for (String text : texts) {
                if (!screenText(list).contains("[" + text + "]")) {
                    return false;
                }
            }
            return true;
        }, 30_000));
        return saved;
    }

    /** Long-presses the saved message showing this text and taps its menu's entry with this label. */
    private static void savedMenu(ChatSavedMessageActivity saved, String text, String label) {
        RecyclerView list = saved.findViewById(R.id.recyclerView);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            row = screenText(list.getChildAt(i)).contains("[" + text + "]") ? list.getChildAt(i) : row;
        }
        for (Fragment f : saved.getFragmentManager().getFragments()) {
            if (f instanceof ChatSavedMessageFragment) {
                ((ChatSavedMessageFragment) f).onMessageLongClick(row, list.getChildAdapterPosition(row), null);
            }
        }
        tapMenuEntry(label);
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
