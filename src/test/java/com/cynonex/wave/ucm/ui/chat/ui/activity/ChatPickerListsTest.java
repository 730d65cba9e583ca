/*
 * Robolectric tests with native graphics that open the pickers a chat uses (the forward list, a
 * group's member and @ lists, and the new-chat contact picker with its department and group-chat
 * pages) and check that their rows are drawn and placed in the right order. Each test drives the
 * app through its menus, then builds the activity the app asked to start from the intent it
 * recorded, and makes it visible. Rows arrive asynchronously from the server, so each assertion
 * polls with idleUntil for up to 30 seconds. Vertical order is compared through top.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.menu;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.send;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.tapChatTabMenu;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The lists a chat picks from draw their rows as the screens lay them out: forward, group members,
 * @, new chat. Native graphics measure text as a device does, so the screens hold their rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPickerListsTest {

    /**
     * The chat harness for the running test; a new one is made per test, so users, departments and
     * groups added in one test don't reach the next.
     */
    private ChatTestSupport chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the harness ends the logins and server the test started, which would otherwise
        // outlive the test.
        chat.stop();
    }

    @Test
    public void theForwardListDrawsItsChats() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "lunch at noon");
        menu(activity, "lunch at noon", "Forward");
        // The forward picker is started for a result, so its intent is taken from the recorded
        // start-for-result and the activity is built and made visible by hand, giving its list a
        // laid-out window.
        Activity picker = Robolectric.buildActivity(ChatForwardActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().visible().get();

        // Rows are matched in screenText's bracketed form, so the whole text "[Me(Alice)]" must
        // appear, not just part of it.
        assertTrue(idleUntil(() -> screenText(picker).contains("[Me(Alice)]"), 30_000));
    }

    @Test
    public void aGroupsMembersAndItsAtListDrawTheirRows() {
        ChatActivity activity = chat.openGroupWithBob();
        activity.findViewById(R.id.btn_detail).performClick();
        Activity detail = Robolectric.buildActivity(ChatDetailActivity.class,
                nextStarted(activity, ChatDetailActivity.class)).setup().visible().get();
        // The members label is formatted with the count 2, so a format "%d members" would have to
        // read "[2 members]".
        String members = "[" + String.format(detail.getString(R.string.chat_group_members), 2) + "]";
        assertTrue(idleUntil(() -> screenText(detail).contains(members), 30_000));
        // The condition never holds, so idleUntil runs the full 1.1 s and its result is ignored;
        // it only lets time pass.
        idleUntil(() -> false, 1_100); // a tap within 1 s of the last is dropped
        detail.findViewById(R.id.tv_group_members).performClick();
        // 1002 is the same extension the new-chat tests wait for in the directory.
        assertTrue(idleUntil(() -> screenText(detail).contains("[1002]"), 30_000));

        IMMessageInput input = activity.findViewById(R.id.message_input);
        // Putting "@" at the start of the input makes the chat start the @ picker for a result,
        // which the next lines build.
        input.getMessageEditText().getText().insert(0, "@");
        Activity at = Robolectric.buildActivity(ChatGroupAtActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().visible().get();
        assertTrue(idleUntil(() -> screenText(at).contains("[1002]"), 30_000));
        // top gives window y coordinates, so the smaller value lies higher on screen.
        assertTrue("the title lies below the list", top(at.findViewById(R.id.tv_actionbar_title)) < top(at.findViewById(R.id.recyclerView)));
    }

    @Test
    public void theNewChatPickerListsItsEntriesAboveItsCount() {
        // The picker opens only once extension 1002 is in the directory, so its org list has
        // entries.
        Activity picker = openNewChatPicker(1002L);
        RecyclerView entries = picker.findViewById(R.id.orgRecyclerView);
        assertTrue(top(entries) < top(picker.findViewById(R.id.layout_invite_count)));
    }

    /** A department opened from the new-chat picker: its bar, path and search lie above its rows. */
    @Test
    public void aDepartmentOfTheNewChatPickerHasItsBarAndPathAboveItsRows() {
        // Carol, with extension 1003, joins Bob in department 7, "Sales", with parent 0; the first
        // org entry is tapped below, expecting that department.
        chat.login.server.addUser("carol", "pw-carol", "1003", "Carol");
        chat.login.server.addDepartment(7, "Sales", 0);
        chat.login.server.setDepartment("bob", 7);
        chat.login.server.setDepartment("carol", 7);
        Activity picker = openNewChatPicker(1003L);
        RecyclerView entries = picker.findViewById(R.id.orgRecyclerView);
        entries.getChildAt(0).performClick();

        // A one-element array lets the lambda keep the department page (the parent of the level
        // list) once it shows Carol.
        View[] page = new View[1];
        assertTrue(idleUntil(() -> picker.findViewById(R.id.levelRecyclerView) != null
                && screenText(page[0] = (View) picker.findViewById(R.id.levelRecyclerView).getParent()).contains("[Carol]"), 30_000));
        View rows = page[0].findViewById(R.id.recyclerView);
        // Back, title, close, search and path must each show in the window and sit above the rows;
        // the failure message names the resource entry that did not.
        for (int id : new int[]{R.id.actionbar_back, R.id.actionbar_title, R.id.actionbar_close, R.id.search_bar_btn, R.id.levelRecyclerView}) {
            View part = page[0].findViewById(id);
            assertTrue(part.getResources().getResourceEntryName(id) + " lies below the rows",
                    UiTestSupport.showsInWindow(part) && top(part) < top(rows));
        }
    }

    /** The picker's group tab selects all the members of the user's groups, which the server lists. */
    @Test
    public void theGroupTabSelectsTheMembersOfAllGroups() throws Exception {
        chat.login.server.addUser("carol", "pw-carol", "1003", "Carol");
        // Bob logs in as an IM peer to create group "Lunch" (session type 2) with Alice and Carol,
        // then posts in it.
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        JsonObject group = new JsonObject();
        group.addProperty("action", "createSession");
        group.addProperty("sessionType", 2);
        group.addProperty("name", "Lunch");
        group.add("memberList", JsonParser.parseString("[{\"account\":\"alice\"},{\"account\":\"carol\"}]"));
        // ask returns the server's reply, whose sessionId is used to send the text.
        chat.bob.sendText(chat.bob.ask(group).get("sessionId").getAsLong(), "hello all");
        Activity picker = openNewChatPicker(1003L);
        RecyclerView items = picker.findViewById(R.id.recyclerView);
        assertTrue(screenText(picker), idleUntil(() -> screenText(items).contains("[Group chats]"), 30_000));
        // Each row showing "[Group chats]" is clicked to open the group page.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (screenText(items.getChildAt(i)).contains("[Group chats]")) {
                items.getChildAt(i).performClick();
            }
        }
        View[] page = new View[1];
        assertTrue(idleUntil(() -> picker.findViewById(R.id.layout_select_all) != null
                && screenText(page[0] = (View) picker.findViewById(R.id.layout_select_all).getParent()).contains("[Lunch]"), 30_000));
        page[0].findViewById(R.id.tv_select_all).performClick();

        // The expected count is formatted from the string "2", not an int.
        String selected = "[" + String.format(picker.getString(R.string.invite_checked_count), "2") + "]";
        assertTrue(screenText(picker), idleUntil(() -> screenText(picker).contains(selected), 30_000));
        // Saves a picture of the whole window under the name "picker-groups-selected".
        UiTestSupport.picture(picker.getWindow().getDecorView(), "picker-groups-selected");
    }

    /** The chat tab's new-chat picker, opened once the directory holds that extension, with its entries drawn. */
    private Activity openNewChatPicker(long extension) {
        // Logs in afresh and opens Home, then waits until ContactCache holds an IM account for the
        // extension, so the picker's directory includes it.
        HomeActivity home = UiTestSupport.openHome(chat.login.login());
        assertTrue(idleUntil(() -> ContactCache.newCache().getImAccounts().get(extension) != null, 30_000));
        tapChatTabMenu(home, home.getString(R.string.chat_popup_menu_conversation));
        // The chat tab's new-conversation entry starts InviteContactActivity; its recorded intent
        // is used to build the picker.
        Activity picker = Robolectric.buildActivity(InviteContactActivity.class,
                nextStarted(home, InviteContactActivity.class)).setup().visible().get();
        RecyclerView entries = picker.findViewById(R.id.orgRecyclerView);
        // Waits for both children and a nonzero height, so callers can click rows and compare
        // their positions.
        assertTrue(idleUntil(() -> entries.getChildCount() > 0 && entries.getHeight() > 0, 30_000));
        return picker;
    }

    /**
     * getLocationInWindow fills x at index 0 and y at index 1; only y is returned.
     */
    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
