/*
 * Keeps personal contacts in a map keyed by contact id. After each update or delete it converts
 * the whole map into UCMContactAccount entries and hands them to IMListenerManage. Changes are
 * made on a copy under mLock and written back into the same map, and the listener is called after
 * the lock is released. clear empties the map without any notification.
 */
package com.cynonex.contact.sdk;

import android.content.Context;

import com.cynonex.contact.entity.PersonalContacts;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.common.IMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalContactsCache {
    public static final String TAG = "PersonalContactsCache";
    private final Object mLock = new Object();

    /**
     * Created by the first newCache call; the context passed in later calls is ignored.
     */
    private static volatile PersonalContactsCache instance;

    public static PersonalContactsCache newCache(Context context) {
        if (instance == null) {
            synchronized (PersonalContactsCache.class) {
                if (instance == null) {
                    instance = new PersonalContactsCache(context);
                }
            }
        }
        return instance;
    }

    private final Context mContext;

    /**
     * Guarded by mLock.
     */
    private final Map<Long, PersonalContacts> mCache = new HashMap<>();

    private PersonalContactsCache(Context context) {
        // Only the application context is kept, so the cache does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
    }

    /**
     * Upserts by contact id, so a later entry with the same id replaces the earlier one. The copy
     * is built under mLock, so concurrent updates keep one another's changes.
     */
    public void updatePersonalContacts(int partId, List<PersonalContacts> list) {
        IMLog.d(TAG, "updatePersonalContacts contacts cache size: " + mCache.size() + ",list size: " + list.size());
        Map<Long, PersonalContacts> cache;
        synchronized (mLock) {
            cache = new HashMap<>(mCache);
            for (PersonalContacts c : list) {
                cache.put(c.getContactId(), c);
            }
            IMLog.d(TAG, "updatePersonalContacts contacts cache clear");
            mCache.clear();
            mCache.putAll(cache);
        }
        IMLog.d(TAG, "updatePersonalContacts after contacts cache size: " + mCache.size());
        // The listener receives every cached contact, not only the ones in list, in HashMap
        // iteration order; partId is passed through unchanged, followed by a fixed 0.
        IMListenerManage.instance().onPersonalContactsList(mContext, partId, 0, personalConvertAccount(new ArrayList<>(cache.values())));
        // Only the local copy is cleared; the list handed to the listener was built from a copy of
        // its values first.
        cache.clear();
    }

    /**
     * Ids not in the cache are skipped; the listener then gets all remaining contacts, so an
     * emptied cache yields an empty list.
     */
    public void deletePersonalContacts(int partId, List<Long> cIds) {
        IMLog.d(TAG, "deletePersonalContacts contacts list size: " + cIds.size());
        Map<Long, PersonalContacts> cache;
        synchronized (mLock) {
            cache = new HashMap<>(mCache);
            for (Long id : cIds) {
                cache.remove(id);
            }
            IMLog.d(TAG, "deletePersonalContacts contacts cache size: " + mCache.size());
            mCache.clear();
            mCache.putAll(cache);
        }
        IMListenerManage.instance().onPersonalContactsList(mContext, partId, 0, personalConvertAccount(new ArrayList<>(cache.values())));
        cache.clear();
    }

    /**
     * Unlike update and delete, emptying the cache sends no listener notification.
     */
    public void clear() {
        synchronized (mLock) {
            IMLog.d(TAG, "personal contacts cache clear");
            mCache.clear();
        }
    }

    /**
     * Copies only the personal fields and tags each account with account_type "personal"; other
     * fields such as the user id keep whatever the no-argument constructor sets. Synchronized on
     * this, separately from mLock.
     */
    public synchronized List<UCMContactAccount> personalConvertAccount(List<PersonalContacts> mPersonalContacts) {
        List<UCMContactAccount> list = new ArrayList<>();
        for (PersonalContacts contacts : mPersonalContacts) {
            UCMContactAccount contactAccount = new UCMContactAccount();
            contactAccount.setContactId(contacts.getContactId());
            contactAccount.setAccount_type("personal");
            contactAccount.setFirstName(contacts.getFirstName());
            contactAccount.setLastName(contacts.getLastName());
            contactAccount.setEmail(contacts.getEmail());
            contactAccount.setFamilyNumber(contacts.getFamilyNumber());
            contactAccount.setPhoneNumber(contacts.getPhoneNumber());
            contactAccount.setFax(contacts.getFax());
            contactAccount.setCompany(contacts.getCompany());
            contactAccount.setComment(contacts.getComment());
            list.add(contactAccount);
        }
        return list;
    }
}
