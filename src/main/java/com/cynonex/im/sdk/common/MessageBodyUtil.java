/*
 * Parses message-item JSON bodies into typed entities, mostly lazily, storing the result back on
 * the HistoryMsg.MessageItem so later calls skip parsing. The vote and file lookups first check
 * the item's own type. If that does not qualify, they fall back to the quoted message from
 * getReply, whose parsed form is also stored on the item. All parsing goes through IMJSONHelper,
 * and isFileType and isVoteType decide which bodies count. getNodes and nextNode only read the
 * stored value and never write one back.
 */
package com.cynonex.im.sdk.common;

import android.text.TextUtils;

import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.LivechatConfEntity;
import com.cynonex.im.sdk.entity.NextNodeEntity;
import com.cynonex.im.sdk.entity.NodesEntity;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.im.sdk.entity.rich.Block;
import com.cynonex.im.sdk.enums.MessageSubType;
import com.cynonex.im.sdk.enums.MessageType;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBodyUtil {

    public static final String TAG = "MessageBodyUtil";

    /**
     * Takes one of three routes. An item of a vote or questionnaire type parses its own body. A
     * notify item with a vote or questionnaire modify or end subtype does the same. Any other item
     * uses the quoted message, provided its type is a vote type. Every route shares the item's
     * single vote slot. A null parse leaves the slot empty, so the next call parses again.
     */
    public static VoteEntity getVote(HistoryMsg.MessageItem item) {
        VoteEntity voteEntity = null;
        int msgType = item.getMsgType();
        if (isVoteType(msgType)) {
            voteEntity = item.getVote();
            if (voteEntity == null) {
                IMLog.d(TAG, " get vote and parse vote body");
                voteEntity = parseVote(item.getMsgBody());
                item.setVote(voteEntity);
            }
            return voteEntity;
        } else if (MessageType.MESSAGE_NOTIFY == msgType) {
            int msgSubType = item.getMsgSubType();
            if (MessageSubType.MESSAGE_NOTIFY_QUESTIONNAIRE_MODIFY == msgSubType || MessageSubType.MESSAGE_NOTIFY_VOTE_MODIFY == msgSubType
                    || MessageSubType.MESSAGE_NOTIFY_QUESTIONNAIRE_END == msgSubType || MessageSubType.MESSAGE_NOTIFY_VOTE_END == msgSubType) {
                voteEntity = item.getVote();
                if (voteEntity == null) {
                    IMLog.d(TAG, " get vote and parse vote body");
                    voteEntity = parseVote(item.getMsgBody());
                    item.setVote(voteEntity);
                }
                return voteEntity;
            }
        }
        // Reached for non-vote types, including notify items with other subtypes.
        ReplyBodyEntity replyBodyEntity = getReply(item);
        if (replyBodyEntity != null && isVoteType(replyBodyEntity.getType())) {
            voteEntity = item.getVote();
            if (voteEntity == null) {
                IMLog.d(TAG, " get vote and parse vote body");
                voteEntity = parseVote(replyBodyEntity.getMsgBody());
                item.setVote(voteEntity);
            }
        }

        return voteEntity;
    }

    public static VoteEntity parseVote(String msgBody) {
        return IMJSONHelper.parseGson(msgBody, VoteEntity.class);
    }

    /**
     * File, image and voice items parse their own body. Any other item uses the quoted message's
     * body when that message has a file type. Either result goes into the item's fileEntity slot.
     */
    public static FileMessageEntity getFile(HistoryMsg.MessageItem item) {
        FileMessageEntity fileMessageEntity = null;
        if (isFileType(item.getMsgType())) {
            fileMessageEntity = item.getFileEntity();
            if (fileMessageEntity == null) {
                fileMessageEntity = parseFile(item.getMsgBody());
                item.setFileEntity(fileMessageEntity);
            }
        } else {
            ReplyBodyEntity replyBodyEntity = getReply(item);
            if (replyBodyEntity != null && isFileType(replyBodyEntity.getType())) {
                fileMessageEntity = item.getFileEntity();
                if (fileMessageEntity == null) {
                    fileMessageEntity = parseFile(replyBodyEntity.getMsgBody());
                    item.setFileEntity(fileMessageEntity);
                }
            }
        }
        return fileMessageEntity;
    }

    public static FileMessageEntity parseFile(String msgBody) {
        return IMJSONHelper.parseGson(msgBody, FileMessageEntity.class);
    }


    /**
     * Parses relMsgInfo only when it is non-empty and no reply is stored yet. When relMsgInfo is
     * empty, the method returns whatever is stored, which may be null.
     */
    public static ReplyBodyEntity getReply(HistoryMsg.MessageItem item) {
        ReplyBodyEntity replyBodyEntity = item.getReplayEntity();
        String relMsgInfo = item.getRelMsgInfo();
        if (!TextUtils.isEmpty(relMsgInfo) && replyBodyEntity == null) {
            replyBodyEntity = parseReply(relMsgInfo);
            item.setReplayEntity(replyBodyEntity);
        }
        return replyBodyEntity;
    }

    public static ReplyBodyEntity parseReply(String relMsgInfo) {
        return IMJSONHelper.parseGson(relMsgInfo, ReplyBodyEntity.class);
    }

    /**
     * Makes no message-type check. Any non-empty body is parsed as an assistant meeting entity the
     * first time and stored on the item.
     */
    public static AssistantMeetingEntity getAssistant(HistoryMsg.MessageItem item) {
        AssistantMeetingEntity assistantEntity = item.getAssistantEntity();
        String msgBody = item.getMsgBody();
        if (!TextUtils.isEmpty(msgBody) && assistantEntity == null) {
            assistantEntity = parseAssistant(msgBody);
            item.setAssistantEntity(assistantEntity);
        }
        return assistantEntity;
    }

    public static AssistantMeetingEntity parseAssistant(String msgBody) {
        return IMJSONHelper.parseGson(msgBody, AssistantMeetingEntity.class);
    }

    /**
     * Behaves like getAssistant: any non-empty body is parsed as a broadcast entity and stored.
     */
    public static BroadcastAssistantEntity getBroadcast(HistoryMsg.MessageItem item) {
        BroadcastAssistantEntity broadcastAssistantEntity = item.getBroadcastEntity();
        String msgBody = item.getMsgBody();
        if (!TextUtils.isEmpty(msgBody) && broadcastAssistantEntity == null) {
            broadcastAssistantEntity = parseBroadcast(msgBody);
            item.setBroadcastEntity(broadcastAssistantEntity);
        }
        return broadcastAssistantEntity;
    }

    public static BroadcastAssistantEntity parseBroadcast(String msgBody) {
        return IMJSONHelper.parseGson(msgBody, BroadcastAssistantEntity.class);
    }

    /**
     * For notify items, only the fixed-message subtype yields a file, read from the nested body by
     * parseFileMsgBody. Other notify subtypes give "". Non-notify items go through getFile.
     */
    public static String getFileName(HistoryMsg.MessageItem item) {
        String fileName = "";
        FileMessageEntity file = null;
        if (MessageType.MESSAGE_NOTIFY == item.getMsgType()) {
            if (MessageSubType.MESSAGE_NOTIFY_MESSAGE_FIXED == item.getMsgSubType()) {
                file = parseFileMsgBody(item);
            }
        } else {
            file = MessageBodyUtil.getFile(item);
        }
        if (file != null) {
            // On the fixed-message path the stored entity is not checked first, so each call
            // parses again and overwrites the item's file entity.
            item.setFileEntity(file);
            fileName = file.getFileName();
        }
        return fileName;
    }

    /**
     * The body is a JSON wrapper whose "msgBody" string holds the file JSON. optString gives ""
     * when that field is absent, and the file parser then receives "".
     */
    private static FileMessageEntity parseFileMsgBody(HistoryMsg.MessageItem item) {
        FileMessageEntity file = null;
        if (item.getMsgBody() == null) {
            return null;
        }
        try {
            // A null body yields null above; a malformed body is caught here and yields null.
            JSONObject jsonObject = new JSONObject(item.getMsgBody());
            String msgBody = jsonObject.optString("msgBody");
            file = MessageBodyUtil.parseFile(msgBody);
        } catch (JSONException e) {
            IMUtil.printErrorLog(TAG, "parseFileMsgBody", e);
        }
        return file;
    }

    /**
     * Parses only join-conference messages that have no stored entity. Any other type returns the
     * stored value or null.
     */
    public static LivechatConfEntity getLivechatConf(HistoryMsg.MessageItem item) {
        LivechatConfEntity confEntity = item.getLivechatConfEntity();
        if (confEntity == null && MessageType.MESSAGE_LIVECHAT_JOIN_CONF == item.getMsgType()) {
            String msgBody = item.getMsgBody();
            IMLog.d(TAG, "getLivechatConf msgBody: ", msgBody);
            confEntity = IMJSONHelper.parseGson(msgBody, LivechatConfEntity.class);
            item.setLivechatConfEntity(confEntity);
        }
        return confEntity;
    }

    /**
     * Matches on either the message type or the notify subtype. The result is not stored on the
     * item, so an item with an empty slot is parsed again on every call.
     */
    public static NodesEntity getNodes(HistoryMsg.MessageItem item) {
        NodesEntity nodes = item.getNodes();
        if (nodes == null) {
            int msgType = item.getMsgType();
            int msgSubType = item.getMsgSubType();
            if (MessageType.MESSAGE_LIVECHAT_NODES == msgType || MessageSubType.MESSAGE_NOTIFY_LIVE_CHAT_NODES == msgSubType) {
                nodes = IMJSONHelper.parseGson(item.getMsgBody(), NodesEntity.class);
            }
        }
        return nodes;
    }

    /**
     * Follows the same rules as getNodes, using the single-node type and subtype, and likewise
     * never writes back.
     */
    public static NextNodeEntity nextNode(HistoryMsg.MessageItem item) {
        NextNodeEntity nextNode = item.getNextNode();
        if (nextNode == null) {
            int msgType = item.getMsgType();
            int msgSubType = item.getMsgSubType();
            if (MessageType.MESSAGE_LIVECHAT_NODE == msgType || MessageSubType.MESSAGE_NOTIFY_LIVE_CHAT_NODE == msgSubType) {
                nextNode = IMJSONHelper.parseGson(item.getMsgBody(), NextNodeEntity.class);
            }
        }
        return nextNode;
    }

    /**
     * A stored list that is empty is treated as missing and parsed again from the block body. The
     * result, never null, is always written back.
     */
    public static List<Block> getBlocks(HistoryMsg.MessageItem item) {
        List<Block> blocks = item.getBlocks();
        if (blocks == null || blocks.isEmpty()) {
            blocks = getBlocks(item.getBlockMsgBody());
        }
        item.setBlocks(blocks);
        return blocks;
    }

    /**
     * Any parse exception or null result gives Collections.emptyList(), which is immutable, so
     * callers cannot add to it.
     */
    public static List<Block> getBlocks(String body) {
        List<Block> list = null;
        try {
            list = IMJSONHelper.toList(body, Block.class);
        } catch (Exception e) {
            e.printStackTrace();
            IMLog.d(TAG, "Failed to parse msgBody into List<Block>: " + e.getMessage());
        }
        if (list == null) {
            IMLog.d(TAG, "The parsing result is null. Returning an empty list.");
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Only file, image and voice messages carry a file body.
     */
    public static boolean isFileType(int msgType) {
        return MessageType.MESSAGE_FILE == msgType || MessageType.MESSAGE_IMAGE == msgType || MessageType.MESSAGE_VOICE == msgType;
    }

    /**
     * Covers both the open and ended forms of votes and questionnaires.
     */
    public static boolean isVoteType(int msgType) {
        return MessageType.MESSAGE_VOTE == msgType || MessageType.MESSAGE_VOTE_END == msgType
                || MessageType.MESSAGE_QUESTIONNAIRE == msgType || MessageType.MESSAGE_QUESTIONNAIRE_END == msgType;
    }

}
