package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatCallComponent;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wave.ucm.ui.invite.ui.InviteContactActivity;
import com.cynonex.wave.ucm.ui.phone.CallActivity;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.CallTestSupport;
import com.garnelio.phone.base.LineStatusBase;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A conversation against the UC server stand-in: opening a chat with a contact creates the
 * session, a sent text shows in the list, and a text the other user sends is pushed into it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

    private ChatTestSupport chat;
    private LoginTestSupport support;
    private ImPeer bob;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
        support = chat.login;
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) {
            bob.closeBlocking();
        }
        CallTestSupport.endCalls();
        chat.stop();
    }

    @Test
    public void sentTextShowsAndTheOtherUsersReplyArrives() throws Exception {
        support.login();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication();
        LoginTestSupport.idleUntil(() -> ContactCache.newCache().getImAccounts().get(1002L) != null, 30_000);
        UCMContactAccount contact = ContactCache.newCache().getImAccounts().get(1002L);
        assertNotNull("the directory names the other user", contact);
        ChatComponent.newInstance().toChat(app, contact);
        Intent[] chat = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                chat[0] = next;
            }
            return chat[0] != null;
        }, 30_000));

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat[0]).setup().visible().get();
        IMMessageInput input = activity.findViewById(R.id.message_input);
        input.getMessageEditText().setText("hello bob");
        input.findViewById(R.id.btn_message_input_send).performClick();
        boolean shown = LoginTestSupport.idleUntil(() -> screenText(activity).contains("hello bob"), 30_000);
        assertTrue(shown);

        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(1, "hi alice");
        assertTrue(LoginTestSupport.idleUntil(() -> screenText(activity).contains("hi alice"), 30_000));
        // a text row is a short bubble: both rows lie whole inside the list
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(LoginTestSupport.idleUntil(() -> rowWhole(list, "hello bob") && rowWhole(list, "hi alice"), 30_000));
    }

    /**
     * Bob's older texts left the device with the chat deleted from the list; his newer ones were
     * stored as they came. Scrolling up pages in a page of both: the stored ones, and the missing
     * seqs of it from the server (getSpecifiedMsg).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void olderMessagesTheDeviceHasNotStoredPageIn() throws Exception {
        support.login();
        Application app = RuntimeEnvironment.getApplication();
        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        long session = bob.createSession(LoginTestSupport.USER);
        for (int i = 1; i <= 10; i++) {
            bob.sendText(session, "old " + i);
        }
        assertTrue(LoginTestSupport.idleUntil(() -> SessionCache.newCache().getSession(session) != null, 30_000));
        IMSDK.instance(app).deleteChatWindow(0, session, MapUtils.getTransactionid(), false);
        assertTrue(LoginTestSupport.idleUntil(() -> SessionCache.newCache().getSession(session) == null, 30_000));
        for (int i = 1; i <= 25; i++) {
            bob.sendText(session, "new " + i);
        }
        // the chat is opened once all of bob's texts have come, as the chat list shows the last one
        assertTrue(LoginTestSupport.idleUntil(() -> SessionCache.newCache().getSession(session) != null
                && String.valueOf(SessionCache.newCache().getSession(session).getLastMsgBody()).contains("new 25"), 30_000));

        ChatComponent.newInstance().toChat(app, ContactCache.newCache().getImAccounts().get(1002L));
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                ChatTestSupport.nextStarted(app, ChatActivity.class)).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(screenText(activity), LoginTestSupport.idleUntil(() -> screenText(activity).contains("[new 25]"), 30_000));
        assertTrue(screenText(activity), LoginTestSupport.idleUntil(() -> {
            list.scrollBy(0, -3000);
            return screenText(activity).contains("[old 1]");
        }, 30_000));
        UiTestSupport.picture(activity.getWindow().getDecorView(), "chat-older-messages");
    }

    /**
     * The call button of a group with no meeting running picks the members, then asks for the
     * meeting's subject and starts it (addMeetNowForGeneral): the call screen opens for its room.
     */
    @Test
    public void theGroupsCallButtonStartsAMeetingWithTheMembersPicked() throws Exception {
        ChatActivity group = chat.openGroupWithBob();
        Intent call = startGroupMeeting(group);
        ActivityController<CallActivity> screen = CallTestSupport.open(call);
        UiTestSupport.picture(screen.get().getWindow().getDecorView(), "group-meeting-call");
    }

    /**
     * From IM API 1.5 the group's meeting is asked of the IM server (getBindConf), the group is
     * locked while it starts (lockConfSession) and the new meeting is bound to it (bindConfSession).
     */
    @Test
    public void fromApi15TheGroupsNewMeetingIsBoundToIt() throws Exception {
        support.server.setImApiVersion(1.5);
        ChatActivity group = chat.openGroupWithBob();
        Intent call = startGroupMeeting(group);
        String room = LineStatusBase.instance().getLineObj(call.getIntExtra("line", -1)).getCallerNumber();

        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        JsonObject ask = new JsonObject();
        ask.addProperty("action", "getBindConf");
        ask.addProperty("sessionId", bob.firstSession());
        ask.addProperty("createConfLock", 0);
        assertEquals(room, bob.ask(ask).get("confId").getAsString());
    }

    /** The group's call button opens the picker on the group's page; the pages beneath it are hidden. */
    @Test
    public void theGroupsCallPickerShowsOnlyTheGroupsPage() throws Exception {
        ChatActivity group = chat.openGroupWithBob();
        shadowOf(chat.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        group.findViewById(R.id.btn_call).performClick();
        InviteContactActivity picker = Robolectric.buildActivity(InviteContactActivity.class,
                ChatTestSupport.nextStarted(group, InviteContactActivity.class)).setup().visible().get();
        int shown = 0;
        for (Fragment page : picker.getFragmentManager().getFragments()) {
            shown += page.getView() == null || page.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
    }

    /** Taps the group's call button, picks Bob, confirms the subject; returns the call screen started. */
    private Intent startGroupMeeting(ChatActivity group) throws Exception {
        shadowOf(chat.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_OWN_CALLS);
        group.findViewById(R.id.btn_call).performClick();
        Intent pick = ChatTestSupport.nextStarted(group, InviteContactActivity.class);
        InviteContactActivity picker = Robolectric.buildActivity(InviteContactActivity.class, pick).setup().visible().get();
        // Bob is picked as a tap on his row does.
        InviteComponent.newInstance().changeSelectedContact(ContactCache.newCache().getImAccounts().get(1002L));
        picker.findViewById(R.id.btn_invite).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(group).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment subject = (DialogFragment) group.getFragmentManager().findFragmentByTag(ChatCallComponent.TAG);
        // the subject dialog shows OK, with its word, inside the dialog
        TextView ok = subject.getDialog().findViewById(R.id.btn_ok);
        assertEquals(group.getString(R.string.ok), ok.getText().toString());
        assertTrue(UiTestSupport.showsInWindow(ok));
        UiTestSupport.picture(subject.getDialog().getWindow().getDecorView(), "group-call-subject");
        ok.performClick();
        Intent[] call = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> (call[0] = CallTestSupport.startedCallScreen()) != null, 40_000));
        return call[0];
    }

    private static boolean rowWhole(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder shown = new StringBuilder();
            collect(row, shown);
            if (shown.toString().contains(text)) {
                return row.getTop() >= 0 && row.getBottom() <= list.getHeight();
            }
        }
        return false;
    }

    public static String screenText(android.app.Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
