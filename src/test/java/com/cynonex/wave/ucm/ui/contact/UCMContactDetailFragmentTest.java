/*
 * Robolectric tests of the contact detail screen. setUp adds Bob at extension 1002 to the test
 * server, opens the contacts tab and taps his directory row, so each test starts with his detail
 * fragment on top. The tests check the detail's layout, the presence shown while a second session
 * logged in as Bob changes his status, the Copy popup, and making Bob a favourite. They reach the
 * detail through topFragment and find text with the recursive helpers shows, which matches part of
 * a text, and count, which matches the whole text.
 */
package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.im.sdk.ImPeer;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.contact.favorite.ContactFavoriteFragment;
import com.cynonex.wave.ucm.ui.contact.favorite.FavoriteAdapter;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A directory contact opened from the contacts tab, and made a favourite there. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // The predicate skips LDAP rows that carry the same extension, so the tap opens Bob's
        // directory entry and not a phonebook entry.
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

    /**
     * A company contact's detail: the avatar and the name, once, above its rows (extension and
     * department), the favourite button an icon in the top bar, and no Delete (that is for
     * personal contacts).
     */
    @Test
    public void theDetailShowsAvatarAndNameOnceAboveItsRowsAndNoDelete() {
        View detail = topFragment().getView();
        // A condition that never holds turns idleUntil into a plain 300 ms wait, which lets layout
        // settle before positions are read.
        LoginTestSupport.idleUntil(() -> false, 300);
        View avatar = detail.findViewById(R.id.tv_logo);
        android.view.ViewGroup rows = detail.findViewById(R.id.layout_container);
        assertTrue("fewer than two rows", rows.getChildCount() >= 2);
        // getLocationInWindow fills x then y, so index 1 compares heights: the avatar's bottom, y
        // plus height, must not pass the top of the rows.
        int[] avatarAt = new int[2];
        int[] rowsAt = new int[2];
        avatar.getLocationInWindow(avatarAt);
        rows.getLocationInWindow(rowsAt);
        assertTrue("the rows stand above the avatar", UiTestSupport.showsInWindow(avatar)
                && avatarAt[1] + avatar.getHeight() <= rowsAt[1]);
        // count adds up every shown TextView whose whole text is "Bob", so a second name label
        // anywhere in the detail makes this 2.
        assertEquals("the name does not show once", 1, count(detail, "Bob"));
        View favourite = detail.findViewById(R.id.btn_favorite);
        // A width under a quarter of the detail plus a non-empty content description is how the
        // test tells an icon button from a labelled text button.
        assertTrue(UiTestSupport.showsInWindow(favourite) && favourite.getWidth() < detail.getWidth() / 4
                && favourite.getContentDescription().length() > 0);
        assertFalse("Delete is offered for a company contact", detail.findViewById(R.id.btn_delete).isShown());
    }

    /**
     * Bob, logged in elsewhere, goes Away and On leave: his open detail shows both at once, and
     * Offline once he has logged out.
     */
    @Test
    public void theStatusAndWorkStatusBobChoosesShowOnHisDetail() throws Exception {
        // A second session for Bob; the settings he changes through it reach the app through the
        // server.
        ImPeer bob = ImPeer.login(support.server.address(), "bob", "pw-2");
        JsonObject modify = new JsonObject();
        modify.addProperty("action", "modifyUserConfig");
        modify.addProperty("as", "4");
        modify.addProperty("ws", "3");
        modify.addProperty("wb", "");
        // Sends a modifyUserConfig action with the as, ws and wb fields; the wait below expects
        // the detail to show "On leave" and the away icon.
        bob.ask(modify);

        View detail = topFragment().getView();
        TextView work = detail.findViewById(R.id.tv_work_status);
        // Waits up to 30 seconds for both the shown work-status text and the icon that
        // ContactHelper picks for the cached account of extension 1002.
        assertTrue(LoginTestSupport.idleUntil(() -> work.isShown() && "On leave".equals(work.getText().toString())
                && ContactHelper.statusRes(activity, ContactCache.newCache().getImAccounts().get(1002L)) == R.mipmap.ic_status_away, 30_000));
        UiTestSupport.picture(detail, "contact-detail-away");
        // Once Bob's session closes, the next wait expects the cached account to resolve to the
        // offline icon.
        bob.close();
        assertTrue(LoginTestSupport.idleUntil(() -> ContactHelper.statusRes(activity,
                ContactCache.newCache().getImAccounts().get(1002L)) == R.mipmap.ic_status_offline, 30_000));
    }

    /** A long press on the extension's row shows the Copy popup with its word; a tap copies the extension. */
    @Test
    public void aLongPressOnTheExtensionOffersCopyWhichCopiesIt() throws Exception {
        View detail = topFragment().getView();
        LoginTestSupport.idleUntil(() -> false, 300);
        android.view.ViewGroup rows = detail.findViewById(R.id.layout_container);
        View extension = null;
        // Stops at the first row whose shown text contains 1002.
        for (int i = 0; i < rows.getChildCount() && extension == null; i++) {
            if (shows(rows.getChildAt(i), "1002")) {
                extension = rows.getChildAt(i);
            }
        }
        extension.performLongClick();
        LoginTestSupport.idleUntil(() -> false, 200);
        // Robolectric's shadow of the application records the popup shown most recently, which is
        // how the test reaches the Copy popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View copy = popup.getContentView();
        assertTrue(popup.isShowing() && shows(copy, activity.getString(R.string.copy)));
        // The message gives the popup's width and height, so a failure shows what size it was
        // drawn at.
        assertTrue(copy.getWidth() + "x" + copy.getHeight(), copy.getWidth() > 0 && copy.getHeight() > 0);
        UiTestSupport.picture(copy.getRootView(), "contact-copy");
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // After the tap, the first item of the primary clip must be exactly the extension.
        assertEquals("1002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A refresh of the personal address book while Bob's company detail is open leaves the page working. */
    @Test
    public void aPersonalListRefreshKeepsTheCompanyContactsFavouriteButtonWorking() {
        // Feeds ChatManager an empty personal list directly, as a refresh would, while Bob's
        // detail stays open.
        ChatManager.newInstance().onPersonalContactsList(0, 0, new java.util.ArrayList<>());
        topFragment().getView().findViewById(R.id.btn_favorite).performClick();
        assertTrue("Bob did not become a favourite", LoginTestSupport.idleUntil(() ->
                ContactCache.newCache().getFavoriteAccounts().stream().anyMatch(a -> "1002".equals(a.getExtension())), 10_000));
    }

    /**
     * Counts shown TextViews whose whole text equals text, searching every child of a ViewGroup; a
     * view that is not shown never matches, since isShown also checks its ancestors.
     */
    private static int count(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return 1;
        }
        int count = 0;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            count += count(((android.view.ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    @Test
    public void aContactMadeFavouriteIsListedInFavourites() {
        topFragment().getView().findViewById(R.id.btn_favorite).performClick();
        // A fixed 2-second wait gives the favourite request time to finish before the test leaves
        // the detail.
        LoginTestSupport.idleUntil(() -> false, 2_000);
        ContactsTestSupport.pressBack(activity);
        // Back returns to the contacts list, where the row of type account_favorites opens the
        // favourites screen.
        ContactsTestSupport.tapRow(root, ContactsAdapter.class, a -> "account_favorites".equals(a.getAccount_type()));

        assertTrue("Bob is not among the favourites", LoginTestSupport.idleUntil(() -> {
            View list = ContactsTestSupport.shownList(root, FavoriteAdapter.class);
            return list != null && shows(list, "Bob");
        }, 30_000));

        // its top bar holds back, the title, add and edit, each with a word, and the list lies below
        View screen = SettingsTestSupport.shown(activity, ContactFavoriteFragment.class).getView();
        View list = ContactsTestSupport.shownList(screen, FavoriteAdapter.class);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        int listTop = at[1];
        // Each of the four top-bar items must be shown, carry text or a content description, and
        // end above the list's top; the failure message is the resource name of the failing item.
        for (int id : new int[]{R.id.btn_back, R.id.tv_title, R.id.btn_add, R.id.btn_edit}) {
            View item = screen.findViewById(id);
            CharSequence word = item instanceof TextView ? ((TextView) item).getText() : item.getContentDescription();
            item.getLocationInWindow(at);
            assertTrue(item.getResources().getResourceEntryName(id), UiTestSupport.showsInWindow(item)
                    && word != null && word.length() > 0 && at[1] + item.getHeight() <= listTop);
        }
    }

    /**
     * Returns the last fragment the manager lists, which here is the detail opened by setUp's tap;
     * an empty list would throw.
     */
    private Fragment topFragment() {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * Unlike count, this matches a substring and returns at the first shown match found anywhere
     * in the tree.
     */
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
