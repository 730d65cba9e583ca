/*
 * Wraps the Android contacts provider for this app's dialer code. It deletes and stars contacts,
 * looks up a contact by phone number or SIP address, loads contact photos, and builds lists of
 * ContentProviderOperation that add, update or delete phone and SIP data rows. getContactsPhoneMap
 * with force set rebuilds a static in-memory cache of all phone and SIP rows, along with maps from
 * number to name, SIP number to name, and number to contact id. The by-number name getters only
 * read those maps, so they return null until a forced load has run. The add, update and delete
 * builders only append to a list the caller owns, and nothing is written until the caller applies
 * that batch.
 */
package com.cynonex.wave.ucm.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.contact.local.BitmapUtil;
import com.garnelio.common.Log;
import com.garnelio.common.PhoneNumberUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state is static, so the cache lists and maps below are shared by every caller in the
 * process.
 */
public class ContactsDao {
    /**
     * Keys of the per-contact maps that the lookups and the cache return. Callers read values by
     * these exact strings.
     */
    public static final String ID = "id";
    public static final String DATE = "date";
    public static final String CONTACT_NUMBER = "contacts_number";
    public static final String CONTACT_NAME = "contacts_name";
    public static final String CONTACT_DISPLAY_NUMBER = "contacts_display_number";
    public static final String CONTACT_NORMALIZE_NUMBER = "normalize_number";
    public static final String CONTACT_ID = "contact_id";
    public static final String CONTACT_T9KEY = "t9key";
    public static final String CONTACT_T9KEY_FIRST_LETTER = "t9keyfl";//只包含名称首字母的t9 key
    public static final String CONTACT_RINGTONE = "contacts_ringtone";
    public static final String ICON = "icon";
    public static final String IS_EXTERNAL = "is_external";
    public static final String IS_COMPANY_CONFERENCE = "is_company_conference";
    public static final String IS_COMPANY_VIDEO_CONFERENCE = "is_company_video_conference";
    public static final String IS_COMPANY_LDAP = "is_company_ldap";
    public static final String IS_FROM_HISTORY = "is_from_history";
    public static final String IS_FROM_LOCAL_HISTORY = "is_from_local_history";
    public static final String STATUS_RES = "status_res";
    public static final String COMPANY_CONTACT_OFFLINE = "company_contact_offline";
    public static final String PHOTO_ID = "photo_id";
    public static final String PHOTO_URI = "photo_uri";
    public static final String ACCOUNT_INDEX = "account_index";
    @Deprecated
    public static final String AVATAR_CONFIG = "avatar_config";
    public static final String MEDIA_TYPE = "media_type";
    public static final String UCM_ACCOUNT = "ucm_account";
    /**
     * Rows from the last forced getContactsPhoneMap, one per distinct normalized number. Only that
     * method clears and refills this list.
     */
    private static final List<Map<String, Object>> mContactDataList = new ArrayList<Map<String, Object>>();
    /**
     * Maps both the space-stripped number and its normalized form to the display name, so a lookup
     * by either spelling finds it.
     */
    private static final Map<String, String> mNumberNameMap = new HashMap<String, String>();
    /**
     * Filled the same way as the name map, but only from SIP address rows.
     */
    private static final Map<String, String> mSipNumberNameMap = new HashMap<String, String>();
    /**
     * Maps a number, in raw and normalized form, to its contact id. It is used together with the
     * name map to tag the entries passed in to getContactsPhoneMap.
     */
    private static final Map<String, Long> mNumberContactIdMap = new HashMap<String, Long>();
    //手机通讯录所有电话类型
    public static final List<EditType> mPhoneTypeList = new ArrayList<>();

    /**
     * Does a linear search of the phone type table by provider TYPE value. It returns null for a
     * null type or for one not in the table; for example, Phone.TYPE_HOME finds the second entry.
     * The comparison unboxes type to int.
     */
    public static EditType getPhoneEditType(Integer type) {
        if (type != null) {
            for (EditType editType : mPhoneTypeList) {
                if (editType.rawValue == type) {
                    return editType;
                }
            }
        }
        return null;
    }

    static {
        // The order here sets each entry's index, because buildPhoneType takes the current list
        // size: TYPE_MOBILE gets 0, TYPE_HOME gets 1, and so on through 21 entries. Every type
        // except mobile, home, work, other and custom is flagged secondary. Only TYPE_CUSTOM has a
        // custom column, the LABEL column that holds its free-text name.
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_MOBILE));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_HOME));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_WORK));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_FAX_WORK).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_FAX_HOME).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_PAGER).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_OTHER));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_CUSTOM).setCustomColumn(CommonDataKinds.Phone.LABEL));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_CALLBACK).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_CAR).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_COMPANY_MAIN).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_ISDN).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_MAIN).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_OTHER_FAX).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_RADIO).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_TELEX).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_TTY_TDD).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_WORK_MOBILE).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_WORK_PAGER).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_ASSISTANT).setSecondary(true));
        mPhoneTypeList.add(buildPhoneType(CommonDataKinds.Phone.TYPE_MMS).setSecondary(true));
    }

    /**
     * The index is the list size at call time, so it matches the entry's position only if the
     * result is added right away, as the static block does. The label resource is the platform's
     * standard label for the type.
     */
    protected static EditType buildPhoneType(int rawValue) {
        return new EditType(mPhoneTypeList.size(), rawValue,
                CommonDataKinds.Phone.getTypeLabelResource(rawValue));
    }

    /**
     * Describes one phone type. rawValue is the provider TYPE value, and either labelRes or
     * labelString supplies the display label. Both constructors start specificMax at -1. equals
     * and hashCode use only rawValue, so two entries with the same type but different labels are
     * equal and collide in sets and maps.
     */
    public static class EditType {
        public int rawValue;
        public int labelRes;
        public String labelString;
        public int index;
        public boolean secondary;
        public int specificMax;
        public String customColumn;

        /**
         * Used for types with a literal label instead of a resource. labelRes and index stay 0, so
         * getLabel returns labelString.
         */
        public EditType(int rawValue, String labelString) {
            this.rawValue = rawValue;
            this.labelString = labelString;
            this.specificMax = -1;
        }

        public EditType(int index, int rawValue, int labelRes) {
            this.index = index;
            this.rawValue = rawValue;
            this.labelRes = labelRes;
            this.specificMax = -1;
        }

        /**
         * The setters return this so they can chain after the constructor, as in the static table.
         */
        public EditType setSecondary(boolean secondary) {
            this.secondary = secondary;
            return this;
        }

        public EditType setSpecificMax(int specificMax) {
            this.specificMax = specificMax;
            return this;
        }

        public EditType setCustomColumn(String customColumn) {
            this.customColumn = customColumn;
            return this;
        }

        /**
         * A positive labelRes takes precedence. Otherwise labelString is returned, which is null
         * for entries built by the three-argument constructor with a resource of 0.
         */
        public String getLabel(Context context) {
            if (labelRes > 0) {
                return context.getString(labelRes);
            } else {
                return labelString;
            }
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof EditType) {
                EditType other = (EditType) object;
                return other.rawValue == rawValue;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return rawValue;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " rawValue=" + rawValue + " labelRes=" + labelRes
                    + " secondary=" + secondary + " specificMax=" + specificMax
                    + " customColumn=" + customColumn;
        }
    }

    /**
     * Deletes the aggregate contact through the Contacts URI. It returns true only if the provider
     * reports at least one deleted row, and false on any exception.
     */
    public static boolean deleteContact(Context context, long contactId) {
        try {
            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            return context.getContentResolver().delete(uri, null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for an empty list; otherwise it returns true only if every batch applied
     * without throwing. ids must not be null. After one batch fails, result stays false, but the
     * later batches still run. Example: 1000 ids are sent as batches of 490, 490 and 20.
     */
    public static boolean deleteContacts(Context context, List<Long> ids) {
        boolean result = false;
        if (ids.size() > 0) {
            result = true;
            int count = 0;
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (long id : ids) {
                ops.add(ContentProviderOperation
                        .newDelete(
                                ContentUris.withAppendedId(Contacts.CONTENT_URI, id))
                        .build());
                count++;
                // apply the deletions in batches of 490
                if (count >= 490) {
                    boolean temp = deleteContactsIndb(context, ops);
                    if (result) {
                        result = temp;
                    }
                    // Starts the next batch empty so the same contacts are not queued again.
                    ops.clear();
                    count = 0;
                }
            }
            // Flushes the last, partial batch; it is skipped when the count was an exact multiple
            // of 490.
            if (count > 0) {
                boolean temp = deleteContactsIndb(context, ops);
                if (result) {
                    result = temp;
                }
            }
        }
        return result;
    }

    /**
     * Applies one batch under the contacts authority. Success means only that applyBatch returned
     * without throwing. An empty list gives false without any call.
     */
    private static boolean deleteContactsIndb(Context context,
                                              ArrayList<ContentProviderOperation> ops) {
        boolean isSuccess = false;
        if (ops.size() > 0) {
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                        ops);
                isSuccess = true;
            } catch (Exception e) {
                Log.e("Exceptoin deleteContacts: " + e.getMessage());
            }
        }

        return isSuccess;
    }

    /**
     * Writes STARRED to every raw contact whose contact_id matches, so all raw contacts under one
     * aggregate get the same value. It returns true when at least one row changed, and false when
     * none changed or an exception occurred.
     */
    public static boolean changeFavouriteContact(Context context, long contactId, int starred) {
        boolean isSuccess = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put(Contacts.STARRED, starred);
            int ret = context.getContentResolver().update(RawContacts.CONTENT_URI, cv,
                    RawContacts.CONTACT_ID + " =? ", new String[]{"" + contactId});
            isSuccess = ret > 0 ? true : false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Reads STARRED for the aggregate contact. Only the value 1 counts as starred; a missing
     * contact or an error gives false.
     */
    public static boolean isStarred(Context context, long contactId) {
        boolean isFavourite = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{
                    Contacts.STARRED
            }, Contacts._ID + " =? ", new String[]{
                    "" + contactId
            }, null);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(0);
                if (status == 1) {
                    isFavourite = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isFavourite;
    }

    /**
     * No query runs here; the value comes from the cache built by a forced getContactsPhoneMap.
     * The result is null before that load, or when the number matches neither the stored
     * space-stripped form nor the stored normalized form.
     */
    public static String getContactNameByPhoneNumber(Context ctx, String phoneNumber) {
        return mNumberNameMap.get(phoneNumber);
    }

    /**
     * Works like the name lookup, but finds only numbers that came from SIP address rows.
     */
    public static String getDisplayNameBySipNumber(Context ctx, String phoneNumber) {
        return mSipNumberNameMap.get(phoneNumber);
    }

    /**
     * With force set and a non-null context, it clears all four caches, rebuilds them from one
     * query over phone and SIP data rows, and broadcasts a data-changed intent to this package.
     * Without force, it returns a copy of the existing cache. In both cases, each entry of
     * informationList whose number is a cache key gets the cached name and contact id written into
     * it in place.
     */
    public static List<Map<String, Object>> getContactsPhoneMap(Context ctx,
                                                                List<Map<String, Object>> informationList, boolean force) {
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        if (ctx != null && force) {
            // Clearing happens before the query, so a failed query leaves the caches empty rather
            // than holding the previous data.
            mContactDataList.clear();
            mNumberNameMap.clear();
            mNumberContactIdMap.clear();
            mSipNumberNameMap.clear();
            Cursor cursor = null;
            try {
                // The selection keeps only phone and SIP address rows. DATA1 holds the number for
                // phone rows and the address for SIP rows, which is why DATA1 is read below
                // instead of a type-specific column.
                cursor = ctx.getContentResolver().query(Data.CONTENT_URI, new String[]{
                                Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER, Phone.MIMETYPE,
                                Phone.PHOTO_ID, Phone.PHOTO_URI, Phone._ID}, Phone.MIMETYPE + "='"
                                + Phone.CONTENT_ITEM_TYPE + "'" + " OR " + Phone.MIMETYPE + "='"
                                + SipAddress.CONTENT_ITEM_TYPE + "'",
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Removes duplicates by normalized number across the whole cursor. The first
                    // row with a given normalized form wins, whether it is a phone or a SIP row,
                    // and later rows with that form are skipped entirely, name included. For
                    // example, of two rows that normalize to the same string, only the earlier one
                    // is cached.
                    Set<String> normalSet = new HashSet<>();
                    do {
                        String number = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                        String contentType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));

                        if (!TextUtils.isEmpty(number)) {
                            // Trims the number and then removes every space, so "555 0100" is
                            // cached as "5550100".
                            number = number.trim().replaceAll(" ", "");
                            String thisNormalize = PhoneNumberUtils.normalizeNumberF(number);
                            if (normalSet.add(thisNormalize)) {
                                String name = cursor.getString(cursor
                                        .getColumnIndex(Phone.DISPLAY_NAME));

                                long phoneId = cursor.getLong(cursor
                                        .getColumnIndex(Phone._ID));
                                long contactId = cursor.getLong(cursor
                                        .getColumnIndex(Phone.CONTACT_ID));
                                long photoId = cursor.getLong(cursor
                                        .getColumnIndex(Phone.PHOTO_ID));
                                String photoUri = cursor.getString(cursor
                                    .getColumnIndex(Phone.PHOTO_URI));
                                // Both spellings become keys so that a lookup by either one hits.
                                // A later kept row whose key equals an earlier row's key
                                // overwrites that earlier entry.
                                mNumberNameMap.put(number, name);
                                mNumberNameMap.put(thisNormalize, name);
                                if (SipAddress.CONTENT_ITEM_TYPE.equals(contentType)) {
                                    mSipNumberNameMap.put(number,  name);
                                    mSipNumberNameMap.put(thisNormalize, name);
                                }
                                mNumberContactIdMap.put(number, contactId);
                                mNumberContactIdMap.put(thisNormalize, contactId);
                                // A nameless contact falls back to its number for display and for
                                // the T9 keys. The name maps were already filled with the null or
                                // empty name by this point.
                                if (TextUtils.isEmpty(name)) {
                                    name = number;
                                }
                                String t9key = ContactLocaleUtils.convertToT9(name);
                                String t9keyfl = ContactLocaleUtils.getT9FistLetter(name);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put(CONTACT_ID, contactId);
                                map.put(ID, phoneId);
                                map.put(CONTACT_NAME, name);
                                map.put(CONTACT_NUMBER, number);
                                map.put(PHOTO_ID, photoId);
                                map.put(PHOTO_URI, photoUri);
                                map.put(CONTACT_NORMALIZE_NUMBER, number);
                                // Null T9 keys become empty strings, so readers of the map can
                                // match on them without null checks.
                                map.put(CONTACT_T9KEY, null == t9key ? "" : t9key);
                                map.put(CONTACT_T9KEY_FIRST_LETTER, null == t9keyfl ? "" : t9keyfl);
                                mContactDataList.add(map);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Sent after every forced reload, even if the query threw, and limited to this app's
            // package.
            Intent intent = new Intent("com.cynonex.wave.sdk.action.contacts_data_changed");
            intent.setPackage(ctx.getPackageName());
            ctx.sendBroadcast(intent);
        }
        // Copies the list so callers can change it without touching the cache; the map objects
        // inside are still shared.
        dataList.addAll(mContactDataList);
        if (informationList != null) {
            for (Map<String, Object> log : informationList) {
                String number = (String) log.get(CONTACT_NUMBER);
                if (!TextUtils.isEmpty(number)) {
                    String name = mNumberNameMap.get(number);
                    Object contactIdObj = mNumberContactIdMap.get(number);
                    // Only entries found in both maps are updated; an entry whose cached name is
                    // empty or null is left unchanged.
                    if (!TextUtils.isEmpty(name) && contactIdObj != null) {
                        log.put(CONTACT_NAME, name);
                        log.put(CONTACT_ID, contactIdObj);
                    }
                }
            }
        }

        return dataList;
    }

    /**
     * Finds the first contact phone row that matches number and returns its contact id, name,
     * number, photo and ringtone. An empty number or a null context gives an empty map. If no
     * phone row matches, it falls back to an exact SIP address lookup, whose result may also be
     * empty.
     */
    public static Map<String, Object> getContactsPhoneMap(Context ctx, String number) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (TextUtils.isEmpty(number) || ctx == null) {
            return map;
        }
        boolean flag = false;
        String[] colums = new String[]{
                Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER, Phone.PHOTO_URI,
                Phone.PHOTO_ID, Phone.CUSTOM_RINGTONE};
        Cursor cursor = null;
        long contactId = -1;
        long photoId = -1;
        String name = "";
        String telNO = "";
        String photoUri = null;
        String ringtone = null;
        try {
            // On API 17 and newer, rows from the filter URI are checked again here. The first row
            // that passes one of three tests wins: it equals the formatted input, it equals the
            // raw input, or its normalized number equals a non-empty formatted input.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String formattedNumber = PhoneNumberUtils.formatNumber(number);
                Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, formattedNumber);
                cursor = ctx.getContentResolver().query(uri,
                        colums, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String nextNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        String formatTelNum = PhoneNumberUtils.normalizeNumberF(nextNumber);
                        // For example, if formatNumber returns "5550100" unchanged, a row stored
                        // as "555 0100" matches when that row's number normalizes to "5550100".
                        if (TextUtils.equals(nextNumber, formattedNumber) || TextUtils.equals(nextNumber, number)
                                || (TextUtils.equals(formattedNumber, formatTelNum) && !TextUtils.isEmpty(formattedNumber))) {
                            telNO = nextNumber;
                            name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                            if (name == null) {
                                name = "";
                            }
                            photoUri = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI));
                            photoId = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
                            contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                            ringtone = cursor.getString(cursor.getColumnIndex(Phone.CUSTOM_RINGTONE));
                            flag = true;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } else {
                // Older releases use exact equality on the stored NUMBER and take the first row,
                // so a number stored in another format is not found this way.
                cursor = ctx.getContentResolver().query(Phone.CONTENT_URI, colums, Phone.NUMBER
                        + "=?", new String[]{number}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    telNO = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    if (name == null) {
                        name = "";
                    }
                    photoUri = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_URI));
                    photoId = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
                    contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                    ringtone = cursor.getString(cursor.getColumnIndex(Phone.CUSTOM_RINGTONE));
                    flag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // flag is still false after an exception, so a failed query also falls through to the SIP
        // lookup.
        if (!flag) {
            map = getContactsPhoneMapFromBySipNumber(ctx, number);
        } else {
            map.put(CONTACT_ID, contactId);
            map.put(PHOTO_URI, photoUri);
            map.put(PHOTO_ID, photoId);
            map.put(CONTACT_NAME, name);
            map.put(CONTACT_NUMBER, telNO);
            map.put(CONTACT_RINGTONE, ringtone);
        }
        return map;
    }


    //非标准号码
    public static Map<String, Object> getContactsPhoneMapFromBySipNumber(Context ctx, String number) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(number) && ctx != null) {
            String[] colums = new String[]{ Data.DATA1, Data.DISPLAY_NAME, Data.CONTACT_ID, Data.PHOTO_URI,
                   Data.PHOTO_ID, Data.CUSTOM_RINGTONE};
            Cursor cursor = null;
            String name = "";
            String telNO = "";
            String photoUri = null;
            String ringtone = null;
            long contactId = -1;
            long photoId = -1;
            try {
               cursor = ctx.getContentResolver().query(Data.CONTENT_URI, colums, Data.MIMETYPE + " = ? AND " + Data.DATA1 + "=?",
                        new String[]{SipAddress.CONTENT_ITEM_TYPE, number}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    telNO = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                    name = cursor.getString(cursor.getColumnIndex(Data.DISPLAY_NAME));
                    if (name == null) {
                        name = "";
                    }
                    photoUri = cursor.getString(cursor.getColumnIndex(Data.PHOTO_URI));
                    photoId = cursor.getLong(cursor.getColumnIndex(Data.PHOTO_ID));
                    contactId = cursor.getLong(cursor.getColumnIndex(Data.CONTACT_ID));
                    ringtone = cursor.getString(cursor.getColumnIndex(Data.CUSTOM_RINGTONE));

                    map.put(CONTACT_ID, contactId);
                    map.put(PHOTO_URI, photoUri);
                    map.put(PHOTO_ID, photoId);
                    map.put(CONTACT_NAME, name);
                    map.put(CONTACT_NUMBER, telNO);
                    map.put(CONTACT_RINGTONE, ringtone);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return map;
    }

    /**
     * A missing or empty ringtone gives null. Otherwise the string is parsed as a URI, without
     * checking that anything exists behind it.
     */
    public static Uri getContactsRingtone(Context ctx, String number) {
        Map<String, Object> data = ContactsDao.getContactsPhoneMap(ctx, number);
        String ringtone = (String) data.get(CONTACT_RINGTONE);
        Uri ringtoneUri = null;
        if (!TextUtils.isEmpty(ringtone)) {
            ringtoneUri = Uri.parse(ringtone);
        }
        return ringtoneUri;
    }

    /**
     * Tries the photo data row first and then the photo URI. It returns null when both are absent
     * or cannot be decoded. A photoId of 0 or less skips the data row.
     */
    public static Bitmap getBitmpFromDb(Context ctx, String uri, long photoId) {

        Bitmap bitmap = null;

        if (photoId > 0) {
            Cursor cursor = null;
            try {
                Uri contactPhotoUri = ContentUris.withAppendedId(
                        Data.CONTENT_URI, photoId);
                cursor = ctx.getContentResolver().query(contactPhotoUri, new String[]{
                        Photo.PHOTO
                }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Reads the blob column of the photo data row. An empty blob is treated the
                    // same as having no photo.
                    byte[] buffer = cursor.getBlob(0);
                    if (buffer != null && buffer.length > 0) {
                        bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        try {
            // Reached with a null bitmap only when the data row was skipped or gave nothing.
            if (bitmap == null && !TextUtils.isEmpty(uri)) {
                try {
                    InputStream inputStream = ctx.getContentResolver()
                            .openInputStream(Uri.parse(uri));
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (FileNotFoundException e) {
                    // no photo behind the uri
                }

            }
        } catch (Exception ep) {
            // unreadable photo, keep what was decoded so far
        }
        return bitmap;

    }

    /**
     * Returns the decoded default resource when no contact photo is found, and otherwise a rounded
     * copy of the photo. The default bitmap is recycled once a photo replaces it, so it must not
     * be used afterwards. Any exception returns whatever was set so far, which may be null.
     */
    public static Bitmap getRoundBitmp(Context ctx, String uri, long photoId, int id) {
        Bitmap roundBitmap = null;
        try {
            Bitmap defaultIcon = BitmapFactory.decodeResource(ctx.getResources(), id);
            roundBitmap = defaultIcon;
            Bitmap localPhoto = getBitmpFromDb(ctx, uri, photoId);
            if (localPhoto != null) {
                Bitmap rounded = BitmapUtil.getRoundedBitmap(localPhoto);
                defaultIcon.recycle();
                roundBitmap = rounded;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return roundBitmap;
    }

    /**
     * Unlike getRoundBitmp, there is no default image here: it returns null when no photo is
     * found.
     */
    public static Bitmap getRoundBitmpIfnull(Context ctx, String uri, long photoId) {
        Bitmap localPhoto = getBitmpFromDb(ctx, uri, photoId);
        if (localPhoto != null) {
            return BitmapUtil.getRoundedBitmap(localPhoto);
        }
        return localPhoto;
    }

    /**
     * Works in two passes. The first takes the number flagged IS_PRIMARY for the contact; if there
     * is none, the second takes the contact's first phone row in provider order. It returns null
     * when the contact has no phone rows or both queries fail.
     */
    public static String getPlainPrimaryNumber(Context ctx, long contactId) {
        String number = null;
        Cursor cursor = null;
        Uri uri = Phone.CONTENT_URI;
        try {
            cursor = ctx.getContentResolver().query(uri, new String[]{Phone.NUMBER},
                    Phone.CONTACT_ID + " = " + contactId + " AND " + Phone.IS_PRIMARY + " = 1", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also runs when the first query threw, because number is still null in that case.
        if (number == null) {
            try {
                cursor = ctx.getContentResolver().query(uri, new String[]{
                        Phone.NUMBER
                }, Phone.CONTACT_ID + " = " + contactId, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    number = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return number;
    }

    /**
     * Adds an insert of the given phone number or SIP address of a contact to the given operations
     *
     */
    public static void addSipAddressOrNumberToContact(Context context, ArrayList<ContentProviderOperation> ops,
                                 String number, String rawId, EditType type,
                                 boolean isCreateNew, boolean isSipAddress, String label) {
        if (isCreateNew) {
            // the raw contact is the first insert of the same batch
            if (isSipAddress) {
                // On this path rawId is ignored. Back reference 0 ties the new row to the result
                // of the first operation in ops, so the raw contact insert must be at index 0 of
                // this batch.
                Builder builder =
                        ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValueBackReference(SipAddress.RAW_CONTACT_ID,
                                        0)
                                .withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE)
                                .withValue(Phone.NUMBER, number).withValue(SipAddress.TYPE, SipAddress.TYPE_CUSTOM)
                                .withValue(SipAddress.LABEL, "G-Phone");
                ops.add(builder.build());
            } else {
                Builder builder = ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, number)
                        .withValue(Phone.TYPE, type.rawValue);
                // The label is written for any custom type here, even when the type has no
                // customColumn; the existing-contact branch also requires customColumn.
                if (type.rawValue == Phone.TYPE_CUSTOM) {
                    builder.withValue(Phone.LABEL, label);
                }
                ops.add(builder.build());
            }
        } else {
            // existing raw contact
            if (isSipAddress) {
                String sipUri = number;
                // For example, "sip:1001@host" is stored as "1001@host".
                if(number.startsWith("sip:")) {
                    sipUri = number.substring(4);
                }
                Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue(SipAddress.RAW_CONTACT_ID, rawId)
                        .withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE)
                        .withValue(SipAddress.SIP_ADDRESS, sipUri)
                        .withValue(SipAddress.TYPE, SipAddress.TYPE_CUSTOM)
                        .withValue(SipAddress.LABEL, "G-Phone");
                ops.add(builder.build());
            } else {
                Builder builder = ContentProviderOperation
                        .newInsert(Data.CONTENT_URI)
                        .withValue(Phone.RAW_CONTACT_ID, rawId)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, number)
                        .withValue(Phone.TYPE, type.rawValue);
                if (type.rawValue == Phone.TYPE_CUSTOM && type.customColumn != null) {
                    builder.withValue(Phone.LABEL, label);
                }
                ops.add(builder.build());
            }
        }
    }

    /**
     * Builds an update that finds the old row by its values and rewrites only its number or SIP
     * address; the row keeps its type and label, and MIMETYPE is set to the same value. The first
     * selection argument, rawId, is compared with the contact_id column. Every row that matches
     * the old values is updated.
     */
    public static void updateSipAddressOrNumberForContact(Context ctx, ArrayList<ContentProviderOperation> ops,
                                      String oldNumber, EditType oldEditType, String number, EditType type, String rawId, boolean isSipAddress) {
        if (isSipAddress) {
            String sipUri = number;
            if(number.startsWith("sip:")) {
                sipUri = number.substring(4);
            }
            String where = RawContacts.CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + SipAddress.CONTENT_ITEM_TYPE + "'"
                    + " AND " + SipAddress.SIP_ADDRESS + "=?";
            // The old SIP value is compared exactly as passed, while the new value has its "sip:"
            // prefix stripped.
            String[] selectionArgs = {String.valueOf(rawId), oldNumber};
            Builder builder = ContentProviderOperation.newUpdate(
                    ContactsContract.Data.CONTENT_URI)
                    .withSelection(where, selectionArgs)
                    .withValue(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
            builder.withValue(SipAddress.SIP_ADDRESS, sipUri);
            ops.add(builder.build());
        } else {
            String where = RawContacts.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'"
                    + " AND " + Phone.NUMBER + "=?" + " AND " + Phone.TYPE + "=?";
            String[] selectionArgs;
            // The old custom label is compared against labelString when it is set, and otherwise
            // against the string for labelRes.
            if (oldEditType.rawValue == Phone.TYPE_CUSTOM) {
                where += " AND " + Phone.LABEL + "=?";
                // For example, an old custom type whose labelString is "Lab" adds LABEL = "Lab" to
                // the match.
                selectionArgs = new String[]{
                        String.valueOf(rawId), oldNumber, String.valueOf(oldEditType.rawValue),
                        TextUtils.isEmpty(oldEditType.labelString) ? ctx.getString(oldEditType.labelRes) : oldEditType.labelString};
            } else {
                selectionArgs = new String[]{
                        String.valueOf(rawId), oldNumber, String.valueOf(oldEditType.rawValue)};
            }
            Builder builder = ContentProviderOperation.newUpdate(
                    ContactsContract.Data.CONTENT_URI)
                    .withSelection(where, selectionArgs)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            builder.withValue(Phone.NUMBER, number);
            ops.add(builder.build());
        }
    }

    /**
     * Targets one data row by its id, so no old values are needed. It sets the number, and also
     * the type when type is non-null. The custom column is written only when the type has one and
     * customLabel is non-empty; otherwise the existing label column is left as it is.
     */
    public static void updateSipAddressOrNumberForContact(Context ctx, ArrayList<ContentProviderOperation> ops,
                                      String number, EditType type, long dataId, String customLabel) {
        Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                ContactsContract.Data.CONTENT_URI, dataId)).withValue(Phone.NUMBER, number);
        if(type != null) {
            builder.withValue(Phone.TYPE, type.rawValue);
            if(type.customColumn != null && !TextUtils.isEmpty(customLabel)) {
                builder.withValue(type.customColumn, customLabel);
            }
        }
        ops.add(builder.build());
    }

    /**
     * Deletes the data rows matching the exact value, and for phones also the type and label, for
     * the given contact. Every matching row is removed. The custom label is labelString when set,
     * and otherwise resolves from labelRes.
     */
    public static void deleteSipAddressOrNumberFromContact(Context ctx, ArrayList<ContentProviderOperation> ops, String number,
                                        EditType type, String rawId, boolean isSipAddress) {
        String where, selectionArgs[];
        // SIP rows match on the address alone, with no type or label. No "sip:" prefix is stripped
        // here, so number must match the stored value.
        if (isSipAddress) {
            where = RawContacts.CONTACT_ID + "=?" + " AND "
                    + Data.MIMETYPE + "='" + SipAddress.CONTENT_ITEM_TYPE + "'"
                    + " AND " + SipAddress.SIP_ADDRESS + "=?";
            selectionArgs = new String[]{String.valueOf(rawId), number};
        } else {
            where = RawContacts.CONTACT_ID + "=?" + " AND " + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'"
                    + " AND " + Phone.NUMBER + "=?"
                    + " AND " + Phone.TYPE + "=?";
            if (type.rawValue == Phone.TYPE_CUSTOM) {
                where += " AND " + Phone.LABEL + "=?";
                selectionArgs = new String[]{
                        String.valueOf(rawId), number, String.valueOf(type.rawValue),
                        TextUtils.isEmpty(type.labelString) ? ctx.getString(type.labelRes) : type.labelString};
            } else {
                selectionArgs = new String[]{
                        String.valueOf(rawId), number, String.valueOf(type.rawValue)};
            }
        }
        ops.add(ContentProviderOperation.newDelete(
                ContactsContract.Data.CONTENT_URI)
                .withSelection(where, selectionArgs).build());
    }

    /**
     * Deletes exactly one row by its data id. An id of 0 or less adds nothing, leaving the batch
     * unchanged.
     */
    public static void deleteSipAddressOrNumberFromContact(Context ctx, ArrayList<ContentProviderOperation> ops, long dataId) {
        if (dataId > 0) {
            ops.add(ContentProviderOperation
                    .newDelete(
                            ContentUris.withAppendedId(Data.CONTENT_URI, dataId))
                    .build());
        }
    }

}
