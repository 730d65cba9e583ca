/*
 * Robolectric tests of the contacts tab against a test server that holds Bob at 1002 and Carol at
 * 1003. Each test adds the LDAP entries, departments or users it needs before the tab opens, then
 * polls with LoginTestSupport.idleUntil and reads rows through the adapters of the shown lists:
 * ContactsAdapter for the company directory, UCMSearchAdapter for search results, and
 * UCMDepartmentAdapter for department and phonebook pages. Department pages and the company list
 * are measured and laid out at 1080 by 1920 before they are read, so their rows exist as child
 * views that can be found and clicked.
 */
package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartmentAdapter;
import com.cynonex.wave.ucm.ui.setting.MeFragment;
import com.cynonex.wave.ucm.ui.setting.SettingContactSortRuleFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsFragment;
import com.cynonex.wave.ucm.ui.setting.SettingsTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The contacts tab lists the server's directory and searches it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UCMContactsFragmentTest {

    private LoginTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        support.server.addUser("bob", "pw-2", "1002", "Bob");
        support.server.addUser("carol", "pw-3", "1003", "Carol");
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void directoryFromTheServerIsListed() {
        View root = ContactsTestSupport.openContactsTab(support).getWindow().getDecorView();
        // A position of zero or more means the adapter holds a matching row; rowsDrawn then checks
        // that the screen actually draws rows.
        assertTrue("Bob is not listed", LoginTestSupport.idleUntil(
                () -> ContactsTestSupport.positionOf(root, ContactsAdapter.class, a -> "1002".equals(a.getExtension())) >= 0, 20_000));
        assertTrue("the directory draws no row", LoginTestSupport.idleUntil(
                () -> ContactsTestSupport.rowsDrawn(root, ContactsAdapter.class), 20_000));
        // The A-Z bar stands beside the rows, not over them, and the list ends above the tab bar.
        RecyclerView list = ContactsTestSupport.shownList(root, ContactsAdapter.class);
        View letters = root.findViewById(R.id.sectionBar);
        int[] listAt = new int[2];
        int[] barAt = new int[2];
        // Index 0 is x here: the list's right edge, x plus width, must not pass the left edge of
        // the A-Z bar.
        list.getLocationInWindow(listAt);
        letters.getLocationInWindow(barAt);
        assertTrue("the A-Z bar lies over the rows", letters.getWidth() > 0 && listAt[0] + list.getWidth() <= barAt[0]);
        // barAt is reused for the tab bar, and index 1 is y, so the list's bottom must not reach
        // below the tab bar's top.
        root.findViewById(R.id.main_table_bar).getLocationInWindow(barAt);
        assertTrue("the list runs under the tab bar", listAt[1] + list.getHeight() <= barAt[1]);
    }

    /**
     * The Company and Personal tabs stand on the top bar's own background before any search, and
     * the company list's search box says what it searches.
     */
    @Test
    public void theTabsHaveTheirBarBehindThemAndTheCompanySearchHasItsHint() {
        View root = ContactsTestSupport.openContactsTab(support).getWindow().getDecorView();
        assertTrue("the directory draws no row", LoginTestSupport.idleUntil(
                () -> ContactsTestSupport.rowsDrawn(root, ContactsAdapter.class), 20_000));
        assertNotNull("the tabs stand on no background", root.findViewById(R.id.contact_fragment_top).getBackground());
        // String.valueOf turns a missing hint into "null", so a box with no hint fails the
        // comparison instead of throwing.
        assertEquals(root.getContext().getString(R.string.contact_search_company), String.valueOf(shownSearchBox(root).getHint()));
    }

    /**
     * Each person is listed once, in the directory and in its search (the LDAP phonebook holds its
     * own entries, here one); a name searched lists only that contact.
     */
    @Test
    public void eachPersonIsListedOnceAndSearchingANameListsOnlyThatContact() {
        // The phonebook entry uses an extension that neither user has, so it cannot change the
        // counts for 1002 and 1003.
        support.server.addLdapEntry("2001", "Front desk");
        HomeActivity activity = ContactsTestSupport.openContactsTab(support);
        View root = activity.getWindow().getDecorView();
        // the phonebook's entry shows once the LDAP answer is in
        assertTrue("the LDAP entry is not listed", LoginTestSupport.idleUntil(
                () -> ContactsTestSupport.positionOf(root, ContactsAdapter.class, a -> "2001".equals(a.getExtension())) >= 0, 30_000));
        // Waiting for the LDAP entry first means the list is complete, so exactly one row each for
        // Bob and Carol shows that no one is listed twice.
        assertEquals(1, count(root, ContactsAdapter.class, "1002"));
        assertEquals(1, count(root, ContactsAdapter.class, "1003"));
        EditText search = shownSearchBox(root);
        // requestFocus must return true: the box has to be focusable and shown before text is
        // typed into it.
        assertTrue("the search box takes no focus", search.requestFocus());
        search.setText("bob");

        assertTrue("Bob is not found", LoginTestSupport.idleUntil(
                () -> ContactsTestSupport.positionOf(root, UCMSearchAdapter.class, a -> "1002".equals(a.getExtension())) >= 0, 30_000));
        assertEquals(1, count(root, UCMSearchAdapter.class, "1002"));
        // positionOf gives -1 here, meaning no search row has Carol's extension.
        assertEquals(-1, ContactsTestSupport.positionOf(root, UCMSearchAdapter.class, a -> "1003".equals(a.getExtension())));
    }

    /** How many rows of the shown list of that adapter are the contact with this extension. */
    private static int count(View root, Class<?> adapterType, String extension) {
        RecyclerView list = ContactsTestSupport.shownList(root, adapterType);
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Object item = list.getAdapter() instanceof ContactsAdapter ? ((ContactsAdapter) list.getAdapter()).getItem(i)
                    : ((UCMSearchAdapter<?>) list.getAdapter()).getItem(i);
            if (item instanceof UCMContactAccount && extension.equals(((UCMContactAccount) item).getExtension())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void departmentsFromTheServerAreListedAndOpenToTheirMembers() {
        // The third argument is the parent id, so Regional's parent is 7, which is Sales; Bob is
        // placed in Sales and Carol in Regional.
        support.server.addDepartment(7, "Sales", 0);
        support.server.addDepartment(8, "Regional", 7);
        support.server.setDepartment("bob", 7);
        support.server.setDepartment("carol", 8);
        HomeActivity activity = ContactsTestSupport.openContactsTab(support);
        View root = activity.getWindow().getDecorView();
        ContactsTestSupport.tapRow(root, ContactsAdapter.class,
                a -> "account_depart".equals(a.getAccount_type()) && "Sales".equals(a.getFirstName()));

        // Both checks lay the page out again each round; "Regional (1)" is the label the test
        // expects for the sub-department that holds only Carol.
        assertTrue("the department does not list Bob and its sub-department", LoginTestSupport.idleUntil(
                () -> shows(laidOutDepartment(root), "Bob") && shows(laidOutDepartment(root), "Regional (1)"), 30_000));

        RecyclerView list = laidOutDepartment(root);
        // Only rows that have been laid out exist as children, so this loop relies on the layout
        // just done; each child showing the label is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Regional (1)")) {
                list.getChildAt(i).performClick();
            }
        }
        assertTrue("the sub-department does not list Carol", LoginTestSupport.idleUntil(
                () -> shows(laidOutDepartment(root), "Carol"), 30_000));
    }

    /** A department that the server lists as its own parent is named and opens to its members. */
    @Test
    public void aDepartmentThatIsItsOwnParentOpensToItsMembers() {
        // Department 7 names itself as its parent, and the test expects it to still get its name
        // and open to Bob.
        support.server.addDepartment(7, "Sales", 7);
        support.server.setDepartment("bob", 7);
        View root = ContactsTestSupport.openContactsTab(support).getWindow().getDecorView();
        // The finally block clears the cache even when an assertion fails.
        try {
            assertTrue("the department gets no name", LoginTestSupport.idleUntil(
                    () -> ContactCache.newCache().getDepartmentNames(7).contains("Sales"), 30_000));
            ContactsTestSupport.tapRow(root, ContactsAdapter.class,
                    a -> "account_depart".equals(a.getAccount_type()) && "Sales".equals(a.getFirstName()));

            assertTrue("the department does not list Bob", LoginTestSupport.idleUntil(
                    () -> shows(laidOutDepartment(root), "Bob"), 30_000));
        } finally {
            // as a logout does: the cache keeps Sales as the root department for the next test
            ContactCache.newCache().clear();
        }
    }

    @Test
    public void searchingADepartmentForANumberNoContactHoldsOffersThatNumber() {
        support.server.addDepartment(7, "Sales", 0);
        support.server.setDepartment("bob", 7);
        View root = ContactsTestSupport.openContactsTab(support).getWindow().getDecorView();
        ContactsTestSupport.tapRow(root, ContactsAdapter.class,
                a -> "account_depart".equals(a.getAccount_type()) && "Sales".equals(a.getFirstName()));
        assertTrue("the department does not open", LoginTestSupport.idleUntil(() -> laidOutDepartment(root) != null, 30_000));
        // The search box belongs to the department page, which is the parent of its list.
        View screen = (View) laidOutDepartment(root).getParent();
        EditText search = screen.findViewById(R.id.edit_search);
        assertTrue("the search box takes no focus", search.requestFocus());
        search.setText("1009");

        assertTrue("the number is not offered", LoginTestSupport.idleUntil(() -> {
            // Laying out again each round lets the search results get drawn before they are read.
            laidOutDepartment(root);
            // No contact has 1009, so a row showing it is the typed number offered by itself.
            return shows(screen.findViewById(R.id.searchRecyclerView), "1009");
        }, 30_000));
    }

    /** An entry of the LDAP phonebook, tapped in the phonebook's list, opens its detail. */
    @Test
    public void anLdapEntryOpensItsDetail() {
        support.server.addLdapEntry("2002", "Night Porter");
        HomeActivity home = ContactsTestSupport.openContactsTab(support);
        View root = home.getWindow().getDecorView();
        // The account_ldap row opens the phonebook's list, which laidOutDepartment finds because
        // it also uses UCMDepartmentAdapter.
        ContactsTestSupport.tapRow(root, ContactsAdapter.class, a -> "account_ldap".equals(a.getAccount_type()));
        assertTrue("the entry is not listed", LoginTestSupport.idleUntil(() -> shows(laidOutDepartment(root), "Night Porter"), 30_000));
        RecyclerView list = laidOutDepartment(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Night Porter")) {
                list.getChildAt(i).performClick();
            }
        }
        // Robolectric records started intents instead of launching them; the failure message adds
        // the latest toast to explain a missing detail.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("no detail: " + UiTestSupport.latestToastText(), new ComponentName(home, ContactDetailActivity.class),
                detail == null ? null : detail.getComponent());
        // The recorded intent is used to build the activity, so the detail receives the same
        // extras that the tap put in it.
        View screen = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().visible().get()
                .getWindow().getDecorView();
        assertTrue("the detail does not name the entry", LoginTestSupport.idleUntil(() -> shows(screen, "Night Porter"), 30_000));
        assertTrue("the detail does not show the number", shows(screen, "2002"));
    }

    /** The shown department list as the screen lays it out at a phone's size, or null. */
    private static RecyclerView laidOutDepartment(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return ContactsTestSupport.shownList(root, UCMDepartmentAdapter.class);
    }


    /**
     * Me, Settings, Contact sort order, Last name first: the company list names Gina Holt, whom the
     * server holds as first and last name, "Holt Gina".
     */
    @Test
    public void lastNameFirstNamesTheContactsLastNameFirst() {
        // The server holds the full name "Gina Holt", and after Last name first is chosen the row
        // is expected to read "Holt Gina".
        support.server.addUser("gina", "pw-4", "1004", "Gina Holt");
        HomeActivity home = ContactsTestSupport.openContactsTab(support);
        View root = home.getWindow().getDecorView();
        assertTrue("Gina is not listed", LoginTestSupport.idleUntil(() -> ContactsTestSupport.positionOf(root,
                ContactsAdapter.class, a -> "1004".equals(a.getExtension())) >= 0, 20_000));
        MeFragment me = SettingsTestSupport.openMe(home);
        // Goes through Me, Settings, and then Contact sort order to the Last name first choice.
        me.getView().findViewById(R.id.row_me_settings).performClick();
        SettingsTestSupport.shown(home, SettingsFragment.class).getView()
                .findViewById(R.id.row_settings_contact_sort_rule).performClick();
        SettingsTestSupport.shown(home, SettingContactSortRuleFragment.class).getView()
                .findViewById(R.id.tv_rule_last_name).performClick();
        // the list hears of the new rule after the contact cache's 500 ms debounce, and rebinds the rows it shows
        LoginTestSupport.idleUntil(() -> false, 1_000);
        // Tapping the contacts tab in the main bar brings the company list back after the settings
        // screens.
        home.findViewById(R.id.contacts_layout).performClick();
        assertTrue("the list still names Gina first name first",
                LoginTestSupport.idleUntil(() -> laidOutRowsShow(root, "Holt Gina"), 20_000));
    }

    /** Whether the company list, laid out at a phone's size, shows a row with the text. */
    private static boolean laidOutRowsShow(View root, String text) {
        // Only the list itself is laid out here, and a list that is not shown gives false instead
        // of throwing.
        RecyclerView list = ContactsTestSupport.shownList(root, ContactsAdapter.class);
        if (list == null) {
            return false;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return shows(list, text);
    }

    /**
     * Unlike the detail test's helper, this needs the whole text to match, and a null view, such
     * as laidOutDepartment can return, gives false.
     */
    private static boolean shows(View view, String text) {
        if (view == null) {
            return false;
        }
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Climbs from the shown company list through its parents until one contains search_edit, so
     * the box found belongs to that list's screen; a search_edit must exist in some ancestor.
     */
    private static EditText shownSearchBox(View root) {
        View list = ContactsTestSupport.shownList(root, ContactsAdapter.class);
        View view = list;
        while (view.findViewById(R.id.search_edit) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.search_edit);
    }
}
