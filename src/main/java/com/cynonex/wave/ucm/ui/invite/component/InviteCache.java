/*
 * Keeps a process-wide snapshot of an invite selection: selected accounts, contacts and emails,
 * the invite entries shown, accounts that cannot be selected, and edited email addresses keyed by
 * contact. updateInvite copies the lists from InviteComponent. remove and filterDeduplicateAccount
 * rebuild the account, contact and email lists from the entries, and updateCacheInvite rebuilds
 * the entries from those lists. Getters hand out the live lists, so holders see later updates and
 * can change the cache directly. Only the edit-email map is a concurrent collection; the lists are
 * plain ArrayLists with no locking.
 */
package com.cynonex.wave.ucm.ui.invite.component;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InviteCache {

    public static final String TAG = "InviteCache";

    /**
     * volatile lets the double-checked creation in newCache publish a fully built instance to
     * other threads.
     */
    private static volatile InviteCache instance;

    ArrayList<UCMContactAccount> accounts = new ArrayList<>();

    ArrayList<UCMContactInfo> contacts = new ArrayList<>();

    ArrayList<EmailEntity> emails = new ArrayList<>();

    ArrayList<InviteBean> inviteBeans = new ArrayList<>();

    ArrayList<UCMContactAccount> disAccounts = new ArrayList<>();

    /**
     * 邮件地址编辑的 缓存
     */
    Map<String, String> mEditEmailMap = new ConcurrentHashMap<>();

    private InviteCache() {
    }

    /**
     * Returns the single shared instance, creating it under a lock on the first call; every later
     * call returns that same object.
     */
    public static InviteCache newCache() {
        if (instance == null) {
            synchronized (InviteCache.class) {
                if (instance == null) {
                    instance = new InviteCache();
                }
            }
        }
        return instance;
    }

    /**
     * Empties every list and the map in place, so list references obtained earlier become empty
     * too.
     */
    public void clear() {
        contacts.clear();
        accounts.clear();
        emails.clear();
        inviteBeans.clear();
        disAccounts.clear();
        mEditEmailMap.clear();

        L.d(TAG, "clear invite cache");
    }

    /**
     * Each update replaces a list's contents with InviteComponent's current values; a null from
     * any of its getters would make addAll throw NullPointerException.
     */
    public void updateInvite() {
        updateAccounts(InviteComponent.newInstance().getSelectedAccounts());
        updateContacts(InviteComponent.newInstance().getSelectedContacts());
        updateEmails(InviteComponent.newInstance().getSelectedEmails());
        updateInviteBeans(InviteComponent.newInstance().getInviteBeans());
        updateDisAccounts(InviteComponent.newInstance().getDisableSelectAccounts());
    }

    /**
     * Clears and refills the existing list instead of swapping the reference, so lists already
     * returned by the getters stay in step; the other update methods work the same way.
     */
    public void updateContacts(ArrayList<UCMContactInfo> accounts) {
        this.contacts.clear();
        this.contacts.addAll(accounts);
    }

    public void updateAccounts(ArrayList<UCMContactAccount> accounts) {
        this.accounts.clear();
        this.accounts.addAll(accounts);
    }

    public void updateDisAccounts(ArrayList<UCMContactAccount> accounts) {
        this.disAccounts.clear();
        this.disAccounts.addAll(accounts);
    }

    public void updateEmails(ArrayList<EmailEntity> emails) {
        this.emails.clear();
        this.emails.addAll(emails);
    }

    public void updateInviteBeans(ArrayList<InviteBean> beans) {
        inviteBeans.clear();
        inviteBeans.addAll(beans);
    }

    public ArrayList<UCMContactInfo> getContacts() {
        return contacts;
    }

    public ArrayList<UCMContactAccount> getAccounts() {
        return accounts;
    }

    public ArrayList<EmailEntity> getEmails() {
        return emails;
    }

    public ArrayList<InviteBean> getInviteBeans() {
        return inviteBeans;
    }

    public ArrayList<UCMContactAccount> getDisAccounts() {
        return disAccounts;
    }

    /**
     * A removal is followed by a full rebuild of accounts, contacts and emails, so members that
     * came only from a removed group or department drop out as well.
     */
    public void remove(InviteBean bean) {
        inviteBeans.remove(bean);

        filterDeduplicateAccount();
    }

    /**
     * 过滤inviteBeans 数据，将所有类型的联系人里面的account都放在account
     */
    protected void filterDeduplicateAccount() {
        // Builds into local lists and swaps them in at the end, so the cached lists change only
        // after every entry has been expanded.
        ArrayList<UCMContactAccount> accounts = new ArrayList<>();
        ArrayList<UCMContactInfo> contacts = new ArrayList<>();
        ArrayList<EmailEntity> emails = new ArrayList<>();

        long time = System.currentTimeMillis();

        for (InviteBean bean : inviteBeans) {
            int type = bean.getType();
            // Type 0 is a single account, 4 a chat session expanded to its group members, 5 a
            // department expanded to its child accounts, 1 a contact and 2 an email; any other
            // type is skipped.
            if (type == 0) {
                addAccount(accounts, bean.getAccount());
            } else if (type == 4) {
                long sessionId = bean.getSession().getSessionId();
                List<UCMContactAccount> sessionAccounts =
                        SessionCache.newCache().getGroupMembersAccountList(sessionId);
                // For entries [account A, session with A and B, department with B and C], accounts
                // ends as [A, B, C]: addAccount drops repeats by equals, while contacts and emails
                // are added as they come.
                for (UCMContactAccount account : sessionAccounts) {
                    addAccount(accounts, account);
                }
            } else if (type == 5) {
                Long departmentId = bean.getDepartment().getId();
                List<UCMContactAccount> departmentAccounts =
                        ContactCache.newCache().getDepartmentChildrenAccounts(departmentId);
                for (UCMContactAccount account : departmentAccounts) {
                    addAccount(accounts, account);
                }
            } else if (type == 1) {
                contacts.add(bean.getContact());
            } else if (type == 2) {
                emails.add(bean.getEmail());
            }
        }

        // inviteBeans and disAccounts are left untouched by this rebuild.
        this.emails.clear();
        this.contacts.clear();
        this.accounts.clear();
        this.accounts.addAll(accounts);
        this.emails.addAll(emails);
        this.contacts.addAll(contacts);

        time = System.currentTimeMillis() - time;
        L.d(TAG, "consume time: %d ms", time);
    }

    /**
     * Keeps first-seen order and skips an account already present by equals; each call scans the
     * whole list.
     */
    protected void addAccount(ArrayList<UCMContactAccount> accounts, UCMContactAccount account) {
        if (!accounts.contains(account)) {
            accounts.add(account);
        }
    }

    /**
     * Rebuilds the entries from the flat lists: accounts as type 0, then contacts as type 1, then
     * emails as type 2. Any session or department entry is replaced by the accounts it was
     * expanded into.
     */
    public void updateCacheInvite() {
        ArrayList<InviteBean> cache = new ArrayList<>();
        for (UCMContactAccount account : accounts) {
            InviteBean bean = new InviteBean(0, account);
            String uniqueKey = ContactHelper.uniqueKey(account);
            // An edited email stored under the account's unique key is attached to the new entry,
            // so edits survive the rebuild; contacts use their contact-id key, and emails get
            // none.
            if (mEditEmailMap.containsKey(uniqueKey)) {
                bean.setEditEmail(mEditEmailMap.get(uniqueKey));
            }
            cache.add(bean);
        }

        for (UCMContactInfo contact : contacts) {
            InviteBean bean = new InviteBean(1, contact);
            String uniqueKey = ContactHelper.uniqueContactId(contact);
            if (mEditEmailMap.containsKey(uniqueKey)) {
                bean.setEditEmail(mEditEmailMap.get(uniqueKey));
            }
            cache.add(bean);
        }

        for (EmailEntity email : emails) {
            cache.add(new InviteBean(2, email));
        }

        inviteBeans.clear();
        inviteBeans.addAll(cache);
    }

    /**
     * 更新邮件地址编辑缓存
     * 说明：如果本地已存在该键值对，更新value;如果本地不存在该键值对，新增一组键值对
     */
    public void updateEditEmail(String key, String email) {
        // ConcurrentHashMap rejects null keys and values, so a null key or email throws
        // NullPointerException.
        mEditEmailMap.put(key, email);
    }

    /**
     * 获取邮件地址编辑缓存
     */
    public Map<String, String> getEditEmailMap() {
        return mEditEmailMap;
    }

    /**
     * 更新邮件地址编辑缓存
     */
    public void updateEditEmail(Map<String, String> editEmailMap) {
        // clear and putAll are two separate steps, so a reader on another thread can see the map
        // empty or partly filled in between.
        mEditEmailMap.clear();
        mEditEmailMap.putAll(editEmailMap);
    }
}
