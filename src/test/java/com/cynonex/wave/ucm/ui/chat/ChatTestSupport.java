package com.cynonex.wave.ucm.ui.chat;

import static com.cynonex.wave.ucm.LoginTestSupport.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatBaseActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatGroupCreateActivity;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatComponent;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatTabFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
import com.cynonex.wavesdk.R;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * A chat of alice (logged in through the login screen) with bob on the UC server stand-in, opened
 * from bob's contact as the user does; bob is a second IM client. Call {@link #stop()} in @After.
 */
public class ChatTestSupport {

    public static final String BOB_PASSWORD = "pw-bob";

    public final LoginTestSupport login;
    public final Application app = RuntimeEnvironment.getApplication();
    public ImPeer bob;
    /** The home screen that alice's login started (loginAlice). */
    public Intent home;

    public ChatTestSupport() throws Exception {
        // Chat screens of earlier tests stay registered (ChatManager outlives a test); on this
        // test's server they would read its chats, whose ids start again at 1.
        List<Object> listeners = ReflectionHelpers.getField(ChatManager.newInstance(), "chatMessageListeners");
        listeners.removeIf(l -> l instanceof ChatBaseActivity);
        login = new LoginTestSupport();
        login.server.addUser("bob", BOB_PASSWORD, "1002", "Bob");
    }

    /** Logs alice in, opens the chat with bob and logs bob in to the IM socket. */
    public ChatActivity openChatWithBob() throws Exception {
        ChatComponent.newInstance().toChat(app, loginAlice(1002L));
        Intent chat = nextStarted(app, ChatActivity.class);
        bob = ImPeer.login(login.server.address(), "bob", BOB_PASSWORD);
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().visible().get();
    }

    /** Logs alice in, creates a group with bob from the group screen and opens it. */
    public ChatActivity openGroupWithBob() {
        ArrayList<UCMContactAccount> picked = new ArrayList<>();
        picked.add(loginAlice(1002L));
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGroupCreateActivity.start(launcher, picked, "", "", "", false, false);
        ChatGroupCreateActivity create = Robolectric.buildActivity(ChatGroupCreateActivity.class,
                nextStarted(launcher, ChatGroupCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.edt_group_name)).setText("Team");
        create.findViewById(R.id.btn_create_group).performClick();
        return Robolectric.buildActivity(ChatActivity.class, nextStarted(create, ChatActivity.class)).setup().visible().get();
    }

    /** Logs alice in (IM too) and returns the directory entry of the given user id. */
    public UCMContactAccount loginAlice(long userId) {
        home = login.login();
        idleUntil(() -> ContactCache.newCache().getImAccounts().get(userId) != null, 30_000);
        UCMContactAccount contact = ContactCache.newCache().getImAccounts().get(userId);
        assertNotNull("the directory names user " + userId, contact);
        return contact;
    }

    /** Waits for the context to start the activity and returns its intent. */
    public static Intent nextStarted(android.content.Context context, Class<?> activity) {
        Intent[] found = new Intent[1];
        assertTrue("not started: " + activity.getSimpleName(), idleUntil(() -> {
            Intent next = context instanceof Activity ? shadowOf((Activity) context).getNextStartedActivity()
                    : shadowOf((Application) context).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && activity.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, 30_000));
        return found[0];
    }

    /** Types the text, taps send and waits until it shows. */
    public static void send(Activity activity, String text) {
        IMMessageInput input = activity.findViewById(R.id.message_input);
        input.getMessageEditText().setText(text);
        input.findViewById(R.id.btn_message_input_send).performClick();
        assertTrue(screenText(activity), idleUntil(() -> screenText(activity).contains("[" + text + "]"), 30_000));
    }

    /**
     * Long-presses the message showing this text and taps the entry of the message menu with this
     * label, as the user does.
     */
    public static void menu(ChatActivity activity, String text, String label) {
        openMenu(activity, text);
        tapMenuEntry(label);
    }

    /** Long-presses the message showing this text and returns the entries of its menu, laid out. */
    public static RecyclerView openMenu(ChatActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (screenText(list.getChildAt(i)).contains("[" + text + "]")) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull("no message " + text, row);
        activity.onMessageLongClick(row, list.getChildAdapterPosition(row), null);
        return menuEntries();
    }

    /** Taps the entry with this label in the message menu that shows. */
    public static void tapMenuEntry(String label) {
        RecyclerView items = menuEntries();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (screenText(items.getChildAt(i)).contains("[" + label + "]")) {
                items.getChildAt(i).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label + " in " + screenText(items));
    }

    /** The entries of the menu that shows, laid out: the chat's menu, or the saved messages' (MenuPopup). */
    private static RecyclerView menuEntries() {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no message menu", menu);
        View content = menu.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content.findViewById(R.id.recyclerViewMenu) != null
                ? content.findViewById(R.id.recyclerViewMenu) : content.findViewById(R.id.recyclerView);
    }

    /**
     * The next "sendMsg" frame the peer gets that matches, read on another thread while the app's
     * main looper runs (the app's side of a send goes through that looper).
     */
    public static JsonObject awaitMessage(ImPeer peer, Predicate<JsonObject> match) {
        return awaitFrame(peer, "sendMsg", match);
    }

    /** The next frame of this action the peer gets that matches, read as awaitMessage reads. */
    public static JsonObject awaitFrame(ImPeer peer, String action, Predicate<JsonObject> match) {
        AtomicReference<JsonObject> found = new AtomicReference<>();
        long end = System.currentTimeMillis() + 40_000;
        Thread reader = new Thread(() -> {
            while (found.get() == null && System.currentTimeMillis() < end) {
                try {
                    JsonObject im = peer.next(action);
                    if (match.test(im)) {
                        found.set(im);
                    }
                } catch (AssertionError | InterruptedException e) {
                    // nothing yet
                }
            }
        });
        reader.start();
        idleUntil(() -> found.get() != null, 20_000);
        assertNotNull("no matching message for the peer", found.get());
        return found.get();
    }

    /** Opens home's chat tab, taps its menu and there the entry with the label. */
    public static void tapChatTabMenu(HomeActivity home, String label) {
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
        String entry = "[" + label + "]";
        assertTrue(screenText(items), screenText(items).contains(entry));
        for (int i = 0; i < items.getChildCount(); i++) {
            if (screenText(items.getChildAt(i)).contains(entry)) {
                items.getChildAt(i).findViewById(R.id.tv_menu_item).performClick();
            }
        }
    }

    private static View chatTab(HomeActivity home) {
        for (android.app.Fragment tab : home.getFragmentManager().getFragments()) {
            if (tab instanceof ChatTabFragment && tab.isAdded() && tab.getView() != null) {
                return tab.getView();
            }
        }
        return null;
    }

    public static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews under the view, each in brackets. */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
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

    public void stop() throws Exception {
        if (bob != null) {
            bob.closeBlocking();
        }
        login.stop();
        // Sessions of this server's chats must not carry over to the next test's server.
        SessionCache.newCache().clear();
    }
}
