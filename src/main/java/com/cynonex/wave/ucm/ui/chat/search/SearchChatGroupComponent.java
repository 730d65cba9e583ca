/*
 * Filters the current group conversations by group name on a worker thread and hands the matches
 * back to a view through a Handler. search clears the shared list and map, scans on ThreadManager,
 * swaps new results in under the searchResult lock and posts message 0. handleMessage then copies
 * both under that lock and passes the copies to the view. chatGroup instead passes every group
 * conversation unfiltered. After destroy, a late worker finds no handler, or its message finds no
 * view.
 */
package com.cynonex.wave.ucm.ui.chat.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SearchChatGroupComponent extends BaseSearchComponent implements Handler.Callback{
    public static final String TAG = SearchChatGroupComponent.class.getSimpleName();
    private final List<IMSession> searchResult = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the original, not lower-cased, group name; entries exist only for pinyin-range
     * matches, never for plain substring hits.
     */
    private final Map<String, int[]> indexMap = new ConcurrentHashMap<>();

    private SearchChatGroupView mSearchChatGroupView;
    private Handler mHandler;

    public SearchChatGroupComponent(SearchChatGroupView searchChatGroupView) {
        mSearchChatGroupView = searchChatGroupView;
        // Handler(Callback) binds to the constructing thread's Looper, so that thread runs
        // handleMessage and must have a Looper.
        mHandler = new Handler(this);
    }

    public void chatGroup(){
        Collection<IMSession> values = ChatManager.newInstance().getGroupConversations().values();
        L.i(TAG, "values size: %d", values.size());
        if(mSearchChatGroupView != null){
            mSearchChatGroupView.onChatGroup(new ArrayList<>(values));
        }
    }

    public void search(String queryKey){
        Collection<IMSession> values = ChatManager.newInstance().getGroupConversations().values();
        // Lower-casing both the key and each name makes the substring test case-insensitive; a
        // null queryKey throws here.
        queryKey = queryKey.toLowerCase();
        String finalQueryKey = queryKey;
        // Stale results are dropped at once, before the worker starts.
        synchronized (searchResult) {
            searchResult.clear();
            indexMap.clear();
        }
        ThreadManager.execute(()->{
            List<IMSession> listResult = new ArrayList<>();
            Map<String, int[]> indexMapTemp = new HashMap<>();
            String target;
            for (IMSession imSession : values) {
                String groupName = imSession.getGroupName();
                target = TextUtils.isEmpty(groupName) ? "" : groupName.toLowerCase();
                // Sessions with no group name never match.
                if(TextUtils.isEmpty(target)){
                    continue;
                }
                // A plain substring hit is added with no index entry, so the view gets no range
                // for it.
                if(target.contains(finalQueryKey)){
                    listResult.add(imSession);
                    continue;
                }
                try {
                    Result.MatchRange range = searchChinese(target, finalQueryKey);
                    int[] indexArray = {range.begin, range.end};
                    // Only a non-empty range counts, e.g. begin 0 and end 2 matches, while begin 2
                    // and end 2 does not.
                    if(indexArray[0] < indexArray[1]){
                        listResult.add(imSession);
                        indexMapTemp.put(groupName, indexArray);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Building results in locals and swapping them in under the lock keeps handleMessage
            // from copying a half-filled list; overlapping searches each replace the whole set, so
            // the last to finish wins.
            synchronized (searchResult) {
                searchResult.clear();
                indexMap.clear();
                searchResult.addAll(listResult);
                indexMap.putAll(indexMapTemp);
            }
            // destroy() may have run while searching
            Handler handler = mHandler;
            if(handler != null){
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message triggers delivery, and returning true marks it handled.
        if(mSearchChatGroupView != null){
            List<IMSession> resultSnapshot;
            Map<String, int[]> indexSnapshot;
            synchronized (searchResult) {
                resultSnapshot = new ArrayList<>(searchResult);
                indexSnapshot = new HashMap<>(indexMap);
            }
            mSearchChatGroupView.onSearchChatGroup(resultSnapshot, indexSnapshot);
        }
        return true;
    }

    public void destroy(){
        searchResult.clear();
        indexMap.clear();
        // Discards a result message that was posted but not yet delivered.
        mHandler.removeMessages(0);
        mSearchChatGroupView = null;
        mHandler = null;
    }
}
