/*
 * Checks how alice's open screens react when a group she belongs to ends for her. groupOwnedByBob
 * opens the group screen and logs in bob and a second alice connection. That connection then hands
 * ownership to bob, leaving sessionId and alicePc set for the test body and for tearDown. Bob then
 * ends the group with deleteSession or removes her with deleteSessionMember. The test polls until
 * the affected activity is finishing.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatLeaveSessionDialog;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A group of alice's that bob came to own (alice handed it on at her second login) ends for her:
 * bob disbands it or removes her, and her open screens of it are told.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupEndedNoticesTest {

    private ChatTestSupport chat;
    /**
     * Alice's second connection, through which the group is handed to bob.
     */
    private ImPeer alicePc;
    /**
     * The group's id as alice's second connection sees it, filled in by groupOwnedByBob.
     */
    private long sessionId;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        // Both connections are opened in groupOwnedByBob, which each test here calls first.
        alicePc.closeBlocking();
        chat.bob.closeBlocking();
        chat.stop();
    }

    /** Opens the group with bob and hands it on to him from alice's second login. */
    private ChatActivity groupOwnedByBob() throws Exception {
        ChatActivity group = chat.openGroupWithBob();
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        alicePc = ImPeer.login(chat.login.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        // The fresh connection's first session is taken to be the group opened just above.
        sessionId = alicePc.firstSession();
        JsonObject transfer = new JsonObject();
        transfer.addProperty("action", "ownerTransfer");
        transfer.addProperty("sessionId", sessionId);
        transfer.addProperty("owner", "bob");
        // Ownership has to move to bob so that he can disband the group or remove alice.
        assertEquals(0, alicePc.ask(transfer).get("errorCode").getAsInt());
        return group;
    }

    /** Bob disbands the group: alice's open chat of it closes, and her chat list says why. */
    @Test
    public void aDisbandedGroupsChatClosesAndTheListSaysSo() throws Exception {
        ChatActivity group = groupOwnedByBob();
        // Home is opened on the chat tab before the disband, so the list is on screen when the
        // notice arrives.
        HomeActivity home = UiTestSupport.openHome(chat.home);
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();

        JsonObject disband = new JsonObject();
        disband.addProperty("action", "deleteSession");
        disband.addProperty("sessionId", sessionId);
        // Bob, now the owner, must be allowed to delete the session.
        assertEquals(0, chat.bob.ask(disband).get("errorCode").getAsInt());

        // The open group chat must finish on its own once the disband reaches alice.
        assertTrue(idleUntil(group::isFinishing, 30_000));
        // A one-slot array lets the lambda keep the dialog fragment it found.
        DialogFragment[] prompt = new DialogFragment[1];
        // Waits until the prompt fragment exists and its dialog has been created, so its window
        // can be read.
        assertTrue(idleUntil(() -> (prompt[0] = (DialogFragment) home.getFragmentManager()
                .findFragmentByTag(ChatLeaveSessionDialog.TAG)) != null && prompt[0].getDialog() != null, 30_000));
        // The prompt must name the group, which was created as "Team".
        assertTrue(screenText(prompt[0].getDialog().getWindow().getDecorView()),
                screenText(prompt[0].getDialog().getWindow().getDecorView()).contains("Team"));
        UiTestSupport.picture(prompt[0].getDialog().getWindow().getDecorView(), "group-disbanded");
    }

    /** Bob removes alice: the details of the group she has open close. */
    @Test
    public void aRemovedMembersDetailsOfTheGroupClose() throws Exception {
        ChatActivity group = groupOwnedByBob();
        // Opens the details from the group screen; the intent it starts is built into the detail
        // activity.
        group.findViewById(R.id.btn_detail).performClick();
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class,
                nextStarted(group, ChatDetailActivity.class)).setup().visible().get();

        JsonObject alice = new JsonObject();
        alice.addProperty("account", LoginTestSupport.USER);
        JsonArray members = new JsonArray();
        members.add(alice);
        JsonObject remove = new JsonObject();
        remove.addProperty("action", "deleteSessionMember");
        remove.addProperty("sessionId", sessionId);
        remove.add("memberList", members);
        // Removing alice must succeed on the server before her screens can react.
        assertEquals(0, chat.bob.ask(remove).get("errorCode").getAsInt());

        // The details must finish by themselves once the removal reaches alice.
        assertTrue(idleUntil(detail::isFinishing, 30_000));
    }
}
