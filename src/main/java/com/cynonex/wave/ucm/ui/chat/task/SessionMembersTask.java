/*
 * Fetches a group session's member list and owner flag from the IM SDK and stores them in
 * SessionCache. getSessionMembers also hands the member result to an optional callback kept in a
 * field, so a later call on the same instance replaces the earlier callback. newTask gives a fresh
 * instance for each request. isGroupOwner only updates the cache and reports nothing back.
 */
package com.cynonex.wave.ucm.ui.chat.task;

import android.content.Context;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.AllGroupMember;
import com.cynonex.im.sdk.entity.GroupOwnerEntity;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.util.L;

public class SessionMembersTask {
    public static final String TAG = "SessionMembersTask";

    private OnSessionMembersCallback mCallback;

    public interface OnSessionMembersCallback {
        void onSessionMembers(int account, AllGroupMember member);
    }

    public static SessionMembersTask newTask() {
        return new SessionMembersTask();
    }

    public void getSessionMembers(Context context, int account, long sessionId) {
        // Without a callback the result still reaches SessionCache.
        this.getSessionMembers(context, account, sessionId, false, null);
    }

    public void getSessionMembers(Context context, int account, long sessionId, OnSessionMembersCallback callback) {
        this.getSessionMembers(context, account, sessionId, false, callback);
    }

    public void getSessionMembers(Context context, int account, long sessionId, boolean showLoading, OnSessionMembersCallback callback) {
        L.d(TAG, "getSessionMembers: %d", sessionId);
        this.mCallback = callback;
        new IMRequest.Builder<AllGroupMember>()
                .with(context)
                .account(account)
                .action("getSessionMemberInfo")
                .response(AllGroupMember.class)
                .showLoading(showLoading)
                .showErrorToast(true)
                .showFailedToast(true)
                .onRequestCallback(() -> IMSDK.instance(context).getGroupMember(account, sessionId))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse success: %b, retCode: %d", success, response.getRetCode());
                    if (success) {
                        AllGroupMember result = response.getResult();
                        if (result != null) {
                            // Only a successful, non-null result is cached; failures leave the
                            // cache as it was.
                            SessionCache.newCache().updateSessionMembers(account, sessionId, result);
                        }
                    }
                    // Runs for success and failure alike, with the account taken from the response
                    // and a result that may be null when the call failed.
                    callback(response.getAccount(), response.getResult());
                })
                .build().send();
    }

    public void isGroupOwner(Context context, int account, long sessionId) {
        new IMRequest.Builder<GroupOwnerEntity>()
                .with(context)
                .account(account)
                .action("isGroupOwner")
                .response(GroupOwnerEntity.class)
                .onRequestCallback(() -> IMSDK.instance(context).isGroupOwner(account, sessionId))
                .onResponseCallback((success, response) -> {
                    L.d(TAG, "onResponse success: %b, retCode: %d", success, response.getRetCode());
                    if (success) {
                        GroupOwnerEntity result = response.getResult();
                        if (result != null) {
                            // Stores only the owner value from the response; a failed call changes
                            // nothing.
                            SessionCache.newCache().updateGroupOwner(account, sessionId, result.getGroupOwner());
                        }
                    }
                })
                .build().send();
    }

    private void callback(int account, AllGroupMember member) {
        // The callback is read from the field when the response arrives, so it is the one set by
        // the most recent getSessionMembers call.
        if (mCallback != null) {
            L.d_debug(TAG, "callback: ");
            mCallback.onSessionMembers(account, member);
        }
    }
}
