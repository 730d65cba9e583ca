package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The details of a chat, opened from its title bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatDetailActivityTest {

    private ChatTestSupport chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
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
        idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_group_name)).setText("Team B");
        dialog.findViewById(R.id.btn_ok).performClick();

        JsonObject notice = ChatTestSupport.awaitMessage(chat.bob, m -> m.get("msgType").getAsInt() == 4);
        assertEquals(4, notice.get("msgSubType").getAsInt());
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains("[Team B]"), 30_000));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "group-renamed");
    }

    /** Alice's group with bob, its details open once its members are shown; bob is logged in. */
    private ChatDetailActivity openGroupDetails() throws Exception {
        ChatActivity activity = chat.openGroupWithBob();
        chat.bob = ImPeer.login(chat.login.server.address(), "bob", ChatTestSupport.BOB_PASSWORD);
        activity.findViewById(R.id.btn_detail).performClick();
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class,
                nextStarted(activity, ChatDetailActivity.class)).setup().visible().get();
        String members = "[" + String.format(detail.getString(R.string.chat_group_members), 2) + "]";
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains(members), 30_000));
        UiTestSupport.picture(detail.getWindow().getDecorView(), "group-details");
        return detail;
    }
}
