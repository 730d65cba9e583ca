package com.cynonex.wave.ucm.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.chat.search.BaseSearchComponent;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.model.view.ICallHistoryView;
import com.cynonex.wave.ucm.model.view.IContactNumberView;
import com.cynonex.wave.ucm.model.view.IContactSearchView;
import com.cynonex.wave.ucm.model.view.IContactView;
import com.cynonex.wave.ucm.model.view.IFavoriteChangedView;
import com.cynonex.wave.ucm.model.view.IFavoriteView;
import com.cynonex.wave.ucm.model.view.IInviteSearchView;
import com.cynonex.wave.ucm.model.view.IInviteView;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.garnelio.common.ThreadManager;
import com.garnelio.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * @Description: Contact Data Logic Model.
 */
public class ContactModel extends BaseSearchComponent {

    public static final String ACTION_REFRESH_FAVOR = "refresh_favor";

    private static final String TAG = "ContactModel";

    private static final int MESSAGE_REFRESH_ENTERPRISE = 1;
    private static final int MESSAGE_REFRESH_ALL_LOCAL = 2;
    private static final int MESSAGE_REFRESH_SEARCH_LOCAL = 3;
    private static final int MESSAGE_REFRESH_SEARCH_ENTERPRISE = 4;
    private static final int MESSAGE_REFRESH_SEARCH_INVITE = 5;
    private static final int MESSAGE_ERROR = 7;
    private static final int MESSAGE_DETAIL_NUMBERS = 8;
    private static final int MESSAGE_DETAIL_NUMBERS_ERROR = 9;

    protected String reg = "^[0-9]*$";
    protected Pattern pattern = Pattern.compile(reg);

    private Set<Long> mSipContactId;

    private Set<Long> mAllContactIds;

    private Map<Long, List<String>> mContactNumbers;

    protected Context mContext;

    private IContactSearchView mContactSearchView;
    private IContactView mContactView;
    private IContactNumberView mContactNumberView;
    private IFavoriteView mFavoriteView;
    private IFavoriteChangedView mFavoriteChangedView;
    private ICallHistoryView mCallHistoryView;
    private IInviteView mInviteView;
    private IInviteSearchView mInviteSearchView;

    private char mPreviousChar = 0;

    private List<UCMContactAccount> mSortedAccounts;

    protected HashMap<String, Integer> sectionHeaderPosMap = new HashMap<>();

    protected volatile List<UCMContactInfo> contactInfoList = new ArrayList<>();

    protected volatile List<UCMContactInfo> searchContacts = new ArrayList<>();

    protected volatile List<String> numbers = new ArrayList<>();

    protected volatile List<String> contactNumbers = new ArrayList<>();

    protected Map<String, int[]> accountIndexMap = new HashMap<>();

    protected Map<String, int[]> contactIndexMap = new HashMap<>();

    protected List<UCMContactAccount> searchAccounts = new ArrayList<>();

    protected List<UCMContactAccount> searchInviteAccounts = new ArrayList<>();
    protected List<UCMContactInfo> searchInviteContacts = new ArrayList<>();

    /**
     * For accepting service callback in the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_REFRESH_ENTERPRISE: // query Enterprise Contact.
                    mSortedAccounts = (List<UCMContactAccount>) msg.obj;
                    updateEnterpriseContact();
                    break;

                case MESSAGE_REFRESH_ALL_LOCAL: // query all Local Contact.
                    updatePhoneContact();
                    break;

                case MESSAGE_REFRESH_SEARCH_ENTERPRISE: // query Contact by keyword.
                    if (mContactSearchView != null) {
                        mContactSearchView.onSearchCompanyAccount(searchAccounts, accountIndexMap);
                    }
                    break;

                case MESSAGE_REFRESH_SEARCH_LOCAL: // query Local Contact by keyword.
                    if (mContactSearchView != null) {
                        mContactSearchView.onSearchPhoneContact(searchContacts, sectionHeaderPosMap, contactIndexMap);
                    }
                    break;

                case MESSAGE_REFRESH_SEARCH_INVITE:
                    if (null != mInviteSearchView) {
                        mInviteSearchView.onInviteSearch(searchInviteAccounts, searchInviteContacts, accountIndexMap, contactIndexMap);
                    }
                    break;

                case MESSAGE_ERROR:
                    handleError(ErrorCode.CODE_1);
                    break;
                case MESSAGE_DETAIL_NUMBERS:
                    if (mContactNumberView != null) {
                        mContactNumberView.onContactNumbers(numbers);
                    }
                    break;
                case MESSAGE_DETAIL_NUMBERS_ERROR:
                    if (mContactNumberView != null) {
                        mContactNumberView.onFailed(ErrorCode.CODE_1, ErrorCode.getError(mContext, ErrorCode.CODE_1));
                    }
                    break;
            }
        }
    };

    /**
     * Setting the call back
     *
     * @param iContactView the interface of the view
     */
    public void setContactSearchView(IContactSearchView iContactView) {
        mContactSearchView = iContactView;
    }

    /**
     * Setting the call back
     */
    public void setContactNumberView(IContactNumberView iContactView) {
        this.mContactNumberView = iContactView;
    }

    /**
     * Setting the callback
     */
    public void setContactView(IContactView iMainContactView) {
        this.mContactView = iMainContactView;
    }

    /**
     * Setting the callback
     */
    public void setFavoriteView(IFavoriteView iFavoriteView) {
        this.mFavoriteView = iFavoriteView;
    }

    /**
     * Setting the callback
     */
    public void setFavoriteChangedView(IFavoriteChangedView iFavoriteChangedView) {
        this.mFavoriteChangedView = iFavoriteChangedView;
    }

    /**
     * Setting the callback
     */
    public void setCallHistoryView(ICallHistoryView iCallHistoryView) {
        this.mCallHistoryView = iCallHistoryView;
    }

    /**
     * Invite View
     */
    public void setInviteView(IInviteView iInviteView) {
        this.mInviteView = iInviteView;
    }

    public void setInviteSearchView(IInviteSearchView iInviteSearchView) {
        this.mInviteSearchView = iInviteSearchView;
    }

    public ContactModel(Context context) {
        this.mContext = context;
        initList();
    }

    private void initList() {
        mSipContactId = Collections.synchronizedSet(new HashSet<Long>());
        mAllContactIds = Collections.synchronizedSet(new HashSet<Long>());
        mContactNumbers = new Hashtable<>();
    }

    /**
     * request all contact
     */
    public void loadAllContacts() {
        loadAllContacts(true);
    }

    public void loadAllContacts(boolean isHttpRefresh) {
        List<UCMContactAccount> accounts = new ArrayList<>(ContactCache.newCache().getAllAccounts());
        if (accounts.size() > 0) {
            Log.i(TAG, "the enterprise contact data is already exist, so will update UI (～￣▽￣)～ ");
            updateEnterpriseContactNoChecked();
        }
        if (!isHttpRefresh && accounts.size() > 0) {
            Log.w(TAG, "loadAllContacts: don't http request");
            return;
        }
        updateData();
    }

    private void updateEnterpriseContactNoChecked() {
        ThreadManager.execute(() -> {
            Log.i(TAG, "updateEnterpriseContactNoChecked will cancel checked ");
            handler.sendEmptyMessage(MESSAGE_REFRESH_ENTERPRISE);
        });
    }

    private void handleError(int errorCode) {
        if (mContactView != null) {
            mContactView.onFailed(errorCode, ErrorCode.getError(mContext, errorCode));
        }
        if (mContactSearchView != null) {
            mContactSearchView.onFailed(errorCode, ErrorCode.getError(mContext, errorCode));
        }
        if (mContactNumberView != null) {
            mContactNumberView.onFailed(errorCode, ErrorCode.getError(mContext, errorCode));
        }
        if (mFavoriteView != null) {
            mFavoriteView.onFailed(errorCode, ErrorCode.getError(mContext, errorCode));
        }
        if (mFavoriteChangedView != null) {
            mFavoriteChangedView.onFailed(errorCode, ErrorCode.getError(mContext, errorCode));
        }
        if (mCallHistoryView != null) {
            mCallHistoryView.onFailed(errorCode, ErrorCode.getError(mContext, errorCode));
        }
        if (mInviteView != null) {
            mInviteView.onFailed(errorCode, ErrorCode.getError(mContext, errorCode));
        }
    }

    /**
     * Sorts the cached enterprise accounts by section letter and refreshes the UI.
     */
    private void updateData() {
        ThreadManager.execute(() -> {
            ArrayList<UCMContactAccount> accounts = new ArrayList<>(ContactCache.newCache().getAllAccounts());
            setupHeaderLetter(mContext, accounts);
            handler.obtainMessage(MESSAGE_REFRESH_ENTERPRISE, accounts).sendToTarget();
        });
    }

    private void updateEnterpriseContact() {
        ArrayList<UCMContactAccount> accounts = mSortedAccounts != null ? new ArrayList<>(mSortedAccounts) : new ArrayList<>(ContactCache.newCache().getAllAccounts());
        UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
        if (mContactView != null) {
            mContactView.onCompanyAccount(meAccount, accounts);
        }
        if (mFavoriteView != null) {
            List<UCMContactAccount> favoriteAccounts = ContactCache.newCache().getFavoriteAccounts();
            for (UCMContactAccount account : favoriteAccounts) {
            }
            mFavoriteView.onRefreshFavorites(favoriteAccounts);
        }
    }

    /**
     * search company account by keyword or number.
     *
     * @param keyword the keyword want to search
     */
    public void searchEnterpriseContacts(String keyword) {
        searchEnterpriseContacts(keyword, false);
    }

    public void searchEnterpriseContacts(String q, boolean isLine) {
        searchEnterpriseContacts(q, isLine, true);
    }

    public void searchEnterpriseContacts(String q, boolean isLine, boolean ful) {
        if (!TextUtils.isEmpty(q)) {
            q = q.toLowerCase();
        }
        searchAccounts.clear();
        accountIndexMap.clear();
        if (TextUtils.isEmpty(q.trim())) {
            mContactSearchView.onSearchCompanyAccount(searchAccounts, accountIndexMap);
            return;
        }
        String finalQ = q;
        Log.i(TAG, "searchEnterpriseContacts: " + isLine);
        ThreadManager.execute(() -> {
            List<UCMContactAccount> found = new ArrayList<>();
            Map<String, int[]> foundIndex = new HashMap<>();
            List<UCMContactAccount> datas;
            if (isLine) {
                datas = new ArrayList<>(ContactCache.newCache().getAllAccounts());
                UCMContactAccount account = ContactCache.newCache().getMeAccount();
                if (!TextUtils.isEmpty(account.getExtension())) {
                    datas.add(account);
                }
            } else {
                datas = new ArrayList<>(ContactCache.newCache().getAllAccounts());
            }
            for (int i = 0; i < datas.size(); i++) {
                UCMContactAccount account = (UCMContactAccount) datas.get(i);
                String user = ContactHelper.fullName(mContext, account);
                user = user.toLowerCase();
                String name2 = account.getExtension();
                name2 = name2.toLowerCase();
                if (user.contains(finalQ) || name2.contains(finalQ)) {
                    found.add(account);
                } else {
                    try {
                        int[] d = searchChinese(user, finalQ);
                        if (d[1] > d[0]) {
                            found.add(account);
                            foundIndex.put(ContactHelper.fullName(mContext, account), d);
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i(TAG, "searchEnterpriseContacts: size " + found.size());
            handler.post(() -> {
                searchAccounts.clear();
                searchAccounts.addAll(found);
                accountIndexMap.clear();
                accountIndexMap.putAll(foundIndex);
                handler.sendEmptyMessage(MESSAGE_REFRESH_SEARCH_ENTERPRISE);
            });
        });
    }

    private void testContacts(List<UCMContactAccount> searchAccounts) {
        String[] arr = new String[]{"鸿蒙", "原始", "通天", "南极", "刑天", "精卫", "陆压", "鲍叔牙", "五丁", "猎虎", "Anna", "CF", "200", "400", "§§§§"};

        for (int i = 0, size = Math.min(searchAccounts.size(), 40); i < size; i++) {
            searchAccounts.get(i).setFullname(arr[i % arr.length] + " - " + (i + 1));
        }
    }

    private void setupHeaderLetter(Context ctx, List<UCMContactAccount> ucmcontacts) {
        for (int i = 0; i < ucmcontacts.size(); i++) {
            String firstIndexLetter = Common.getFirstIndexLetter(ContactHelper.fullName(ctx, ucmcontacts.get(i)));
            if (firstIndexLetter.matches("[A-Z]")) {
                ucmcontacts.get(i).setSection(firstIndexLetter);
            } else {
                ucmcontacts.get(i).setSection("#");
            }
        }
        Collections.sort(ucmcontacts, (lhs, rhs) -> {
            if (lhs.getSection().equals("#") && !rhs.getSection().equals("#")) {
                return -1;
            } else if (!lhs.getSection().equals("#") && rhs.getSection().equals("#")) {
                return +1;
            } else if (lhs.getSection().equals("#") && rhs.getSection().equals("#")) {

                String name1 = TextUtils.isEmpty(ContactHelper.fullName(ctx, lhs)) ? lhs.getExtension() : ContactHelper.fullName(ctx, lhs);
                String name2 = TextUtils.isEmpty(ContactHelper.fullName(ctx, rhs)) ? rhs.getExtension() : ContactHelper.fullName(ctx, rhs);
                return name1.compareToIgnoreCase(name2);
            } else {

                return lhs.getSection().compareToIgnoreCase(rhs.getSection());
            }
        });
        Log.i(TAG, "sort accounts successful");
    }

    public void loadAllLocalContacts(boolean isReg, boolean isCheck) {
        loadAllLocalContacts(isReg, isCheck, false);
    }

    public void loadAllLocalContacts(boolean isReg, boolean isCheck, boolean isDetail) {
        if (mContactView != null) {
            mContactView.onPrepare(true);
        }
        if (ContactCache.newCache().getAllContacts().size() > 0) {
            Log.i(TAG, "the phone contact data is already exist, so will update UI (～￣▽￣)～ ");
            fullPhoneContact();
            updatePhoneContact();
        }

        ThreadManager.execute(() -> {
            queryAllLocalContacts(isReg, isCheck, isDetail, MESSAGE_REFRESH_ALL_LOCAL);
        });
    }

    private void fullPhoneContact() {
        contactInfoList = new ArrayList<>(ContactCache.newCache().getAllContacts());

        sectionHeaderPosMap.clear();
        Iterator<UCMContactInfo> iterator = contactInfoList.iterator();
        int position = 0;
        while (iterator.hasNext()) {
            UCMContactInfo contactInfo = iterator.next();
            if (!contactInfo.isStarred() && this.sectionHeaderPosMap.get(contactInfo.getSectionHeader()) == null) {
                this.sectionHeaderPosMap.put(contactInfo.getSectionHeader(), position);
            }

            ++position;
        }
    }

    public void searchLocalContact(boolean checked, String filter) {
        ThreadManager.execute(() -> {
            queryLocalContactByKeyword(checked, filter);
        });
    }

    private void queryLocalContactByKeyword(boolean isCheck, String filter) {
        searchContacts.clear();
        contactIndexMap.clear();
        if (!TextUtils.isEmpty(filter)) {
            filter = filter.toLowerCase();
        }
        List<UCMContactInfo> contacts = contactInfoList;
        for (int i = 0; i < contacts.size(); i++) {
            UCMContactInfo contactInfo = contacts.get(i);
            if (contactInfo != null) {
                String display_name = contactInfo.getDisplayName();
                String phoneNumber = contactInfo.getPhoneNumber();
                phoneNumber = phoneNumber.toLowerCase();
                display_name = display_name.toLowerCase();
                if (display_name.contains(filter) || phoneNumber.contains(filter)) {
                    searchContacts.add(contactInfo);
                } else {
                    try {
                        int[] d = searchChinese(display_name, filter);
                        if (d[1] > d[0]) {
                            searchContacts.add(contactInfo);
                            contactIndexMap.put(contactInfo.getDisplayName(), d);
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        handler.sendEmptyMessage(MESSAGE_REFRESH_SEARCH_LOCAL);
    }

    private void queryAllLocalContacts(boolean regLine, boolean isCheck, boolean isDetail, int message) {
        Cursor contactCursor = null;
        Cursor sipCursor = null;
        try {
            if (regLine) {
                mSipContactId.clear();
                mAllContactIds.clear();
                mContactNumbers.clear();
                sipCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.SipAddress.CONTACT_ID, ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS},
                        ContactsContract.CommonDataKinds.SipAddress.MIMETYPE + " =? AND " + ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS + " IS NOT NULL",
                        new String[]{ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE},
                        ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE ");
                if (null != sipCursor && sipCursor.moveToFirst()) {
                    do {
                        long columnIndex = sipCursor.getLong(0);
                        mSipContactId.add(columnIndex);
                        mAllContactIds.add(columnIndex);
                        String number = sipCursor.getString(1);
                        if (!TextUtils.isEmpty(number)) {
                            List<String> numbs = mContactNumbers.get(columnIndex);
                            if (numbs == null) {
                                numbs = new ArrayList<>();
                                mContactNumbers.put(columnIndex, numbs);
                            }
                            numbs.add(number);
                        }
                        if (sipCursor.isClosed()) {
                            break;
                        }
                    } while (sipCursor.moveToNext());
                }
            }
            final String condition = isCheck ? mSipContactId.isEmpty() ? "_id in(-1)" : "_id in(" + Utils.join(mSipContactId, ",") + ")" : null;
            List<UCMContactInfo> loadedContacts = new ArrayList<>();
            sectionHeaderPosMap.clear();
            contactCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.SORT_KEY_PRIMARY},
                    condition, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);

            Log.i(TAG, "queryAllLocalContacts: newCursor " + contactCursor);
            if (contactCursor != null) {
                Log.i(TAG, "queryAllLocalContacts: count: " + contactCursor.getCount());
            }
            if (null != contactCursor && contactCursor.moveToFirst()) {
                TreeSet<UCMContactInfo> doubleSectionList = new TreeSet<>((lhs, rhs) -> {
                    if (rhs == null || lhs == null) {
                        Log.i(TAG, " ================================= 1");
                        return 0;
                    } else if (rhs.getSection() == '#') {

                        return 1;
                    } else {
                        int result = lhs.getSection() - rhs.getSection();
                        return result != 0 ? result : 1;
                    }
                });
                do {
                    long contactId = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    int starred = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.STARRED));
                    String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String sortKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
                    name = name == null ? "" : name.replace(" ", "");
                    if (!pattern.matcher(name).matches()) {
                        name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    }
                    Cursor nameCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND (" + ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " =? )", new String[]{contactId + "", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
                    String first_name = "";
                    String last_name = "";
                    if (nameCursor != null) {
                        while (nameCursor.moveToNext()) {
                            first_name = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)); //first_name
                            last_name = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)); //last_name
                        }
                        nameCursor.close();
                    }
                    if (!isCheck && regLine) {
                        mAllContactIds.add(contactId);
                    }
                    Cursor phoneCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            ContactsContract.Data.CONTACT_ID + "=? AND (" + ContactsContract.CommonDataKinds.Phone.MIMETYPE + " =? )", new String[]{contactId + "", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
                    String photo = "";
                    contactNumbers.clear();
                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        photo = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));
                        do {
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contactNumbers.add(removeSpaces(phoneNumber));
                        } while (phoneCursor.moveToNext());
                    }
                    if (null != phoneCursor) {
                        phoneCursor.close();
                    }
                    String email = "";
                    Cursor emailCursor = null;
                    emailCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
                    if (emailCursor != null && emailCursor.moveToFirst()) {
                        email = emailCursor.getString(emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    if (emailCursor != null) {
                        emailCursor.close();
                    }
                    if (starred != 1) {
                        int number = isDetail ? contactNumbers.size() : Math.min(1, contactNumbers.size());
                        if (number > 0) {
                            for (int i = 0; i < number; i++) {
                                UCMContactInfo contactInfo = new UCMContactInfo(contactId, name, false, contactNumbers.get(i));
                                contactInfo.setPhotoUri(photo);
                                contactInfo = getSectionHeader(sortKey, contactInfo);
                                contactInfo.setEmail(email);
                                contactInfo.setFirstName(first_name);
                                contactInfo.setLastName(last_name);
                                doubleSectionList.add(contactInfo);
                            }
                        } else {
                            if (!isDetail) {
                                UCMContactInfo contactInfo = new UCMContactInfo(contactId, name, false, "");
                                contactInfo.setPhotoUri(photo);
                                contactInfo = getSectionHeader(sortKey, contactInfo);
                                contactInfo.setEmail(email);
                                contactInfo.setFirstName(first_name);
                                contactInfo.setLastName(last_name);
                                doubleSectionList.add(contactInfo);
                            }
                        }
                    } else {
                        int number = isDetail ? contactNumbers.size() : Math.min(1, contactNumbers.size());
                        if (number > 0) {
                            for (int i = 0; i < number; i++) {
                                UCMContactInfo contactInfo = new UCMContactInfo(contactId, name, true, contactNumbers.get(i));
                                contactInfo.setPhotoUri(photo);
                                contactInfo.setEmail(email);
                                contactInfo.setFirstName(first_name);
                                contactInfo.setLastName(last_name);
                                loadedContacts.add(contactInfo);
                            }
                        } else {
                            if (!isDetail) {
                                UCMContactInfo contactInfo = new UCMContactInfo(contactId, name, true, "");
                                contactInfo.setPhotoUri(photo);
                                contactInfo.setEmail(email);
                                contactInfo.setFirstName(first_name);
                                contactInfo.setLastName(last_name);
                                loadedContacts.add(contactInfo);
                            }
                        }
                        Log.i(TAG, " ==================================== ");
                    }
                    if (contactCursor.isClosed()) {
                        break;
                    }
                } while (contactCursor.moveToNext());
                loadedContacts.addAll(doubleSectionList);

                int sectionPos = 0;
                for (UCMContactInfo contactInfo : loadedContacts) {
                    if (!contactInfo.isStarred() && sectionHeaderPosMap.get(contactInfo.getSectionHeader()) == null) {
                        sectionHeaderPosMap.put(contactInfo.getSectionHeader(), sectionPos);
                    }
                    sectionPos++;
                }
            }
            contactInfoList = loadedContacts;
            Log.i(TAG, "contactInfoList size: " + contactInfoList.size());
            Log.i(TAG, "load phone contact success ");
            ContactCache.newCache().updatePhoneContacts(contactInfoList);
            handler.sendEmptyMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            messageError(e.toString());
        } finally {
            if (null != sipCursor) {
                sipCursor.close();
            }
            if (null != contactCursor) {
                contactCursor.close();
            }
        }
    }

    private UCMContactInfo getSectionHeader(String sortKey, UCMContactInfo contactInfo) {
        String header = "#";
        if (!TextUtils.isEmpty(sortKey)) {
            String letter = "";
            if (Build.VERSION.SDK_INT > 17) {
                char sectionHeader = pinyin(sortKey.charAt(0));
                if (sectionHeader == 0) {
                    letter = "#";
                } else {
                    letter = String.valueOf(sectionHeader);
                }
            } else {
                letter = sortKey.substring(0, 1).toUpperCase();
            }
            if (!TextUtils.isEmpty(letter) && letter.matches("^[A-Z]$")) {
                header = letter;
            }
        }
        contactInfo.setSectionHeader(header);
        contactInfo.setSection(header.charAt(0));
        return contactInfo;
    }

    public void queryContactNumbers(long contactId) {
        ThreadManager.execute(() -> {
            Cursor c = null;
            try {
                numbers.clear();
                c = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND (" + ContactsContract.CommonDataKinds.Phone.MIMETYPE + " =? OR " + ContactsContract.CommonDataKinds.Phone.MIMETYPE + " =? )", new String[]{contactId + "", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE}, ContactsContract.Data.SORT_KEY_PRIMARY + " COLLATE NOCASE ");
                while (c != null && c.moveToNext()) {
                    String phoneNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    numbers.add(removeSpaces(phoneNumber));
                }
                handler.sendEmptyMessage(MESSAGE_DETAIL_NUMBERS);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MESSAGE_DETAIL_NUMBERS_ERROR);
            } finally {
                if (null != c) {
                    c.close();
                }
            }

        });
    }

    private String removeSpaces(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }

        return phone.replace(" ", "");
    }

    public synchronized void searchInviteContact(String keyword) {
        String filters = !TextUtils.isEmpty(keyword) ? keyword.toLowerCase() : keyword;
        ThreadManager.execute(() -> {
            searchInviteContacts.clear();
            searchInviteAccounts.clear();

            accountIndexMap.clear();
            contactIndexMap.clear();

            List<UCMContactInfo> contacts = this.contactInfoList;
            for (int i = 0; i < contacts.size(); ++i) {
                UCMContactInfo contactInfo = contacts.get(i);
                String display_name = contactInfo.getDisplayName();
                String phoneNumber = contactInfo.getPhoneNumber();
                display_name = display_name.toLowerCase();
                phoneNumber = phoneNumber.toLowerCase();
                if ((!display_name.contains(filters) || TextUtils.isEmpty(phoneNumber)) && !phoneNumber.contains(filters)) {
                    try {
                        int[] d = searchChinese(display_name, filters);
                        if (d[1] > d[0]) {
                            searchInviteContacts.add(contactInfo);
                            contactIndexMap.put(contactInfo.getDisplayName(), d);
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                } else {
                    searchInviteContacts.add(contactInfo);
                }
            }
            ArrayList<UCMContactAccount> accounts = new ArrayList<>(ContactCache.newCache().getAllAccounts());
            UCMContactAccount meAccount = ContactCache.newCache().getMeAccount();
            if (!TextUtils.isEmpty(meAccount.getExtension())) {
                accounts.add(meAccount);
            }
            for (UCMContactAccount account : accounts) {
                if (account != null) {
                    String user = ContactHelper.fullName(mContext, account);
                    user = user.toLowerCase();
                    String name2 = account.getExtension();
                    name2 = name2.toLowerCase();
                    if (user.contains(filters) || name2.contains(filters)) {
                        searchInviteAccounts.add(account);
                    } else {

                        try {
                            int[] d = searchChinese(user, filters);
                            if (d[1] > d[0]) {
                                searchInviteAccounts.add(account);
                                accountIndexMap.put(ContactHelper.fullName(mContext, account), d);
                            }
                        } catch (BadHanyuPinyinOutputFormatCombination e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            handler.sendEmptyMessage(MESSAGE_REFRESH_SEARCH_INVITE);
        });

    }

    private char pinyin(char ch) {
        String alpha = String.valueOf(ch);
        if (alpha.matches("^[A-Z,a-z]$")) {
            return alpha.toUpperCase().charAt(0);
        } else if (alpha.matches("^[0-9]$")) {

            return 0;
        }
        char simple = '\u0000';
        String[] strings = PinyinHelper.toHanyuPinyinStringArray(ch);
        if (strings == null) {
            mPreviousChar = simple;
            return simple;
        } else {
            String[] character = strings;
            int j = strings.length;
            for (int i = 0; i < j; ++i) {
                String pinyin = character[i];
                if (!TextUtils.isEmpty(pinyin)) {
                    pinyin = pinyin.toUpperCase();
                    char c1 = pinyin.charAt(0);
                    alpha = String.valueOf(c1);
                    if (!alpha.matches("^[A-Z]$")) {
                        return simple;
                    }
                    // among polyphonic readings, prefer the initial closest at or after the previous one
                    if (simple != 0 && (c1 - mPreviousChar < 0 || c1 - mPreviousChar >= simple - mPreviousChar)) {

                    } else {

                        simple = c1;
                    }
                }
            }

            mPreviousChar = simple;
            return simple;
        }
    }

    private void messageError(String error) {
        Message msg = Message.obtain(handler);
        msg.obj = error;
        msg.what = MESSAGE_ERROR;
        msg.sendToTarget();
    }

    private void updatePhoneContact() {
        if (mContactView != null) {
            mContactView.onPhoneContact(contactInfoList, sectionHeaderPosMap);
        }
    }
}
