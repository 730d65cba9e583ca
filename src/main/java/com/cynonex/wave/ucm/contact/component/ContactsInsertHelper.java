/*
 * Fills the device contacts provider with generated sample contacts, and adds photos to contacts
 * that have none, using image bytes read from a directory beside the app's cache. addContacts and
 * updateContactPhoto each start a new thread that takes the application context from UCMConfig and
 * runs the private worker of the same name. Both workers call photos, which loads up to five
 * images, and hand them out round-robin. Each generated contact is one raw contact row followed by
 * several data rows keyed by its raw contact id, so the raw contact must be inserted first. The
 * static arrays are read-only pools indexed modulo their length.
 */
package com.cynonex.wave.ucm.contact.component;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsInsertHelper {

    private static final String TAG = "ContactsInsertHelper";
    private static final boolean DEBUG = true;

    /**
     * Number of raw contacts the insert loop creates; with up to six data rows each, one full run
     * issues 2000 raw-contact inserts and at most 12000 data inserts.
     */
    private static final int NUMBER_COUNT = 2000;
    /**
     * Mobile numbers for the TYPE_MOBILE phone row; the pool repeats every nine contacts.
     */
    private static final String[] phones = {
            "13800000000",
            "13800000001",
            "13800000002",
            "13800000003",
            "13800000004",
            "13800000005",
            "13800000006",
            "13800000007",
            "13800000008"
    };

    /**
     * Home numbers for the TYPE_HOME phone row, picked with the same index as the mobile number,
     * so contact i gets the pair at position i % 9.
     */
    private static final String[] familyPhones = {
            "0571-88886666",
            "0571-88886667",
            "0571-88886668",
            "0571-88886669",
            "0571-88886670",
            "0571-88886671",
            "0571-88886672",
            "0571-88886673",
            "0571-88886674",
    };

    /**
     * Display names, paired by index with familyNames, which has the same length, so a contact's
     * display name and family name come from the same position.
     */
    private static final String[] names = {
            "王二",
            "张三",
            "李四",
            "王五",
            "赵六",
            "孙七",
            "周八",
            "吴九",
            "郑十"
    };

    private static final String[] familyNames = {
            "王",
            "张",
            "李",
            "王",
            "赵",
            "孙",
            "周",
            "吴",
            "郑"
    };

    private static final String[] emails = {
            "contact1@mail.example",
            "contact2@mail.example",
            "contact3@mail.example",
            "contact4@mail.example",
            "contact5@mail.example",
            "contact6@mail.example",
            "contact7@mail.example",
            "contact8@mail.example",
            "contact9@mail.example"
    };

    private static final String[] companyNames = {
            "悟空科技",
            "百度科技",
            "阿里科技",
            "腾讯科技",
            "字节跳动",
            "百度飞书",
            "阿里飞书",
            "腾讯飞书",
            "抖音科技"
    };

    /**
     * Job titles; this pool has ten entries while the others have nine, so the title drifts
     * against the rest: contact 9 gets names[0] with postNames[9], and contact 10 gets names[1]
     * with postNames[0].
     */
    private static final String[] postNames = {
            "技术经理",
            "技术工程师",
            "产品经理",
            "产品工程师",
            "运营经理",
            "运营工程师",
            "测试经理",
            "测试工程师",
            "设计经理",
            "设计工程师"
    };

    /**
     * Returns at once; the inserts run on a new background thread, so callers get no completion
     * signal or error.
     */
    public static void addContacts() {
        new Thread(() -> addContacts(UCMConfig.instance().getAppContext())).start();
    }

    /**
     * Inserts NUMBER_COUNT contacts one by one. The first failed raw-contact insert stops the loop
     * and leaves the contacts already written in place. An IOException can only come from photos,
     * before any insert, so on that failure nothing is written.
     */
    private static void addContacts(Context context) {
        try {
            byte[][] photos = photos(context);
            String displayName;
            long rawContactId;

            ContentResolver resolver = context.getContentResolver();
            Uri uri;
            // One ContentValues is reused for every row, so each row clears it first; otherwise
            // keys from the previous row would be carried into the next insert.
            ContentValues values = new ContentValues();
            for (int i = 0; i < NUMBER_COUNT; i++) {
                values.clear();
                // Inserting empty values creates a bare raw contact; the returned uri carries the
                // new id that every data row below must reference.
                uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                if (uri == null) {
                    L.d(TAG, "addContacts: insert is null.");
                    return;
                }

                rawContactId = ContentUris.parseId(uri);

                // A non-positive id cannot key the data rows, so the whole run stops here as well.
                if (rawContactId <= 0) {
                    L.d(TAG, "addContacts: contactId <=0");
                    return;
                }

                // Every pool is indexed with i modulo its own length; for i = 20 this gives
                // names[2] and familyNames[2].
                displayName = names[i % names.length];
                String familyName = familyNames[i % familyNames.length];

                values.clear();
                values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
                // The given name is stored empty, so the name row carries only the display name
                // and the family name.
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "");
                values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                // A photo row is added only when images were loaded and the chosen image is
                // non-empty; with three images, contacts 0, 1, 2 and 3 get images 0, 1, 2 and 0.
                if (photos != null && photos.length > 0 && photos[i % photos.length].length > 0) {
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photos[i % photos.length]);
                    resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                }

                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Email.DATA, emails[i % emails.length]);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                // The two phone rows share the Phone mime type and differ only in TYPE, which
                // gives each contact both a mobile and a home number.
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phones[i % phones.length]);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, familyPhones[i % familyPhones.length]);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                // Company and title go into one Organization row; their indexes use pools of nine
                // and ten entries.
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, companyNames[i % companyNames.length]);
                values.put(ContactsContract.CommonDataKinds.Organization.TITLE, postNames[i % postNames.length]);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                L.d(TAG, "addContacts: i = %d, contactId = %d", i, rawContactId);
            }

        } catch (IOException e) {
            // A failure to read the photo files is only printed; the thread then ends without
            // inserting anything.
            e.printStackTrace();
        }
    }

    /**
     * Reads up to the first five entries of a directory named chat_avatar_manager_disk, which sits
     * in the parent of the cache directory, and returns their full bytes in listing order. The
     * external cache is used if available, and the internal cache otherwise. Returns null when the
     * directory cannot be listed, and an empty array when it holds no files. A missing directory
     * is created, and if that succeeds the new empty directory yields an empty array.
     */
    private static byte[][] photos(Context context) throws IOException {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File imageCacheDir = new File(cacheDir.getParentFile(), "chat_avatar_manager_disk");

        if (!imageCacheDir.exists()) {
            // Only logs whether mkdirs succeeded; a failure shows up afterwards as a null listing.
            L.d(TAG, "getCacheDir: %b", imageCacheDir.mkdirs());
        }
        File[] photoFiles = imageCacheDir.listFiles();
        if (photoFiles != null) {
            List<byte[]> photos = new ArrayList<>();
            byte[] content;
            // listFiles gives no guaranteed order, so which five files are taken depends on the
            // file system.
            for (int i = 0, l = Math.min(5, photoFiles.length); i < l; i++) {
                File file = photoFiles[i];
                if (file.exists()) {
                    InputStream inputStream = new FileInputStream(file);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Each file is copied through a 4 MiB buffer into a memory stream, so a file
                    // of any size is read whole.
                    byte[] bytes = new byte[4194304];
                    int len;
                    while ((len = inputStream.read(bytes)) != -1) {
                        byteArrayOutputStream.write(bytes, 0, len);
                    }
                    content = byteArrayOutputStream.toByteArray();
                    photos.add(content);
                    byteArrayOutputStream.close();
                    inputStream.close();
                }
            }

            // Copies the list into a plain array so callers can index it modulo its length.
            byte[][] results = new byte[photos.size()][];
            for (int i = 0; i < photos.size(); i++) {
                results[i] = photos.get(i);
            }

            return results;
        }
        return null;
    }

    /**
     * Like addContacts, returns at once and does the work on a new thread.
     */
    public static void updateContactPhoto() {
        new Thread(() -> updateContactPhoto(UCMConfig.instance().getAppContext())).start();
    }

    /**
     * Inserts a photo for every structured-name row whose photo id reads 0, cycling through the
     * loaded images. It stops early with a log when the resolver is null, when no images load, or
     * when the query returns no cursor.
     */
    private static void updateContactPhoto(Application application) {
        ContentResolver contentResolver = application.getContentResolver();
        if (contentResolver == null) {
            L.d(TAG, "updateContactPhoto: resolver is null.");
            return;
        }


        try {
            byte[][] photos = photos(application);
            if (photos == null || photos.length == 0
            ) {
                L.e(TAG, "updateContactPhoto: photos is null.");
                return;
            }

            // The query returns one row per structured-name data row, so a raw contact with
            // several name rows is visited once per row.
            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.Contacts.PHOTO_ID
            }, ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
            if (cursor == null) {
                L.e(TAG, "updateContactPhoto: cursor is null.");
                return;
            }

            int rawContactId;
            int photoId;

            ContentValues contentValues = new ContentValues();
            Uri uri;
            // count advances only when a photo is inserted, so images go round-robin over the
            // contacts actually updated: with two images, the first, second and third updated
            // contacts get images 0, 1 and 0.
            int count = 0;
            while (cursor.moveToNext()) {
                rawContactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
                photoId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID));
                L.d(TAG, "updateContactPhoto: rawContactId = %d, photoId = %d", rawContactId, photoId);
                // A positive raw contact id is required to key the new photo row.
                if (rawContactId > 0 && photoId == 0) {
                    contentValues.clear();
                    contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    contentValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photos[count++ % photos.length]);
                    uri = contentResolver.insert(ContactsContract.Data.CONTENT_URI, contentValues);
                    L.d(TAG, "updateContactPhoto: insert = %s", uri);
                }
            }
            cursor.close();
        } catch (IOException e) {
            // Only the photo read throws IOException here; it is printed and logged, and nothing
            // is inserted.
            e.printStackTrace();
            L.e(TAG, "updateContactPhoto: catch %s", e.getMessage());
        }
    }
}
