/*
 * Filters a group's member accounts by keyword on a ThreadManager worker and delivers the matches
 * to a SearchGroupMemberView. A member matches when its extension or full name contains the
 * keyword, ignoring case, or else when searchChinese finds a pinyin-aware span in the name; only
 * the latter get a highlight range, keyed by full name. The worker replaces the shared list and
 * map under a lock on searchResult and posts message 0, and handleMessage copies both under the
 * same lock on the Handler's thread. When searches overlap, the one that finishes last decides
 * what is shown.
 */
package com.cynonex.wave.ucm.ui.chat.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchGroupMemberComponent extends BaseSearchComponent implements Handler.Callback {

    private final List<UCMContactAccount> searchResult = new CopyOnWriteArrayList<>();
    private final Map<String, Result.MatchRange> matchRangeMap = new ConcurrentHashMap<>();

    private SearchGroupMemberView memberView;

    private Handler mHandler;


    public SearchGroupMemberComponent(SearchGroupMemberView memberView) {
        this.memberView = memberView;
        // Handler(Callback) binds to the constructing thread's Looper, so the component must be
        // built on a Looper thread, and the view is called back on that thread.
        mHandler = new Handler(this);
    }

    public void search(List<UCMContactAccount> accounts, String keyword) {

        ThreadManager.execute(() -> {
            List<UCMContactAccount> tempList = new ArrayList<>();
            Map<String, Result.MatchRange> tempMap = new HashMap<>();

            for (UCMContactAccount account : accounts) {
                String fullName = ContactHelper.fullName(account.getFirst_name(), account.getLast_name());
                String _keyword = keyword.toLowerCase();
                String name = TextUtils.isEmpty(fullName) ? "" : fullName.toLowerCase();
                if (account.getExtension().toLowerCase().contains(_keyword) || name.contains(_keyword)) {  //extension or name contains keyword
                    tempList.add(account);
                } else {  //search for Chinese
                    // Only reached with a non-empty keyword, since every string contains the empty
                    // one; searchChinese needs that.
                    Result.MatchRange matchRange = searchChinese(name, _keyword);
                    if (matchRange != null && matchRange.match()) {
                        // Keyed by fullName in its original case, while the match ran on the
                        // lowercased name.
                        tempMap.put(fullName, matchRange);
                        tempList.add(account);
                    }

                }
            }

            synchronized (searchResult) {
                searchResult.clear();
                matchRangeMap.clear();

                searchResult.addAll(tempList);
                matchRangeMap.putAll(tempMap);
            }

            // If destroy ran first, mHandler is null here and nothing is posted.
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (memberView != null) {
            // The list and the range map are copied, so a later search cannot change what is shown.
            ArrayList<UCMContactAccount> accounts;
            HashMap<String, Result.MatchRange> ranges;
            synchronized (searchResult) {
                accounts = new ArrayList<>(searchResult);
                ranges = new HashMap<>(matchRangeMap);
            }
            memberView.onSearchMembers(accounts, ranges);
        }

        return true;
    }

    public void destroy() {
        searchResult.clear();
        matchRangeMap.clear();
        // Pending deliveries are removed before the handler is dropped.
        mHandler.removeMessages(0);
        memberView = null;
        mHandler = null;
    }
}
