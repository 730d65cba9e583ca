package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The conversation list of the chat tab after login. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatListFragmentTest {

    private LoginTestSupport support;
    private ImPeer bob;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("bob", "pw-bob", "1002", "Bob");
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) {
            bob.closeBlocking();
        }
        support.stop();
    }

    @Test
    public void loadsAndShowsTheConversationOfAnIncomingMessage() throws Exception {
        HomeActivity home = UiTestSupport.openHome(support.login());
        assertTrue(idleUntil(() -> IMSDK.instance(home).isLoginSuccess(0), LoginTestSupport.LOGIN_WAIT_MS));
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        ChatListFragment[] list = new ChatListFragment[1];
        assertTrue(idleUntil(() -> (list[0] = chatList(home)) != null && list[0].getView() != null, 5_000));
        View screen = list[0].getView();
        assertTrue("still loading", idleUntil(() -> !list[0].isShowLoading(), 10_000));

        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(bob.createSession(LoginTestSupport.USER), "free at four?");
        assertTrue(idleUntil(() -> text(screen.findViewById(R.id.recyclerView)).contains("[free at four?]"), 10_000));
    }

    private static ChatListFragment chatList(HomeActivity home) {
        for (Fragment tab : home.getFragmentManager().getFragments()) {
            if (tab instanceof ChatTabFragment && tab.isAdded()) {
                for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                    if (child instanceof ChatListFragment) {
                        return (ChatListFragment) child;
                    }
                }
            }
        }
        return null;
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
