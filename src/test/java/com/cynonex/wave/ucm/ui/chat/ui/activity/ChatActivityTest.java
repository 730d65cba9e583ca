package com.cynonex.wave.ucm.ui.chat.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
import com.cynonex.wavesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A conversation against the UC server stand-in: opening a chat with a contact creates the
 * session, a sent text shows in the list, and a text the other user sends is pushed into it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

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
    public void sentTextShowsAndTheOtherUsersReplyArrives() throws Exception {
        support.login();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication();
        LoginTestSupport.idleUntil(() -> ContactCache.newCache().getImAccounts().get(1002L) != null, 30_000);
        UCMContactAccount contact = ContactCache.newCache().getImAccounts().get(1002L);
        assertNotNull("the directory names the other user", contact);
        ChatComponent.newInstance().toChat(app, contact);
        Intent[] chat = new Intent[1];
        assertTrue(LoginTestSupport.idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && ChatActivity.class.getName().equals(next.getComponent().getClassName())) {
                chat[0] = next;
            }
            return chat[0] != null;
        }, 30_000));

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat[0]).setup().visible().get();
        IMMessageInput input = activity.findViewById(R.id.message_input);
        input.getMessageEditText().setText("hello bob");
        input.findViewById(R.id.btn_message_input_send).performClick();
        boolean shown = LoginTestSupport.idleUntil(() -> screenText(activity).contains("hello bob"), 30_000);
        assertTrue(shown);

        bob = ImPeer.login(support.server.address(), "bob", "pw-bob");
        bob.sendText(1, "hi alice");
        assertTrue(LoginTestSupport.idleUntil(() -> screenText(activity).contains("hi alice"), 30_000));
        // a text row is a short bubble: both rows lie whole inside the list
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(LoginTestSupport.idleUntil(() -> rowWhole(list, "hello bob") && rowWhole(list, "hi alice"), 30_000));
    }

    private static boolean rowWhole(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder shown = new StringBuilder();
            collect(row, shown);
            if (shown.toString().contains(text)) {
                return row.getTop() >= 0 && row.getBottom() <= list.getHeight();
            }
        }
        return false;
    }

    public static String screenText(android.app.Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
