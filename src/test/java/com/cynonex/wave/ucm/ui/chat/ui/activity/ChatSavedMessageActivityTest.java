package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.menu;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.send;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wavesdk.R;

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
        // the screen lays the list out itself: its rows are drawn
        assertTrue(screenText(list), idleUntil(() -> screenText(list).contains("door code 4711"), 30_000));
    }
}
