/*
 * Installs a fake contacts provider under the ContactsContract authority and grants READ_CONTACTS,
 * then starts PhoneContactsActivity and checks that its list shows the provider's one contact with
 * its number. The provider answers a query on the Data URI with two rows for contact id 7: a name
 * row and a mobile phone row. Any other URI gets the same columns with no rows.
 */
package com.cynonex.wave.ucm.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.LoginTestSupport;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsActivityTest {

    /** The device's address book, one contact with a name row and a mobile number row. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The data1 to data3 columns mean different things per MIME type: display, given and
            // family name on a name row, and number, type and label on a phone row.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                    ContactsContract.Contacts.DISPLAY_NAME, "data1", "data2", "data3"});
            // Only the Data table holds the contact; a query on any other URI gets an empty
            // cursor, not null.
            if (ContactsContract.Data.CONTENT_URI.equals(uri)) {
                cursor.addRow(new Object[]{7L, StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", "Ann Lee", "Ann", "Lee"});
                cursor.addRow(new Object[]{7L, Phone.CONTENT_ITEM_TYPE, "Ann Lee", "555 0101", Phone.TYPE_MOBILE, null});
            }
            return cursor;
        }

        /**
         * Type lookups and writes return null or zero and leave the rows unchanged.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsScreenListsTheDeviceAddressBook() {
        // Registered before the activity is built, so the screen's first query reaches
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        PhoneContactsActivity activity = Robolectric.buildActivity(PhoneContactsActivity.class).setup().visible().get();
        // A one-element array lets the lambda hand the found view out, because locals it captures
        // must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        // Polls for up to 30 seconds until the recycler view exists and its adapter holds at least
        // one row.
        assertTrue(LoginTestSupport.idleUntil(() -> {
            list[0] = activity.findViewById(R.id.recyclerView);
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        }, 30_000));

        UCMContactInfo ann = ((UCMContactsListAdapter) list[0].getAdapter()).getItem(0);
        assertEquals("Ann Lee", ann.getDisplayName());
        // The provider stores "555 0101", so this expects the list to hold the number with the
        // space removed.
        assertEquals("5550101", ann.getPhoneNumber());
    }
}
