package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.view.ContactsRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The contacts tab lists the server's directory. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UCMContactsFragmentTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("bob", "pw-2", "1002", "Bob");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void directoryFromTheServerIsListed() {
        Intent home = support.login();
        HomeActivity activity = UiTestSupport.openHome(home);
        activity.findViewById(R.id.contacts_layout).performClick();

        ContactsAdapter[] adapter = new ContactsAdapter[1];
        assertTrue("Bob is not listed", LoginTestSupport.idleUntil(() -> {
            adapter[0] = findAdapter(activity.getWindow().getDecorView());
            for (int i = 0; adapter[0] != null && i < adapter[0].getItemCount(); i++) {
                UCMContactAccount item = adapter[0].getItem(i);
                if (item != null && "1002".equals(item.getExtension())) {
                    return true;
                }
            }
            return false;
        }, 20_000));
    }

    private static ContactsAdapter findAdapter(View root) {
        ContactsRecyclerView list = findList(root);
        return list != null && list.getAdapter() instanceof ContactsAdapter ? (ContactsAdapter) list.getAdapter() : null;
    }

    private static ContactsRecyclerView findList(View view) {
        if (view instanceof ContactsRecyclerView && view.isShown()
                && ((ContactsRecyclerView) view).getAdapter() instanceof ContactsAdapter) {
            return (ContactsRecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ContactsRecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
