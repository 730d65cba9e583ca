/*
 * Filters a caller-supplied list of member accounts by extension, by name, or by a pinyin span of
 * the name, on a worker thread. Each task replaces the result list and the span map together under
 * a lock on searchResult and posts message 0. handleMessage delivers copies taken under the same
 * lock, so overlapping searches leave the results of whichever finished last. After destroy,
 * finished tasks deliver nothing.
 */
package com.cynonex.chat.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SearchGroupMemberComponent extends BaseSearchComponent implements Handler.Callback {

    private SearchGroupMemberView memberView;

    private Handler mHandler;

    /**
     * Always changed and copied together inside synchronized (searchResult).
     */
    private final List<UCMContactAccount> searchResult = new CopyOnWriteArrayList<>();
    private final Map<String, int[]> indexMap = new ConcurrentHashMap<>();

    public SearchGroupMemberComponent(SearchGroupMemberView memberView) {
        this.memberView = memberView;
        mHandler = new Handler(this);
    }

    public void search(List<UCMContactAccount> accounts, String keyword) {
        // The accounts list is iterated on the worker after this method has returned.
        ThreadManager.execute(() -> {
            List<UCMContactAccount> list = new ArrayList<>();
            Map<String, int[]> temp = new HashMap<>();
            for (UCMContactAccount account : accounts) {
                // Built from first and last name; an empty name is searched as "".
                String name = ContactHelper.fullName(account.getFirst_name(), account.getLast_name());
                String nameLc = TextUtils.isEmpty(name) ? "" : name.toLowerCase();
                String numLc = account.getExtension().toLowerCase();
                String k = keyword.toLowerCase();
                if (numLc.contains(k) || nameLc.contains(k)) {
                    list.add(account);

                } else {
                    try {
                        int[] range = searchChinese(nameLc, k);
                        if (range[0] < range[1]) {
                            // Keyed by the name before lowercasing.
                            temp.put(name, range);
                            list.add(account);
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                }
            }
            synchronized (searchResult) {
                searchResult.clear();
                indexMap.clear();
                searchResult.addAll(list);
                indexMap.putAll(temp);
            }
            // Local copy, so destroy nulling the field mid-task cannot cause a
            // NullPointerException.
            Handler handler = mHandler;
            if (handler != null)
                handler.sendEmptyMessage(0);
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Copies let the view keep its lists while later searches replace the shared ones.
        if (memberView != null) {
            ArrayList<UCMContactAccount> accounts;
            HashMap<String, int[]> indexes;
            synchronized (searchResult) {
                accounts = new ArrayList<>(searchResult);
                indexes = new HashMap<>(indexMap);
            }
            memberView.onSearchMembers(accounts, indexes);
        }
        return true;
    }

    /**
     * Pending deliveries are dropped; tasks still running skip sending once the handler is null.
     */
    public void destroy() {
        searchResult.clear();
        indexMap.clear();
        mHandler.removeMessages(0);
        memberView = null;
        mHandler = null;
    }

}
