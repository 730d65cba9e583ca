package com.cynonex.wave.ucm.ui.call.calls;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynonex.im.sdk.manager.CdrSeqManager;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Spreads call-history changes to the screens that show it: rows added or deleted on the server
 * (each change carries the history's new sequence number), unread counts, and the history being
 * read here. Used on the main thread.
 */
public class CallsListenerManager {
    public static final String TAG = "CallsListenerManager";
    private static CallsListenerManager sInstance;
    private final List<InnerListener> mListenerList = new ArrayList<>();

    private CallsListenerManager() {
    }

    public static CallsListenerManager getInstance() {
        if (sInstance == null) {
            sInstance = new CallsListenerManager();
        }
        return sInstance;
    }

    public void register(@NonNull InnerListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public void unregister(@NonNull InnerListener listener) {
        mListenerList.remove(listener);
    }

    /**
     * The user has seen the history: the server is told and the missed-call count cleared.
     */
    public void readCalls(Context context) {
        if (CdrSeqManager.getUnread() <= 0) {
            return;
        }
        UCMLog.i(TAG, "readCalls: unread=" + CdrSeqManager.getUnread());
        HttpManager.instance(context).markCallsRead(0, null);
        CdrSeqManager.updateSeq(0, CdrSeqManager.getSeq(), 0);
        for (InnerListener listener : new ArrayList<>(mListenerList)) {
            listener.onCallsLocalRead();
        }
    }

    /**
     * The server's history sequence and unread count, from the user's configuration.
     */
    public void sendUserConfig(long seq, long unread) {
        CdrSeqManager.updateSeq(0, seq, unread);
        for (InnerListener listener : new ArrayList<>(mListenerList)) {
            listener.onGetUserConfigOnCalls(seq, unread);
            listener.onReceiveCallsUnreadUpdate(seq, unread);
        }
    }

    public void sendCallsAdd(long seq, List<CdrModel> list) {
        CdrSeqManager.updateSeq(0, seq, CdrSeqManager.getUnread());
        for (InnerListener listener : new ArrayList<>(mListenerList)) {
            listener.onReceiveCallsAdd(seq, list);
        }
    }

    public void sendCallsDelete(long seq, Set<Long> idSet) {
        CdrSeqManager.updateSeq(0, seq, CdrSeqManager.getUnread());
        for (InnerListener listener : new ArrayList<>(mListenerList)) {
            listener.onReceiveCallsDelete(seq, idSet);
        }
    }

    public void sendUnreadUpdate(long seq, long unread) {
        CdrSeqManager.updateSeq(0, seq, unread);
        for (InnerListener listener : new ArrayList<>(mListenerList)) {
            listener.onMaybeUpdateCallsSeq(seq);
            listener.onReceiveCallsUnreadUpdate(seq, unread);
        }
    }

    public interface InnerListener {
        default void onGetUserConfigOnCalls(long seq, long unread) {
        }

        default void onReceiveCallsAdd(long seq, List<CdrModel> list) {
        }

        default void onReceiveCallsDelete(long seq, Set<Long> idSet) {
        }

        default void onMaybeUpdateCallsSeq(long seq) {
        }

        default void onReceiveCallsUnreadUpdate(long seq, long unread) {
        }

        default void onCallsLocalRead() {
        }
    }
}
