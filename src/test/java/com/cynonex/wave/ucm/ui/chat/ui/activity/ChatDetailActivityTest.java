package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.listener.ChatMessageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatGroupMembersFragment;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Pattern;

/** The details of a chat, opened from its title bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatDetailActivityTest {

    private ChatTestSupport chat;
    /** The group chat that openGroupDetails opened. */
    private ChatActivity group;
    /**
     * The details that openDetails opened, the last on top; each test's are closed after it, as
     * their settings listen to the chats, which have the same ids in the next test.
     */
    private final Deque<ActivityController<ChatDetailActivity>> opened = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        while (!opened.isEmpty()) {
            opened.pop().pause().stop().destroy();
        }
        chat.stop();
    }

    /** A chat with one person has no group name and no pinned-messages row. */
    @Test
    public void theDetailsOfAChatWithOnePersonShowNoGroupRows() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        activity.findViewById(R.id.btn_detail).performClick();
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class,
                nextStarted(activity, ChatDetailActivity.class)).setup().visible().get();
        String files = "[" + detail.getString(R.string.chat_files) + "]";
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains("[Bob]")
                && screenText(detail).contains(files), 30_000));

        assertFalse(detail.findViewById(R.id.chat_settings_group_name).isShown());
        assertFalse(detail.findViewById(R.id.chat_settings_fixed_msg_menu).isShown());
    }

    /** The owner renames the group in its details; bob is told. */
    @Test
    public void theOwnerRenamesTheGroup() throws Exception {
        ChatDetailActivity detail = openGroupDetails();
        detail.findViewById(R.id.chat_settings_group_name).performClick();
        // the dialog shows the keyboard once its field has the focus
        InputMethodManager keyboard = (InputMethodManager) detail.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(idleUntil(() -> shadowOf(keyboard).isSoftInputVisible(), 5_000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the dialog reads its title, the field, then Cancel and OK side by side
        UiTestSupport.assertTitleOnTopOfWordedButtons(dialog, R.id.tv_dialog_title, R.id.btn_cancel, R.id.btn_ok);
        View field = dialog.findViewById(R.id.edt_group_name);
        View cancel = dialog.findViewById(R.id.btn_cancel);
        View ok = dialog.findViewById(R.id.btn_ok);
        assertTrue(field.getBottom() <= ((View) cancel.getParent()).getTop() && cancel.getTop() == ok.getTop() && cancel.getRight() <= ok.getLeft());
        ((EditText) dialog.findViewById(R.id.edt_group_name)).setText("Team B");
        dialog.findViewById(R.id.btn_ok).performClick();

        assertEquals(4, toldBob().get("msgSubType").getAsInt());
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains("[Team B]"), 30_000));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "group-renamed");
    }

    /** Another group of alice's renamed by bob leaves the open details' group name as it is. */
    @Test
    public void anotherGroupRenamedLeavesTheGroupName() throws Exception {
        ChatDetailActivity detail = openGroupDetails();
        long other = chat.bob.createGroup("Other", "alice");
        long[] told = {0};
        ChatMessageListener seen = new ChatMessageListener() {
            @Override
            public void onChangedGroupName(int account, long sessionId, String name) {
                told[0] = sessionId;
            }
        };
        ChatManager.newInstance().registerChatMessageListener(seen);
        try {
            JsonObject rename = new JsonObject();
            rename.addProperty("action", "changeSessionName");
            rename.addProperty("sessionId", other);
            rename.addProperty("name", "Renamed");
            assertEquals(0, chat.bob.ask(rename).get("errorCode").getAsInt());
            assertTrue(idleUntil(() -> told[0] == other, 30_000));
        } finally {
            ChatManager.newInstance().unregisterChatMessageListener(seen);
        }

        assertFalse(screenText(detail), screenText(detail).contains("[Renamed]"));
        assertTrue(screenText(detail), screenText(detail).contains("[Team]"));
    }

    /** The owner adds carol from "+" and removes her from the members; bob is told of both. */
    @Test
    public void theOwnerAddsAMemberAndRemovesHer() throws Exception {
        chat.login.server.addUser("carol", "pw-carol", "1003", "Carol");
        ChatDetailActivity detail = openGroupDetails();
        RecyclerView grid = detail.findViewById(R.id.recyclerView);
        grid.getChildAt(0).performClick(); // "Add"
        Activity picker = Robolectric.buildActivity(InviteContactActivity.class,
                nextStarted(detail, InviteContactActivity.class)).setup().visible().get();
        RecyclerView entries = picker.findViewById(R.id.orgRecyclerView);
        assertTrue(idleUntil(() -> screenText(entries).contains("[Company contacts (3)]"), 30_000));
        row(entries, "[Company contacts (3)]").performClick();
        View[] page = new View[1];
        assertTrue(idleUntil(() -> picker.findViewById(R.id.levelRecyclerView) != null
                && screenText(page[0] = (View) picker.findViewById(R.id.levelRecyclerView).getParent()).contains("[Carol]"), 30_000));
        row(page[0].findViewById(R.id.recyclerView), "[Carol]").performClick();
        picker.findViewById(R.id.btn_invite).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_all_allowed).performClick();
        JsonObject joined = toldBob();
        assertEquals(1, joined.get("msgSubType").getAsInt());
        assertTrue(joined.get("msgBody").getAsString().contains("Carol"));
        assertTrue(idleUntil(picker::isFinishing, 30_000));

        ChatDetailActivity again = openDetails(group, 3);
        ChatGroupMembersFragment members = members(again, R.id.tv_group_members, "[Carol]");
        RecyclerView rows = members.getView().findViewById(R.id.recyclerView);
        View carol = row(rows, "[Carol]");
        members.onItemLongClick(carol, rows.getChildAdapterPosition(carol));
        confirm(again);
        assertEquals(5, toldBob().get("msgSubType").getAsInt());
        assertTrue(screenText(rows), idleUntil(() -> !screenText(rows).contains("[Carol]"), 30_000));
        UiTestSupport.picture(again.getWindow().getDecorView(), "group-member-removed");
    }

    /**
     * The owner hands the group to bob from its members; bob is told, and with the chat list
     * running (it asks for the members again) the details offer to leave, which alice does.
     */
    @Test
    public void theOwnerHandsTheGroupOnAndLeaves() throws Exception {
        ChatDetailActivity detail = openGroupDetails();
        HomeActivity home = UiTestSupport.openHome(chat.home);
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        ChatGroupMembersFragment members = members(detail, R.id.chat_settings_transfer_owner, "[Bob]");
        RecyclerView rows = members.getView().findViewById(R.id.recyclerView);
        View bob = row(rows, "[Bob]");
        members.onItemClick(bob, rows.getChildAdapterPosition(bob));
        confirm(detail);
        assertEquals(6, toldBob().get("msgSubType").getAsInt());

        // the members list closes on the answer, back to the settings
        String leave = "[" + detail.getString(R.string.chat_quit_group) + "]";
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains(leave), 30_000));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "group-new-owner");
        detail.findViewById(R.id.btn_quit_group).performClick();
        confirm(detail);
        assertEquals(2, toldBob().get("msgSubType").getAsInt());
        assertTrue(idleUntil(detail::isFinishing, 30_000));
    }

    /** The owner disbands the group: bob is told and the details close. */
    @Test
    public void theOwnerDisbandsTheGroup() throws Exception {
        ChatDetailActivity detail = openGroupDetails();
        detail.findViewById(R.id.btn_quit_group).performClick();
        confirm(detail);
        assertEquals(3, toldBob().get("msgSubType").getAsInt());
        assertTrue(idleUntil(detail::isFinishing, 30_000));
    }

    /** A member who leaves drops out of the owner's details (the server's push). */
    @Test
    public void aMemberWhoLeavesDropsOutOfTheDetails() throws Exception {
        ChatDetailActivity detail = openGroupDetails();
        bobLeaves(ChatManager.newInstance().getsCurrentConversation());
        String one = "[" + String.format(detail.getString(R.string.chat_group_members), 1) + "]";
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains(one), 30_000));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "group-member-left");
    }

    /**
     * A member's leaving takes the group out of the session cache; its settings, opened again,
     * are asked of the server.
     */
    @Test
    public void theSettingsOfAGroupNotInTheCacheLoad() throws Exception {
        ChatActivity activity = chat.openGroupWithBob();
        long group = ChatManager.newInstance().getsCurrentConversation();
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        bobLeaves(group);
        assertTrue(idleUntil(() -> SessionCache.newCache().getSession(group) == null, 30_000));

        ChatDetailActivity detail = openDetails(activity, 1);
        assertTrue(screenText(detail), screenText(detail).contains("[Team]"));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "group-uncached");
    }

    /** Do not disturb and the owner's switches are kept by the server: a new session list holds them. */
    @Test
    public void theSwitchesHoldAfterANewSessionList() throws Exception {
        ChatDetailActivity detail = openGroupDetails();
        long group = ChatManager.newInstance().getsCurrentConversation();
        ((Switch) detail.findViewById(R.id.disturb_on_off)).setChecked(true);
        ((Switch) detail.findViewById(R.id.switch_invite_permission)).setChecked(false);
        ((Switch) detail.findViewById(R.id.switch_chat_settings_fixed_message)).setChecked(false);
        assertEquals(11, toldBob().get("msgSubType").getAsInt());

        IMSDK.instance(detail).getSessionList(0, null, true, true);
        assertTrue(idleUntil(() -> {
            IMSession session = SessionCache.newCache().getSession(group);
            return session != null && session.getInviteMember() == 0 && session.getAllowFixMsg() == 0;
        }, 30_000));
        assertEquals(1, SessionCache.newCache().getSession(group).getDnd());
    }

    /**
     * The owner turns pinning off and on, and her switch holds when the details open again; once
     * she hands the group to bob, her Pin on a message follows his switch.
     */
    @Test
    public void pinningHoldsForTheOwnerAndAMembersPinFollowsIt() throws Exception {
        chat.login.server.setImApiVersion(1.8); // the Pin needs IM API 1.8
        ChatDetailActivity detail = openGroupDetails();
        ChatTestSupport.send(group, "agenda");
        pinning(detail, false);
        detail = openDetails(group, 2);
        Switch pin = detail.findViewById(R.id.switch_chat_settings_fixed_message);
        assertFalse(pin.isChecked());
        pin.requestRectangleOnScreen(new Rect(0, 0, pin.getWidth(), pin.getHeight()), true);
        UiTestSupport.picture(detail.getWindow().getDecorView(), "group-pinning-off");
        pinning(detail, true);
        detail = openDetails(group, 2);
        assertTrue(((Switch) detail.findViewById(R.id.switch_chat_settings_fixed_message)).isChecked());

        ChatGroupMembersFragment members = members(detail, R.id.chat_settings_transfer_owner, "[Bob]");
        RecyclerView rows = members.getView().findViewById(R.id.recyclerView);
        View bob = row(rows, "[Bob]");
        members.onItemClick(bob, rows.getChildAdapterPosition(bob));
        confirm(detail);
        ChatTestSupport.awaitMessage(chat.bob, m -> m.get("msgSubType").getAsInt() == 6);
        ChatTestSupport.send(group, "minutes");
        String entries = screenText(ChatTestSupport.openMenu(group, "minutes"));
        assertTrue(entries, entries.contains("[Pin]"));
        JsonObject off = new JsonObject();
        off.addProperty("action", "setAllowFixMsg");
        off.addProperty("sessionId", ChatManager.newInstance().getsCurrentConversation());
        off.addProperty("status", 0);
        assertEquals(0, chat.bob.ask(off).get("errorCode").getAsInt());
        shows(R.string.chat_not_allow_other_pin, 2);
        RecyclerView menu = ChatTestSupport.openMenu(group, "minutes");
        assertFalse(screenText(menu), screenText(menu).contains("[Pin]"));
        UiTestSupport.picture(group.getWindow().getDecorView(), "group-pinning-off-member");
    }

    /**
     * With pinning off the owner still pins; once she hands the group to bob she has no Pin, and
     * when he hands it back she has it again.
     */
    @Test
    public void withPinningOffOnlyTheOwnerPins() throws Exception {
        chat.login.server.setImApiVersion(1.8); // the Pin needs IM API 1.8
        ChatDetailActivity detail = openGroupDetails();
        ChatTestSupport.send(group, "agenda");
        pinning(detail, false);
        String entries = screenText(ChatTestSupport.openMenu(group, "agenda"));
        assertTrue(entries, entries.contains("[Pin]"));

        detail = openDetails(group, 2);
        ChatGroupMembersFragment members = members(detail, R.id.chat_settings_transfer_owner, "[Bob]");
        RecyclerView rows = members.getView().findViewById(R.id.recyclerView);
        View bob = row(rows, "[Bob]");
        members.onItemClick(bob, rows.getChildAdapterPosition(bob));
        confirm(detail);
        ChatTestSupport.awaitMessage(chat.bob, m -> m.get("msgSubType").getAsInt() == 6);
        assertTrue(idleUntil(() -> !screenText(ChatTestSupport.openMenu(group, "agenda")).contains("[Pin]"), 30_000));

        JsonObject back = new JsonObject();
        back.addProperty("action", "ownerTransfer");
        back.addProperty("sessionId", ChatManager.newInstance().getsCurrentConversation());
        back.addProperty("owner", LoginTestSupport.USER);
        assertEquals(0, chat.bob.ask(back).get("errorCode").getAsInt());
        assertTrue(idleUntil(() -> screenText(ChatTestSupport.openMenu(group, "agenda")).contains("[Pin]"), 30_000));
        UiTestSupport.picture(group.getWindow().getDecorView(), "group-owner-pins");
    }

    /** The details, brought back with a new intent for another group, show that group. */
    @Test
    public void aNewIntentShowsTheOtherGroup() throws Exception {
        ChatDetailActivity detail = openGroupDetails();
        long other = chat.bob.createGroup("Other", "alice");
        opened.peek().newIntent(new Intent(detail.getIntent())
                .putExtra("conversationId", other).putExtra("conversationName", "Other"));
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains("[Other]")
                && !screenText(detail).contains("[Team]"), 30_000));
    }

    /**
     * Sets the owner's pinning switch, waits for the group's chat to show its notice and closes
     * the details.
     */
    private void pinning(ChatDetailActivity detail, boolean on) {
        ((Switch) detail.findViewById(R.id.switch_chat_settings_fixed_message)).setChecked(on);
        shows(on ? R.string.chat_allow_other_pin : R.string.chat_not_allow_other_pin, 1);
        opened.pop().pause().stop().destroy();
    }

    /** Waits for the group's chat to show the text n times (or more). */
    private void shows(int text, int n) {
        String notice = "[" + group.getString(text) + "]";
        assertTrue(screenText(group), idleUntil(() -> screenText(group).split(Pattern.quote(notice), -1).length > n, 30_000));
    }

    /** The next notice of the group (a system message) that bob gets. */
    private JsonObject toldBob() {
        return ChatTestSupport.awaitMessage(chat.bob, m -> m.get("msgType").getAsInt() == 4);
    }

    /** Bob leaves the group through his own IM login. */
    private void bobLeaves(long group) throws InterruptedException {
        JsonObject leave = new JsonObject();
        leave.addProperty("action", "leaveSession");
        leave.addProperty("sessionId", group);
        assertEquals(0, chat.bob.ask(leave).get("errorCode").getAsInt());
    }

    /** Taps the settings row that opens the group's members, once they list the name. */
    private static ChatGroupMembersFragment members(ChatDetailActivity detail, int rowId, String name) {
        detail.findViewById(rowId).performClick();
        assertTrue(idleUntil(() -> detail.getFragmentManager().findFragmentByTag("chatMembers") != null, 10_000));
        ChatGroupMembersFragment members = (ChatGroupMembersFragment) detail.getFragmentManager().findFragmentByTag("chatMembers");
        assertTrue(idleUntil(() -> screenText(members.getView()).contains(name), 30_000));
        return members;
    }

    /** Taps the positive button of the dialog that asks to confirm. */
    private static void confirm(ChatDetailActivity detail) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
    }

    /** Alice's group with bob, its details open once its members are shown; bob is logged in. */
    private ChatDetailActivity openGroupDetails() throws Exception {
        group = chat.openGroupWithBob();
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        return openDetails(group, 2);
    }

    /** The details of the chat, opened from its title bar, once they count its members. */
    private ChatDetailActivity openDetails(ChatActivity activity, int count) {
        activity.findViewById(R.id.btn_detail).performClick();
        opened.push(Robolectric.buildActivity(ChatDetailActivity.class,
                nextStarted(activity, ChatDetailActivity.class)).setup().visible());
        ChatDetailActivity detail = opened.peek().get();
        String members = "[" + String.format(detail.getString(R.string.chat_group_members), count) + "]";
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains(members), 30_000));
        return detail;
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + screenText(list));
    }
}
