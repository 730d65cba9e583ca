/*
 * Keeps one shared set of contact lists for the app: phone address-book entries, enterprise and
 * LDAP accounts, and personal contacts. It pushes each list to the listeners registered for it.
 * Loads run on ThreadManager worker threads, refill the shared CopyOnWriteArrayLists, then send a
 * message code to a main-looper Handler whose handleMessage calls the matching listener list.
 * Reloads or notifications are started by the ContactCache notify callback, the chat message
 * listener, the LDAP enable callback and a ContentObserver on the system contacts. Each search
 * takes a sequence number, and only the newest search delivers results on the main thread.
 */
package com.cynonex.wave.ucm.contact.component;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.T9Bean;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.VisibleDepartment;
import com.cynonex.wave.ucm.bean.xml.GSConfigProvider;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.contact.OnContactSearchListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactChangedListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactFavoriteListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseContactNotifyChangedListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseDepartmentChangedListener;
import com.cynonex.wave.ucm.contact.OnEnterpriseFavoriteContactChangedListener;
import com.cynonex.wave.ucm.contact.OnLdapSearchListener;
import com.cynonex.wave.ucm.contact.OnPersonalContactsChangeListener;
import com.cynonex.wave.ucm.contact.OnPhoneContactChangedListener;
import com.cynonex.wave.ucm.model.SipIMConnectManager;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.bean.SearchRule;
import com.cynonex.wave.ucm.ui.chat.search.BaseSearchComponent;
import com.cynonex.wave.ucm.ui.chat.search.t9.T9Util;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.glide.phoneaccountavatar.PhoneAccountAvatarFetcher;
import com.cynonex.wave.ucm.ui.contact.entity.ContactNumber;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.garnelio.common.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that messages posted to mHandler from worker threads come back to
 * handleMessage on the main thread.
 */
public class ContactComponent extends BaseSearchComponent implements Handler.Callback {

    public static final String TAG = "ContactComponent";

    /**
     * Message codes for mHandler. handleMessage acts only on these four values, so a new code must
     * be added there as well.
     */
    public static final int UPDATE_PHONE_CONTACT = 1;
    public static final int UPDATE_ENTERPRISE_CONTACT = 4;
    public static final int UPDATE_SEARCH_LDAP_CONTACT = 5;
    public static final int UPDATE_PERSONAL_CONTACTS = 9;

    /**
     * 手机联系人
     */
    static volatile List<ContactNumber> phoneContactNumbers;

    /**
     * Volatile so that the double-checked locking in newInstance never hands out a half-built
     * instance.
     */
    private static volatile ContactComponent instance;

    /**
     * Chat-side callbacks. Each override first runs the base ContactChangedImpl behaviour and then
     * notifies this component's own listeners.
     */
    ContactChangedImpl mContactChangedImpl = new ContactChangedImpl() {
        @Override
        public void onDepartmentVisibleChanged(int accountIndex, VisibleDepartment visibleDepartment) {
            super.onDepartmentVisibleChanged(accountIndex, visibleDepartment);
            L.d(TAG, "onDepartmentVisibleChanged ");
            notifyEnterpriseContactUpdate();
        }

        @Override
        public void updateFavoriteContact(int accountIndex, BaseResponse response) {
            super.updateFavoriteContact(accountIndex, response);
            L.i(TAG, "response code: %d, error reason: %s", response.getErrorCode(), response.getErrorInfo());
            // Error code 0 means success, and that 0 is passed to the favorite-result listeners.
            // Any other code goes through notifyFailed to the phone, enterprise and
            // favorite-contact listener lists.
            if (response.getErrorCode() == 0) {
                notifyEnterpriseFavoriteUpdate(response.getErrorCode());
            } else {
                notifyFailed(response.getErrorCode(), response.getErrorInfo());
            }
        }

        @Override
        public void onPersonalContactsList(int accountIndex, int code, List<UCMContactAccount> contacts) {
            super.onPersonalContactsList(accountIndex, code, contacts);
            // The contacts argument is not used here; the list is re-read from ContactCache,
            // sorted and delivered by loadPersonalContacts.
            loadPersonalContacts();
        }
    };

    /**
     * The constructor registers callbacks with ContactCache, ChatManager, the content resolver and
     * SipIMConnectManager. The lock makes sure those registrations happen for one instance only.
     */
    public static ContactComponent newInstance() {
        if (null == instance) {
            synchronized (ContactComponent.class) {
                if (null == instance) {
                    instance = new ContactComponent();
                }
            }
        }
        return instance;
    }

    /**
     * Set to the main looper in the constructor, so everything handled through it, including
     * delivery of search results, runs on the main thread.
     */
    Handler mHandler;
    /**
     * Each reload replaces these lists with clear() followed by addAll(). Those are two separate
     * writes, and readers on other threads only get per-operation safety from
     * CopyOnWriteArrayList.
     */
    List<UCMContactAccount> allAccounts = new CopyOnWriteArrayList<>();
    List<UCMContactAccount> searchAccounts = new CopyOnWriteArrayList<>();
    List<UCMContactInfo> searchContacts = new CopyOnWriteArrayList<>();
    List<UCMContactInfo> allContacts = new CopyOnWriteArrayList<>();
    List<UCMContactAccount> personalContacts = new CopyOnWriteArrayList<>();
    List<UCMContactAccount> searchPersonalContacts = new CopyOnWriteArrayList<>();
    List<OnEnterpriseFavoriteContactChangedListener> onEnterpriseFavoriteContactChangedListeners = new CopyOnWriteArrayList<>();
    List<OnEnterpriseContactChangedListener> onEnterpriseContactChangedListeners = new CopyOnWriteArrayList<>();
    List<OnPhoneContactChangedListener> onPhoneContactChangedListeners = new CopyOnWriteArrayList<>();
    List<OnEnterpriseContactFavoriteListener> onEnterpriseContactFavoriteListeners = new CopyOnWriteArrayList<>();
    List<OnLdapSearchListener> onLdapSearchListeners = new CopyOnWriteArrayList<>();
    List<OnEnterpriseDepartmentChangedListener> onEnterpriseDepartmentChangedListeners = new CopyOnWriteArrayList<>();
    List<OnPersonalContactsChangeListener> onPersonalContactsChangeListeners = new CopyOnWriteArrayList<>();

    /**
     * Holds the account match index map from the newest delivered search. It is handed, together
     * with searchAccounts, to the LDAP search listeners.
     */
    Map<String, int[]> searchIndexMap = new ConcurrentHashMap<>();


    /**
     * Registered with ContactCache. onContactChanged starts an asynchronous reload and then
     * notifies at once, so enterprise listeners get the current allAccounts now. They are notified
     * again when UPDATE_ENTERPRISE_CONTACT arrives after the reload.
     */
    OnEnterpriseContactNotifyChangedListener listener = new OnEnterpriseContactNotifyChangedListener() {
        @Override
        public void onContactChanged() {
            // Uses the flag stored by the last loadEnterpriseContact call. The flag is false until
            // that method has been called.
            realLoadEnterpriseAllContacts(containLdap);
            notifyEnterpriseContactUpdate();
            notifyEnterpriseFavoriteContactUpdate();
        }

        @Override
        public void onDepartmentChanged() {
            L.d(TAG, "the departments changed ");
            notifyEnterpriseDepartmentUpdate();
            notifyEnterpriseContactUpdate();
        }

        @Override
        public void onAccountStatusChanged(List<ExtensionStatusList.ContactStatusList> contactStatusList) {
            notifyEnterpriseContactStatusUpdate(contactStatusList);
        }

    };

    boolean containLdap;

    /**
     * The Handler is created before any registration that could send messages through it.
     * registerContactObserver does nothing here if READ_CONTACTS has not been granted yet.
     */
    private ContactComponent() {
        mHandler = new Handler(Looper.getMainLooper(), this);
        phoneContactNumbers = new CopyOnWriteArrayList<>();
        ContactCache.newCache().registerCallback(listener);
        ChatManager.newInstance().registerChatMessageListener(mContactChangedImpl);
        registerContactObserver();
        registerLDAPEnableCallback();

        L.i(TAG, "ContactComponent Constructor ");
    }

    /**
     * Volatile flag so the content observer is registered at most once, whether the attempt comes
     * from the constructor or from a later loadPhoneContact.
     */
    volatile boolean isRegisterContactObserver;

    /**
     * Only account index 0 is handled. Enabling fetches the LDAP directory again. Disabling only
     * clears the cached LDAP accounts and does not itself rebuild allAccounts.
     */
    SipIMConnectManager.IEnableLDAPCallBack mCallBack = (account, enable) -> {
        L.d(TAG, "onEnableLDAP: %b", enable);
        if (account != 0) {
            return;
        }
        if (enable) {
            loadAllLDAPContact(UCMConfig.instance().getAppContext());
        } else {
            ContactCache.newCache().clearLDAP();
        }

    };

    private void registerLDAPEnableCallback() {
       SipIMConnectManager.instance().addEnableLDAPListener(mCallBack);
    }

    /**
     * The register methods share one pattern. checkNotifyListener first re-registers the cache
     * callback if ContactCache has none, and the contains() check keeps the same listener from
     * being added twice.
     */
    public void registerEnterpriseFavoriteContactChangedListener(OnEnterpriseFavoriteContactChangedListener listener) {
        checkNotifyListener();
        if (!onEnterpriseFavoriteContactChangedListeners.contains(listener)) {
            onEnterpriseFavoriteContactChangedListeners.add(listener);
        }
    }

    public void registerEnterpriseContactChangedListener(OnEnterpriseContactChangedListener listener) {
        checkNotifyListener();
        if (!onEnterpriseContactChangedListeners.contains(listener)) {
            onEnterpriseContactChangedListeners.add(listener);
        }
    }

    public void registerPhoneContactChangedListener(OnPhoneContactChangedListener listener) {
        checkNotifyListener();
        if (!onPhoneContactChangedListeners.contains(listener)) {
            onPhoneContactChangedListeners.add(listener);
        }
    }

    public void registerEnterpriseContactFavoriteListener(OnEnterpriseContactFavoriteListener listener) {
        checkNotifyListener();
        if (!onEnterpriseContactFavoriteListeners.contains(listener)) {
            onEnterpriseContactFavoriteListeners.add(listener);
        }
    }

    public void registerLdapSearchListener(OnLdapSearchListener listener) {
        checkNotifyListener();
        if (!onLdapSearchListeners.contains(listener)) {
            onLdapSearchListeners.add(listener);
        }
    }

    public void registerOnEnterpriseDepartmentChangedListener(OnEnterpriseDepartmentChangedListener listener) {
        checkNotifyListener();
        if (!onEnterpriseDepartmentChangedListeners.contains(listener)) {
            onEnterpriseDepartmentChangedListeners.add(listener);
        }
    }

    public void registerOnPersonalContactsChangedListener(OnPersonalContactsChangeListener listener) {
        checkNotifyListener();
        if (!onPersonalContactsChangeListeners.contains(listener)) {
            onPersonalContactsChangeListeners.add(listener);
        }
    }


    /**
     * Unregistering a listener that was never added leaves the list unchanged.
     */
    public void unregisterOnPersonalContactsChangedListener(OnPersonalContactsChangeListener listener) {
        onPersonalContactsChangeListeners.remove(listener);
    }

    public void unregisterOnEnterpriseDepartmentChangedListener(OnEnterpriseDepartmentChangedListener listener) {
        onEnterpriseDepartmentChangedListeners.remove(listener);
    }

    public void unregisterEnterpriseContactFavoriteListener(OnEnterpriseContactFavoriteListener listener) {
        onEnterpriseContactFavoriteListeners.remove(listener);
    }

    public void unregisterEnterpriseFavoriteContactChangedListener(OnEnterpriseFavoriteContactChangedListener listener) {
        onEnterpriseFavoriteContactChangedListeners.remove(listener);
    }

    public void unregisterEnterpriseContactChangedListener(OnEnterpriseContactChangedListener listener) {
        onEnterpriseContactChangedListeners.remove(listener);
    }

    public void unregisterPhoneContactChangedListener(OnPhoneContactChangedListener listener) {
        onPhoneContactChangedListeners.remove(listener);
    }

    public void unregisterLdapSearchListener(OnLdapSearchListener listener) {
        onLdapSearchListeners.remove(listener);
    }

    /**
     * With updateOnly false, a non-empty cache is published and no provider query is made.
     */
    public void loadPhoneContact(Context context) {
        loadPhoneContact(context, false);
    }

    /**
     * Without READ_CONTACTS it only tells LocalContactFirstLoadHelper that loading is done, and no
     * listener hears anything. If the cache is non-empty, that list is published synchronously on
     * the caller's thread. The method then returns unless updateOnly is true. If the cache is
     * empty, or updateOnly is true, the full provider query runs on a worker thread.
     */
    public void loadPhoneContact(Context context, boolean updateOnly) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            LocalContactFirstLoadHelper.getInstance().onPhoneContactLoaded();
            return;
        }
        L.d(TAG, "loadPhoneContact forceRefresh: %b", updateOnly);
        // Called here as well as in the constructor, because permission may have been granted
        // after the singleton was built.
        registerContactObserver();

        List<UCMContactInfo> contactInfos = new ArrayList<>(ContactCache.newCache().getAllContacts());

        if (contactInfos.size() > 0) {
            allContacts.clear();
            allContacts.addAll(contactInfos);
            notifyPhoneContactUpdate();
            if (!updateOnly) {
                return;
            }
        }

        // Rows of the Data table are merged into one UCMContactInfo per contact, keyed by
        // CONTACT_ID, because a single contact spans several rows, one per name, phone, email and
        // so on.
        ThreadManager.execute(() -> {
            L.d(TAG, "query phone contacts");
            ContentResolver resolver = context.getContentResolver();
            Map<Long, UCMContactInfo> uidPhoneContact = new HashMap<>();
            try {
                // Photos read from the provider are written into this directory as
                // <contactId>.jpg. The directory is created if it is missing.
                File contactPhoto = PhoneAccountAvatarFetcher.getContactAvatarPath(context);
                if (!contactPhoto.exists()) {
                    L.d(TAG, "loadPhoneContact mkdirs: %b", contactPhoto.mkdirs());
                }

                // One StringBuilder is reused for every display name that is passed to
                // filterWhitespaceChar during this query.
                StringBuilder filterWhite = new StringBuilder();
                String MIMETYPE = ContactsContract.Data.MIMETYPE;
                // A null projection and null selection return every column of every data row. Any
                // contact that has a row gets an entry, even if none of the mime types below match
                // it. The try-with-resources closes the cursor.
                try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, null, null, null)) {
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // 根据Uid 匹配联系人对象
                        long uid = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        UCMContactInfo info = uidPhoneContact.get(uid);
                        if (null == info) {
                            info = new UCMContactInfo();
                            info.setContactId(uid);
                            uidPhoneContact.put(uid, info);
                        }

                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MIMETYPE));
                        // 名称姓氏
                        if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            String firstName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                            String lastName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                            // Whitespace is stripped from the display name only when the stripped
                            // form passes CharacterHelper.isNumber. Otherwise the name is kept
                            // exactly as the provider returned it.
                            if (!TextUtils.isEmpty(name)) {
                                // a name that is a number is kept without whitespace
                                String filtered = name;
                                if (CharacterHelper.containsWhitespaceChar(name)) {
                                    filtered = CharacterHelper.filterWhitespaceChar(name, filterWhite);
                                }
                                if (CharacterHelper.isNumber(filtered)) {
                                    name = filtered;
                                }
                            }
                            // Because enable() only fills empty fields, the first non-empty value
                            // seen for a contact wins. Later rows of the same mime type never
                            // overwrite it.
                            if (enable(info.getDisplayName(), name)) {
                                info.setDisplayName(name);
                            }

                            if (enable(info.getFirstName(), firstName)) {
                                info.setFirstName(firstName);
                            }
                            if (enable(info.getLastName(), lastName)) {
                                info.setLastName(lastName);
                            }
                        }

                        // 头像
                        if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            byte[] photoBytes = cursor.getBlob(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO));

                            if (photoBytes != null) {
                                // Each contact has a single file name, so a later photo row for
                                // the same contact overwrites the earlier file. A failed write
                                // throws, which aborts the whole load in the outer catch.
                                File photoFile = new File(contactPhoto, uid + ".jpg");
                                try (FileOutputStream fos = new FileOutputStream(photoFile)) {
                                    fos.write(photoBytes);
                                    fos.flush();
                                }
                                info.setPhotoFilePath(photoFile.getAbsolutePath());
                            }
                        }

                        // 电话号码
                        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            int type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // Passing "" as the custom label means a custom-typed number with no
                            // label text gets an empty label.
                            CharSequence typeNumber = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, "");
                            String number = ContactHelper.removeSpaces(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            ContactNumber contactNumber = new ContactNumber(number, String.valueOf(typeNumber), type);

                            // The first non-empty number, together with its type, becomes the
                            // contact's primary number. Every phone row is still appended to
                            // contactNumbers, whether or not it became primary.
                            if (enable(info.getPhoneNumber(), number)) {
                                info.setPhoneNumber(number);
                                info.setType(type);
                            }

                            info.getContactNumbers().add(contactNumber);
                        }

                        // 邮箱
                        if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            String email = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.ADDRESS));
                            if (enable(info.getEmail(), email)) {
                                info.setEmail(email);
                            }
                        }

                        // 公司单位
                        if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            String company = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.COMPANY));
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));
                            if (enable(info.getCompany(), company)) {
                                info.setCompany(company);
                            }
                            if (enable(info.getJob(), title)) {
                                info.setJob(title);
                            }
                        }

                        // 便签
                        if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            String note = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.NOTE));
                            if (enable(info.getNote(), note)) {
                                info.setNote(note);
                            }
                        }

                    }

                }
                }
                // T9 data and the section header are built only after all rows are merged, so they
                // use the final combined name for each contact.
                List<UCMContactInfo> contactInfoList = new ArrayList<>(uidPhoneContact.values());

                for (UCMContactInfo ucmContactInfo : contactInfoList) {
                    T9Bean t9Bean = T9Util.T9Build(ContactHelper.contactsName(ucmContactInfo));
                    ucmContactInfo.setT9Bean(t9Bean);
                    ucmContactInfo.setSectionHeader(t9Bean.getFirstLetter());
                }

                contactInfoList.sort(new ContactComparator<>());

                // The cache is updated before allContacts and before the handler message. A later
                // loadPhoneContact with updateOnly false can then serve the list without querying.
                ContactCache.newCache().updatePhoneContacts(contactInfoList);

                allContacts.clear();
                allContacts.addAll(contactInfoList);

                // Delivered through the handler so that phone-contact listeners run on the main
                // thread.
                mHandler.sendEmptyMessage(UPDATE_PHONE_CONTACT);
            } catch (Exception e) {
                // Any failure, including a photo write, drops the whole query. allContacts keeps
                // its previous contents and no listener is told.
                L.e(TAG, "load phone contact failed: %s", e.toString());
            }
        });
    }

    /**
     * True only when the current value is empty and the new one is not. For example, ("", "Ann")
     * gives true, ("Bob", "Ann") gives false, and ("", null) gives false.
     */
    private boolean enable(String value, String value2) {
        return TextUtils.isEmpty(value) && !TextUtils.isEmpty(value2);
    }

    public void loadEnterpriseContact(boolean containLdap) {
        // The flag is stored so that reloads started later by cache changes and LDAP fetches use
        // the same LDAP choice.
        this.containLdap = containLdap;
        realLoadEnterpriseAllContacts(containLdap);
    }

    /**
     * On a worker thread it copies the cached enterprise accounts, appends the LDAP accounts when
     * asked, sorts the list, and removes the user's own account unless ContactHelper allows it.
     * The result replaces allAccounts. The message is sent even after an exception, so listeners
     * then get whatever allAccounts still holds.
     */
    private void realLoadEnterpriseAllContacts(boolean containLdap) {

        ThreadManager.execute(() -> {
            try {
                List<UCMContactAccount> contactAccountList = new ArrayList<>(ContactCache.newCache().getAllAccounts());
                if (containLdap) {
                    List<UCMContactAccount> ldapList = ContactCache.newCache().getLdapAccounts();
                    contactAccountList.addAll(ldapList);
                }
                contactAccountList.sort(new ContactComparator<>());
                // The own account is removed after sorting, and only when it is present in the
                // list.
                UCMContactAccount ucmContactAccount = ContactCache.newCache().getMeAccount();
                if (!ContactHelper.isEnableContact(ucmContactAccount)) {
                    contactAccountList.remove(ucmContactAccount);
                }
                allAccounts.clear();
                allAccounts.addAll(contactAccountList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.sendEmptyMessage(UPDATE_ENTERPRISE_CONTACT);
        });
    }

    /**
     * Rebuilds personalContacts from ContactCache on a worker thread, sorted with
     * ContactComparator, and delivers it through UPDATE_PERSONAL_CONTACTS.
     */
    public void loadPersonalContacts() {
        ThreadManager.execute(() -> {
            List<UCMContactAccount> contactAccountList = new ArrayList<>(ContactCache.newCache().getPersonalContacts());
            contactAccountList.sort(new ContactComparator<>());
            personalContacts.clear();
            personalContacts.addAll(contactAccountList);
            mHandler.sendEmptyMessage(UPDATE_PERSONAL_CONTACTS);
        });
    }

    public void loadEnterpriseFavoriteContact() {
        // No loading is needed. The favorite-contact listeners are handed a fresh copy of
        // ContactCache's favorite accounts, on the caller's thread.
        notifyEnterpriseFavoriteContactUpdate();
    }


    /**
     * Works on account index 0 only. The fetch is skipped only when the Wave LDAP setting has a
     * value and enableLDAP is false. With no Basic config, ldapConfig is "", hasLdapEnable is
     * false, and the request still goes out.
     */
    public void loadAllLDAPContact(Context context) {
        boolean enable = SipIMConnectManager.instance().enableLDAP(0);
        GSConfigProvider.Basic basic =  SipIMConnectManager.instance().getBasic(0);

        String ldapConfig = null == basic ? "" : basic.getWaveLdapEnable();

        boolean hasLdapEnable = !TextUtils.isEmpty(ldapConfig);
        L.d(TAG, "ldapConfig: %s, hasLdapEnable: %b, enableLDAP: %b", ldapConfig, hasLdapEnable, enable);

        if (hasLdapEnable && !enable) {
            L.w(TAG, "the LDAP contacts is not load");
            return;
        }

        HttpManager.instance(context).listGSWaveLDAPAccounts(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                // Request-level errors reach listeners with code -10000 and the error text.
                notifyFailed(-10000, error);
            }

            @Override
            public void onRequestSuccess(Object object, int code) {
                L.d(TAG, "loadAllLDAPContact code: %d", code);
                // Code 0 counts as success. A body without a "response" object or an "account"
                // array ends silently, with no notification.
                if (code == 0) {
                    try {
                        JSONObject jsResponse = new JSONObject(object.toString()).optJSONObject("response");
                        if (null != jsResponse) {
                            JSONArray jsAccount = jsResponse.optJSONArray("account");
                            if (null != jsAccount) {
                                List<UCMContactAccount> contactAccountList = IMJSONHelper.toList(jsAccount.toString(), UCMContactAccount.class);

                                // Header letters and the "ldap" account type are set on a worker
                                // thread before caching. The reload that follows uses the current
                                // containLdap, so with containLdap false the LDAP accounts are
                                // cached but not added to allAccounts.
                                ThreadManager.execute(() -> {
                                    setupHeaderLetter(contactAccountList);
                                    for (int i = 0; i < contactAccountList.size(); i++) {
                                        contactAccountList.get(i).setAccount_type("ldap");
                                    }
                                    ContactCache.newCache().updateLdapAccounts(contactAccountList);
                                    realLoadEnterpriseAllContacts(containLdap);
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFailed(-1, e.getMessage());
                    }
                } else {
                    // A non-zero code is turned into a message with ErrorCode.getError before the
                    // failure is reported.
                    notifyFailed(code, ErrorCode.getError(context, code));
                }
            }
        });
    }

    /**
     * Collects the user ids, calls onPrepare on every favorite-contact listener, then hands the
     * ids to IMSDK for account 0. The method returns without waiting for any result.
     */
    public void updateFavoriteEnterpriseContact(Context context, List<UCMContactAccount> accountList, boolean favorite) {
        ArrayList<Long> userIdList = new ArrayList<>();
        for (int i = 0; i < accountList.size(); i++) {
            userIdList.add(accountList.get(i).getUser_id());
        }
        for (OnEnterpriseFavoriteContactChangedListener listener : onEnterpriseFavoriteContactChangedListeners) {
            if (listener != null) {
                listener.onPrepare();
            }
        }
        IMSDK.instance(context).favoriteContactUser(0, userIdList, favorite);
    }

    /**
     * The sort name is first plus last name, falling back to the full name. The section is the T9
     * first letter when it is a single A–Z letter, and "#" otherwise.
     */
    private void setupHeaderLetter(List<UCMContactAccount> contactList) {
        for (int i = 0; i < contactList.size(); i++) {
            UCMContactAccount item = contactList.get(i);
            String name = ContactHelper.fullName(item.getFirst_name(), item.getLast_name());
            if (TextUtils.isEmpty(name)) {
                name = item.getFullname();
            }
            T9Bean t9Bean = T9Util.T9Build(name);
            String sort = t9Bean.getFirstLetter();
            if (sort.matches("[A-Z]")) {
                sort = sort.toUpperCase();
            } else {
                sort = "#";
            }
            contactList.get(i).setT9Bean(t9Bean);
            contactList.get(i).setSection(sort);
        }

        // "#" is mapped to '[', which comes right after 'Z' in char order, so "#" entries sort
        // last. An empty section maps to 0 and sorts first. Only within "#" are ties broken by
        // numeric extension; for example, extensions "205" and "1001" order as 205, 1001. Other
        // ties keep their earlier order because List.sort is stable.
        contactList.sort((u1, u2) -> {
            String c1 = u1.getSection();
            String c2 = u2.getSection();
            char n1 = "#".equals(c1) ? '[' : TextUtils.isEmpty(c1) ? 0 : c1.charAt(0);
            char n2 = "#".equals(c2) ? '[' : TextUtils.isEmpty(c2) ? 0 : c2.charAt(0);
            if (n1 == n2 && n1 == '[') {
                return Integer.compare(toInt(u1.getExtension()), toInt(u2.getExtension()));
            }
            return Integer.compare(n1, n2);
        });
        Log.i(TAG, "sort accounts successful");
    }

    /**
     * An empty or non-numeric extension counts as 0. So "", "abc" and "0" all sort together at the
     * front of the "#" group.
     */
    private int toInt(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return 0;
        }
        int value = 0;
        try {
            value = Integer.parseInt(extension);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    private void notifyPhoneContactUpdate() {
        for (OnPhoneContactChangedListener listener : onPhoneContactChangedListeners) {
            if (listener != null) {
                // Each listener gets its own copy of allContacts, so a listener changing its list
                // does not affect the shared one.
                listener.onPhoneContactChanged(new ArrayList<>(allContacts));
            }
        }
    }

    private void notifyEnterpriseContactUpdate() {
        for (OnEnterpriseContactChangedListener listener : onEnterpriseContactChangedListeners) {
            if (listener != null) {
                // Listeners are given the live allAccounts list, not a copy.
                listener.onEnterpriseContactChanged(allAccounts);
            }
        }
    }

    private void notifyEnterpriseContactStatusUpdate(List<ExtensionStatusList.ContactStatusList> contactStatusList) {
        for (OnEnterpriseContactChangedListener listener : onEnterpriseContactChangedListeners) {
            if (listener != null) {
                listener.onContactStatusChanged(contactStatusList);
            }
        }
    }

    private void notifyEnterpriseFavoriteContactUpdate() {
        for (OnEnterpriseFavoriteContactChangedListener listener : onEnterpriseFavoriteContactChangedListeners) {
            if (listener != null) {
                // A fresh copy of ContactCache's favorites is made for each listener.
                listener.onEnterpriseFavoriteContactChanged(new ArrayList<>(ContactCache.newCache().getFavoriteAccounts()));
            }
        }
    }

    private void notifySearchLdapUpdate() {

        for (OnLdapSearchListener listener : onLdapSearchListeners) {
            if (listener != null) {
                // Passes the live searchAccounts list and searchIndexMap that the newest search
                // stored.
                listener.onLdapSearch(searchAccounts, searchIndexMap);
            }
        }
    }

    private void notifyEnterpriseFavoriteUpdate(int code) {
        for (OnEnterpriseContactFavoriteListener listener : onEnterpriseContactFavoriteListeners) {
            if (listener != null) {
                listener.onFavoriteSuccess(code);
            }
        }
    }

    private void notifyEnterpriseDepartmentUpdate() {
        for (OnEnterpriseDepartmentChangedListener enterpriseDepartmentChangedListener : onEnterpriseDepartmentChangedListeners) {
            if (null != enterpriseDepartmentChangedListener) {
                enterpriseDepartmentChangedListener.onDepartmentChanged();
            }
        }
    }

    private void notifyPersonalContactsUpdate() {
        for (OnPersonalContactsChangeListener onPersonalContactsChangeListener : onPersonalContactsChangeListeners) {
            onPersonalContactsChangeListener.onPersonalContactsChanged(new ArrayList<>(personalContacts));
        }
    }

    /**
     * Failures reach only the phone, enterprise-contact and favorite-contact listener lists. The
     * LDAP, department, personal and favorite-result listeners are not told.
     */
    private void notifyFailed(int code, String error) {
        for (OnPhoneContactChangedListener listener : onPhoneContactChangedListeners) {
            if (listener != null) {
                listener.onFailed(code, error);
            }
        }

        for (OnEnterpriseContactChangedListener listener : onEnterpriseContactChangedListeners) {
            if (listener != null) {
                listener.onFailed(code, error);
            }
        }

        for (OnEnterpriseFavoriteContactChangedListener listener : onEnterpriseFavoriteContactChangedListeners) {
            if (listener != null) {
                listener.onFailed(code, error);
            }
        }


    }

    @Override
    public boolean handleMessage(Message msg) {

        // Any other message code is ignored, but the method still returns true, marking the
        // message as handled.
        if (msg.what == UPDATE_PHONE_CONTACT) notifyPhoneContactUpdate();
        else if (msg.what == UPDATE_ENTERPRISE_CONTACT) notifyEnterpriseContactUpdate();
        else if (msg.what == UPDATE_SEARCH_LDAP_CONTACT) notifySearchLdapUpdate();
        else if (msg.what == UPDATE_PERSONAL_CONTACTS) notifyPersonalContactsUpdate();

        return true;
    }

    /**
     * Registers the cache callback again when ContactCache reports no notify listeners at all. It
     * does not check whether this component's listener is among those present.
     */
    public void checkNotifyListener() {
        List<OnEnterpriseContactNotifyChangedListener> onEnterpriseContactNotifyChangedListeners =
                ContactCache.newCache().getNotifyChangedListeners();
        if (onEnterpriseContactNotifyChangedListeners == null || onEnterpriseContactNotifyChangedListeners.size() <= 0) {
            ContactCache.newCache().registerCallback(listener);
        }
    }

    /**
     * Registering a search listener does not call checkNotifyListener, unlike the other register
     * methods.
     */
    List<OnContactSearchListener> onContactSearchListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves both as the search sequence counter and as the lock that guards the inherited keyword
     * and mRule fields.
     */
    private final AtomicLong searchSeq = new AtomicLong();

    public void registerContactSearchListener(OnContactSearchListener listener) {
        if (!onContactSearchListeners.contains(listener)) {
            onContactSearchListeners.add(listener);
        }
    }

    public void unregisterContactSearchListener(OnContactSearchListener listener) {
        onContactSearchListeners.remove(listener);
    }

    /**
     * Searches the phone's own contacts only.
     */
    public void searchPhoneContact(String keyword) {
        search(keyword, false, false, true);
    }

    /**
     * Searches the enterprise accounts, and the personal contacts too when containPersonal is set.
     */
    public void searchEnterpriseContact(String keyword, boolean containPersonal) {
        search(keyword, true, containPersonal, false);
    }

    /**
     * Searches the enterprise and personal contacts, and the phone's contacts too when
     * containPhone is set.
     */
    public void searchContact(String keyword, boolean containPhone) {
        search(keyword, true, true, containPhone);
    }

    /**
     * Matches on a worker thread by name, number and keypad letters; accounts come ordered by how
     * they matched (name, number, full number, number without name). Only the newest search
     * reaches the listeners, on the main thread.
     */
    private void search(String key, boolean enterprise, boolean personal, boolean phone) {
        // The number is taken on the caller's thread, so call order decides which search counts as
        // newest, even if worker threads finish out of order.
        final long seq = searchSeq.incrementAndGet();
        // A null or blank keyword becomes "". Matching is then skipped and empty results are
        // delivered, which also clears the stored search results.
        final String word = key == null ? "" : key.trim();
        ThreadManager.execute(() -> {
            List<UCMContactAccount> accounts = new ArrayList<>();
            List<UCMContactInfo> contacts = new ArrayList<>();
            Map<String, int[]> accountIndexMap = new HashMap<>();
            Map<String, int[]> contactIndexMap = new HashMap<>();
            // keyword and mRule are inherited fields shared by every search. Holding the lock
            // keeps one search from changing them while another is still matching.
            synchronized (searchSeq) {
                keyword = word;
                mRule = SearchRule.newBuilder().searchNoNumber(true).build();
                if (!TextUtils.isEmpty(word)) {
                    ConcurrentHashMap<Integer, ArrayList<UCMContactAccount>> buckets = new ConcurrentHashMap<>();
                    List<UCMContactAccount> candidates = new ArrayList<>();
                    // Enterprise candidates come straight from ContactCache.getAllAccounts, not
                    // from allAccounts. LDAP accounts are therefore not searched, and the
                    // own-account filter does not apply. Personal candidates come from
                    // personalContacts.
                    if (enterprise) {
                        candidates.addAll(ContactCache.newCache().getAllAccounts());
                    }
                    if (personal) {
                        candidates.addAll(personalContacts);
                    }
                    for (UCMContactAccount account : candidates) {
                        String name = ContactHelper.fullName(account.getFirstName(), account.getLastName());
                        matchT9Rule(word, name, account, buckets, accountIndexMap);
                    }
                    for (int type = MATCH_NAME; type <= MATCH_NUMBER_NO_NAME; type++) {
                        accounts.addAll(getList(buckets, type));
                    }
                    if (phone) {
                        // Phone contacts are matched into one flat list in allContacts order,
                        // using a snapshot so later reloads do not disturb the loop.
                        for (UCMContactInfo contact : new ArrayList<>(allContacts)) {
                            matchT9Rule(word, ContactHelper.contactsName(contact), contact, contacts, contactIndexMap);
                        }
                    }
                }
            }
            // On the main thread a result is dropped if a newer search has started. For example,
            // if searches 3 and 4 are both running, only search 4 updates the fields and calls
            // listeners.
            mHandler.post(() -> {
                if (seq != searchSeq.get()) {
                    return;
                }
                // Only the account results and their index map are stored. contactIndexMap goes to
                // the listeners alone.
                searchAccounts.clear();
                searchAccounts.addAll(accounts);
                searchContacts.clear();
                searchContacts.addAll(contacts);
                searchIndexMap.clear();
                searchIndexMap.putAll(accountIndexMap);
                for (OnContactSearchListener listener : onContactSearchListeners) {
                    listener.onSearchResult(accounts, contacts, accountIndexMap, contactIndexMap);
                }
            });
        });
    }

    /**
     * Returns the live shared list, which the next enterprise reload clears and refills.
     */
    public List<UCMContactAccount> getAllAccounts() {
        return allAccounts;
    }

    /**
     * Needs READ_CONTACTS and registers only once. The no-argument Handler binds to the calling
     * thread's Looper, so this must run on a thread that has one, or the Handler constructor
     * throws.
     */
    public void registerContactObserver() {
        Context context = UCMConfig.instance().getAppContext();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            L.d(TAG, "has no read contact permission ");
            return;
        }
        if (isRegisterContactObserver) {
            L.d(TAG, "contact observer is registered ");
            return;
        }

        L.d(TAG, "register contact observer");

        isRegisterContactObserver = true;
        // notifyForDescendants is true, so changes to any individual contact URI also call
        // onChange.
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentObserverImpl(ContactComponent.this, new Handler()));

    }

    /**
     * Holds the component only through a WeakReference, so the observer registered with the
     * content resolver does not keep the component from being collected.
     */
    public static class ContentObserverImpl extends ContentObserver {

        WeakReference<ContactComponent> reference;

        public ContentObserverImpl(ContactComponent contactComponent, Handler handler) {
            super(handler);
            reference = new WeakReference<>(contactComponent);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            L.d(TAG, "the phone system contact change %b", selfChange);

            if (null != reference && null != reference.get()) {
                // Uses updateOnly true so the cached list is published at once and a fresh
                // provider query still runs to pick up the change.
                reference.get().loadPhoneContact(UCMConfig.instance().getAppContext(), true);
            }

        }
    }
}
