package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The details of a chat, opened from its title bar. */
@RunWith(RobolectricTestRunner.class)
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
}
