/*
 * Keeps an in-memory list of live-chat link entries along with an enabled flag and a loaded flag,
 * and applies incremental changes to that list. setData replaces the whole list. addData inserts
 * an entry or replaces one with the same UUID, and deleteData removes by UUID. updateData and
 * updateAvatar patch the first entry with a matching UUID in place. isEnabledAndHasUrl and getOne
 * report content only after a load has been recorded, either through setLoaded(true) or through
 * setSuccess, which always marks the list as loaded.
 */
package com.cynonex.wave.ucm.ui.setting.tempchatlink;

import android.text.TextUtils;

import com.cynonex.im.sdk.entity.GetUserLiveChatEntity;
import com.cynonex.im.sdk.entity.UpdateUserLiveChat;
import com.cynonex.wave.ucm.common.UCMLog;

import java.util.ArrayList;
import java.util.List;

public class TempLinkListManager {
    public static final String TAG = TempLinkListManager.class.getSimpleName();

    private boolean mEnabled;
    private boolean mSuccess;
    /**
     * Gates isEnabledAndHasUrl and getOne; it is set directly by setLoaded or as a side effect of
     * setSuccess.
     */
    private boolean mLoaded;

    /**
     * Order is insertion order. addData keeps at most one entry per UUID it adds, but setData
     * copies the given list unchanged, so duplicates passed there are kept.
     */
    private final List<GetUserLiveChatEntity.LiveChats> mLiveChatsList = new ArrayList<>();

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isEnabledAndHasUrl() {
        // Before any load is recorded this is false, even when the enabled flag and list contents
        // are already set.
        if (!mLoaded) {
            return false;
        }
        return mEnabled && mLiveChatsList.size() > 0;
    }

    public void setSuccess(boolean success) {
        // Recording any result, whether success or failure, also marks the list as loaded.
        mLoaded = true;
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public GetUserLiveChatEntity.LiveChats getOne() {
        if (!isEnabledAndHasUrl()) {
            return null;
        }
        // Only reached when the list is loaded, enabled and non-empty. For example, after
        // setData([a, b]) and then addData(c), this returns a.
        return mLiveChatsList.get(0);
    }

    public boolean isDataListEmpty() {
        return mLiveChatsList.isEmpty();
    }

    public void setData(List<GetUserLiveChatEntity.LiveChats> liveChatsList) {
        UCMLog.i(TAG, "setData: " );
        // Clearing first makes this a full replace; a null argument leaves the list empty.
        mLiveChatsList.clear();
        if (liveChatsList != null) {
            mLiveChatsList.addAll(liveChatsList);
        }
    }

    public void addData(GetUserLiveChatEntity.LiveChats liveChats) {
        UCMLog.i(TAG, "addData: " );
        // Removing any entry with the same UUID before appending acts as an upsert that moves the
        // entry to the end. For example, [a, b] plus a' with a's UUID becomes [b, a'], which
        // changes what getOne returns.
        mLiveChatsList.removeIf(item-> TextUtils.equals(item.getLiveChatUuid(), liveChats.getLiveChatUuid()));
        mLiveChatsList.add(liveChats);
    }

    public void deleteData(String liveChatUuid) {
        UCMLog.i(TAG, "deleteData: " );
        // Removes every entry whose UUID matches; a UUID no entry has leaves the list unchanged.
        mLiveChatsList.removeIf(item -> TextUtils.equals(item.getLiveChatUuid(), liveChatUuid));
    }

    public void updateData(UpdateUserLiveChat updateUserLiveChat) {
        // The entry is found by the old UUID when one is given, because the update renames it;
        // otherwise the current UUID is used.
        String chatUuid = updateUserLiveChat.getOldLiveChatUuid();
        if(TextUtils.isEmpty(chatUuid)){
            chatUuid = updateUserLiveChat.getLiveChatUuid();
        }
        UCMLog.i(TAG, "updateData: " + chatUuid);
        // With neither UUID present there is nothing to match, so the update is dropped.
        if (TextUtils.isEmpty(chatUuid)) {
            return;
        }
        for(GetUserLiveChatEntity.LiveChats liveChats : mLiveChatsList) {
            if(TextUtils.equals(liveChats.getLiveChatUuid(), chatUuid)) {
                // UUID, token and alias are replaced only when an old UUID was supplied; a plain
                // update keeps them.
                if (!TextUtils.isEmpty(updateUserLiveChat.getOldLiveChatUuid())) {
                    // update liveChatUuid, accessToken, alias
                    liveChats.setLiveChatUuid(updateUserLiveChat.getLiveChatUuid());
                    liveChats.setAccessToken(updateUserLiveChat.getAccessToken());
                    liveChats.setAlias(updateUserLiveChat.getAlias());
                }

                // Null means unchanged, while an empty string is still written.
                if (updateUserLiveChat.getCustomerServiceName() != null) {
                    // update customer name
                    liveChats.setCustomerServiceName(updateUserLiveChat.getCustomerServiceName());
                }

                // A negative timestamp means no change; zero and above are copied.
                if (updateUserLiveChat.getIconTimestamp() >= 0) {
                    liveChats.setIconTimestamp(updateUserLiveChat.getIconTimestamp());
                }
                // Only the first matching entry is patched.
                break;
            }
        }
    }

    /**
     * Uses the same UUID resolution as updateData, but copies only the icon timestamp, and copies
     * it even when it is negative.
     */
    public void updateAvatar(UpdateUserLiveChat updateUserLiveChat) {
        String chatUuid = updateUserLiveChat.getOldLiveChatUuid();
        if(TextUtils.isEmpty(chatUuid)){
            chatUuid = updateUserLiveChat.getLiveChatUuid();
        }
        UCMLog.i(TAG, "updateData: " + chatUuid);
        if (TextUtils.isEmpty(chatUuid)) {
            return;
        }
        for(GetUserLiveChatEntity.LiveChats liveChats : mLiveChatsList) {
            if(TextUtils.equals(liveChats.getLiveChatUuid(), chatUuid)) {
              // update avatar
                liveChats.setIconTimestamp(updateUserLiveChat.getIconTimestamp());
                break;
            }
        }
    }
}
