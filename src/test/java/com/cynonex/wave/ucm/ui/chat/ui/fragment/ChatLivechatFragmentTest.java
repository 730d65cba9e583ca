package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.tapChatTabMenu;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatLivechatActivity;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The processed live chats, opened from the chat tab's menu. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatLivechatFragmentTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.offerLiveChat();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * Two web visitors start live chats that wait for an agent and alice finishes both on her
     * other device: after login, the chat tab's menu opens the processed live chats, one row each.
     */
    @Test
    public void theProcessedLiveChatsShowARowEach() throws Exception {
        ImPeer other = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        try {
            for (String visitor : new String[]{"Visitor Ann", "Visitor Ben"}) {
                JsonObject finish = new JsonObject();
                finish.addProperty("action", "finishLiveChat");
                finish.addProperty("sessionId", support.server.startAgentLiveChat(visitor, "hello from " + visitor, LoginTestSupport.USER));
                other.ask(finish);
            }
        } finally {
            other.closeBlocking();
        }

        HomeActivity home = UiTestSupport.openHome(support.login());
        assertTrue(idleUntil(() -> IMSDK.instance(home).hasFinishedLiveChat(0), 30_000));
        tapChatTabMenu(home, home.getString(R.string.chat_popup_menu_processed_livechat));
        ChatLivechatActivity list = Robolectric.buildActivity(ChatLivechatActivity.class,
                nextStarted(home, ChatLivechatActivity.class)).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(screenText(list.getWindow().getDecorView()), idleUntil(() -> rows.getChildCount() == 2
                && screenText(rows).contains("[Visitor Ann]") && screenText(rows).contains("[Visitor Ben]"), 30_000));
    }
}
