/*
 * Creates group chats through ChatGroupCreateActivity, with carol added to the test server as user
 * 1003 beside bob at 1002. The form opens from a bare launcher activity via
 * ChatGroupCreateActivity.start, or from the chat tab menu's contact picker. Each next screen is
 * built from the intent the previous one started, found with nextStarted, and idleUntil waits for
 * server replies and layout. Checks cover the new chat's title, the member count in its details,
 * the form's layout, a recreated form and a blank name.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.tapChatTabMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;


import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** A new group with bob and carol: it is created on the server, opens, and its details count its members. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupCreateActivityTest {

    private ChatTestSupport chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
        // Carol is added before any login, so she can reach the contact cache as account 1003.
        chat.login.server.addUser("carol", "pw-carol", "1003", "Carol");
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    @Test
    public void aCreatedGroupOpensAndListsItsMembers() {
        ArrayList<UCMContactAccount> picked = new ArrayList<>();
        // loginAlice logs alice in and returns bob's contact account, picked as the first member.
        picked.add(chat.loginAlice(1002L));
        // Carol's account reaches ContactCache some time after login; without the wait the next
        // get could return null.
        idleUntil(() -> ContactCache.newCache().getImAccounts().get(1003L) != null, 30_000);
        picked.add(ContactCache.newCache().getImAccounts().get(1003L));
        // A plain Activity serves only to launch the form's intent.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGroupCreateActivity.start(launcher, picked, "", "", "", false, false);
        ChatGroupCreateActivity create = Robolectric.buildActivity(ChatGroupCreateActivity.class,
                nextStarted(launcher, ChatGroupCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.edt_group_name)).setText("Project X");
        create.findViewById(R.id.btn_create_group).performClick();

        // The create button's click starts the new group's ChatActivity, whose intent is used to
        // build it.
        Intent group = nextStarted(create, ChatActivity.class);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, group).setup().visible().get();
        assertEquals("Project X", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.btn_detail).performClick();
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class,
                nextStarted(activity, ChatDetailActivity.class)).setup().visible().get();
        // The members come from the server: alice, bob and carol.
        String members = "[" + String.format(detail.getString(R.string.chat_group_members), 3) + "]";
        // The formatted plural for 3 counts alice with bob and carol; the wait allows for the
        // member list to arrive from the server.
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains(members), 30_000));
    }

    @Test
    public void doneOnTheChatTabsPickerOpensTheNewGroup() {
        HomeActivity home = UiTestSupport.openHome(chat.login.login());
        assertTrue(idleUntil(() -> ContactCache.newCache().getImAccounts().get(1003L) != null, 30_000));
        // The conversation item of the chat tab menu opens InviteContactActivity.
        tapChatTabMenu(home, home.getString(R.string.chat_popup_menu_conversation));
        InviteContactActivity picker = Robolectric.buildActivity(InviteContactActivity.class,
                nextStarted(home, InviteContactActivity.class)).setup().visible().get();
        // Bob and Carol are picked as a tap on their rows does.
        InviteComponent.newInstance().changeSelectedContact(ContactCache.newCache().getImAccounts().get(1002L));
        InviteComponent.newInstance().changeSelectedContact(ContactCache.newCache().getImAccounts().get(1003L));
        // With two contacts selected, the invite button opens the group form.
        picker.findViewById(R.id.btn_invite).performClick();

        ChatGroupCreateActivity create = Robolectric.buildActivity(ChatGroupCreateActivity.class,
                nextStarted(picker, ChatGroupCreateActivity.class)).setup().visible().get();
        // the count of the members heads their grid
        View count = create.findViewById(R.id.tv_group_members_num);
        View grid = create.findViewById(R.id.recyclerView);
        // Both views need a height first; before layout their window positions would compare
        // meaninglessly.
        assertTrue(idleUntil(() -> count.getHeight() > 0 && grid.getHeight() > 0, 30_000));
        assertTrue("the count lies under the grid", top(count) < top(grid));
        ((EditText) create.findViewById(R.id.edt_group_name)).setText("Lunch");
        create.findViewById(R.id.btn_create_group).performClick();
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class,
                nextStarted(create, ChatActivity.class)).setup().visible().get();
        assertEquals("Lunch", ((android.widget.TextView) group.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aTurnedScreenShowsTheGroupFormOnce() {
        ArrayList<UCMContactAccount> picked = new ArrayList<>();
        picked.add(chat.loginAlice(1002L));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGroupCreateActivity.start(launcher, picked, "", "", "", false, false);
        ActivityController<ChatGroupCreateActivity> controller = Robolectric.buildActivity(
                ChatGroupCreateActivity.class, nextStarted(launcher, ChatGroupCreateActivity.class)).setup();
        // recreate destroys and rebuilds the activity as a turned screen does; the container must
        // then hold one child, not one per creation.
        controller.recreate();
        ViewGroup container = controller.get().findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
    }

    /** A name of only spaces is no name: the group takes the default one, made of its members. */
    @Test
    public void aBlankGroupNameGivesTheDefaultName() {
        ArrayList<UCMContactAccount> picked = new ArrayList<>();
        picked.add(chat.loginAlice(1002L));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGroupCreateActivity.start(launcher, picked, "", "", "", false, false);
        ChatGroupCreateActivity create = Robolectric.buildActivity(ChatGroupCreateActivity.class,
                nextStarted(launcher, ChatGroupCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.edt_group_name)).setText("   ");
        create.findViewById(R.id.btn_create_group).performClick();
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class,
                nextStarted(create, ChatActivity.class)).setup().visible().get();
        String title = ((android.widget.TextView) group.findViewById(R.id.tv_title)).getText().toString();
        // A name of spaces counts as none, so the default title, built from the members, must
        // include "Bob".
        assertTrue(title, title.contains("Bob"));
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
