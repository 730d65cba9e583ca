/*
 * Saves and restores a per-session chat draft. updateDraft stores the message type, the trimmed
 * text and an optional reply target as JSON, or clears the draft. getDraft reads the stored string
 * back and accepts either JSON or plain text.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.ui.chat.bean.ChatDraft;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;

import org.json.JSONObject;

public class ChatDraftUtil {
    public static final String TAG = "ChatDraftUtil";

    public static void updateDraft(int account,
                                   long sessionId,
                                   int msgType,
                                   String draftText,
                                   HistoryMsg.MessageItem replyItem) {
        // Trimming throws on a null draftText, and text made only of whitespace counts as empty.
        draftText = draftText.trim();
        // The draft is cleared only when there is neither text nor a reply target, so a reply with
        // blank text still keeps a draft.
        if (TextUtils.isEmpty(draftText) && replyItem == null) {
            ChatManager.newInstance().updateConversationDraft(account, sessionId, "");
        } else {
            final ChatDraft chatDraft = new ChatDraft();
            chatDraft.setMsgType(msgType);
            chatDraft.setDraft(draftText);
            chatDraft.setReplyItem(replyItem);

            String json = GsonUtil.toJson(chatDraft);
            ChatManager.newInstance().updateConversationDraft(account, sessionId, json);
        }
    }

    public static ChatDraft getDraft(Context context,
                                     int account,
                                     long sessionId) {
        // Reads through IMSDK, while updateDraft writes through ChatManager.
        String sessionDraft = IMSDK.instance(context).getSessionDraft(account, sessionId);

        if (!TextUtils.isEmpty(sessionDraft)) {
            ChatDraft chatDraft = new ChatDraft();
            if (GsonUtil.isJson(sessionDraft)) {
                JSONObject jsonObject = GsonUtil.json(sessionDraft);

                // Missing fields default to type 1 and time 0; type 1 matches the plain-text
                // fallback below.
                int msgType = jsonObject.optInt("msgType", 1);
                long msgTime = jsonObject.optLong("msgTime", 0);
                String draftText;
                // A voiceFilePath key puts the path into the draft text and skips reading
                // replyItem.
                if (jsonObject.has("voiceFilePath")) {
                    draftText = jsonObject.optString("voiceFilePath");
                } else {
                    draftText = jsonObject.optString("draft", "");
                    // optString returns an embedded object as its JSON text, which fromJson then
                    // parses back into a MessageItem.
                    String replyItem = jsonObject.optString("replyItem", "");
                    if (!TextUtils.isEmpty(replyItem)) {
                        chatDraft.setReplyItem(GsonUtil.fromJson(replyItem, HistoryMsg.MessageItem.class));
                    }
                }

                chatDraft.setMsgType(msgType);
                chatDraft.setDraft(draftText);
                chatDraft.setMsgTime(msgTime);
            } else {
                // Plain-text draft stored without JSON wrapper
                chatDraft.setMsgType(1);
                chatDraft.setDraft(sessionDraft);
                chatDraft.setReplyItem(null);
            }
            return chatDraft;
        }
        // Null means nothing is stored, which includes an empty stored string.
        return null;
    }
}
