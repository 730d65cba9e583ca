/*
 * Hides chat sessions for account 0 through the IM SDK and keeps a record of each hide request
 * until a successful response comes back for it. The two-argument hideSession clears the local
 * session status, sends the request, and records its session id and transaction id. The
 * one-argument form resends the requests still on record, but only for deleted or kicked-out
 * sessions.
 */
package com.cynonex.wave.ucm.ui.chat.factory;

import android.content.Context;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.BaseResponse;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SessionHideFactory {
    public static final String TAG = "SessionHideFactory";
    /**
     * Volatile so that the double-checked locking in factory() does not publish a partly built
     * instance to another thread.
     */
    private static volatile SessionHideFactory factory = null;

    public static SessionHideFactory factory() {
        if (factory == null) {
            synchronized (SessionHideFactory.class) {
                if (factory == null) {
                    factory = new SessionHideFactory();
                }
            }
        }
        return factory;
    }

    private SessionHideFactory() {
    }

    /**
     * Records of sent hide requests. An entry leaves only on a successful response with a non-null
     * result whose tid matches, so failed or unanswered requests stay here.
     */
    private final List<Request> mRequests = new ArrayList<>();

    public void hideSession(Context context, long sessionId) {
        L.d(TAG, "hideSession sessionId: %d", sessionId);

        // 清除本地缓存
        SessionCache.newCache().removeSessionStatus(0, sessionId);

        new IMRequest.Builder<BaseResponse>()
                .with(context)
                .account(0)
                .action("hideSession")
                .response(BaseResponse.class)
                .onRequestCallback(() -> {
                    IMRequestEntity requestEntity = IMSDK.instance(context).hideSession(0, sessionId);
                    mRequests.add(new Request(sessionId, requestEntity.tid));
                    return requestEntity;
                })
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "hideSession success: %b, tid: %d", success, response.getTid());
                    if (success) {
                        BaseResponse data = response.getResult();
                        if (data != null) {
                            // Walks backwards so that removing an entry does not shift the entries
                            // not yet visited. remove finds the record through Request.equals,
                            // which compares both sessionId and tid.
                            for (int i = mRequests.size() - 1; i >= 0; i--) {
                                Request request = mRequests.get(i);
                                if (request.tid == data.getTid()) {
                                    L.d(TAG, "hideSession removed: %b", mRequests.remove(request));
                                }
                            }

                        }
                    }
                })
                .build()
                .send();
    }


    public void hideSession(Context context) {
        L.d(TAG, "hideSession request size: %d", mRequests.size());
        if (!mRequests.isEmpty()) {
            // Takes a snapshot and then clears, so the loop is not iterating the list that the
            // resends add new records to. Records that fail the check below are dropped.
            ArrayList<Request> requests = new ArrayList<>(mRequests);
            mRequests.clear();
            for (Request request :
                    requests) {
                // For example, a pending record for a session that is neither deleted nor kicked
                // out is discarded, not retried.
                if (ChatHelper.isDeletedSession(request.sessionId) ||
                        ChatHelper.isKickedOutSession(request.sessionId)) {
                    hideSession(context, request.sessionId);
                }
            }
        }
    }

    private static class Request {
        long sessionId;
        long tid;

        public Request(long sessionId, long tid) {
            this.sessionId = sessionId;
            this.tid = tid;
            L.d(TAG, "Request tid: %d, sessionId: %d", tid, sessionId);
        }

        /**
         * Value equality on both ids lets mRequests.remove match a record by its contents rather
         * than needing the same object.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Request request = (Request) o;
            return sessionId == request.sessionId && tid == request.tid;
        }

        @Override
        public int hashCode() {
            return Objects.hash(sessionId, tid);
        }
    }
}
