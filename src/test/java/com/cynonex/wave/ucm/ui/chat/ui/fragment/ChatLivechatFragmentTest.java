package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.nextStarted;
import static com.cynonex.wave.ucm.ui.chat.ChatTestSupport.screenText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;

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
import org.robolectric.RuntimeEnvironment;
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
     * Two web visitors start live chats through alice's chat link and alice finishes both on her
     * other device: after login, the chat tab's menu opens the processed live chats, one row each.
     */
    @Test
    public void theProcessedLiveChatsShowARowEach() throws Exception {
        ImPeer other = ImPeer.login(support.server.address(), LoginTestSupport.USER, LoginTestSupport.PASSWORD);
        try {
            JsonObject create = new JsonObject();
            create.addProperty("action", "createUserLiveChat");
            String link = other.ask(create).get("liveChatUuid").getAsString();
            for (String visitor : new String[]{"Visitor Ann", "Visitor Ben"}) {
                JsonObject finish = new JsonObject();
                finish.addProperty("action", "finishLiveChat");
                finish.addProperty("sessionId", support.server.startLiveChat(link, visitor, "hello from " + visitor));
                other.ask(finish);
            }
        } finally {
            other.closeBlocking();
        }

        HomeActivity home = UiTestSupport.openHome(support.login());
        assertTrue(idleUntil(() -> IMSDK.instance(home).hasFinishedLiveChat(0), 30_000));
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        View[] tab = new View[1];
        assertTrue(idleUntil(() -> (tab[0] = chatTab(home)) != null, 30_000));
        tab[0].findViewById(R.id.btn_menu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); // the popup fills the window
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        RecyclerView items = menu.findViewById(R.id.recyclerView);
        String label = "[" + home.getString(R.string.chat_popup_menu_processed_livechat) + "]";
        assertTrue(screenText(items), screenText(items).contains(label));
        for (int i = 0; i < items.getChildCount(); i++) {
            if (screenText(items.getChildAt(i)).contains(label)) {
                items.getChildAt(i).findViewById(R.id.tv_menu_item).performClick();
            }
        }
        ChatLivechatActivity list = Robolectric.buildActivity(ChatLivechatActivity.class,
                nextStarted(home, ChatLivechatActivity.class)).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(screenText(list.getWindow().getDecorView()), idleUntil(() -> rows.getChildCount() == 2
                && screenText(rows).contains("[Visitor Ann]") && screenText(rows).contains("[Visitor Ben]"), 30_000));
    }

    private static View chatTab(HomeActivity home) {
        for (Fragment tab : home.getFragmentManager().getFragments()) {
            if (tab instanceof ChatTabFragment && tab.isAdded() && tab.getView() != null) {
                return tab.getView();
            }
        }
        return null;
    }
}
