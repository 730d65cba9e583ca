/*
 * Turns end-to-end encryption on at the server and adds users bob and carol. The test gives bob a
 * key through his own ImPeer session, then walks the contacts tab. The encrypted-chat entry on
 * carol's detail shows a refusal toast. After pressing back, bob's entry opens ChatActivity with
 * the E2EE flag set in its args. entrance finds the entry by its label in the newest fragment's
 * view and climbs to a clickable ancestor, using find as a depth-first text search.
 */
package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.protacol.signal.SignalJNI;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.chat.ChatTestSupport;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/** The encrypted chat a contact's detail offers while the server has encryption on. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContactE2eeChatTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        // Set before any test logs in; bob and carol, at extensions 1002 and 1003, are the
        // contacts the test taps.
        support.server.enableE2ee();
        support.server.addUser("bob", "pw-2", "1002", "Bob");
        support.server.addUser("carol", "pw-3", "1003", "Carol");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Carol has registered no key: her encrypted chat is refused; bob's, who has one, opens. */
    @Test
    public void anEncryptedChatStartsOnlyWithAUserWithAKey() throws Exception {
        ImPeer bob = ImPeer.login(support.server.address(), "bob", "pw-2");
        // A key bundle that SignalJNI builds for bob; the server must answer errorCode 0 before
        // the app is opened.
        String key = SignalJNI.instance().createLocalBundle("bob", "standin");
        assertEquals(0, bob.registerKey(key).get("errorCode").getAsInt());
        bob.close();

        HomeActivity home = ContactsTestSupport.openContactsTab(support);
        View root = home.getWindow().getDecorView();
        // Rows are matched by extension, and an account of type ldap with the same extension is
        // passed over.
        ContactsTestSupport.tapRow(root, ContactsAdapter.class, a -> "1003".equals(a.getExtension()) && !"ldap".equals(a.getAccount_type()));
        entrance(home).performClick();
        // Carol registered no key, so tapping her entry shows the error_im_430 toast.
        assertTrue(UiTestSupport.toastShows(home.getString(R.string.error_im_430)));

        // Leaves carol's detail, so that bob's row is sought in the list again.
        ContactsTestSupport.pressBack(home);
        ContactsTestSupport.tapRow(root, ContactsAdapter.class, a -> "1002".equals(a.getExtension()) && !"ldap".equals(a.getAccount_type()));
        entrance(home).performClick();
        Intent chat = ChatTestSupport.nextStarted(home, ChatActivity.class);
        // The args extra is read as an IntentExtra, and its isE2ee flag shows that the chat
        // started is the encrypted one.
        assertTrue(((IntentExtra) chat.getParcelableExtra("args")).isE2ee());
    }

    /** The detail's encrypted-chat row, once it shows. */
    private static View entrance(HomeActivity home) {
        // Polls up to 30 s. Each pass takes the last fragment the manager holds, which is the
        // detail opened by the tap, and searches its view for the label. A one-element array
        // carries the found view out of the lambda.
        String label = home.getString(R.string.chat_e2ee_entrance);
        View[] row = new View[1];
        LoginTestSupport.idleUntil(() -> {
            List<Fragment> fragments = home.getFragmentManager().getFragments();
            // The newest fragment may have no view yet, so null is checked before searching.
            View detail = fragments.get(fragments.size() - 1).getView();
            row[0] = detail == null ? null : find(detail, label);
            return row[0] != null;
        }, 30_000);
        assertNotNull("no encrypted chat offered", row[0]);
        View clickable = row[0];
        // The label itself may not take clicks, so the loop climbs through its parents to the
        // first one with a click listener.
        while (!clickable.hasOnClickListeners()) {
            clickable = (View) clickable.getParent();
        }
        return clickable;
    }

    private static View find(View view, String text) {
        // A view matches only as a shown TextView whose text equals the label exactly;
        // contentEquals also compares against spanned text.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched in order and the first match wins, so a later copy of the same
        // label is ignored.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
