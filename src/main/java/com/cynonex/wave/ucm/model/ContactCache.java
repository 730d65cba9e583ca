/*
 * Keeps one process-wide, in-memory store of company directory accounts and local contacts,
 * obtained through newCache. updateAccounts replaces the raw account list, and updateUCMMap then
 * rebuilds every derived index from it. These indexes are lookup maps by extension, IM user id and
 * phone number, a list of row maps, and category lists for favorites, audio, video, other and a
 * combined search list. updateContacts does the same for local contacts keyed by phone number.
 * Getters hand out the live collections, so readers see later rebuilds without fetching again.
 */
package com.cynonex.wave.ucm.model;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.ucm.account.AccountService;
import com.cynonex.wave.ucm.callback.ManageListener;
import com.cynonex.wave.ucm.common.AccountType;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.entity.json.UCMContactAccount;
import com.cynonex.wave.ucm.enums.UCMContactStatusEnum;
import com.cynonex.wave.ucm.model.view.OnRefreshComplete;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.garnelio.connect.NvramJNI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactCache {

    /**
     * Raw account list as last passed to updateAccounts. The maps and lists below, apart from the
     * local-contact ones, are cleared and rebuilt from it on each update.
     */
    private volatile List<UCMContactAccount> accounts = new CopyOnWriteArrayList<>(new ArrayList<UCMContactAccount>());
    private volatile List<UCMContactInfo> contacts = new CopyOnWriteArrayList<>(new ArrayList<UCMContactInfo>());
    /**
     * Keyed by extension; when two accounts share an extension, the later one in the list wins.
     */
    private volatile Map<String, UCMContactAccount> ucmAccountMap = new ConcurrentHashMap<>();
    /**
     * One map per indexed account, in account order, with display name, extension and boolean
     * flags for conference room, LDAP, video room and offline.
     */
    private volatile List<Map<String, ?>> listMap = new CopyOnWriteArrayList<>(new ArrayList<Map<String, ?>>());
    private volatile Map<String, UCMContactInfo> contactMap = new ConcurrentHashMap<>();
    /**
     * Only accounts with a non-empty phone number are indexed here; a duplicate number keeps the
     * last account.
     */
    private volatile Map<String, UCMContactAccount> ucmAccountPhoneNumbers = new ConcurrentHashMap<>();

    /**
     * Accounts that are neither audio nor video, and not the own account.
     */
    private volatile List<UCMContactAccount> filterAccounts = new CopyOnWriteArrayList<>(new ArrayList<UCMContactAccount>());
    private volatile List<UCMContactAccount> searchAllAccounts = new CopyOnWriteArrayList<>(new ArrayList<UCMContactAccount>());
    private volatile List<UCMContactAccount> videoAccounts = new CopyOnWriteArrayList<>(new ArrayList<UCMContactAccount>());
    private volatile List<UCMContactAccount> audioAccounts = new CopyOnWriteArrayList<>(new ArrayList<UCMContactAccount>());
    private volatile List<UCMContactAccount> favoriteAccounts = new CopyOnWriteArrayList<>(new ArrayList<UCMContactAccount>());

    public static final int maxFavoriteLimit = 20;

    private volatile String mExtension;

    private volatile UCMContactAccount meAccount;
    private static ContactCache cache;
    /**
     * Keyed by IM user id; ContactHelper.avatarImageRes(context, uid) resolves avatars through
     * this map.
     */
    private Map<Long, UCMContactAccount> imAccounts = new ConcurrentHashMap<>();

    private ContactCache() {
    }

    /**
     * Checks again inside the class lock, so concurrent first calls end up with a single instance.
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
     * meAccount becomes an empty account rather than null, so getMeAccount will not rebuild it
     * from config afterwards. mExtension becomes empty, so getMeExtension rereads it from config.
     */
    public void clear() {
        accounts.clear();
        contacts.clear();
        ucmAccountMap.clear();
        contactMap.clear();
        meAccount = new UCMContactAccount();
        mExtension = "";
        favoriteAccounts.clear();
        filterAccounts.clear();
        searchAllAccounts.clear();
        imAccounts.clear();
        videoAccounts.clear();
        audioAccounts.clear();
        ucmAccountPhoneNumbers.clear();
        listMap.clear();
        System.out.println("clear contact cache ");
    }

    /**
     * Synchronized with updateContacts and the two list getters, so those cannot interleave with a
     * rebuild. listMap and the phone map are cleared here, while updateUCMMap clears the remaining
     * indexes itself.
     */
    public synchronized void updateAccounts(List<UCMContactAccount> newAccounts, OnRefreshComplete onRefreshComplete) {
        accounts.clear();
        accounts.addAll(newAccounts);
        listMap.clear();
        ucmAccountPhoneNumbers.clear();
        updateUCMMap(onRefreshComplete);
    }

    private void updateUCMMap(OnRefreshComplete onRefreshComplete) {
        ucmAccountMap.clear();
        imAccounts.clear();
        filterAccounts.clear();
        audioAccounts.clear();
        videoAccounts.clear();
        searchAllAccounts.clear();
        favoriteAccounts.clear();

        // The language is read once per rebuild and fixes the name order Common.getFullName uses
        // for every row.
        boolean isZh = Common.isChinese();
        final String currentExtension = UCMConfig.instance().getAccount(0);
        for (UCMContactAccount ucmContactAccount : accounts) {
            // The entry that is LDAP and has the same extension as local account 0 is skipped
            // entirely, so it appears in no map or list.
            if (ucmContactAccount.getExtension().equals(currentExtension) && AccountType.isLdap(ucmContactAccount)) {
                UCMLog.i("this account is ladp account!");
                continue;
            }
            ucmAccountMap.put(ucmContactAccount.getExtension(), ucmContactAccount);
            imAccounts.put(ucmContactAccount.getUser_id(), ucmContactAccount);
            if (!TextUtils.isEmpty(ucmContactAccount.getPhone_number())) {
                ucmAccountPhoneNumbers.put(ucmContactAccount.getPhone_number(), ucmContactAccount);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("contacts_name", Common.getFullName(isZh, ucmContactAccount.getFirst_name(), ucmContactAccount.getLast_name()));
            map.put("contacts_number", ucmContactAccount.getExtension());
            String type = ucmContactAccount.getAccount_type();
            // Both "videoconf_room" and "conference_room" count as a company conference; only the
            // first also sets the video-conference flag.
            boolean isCompanyConference = "videoconf_room".equals(type) || "conference_room".equals(type);
            map.put("is_company_conference", isCompanyConference);
            map.put("is_company_ldap", AccountType.isLdap(ucmContactAccount));
            map.put("is_company_video_conference", "videoconf_room".equals(type));
            map.put("company_contact_offline", UCMContactStatusEnum.STATUS_UNAVAILABLE.equals(ucmContactAccount.getStatus()));
            listMap.add(map);
            boolean isVideoAccount = AccountType.isVideoAccount(ucmContactAccount);
            boolean isAudioAccount = AccountType.isAudioAccount(ucmContactAccount);
            boolean isMe = AccountType.isMe(ucmContactAccount);

            // Favorites are checked before the own-account branch, so the own account can be a
            // favorite and also stays in the maps and listMap.
            if (ucmContactAccount.isFavorite()) {
                favoriteAccounts.add(ucmContactAccount);
            }
            // The own account is recorded in meAccount but left out of the audio, video and other
            // lists, and therefore out of the search list.
            if (isMe) {
                meAccount = ucmContactAccount;
                continue;
            }

            // Audio is tested first, so an account that is both audio and video lands only in
            // audioAccounts.
            if (isAudioAccount) {
                audioAccounts.add(ucmContactAccount);
            } else if (isVideoAccount) {
                videoAccounts.add(ucmContactAccount);
            } else {
                filterAccounts.add(ucmContactAccount);
            }
        }
        // Search order is other accounts first, then video, then audio.
        searchAllAccounts.addAll(filterAccounts);
        searchAllAccounts.addAll(videoAccounts);
        searchAllAccounts.addAll(audioAccounts);
        // The local callback runs before the global company-contact refresh, both on the calling
        // thread and only after every index is rebuilt.
        if (onRefreshComplete != null) {
            onRefreshComplete.onComplete();
        }
        ManageListener.instance().handleCompanyContactRefresh();
    }

    public synchronized void updateContacts(List<UCMContactInfo> infos) {
        contacts.clear();
        contacts.addAll(infos);
        updateContactMap();
    }

    /**
     * Keyed by phone number; contacts sharing a number keep only the last one.
     */
    private void updateContactMap() {
        contactMap.clear();
        for (UCMContactInfo contact : contacts) {
            contactMap.put(contact.getPhoneNumber(), contact);
        }
    }


    /**
     * Returns the live list, not a copy; each update clears and refills this same object.
     */
    public synchronized List<UCMContactAccount> getAllAccounts() {
        return accounts;
    }

    public synchronized List<UCMContactInfo> getAllContacts() {
        return contacts;
    }

    public void initCache(Context context) {
        new ContactModel(context).loadAllContacts();
    }

    /**
     * Fallback used only while meAccount is null. It builds an account from the extension of local
     * account 0 and a full name read from the NVRAM key AccountService.ACCOUNT_NVRAM[0][8]. Once
     * updateUCMMap finds the own account, or after clear, this branch is bypassed.
     */
    public UCMContactAccount getMeAccount() {
        if (meAccount == null) {
            meAccount = new UCMContactAccount();
            meAccount.setExtension(UCMConfig.instance().getAccount(0));
            meAccount.setFullname(NvramJNI.nvramGet(AccountService.ACCOUNT_NVRAM[0][8]));
        }
        return meAccount;
    }

    public void updateMeAccount(UCMContactAccount newMeAccount) {
        meAccount = newMeAccount;
    }

    public Map<String, UCMContactAccount> getUcmAccountMap() {
        return ucmAccountMap;
    }

    public List<Map<String, ?>> getUcmAccountListMap() {
        return listMap;
    }

    public Map<String, UCMContactInfo> getContactMap() {
        return contactMap;
    }

    public Map<String, UCMContactAccount> getUcmAccountPhoneNumbers() {
        return ucmAccountPhoneNumbers;
    }

    public List<UCMContactAccount> getFilterAccounts() {
        if (filterAccounts == null) {
            return new ArrayList<>();
        }
        return filterAccounts;
    }

    public List<UCMContactAccount> getSearchAllAccounts() {
        if (searchAllAccounts == null) {
            return new ArrayList<>();
        }
        return searchAllAccounts;
    }

    public List<UCMContactAccount> getVideoAccounts() {
        if (videoAccounts == null) {
            return new ArrayList<>();
        }
        return videoAccounts;
    }

    public List<UCMContactAccount> getAudioAccounts() {
        return audioAccounts;
    }

    public List<UCMContactAccount> getFavoriteAccounts() {
        return favoriteAccounts;
    }

    /**
     * Replaces contents in place, so holders of getFilterAccounts see the new entries; the next
     * updateAccounts overwrites them.
     */
    public void updateFilterAccounts(List<UCMContactAccount> filterAccounts) {
        this.filterAccounts.clear();
        this.filterAccounts.addAll(filterAccounts);
    }

    public void updateFavoriteAccounts(List<UCMContactAccount> contactAccounts) {
        this.favoriteAccounts.clear();
        this.favoriteAccounts.addAll(contactAccounts);
    }

    /**
     * Caches the extension of config account 0 on first use or after clear; a later config change
     * is not picked up until the cached value is empty again.
     */
    public String getMeExtension() {
        if (TextUtils.isEmpty(mExtension)) {
            mExtension = UCMConfig.instance().getAccount(0);
        }
        return mExtension;
    }

    public Map<Long, UCMContactAccount> getImAccounts() {
        return imAccounts;
    }
}
