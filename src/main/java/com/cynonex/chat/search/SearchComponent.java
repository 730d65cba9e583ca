/*
 * Runs the app-wide delayed search over contact accounts, LDAP accounts, phone contacts and group
 * conversations. search records the request in inherited fields and reschedules a SEARCH message
 * DELAYED_MILLIS ahead, so only the last call in a burst runs. handleMessage then calls
 * delayedSearch, which notifies the view, copies the request and scans the caches on a worker
 * thread. The worker builds its results in local collections, then clears and refills the shared
 * lists and the span map and posts UPDATE_UI. handleMessage hands those shared collections to the
 * view.
 */
package com.cynonex.chat.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SearchComponent extends BaseSearchComponent implements Handler.Callback {

    public static final String TAG = SearchComponent.class.getSimpleName();

    /**
     * Differs from the inherited SEARCH code, so one handler serves both the delay timer and
     * result delivery.
     */
    private static final int UPDATE_UI = 10001;

    Context mContext;
    SearchComponentView mSearchComponentView;
    Handler mHandler;

    HanyuPinyinOutputFormat outputFormat;
    /**
     * Shared results, filled by the worker and passed to the view as they are. indexMap maps
     * matched strings (names, department names, job titles, display names, group names) to their
     * {begin, end} span.
     */
    List<UCMContactAccount> searchAccounts;
    List<IMSession> searchSessions;
    Map<String, int[]> indexMap;
    List<UCMContactInfo> searchContacts;

    public SearchComponent(Context context, SearchComponentView componentView) {
        mContext = context;
        mSearchComponentView = componentView;
        // Bound to the calling thread's Looper; both the delay timer and the result callbacks run
        // there.
        mHandler = new Handler(this);

        searchAccounts = new CopyOnWriteArrayList<>();
        searchSessions = new CopyOnWriteArrayList<>();
        indexMap = new ConcurrentHashMap<>();
        searchContacts = new CopyOnWriteArrayList<>();
        // 初始化拼音格式化输出对象
        outputFormat = new HanyuPinyinOutputFormat();
        // 小写字母
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        // 没有拼音声调
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Includes group conversations by default.
     */
    public void search(String keyword, boolean hasLdap, boolean hasPhone) {
        search(keyword, hasLdap, hasPhone, true);
    }

    public void search(String keyword, boolean hasLdap, boolean hasPhone, boolean hasSession) {
        // Parameters go into fields copied when the debounced search starts, so a newer call
        // replaces the values a pending search uses.
        this.keyword = keyword;
        this.hasLdap = hasLdap;
        this.hasPhone = hasPhone;
        this.hasSession = hasSession;

        // Removing before sending restarts the delay. Calls at 0 ms and 300 ms leave one search at
        // 800 ms, using the second call's keyword.
        mHandler.removeMessages(SEARCH);
        mHandler.sendEmptyMessageDelayed(SEARCH, DELAYED_MILLIS);
        L.d(TAG, "search keyword: %s", keyword);
    }

    /**
     * Only a search that has not started is dropped; a running scan still posts its results.
     */
    public void cancelSearch() {
        mHandler.removeMessages(SEARCH);
    }

    /**
     * Called from handleMessage, so onSearchPrepare runs on the handler's thread before the scan
     * starts.
     */
    public void delayedSearch() {
        L.d(TAG, "delayedSearch keyword: %s", keyword);

        if (mSearchComponentView != null) {
            mSearchComponentView.onSearchPrepare();
        }

        // Local copies let a newer search() call change the fields without altering this run.
        final String keyword = this.keyword;
        final boolean hasLdap = this.hasLdap;
        final boolean hasPhone = this.hasPhone;
        final boolean hasSession = this.hasSession;

        ThreadManager.execute(() -> {
            try {
                long startTime = System.currentTimeMillis();
                List<UCMContactAccount> accountList = new ArrayList<>();
                List<IMSession> sessions = new ArrayList<>();
                List<UCMContactInfo> contactInfos = new ArrayList<>();
                Map<String, int[]> temp = new HashMap<>();
                Map<String, int[]> sessionIndexes = new HashMap<>();
                Map<String, int[]> contactIndex = new HashMap<>();

                String k = keyword.toLowerCase();

                List<UCMContactAccount> accounts = new ArrayList<>(ContactCache.newCache().getAllAccounts()); // 1复制实例
                L.d(TAG, "im contacts size: %d", accounts.size());
                // An account matches on a substring of its full name, extension, job or any
                // department name. Otherwise pinyin spans are tried on the name, then each
                // department, then the job, and the first hit is stored under that string.
                for (UCMContactAccount account : accounts) {
                    // 匹配全名
                    String name = ContactHelper.fullName(mContext, account);
                    String ext = account.getExtension();
                    String jt = account.getJob();
                    List<String> deptName = ContactHelper.getDepartmentNames(account.getDeptId());
                    boolean isContains = false;
                    for (String dn : deptName) {
                        if (dn.toLowerCase().contains(k)) {
                            isContains = true;
                            break;
                        }
                    }
                    int[] range = null;
                    if (name.toLowerCase().contains(k)
                            || ext.toLowerCase().contains(k)
                            || jt.toLowerCase().contains(k)
                            || isContains) {
                        accountList.add(account);
                    } else {
                        // Inserting the name at the front and appending the job fixes the pinyin
                        // order as name, departments, job.
                        deptName.add(0, name);
                        if (!TextUtils.isEmpty(jt)) {
                            deptName.add(jt);
                        }
                        // 匹配拼音
                        for (String dwd : deptName) {
                            range = searchChinese(dwd, k);
                            if (range[0] < range[1]) {
                                accountList.add(account);
                                temp.put(dwd, range);
                                break;
                            }
                        }
                    }
                }
                L.d(TAG, "search im contact cast time: %d ms", System.currentTimeMillis() - startTime);

                // LDAP accounts go into the same list as cache accounts. Only the full name is
                // tried with pinyin, and its span is keyed by the name as it was before
                // lowercasing.
                if (hasLdap) {
                    List<UCMContactAccount> allLdapAccounts = new ArrayList<>(ContactCache.newCache().getLdapAccounts()); // 1复制实例
                    for (UCMContactAccount account : allLdapAccounts) {
                        String fullName = ContactHelper.fullName(mContext, account);
                        if (account.getExtension().contains(k)) {
                            accountList.add(account);
                        } else if (!TextUtils.isEmpty(fullName)
                                && (fullName.toLowerCase().contains(k))) {
                            accountList.add(account);
                        } else if (!TextUtils.isEmpty(fullName)) {
                            int[] range = searchChinese(fullName.toLowerCase(), k);
                            if (range[0] < range[1]) {
                                accountList.add(account);
                                temp.put(fullName, range);
                            }
                        }
                    }
                }
                L.d(TAG, "search step2 ldap contact cast time: %d ms", System.currentTimeMillis() - startTime);


                // Phone contacts match on display name or number. Pinyin is tried only on the
                // display name, and those spans go to their own map.
                if (hasPhone) {
                    List<UCMContactInfo> allContact = ContactCache.newCache().getAllContacts();
                    for (UCMContactInfo contactInfo : new ArrayList<>(allContact)) {
                        String dName = contactInfo.getDisplayName();
                        String num = contactInfo.getPhoneNumber();
                        if (dName.toLowerCase().contains(k)
                                || num.toLowerCase().contains(k)) {
                            contactInfos.add(contactInfo);
                        } else if (!TextUtils.isEmpty(dName)) {
                            int[] range = searchChinese(dName, k);
                            if (range[0] < range[1]) {
                                contactInfos.add(contactInfo);
                                contactIndex.put(dName, range);
                            }
                        }
                    }
                }
                L.d(TAG, "search step3 phone contact cast time: %d ms", System.currentTimeMillis() - startTime);

                // Group conversations match by name, with spans keyed by group name. The matches
                // are then sorted newest last message first: Long.compare(second, first) puts a
                // session at 200 before one at 100. Accounts and contacts keep cache order.
                if (hasSession) {
                    Collection<IMSession> im = ChatManager.newInstance().getGroupConversations().values();
                    for (IMSession session : im) {
                        String name = session.getGroupName();
                        String nameLc = name.toLowerCase();
                        if (nameLc.contains(k)) {
                            sessions.add(session);
                        } else {
                            int[] range = searchChinese(nameLc, k);
                            if (range[0] < range[1]) {
                                L.i(TAG, "session name: %s", session.getGroupName());

                                sessions.add(session);
                                sessionIndexes.put(session.getGroupName(), range);
                            }
                        }
                    }
                }

                // 按消息时间排序
                Collections.sort(sessions,
                        (first, second) -> Long.compare(second.getLastMsgCreateTime(), first.getLastMsgCreateTime()));

                // The shared collections are emptied only after the scan finishes, so a failed
                // scan leaves the previous results in place.
                clear();

                searchAccounts.addAll(accountList);
                searchSessions.addAll(sessions);
                searchContacts.addAll(contactInfos);

                // Later putAll calls overwrite equal keys. A string that is both an account name
                // and a phone contact's display name keeps the contact's span.
                indexMap.putAll(temp);
                indexMap.putAll(sessionIndexes);
                indexMap.putAll(contactIndex);
                L.d(TAG, "search total cast time: %d ms", System.currentTimeMillis() - startTime);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            } finally {
                // Posted even on failure, so while the view is attached every onSearchPrepare is
                // followed by an onSearchResult.
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        });
    }

    /**
     * Empties all four shared collections; the worker calls this just before refilling them.
     */
    public void clear() {
        searchAccounts.clear();
        searchSessions.clear();
        searchContacts.clear();
        indexMap.clear();
    }

    /**
     * The handler stays usable. A scan still running posts UPDATE_UI, which handleMessage ignores
     * once the view is gone.
     */
    public void onDestroy() {
        mHandler.removeMessages(SEARCH);
        mHandler.removeMessages(UPDATE_UI);
        mSearchComponentView = null;
    }


    @Override
    public boolean handleMessage(Message message) {
        if (message.what == UPDATE_UI) {
            if (mSearchComponentView != null) {
                // Passes the shared collections themselves, not copies.
                mSearchComponentView.onSearchResult(searchAccounts, searchSessions, searchContacts, indexMap);
            }
        } else if (message.what == SEARCH && !TextUtils.isEmpty(keyword)) {
            delayedSearch();
        }
        return true;
    }

}
