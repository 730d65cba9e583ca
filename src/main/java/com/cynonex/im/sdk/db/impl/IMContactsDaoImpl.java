/*
 * Stores and reads personal contacts in a greenDAO table, converting between the database entity
 * IMPersonalContacts and the PersonalContacts model that callers use. One shared instance serves
 * all callers. Every write except deleteAll, and the callback-style read, is queued on
 * ThreadManager, so it returns before the database work is done and reports failure only through
 * the log. incrementalUpdate is the merge path: it keys a server JSON array by contactId, inserts
 * contacts not yet stored, overwrites only the fields present for stored ones, and hands the
 * resulting models to a callback. deleteAll and the list-returning read run on the calling thread.
 */
package com.cynonex.im.sdk.db.impl;

import android.content.Context;

import com.cynonex.contact.entity.PersonalContacts;
import com.cynonex.contact.inter.OnPersonalContactsListCallback;
import com.cynonex.contact.inter.OnPersonalContactsUpdateCallback;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.ThreadManager;
import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.IMPersonalContactsDao;
import com.cynonex.im.sdk.db.contact.IMPersonalContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Personal contacts
 */
public class IMContactsDaoImpl {
    public static final String TAG = "IMContactsDaoImpl";


    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private volatile static IMContactsDaoImpl instance;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static IMContactsDaoImpl getInstance() {
        if (instance == null) {
            synchronized (IMContactsDaoImpl.class) {
                if (instance == null) {
                    instance = new IMContactsDaoImpl();
                }
            }
        }
        return instance;
    }


    /**
     * Looked up again through DaoManage on every call, so the loops below fetch it once per row.
     */
    private IMPersonalContactsDao getDao(Context cxt) {
        return DaoManage.getInstance(cxt).getDaoSession().getIMPersonalContactsDao();
    }

    /**
     * Wraps the one contact in a list and defers to the list version, so it too runs
     * asynchronously.
     */
    public void insert(Context cxt, PersonalContacts contacts) {
        List<PersonalContacts> list = new ArrayList<>();
        list.add(contacts);
        insert(cxt, list);
    }

    /**
     * Runs on a ThreadManager thread and returns at once. Rows are inserted one by one with no
     * transaction. If one insert throws, the rows before it stay written, the rest are skipped,
     * and the error is only logged.
     */
    public void insert(Context cxt, List<PersonalContacts> contacts) {
        ThreadManager.execute(() -> {
            try {
                for (PersonalContacts contact : contacts) {
                    getDao(cxt).insert(convertContacts(contact));
                    IMLog.d(TAG, "insert personal contacts by id: ", contact.getContactId());
                }
            } catch (Exception e) {
                IMLog.e(TAG, "insert exception: " + e);
                e.printStackTrace();
            }
        });
    }

    public void update(Context cxt, PersonalContacts contacts) {
        List<PersonalContacts> list = new ArrayList<>();
        list.add(contacts);
        update(cxt, list);
    }

    /**
     * Same pattern as insert: asynchronous, row by row, stopping at the first exception. Each
     * model becomes a new entity that greenDAO's update matches to a row by the entity's primary
     * key.
     */
    public void update(Context cxt, List<PersonalContacts> contacts) {
        ThreadManager.execute(() -> {
            try {
                for (PersonalContacts contact : contacts) {
                    getDao(cxt).update(convertContacts(contact));
                    IMLog.d(TAG, "update personal contacts by id: ", contact.getContactId());
                }
            } catch (Exception e) {
                IMLog.e(TAG, "update exception: " + e);
                e.printStackTrace();
            }
        });
    }

    /**
     * @param cxt       上下文
     * @param array     接口返回的json数组
     * @param callback  个人联系人变更和新建后的联系人回调接口
     */
    public void incrementalUpdate(Context cxt, JSONArray array, OnPersonalContactsUpdateCallback callback) {
        // Collapses the array to one JSON object per contactId and looks each id up. It inserts
        // the contact when absent and merges present fields when found, then passes every inserted
        // or merged contact to the callback. Any exception ends the whole run: rows already
        // written stay, and the callback is not called.
        ThreadManager.execute(() -> {
            try {
                // Keys come from a HashMap, so the order of processing and of the callback list
                // need not match the array order.
                Map<Long, JSONObject> maps = incrementalContacts(array);
                List<Long> mapkeys = new ArrayList<>(maps.keySet());
                List<PersonalContacts> list = new ArrayList<>();
                long start = System.currentTimeMillis();
                for (Long contactId : mapkeys) {
                    JSONObject json = maps.get(contactId);
                    IMPersonalContacts contacts = getDao(cxt)
                            .queryBuilder()
                            .where(IMPersonalContactsDao.Properties.ContactId.eq(contactId)).unique();
                    if (json != null) {
                        //数据库中没有查到，新建联系人
                        if (contacts == null) {
                            IMLog.d(TAG, "incrementalUpdate has not query the contacts by id: " + contactId);
                            // A new contact is built from the whole JSON object through Gson. If
                            // parsing yields null, the entry is dropped and never reaches the
                            // callback.
                            PersonalContacts p = IMJSONHelper.parseGson(json.toString(), PersonalContacts.class);
                            if (p != null) {
                                IMPersonalContacts t = convertContacts(p);
                                // The parsed model itself is reported, not a conversion back from
                                // the stored entity.
                                list.add(p);
                                getDao(cxt).insert(t);
                            }

                        } else {
                            //编辑联系人
                            IMLog.d(TAG, "incrementalUpdate update the contacts by id: " + contactId);
                            // Only fields present in the JSON are overwritten on the stored
                            // entity. A partial object such as {"contactId":7,"email":"x"} changes
                            // just the email and keeps the rest.
                            compare(json, contacts);
                            //写入转换为返回实体类
                            list.add(convertContacts(contacts));
                            getDao(cxt).update(contacts);
                        }
                    }
                }

                IMLog.d(TAG, "use time: " + (System.currentTimeMillis() - start) + "ms");
                // Reached only if no row failed. The list is empty when the array was empty.
                if (callback != null) {
                    callback.onPersonalContacts(list);
                }
            } catch (Exception e) {
                IMLog.e(TAG, "incrementalUpdate exception: " + e);
                e.printStackTrace();
            }
        });
    }

    /**
     * @param array 接口返回的json数组
     * @return 以 contactId 为键的数据
     */
    private Map<Long, JSONObject> incrementalContacts(JSONArray array) {
        // When contactIds repeat, the last object in the array wins. An object without contactId
        // is stored under 0, so two such objects collapse into one. A non-object element makes
        // optJSONObject return null, and the optLong call then throws; incrementalUpdate catches
        // and logs that.
        Map<Long, JSONObject> maps = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            maps.put(obj.optLong("contactId", 0L), obj);
        }
        return maps;
    }

    public void delete(Context cxt, PersonalContacts contacts) {
        List<PersonalContacts> list = new ArrayList<>();
        list.add(contacts);
        delete(cxt, list);
    }

    /**
     * Passes the id to deleteById, which looks the row up by its ContactId column rather than
     * deleting by primary key.
     */
    public void delete(Context cxt, long id) {
        List<Long> list = new ArrayList<>();
        list.add(id);
        deleteById(cxt, list);
    }

    /**
     * For each id the matching row is loaded and then deleted, and ids with no row are skipped
     * without notice. unique() throws if more than one row shares an id, which ends the loop with
     * the later ids undeleted.
     */
    public void deleteById(Context cxt, List<Long> contactIds) {
        ThreadManager.execute(() -> {
            try {
                for (Long id : contactIds) {
                    IMPersonalContacts contacts = getDao(cxt)
                            .queryBuilder()
                            .where(IMPersonalContactsDao.Properties.ContactId.eq(id)).unique();
                    if (contacts != null) {
                        getDao(cxt).delete(contacts);
                        IMLog.d(TAG, "delete personal contacts by id: ", id);
                    }
                }
            } catch (Exception e) {
                IMLog.e(TAG, "deleteById exception: " + e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Unlike deleteById, this deletes by primary key, passing each contact's contactId as the key
     * value without any lookup.
     */
    public void delete(Context cxt, List<PersonalContacts> contacts) {
        ThreadManager.execute(() -> {
            try {
                for (PersonalContacts contact : contacts) {
                    getDao(cxt).deleteByKey(contact.getContactId());
                    IMLog.d(TAG, "delete personal contacts by id: ", contact.getContactId());
                }
            } catch (Exception e) {
                IMLog.e(TAG, "delete exception: " + e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the other writes, so the table is empty
     * when it returns unless the delete threw.
     */
    public void deleteAll(Context cxt) {
        try {
            getDao(cxt).deleteAll();
            IMLog.d(TAG, " delete all from personal contacts table");
        } catch (Exception e) {
            IMLog.e(TAG, "deleteAll exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous read that loads every row, converts each one and calls back on the worker
     * thread. If an exception occurs, the callback is never called.
     */
    public void getPersonalContactsList(Context cxt, OnPersonalContactsListCallback callback) {
        ThreadManager.execute(() -> {
            try {
                //查询所有数据并转成非插件里的实体类
                List<IMPersonalContacts> list = getDao(cxt).loadAll();
                List<PersonalContacts> contacts = new ArrayList<>();
                IMLog.d(TAG, "the database personal contacts size: " + list.size());
                for (IMPersonalContacts s : list) {
                    contacts.add(convertContacts(s));
                }
                if (callback != null) {
                    IMLog.d(TAG, "callback the database personal contacts size: " + list.size());
                    callback.onPersonalContacts(contacts);
                }
            } catch (Exception e) {
                IMLog.e(TAG, "get personal contacts exception: " + e);
                e.printStackTrace();
            }
        });
    }

    /**
     * Synchronous read on the caller's thread that never returns null. On an exception it returns
     * the contacts converted so far, which may be none.
     */
    public List<PersonalContacts> getPersonalContactsList(Context cxt) {
        List<PersonalContacts> list = new ArrayList<>();
        try {
            List<IMPersonalContacts> l = getDao(cxt).loadAll();
            IMLog.d(TAG, "the database personal contacts size: " + l.size());
            for (IMPersonalContacts s : l) {
                list.add(convertContacts(s));
            }
        } catch (Exception e) {
            IMLog.e(TAG, "get personal contacts exception: " + e);
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Builds the model by position in the PersonalContacts constructor, so the argument order here
     * has to follow that constructor's parameter order.
     */
    public static PersonalContacts convertContacts(IMPersonalContacts i) {
        return new PersonalContacts(
                i.getContactId(),
                i.getFirstName(),
                i.getLastName(),
                i.getEmail(),
                i.getFamilyNumber(),
                i.getPhoneNumber(),
                i.getFax(),
                i.getCompany(),
                i.getComment());
    }


    /**
     * Reverse conversion that copies the same nine fields; no other setter is called on the new
     * entity.
     */
    public static IMPersonalContacts convertContacts(PersonalContacts i) {
        IMPersonalContacts contacts = new IMPersonalContacts();
        contacts.setContactId(i.getContactId());
        contacts.setFirstName(i.getFirstName());
        contacts.setLastName(i.getLastName());
        contacts.setEmail(i.getEmail());
        contacts.setFamilyNumber(i.getFamilyNumber());
        contacts.setPhoneNumber(i.getPhoneNumber());
        contacts.setFax(i.getFax());
        contacts.setCompany(i.getCompany());
        contacts.setComment(i.getComment());
        return contacts;
    }

    /**
     * 用 json 中存在的字段覆盖个人联系人实体中的对应值
     */
    public static void compare(JSONObject json, IMPersonalContacts contacts) {
        // Keys are compared to the DAO property names, so a JSON key takes effect only if it
        // spells a property exactly. contactId and unknown keys have no branch and are ignored.
        // optString turns non-string values into text, so {"phoneNumber":123} stores "123".
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (IMPersonalContactsDao.Properties.FirstName.name.equals(key)) {
                contacts.setFirstName(json.optString(IMPersonalContactsDao.Properties.FirstName.name));
            } else if (IMPersonalContactsDao.Properties.LastName.name.equals(key)) {
                contacts.setLastName(json.optString(IMPersonalContactsDao.Properties.LastName.name));
            } else if (IMPersonalContactsDao.Properties.Email.name.equals(key)) {
                contacts.setEmail(json.optString(IMPersonalContactsDao.Properties.Email.name));
            } else if (IMPersonalContactsDao.Properties.FamilyNumber.name.equals(key)) {
                contacts.setFamilyNumber(json.optString(IMPersonalContactsDao.Properties.FamilyNumber.name));
            } else if (IMPersonalContactsDao.Properties.PhoneNumber.name.equals(key)) {
                contacts.setPhoneNumber(json.optString(IMPersonalContactsDao.Properties.PhoneNumber.name));
            } else if (IMPersonalContactsDao.Properties.Fax.name.equals(key)) {
                contacts.setFax(json.optString(IMPersonalContactsDao.Properties.Fax.name));
            } else if (IMPersonalContactsDao.Properties.Company.name.equals(key)) {
                contacts.setCompany(json.optString(IMPersonalContactsDao.Properties.Company.name));
            } else if (IMPersonalContactsDao.Properties.Comment.name.equals(key)) {
                contacts.setComment(json.optString(IMPersonalContactsDao.Properties.Comment.name));
            }
        }
    }
}
