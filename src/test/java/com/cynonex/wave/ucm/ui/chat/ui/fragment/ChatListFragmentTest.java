package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RuntimeEnvironment;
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
        View screen = openChatList().getView();

        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(bob.createSession(LoginTestSupport.USER), "free at four?");
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> text(rows).contains("[free at four?]"), 30_000));
        assertTrue("the row lies outside the window", insideWindow(rows.getChildAt(0)));
    }

    @Test
    public void emptyChatAndSavedListsSayTheyHaveNoMessages() {
        // Saved messages come with IM API 1.8.
        support.server.setImApiVersion(1.8);
        ChatListFragment list = openChatList();
        String none = "[" + list.getString(R.string.chat_no_messages) + "]";
        assertTrue(text(list.getView()), idleUntil(() -> text(list.getView()).contains(none), 30_000));
        assertTrue("\"No messages\" lies outside the window", insideWindow(list.getView().findViewById(R.id.tv_no_messages)));

        list.getParentFragment().getView().findViewById(R.id.tab_chat_favorite).performClick();
        View[] saved = new View[1];
        assertTrue(idleUntil(() -> (saved[0] = savedList(list)) != null
                && saved[0].findViewById(R.id.progressBar).getVisibility() != View.VISIBLE, 30_000));
        assertTrue(text(saved[0]), idleUntil(() -> text(saved[0]).contains(none), 30_000));
    }

    @Test
    public void aConversationSetOnTopMovesToTheTop() throws Exception {
        support.server.addUser("carol", "pw-carol", "1003", "Carol");
        ChatListFragment list = openChatList();
        RecyclerView rows = list.getView().findViewById(R.id.recyclerView);
        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(bob.createSession(LoginTestSupport.USER), "from bob");
        assertTrue(idleUntil(() -> text(rows).contains("[from bob]"), 30_000));
        ImPeer carol = ImPeer.login(support.server.address(), "carol", "pw-carol");
        try {
            carol.sendText(carol.createSession(LoginTestSupport.USER), "from carol");
            boolean ok = idleUntil(() -> first(rows, "[from carol]", "[from bob]"), 30_000);
            assertTrue(text(rows), ok);
        } finally {
            carol.closeBlocking();
        }

        View bobRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i)).contains("[from bob]")) {
                bobRow = rows.getChildAt(i);
            }
        }
        list.onConversationLongClick(bobRow, rows.getChildAdapterPosition(bobRow));
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, options.getMeasuredWidth(), options.getMeasuredHeight());
        RecyclerView items = options.findViewById(R.id.recyclerView);
        String label = "[" + list.getString(R.string.set_session_on_top) + "]";
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text(items.getChildAt(i)).contains(label)) {
                items.getChildAt(i).findViewById(R.id.tv_option_name).performClick();
            }
        }
        assertTrue(text(rows), idleUntil(() -> first(rows, "[from bob]", "[from carol]"), 30_000));
    }

    private ChatListFragment openChatList() {
        HomeActivity home = UiTestSupport.openHome(support.login());
        idleUntil(() -> false, 600); // the tab bar drops taps within 500 ms
        home.findViewById(com.cynonex.wave.R.id.chat_layout).performClick();
        ChatListFragment[] list = new ChatListFragment[1];
        assertTrue(idleUntil(() -> (list[0] = chatList(home)) != null && list[0].getView() != null, 30_000));
        assertTrue("still loading", idleUntil(() -> !list[0].isShowLoading(), 30_000));
        return list[0];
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

    private static View savedList(ChatListFragment list) {
        for (Fragment child : list.getParentFragment().getChildFragmentManager().getFragments()) {
            if (child instanceof ChatSavedMessageFragment && child.isVisible()) {
                return child.getView();
            }
        }
        return null;
    }

    /** Whether the view is laid out with a size, wholly within its window. */
    private static boolean insideWindow(View view) {
        view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(view.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
        view.getRootView().layout(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight());
        return UiTestSupport.showsInWindow(view);
    }

    /** Whether the list shows both texts, the first above the second. */
    private static boolean first(View list, String above, String below) {
        String text = text(list);
        return text.contains(above) && text.indexOf(above) < text.indexOf(below);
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
