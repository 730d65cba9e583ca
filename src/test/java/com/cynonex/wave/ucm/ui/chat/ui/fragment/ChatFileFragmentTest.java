/*
 * Checks a group's file list by driving the real screens under Robolectric. A shared
 * ChatTestSupport opens a group chat, and the chat's detail button yields the intent for the
 * details screen. Two files are sent into that session through the server helper, and the details
 * screen is then built from the captured intent to open the file list. The second test reuses that
 * path and then drives the list's own search box.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatDetailActivity;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The files of a group, listed from its details by the UC server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileFragmentTest {

    /**
     * Created fresh for each test in setUp and stopped in tearDown, so no server or login state
     * carries between tests.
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
    public void theGroupFilesListTheFilesSentInIt() {
        groupFilesOfAgendaAndMinutes();
    }

    /**
     * Bob sends agenda.txt and minutes.pdf to the group, and its details open its files, which
     * list both.
     */
    private ChatDetailActivity groupFilesOfAgendaAndMinutes() {
        ChatActivity activity = chat.openGroupWithBob();
        activity.findViewById(R.id.btn_detail).performClick();
        Intent details = nextStarted(activity, ChatDetailActivity.class);
        // The files must go to the very session the details screen will show, so its id is read
        // from the started intent before anything is sent.
        long session = details.getLongExtra("conversationId", 0);
        chat.login.server.sendFile("bob", session, 2, "agenda.txt", "friday".getBytes(StandardCharsets.UTF_8));
        chat.login.server.sendFile("bob", session, 2, "minutes.pdf", "notes".getBytes(StandardCharsets.UTF_8));
        // The details screen is built only after both files are sent, from the intent the chat
        // started, since Robolectric activities are driven by hand here.
        ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class, details).setup().visible().get();
        View files = detail.findViewById(R.id.tv_group_file);
        // The files entry is clicked only once it is shown; screenText is the failure message, so
        // a timeout prints what the screen held.
        assertTrue(screenText(detail), idleUntil(files::isShown, 30_000));
        files.performClick();

        assertTrue(screenText(detail), idleUntil(() -> screenText(detail).contains("[agenda.txt]")
                && screenText(detail).contains("[minutes.pdf]"), 30_000));
        return detail;
    }

    @Test
    public void aSearchLeftBeforeItsAnswerLeavesTheFileListWhole() {
        ChatDetailActivity detail = groupFilesOfAgendaAndMinutes();
        // The fragment is read from a private field by reflection so that the search and the
        // checks work within the file list's own view, not the whole screen.
        View list = ((ChatFileFragment) ReflectionHelpers.getField(detail, "chatFileFragment")).getView();

        // The search for "agenda" goes out when typing pauses; the user leaves search before the
        // answer comes.
        EditText search = list.findViewById(R.id.search_edit);
        search.requestFocus();
        search.setText("agenda");
        // Advancing the main looper 500 ms lets the pending search fire, and cancelling straight
        // after means its reply can only arrive once search is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.findViewById(R.id.search_cancel).performClick();

        // assertFalse means that minutes.pdf never drops out within 3 s: a late reply filtered to
        // agenda would otherwise replace the whole list.
        assertFalse(screenText(list), idleUntil(() -> !screenText(list).contains("[minutes.pdf]"), 3_000));
        assertTrue(screenText(list), screenText(list).contains("[agenda.txt]"));
    }
}
