/*
 * Keeps the app's in-memory contact caches: enterprise accounts from the IM contact cache, LDAP
 * accounts, phone-book contacts, personal contacts, departments, presence status and time zones.
 * The IM SDK callbacks start rebuilds on ThreadManager workers. Each rebuild fills local temporary
 * lists and maps and then swaps them into the shared fields, using the lock that belongs to each
 * group of fields. Dial lookups go through maps keyed by numbers normalized with
 * DialerNumberUtils.replaceCharAtContact, and findContactByFilteredMap chains them by priority. A
 * Handler on the main looper runs the follow-up work and debounces change notifications to
 * registered listeners. Busy/need-update flag pairs merge requests that arrive during a rebuild
 * into one follow-up pass.
 */
package com.cynonex.wave.ucm.contact.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.T9Bean;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.callback.IMPersonalContactsListener;
import com.cynonex.im.sdk.db.entity.IMDepartment;
import com.cynonex.im.sdk.entity.ContactsBaseResponse;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactNotifyChangedListener;
import com.cynonex.wave.ucm.jni.NvramJNI;
import com.cynonex.wave.ucm.listener.ManageListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.search.t9.T9Util;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * A process-wide singleton obtained through newCache. It is the receiver for IM
 * enterprise-contact, department and status changes, for personal-contact callbacks, and for its
 * own Handler messages.
 */
public class ContactCache implements IMContactCache.OnIMContactChangeListener, Handler.Callback, IMPersonalContactsListener {

    public static final int maxFavoriteLimit = 20;
    public static final String TAG = "ContactCache";
    /**
     * Volatile so the double-checked locking in newCache publishes a fully built instance to other
     * threads.
     */
    private static volatile ContactCache cache = null;
    /**
     * Sorted enterprise accounts used as the source for grouping accounts by department. It is
     * refilled by changeAccountData and by updateContactSortRule.
     */
    private final List<UCMContactAccount> mAllDepartAccounts;
    /**
     * The last account list passed to updateCompanyList, written under mCompanyLock.
     */
    private final List<UCMContactAccount> mAllDialerAccounts;
    /**
     * Scratch list shared by buildChildrenTree and childrenTree. It is cleared and refilled for
     * each department, so only one tree build may use it at a time.
     */
    List<UCMContactDepartment> tempChildTree = new ArrayList<>();
    /**
     * User id to account for every account seen by the last updateCache pass, disabled ones
     * included.
     */
    private final ConcurrentHashMap<Long, UCMContactAccount> mImAccountMapCache = new ConcurrentHashMap<>();
    /**
     * Dial extension to account, holding enabled accounts plus the own account when its
     * enable-contact value is 1.
     */
    private final ConcurrentHashMap<String, UCMContactAccount> mEnableAccountMapCache = new ConcurrentHashMap<>();
    /**
     * Contact time zones keyed by user id. updateTimezones and deleteTimezones replace the
     * contents wholesale.
     */
    private final ConcurrentHashMap<Long, ContactsTimeZone> mContactsTimezoneMapCache = new ConcurrentHashMap<>();
    /* company all enable accounts */
    private final List<UCMContactAccount> mEnableAccountsListCache = new ArrayList<>();
    private final Object mEnableAccountsCacheLock = new Object();
    /**
     * Dial extension to account for enabled accounts and the own account, paired with
     * mUcmDisableAccountMapCache. Both maps are guarded by mUcmAccountCacheLock.
     */
    private final Map<String, UCMContactAccount> mUcmAccountMapCache = new HashMap<>();
    /* company disable accounts */
    private final Map<String, UCMContactAccount> mUcmDisableAccountMapCache = new HashMap<>();
    private final Object mUcmAccountCacheLock = new Object();
    /**
     * Presence entries keyed by the value of getU(). The map is merged batch by batch in
     * updateImAccountStatus.
     */
    private final Map<Long, ExtensionStatusList.ContactStatusList> mImAccountStatusMapCache = new HashMap<>();
    private final Object mImAccountStatusLock = new Object();
    /**
     * Holds only the most recent status batch delivered by onIMContactStatus. The worker reads it
     * under mAccountStatusLock.
     */
    private final List<ExtensionStatusList.ContactStatusList> mAccountStatusListCache = new ArrayList<>();
    private final Object mAccountStatusLock = new ArrayList<>();
    /**
     * Personal contacts in sorted order, guarded by mPersonalContactCacheLock. The same lock also
     * guards mPersonalContactFilteredMap.
     */
    private final List<UCMContactAccount> mPersonalContactsCache = new ArrayList<>();
    private final Object mPersonalContactCacheLock = new Object();
    private final Map<Long, UCMContactAccount> mPersonalContactsMapCache = new ConcurrentHashMap<>();
    private final Map<String, UCMContactAccount> mPersonalContactPhoneMapCache = new ConcurrentHashMap<>();
    private final Map<String, UCMContactAccount> mPersonalContactFamilyMapCache = new ConcurrentHashMap<>();
    /**
     * Normalized number to match result for personal contacts. It is checked first by
     * findContactByFilteredMap.
     */
    private final Map<String, ContactResult> mPersonalContactFilteredMap = new HashMap<>();
    /**
     * Copy-on-write, so notification loops keep iterating a stable snapshot even if listeners
     * register or unregister during a callback.
     */
    private final List<OnEnterpriseContactNotifyChangedListener> notifyChangedListeners = new CopyOnWriteArrayList<>();
    private final Object mCompanyMapListLock = new Object();
    private final Object mLDAPMapListLock = new Object();
    private final Object mLDAPMapLock = new Object();
    private final List<UCMContactDepartment> mAllDepartments;
    /**
     * Father department id to its direct children, each child list sorted with ContactComparator.
     */
    private final Map<Long, ArrayList<UCMContactDepartment>> mDepartmentTree;
    /**
     * Department id to the accounts placed directly in that department, without sub-departments.
     */
    private final Map<Long, ArrayList<UCMContactAccount>> mDepartAccountMap;
    private final Map<Long, UCMContactDepartment> mDepartmentMap;
    /**
     * Department id to all of its descendants, flattened and sorted. It is built by
     * buildChildrenTree from mDepartmentTree.
     */
    private final Map<Long, ArrayList<UCMContactDepartment>> mDepartmentChildTreeMap;
    /**
     * Department id to the names on its path, ordered from the top ancestor down to the department
     * itself.
     */
    private final Map<Long, ArrayList<String>> mDepartmentNamesMap = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper with this class as callback, so handleMessage and every listener
     * notification it triggers run on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), this);
    private volatile UCMContactAccount meAccount;
    private volatile String mExtension;
    /**
     * -1 means no root is known yet. convertDepartment sets it from the first department's father
     * id, and clear resets it.
     */
    private long mRootDepartId = -1;
    /**
     * Id of the department most recently entered by childrenTree. It stops recursion into a
     * department listed as its own child.
     */
    private long mLastDeptId = -1;
    private final Object mLock = new Object();
    private final Object mCopyLock = new Object();
    private final Object mCompanyLock = new Object();
    private final Object mDepartmentConvertLock = new JSONObject();
    /**
     * The updating flags mark a background rebuild in progress. The matching need-update flags
     * record that another request came in meanwhile and a second pass is due.
     */
    private volatile boolean isUpdating = false;
    private volatile boolean isNeedUpdated = false;
    private volatile boolean isCompanyUpdating = false;
    private volatile boolean isCompanyNeedUpdated = false;
    private volatile boolean isAccountStatusUpdating = false;
    private volatile boolean isAccountStatusNeedUpdate = false;
    private volatile boolean isPersonalContactUpdating = false;
    private volatile boolean isPersonalContactNeedUpdate = false;
    /**
     * The newest personal contact list received while a rebuild was running.
     * checkPersonalContactsUpdate hands it to the follow-up pass.
     */
    private volatile List<UCMContactAccount> mPendingPersonalContacts;
    private int mContactSortRule = 0;
    /**
     * Phone-book contacts set by updatePhoneContacts. updateContactSortRule re-sorts them.
     */
    private final List<UCMContactInfo> contacts = new CopyOnWriteArrayList<>();
    /**
     * Normalized number to match result, split by whether the account is a local contact (inner)
     * or not (outer). Both maps are swapped under mCopyLock.
     */
    private final Map<String, ContactResult> mEnabledFirstInnerFilteredMap = new HashMap<>();
    private final Map<String, ContactResult> mEnabledFirstOuterFilteredMap = new HashMap<>();
    /**
     * Row maps for the company list, one per enabled account, keyed by strings such as
     * contacts_name and ucm_account.
     */
    private final List<Map<String, ?>> mCompanyMapList = new ArrayList<>();
    private final List<Map<String, ?>> mLDAPMapList = new ArrayList<>();
    private final Map<String, UCMContactAccount> mLDAPMap = new HashMap<>();
    private final Map<String, ContactResult> mLDAPFilteredMap = new HashMap<>();
    /**
     * Phone-book number to contact. Each number maps to one contact and is used for exact-number
     * lookups.
     */
    private final Map<String, UCMContactInfo> contactMap = new ConcurrentHashMap<>();
    /**
     * Normalized phone-book number to match result. It is the last fallback in
     * findContactByFilteredMap.
     */
    private final Map<String, ContactResult> contactFilteredMap = new ConcurrentHashMap<>();
    //phoneNumber -> ucm account
    private final Map<String, UCMContactAccount> ucmAccountPhoneNumbers = new ConcurrentHashMap<>();
    /**
     * Enabled accounts flagged as favorite, in the order of allAccounts.
     */
    private final List<UCMContactAccount> favoriteAccounts = new CopyOnWriteArrayList<>();
    /**
     * The full enterprise account list that feeds updateCache. Writers replace it under mLock.
     */
    private final List<UCMContactAccount> allAccounts = new CopyOnWriteArrayList<>();
    private final List<UCMContactAccount> ldapAccounts = new CopyOnWriteArrayList<>();

    /**
     * Runs once, from newCache, so this class is registered with the IM contact cache and the
     * personal-contact listener manager exactly once.
     */
    private ContactCache() {
        IMContactCache.instance().setOnIMContactChangeListener(this);
        mAllDepartments = new CopyOnWriteArrayList<>();
        mDepartmentTree = new ConcurrentHashMap<>();
        mDepartAccountMap = new ConcurrentHashMap<>();
        mDepartmentMap = new ConcurrentHashMap<>();
        mAllDepartAccounts = new CopyOnWriteArrayList<>();
        mAllDialerAccounts = new CopyOnWriteArrayList<>();
        mDepartmentChildTreeMap = new ConcurrentHashMap<>();

        IMListenerManage.instance().addPersonalContactListener(this);
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each building an
     * instance.
     */
    public static ContactCache newCache() {
        if (cache == null) {
            synchronized (ContactCache.class) {
                if (cache == null) {
                    cache = new ContactCache();
                }
            }
        }
        return cache;
    }

    /**
     * Only stores the rule. No re-sort happens, unlike updateContactSortRule.
     */
    public void setupContactsSortRule(int contactSortRule) {
        mContactSortRule = contactSortRule;
        L.d(TAG, "setupContactsSortRule: %d", contactSortRule);
    }

    public int getContactSortRule() {
        return mContactSortRule;
    }

    /**
     * Does nothing when the new rule equals the one saved in SharedPreferences. Otherwise it saves
     * the rule and re-sorts copies of the enterprise, LDAP and phone-book lists on a worker, then
     * swaps the sorted copies back. The field is set before the worker starts, so
     * getContactSortRule already returns the new rule while sorting is in progress.
     */
    public void updateContactSortRule(Context context, final int newSortRule) {
        int sortRule = SharePreferenceUtil.getContactSortRule(context);
        L.d(TAG, "updateContactSortRule sortRule: %d, newSortRule: %d", sortRule, newSortRule);

        if (sortRule != newSortRule) {
            mContactSortRule = newSortRule;

            SharePreferenceUtil.setContactsSortRule(context, newSortRule);

            ThreadManager.execute(() -> {
                List<UCMContactAccount> copyAccounts = new ArrayList<>(allAccounts);
                List<UCMContactAccount> ldapAccountCopy = new ArrayList<>(ldapAccounts);

                // setupHeaderLetter fills in section letters and sorts in place. It works on
                // copies, so readers of the live lists never see a half-sorted list.
                setupHeaderLetter(copyAccounts);
                setupHeaderLetter(ldapAccountCopy);

                synchronized (mLock) {
                    allAccounts.clear();
                    allAccounts.addAll(copyAccounts);
                }
                ldapAccounts.clear();
                ldapAccounts.addAll(ldapAccountCopy);

                mAllDepartAccounts.clear();
                mAllDepartAccounts.addAll(copyAccounts);

                // Does not notify directly. handleMessage turns this into a delayed, debounced
                // notifyDataChanged.
                mHandler.sendEmptyMessage(MESSAGE_DATA_NOTIFY);
                ldapAccountCopy.clear();
                copyAccounts.clear();
                L.d(TAG, "updateContactSortRule: sort complete");

                // Phone contacts take their section header straight from the T9 first letter,
                // without the "#" fallback that setupHeaderLetter applies to accounts. A failure
                // here is only printed, and the account lists swapped above stay updated.
                try {
                    ArrayList<UCMContactInfo> mCopyContacts = new ArrayList<>(contacts);
                    for (UCMContactInfo contact : mCopyContacts) {
                        String name = ContactHelper.contactsName(contact);
                        T9Bean t9Bean = T9Util.T9Build(name);
                        contact.setT9Bean(t9Bean);
                        contact.setSectionHeader(t9Bean.getFirstLetter());
                    }
                    mCopyContacts.sort(new ContactComparator<>());
                    contacts.clear();
                    contacts.addAll(mCopyContacts);
                    mCopyContacts.clear();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Empties every cache, for example at logout, and resets root department id, own extension and
     * own account. It tells LocalContactFirstLoadHelper about the logout but sends nothing to the
     * registered listeners.
     */
    public void clear() {
        contacts.clear();
        synchronized (mLock) {
            allAccounts.clear();
        }
        mImAccountMapCache.clear();
        synchronized (mEnableAccountsCacheLock) {
            mEnableAccountsListCache.clear();
        }
        mEnableAccountMapCache.clear();
        synchronized (mUcmAccountCacheLock) {
            mUcmAccountMapCache.clear();
            mUcmDisableAccountMapCache.clear();
        }
        synchronized (mCopyLock) {
            mEnabledFirstInnerFilteredMap.clear();
            mEnabledFirstOuterFilteredMap.clear();
            favoriteAccounts.clear();
            ucmAccountPhoneNumbers.clear();
        }
        synchronized (mImAccountStatusLock) {
            mImAccountStatusMapCache.clear();
        }
        mAllDepartments.clear();
        // Going back to -1 lets the next convertDepartment choose the root again from the new
        // department list.
        mRootDepartId = -1;
        mDepartmentTree.clear();
        mDepartmentMap.clear();
        mDepartmentChildTreeMap.clear();
        mDepartAccountMap.clear();
        contactMap.clear();
        contactFilteredMap.clear();
        // An empty value makes the next getMeExtension read the extension from UCMConfig again.
        mExtension = "";
        ldapAccounts.clear();
        synchronized (mCompanyMapListLock) {
            mCompanyMapList.clear();
        }
        synchronized (mLDAPMapListLock) {
            mLDAPMapList.clear();
        }
        synchronized (mLDAPMapLock) {
            mLDAPMap.clear();
            mLDAPFilteredMap.clear();
        }
        mAllDepartAccounts.clear();
        mDepartmentNamesMap.clear();
        synchronized (mCompanyLock) {
            mAllDialerAccounts.clear();
        }
        mContactsTimezoneMapCache.clear();
        synchronized (mPersonalContactCacheLock) {
            mPersonalContactsCache.clear();
        }
        mPersonalContactsMapCache.clear();
        mPersonalContactFamilyMapCache.clear();
        mPersonalContactPhoneMapCache.clear();
        synchronized (mPersonalContactCacheLock) {
            mPersonalContactFilteredMap.clear();
        }
        LocalContactFirstLoadHelper.getInstance().onLogout();
        clearMeAccount();
        System.out.println("clear contact cache ");
    }

    public void clearMeAccount() {
        meAccount = null;
    }

    /**
     * Empties only the LDAP list, map and match index. Unlike clear, it notifies listeners right
     * away on the calling thread.
     */
    public void clearLDAP() {
        ldapAccounts.clear();
        synchronized (mLDAPMapListLock) {
            mLDAPMapList.clear();
        }
        synchronized (mLDAPMapLock) {
            mLDAPMap.clear();
            mLDAPFilteredMap.clear();
        }
        notifyDataChanged();
    }

    /**
     * The contains check keeps a listener from being added twice, so it is called only once per
     * event.
     */
    public void registerCallback(OnEnterpriseContactNotifyChangedListener listener) {
        L.i(TAG, "registerCallback: " + listener);
        if (!notifyChangedListeners.contains(listener)) {
            notifyChangedListeners.add(listener);
        }
    }

    public List<OnEnterpriseContactNotifyChangedListener> getNotifyChangedListeners() {
        return notifyChangedListeners;
    }

    public void unregisterCallback(OnEnterpriseContactNotifyChangedListener listener) {
        notifyChangedListeners.remove(listener);
    }

    /**
     * Synchronized on the instance, so the busy test and the setting of isUpdating cannot
     * interleave between two callers. A call made during a rebuild only sets isNeedUpdated.
     * checkUpdated runs one more pass when the current one ends, however many calls came in
     * meanwhile.
     */
    private synchronized void updateCache() {
        if (isUpdating) {
            L.d(TAG, "the enterprise accounts is updating");
            isNeedUpdated = true;
            return;
        }
        mHandler.removeMessages(MESSAGE_UPDATE_CACHE);
        L.d_debug(TAG, "start thread update contact");
        // Set on the calling thread before the task is queued, so a second call that arrives
        // before the worker starts is already deferred.
        isUpdating = true;
        ThreadManager.execute(() -> {
            long currentTime = System.currentTimeMillis();
            long costStart = System.currentTimeMillis();
            List<UCMContactAccount> copyAccounts;
            synchronized (mLock) {
                copyAccounts = new ArrayList<>(allAccounts);
            }
            long copyCostTime = System.currentTimeMillis() - costStart;
            L.d_debug(TAG, "the accounts copy cast time: %d ms", copyCostTime);

            List<UCMContactAccount> enableAccounts = new ArrayList<>();
            List<UCMContactAccount> enableContactAccounts = new ArrayList<>();
            Map<Long, UCMContactAccount> imAccounts = new ConcurrentHashMap<>();
            Map<String, UCMContactAccount> filteredAccountMap = new ConcurrentHashMap<>();
            Map<String, UCMContactAccount> innerFilteredAccountMap1 = new ConcurrentHashMap<>();
            Map<String, UCMContactAccount> disableAccountMap = new ConcurrentHashMap<>();
            Map<String, UCMContactAccount> filteredPhoneMap = new ConcurrentHashMap<>();
            Map<String, ContactResult> innerFilteredAccountMap = new ConcurrentHashMap<>();
            Map<String, ContactResult> outerFilteredAccountMap = new ConcurrentHashMap<>();

            long localDeviceId = IMContactCache.instance().getLocalDeviceId();

            // Every account goes into the id map. A disabled account that is not the own account
            // goes only into the disabled map keyed by extension. All others are indexed by
            // extension, phone number and family number.
            for (UCMContactAccount account : copyAccounts) {
                String extension = account.getDialExtension(localDeviceId);
                if (extension == null) {
                    extension = "";
                }

                boolean isMe = ContactHelper.isMe(account);
                boolean isEnable = ContactHelper.isEnabled(account);
                imAccounts.put(account.getUser_id(), account);

                if (!isEnable && !isMe) {
                    disableAccountMap.put(extension, account);
                    continue;
                }
                filteredAccountMap.put(extension, account);

                // cache these filter accounts
                Map<String, ContactResult> targetMap = account.isLocalContact(localDeviceId) ? innerFilteredAccountMap : outerFilteredAccountMap;
                targetMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(extension), ContactResult.newBuilder().numberType(0).account(account).number(extension).build());
                if (!TextUtils.isEmpty(account.getPhone_number())) {
                    // filteredPhoneMap uses put, so for a shared raw number the later account wins
                    // here. The first-wins result above differs in this case.
                    filteredPhoneMap.put(account.getPhone_number(), account);
                    targetMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(account.getPhone_number()), ContactResult.newBuilder().numberType(4).account(account).number(account.getPhone_number()).build());
                }
                if (!TextUtils.isEmpty(account.getFamilyNumber())) {
                    filteredPhoneMap.put(account.getFamilyNumber(), account);
                    targetMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(account.getFamilyNumber()), ContactResult.newBuilder().numberType(2).account(account).number(account.getFamilyNumber()).build());
                }

                // Only enabled accounts can be favorites. The own account, even when disabled,
                // still counts as an enabled contact when its enable-contact value is 1.
                if (ContactHelper.isEnabled(account)) {
                    if (account.isFavorite()) {
                        enableAccounts.add(account);
                    }
                    enableContactAccounts.add(account);
                    innerFilteredAccountMap1.put(extension, account);
                } else if (isMe && account.getEnableContact() == 1) {
                    // mark me
                    enableContactAccounts.add(account);
                    innerFilteredAccountMap1.put(extension, account);
                }

                if (isMe) {
                    meAccount = account;
                }
            }

            // Everything from here is published from finished local maps. Each shared map is
            // cleared and refilled rather than replaced, because the fields are final.
            mImAccountMapCache.clear();
            mImAccountMapCache.putAll(imAccounts);

            synchronized (mEnableAccountsCacheLock) {
                mEnableAccountsListCache.clear();
                mEnableAccountsListCache.addAll(enableContactAccounts);
            }

            L.d(TAG, "enableAccounts: %d, imAccounts: %s", mEnableAccountsListCache.size(), mImAccountMapCache.size());

            mEnableAccountMapCache.clear();
            mEnableAccountMapCache.putAll(innerFilteredAccountMap1);

            synchronized (mUcmAccountCacheLock) {
                mUcmAccountMapCache.clear();
                mUcmAccountMapCache.putAll(filteredAccountMap);

                mUcmDisableAccountMapCache.clear();
                mUcmDisableAccountMapCache.putAll(disableAccountMap);
            }

            // Favorites, both match indexes and the phone map are swapped under mCopyLock, so
            // getters that take this lock never see one updated while another is still old.
            synchronized (mCopyLock) {
                favoriteAccounts.clear();
                favoriteAccounts.addAll(enableAccounts);

                mEnabledFirstInnerFilteredMap.clear();
                mEnabledFirstInnerFilteredMap.putAll(innerFilteredAccountMap);

                mEnabledFirstOuterFilteredMap.clear();
                mEnabledFirstOuterFilteredMap.putAll(outerFilteredAccountMap);

                ucmAccountPhoneNumbers.clear();
                ucmAccountPhoneNumbers.putAll(filteredPhoneMap);
            }

            // clear temp
            imAccounts.clear();
            filteredAccountMap.clear();
            enableAccounts.clear();
            enableContactAccounts.clear();
            copyAccounts.clear();
            innerFilteredAccountMap1.clear();
            filteredPhoneMap.clear();
            disableAccountMap.clear();

            mHandler.sendEmptyMessage(MESSAGE_DATA_NOTIFY);

            // Cleared before checkUpdated so the follow-up updateCache is not deferred again by
            // its own busy check.
            isUpdating = false;

            long useTime = System.currentTimeMillis() - currentTime;
            L.d(TAG, " ***** update cache cast time: %d ms ****** ", useTime);

            L.d_debug(TAG, "end update contact");
            checkUpdated();
        });
    }

    /**
     * isNeedUpdated is reset before updateCache starts the follow-up, so a request set during that
     * pass starts one more.
     */
    private void checkUpdated() {
        L.d(TAG, "checkUpdated isNeedUpdated: %b", isNeedUpdated);
        if (isNeedUpdated) {
            isNeedUpdated = false;
            updateCache();
        }
    }

    private void testCase_close_CloudIM(List<UCMContactAccount> accounts) {
        for (int i = 0; i < accounts.size(); i++) {
            String ext = accounts.get(i).getExtension();
            if (ext.contains("1900")) {
                accounts.remove(i);
                i--;
            }
        }
    }

    private void testCase_filter_Account(UCMContactAccount account) {
        if (account.getExtension().contains("1901")) {
            L.d(TAG, "filter account: %s", account.toString());
        }
    }

    /**
     * Rebuilds the department-to-accounts map on a worker from mAllDepartAccounts and
     * mAllDepartments. Every known department gets an empty list first, so it appears in
     * getDepartAccountMap even with no members. An account whose department is not in the list
     * still gets a new entry through computeIfAbsent.
     */
    private void updateDepartmentAccount() {
        L.i(TAG, "update department account");
        ThreadManager.execute(() -> {
            List<UCMContactAccount> allAccounts = new ArrayList<>(mAllDepartAccounts);
            List<UCMContactDepartment> departmentList = new ArrayList<>(mAllDepartments);
            Map<Long, ArrayList<UCMContactAccount>> departAccountMap = new ConcurrentHashMap<>();
            L.i(TAG, "department size: %d", departmentList.size());
            departmentList.forEach(department -> {
                departAccountMap.put(department.getId(), new ArrayList<>());
            });

            allAccounts.forEach(account -> {
                if (shouldAddDepartment(account)) {
                    departAccountMap.computeIfAbsent(account.getDeptId(), k -> new ArrayList<>()).add(account);
                }
            });

            mDepartAccountMap.clear();
            mDepartAccountMap.putAll(departAccountMap);

            mHandler.sendEmptyMessage(MESSAGE_DATA_NOTIFY);
        });
    }

    /**
     * An account is shown in its department only if its enable-contact value is 1, and also either
     * its display-in-department value is 1 or it is the own account. For example, enable-contact 1
     * with display 0 is kept only for the own account.
     */
    private boolean shouldAddDepartment(UCMContactAccount account) {
        boolean shownByEnableContact = account.getEnableContact() == 1;
        boolean shownByDisplayInDpt = account.getDisplayInDpt() == 1;
        boolean isMe = ContactHelper.isMe(account);
        return shownByEnableContact && (shownByDisplayInDpt || isMe);
    }

    /**
     * Builds the company row maps and mAllDialerAccounts on a worker. A call made while a build is
     * marked in progress only sets isCompanyNeedUpdated, and the follow-up then reloads the list
     * from IMContactCache.
     */
    private void updateCompanyList(List<UCMContactAccount> enableAccounts) {
        if (isCompanyUpdating) {
            L.w(TAG, "the company accounts is updating!!!");
            isCompanyNeedUpdated = true;
            return;
        }

        ThreadManager.execute(() -> {
            L.d_debug(TAG, " *** step 0 accounts size: %d", enableAccounts.size());

            isCompanyUpdating = true;

            long costTime = System.currentTimeMillis();

            boolean isChinses = Common.isChinese();

            long localDeviceId = IMContactCache.instance().getLocalDeviceId();
            List<Map<String, ?>> tempCompanyMapList = new ArrayList<>();
            List<UCMContactAccount> ucmAccountList = new ArrayList<>(enableAccounts);

            long costStep1 = System.currentTimeMillis() - costTime;
            L.d_debug(TAG, " *** step 1 use time: %d ms", costStep1);

            for (UCMContactAccount account : ucmAccountList) {
                // Accounts whose enable-contact value is 0 get no row but still land in
                // mAllDialerAccounts below, which copies the full input list.
                if (account.getEnableContact() == 0) continue;
                Map<String, Object> map = new HashMap<>();
                // get cn name
                String contactsName = Common.getFullName(isChinses, account.getFirst_name(), account.getLast_name());
                // The extension replaces an empty full name, so each row has a name to show.
                if (TextUtils.isEmpty(contactsName)) {
                    contactsName = account.getExtension();
                }
                map.put("contacts_name", contactsName);
                map.put("contacts_number", account.getDialExtension(localDeviceId));
                map.put("contacts_display_number", getDisplayExtension(account));
                map.put("is_company_conference", false);
                map.put("is_company_ldap", false);
                map.put("is_company_video_conference", false);
                map.put("company_contact_offline", true);
                map.put("is_external", ContactHelper.isExternal(account));
                map.put("avatar_config", ContactHelper.avatarConfig(UCMConfig.instance().getAppContext(), account));
                map.put("ucm_account", account);
                tempCompanyMapList.add(map);
            }

            long costStep2 = System.currentTimeMillis() - costTime;
            L.d_debug(TAG, " *** step 2 use time: %d ms", costStep2);

            synchronized (mCompanyLock) {
                mAllDialerAccounts.clear();
                mAllDialerAccounts.addAll(enableAccounts);
            }
            synchronized (mCompanyMapListLock) {
                mCompanyMapList.clear();
                mCompanyMapList.addAll(tempCompanyMapList);
                tempCompanyMapList.clear();
            }

            long costStep3 = System.currentTimeMillis() - costTime;
            L.d_debug(TAG, " *** step 3 use time: %d ms", costStep3);

            // The dialer refresh runs on the main thread through handleMessage, after both lists
            // are swapped in.
            mHandler.sendEmptyMessage(MESSAGE_DIALER_DATA_CHANGE);

            checkCompanyUpdate();

            long useTime = System.currentTimeMillis() - costTime;
            L.i(TAG, "update company list use: %d ms", useTime);
        });
    }

    /**
     * Clears the busy flag before checking for a pending request, so the follow-up
     * updateCompanyList call is not deferred again.
     */
    private void checkCompanyUpdate() {
        isCompanyUpdating = false;
        if (isCompanyNeedUpdated) {
            isCompanyNeedUpdated = false;
            updateCompanyList(new ArrayList<>(IMContactCache.instance().getCompanyContacts()));
        }
    }

    /**
     * Builds the extension followed by department and job in parentheses, joined with "|" when
     * both are present. For example, extension 101 in department Sales with job Engineer gives
     * "101(Sales|Engineer)". getDepartment returns an empty department for an unknown id, so the
     * lookup does not return null.
     */
    private String getDisplayExtension(UCMContactAccount account) {
        String dialExtension = account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
        String departmentName = newCache().getDepartment(account.getDeptId()).getName();
        String job = account.getJob();
        String result = dialExtension;
        if (!TextUtils.isEmpty(departmentName) || !TextUtils.isEmpty(job)) {
            result += "(";
        }
        result += departmentName;
        if (!TextUtils.isEmpty(departmentName) && !TextUtils.isEmpty(job)) {
            result += "|";
        }
        result += job;
        if (!TextUtils.isEmpty(departmentName) || !TextUtils.isEmpty(job)) {
            result += ")";
        }
        return result;
    }

    private void test() {
        contacts.clear();
        mUcmAccountMapCache.clear();
        synchronized (mCopyLock) {
            mEnabledFirstOuterFilteredMap.clear();
            mEnabledFirstInnerFilteredMap.clear();
        }

        contactMap.clear();
        contactFilteredMap.clear();
        //favorite
        favoriteAccounts.clear();
        //all phone number
        ucmAccountPhoneNumbers.clear();
        //enterprise
        allAccounts.clear();
        ldapAccounts.clear();
        //company
        mCompanyMapList.clear();
        mLDAPMapList.clear();
        // ldap
        synchronized (mLDAPMapLock) {
            mLDAPMap.clear();
            mLDAPFilteredMap.clear();
        }
        //im
        mImAccountMapCache.clear();
        L.i(TAG, "clear cache");
    }

    /**
     * Runs on the calling thread. When reached through MESSAGE_DATA_NOTIFY_DELAY, that is the main
     * thread.
     */
    public void notifyDataChanged() {
        ManageListener.instance().handleCompanyContactRefresh();

        for (OnEnterpriseContactNotifyChangedListener listener : notifyChangedListeners) {
            listener.onContactChanged();
        }
    }

    /**
     * Synchronized on the instance, so a second caller cannot replace contacts while
     * updateContactMap is still indexing the first list.
     */
    public synchronized void updatePhoneContacts(List<UCMContactInfo> enterpriseContactInfos) {
        L.d(TAG, "updatePhoneContacts: %d", enterpriseContactInfos.size());
        contacts.clear();
        contacts.addAll(enterpriseContactInfos);

        updateContactMap();
    }

    /**
     * A contact's primary number uses put, so a later contact with the same primary number takes
     * over the exact map. Extra numbers use putIfAbsent and never replace an entry. For example,
     * if A's primary is 100 and a later B's primary is also 100, contactMap holds B for 100, while
     * the normalized map keeps A because it is always first-wins. The match types are 4 for the
     * primary number and 6 for extra numbers.
     */
    private void updateContactMap() {
        contactMap.clear();
        Map<String, ContactResult> tempMap = new HashMap<>();
        for (UCMContactInfo contact : contacts) {
            contactMap.put(contact.getPhoneNumber(), contact);
            tempMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(contact.getPhoneNumber()), ContactResult.newBuilder().numberType(4).phoneContact(contact).number(contact.getPhoneNumber()).build());
            for (ContactNumber number : contact.getContactNumbers()) {
                contactMap.putIfAbsent(number.getNumber(), contact);
                tempMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(number.getNumber()), ContactResult.newBuilder().numberType(6).phoneContact(contact).number(number.getNumber()).build());
            }
        }

        contactFilteredMap.clear();
        contactFilteredMap.putAll(tempMap);

        LocalContactFirstLoadHelper.getInstance().onPhoneContactLoaded();
    }

    /**
     * Returns the enabled-contact list built by updateCache, not the full allAccounts list.
     */
    public synchronized List<UCMContactAccount> getAllAccounts() {
        synchronized (mEnableAccountsCacheLock) {
            return new ArrayList<>(mEnableAccountsListCache);
        }
    }

    public synchronized List<UCMContactInfo> getAllContacts() {
        return new ArrayList<>(contacts);
    }

    /**
     * Before any account list has marked the own account, this returns a placeholder built from
     * account 0's configured extension and stored name. It is kept in meAccount until updateCache
     * or updateAccountMatchResultMap replaces it.
     */
    public UCMContactAccount getMeAccount() {
        if (meAccount == null) {
            meAccount = new UCMContactAccount();
            meAccount.setExtension(UCMConfig.getAccount(0));
            meAccount.setFullname(NvramJNI.nvramGet(AccountService.ACCOUNT_NVRAM[0][8]));
        }
        return meAccount;
    }

    public Map<String, UCMContactAccount> getUcmAccountMap() {
        synchronized (mUcmAccountCacheLock) {
            return new HashMap<>(mUcmAccountMapCache);
        }
    }

    /**
     * Returns the live map, not a copy, so callers see updateCache's later swaps, including the
     * moment between clear and putAll.
     */
    public Map<String, UCMContactAccount> getEnableAccountMap() {
        return mEnableAccountMapCache;
    }

    public ContactResult getEnabledFirstInnerFiltered(String key) {
        synchronized (mCopyLock) {
            return mEnabledFirstInnerFilteredMap.get(key);
        }
    }

    public ContactResult getEnabledFirstOuterFiltered(String key) {
        synchronized (mCopyLock) {
            return mEnabledFirstOuterFilteredMap.get(key);
        }
    }

    /**
     * LDAP entries are added first and UCM entries second, so when both share a key the UCM
     * account wins.
     */
    public Map<String, UCMContactAccount> getAccountLDAPMap() {
        Map<String, UCMContactAccount> ldapMapCopy;
        synchronized (mLDAPMapLock) {
            ldapMapCopy = new HashMap<>(mLDAPMap);
        }
        synchronized (mUcmAccountCacheLock) {
            ldapMapCopy.putAll(mUcmAccountMapCache);
            return ldapMapCopy;
        }
    }

    public Map<String, UCMContactAccount> getLDAPMap() {
        synchronized (mLDAPMapLock) {
            return new HashMap<>(mLDAPMap);
        }
    }

    public ContactResult getLDAPFilteredContact(String key) {
        synchronized (mLDAPMapLock) {
            return mLDAPFilteredMap.get(key);
        }
    }

    /**
     * syncType picks the order: 1 tries outer then inner, 2 tries inner then outer, 3 checks inner
     * only, 4 checks outer only, and any other value finds nothing.
     */
    public ContactResult findContactInnerOrOuter(String key, int syncType) {
        ContactResult contactResult;
        switch (syncType) {
            case 1:
                contactResult = getEnabledFirstOuterFiltered(key);
                if (contactResult == null) {
                    contactResult = getEnabledFirstInnerFiltered(key);
                }
                break;
            case 2:
                contactResult = getEnabledFirstInnerFiltered(key);
                if (contactResult == null) {
                    contactResult = getEnabledFirstOuterFiltered(key);
                }
                break;
            case 3:
                contactResult = getEnabledFirstInnerFiltered(key);
                break;
            case 4:
                contactResult = getEnabledFirstOuterFiltered(key);
                break;
            default:
                contactResult = null;
                break;
        }
        return contactResult;
    }

    /**
     * Lookup priority is personal contacts, then enterprise inner/outer as chosen by syncType,
     * then LDAP. Phone-book contacts come last and only when isUseDefaultFilteredMap is true. The
     * key must already be normalized the way the builders normalize numbers.
     */
    public ContactResult findContactByFilteredMap(String key, int syncType, boolean isUseDefaultFilteredMap) {
        ContactResult contactResult = getPersonalFilteredContact(key);
        if (contactResult == null) {
            contactResult = findContactInnerOrOuter(key, syncType);
        }
        if (contactResult == null) {
            contactResult = getLDAPFilteredContact(key);
        }
        if (isUseDefaultFilteredMap) {
            if (contactResult == null) {
                contactResult = getContactFilteredMap(key);
            }
        }
        return contactResult;
    }

    /**
     * A number counts as LDAP only if it is in the LDAP map and that account's user id is 0.
     */
    public boolean isLDAP(String key) {
        UCMContactAccount account = getLDAPMap().get(key);
        return account != null && account.getUserId() == 0;
    }

    /**
     * Company rows come first and LDAP rows after. Each list is copied under its own lock.
     */
    public List<Map<String, ?>> getCompanyLDAPListMap() {
        List<Map<String, ?>> ldapListMap1;
        synchronized (mCompanyMapListLock) {
            ldapListMap1 = new ArrayList<>(mCompanyMapList);
        }
        synchronized (mLDAPMapListLock) {
            ldapListMap1.addAll(mLDAPMapList);
            return ldapListMap1;
        }
    }

    public Map<String, UCMContactInfo> getContactMap() {
        return new HashMap<>(contactMap);
    }

    public ContactResult getContactFilteredMap(String key) {
        return contactFilteredMap.get(key);
    }

    /**
     * This copy is taken under mCopyLock, the same lock the writers use to swap
     * ucmAccountPhoneNumbers.
     */
    public Map<String, UCMContactAccount> getUcmAccountPhoneNumbers() {
        synchronized (mCopyLock) {
            return new HashMap<>(ucmAccountPhoneNumbers);
        }
    }

    public List<UCMContactAccount> getFavoriteAccounts() {
        return new ArrayList<>(favoriteAccounts);
    }

    public Map<String, UCMContactAccount> getUcmDisableAccountMapCache() {
        synchronized (mUcmAccountCacheLock) {
            return new HashMap<>(mUcmDisableAccountMapCache);
        }
    }

    /**
     * Runs on the calling thread and sends no change notification. Callers that need the UI to
     * refresh must notify themselves.
     */
    public void updateLdapAccounts(List<UCMContactAccount> accountInfos) {
        ldapAccounts.clear();
        ldapAccounts.addAll(accountInfos);

        updateLDAPListMap(accountInfos);
    }

    /**
     * Indexes each LDAP account by extension, phone, mobile and home number. The exact map uses
     * put, so a shared number ends on the last account. The normalized index uses putIfAbsent, so
     * it keeps the first. Match types are 0 extension, 4 phone, 1 mobile and 5 home. Rows carry
     * is_company_ldap true and no display number, unlike company rows.
     */
    private void updateLDAPListMap(List<UCMContactAccount> accounts) {
        boolean isChinese = Common.isChinese();
        List<Map<String, ?>> ldapList = new ArrayList<>();
        Map<String, UCMContactAccount> ldapMap = new HashMap<>();
        Map<String, ContactResult> ldapFilteredMap = new HashMap<>();
        for (UCMContactAccount account : accounts) {
            Map<String, Object> map = new HashMap<>();
            // get cn name
            String contactsName = Common.getFullName(isChinese, account.getFirst_name(), account.getLast_name());
            if (TextUtils.isEmpty(contactsName)) {
                contactsName = account.getExtension();
            }
            map.put("contacts_name", contactsName);
            map.put("contacts_number", account.getDialExtension(IMContactCache.instance().getLocalDeviceId()));
            map.put("is_company_conference", false);
            map.put("is_company_ldap", true);
            map.put("is_company_video_conference", false);
            map.put("company_contact_offline", true);
            map.put("is_external", ContactHelper.isExternal(account));
            map.put("avatar_config", ContactHelper.avatarConfig(UCMConfig.instance().getAppContext(), account));
            map.put("ucm_account", account);
            ldapList.add(map);

            ldapMap.put(account.getExtension(), account);
            ldapFilteredMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(account.getExtension()), ContactResult.newBuilder().numberType(0).account(account).number(account.getExtension()).build());
            if (!TextUtils.isEmpty(account.getPhoneNumber())) {
                ldapMap.put(account.getPhoneNumber(), account);
                ldapFilteredMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(account.getPhoneNumber()), ContactResult.newBuilder().numberType(4).account(account).number(account.getPhoneNumber()).build());
            }
            if (!TextUtils.isEmpty(account.getMobileNumber())) {
                ldapMap.put(account.getMobileNumber(), account);
                ldapFilteredMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(account.getMobileNumber()), ContactResult.newBuilder().numberType(1).account(account).number(account.getMobileNumber()).build());
            }
            if (!TextUtils.isEmpty(account.getHomeNumber())) {
                ldapMap.put(account.getHomeNumber(), account);
                ldapFilteredMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(account.getHomeNumber()), ContactResult.newBuilder().numberType(5).account(account).number(account.getHomeNumber()).build());
            }
        }
        synchronized (mLDAPMapListLock) {
            mLDAPMapList.clear();
            mLDAPMapList.addAll(ldapList);
        }
        synchronized (mLDAPMapLock) {
            mLDAPMap.clear();
            mLDAPMap.putAll(ldapMap);

            mLDAPFilteredMap.clear();
            mLDAPFilteredMap.putAll(ldapFilteredMap);
        }
        ldapList.clear();
        ldapMap.clear();
    }

    public List<UCMContactAccount> getLdapAccounts() {
        return new ArrayList<>(ldapAccounts);
    }

    /**
     * Loaded lazily from UCMConfig account 0 and cached until clear empties it.
     */
    public String getMeExtension() {
        if (TextUtils.isEmpty(mExtension)) {
            mExtension = UCMConfig.getAccount(0);
        }
        return mExtension;
    }

    /**
     * Returns the live map. updateCache clears and refills it, so a reader may briefly see it
     * empty.
     */
    public ConcurrentHashMap<Long, UCMContactAccount> getImAccounts() {
        return mImAccountMapCache;
    }

    /**
     * When needUpdataSoon is true, the list is sorted first through changeAccountData before
     * updateCache runs. Otherwise the unsorted list is published right away and the caches and
     * department accounts are rebuilt from it. Both paths refresh the company list and report the
     * enterprise contacts as loaded.
     */
    @Override
    public void onIMContactChanged(boolean needUpdataSoon) {
        L.i(TAG, "update contact isUserChange: %b", needUpdataSoon);
        final List<UCMContactAccount> accounts = IMContactCache.instance().getCompanyContacts();
        if (needUpdataSoon) {
            changeAccountData(new ArrayList<>(accounts), false);
        } else {
            final List<UCMContactAccount> resultList = new ArrayList<>(accounts);
            synchronized (mLock) {
                allAccounts.clear();
                allAccounts.addAll(resultList);
            }

            updateCache();
            updateDepartmentAccount();
        }
        // dialerAllAccounts
        updateCompanyList(new ArrayList<>(accounts));
        LocalContactFirstLoadHelper.getInstance().onUcmContactLoaded();
    }

    /**
     * Stored contacts are used only while no enterprise accounts are cached. This gives the dialer
     * early matches and a sorted list until onIMContactChanged delivers the server's list.
     */
    @Override
    public void onLocalContacts(List<UCMContactAccount> accounts) {
        ChatLoggerSize: {
        }
        L.i(TAG, "will refresh ucm accounts list from local data, and cache size: %d", allAccounts.size());
        if (allAccounts.size() == 0) {
            updateAccountMatchResultMap(new ArrayList<>(accounts));
            changeAccountData(new ArrayList<>(accounts), true);
        }
    }

    /**
     * A synchronous, smaller version of updateCache that fills only the inner/outer match indexes,
     * the phone map and meAccount. Lookups can then succeed before the full background rebuild
     * finishes. It applies the same skip rule: disabled accounts other than the own account are
     * left out.
     */
    private void updateAccountMatchResultMap(List<UCMContactAccount> accounts) {
        L.d(TAG, "updateAccountMatchResultMap: ");
        long costTime = System.currentTimeMillis();
        long deviceId = IMContactCache.instance().getLocalDeviceId();
        Map<String, ContactResult> innerFilteredAccountMap1 = new HashMap<>();
        Map<String, ContactResult> outerFilteredAccountMap1 = new HashMap<>();
        Map<String, UCMContactAccount> ucmAccountPhoneMap1 = new HashMap<>();

        for (UCMContactAccount account : accounts) {
            boolean isEnable = ContactHelper.isEnabled(account);
            boolean isMe = ContactHelper.isMe(account);

            // Checked before the enabled filter, so the own account is recorded even when
            // disabled.
            if (isMe) {
                meAccount = account;
            }

            if (!isEnable && !isMe) {
                continue;
            }

            String extension = account.getDialExtension(deviceId);
            if (extension == null) {
                extension = "";
            }

            // cache these filter accounts
            Map<String, ContactResult> targetMap = account.isLocalContact(deviceId) ? innerFilteredAccountMap1 : outerFilteredAccountMap1;
            targetMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(extension), ContactResult.newBuilder().numberType(0).account(account).number(extension).build());
            if (!TextUtils.isEmpty(account.getPhone_number())) {
                ucmAccountPhoneMap1.put(account.getPhone_number(), account);
                targetMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(account.getPhone_number()), ContactResult.newBuilder().numberType(4).account(account).number(account.getPhone_number()).build());
            }
            if (!TextUtils.isEmpty(account.getFamilyNumber())) {
                ucmAccountPhoneMap1.put(account.getFamilyNumber(), account);
                targetMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(account.getFamilyNumber()), ContactResult.newBuilder().numberType(2).account(account).number(account.getFamilyNumber()).build());
            }
        }
        synchronized (mCopyLock) {
            mEnabledFirstInnerFilteredMap.clear();
            mEnabledFirstInnerFilteredMap.putAll(innerFilteredAccountMap1);

            mEnabledFirstOuterFilteredMap.clear();
            mEnabledFirstOuterFilteredMap.putAll(outerFilteredAccountMap1);

            ucmAccountPhoneNumbers.clear();
            ucmAccountPhoneNumbers.putAll(ucmAccountPhoneMap1);

            ucmAccountPhoneMap1.clear();
            innerFilteredAccountMap1.clear();
            outerFilteredAccountMap1.clear();
        }

        long useTime = System.currentTimeMillis() - costTime;
        L.d(TAG, "updateAccountMatchResultMap cast time: %d ms", useTime);
        LocalContactFirstLoadHelper.getInstance().onUcmContactLoaded();
    }

    @Override
    public void onLocalDepartment(List<IMDepartment> departments) {
        convertDepartment(departments);
    }

    @Override
    public void onDepartment(List<IMDepartment> departments) {
        convertDepartment(departments);
        ChatManager.newInstance().onDepartmentChanged();
    }

    /**
     * Runs on a worker, and mDepartmentConvertLock serializes overlapping conversions. It turns
     * IMDepartment rows into UCMContactDepartment objects with T9 data, with null ids replaced by
     * 0, and groups them by father id. Each child list is sorted before mAllDepartments,
     * mDepartmentTree and mDepartmentMap are swapped. The descendant trees and names are rebuilt
     * afterward on the main thread through MESSAGE_UPDATE_DEPARTMENT.
     */
    private void convertDepartment(List<IMDepartment> departments) {
        ThreadManager.execute(() -> {
            synchronized (mDepartmentConvertLock) {

                long costTime = System.currentTimeMillis();
                // copy data from cached data
                List<IMDepartment> copy = new ArrayList<>(departments);
                copy.sort(new ContactDepartmentComparator());

                List<UCMContactDepartment> temp = new ArrayList<>();
                Map<Long, UCMContactDepartment> tempMap = new HashMap<>();
                Map<Long, ArrayList<UCMContactDepartment>> resultMap = new HashMap<>();
                for (IMDepartment department : copy) {
                    UCMContactDepartment ucmContactDepartment = new UCMContactDepartment(department.getName(),
                            department.getLocalId() == null ? 0 : department.getLocalId(),
                            department.getId() == null ? 0 : department.getId(),
                            department.getFatherId() == null ? 0 : department.getFatherId(),
                            department.getDeviceId() == null ? 0 : department.getDeviceId());
                    UCMContactDepartment contactDepartment = ucmContactDepartment;
                    T9Bean t9Bean = T9Util.T9Build(contactDepartment.getName());
                    contactDepartment.setFirstLetter(t9Bean.getFirstLetter());
                    contactDepartment.setT9Bean(t9Bean);
                    temp.add(contactDepartment);
                    tempMap.put(contactDepartment.getId(), contactDepartment);
                    // The root comes from the father id of the first department after sorting, and
                    // only while no root is known. Later department updates keep it until clear
                    // resets it to -1.
                    if (mRootDepartId < 0) {
                        mRootDepartId = contactDepartment.getFatherId();
                    }
                    if (!resultMap.containsKey(contactDepartment.getFatherId())) {
                        ArrayList<UCMContactDepartment> child = new ArrayList<>();
                        child.add(contactDepartment);
                        resultMap.put(contactDepartment.getFatherId(), child);
                    } else {
                        ArrayList<UCMContactDepartment> child = resultMap.get(contactDepartment.getFatherId());
                        if (child != null) {
                            child.add(contactDepartment);
                        }
                    }
                }
                for (Map.Entry<Long, ArrayList<UCMContactDepartment>> entry : resultMap.entrySet()) {
                    entry.getValue().sort(new ContactComparator<>());
                }

                mAllDepartments.clear();
                mAllDepartments.addAll(temp);

                mDepartmentTree.clear();
                mDepartmentTree.putAll(resultMap);

                mDepartmentMap.clear();
                mDepartmentMap.putAll(tempMap);

                mHandler.sendEmptyMessage(MESSAGE_UPDATE_DEPARTMENT);

                L.d(TAG, "update department use time %d ms", System.currentTimeMillis() - costTime);
            }
        });
    }

    /**
     * A full batch empties the status map first, so users missing from it lose their old status. A
     * partial batch is merged into the existing entries.
     */
    @Override
    public void onIMContactStatus(boolean isAll, List<ExtensionStatusList.ContactStatusList> imContactStatusLists) {
        L.d(TAG, "onIMContactStatus isAll: %b, list size: %d", isAll, imContactStatusLists.size());
        synchronized (mAccountStatusLock) {
            mAccountStatusListCache.clear();
            mAccountStatusListCache.addAll(imContactStatusLists);
        }

        if (isAll) {
            synchronized (mImAccountStatusLock) {
                mImAccountStatusMapCache.clear();
            }
        }
        updateImAccountStatus();
    }

    /**
     * The null check cannot fail, because the field is final and set in the constructor. The
     * method returns a copy.
     */
    public List<UCMContactDepartment> getAllDepartments() {
        List<UCMContactDepartment> departmentCopy = new ArrayList<>();
        if (mAllDepartments != null) {
            departmentCopy.addAll(mAllDepartments);
        }
        return departmentCopy;
    }

    //get department children tree
    public Map<Long, ArrayList<UCMContactDepartment>> getDepartmentTree() {
        return new HashMap<>(mDepartmentTree);
    }

    //get children department
    public ArrayList<UCMContactDepartment> getDepartmentTree(long parentDepartmentId) {
        ArrayList<UCMContactDepartment> result = new ArrayList<>();
        ArrayList<UCMContactDepartment> departmentList = mDepartmentTree.get(parentDepartmentId);
        if (departmentList != null) {
            result.addAll(departmentList);
        }
        return result;
    }

    /**
     * Called on the main thread. The descendant tree is rebuilt synchronously before listeners
     * hear onDepartmentChanged, while department accounts and department names are rebuilt on
     * workers and finish later.
     */
    private void updateDepartments(List<UCMContactDepartment> departmentList) {
        ArrayList<UCMContactDepartment> copy = new ArrayList<>(departmentList);
        buildChildrenTree(copy);
        updateDepartmentAccount();

        notifyDepartmentDataChanged();
        //method to build all departments names
        updateDepartmentNames(new ArrayList<>(departmentList));
    }

    /**
     * For each department it walks up through father ids, putting each name at the front, so the
     * path reads top ancestor first. The walk stops at id 0, at an id missing from mDepartmentMap,
     * or at a department that is its own father. For example, Sales (id 3, father 1) under Company
     * (id 1, father 0) gives [Company, Sales].
     */
    private void updateDepartmentNames(List<UCMContactDepartment> departments) {
        ThreadManager.execute(() -> {
            long costTime = System.currentTimeMillis();
            Map<Long, ArrayList<String>> departmentNames = new HashMap<>();
            Map<Long, UCMContactDepartment> tempMap = new HashMap<>(mDepartmentMap);

            for (UCMContactDepartment department : departments) {
                long id = department.getId();
                ArrayList<String> names = new ArrayList<>();
                while (id != 0 && tempMap.containsKey(id)) {
                    UCMContactDepartment temp = tempMap.get(id);
                    if (temp == null) {
                        L.w(TAG, "the department is null ");
                        break;
                    }
                    if (!TextUtils.isEmpty(temp.getName())) {
                        names.add(0, temp.getName());
                    }
                    id = temp.getFatherId() == id ? 0 : temp.getFatherId();
                }
                departmentNames.put(department.getId(), names);
            }
            mDepartmentNamesMap.clear();
            mDepartmentNamesMap.putAll(departmentNames);
            departmentNames.clear();
            L.d(TAG, "updateDepartmentNames use time: %d ms", System.currentTimeMillis() - costTime);
        });
    }

    public ArrayList<String> getDepartmentNames(long did) {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> data = mDepartmentNamesMap.get(did);
        if (data != null) {
            result.addAll(data);
        }
        return result;
    }

    private void notifyDepartmentDataChanged() {
        for (OnEnterpriseContactNotifyChangedListener listener : notifyChangedListeners) {
            listener.onDepartmentChanged();
        }
    }

    /**
     * Starts fresh for each department: it resets mLastDeptId, empties tempChildTree, and collects
     * all descendants depth-first. It then sorts them and stores a copy, since tempChildTree is
     * reused for the next department.
     */
    private void buildChildrenTree(ArrayList<UCMContactDepartment> departments) {
        Map<Long, ArrayList<UCMContactDepartment>> resultMap = new HashMap<>();
        for (UCMContactDepartment department : departments) {
            mLastDeptId = -1;
            tempChildTree.clear();
            childrenTree(department);
            tempChildTree.sort(new ContactComparator<>());
            resultMap.put(department.getId(), new ArrayList<>(tempChildTree));
        }

        mDepartmentChildTreeMap.clear();
        mDepartmentChildTreeMap.putAll(resultMap);
    }

    /**
     * The mLastDeptId check only blocks entering a department right after itself. For example,
     * department 5 listed as its own child is added once, and the nested call for 5 returns at
     * once.
     */
    private void childrenTree(UCMContactDepartment department) {

        if (mLastDeptId == department.getId()) {
            L.w(TAG, "the departId and the father department id is same ");
            return;
        }

        mLastDeptId = department.getId();
        ArrayList<UCMContactDepartment> childDepartment = mDepartmentTree.get(department.getId());
        if (childDepartment != null && childDepartment.size() > 0) {
            tempChildTree.addAll(childDepartment);
            for (UCMContactDepartment contactDepartment : childDepartment) {
                childrenTree(contactDepartment);
            }
        }
    }

    ///get all children
    public ArrayList<UCMContactDepartment> getDepartmentChildren(long departId) {
        ArrayList<UCMContactDepartment> resultList = new ArrayList<>();
        ArrayList<UCMContactDepartment> departmentArrayList = mDepartmentChildTreeMap.get(departId);
        if (departmentArrayList != null) {
            resultList.addAll(departmentArrayList);
        }
        return resultList;
    }

    //get all parent
    public ArrayList<UCMContactDepartment> getDepartmentParents(long departId) {
        ArrayList<UCMContactDepartment> resultList = new ArrayList<>();
        UCMContactDepartment current = getDepartment(departId);
        long parentId = current.getFatherId();
        while (parentId > 0) {
            current = getDepartment(parentId);
            parentId = current.getFatherId() == parentId ? 0 : current.getFatherId();
            resultList.add(current);
        }

        return resultList;
    }


    public Map<Long, ArrayList<UCMContactDepartment>> getDepartmentChildren() {
        return new HashMap<>(mDepartmentChildTreeMap);
    }

    /**
     * The -1 "unknown" value is reported as 0.
     */
    public long getRootDepartId() {
        return mRootDepartId < 0 ? 0 : mRootDepartId;
    }

    /**
     * Synchronized on the instance. With fromLocal, the unsorted list is published and cached at
     * once so lookups work during sorting. The worker then sorts the same list object in place,
     * publishes it again, and rebuilds the caches and department accounts. Callers pass a fresh
     * copy, because the list is changed after this method returns.
     */
    private synchronized void changeAccountData(List<UCMContactAccount> list, boolean fromLocal) {
        L.d(TAG, "changeAccountData: %b", fromLocal);
        if (fromLocal) {
            synchronized (mLock) {
                allAccounts.clear();
                allAccounts.addAll(list);
            }
            updateCache();
        }

        // sort
        ThreadManager.execute(() -> {
            long costTime = System.currentTimeMillis();
            L.i(TAG, "accounts: %d", list.size());
            setupHeaderLetter(list);
            long sortUseTime = System.currentTimeMillis() - costTime;
            L.i(TAG, "sort use time : %d ms", sortUseTime);

            synchronized (mLock) {
                allAccounts.clear();
                allAccounts.addAll(list);
            }

            L.i(TAG, "full data for mAllDepartAccounts");
            mAllDepartAccounts.clear();
            mAllDepartAccounts.addAll(list);

            updateCache();
            updateDepartmentAccount();
        });

    }

    /**
     * Handler message codes. MESSAGE_UPDATE_CACHE is only removed in updateCache and never handled
     * below.
     */
    public static final int MESSAGE_DATA_NOTIFY = 0;
    public static final int MESSAGE_UPDATE_CACHE = 1;
    public static final int MESSAGE_DIALER_DATA_CHANGE = 2;
    public static final int MESSAGE_ACCOUNT_STATUS_CHANGED = 4;
    public static final int MESSAGE_UPDATE_DEPARTMENT = 5;
    public static final int MESSAGE_UPDATE_PERSONAL_CONTACTS = 6;
    public static final int MESSAGE_DATA_NOTIFY_DELAY = 7;

    /**
     * Debounce window for MESSAGE_DATA_NOTIFY.
     */
    public static final long DELAY_MILLIS = 500L;

    /**
     * Runs on the main thread. Each MESSAGE_DATA_NOTIFY restarts a 500 ms timer, so a burst
     * produces one notifyDataChanged. For example, notifies at 0, 100 and 300 ms give a single
     * notification at about 800 ms. Returns true for every message, including unknown codes.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == MESSAGE_DATA_NOTIFY) {
            mHandler.removeMessages(MESSAGE_DATA_NOTIFY_DELAY);
            mHandler.sendEmptyMessageDelayed(MESSAGE_DATA_NOTIFY_DELAY, DELAY_MILLIS);
        } else if (msg.what == MESSAGE_DIALER_DATA_CHANGE) {
            ManageListener.instance().handleDialerContactRefresh();
        } else if (msg.what == MESSAGE_ACCOUNT_STATUS_CHANGED) {
            notifyAccountStatusChanged(msg);
        } else if (msg.what == MESSAGE_UPDATE_DEPARTMENT) {
            // A copy is passed because updateDepartments hands the list on to a worker while
            // convertDepartment may refill mAllDepartments.
            updateDepartments(new ArrayList<>(mAllDepartments));
        } else if (msg.what == MESSAGE_UPDATE_PERSONAL_CONTACTS) {
            notifyPersonalContactsChanged();
        } else if (msg.what == MESSAGE_DATA_NOTIFY_DELAY) {
            notifyDataChanged();
        }
        return true;
    }

    /**
     * Sends a sorted copy of the cached personal contacts to ChatManager, with page and max page
     * both 0.
     */
    private void notifyPersonalContactsChanged() {
        List<UCMContactAccount> personalContacts;
        synchronized (mPersonalContactCacheLock) {
            personalContacts = new ArrayList<>(mPersonalContactsCache);
        }
        ChatManager.newInstance().onPersonalContactsList(0, 0, personalContacts);
    }

    /**
     * msg.obj holds the status batch copy posted by updateImAccountStatus. A failure in any
     * listener is caught and logged, and the remaining listeners in the loop are skipped.
     */
    private void notifyAccountStatusChanged(Message msg) {
        try {
            ArrayList<ExtensionStatusList.ContactStatusList> statusLists = (ArrayList<ExtensionStatusList.ContactStatusList>) msg.obj;
            ManageListener.instance().handleAccountStatusChanged(statusLists);
            for (OnEnterpriseContactNotifyChangedListener listener : notifyChangedListeners) {
                listener.onAccountStatusChanged(statusLists);
            }
            L.d_debug(TAG, "notifyAccountStatusChanged");
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "notifyAccountStatusChanged exception: " + e);
        }
    }

    /**
     * Sets each account's section to its T9 first letter when that is a single A to Z letter, and
     * to "#" otherwise. For example, "B" stays "B" and "3" becomes "#". It then sorts in place
     * with ContactComparator. It is synchronized on the instance, so it shares a monitor with
     * updateCache and changeAccountData. An exception is only printed and can leave the list
     * partly annotated and unsorted.
     */
    private synchronized void setupHeaderLetter(List<UCMContactAccount> accounts) {
        try {
            for (int i = 0; i < accounts.size(); i++) {
                UCMContactAccount account = accounts.get(i);
                String fullName = ContactHelper.fullName(account.getFirst_name(), account.getLast_name());
                T9Bean t9Bean = T9Util.T9Build(fullName);
                String section = t9Bean.getFirstLetter();
                if (section.matches("[A-Z]")) {
                    accounts.get(i).setSection(section);
                } else {
                    accounts.get(i).setSection("#");
                }
                accounts.get(i).setT9Bean(t9Bean);
            }

            if (!accounts.isEmpty()) {
                accounts.sort(new ContactComparator<>());
            }
            Log.i(TAG, "sort accounts successful");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get department children
    public ArrayList<UCMContactDepartment> getDepartments(long departmentId) {
        ArrayList<UCMContactDepartment> result = new ArrayList<>();
        ArrayList<UCMContactDepartment> departmentList = mDepartmentTree.get(departmentId);
        if (departmentList != null) {
            result.addAll(departmentList);
        }
        return result;
    }

    public Map<Long, UCMContactDepartment> getDepartmentMap() {
        return new HashMap<>(mDepartmentMap);
    }

    //get department
    public UCMContactDepartment getDepartment(long departmentId) {
        UCMContactDepartment result = mDepartmentMap.get(departmentId);
        return result == null ? new UCMContactDepartment() : result;
    }

    public Map<Long, ArrayList<UCMContactAccount>> getDepartAccountMap() {
        return new HashMap<>(mDepartAccountMap);
    }

    /**
     * Not include child department
     */
    @Deprecated
    public ArrayList<UCMContactAccount> getDepartmentAccounts(long departmentId) {
        ArrayList<UCMContactAccount> result = new ArrayList<>();
        ArrayList<UCMContactAccount> accounts = mDepartAccountMap.get(departmentId);
        if (accounts != null) {
            result.addAll(accounts);
        }
        return result;
    }

    public ArrayList<UCMContactAccount> getDepartmentChildrenAccounts(long departmentId) {
        return getDepartmentChildrenAccounts(departmentId, null);
    }

    /**
     * Collects the department's own accounts followed by those of every descendant in
     * mDepartmentChildTreeMap. The filter loop runs backward so remove(i) does not shift entries
     * that are still to be checked. Each account is dropped by the first rule that matches, in the
     * order external, Wave disabled, contact disabled, personal, LDAP.
     */
    public ArrayList<UCMContactAccount> getDepartmentChildrenAccounts(long departmentId, AccountCountRule rule) {
        ArrayList<UCMContactAccount> currentAccounts = mDepartAccountMap.get(departmentId);

        ArrayList<UCMContactAccount> result = new ArrayList<>();
        if (currentAccounts != null) {
            result.addAll(currentAccounts);
        }

        ArrayList<UCMContactDepartment> departmentList = mDepartmentChildTreeMap.get(departmentId);

        if (departmentList != null) {
            for (UCMContactDepartment department : departmentList) {
                ArrayList<UCMContactAccount> accountList = mDepartAccountMap.get(department.getId());
                if (accountList != null) {
                    result.addAll(accountList);
                }
            }
        }

        if (rule != null && rule.isFilter()) {
            for (int i = result.size() - 1; i >= 0; i--) {
                if (rule.filterExternal && ContactHelper.isExternal(result.get(i))) {
                    result.remove(i);
                } else if (rule.filterDisableWave && !ContactHelper.isEnableWave(result.get(i))) {
                    result.remove(i);
                } else if (rule.filterDisableContact && !ContactHelper.isEnableContact(result.get(i))) {
                    result.remove(i);
                } else if (rule.filterPersonal && ContactHelper.isPersonal(result.get(i))) {
                    result.remove(i);
                } else if (rule.filterLdap && ContactHelper.isLdap(result.get(i))) {
                    result.remove(i);
                }
            }
        }
        return result;
    }

    //get department's accounts
    public ArrayList<UCMContactAccount> getAccounts(long departmentId) {
        ArrayList<UCMContactAccount> result = new ArrayList<>();
        ArrayList<UCMContactAccount> accountList = mDepartAccountMap.get(departmentId);
        if (accountList != null) {
            result.addAll(accountList);
        }
        return result;
    }

    public ArrayList<UCMContactDepartment> getParentDepartments(long deptId) {
        ArrayList<UCMContactDepartment> result = new ArrayList<>();

        // An unknown department id gives an empty list rather than a partial walk.
        UCMContactDepartment department = mDepartmentMap.get(deptId);

        if (department == null) {
            return result;
        }

        long parentId = department.getFatherId();

        // The walk goes up while the parent is known and puts each parent first, giving a
        // root-first list. It stops after a parent whose id is 0 or below, or that is its own parent.
        while (parentId != deptId && mDepartmentMap.containsKey(parentId)) {
            UCMContactDepartment parent = mDepartmentMap.get(parentId);
            if (parent != null) {
                L.d(TAG, "parent: %s", parent.toString());
                result.add(0, parent);
                parentId = parent.getFatherId();

                if (parent.getId() <= 0 || parentId == parent.getId()) break;
            }
        }
        return result;
    }

    public void testCase_thread() {
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        if (currentGroup != null) {
            int noThreads = currentGroup.activeCount();
            int threadGroupCount = currentGroup.activeGroupCount();
            L.d_debug(TAG, "activeCount: %d, activeGroupCount: %d", noThreads, threadGroupCount);
        }
    }

    /**
     * Upserts by user id: new entries replace older ones for the same user and all other users
     * keep theirs. The merge is done in a copy, then swapped into the live map.
     */
    public void updateTimezones(List<ContactsTimeZone> list) {
        long costTime = System.currentTimeMillis();
        Map<Long, ContactsTimeZone> tempMap = new HashMap<>(mContactsTimezoneMapCache);
        for (ContactsTimeZone contactsTimeZone : list) {
            tempMap.put(contactsTimeZone.getUserId(), contactsTimeZone);
        }

        long copyCostTime = System.currentTimeMillis();
        mContactsTimezoneMapCache.clear();
        mContactsTimezoneMapCache.putAll(tempMap);

        L.d(TAG, "updateTimezones copy use time: %d ms", System.currentTimeMillis() - copyCostTime);
        L.d(TAG, "updateTimezones use time: %d ms", System.currentTimeMillis() - costTime);
    }

    public ConcurrentHashMap<Long, ContactsTimeZone> getContactsTimezone() {
        return mContactsTimezoneMapCache;
    }

    /**
     * Removes the given user ids in a copy and swaps it in. Ids that are not present are ignored.
     */
    public void deleteTimezones(List<Long> userIds) {
        long costTime = System.currentTimeMillis();
        Map<Long, ContactsTimeZone> tempMap = new HashMap<>(mContactsTimezoneMapCache);
        for (Long id : userIds) {
            tempMap.remove(id);
        }

        mContactsTimezoneMapCache.clear();
        mContactsTimezoneMapCache.putAll(tempMap);

        L.d(TAG, "delete %d contacts timezone use time %d ms", userIds.size(), System.currentTimeMillis() - costTime);
    }

    public Map<Long, ExtensionStatusList.ContactStatusList> getImAccountStatus() {
        synchronized (mImAccountStatusLock) {
            return new HashMap<>(mImAccountStatusMapCache);
        }
    }

    /**
     * Merges the latest status batch into a copy of the status map on a worker and swaps it in. It
     * then posts only that batch, not the whole map, to the main thread for listeners. A call made
     * while a merge is marked in progress sets isAccountStatusNeedUpdate, and
     * checkAccountStatusUpdate runs one more merge afterward.
     */
    private void updateImAccountStatus() {
        if (isAccountStatusUpdating) {
            L.d(TAG, "account status list is updating");
            isAccountStatusNeedUpdate = true;
            return;
        }

        ThreadManager.execute(() -> {
            isAccountStatusUpdating = true;
            long costTime = System.currentTimeMillis();
            List<ExtensionStatusList.ContactStatusList> updateList;
            synchronized (mAccountStatusLock) {
                updateList = new ArrayList<>(mAccountStatusListCache);
            }

            Map<Long, ExtensionStatusList.ContactStatusList> tempMap;
            synchronized (mImAccountStatusLock) {
                tempMap = new HashMap<>(mImAccountStatusMapCache);
            }

            L.d(TAG, "tempMap size: %d", tempMap.size());
            for (ExtensionStatusList.ContactStatusList contactStatusList : updateList) {
                tempMap.put(contactStatusList.getU(), contactStatusList);
            }

            synchronized (mImAccountStatusLock) {
                mImAccountStatusMapCache.clear();
                mImAccountStatusMapCache.putAll(tempMap);
            }

            Message msg = Message.obtain(mHandler, MESSAGE_ACCOUNT_STATUS_CHANGED);
            msg.obj = new ArrayList<>(updateList);
            msg.sendToTarget();

            L.d_debug(TAG, "updateImAccountStatus use time %d ms, update size: %d, all size: %d", System.currentTimeMillis() - costTime, updateList.size(), mImAccountStatusMapCache.size());

            tempMap.clear();
            updateList.clear();

            checkAccountStatusUpdate();
        });
    }

    /**
     * Clears the busy flag before testing for a pending request, so the follow-up call is not
     * deferred again.
     */
    private void checkAccountStatusUpdate() {
        isAccountStatusUpdating = false;
        if (isAccountStatusNeedUpdate) {
            L.d(TAG, "account status need update");
            isAccountStatusNeedUpdate = false;
            updateImAccountStatus();
        }
    }

    /**
     * A maxPage of -1 rebuilds only the personal match index. Any other value does a full rebuild
     * of every personal contact cache.
     */
    @Override
    public void onPersonalContactsList(int page, int maxPage, List<UCMContactAccount> contactsList) {
        L.d(TAG, "onPersonalContactsList contactsList size: %d, retCode: %d", contactsList.size(), maxPage);
        if (maxPage == -1) {
            updatePersonalContactsMatchResult(contactsList);
        } else {
            updatePersonalContacts(contactsList);
        }
    }

    /**
     * Fills only mPersonalContactFilteredMap, so numbers can match before a full personal rebuild.
     * Each contact's number type becomes 1 when a phone number is present, otherwise 2 when only a
     * family number is present. Index types are 4 for phone and 2 for family, first contact wins.
     */
    private void updatePersonalContactsMatchResult(List<UCMContactAccount> contactsList) {
        ThreadManager.execute(() -> {
            long costTime = System.currentTimeMillis();
            List<UCMContactAccount> sortList = new ArrayList<>(contactsList);

            Map<String, ContactResult> tempFilteredMap = new HashMap<>();

            setupHeaderLetter(sortList);

            for (UCMContactAccount account : sortList) {
                if (!TextUtils.isEmpty(account.getPhoneNumber())) {
                    account.setNumberType(1);
                } else if (!TextUtils.isEmpty(account.getFamilyNumber())) {
                    account.setNumberType(2);
                }

                String number = account.getPhoneNumber();
                String spareNumber = account.getFamilyNumber();
                if (!TextUtils.isEmpty(number)) {
                    tempFilteredMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(number), ContactResult.newBuilder().numberType(4).account(account).number(number).build());
                }

                if (!TextUtils.isEmpty(spareNumber)) {
                    tempFilteredMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(spareNumber), ContactResult.newBuilder().numberType(2).account(account).number(spareNumber).build());
                }
            }

            synchronized (mPersonalContactCacheLock) {
                mPersonalContactFilteredMap.clear();
                mPersonalContactFilteredMap.putAll(tempFilteredMap);
            }

            tempFilteredMap.clear();
            L.d(TAG, "updatePersonalContactsMatchResult cast time : %d ms", System.currentTimeMillis() - costTime);

            LocalContactFirstLoadHelper.getInstance().onPersonalContactLoaded();
        });
    }


    /**
     * Rebuilds every personal contact map from a sorted copy. A request made while a rebuild is
     * running is deferred, and the follow-up uses the latest list deferred.
     */
    private void updatePersonalContacts(List<UCMContactAccount> contactsList) {
        if (isPersonalContactUpdating) {
            mPendingPersonalContacts = contactsList;
            isPersonalContactNeedUpdate = true;
            L.d(TAG, "onPersonalContactsList isPersonalContactUpdating");
            return;
        }

        // Set on the calling thread before the task is queued, so a call arriving before the
        // worker runs is deferred rather than started twice.
        isPersonalContactUpdating = true;
        ThreadManager.execute(() -> {
            long costTime = System.currentTimeMillis();
            List<UCMContactAccount> sortList = new ArrayList<>(contactsList);
            Map<Long, UCMContactAccount> tempMap = new HashMap<>();
            Map<String, UCMContactAccount> phoneMap = new HashMap<>();
            Map<String, UCMContactAccount> spareMap = new HashMap<>();
            Map<String, ContactResult> tempFilteredMap = new HashMap<>();

            setupHeaderLetter(sortList);

            for (UCMContactAccount account : sortList) {
                if (!TextUtils.isEmpty(account.getPhoneNumber())) {
                    account.setNumberType(1);
                } else if (!TextUtils.isEmpty(account.getFamilyNumber())) {
                    account.setNumberType(2);
                }
                // Keyed by contact id. The phone and family maps below use put, so the last
                // contact wins for a shared number, while the normalized index keeps the first.
                tempMap.put(account.getContactId(), account);
                String number = account.getPhoneNumber();
                String spareNumber = account.getFamilyNumber();
                if (!TextUtils.isEmpty(number)) {
                    phoneMap.put(number, account);
                    tempFilteredMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(number), ContactResult.newBuilder().numberType(4).account(account).number(number).build());
                }

                if (!TextUtils.isEmpty(spareNumber)) {
                    spareMap.put(spareNumber, account);
                    tempFilteredMap.putIfAbsent(DialerNumberUtils.replaceCharAtContact(spareNumber), ContactResult.newBuilder().numberType(2).account(account).number(spareNumber).build());
                }
            }

            synchronized (mPersonalContactCacheLock) {
                mPersonalContactsCache.clear();
                mPersonalContactsCache.addAll(sortList);
            }

            mPersonalContactsMapCache.clear();
            mPersonalContactsMapCache.putAll(tempMap);

            mPersonalContactPhoneMapCache.clear();
            mPersonalContactPhoneMapCache.putAll(phoneMap);

            mPersonalContactFamilyMapCache.clear();
            mPersonalContactFamilyMapCache.putAll(spareMap);

            synchronized (mPersonalContactCacheLock) {
                mPersonalContactFilteredMap.clear();
                mPersonalContactFilteredMap.putAll(tempFilteredMap);
            }

            phoneMap.clear();
            spareMap.clear();
            sortList.clear();

            long costEnd = System.currentTimeMillis();
            L.d_debug(TAG, "update personal contacts use time: %d ms", costEnd - costTime);

            // The main thread passes the new list to ChatManager through
            // notifyPersonalContactsChanged. The pending-request check follows at once, so a
            // queued rebuild can start before that message is handled.
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_PERSONAL_CONTACTS);
            checkPersonalContactsUpdate();

            LocalContactFirstLoadHelper.getInstance().onPersonalContactLoaded();
        });
    }

    /**
     * The follow-up pass uses the latest list that arrived during the busy run.
     */
    private void checkPersonalContactsUpdate() {
        isPersonalContactUpdating = false;
        if (isPersonalContactNeedUpdate) {
            L.d(TAG, "the personal contacts need update");
            isPersonalContactNeedUpdate = false;
            updatePersonalContacts(mPendingPersonalContacts);
        }
    }

    /**
     * The add, delete and modify results are forwarded to ChatManager unchanged and do not touch
     * the personal caches here.
     */
    @Override
    public void onPersonalContactsAdd(int retCode, ContactsBaseResponse response) {
        ChatManager.newInstance().onPersonalContactsAdd(retCode, response);
    }

    @Override
    public void onPersonalContactsDelete(int retCode, ContactsBaseResponse response) {
        ChatManager.newInstance().onPersonalContactsDelete(retCode, response);
    }

    @Override
    public void onPersonalContactsModify(int retCode, ContactsBaseResponse response) {
        ChatManager.newInstance().onPersonalContactsModify(retCode, response);
    }

    public List<UCMContactAccount> getPersonalContacts() {
        synchronized (mPersonalContactCacheLock) {
            return new ArrayList<>(mPersonalContactsCache);
        }
    }

    /**
     * The getters return copies. Later rebuilds clear and refill the live maps without affecting
     * maps already handed out.
     */
    public Map<Long, UCMContactAccount> getPersonalContactsMap() {
        return new ConcurrentHashMap<>(mPersonalContactsMapCache);
    }

    public Map<String, UCMContactAccount> getPersonalPhoneMap() {
        return new ConcurrentHashMap<>(mPersonalContactPhoneMapCache);
    }

    public Map<String, UCMContactAccount> getPersonalFamilyMap() {
        return new ConcurrentHashMap<>(mPersonalContactFamilyMapCache);
    }

    public ContactResult getPersonalFilteredContact(String key) {
        synchronized (mPersonalContactCacheLock) {
            return mPersonalContactFilteredMap.get(key);
        }
    }

    /**
     * Expands contacts into one entry per number, changing the originals' number type. An LDAP or
     * SIP contact becomes itself with type 0, plus a clone of type 1 for each of phone and mobile
     * and a clone of type 2 for each of family and home. With phone, mobile and home set, that
     * gives four entries. A personal or external contact becomes itself with type 1 plus a type-2
     * clone when both phone and family exist, or itself with type 2 when only family exists. Any
     * other contact passes through unchanged.
     */
    public synchronized List<UCMContactAccount> splitContactsNumbers(List<UCMContactAccount> accounts) {
        long startTime = System.currentTimeMillis();
        List<UCMContactAccount> resultList = new ArrayList<>();
        for (UCMContactAccount contact : accounts) {
            if (ContactHelper.isLdap(contact) || ContactHelper.isSip(contact)) {
                contact.setNumberType(0);
                resultList.add(contact);
                if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
                    resultList.add(ContactHelper.clone(contact, 1));
                }
                if (!TextUtils.isEmpty(contact.getMobileNumber())) {
                    resultList.add(ContactHelper.clone(contact, 1));
                }
                if (!TextUtils.isEmpty(contact.getFamilyNumber())) {
                    resultList.add(ContactHelper.clone(contact, 2));
                }
                if (!TextUtils.isEmpty(contact.getHomeNumber())) {
                    resultList.add(ContactHelper.clone(contact, 2));
                }
            } else if (ContactHelper.isPersonal(contact) || ContactHelper.isExternal(contact)) {
                if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
                    contact.setNumberType(1);
                    resultList.add(contact);
                    if (!TextUtils.isEmpty(contact.getFamilyNumber())) {
                        resultList.add(ContactHelper.clone(contact, 2));
                    }
                } else if (!TextUtils.isEmpty(contact.getFamilyNumber())) {
                    contact.setNumberType(2);
                    resultList.add(contact);
                } else {
                    resultList.add(contact);
                }
            } else {
                resultList.add(contact);
            }
        }
        long useTime = System.currentTimeMillis() - startTime;
        L.d_debug(TAG, "split account number time: %d ms", useTime);
        return resultList;
    }
}
