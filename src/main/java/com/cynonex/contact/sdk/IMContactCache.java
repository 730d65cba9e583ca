/*
 * Process-wide cache of company contact accounts, the local user's own accounts and departments,
 * updated by bulk loads and by per-event edits, with changes reported to one registered listener.
 * Incoming IMContact records are converted to UCMContactAccount. deDuplicateAccounts then merges
 * the local user's accounts into the company list, dropping entries equal to them and placing them
 * at the end. The contact lists are guarded by mLock and the department list by mDptLock, so
 * contact and department updates do not block each other. After a contact change the listener's
 * onIMContactChanged is called. The flag is true after bulk loads, additions, deletions and
 * JSON-driven edits, and false after work-status, favorite and avatar edits.
 */
package com.cynonex.contact.sdk;

import com.cynonex.contact.entity.DeleteContacts;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.db.contact.IMContact;
import com.cynonex.im.sdk.db.entity.IMDepartment;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.UserConfigEntity;
import com.cynonex.wave.ucm.common.Compare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMContactCache {
    private static final String TAG = "IMContactCache";

    /**
     * Double-checked singleton; volatile so a thread that skips the lock still sees a fully built
     * instance.
     */
    private volatile static IMContactCache mInstance;
    /**
     * Single listener; a new one replaces the old, and handlerIMContactsChanged, handlerDpt,
     * onLocalDpt and onLocalContacts skip the call when it is null.
     */
    private OnIMContactChangeListener onIMContactChangeListener;

    public static IMContactCache instance() {
        if (mInstance == null) {
            synchronized (IMContactCache.class) {
                if (mInstance == null) {
                    mInstance = new IMContactCache();
                }
            }
        }
        return mInstance;
    }

    private boolean mIsCloud = false;
    /**
     * Set by setDeviceId and only returned by getLocalDeviceId; no lock guards it.
     */
    private long mLocalDeviceId;

    public long getLocalDeviceId() {
        return mLocalDeviceId;
    }

    public void setDeviceId(long mLocalDeviceId) {
        IMLog.d(TAG, "setDeviceId :" + mLocalDeviceId);
        this.mLocalDeviceId = mLocalDeviceId;
    }

    public boolean isCloud() {
        return mIsCloud;
    }

    public void setCloud(boolean cloud) {
        mIsCloud = cloud;
    }

    public void setOnIMContactChangeListener(OnIMContactChangeListener onIMContactChangeListener) {
        this.onIMContactChangeListener = onIMContactChangeListener;
    }

    /**
     * Guards mUCMContactAccounts and mMeContactAccounts; every contact-mutating method and
     * getCompanyContacts take it, and indexOf relies on its caller holding it.
     */
    private final Object mLock = new Object();
    /**
     * Guards mDepartmentList only, so department updates never wait on contact updates.
     */
    private final Object mDptLock = new Object();

    /**
     * Handed to the listener by reference in handlerDpt, so the listener sees later edits made
     * under mDptLock.
     */
    private final List<IMDepartment> mDepartmentList = new ArrayList<>();

    /**
     * Callbacks run synchronously on the thread that made the change, most of them while mLock or
     * mDptLock is still held.
     */
    public interface OnIMContactChangeListener {
        void onIMContactChanged(boolean notify);

        void onLocalContacts(List<UCMContactAccount> companyContactList);

        void onLocalDepartment(List<IMDepartment> departmentList);

        void onDepartment(List<IMDepartment> departmentList);

        /**
         * reload is true when called through updateAllContactStatus and false through
         * updateContactStatus; the status list is passed on without being stored here.
         */
        void onIMContactStatus(boolean reload, List<ExtensionStatusList.ContactStatusList> extensionList);
    }

    /**
     * The cache mutates these lists in place and never replaces them.
     */
    volatile List<UCMContactAccount> mUCMContactAccounts = new ArrayList<>();
    /**
     * Accounts of the local user; deDuplicateAccounts appends them to the end of
     * mUCMContactAccounts after removing entries equal to them.
     */
    volatile List<UCMContactAccount> mMeContactAccounts = new ArrayList<>();

    /**
     * Converts into temp first, so the company list is cleared and refilled in one step under
     * mLock and getCompanyContacts never sees it half built.
     */
    public void updateAllContacts(final List<IMContact> contacts, final IMContact me) {
        synchronized (mLock) {
            List<UCMContactAccount> temp = new ArrayList<>();
            for (IMContact contact : contacts) {
                UCMContactAccount newUcmContactAccount = convert(contact);
                temp.add(newUcmContactAccount);

            }
            //update me contact account
            if (me != null && mMeContactAccounts.isEmpty()) {
                // me is only recorded while no local-user accounts are stored; once set, later
                // calls keep the old entry until updateMeAccounts or clearAllContact replaces or
                // empties the list.
                mMeContactAccounts.add(convert(me));
            }
            mUCMContactAccounts.clear();
            mUCMContactAccounts.addAll(temp);
            temp.clear();
            // Must run after the refill so the local user's accounts are re-appended to the fresh
            // list; without it they would be missing, or duplicated if the server list also held
            // them.
            deDuplicateAccounts();
            handlerIMContactsChanged(true);
        }
    }

    /**
     * Copies work-state fields from the entity onto the first account whose user id matches; an
     * unknown id changes nothing but still notifies with false.
     */
    public void updateWorkStatus(UserConfigEntity entity) {
        synchronized (mLock) {
            for (UCMContactAccount companyContactAccount : mUCMContactAccounts) {
                if (entity.getU() == companyContactAccount.getUserId()) {
                    companyContactAccount.setWb(entity.getWb());
                    companyContactAccount.setWs(entity.getWs());
                    break;
                }
            }
            handlerIMContactsChanged(false);
        }
    }

    /**
     * Replaces the local-user accounts wholesale, then merges them into the company list so they
     * sit at its end.
     */
    public void updateMeAccounts(List<IMContact> imContacts) {
        synchronized (mLock) {
            List<UCMContactAccount> temp = new ArrayList<>();
            for (IMContact contact : imContacts) {
                UCMContactAccount newUcmContactAccount = convert(contact);
                temp.add(newUcmContactAccount);

            }
            mMeContactAccounts.clear();
            mMeContactAccounts.addAll(temp);
            temp.clear();
            deDuplicateAccounts();
            handlerIMContactsChanged(true);
        }
    }

    /**
     * Works on copies, then writes the result back into the same list object. Example: company [A,
     * B, C] and me [B, M] gives [A, C] after removeAll and [A, C, B, M] after addAll, with matches
     * decided by UCMContactAccount.equals. Synchronized on this in addition to the mLock its
     * callers hold.
     */
    private synchronized void deDuplicateAccounts() {
        long firstTime = System.currentTimeMillis();
        List<UCMContactAccount> ucmAccounts = new ArrayList<>(mUCMContactAccounts);
        List<UCMContactAccount> meAccounts = new ArrayList<>(mMeContactAccounts);
        IMLog.d(TAG, "ucm accounts size: " + ucmAccounts.size() + ", me accounts size: " + meAccounts.size());
        ucmAccounts.removeAll(meAccounts);
        IMLog.d(TAG, "remove me after ucm accounts size: " + ucmAccounts.size() + ", me accounts size: " + meAccounts.size());
        ucmAccounts.addAll(meAccounts);
        mUCMContactAccounts.clear();
        mUCMContactAccounts.addAll(ucmAccounts);

        IMLog.d(TAG, "ucm accounts size: " + ucmAccounts.size());
        long secondTime = System.currentTimeMillis();
        IMLog.d(TAG, "De-duplicate accounts ** * ** " + "cast time: " + (secondTime - firstTime) + "ms");
    }

    /**
     * Field-by-field copy in the order the UCMContactAccount constructor takes them; reordering
     * arguments of the same type would swap those fields without a compile error.
     */
    private UCMContactAccount convert(IMContact imContact) {
        return new UCMContactAccount(imContact.getContact_id(),
                imContact.getDepartment(),
                imContact.getEmail(),
                imContact.getFamilyNumber(),
                imContact.getFavor(),
                imContact.getFirstName(),
                imContact.getLastName(),
                imContact.getPhoneNumber(),
                imContact.getUserId(),
                imContact.getUserName(),
                imContact.getArea(),
                imContact.getDialPrefix(),
                imContact.getDeviceId(),
                imContact.getWb(),
                imContact.getWs(),
                imContact.getEnableContact(),
                imContact.getEnableWave(),
                imContact.getIcon(),
                imContact.getIconTimestamp(),
                imContact.getDeptId(),
                imContact.getDisplayInDpt(),
                imContact.getUserType(),
                imContact.getTitle(),
                imContact.getFax());
    }

    /**
     * For each contact in the JSON, either updates the cached account with that user id in place
     * through Compare, or parses it into a new account and appends it; both kinds are collected
     * for the event callback.
     */
    public void modifyContact(final String event, String contactListJson) {
        synchronized (mLock) {
            JSONArray contacts = Compare.getContactList(contactListJson);
            final ArrayList<UCMContactAccount> modifyAccounts = new ArrayList<>();
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contactJson = contacts.optJSONObject(i);
                final int index = indexOf(Compare.userId(contactJson));
                // indexOf returns -1 when no cached account has this user id, which sends the
                // contact to the add branch.
                if (index >= 0 && index < mUCMContactAccounts.size()) {
                    Compare.compareUCMContactAccount(contactJson, mUCMContactAccounts.get(index));
                    modifyAccounts.add(mUCMContactAccounts.get(index));
                } else {
                    // Appended without running deDuplicateAccounts, so the new account lands after
                    // the local-user accounts.
                    UCMContactAccount addAccount = IMJSONHelper.parseGson(contactJson.toString(), UCMContactAccount.class);
                    mUCMContactAccounts.add(addAccount);
                    modifyAccounts.add(addAccount);
                }
            }
            // The listener is told first; only the two event names below reach IMListenerManage,
            // each with code 0, and any other event updates the cache with only onIMContactChanged
            // reported.
            handlerIMContactsChanged(true);
            if ("modifyContactUser".equals(event)) {
                IMListenerManage.instance().onModifyContacts(0, modifyAccounts);
            }
            if ("addContactUser".equals(event)) {
                IMListenerManage.instance().onAddContacts(0, modifyAccounts);
            }
        }
    }

    /**
     * Linear scan returning the first position holding the user id, or -1; the index stays valid
     * only while mLock keeps the list unchanged.
     */
    private int indexOf(long userId) {
        for (int i = 0; i < mUCMContactAccounts.size(); i++) {
            if (userId == mUCMContactAccounts.get(i).getUserId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes every cached account whose user id appears in the list; ids with no match are
     * ignored.
     */
    public void deleteContacts(List<DeleteContacts.DeleteContactList> list) {
        synchronized (mLock) {
            for (int i = 0; i < mUCMContactAccounts.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getUserId() == mUCMContactAccounts.get(i).getUserId()) {
                        mUCMContactAccounts.remove(i);
                        // Step back so the element that slid into position i is checked too.
                        // Example: with [A, B] and both deleted, A is removed, B moves to 0, i
                        // returns to 0 and B is removed next.
                        i--;
                        break;
                    }
                }
            }
            handlerIMContactsChanged(true);
        }
    }

    /**
     * Sets favor on every account with a matching user id, not just the first, and notifies with
     * false since no entries are added or removed.
     */
    public void favoriteContacts(List<Long> list, int favor) {
        synchronized (mLock) {
            for (long userId : list) {
                for (UCMContactAccount account : mUCMContactAccounts) {
                    if (userId == account.getUserId()) {
                        account.setFavor(favor);
                    }
                }
            }
            handlerIMContactsChanged(false);
        }
    }

    /**
     * Empties both contact lists and notifies with true; the department and device lists are left
     * as they are.
     */
    public void clearAllContact() {
        synchronized (mLock) {
            mUCMContactAccounts.clear();
            mMeContactAccounts.clear();
            handlerIMContactsChanged(true);
        }
    }

    /**
     * Returns a copy taken under mLock, so it can be iterated while another thread updates the
     * cache; later cache changes are not reflected in it.
     */
    public List<UCMContactAccount> getCompanyContacts() {
        synchronized (mLock) {
            IMLog.i("mUCMContactAccounts size: " + mUCMContactAccounts.size());
            return new ArrayList<>(mUCMContactAccounts);
        }
    }

    /**
     * Forwards the full status list straight to the listener without storing it; a listener must
     * have been set beforehand.
     */
    public void updateAllContactStatus(List<ExtensionStatusList.ContactStatusList> extensionList) {
        onIMContactChangeListener.onIMContactStatus(true, extensionList);
    }

    public void updateContactStatus(List<ExtensionStatusList.ContactStatusList> extensionList) {
        onIMContactChangeListener.onIMContactStatus(false, extensionList);
    }

    /**
     * Reads the listener into a local so a concurrent setOnIMContactChangeListener(null) between
     * the check and the call cannot cause a NullPointerException.
     */
    protected void handlerIMContactsChanged(boolean notify) {
        IMLog.d("handlerIMContactsChanged :" + mUCMContactAccounts.size());
        OnIMContactChangeListener listener = this.onIMContactChangeListener;
        if (listener != null) {
            listener.onIMContactChanged(notify);
        }
    }

    /**
     * Seeds the cache from locally stored contacts only while it is empty, so data already loaded
     * by updateAllContacts or modifyContact is not overwritten. Unlike the other loaders it skips
     * deDuplicateAccounts and handlerIMContactsChanged and reports through onLocalContacts
     * instead.
     */
    public void onLocalContacts(List<IMContact> imContacts) {
        synchronized (mLock) {
            List<UCMContactAccount> accounts = new ArrayList<>();
            for (IMContact imContact : imContacts) {
                UCMContactAccount newUcmContactAccount = convert(imContact);
                accounts.add(newUcmContactAccount);
            }
            if (!mUCMContactAccounts.isEmpty()) {
                IMLog.d("the local database contact cache has data, don't update contact cache");
                return;
            }
            mUCMContactAccounts.clear();
            mUCMContactAccounts.addAll(accounts);
            OnIMContactChangeListener listener = this.onIMContactChangeListener;
            if (listener != null) {
                listener.onLocalContacts(accounts);
            }
        }
    }

    /**
     * Passes the departments straight through; mDepartmentList is not changed.
     */
    public void onLocalDpt(List<IMDepartment> imDepartments) {
        OnIMContactChangeListener listener = this.onIMContactChangeListener;
        if (listener != null) {
            listener.onLocalDepartment(imDepartments);
        }
    }

    /**
     * Hands over the live list rather than a copy; the update methods in this class call it while
     * holding mDptLock.
     */
    public void handlerDpt() {
        OnIMContactChangeListener listener = this.onIMContactChangeListener;
        if (listener != null) {
            listener.onDepartment(mDepartmentList);
        }
    }

    public void updateAllDpt(List<IMDepartment> imDepartment) {
        synchronized (mDptLock) {
            mDepartmentList.clear();
            mDepartmentList.addAll(imDepartment);
            handlerDpt();
        }
    }

    /**
     * Upserts by id: every cached department with a matching id is replaced, and unmatched ones
     * are collected and appended after the scan so they are not compared against each other.
     * Example: cached ids [1, 2] and input [2', 3] give [1, 2', 3].
     */
    public void updateDpt(List<IMDepartment> imDepartment) {
        synchronized (mDptLock) {
            List<IMDepartment> addDpt = new ArrayList<>();
            for (IMDepartment dpt : imDepartment) {
                boolean isAdd = true;
                for (int i = 0; i < mDepartmentList.size(); i++) {
                    if (dpt.getId().equals(mDepartmentList.get(i).getId())) {
                        mDepartmentList.set(i, dpt);
                        isAdd = false;
                    }
                }
                IMLog.d(" 88888888888 ", "isAdd: " + isAdd);
                if (isAdd) {
                    addDpt.add(dpt);
                }
            }
            mDepartmentList.addAll(addDpt);
            handlerDpt();
        }
    }

    /**
     * Removes every department whose id is in deptIds, matched through contains; the i-- keeps the
     * element that shifted into slot i from being skipped.
     */
    public void deleteDpt(List<Long> deptIds) {
        synchronized (mDptLock) {
            for (int i = 0; i < mDepartmentList.size(); i++) {
                if (deptIds.contains(mDepartmentList.get(i).getId())) {
                    mDepartmentList.remove(i);
                    i--;
                }
            }
            handlerDpt();
        }
    }

    public void clearAllDpt() {
        synchronized (mDptLock) {
            mDepartmentList.clear();
            handlerDpt();
        }
    }

    /**
     * Not guarded by either lock; getDeviceList returns this list itself, so callers see later
     * clears and refills.
     */
    private final List<String> mDeviceList = new ArrayList<>();

    /**
     * Only type 0 replaces the list; any other type leaves it unchanged.
     */
    public void updateDeviceList(int type, List<String> deviceList) {
        if (type == 0) {
            mDeviceList.clear();
            mDeviceList.addAll(deviceList);
        }
    }

    public List<String> getDeviceList() {
        return mDeviceList;
    }

    public void cleanDeviceList() {
        mDeviceList.clear();
    }

    /**
     * Sets icon and timestamp on every account with the user id; the listener is notified with
     * false after mLock is released, even when no account matched.
     */
    public void updateContactAvatar(long uid, int valid, long timestamp) {
        synchronized (mLock) {
            for (UCMContactAccount account : mUCMContactAccounts) {
                if (account.getUserId() == uid) {
                    account.setIcon(valid);
                    account.setIconTimestamp(timestamp);
                }
            }
        }
        handlerIMContactsChanged(false);
    }
}
