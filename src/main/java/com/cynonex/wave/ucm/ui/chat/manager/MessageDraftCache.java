package com.cynonex.wave.ucm.ui.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.bean.MessageDraft;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parsed drafts of the user's own sessions (account 0), keyed by session id. The drafts
 * themselves are kept by the IM SDK as text: JSON with msgType, msgTime, draft, richText and
 * replyItem, or plain text.
 */
public class MessageDraftCache {

    public static final String TAG = "MessageDraftCache";

    private static volatile MessageDraftCache instance;

    private final Map<Long, MessageDraft> mDraftMap = new ConcurrentHashMap<>();

    private MessageDraftCache() {
    }

    public static MessageDraftCache newCache() {
        if (instance == null) {
            synchronized (MessageDraftCache.class) {
                if (instance == null) {
                    instance = new MessageDraftCache();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the cache with the SDK's session draft texts.
     */
    public void updateMessageDraft(Map<Long, String> sessionDraftMap) {
        mDraftMap.clear();
        if (sessionDraftMap == null) {
            return;
        }
        for (Map.Entry<Long, String> entry : sessionDraftMap.entrySet()) {
            MessageDraft draft = parse(entry.getValue());
            if (draft != null) {
                mDraftMap.put(entry.getKey(), draft);
            }
        }
    }

    public MessageDraft getMessageDraft(Context context, int account, long sessionId) {
        if (account == 0) {
            MessageDraft draft = mDraftMap.get(sessionId);
            if (draft != null) {
                return draft;
            }
        }
        MessageDraft draft = parse(IMSDK.instance(context).getSessionDraft(account, sessionId));
        if (draft != null && account == 0) {
            mDraftMap.put(sessionId, draft);
        }
        return draft;
    }

    public boolean hasDraft(Context context, int account, long sessionId) {
        MessageDraft draft = getMessageDraft(context, account, sessionId);
        return draft != null && (!TextUtils.isEmpty(draft.getDraft()) || draft.getReplyItem() != null);
    }

    public void deleteMessageDraft(Context context, int account, long sessionId) {
        L.d(TAG, "deleteMessageDraft account: %d, sessionId: %d", account, sessionId);
        if (account == 0) {
            mDraftMap.remove(sessionId);
        }
        IMSDK.instance(context).saveSessionDraft(account, sessionId, "");
    }

    /**
     * Time the draft was saved, or 0 when the session has none.
     */
    public long getLastDraftTime(long sessionId) {
        MessageDraft draft = mDraftMap.get(sessionId);
        return draft == null ? 0 : draft.getMsgTime();
    }

    public void clear() {
        mDraftMap.clear();
    }

    private static MessageDraft parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        MessageDraft draft = new MessageDraft();
        if (GsonUtil.isJson(text)) {
            JSONObject jsonObject = GsonUtil.json(text);
            if (jsonObject == null) {
                return null;
            }
            draft.setMsgType(jsonObject.optInt("msgType", 1));
            draft.setMsgTime(jsonObject.optLong("msgTime", 0));
            draft.setRichText(jsonObject.optString("richText", ""));
            if (jsonObject.has("voiceFilePath")) {
                draft.setDraft(jsonObject.optString("voiceFilePath"));
            } else {
                draft.setDraft(jsonObject.optString("draft", ""));
                String replyItem = jsonObject.optString("replyItem", "");
                if (!TextUtils.isEmpty(replyItem)) {
                    draft.setReplyItem(GsonUtil.fromJson(replyItem, HistoryMsg.MessageItem.class));
                }
            }
        } else {
            draft.setMsgType(1);
            draft.setDraft(text);
        }
        return draft;
    }
}
