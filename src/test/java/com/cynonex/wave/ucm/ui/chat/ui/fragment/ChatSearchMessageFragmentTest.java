/*
 * Checks group message search. The test raises the server's IM API version, opens a group chat
 * with bob and sends two messages, then opens the group's details and its search box and searches
 * twice. A word from one message lists only that message, and a word from neither message shows
 * the empty-search text.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.send;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatDetailActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.SearchEditText;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching the messages of a group from its details, answered by the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatSearchMessageFragmentTest {

    /**
     * Fresh for each test; tearDown stops it.
     */
    private ChatTestSupport chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    @Test
    public void aSearchListsTheMessagesHoldingTheWordOrSaysItFoundNone() {
        // Message search needs a server of IM API 1.3 or newer.
        chat.login.server.setImApiVersion(1.3);
        // Both messages go to this group, so the search has one matching and one non-matching
        // message to tell apart.
        ChatActivity activity = chat.openGroupWithBob();
        send(activity, "budget draft is ready");
        send(activity, "lunch at noon");
        // The detail button only records an intent, which is then built into a running
        // ChatDetailActivity.
        activity.findViewById(R.id.btn_detail).performClick();
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class,
                nextStarted(activity, ChatDetailActivity.class)).setup().visible().get();
        View search = detail.findViewById(R.id.tv_group_search);
        // Waits up to 30 s for the search entry to be shown before clicking it; on failure, the
        // message carries the detail screen's text.
        assertTrue(screenText(detail), idleUntil(search::isShown, 30_000));
        search.performClick();

        // The search box appears only after the click, so its id is polled rather than read once.
        assertTrue(idleUntil(() -> detail.findViewById(R.id.search_edit_text) != null, 30_000));
        SearchEditText box = detail.findViewById(R.id.search_edit_text);
        box.getEditText().setText("budget");
        box.findViewById(R.id.search_button).performClick();
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains("budget draft is ready"), 30_000));
        // Checked at once, with no wait, after the match appears: the other message must not be
        // among the results.
        assertFalse(screenText(detail), screenText(detail).contains("lunch at noon"));

        box.getEditText().setText("zebra");
        box.findViewById(R.id.search_button).performClick();
        // screenText wraps each shown text in brackets, so matching the bracketed string means the
        // whole empty-result text is its own view, not a word inside another text.
        String none = "[" + detail.getString(R.string.chat_search_message_empty) + "]";
        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains(none), 30_000));
    }
}
