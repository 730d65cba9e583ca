/*
 * Runs the personal address book through the UI. Each test logs in, opens the contacts tab and
 * taps its right tab until the add button is shown and enabled. Contacts are added and edited
 * through PersonalContactModifyActivity, which is built from the intent that home recorded and
 * filled in by submit. save then waits for the form to close with a Saved toast. listed reads the
 * list through positionOf, and shown finds a visible view by id, so each step acts on what the
 * screen currently shows.
 */
package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.UiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The user's personal address book on the contacts tab's right side: add, list, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PersonalContactsFragmentTest {

    /**
     * Set in setUp for each test; root is home's decor view, which shown and the list helpers
     * search.
     */
    private LoginTestSupport support;
    private HomeActivity home;
    private View root;

    @Before
    public void setUp() throws Exception {
        support = new LoginTestSupport();
        home = ContactsTestSupport.openContactsTab(support);
        root = home.getWindow().getDecorView();
        // The right tab of the contacts table view is the one that opens the personal contacts.
        View rightTab = home.findViewById(R.id.contact_table_view).findViewById(R.id.tab_miss);
        // The tab is clicked again on each poll, for up to 20 s, until the add button is both
        // shown and enabled.
        assertTrue("no personal contacts tab", LoginTestSupport.idleUntil(() -> {
            rightTab.performClick();
            View add = shown(root, R.id.btn_add);
            return add != null && add.isEnabled();
        }, 20_000));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void anAddedContactIsListed() {
        ImageView add = (ImageView) shown(root, R.id.btn_add);
        // The add button must be visible in the window and carry a picture, not merely exist.
        assertTrue("the add button shows no picture", UiTestSupport.showsInWindow(add) && add.getDrawable() != null);
        add.performClick();
        // The add click only records the form's intent; save builds and fills that form.
        save(shadowOf(home).getNextStartedActivity(), "Dana", "5550102");

        assertTrue("Dana is not listed", LoginTestSupport.idleUntil(() -> listed("Dana"), 30_000));
        // A listed item is not enough here: rowsDrawn also needs the list and its first row to
        // have a height.
        assertTrue("the personal contacts draw no row", LoginTestSupport.idleUntil(
                () -> ContactsTestSupport.rowsDrawn(root, ContactsAdapter.class), 30_000));
    }

    @Test
    public void anEditedContactShowsItsNewNameAndADeletedOneGoes() {
        shown(root, R.id.btn_add).performClick();
        save(shadowOf(home).getNextStartedActivity(), "Erin", "5550103");
        ContactsTestSupport.tapRow(root, ContactsAdapter.class, a -> "Erin".equals(a.getFirstName()));

        // This click records the edit form's intent; a null phone keeps the existing number while
        // the name changes to Fay.
        shown(root, R.id.btn_favorite).performClick();
        save(shadowOf(home).getNextStartedActivity(), "Fay", null);
        assertTrue("the detail does not show the new name", LoginTestSupport.idleUntil(
                () -> "Fay".contentEquals(((android.widget.TextView) shown(root, R.id.tv_name)).getText()), 30_000));

        shown(root, R.id.btn_delete).performClick();
        // The delete click opens a confirm dialog, and its ok button is tapped once that dialog
        // exists.
        LoginTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 30_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        // completeBack is true only after the detail has asked to finish, and it then pops the
        // fragment; polling it waits for the deletion to close the detail.
        assertTrue("the detail did not close", LoginTestSupport.idleUntil(() -> ContactsTestSupport.completeBack(home), 30_000));
        // The add button being shown again shows the list is back in view, and Fay must be missing
        // from it.
        assertTrue("Fay is still listed", LoginTestSupport.idleUntil(
                () -> shown(root, R.id.btn_add) != null && !listed("Fay"), 30_000));
    }

    @Test
    public void aContactNamedLikeAnExistingOneIsRefused() {
        shown(root, R.id.btn_add).performClick();
        save(shadowOf(home).getNextStartedActivity(), "Gail", "5550104");
        assertTrue(LoginTestSupport.idleUntil(() -> listed("Gail"), 30_000));

        shown(root, R.id.btn_add).performClick();
        // Lower-case gail against the listed Gail; submit is used instead of save, as this form is
        // expected to stay open.
        Activity form = submit(shadowOf(home).getNextStartedActivity(), "gail", "5550105");
        assertTrue(UiTestSupport.toastShows("This contact already exists"));
        assertFalse(form.isFinishing());
    }

    /** Fills the contact form that the intent opens and taps save. */
    private Activity submit(Intent form, String firstName, String phone) {
        assertNotNull("the contact form did not open", form);
        // Built from the recorded intent, then set up and made visible, so the fields and the menu
        // button exist.
        Activity activity = Robolectric.buildActivity(PersonalContactModifyActivity.class, form).setup().visible().get();
        ((EditText) activity.findViewById(R.id.edt_contact_first_name)).setText(firstName);
        // A null phone leaves that field as the form filled it.
        if (phone != null) {
            ((EditText) activity.findViewById(R.id.edt_contact_phone_number)).setText(phone);
        }
        // tv_menu serves as the save button.
        activity.findViewById(R.id.tv_menu).performClick();
        return activity;
    }

    /** Saves the form; it closes once the server took the contact. */
    private void save(Intent form, String firstName, String phone) {
        Activity activity = submit(form, firstName, phone);
        // The form closing is the sign that the server took the contact; the toast is checked
        // after that.
        assertTrue("the form did not close", LoginTestSupport.idleUntil(activity::isFinishing, 30_000));
        assertEquals("Saved", UiTestSupport.latestToastText());
    }

    /**
     * An exact, case-sensitive match on first name against the items of the shown ContactsAdapter
     * list.
     */
    private boolean listed(String firstName) {
        return ContactsTestSupport.positionOf(root, ContactsAdapter.class, a -> firstName.equals(a.getFirstName())) >= 0;
    }

    /**
     * Searches the view tree depth first and returns the first shown view with the id, so hidden
     * views with the same id elsewhere are passed over.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
