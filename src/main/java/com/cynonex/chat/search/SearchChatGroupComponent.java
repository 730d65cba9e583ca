/*
 * Lists group conversations and searches them by name, trying a plain substring first and pinyin
 * span matching otherwise. search scans the sessions on a worker thread. When the scan ends, it
 * swaps in the finished list and span map under a lock on searchResult and posts message 0.
 * handleMessage hands the view copies taken under the same lock. When searches overlap, the task
 * that finishes last leaves its results, and destroy stops any further delivery.
 */
package com.cynonex.chat.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.garnelio.common.ThreadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SearchChatGroupComponent extends BaseSearchComponent implements Handler.Callback {

    public static final String TAG = SearchChatGroupComponent.class.getSimpleName();

    private SearchChatGroupView mSearchChatGroupView;
    private Handler mHandler;

    /**
     * Written by worker tasks and read on the handler's thread; the list and map are always
     * changed and copied together inside synchronized (searchResult), so a reader never sees one
     * without the other.
     */
    private final List<IMSession> searchResult = new CopyOnWriteArrayList<>();
    private final Map<String, int[]> indexMap = new ConcurrentHashMap<>();

    public SearchChatGroupComponent(SearchChatGroupView groupView) {
        this.mSearchChatGroupView = groupView;
        // The callback form binds the Handler to the calling thread's Looper, so handleMessage and
        // the view callback run on that thread.
        mHandler = new Handler(this);
    }


    public void chatGroup() {
        // The view gets its own ArrayList copy of the current group conversations.
        Collection<IMSession> sessions = ChatManager.newInstance().getGroupConversations().values();
        L.i(TAG, "values size: %d", sessions.size());
        if (mSearchChatGroupView != null) {
            mSearchChatGroupView.onChatGroup(new ArrayList<>(sessions));
        }
    }

    public void search(String keyword) {
        // This values view is taken on the calling thread but iterated later on the worker.
        Collection<IMSession> imSessions = ChatManager.newInstance().getGroupConversations().values();

        String k = keyword.toLowerCase();
        synchronized (searchResult) {
            searchResult.clear();
            indexMap.clear();
        }
        ThreadManager.execute(() -> {
            List<IMSession> result = new ArrayList<>();
            Map<String, int[]> indexes = new HashMap<>();
            for (IMSession session : imSessions) {
                String groupName = session.getGroupName();
                String gnl = TextUtils.isEmpty(groupName) ? "" : groupName.toLowerCase();
                if (!TextUtils.isEmpty(gnl)) {
                    // Plain substring hits get no span entry; only pinyin hits are indexed.
                    if (gnl.contains(k)) {
                        result.add(session);
                    } else {
                        try {
                            int[] range = searchChinese(gnl, k);
                            if (range[0] < range[1]) {
                                result.add(session);
                                // Keyed by the original group name, so groups that share a name
                                // share one entry.
                                indexes.put(groupName, range);
                            }
                        } catch (BadHanyuPinyinOutputFormatCombination e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            synchronized (searchResult) {
                searchResult.clear();
                indexMap.clear();
                searchResult.addAll(result);
                indexMap.putAll(indexes);
            }
            // Read once into a local, so destroy nulling the field between the check and the send
            // cannot cause a NullPointerException.
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Copies taken under the lock let the view keep its lists while later searches replace the
        // shared ones.
        if (mSearchChatGroupView != null) {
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

    /**
     * After this, search still starts tasks, but their results are no longer delivered.
     */
    public void destroy() {
        searchResult.clear();
        indexMap.clear();
        // Only the message is dropped; a running task still finishes, and with the handler nulled
        // it sends nothing.
        mHandler.removeMessages(0);
        mSearchChatGroupView = null;
        mHandler = null;
    }
}
