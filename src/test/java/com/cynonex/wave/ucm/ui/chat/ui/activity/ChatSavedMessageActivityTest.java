package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.menu;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.send;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatMergedDetailFragment;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A message added to favourites from its menu is listed under saved messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatSavedMessageActivityTest {

    private ChatTestSupport chat;

    @Before
    public void setUp() throws Exception {
        chat = new ChatTestSupport();
        // Favourites come with IM API 1.8.
        chat.login.server.setImApiVersion(1.8);
    }

    @After
    public void tearDown() throws Exception {
        chat.stop();
    }

    @Test
    public void aFavouriteMessageIsListedInSavedMessages() throws Exception {
        ChatActivity activity = chat.openChatWithBob();
        send(activity, "door code 4711");
        menu(activity, "door code 4711", "Favourite");

        ChatSavedMessageActivity saved = Robolectric.buildActivity(ChatSavedMessageActivity.class,
                new Intent(activity, ChatSavedMessageActivity.class)).setup().visible().get();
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

        ChatSavedMessageActivity saved = Robolectric.buildActivity(ChatSavedMessageActivity.class,
                new Intent(activity, ChatSavedMessageActivity.class)).setup().visible().get();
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

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
