package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.contact.favorite.FavoriteAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/** A directory contact opened from the contacts tab, and made a favourite there. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UCMContactDetailFragmentTest {

    private LoginTestSupport support;
    private HomeActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("bob", "pw-2", "1002", "Bob");
        activity = ContactsTestSupport.openContactsTab(support);
        root = activity.getWindow().getDecorView();
        ContactsTestSupport.tapRow(root, ContactsAdapter.class,
                a -> "1002".equals(a.getExtension()) && !"ldap".equals(a.getAccount_type()));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void tappingADirectoryContactShowsItsNameAndExtension() {
        View detail = topFragment().getView();
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertTrue("no row with the extension", shows(detail, "1002"));
    }

    @Test
    public void aContactMadeFavouriteIsListedInFavourites() {
        topFragment().getView().findViewById(R.id.btn_favorite).performClick();
        LoginTestSupport.idleUntil(() -> false, 2_000);
        ContactsTestSupport.pressBack(activity);
        ContactsTestSupport.tapRow(root, ContactsAdapter.class, a -> "account_favorites".equals(a.getAccount_type()));

        assertTrue("Bob is not among the favourites", LoginTestSupport.idleUntil(() -> {
            View list = ContactsTestSupport.shownList(root, FavoriteAdapter.class);
            return list != null && shows(list, "Bob");
        }, 30_000));
    }

    private Fragment topFragment() {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
