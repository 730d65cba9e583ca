package com.cynonex.wave.ucm.ui.call.calls;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.entity.UpdateUserCDREntity;
import com.cynonex.im.sdk.manager.CdrSeqManager;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.base.AbstractMessageListenerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The screens that show the call history register here; InnerListener names the changes they
 * follow (rows added or deleted on the server, each with the history's new sequence number, unread
 * counts, the history read here). Used on the main thread.
 */
public class CallsListenerManager {
    public static final String TAG = "CallsListenerManager";
    private static CallsListenerManager sInstance;
    private final List<InnerListener> mListenerList = new ArrayList<>();

    private CallsListenerManager() {
        // The IM's call-record notice (the history's new seq and missed-call count, already kept by
        // CdrSeqManager) reaches the screens here, on the main thread.
        IMListenerManage.instance().addMessageListener(new AbstractMessageListenerImpl() {
            @Override
            public void updateUserCDR(int account, UpdateUserCDREntity entity) {
                for (InnerListener listener : new ArrayList<>(mListenerList)) {
                    listener.onMaybeUpdateCallsSeq(entity.getSeq());
                    listener.onReceiveCallsUnreadUpdate(entity.getSeq(), entity.getUnread());
                }
            }
        });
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
