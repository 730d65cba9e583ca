/*
 * Models one pulled page of message history: an outer envelope with action, type, error code and
 * text and a tid, plus a list of MessageItem records. Each MessageItem mixes fields read from the
 * message data with display state such as date and avatar flags and two cached Spannable texts.
 * Most String getters and the urls, URLLinks and readAtList getters replace null with "" or a
 * fresh empty list, while object and Spannable getters, getBlocks and getFilePath hand back null
 * as stored. MessageItem equality matches by sessionId plus msgSeq or by sessionId plus tid, and
 * its hash uses sessionId alone, so every item of one session lands in the same hash bucket.
 */
package com.cynonex.im.sdk.entity;

import android.text.Spannable;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMUtil;
import com.cynonex.im.sdk.entity.rich.Block;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Envelope around a history pull; errorCode and tid start at 0, and the String fields and msgList
 * start as null until a setter or deserializer fills them.
 */
public class HistoryMsg implements Serializable {

    private String action;//": "pull_seq",
    private String type;//": "msg",
    private int errorCode;//": 0,
    private long tid;
    private String errorInfo;//": "",
    /**
     * Can stay null when no list was set; getMsgList hides that from callers, so check the field
     * through the getter's result, not for null.
     */
    private List<MessageItem> msgList;

    public String getAction() {
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getErrorInfo() {
        return errorInfo == null ? "" : errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * On null a new empty ArrayList is built on each call and is not stored, so anything added to
     * the returned list is lost; attach a list with setMsgList first if it must be kept.
     */
    public List<MessageItem> getMsgList() {
        return msgList == null ? new ArrayList<>() : msgList;
    }

    public void setMsgList(List<MessageItem> msgList) {
        this.msgList = msgList;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset values show as null here even though the getters would
        // return "" or an empty list.
        return "HistoryMsg{" +
                "action='" + action + '\'' +
                ", type='" + type + '\'' +
                ", errorCode=" + errorCode +
                ", tid=" + tid +
                ", errorInfo='" + errorInfo + '\'' +
                ", msgList=" + msgList +
                '}';
    }

    /**
     * One message record; nested static, so it can be built and serialized without a HistoryMsg
     * around it.
     */
    public static class MessageItem implements Serializable {

        /**
         * Both Spannable fields are transient, so Java serialization skips them and a deserialized
         * item has them null until setTextMsgSpannable or setMergeMsgSpannable is called again;
         * they are also public, so code can bypass the setters.
         */
        public transient Spannable textMsgSpannable;
        public transient Spannable mergeMsgSpannable;
        private int errorCode;//": 0,
        private long tid;
        private String errorInfo;//": "",
        private String action;//": "msg_list",
        private String type;//": "session",
        private int msgType;//": 1,
        private int msgSubType;//": 1,
        private String from;//": "1780",
        private long msgId;//": 40928,
        private long sessionId;//": 1332,
        /**
         * equals compares by this value only when both items have it above 0; at 0 the comparison
         * falls back to tid.
         */
        private long msgSeq;// - 消息的序列号
        private String name;
        private String msgBody;//": "@allaaaaaaaaaa",
        /**
         * Boxed Long, unlike the other id fields, so it can be null; getRelMsgId passes that null
         * on, and unboxing it into a long throws NullPointerException.
         */
        private Long relMsgId;
        private String relMsgInfo;
        private long time;//": 1576736456263,
        private int sessionType;//": 2,
        private int msgState;//": 0,
        /**
         * Starts at 3 rather than 0, so an item built with the no-argument constructor reports 3
         * from getTaskState until setTaskState changes it.
         */
        private int taskState = 3; // 设置默认值为3
        private boolean isUpload;//": 0,
        private String filePath;//": "",
        private int fileProgress;
        private int deleted;//": 0,
        private long relMsgSeq;
        private long relSessionId;
        private String smallImageUrl;
        /**
         * Raw Map with no type arguments; getObjMsgReadInfo returns it as is and getMsgReadInfo
         * turns it into a JSON string.
         */
        private Map msgReadInfo;
        private int edit;
        private long editMsgSeq;
        private String emojiBody;
        private long emojiLastSeq;
        private long originMsgType;
        /**
         * Object reference with no default, so getVoiceMsgState returns null until one is set.
         */
        private VoiceMsgState voiceMsgState;
        private int e2ee = 0;//是否是加密消息，默认0 非加密消息
        private int decodeState = 0;//0不展示消息解密失败的文字 1展示消息解密失败的文字
        private String uuid = "";// 消息唯一标识,用于判断是否是重复消息,仅用于内存存储

        private VoteEntity vote;
        private FileMessageEntity fileEntity;
        private ReplyBodyEntity replayEntity;
        private AssistantMeetingEntity assistantEntity;
        private BroadcastAssistantEntity broadcastEntity;
        private List<String> urls;
        private List<URLLink> URLLinks;
        private boolean isDateTime;//index: position==0&&time>systemTime
        private boolean isShowAvatar;//onBindView time-lastTime>3min
        private List<Long> readAtList;//index:是否被@的已读列表
        private int subscribeStatus = 0;//是否需要订阅，0 无需订阅；1 需要订阅
        private String urlBrief;//对url里的文件或lc_id_err这类以串对应

        private LivechatConfEntity livechatConfEntity;
        private boolean isLivechatConfLinkInvalid;//邀请访客转人工

        private NextNodeEntity nextNode;//livechat 用
        private NodesEntity nodes;//livechat 用

        private String helpDeskPluginIcon;//livechat 用
        /**
         * Left null by default, and getBlocks does not substitute an empty list the way getUrls
         * does, so callers must check for null before iterating.
         */
        private List<Block> blocks;
        private String blockMsgBody;//卡片消息的文本部分，转消息列表要用

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public long getTid() {
            return tid;
        }

        public void setTid(long tid) {
            this.tid = tid;
        }

        public String getErrorInfo() {
            return errorInfo == null ? "" : errorInfo;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public String getAction() {
            return action == null ? "" : action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getMsgType() {
            return msgType;
        }

        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public int getMsgSubType() {
            return msgSubType;
        }

        public void setMsgSubType(int msgSubType) {
            this.msgSubType = msgSubType;
        }

        public String getFrom() {
            return from == null ? "" : from;
        }

        /**
         * A null or empty from is swapped for "0" before IMUtil.safeLong, so safeLong never
         * receives an empty string; for from "1780" it is handed "1780".
         */
        public long getFromToLong() {
            return IMUtil.safeLong(TextUtils.isEmpty(getFrom()) ? "0" : getFrom());
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public long getMsgId() {
            return msgId;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public long getMsgSeq() {
            return msgSeq;
        }

        public void setMsgSeq(long msgSeq) {
            this.msgSeq = msgSeq;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMsgBody() {
            return msgBody == null ? "" : msgBody;
        }

        public void setMsgBody(String msgBody) {
            this.msgBody = msgBody;
        }

        public Long getRelMsgId() {
            return relMsgId;
        }

        public void setRelMsgId(Long relMsgId) {
            this.relMsgId = relMsgId;
        }

        public String getRelMsgInfo() {
            return relMsgInfo == null ? "" : relMsgInfo;
        }

        public void setRelMsgInfo(String relMsgInfo) {
            this.relMsgInfo = relMsgInfo;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getMsgState() {
            return msgState;
        }

        public void setMsgState(int msgState) {
            this.msgState = msgState;
        }

        public int getSessionType() {
            return sessionType;
        }

        public void setSessionType(int sessionType) {
            this.sessionType = sessionType;
        }

        /**
         * Unlike most String getters here, no null guard: an unset filePath comes back as null,
         * not "".
         */
        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getTaskState() {
            return taskState;
        }

        public void setTaskState(int taskState) {
            this.taskState = taskState;
        }

        /**
         * Boolean getter named after the field, paired with setUpload below.
         */
        public boolean isUpload() {
            return isUpload;
        }

        public void setUpload(boolean upload) {
            isUpload = upload;
        }

        public int getFileProgress() {
            return fileProgress;
        }

        public void setFileProgress(int fileProgress) {
            this.fileProgress = fileProgress;
        }

        public int getDeleted() {
            return deleted;
        }

        /**
         * Writes 1 through setDeleted, the one value isDeleted treats as deleted.
         */
        public void setIsDeleted() {
            setDeleted(1);
        }

        /**
         * True only for exactly 1, so another nonzero value such as 2 set through setDeleted reads
         * as not deleted.
         */
        public boolean isDeleted() {
            return deleted == 1;
        }

        public void setDeleted(int deleted) {
            this.deleted = deleted;
        }

        public long getRelMsgSeq() {
            return relMsgSeq;
        }

        public void setRelMsgSeq(long relMsgSeq) {
            this.relMsgSeq = relMsgSeq;
        }

        public long getRelSessionId() {
            return relSessionId;
        }

        public void setRelSessionId(long relSessionId) {
            this.relSessionId = relSessionId;
        }

        public String getSmallImageUrl() {
            return smallImageUrl == null ? "" : smallImageUrl;
        }

        public void setSmallImageUrl(String smallImageUrl) {
            this.smallImageUrl = smallImageUrl;
        }

        /**
         * Returns the stored Map itself, null included, for callers that need the structure rather
         * than text.
         */
        public Map getObjMsgReadInfo() {
            return msgReadInfo;
        }

        /**
         * Gives "" when the map is null rather than a JSON text for an empty object; otherwise the
         * map goes through IMJSONHelper.toJson on every call, with no cached result.
         */
        public String getMsgReadInfo() {
            if (msgReadInfo == null) {
                return "";
            }
            return IMJSONHelper.toJson(msgReadInfo);
        }

        public void setMsgReadInfo(Map msgReadInfo) {
            this.msgReadInfo = msgReadInfo;
        }

        public int getEdit() {
            return edit;
        }

        public void setEdit(int edit) {
            this.edit = edit;
        }

        public long getEditMsgSeq() {
            return editMsgSeq;
        }

        public void setEditMsgSeq(long editMsgSeq) {
            this.editMsgSeq = editMsgSeq;
        }

        public String getEmojiBody() {
            return emojiBody == null ? "" : emojiBody;
        }

        public void setEmojiBody(String emojiBody) {
            this.emojiBody = emojiBody;
        }

        public long getEmojiLastSeq() {
            return emojiLastSeq;
        }

        public void setEmojiLastSeq(long lastSeq) {
            this.emojiLastSeq = lastSeq;
        }

        public long getOriginMsgType() {
            return originMsgType;
        }

        public void setOriginMsgType(long originMsgType) {
            this.originMsgType = originMsgType;
        }

        public VoiceMsgState getVoiceMsgState() {
            return voiceMsgState;
        }

        public void setVoiceMsgState(VoiceMsgState voiceMsgState) {
            this.voiceMsgState = voiceMsgState;
        }

        public int getE2ee() {
            return e2ee;
        }

        public void setE2ee(int e2ee) {
            this.e2ee = e2ee;
        }

        public int getDecodeState() {
            return decodeState;
        }

        public void setDecodeState(int decodeState) {
            this.decodeState = decodeState;
        }

        /**
         * The field starts as "" but setUuid accepts null, so the guard keeps the getter from
         * returning null.
         */
        public String getUuid() {
            return uuid == null ? "" : uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Returns null whenever no Spannable has been set, including after deserialization because
         * the field is transient.
         */
        public Spannable getTextMsgSpannable() {
            return textMsgSpannable;
        }

        public void setTextMsgSpannable(Spannable spannable) {
            this.textMsgSpannable = spannable;
        }

        public Spannable getMergeMsgSpannable() {
            return mergeMsgSpannable;
        }

        public void setMergeMsgSpannable(Spannable spannable) {
            this.mergeMsgSpannable = spannable;
        }

        public VoteEntity getVote() {
            return vote;
        }

        public void setVote(VoteEntity vote) {
            this.vote = vote;
        }

        public FileMessageEntity getFileEntity() {
            return fileEntity;
        }

        public void setFileEntity(FileMessageEntity fileEntity) {
            this.fileEntity = fileEntity;
        }

        public ReplyBodyEntity getReplayEntity() {
            return replayEntity;
        }

        public void setReplayEntity(ReplyBodyEntity replayEntity) {
            this.replayEntity = replayEntity;
        }

        public AssistantMeetingEntity getAssistantEntity() {
            return assistantEntity;
        }

        public void setAssistantEntity(AssistantMeetingEntity assistantEntity) {
            this.assistantEntity = assistantEntity;
        }

        public BroadcastAssistantEntity getBroadcastEntity() {
            return broadcastEntity;
        }

        public void setBroadcastEntity(BroadcastAssistantEntity broadcastEntity) {
            this.broadcastEntity = broadcastEntity;
        }

        /**
         * On null a new list is returned each time and not stored, so changes to it do not reach
         * the item; setUrls must be used to keep a list.
         */
        public List<String> getUrls() {
            return urls == null ? new ArrayList<>() : urls;
        }

        public void setUrls(List<String> urls) {
            this.urls = urls;
        }

        /**
         * Same pattern as getUrls: a fresh, unstored empty list when URLLinks is null.
         */
        public List<URLLink> getURLLinks() {
            return URLLinks == null ? new ArrayList<>() : URLLinks;
        }

        public void setURLLinks(List<URLLink> URLLinks) {
            this.URLLinks = URLLinks;
        }

        public boolean isDateTime() {
            return isDateTime;
        }

        public void setDateTime(boolean dateTime) {
            isDateTime = dateTime;
        }

        public boolean isShowAvatar() {
            return isShowAvatar;
        }

        public void setShowAvatar(boolean showAvatar) {
            isShowAvatar = showAvatar;
        }

        /**
         * When readAtList is null each call yields a separate empty list, so adding ids to the
         * result has no effect on the item.
         */
        public List<Long> getReadAtList() {
            return readAtList == null ? new ArrayList<>() : readAtList;
        }

        public void setReadAtList(List<Long> readAtList) {
            this.readAtList = readAtList;
        }

        public int getSubscribeStatus() {
            return subscribeStatus;
        }

        public void setSubscribeStatus(int subscribeStatus) {
            this.subscribeStatus = subscribeStatus;
        }

        public String getUrlBrief() {
            return urlBrief == null ? "" : urlBrief;
        }

        public void setUrlBrief(String urlBrief) {
            this.urlBrief = urlBrief;
        }

        public LivechatConfEntity getLivechatConfEntity() {
            return livechatConfEntity;
        }

        public void setLivechatConfEntity(LivechatConfEntity livechatConfEntity) {
            this.livechatConfEntity = livechatConfEntity;
        }

        public boolean isLivechatConfLinkInvalid() {
            return isLivechatConfLinkInvalid;
        }

        public void setLivechatConfLinkInvalid(boolean livechatConfLinkInvalid) {
            isLivechatConfLinkInvalid = livechatConfLinkInvalid;
        }

        public NextNodeEntity getNextNode() {
            return nextNode;
        }

        public void setNextNode(NextNodeEntity nextNode) {
            this.nextNode = nextNode;
        }

        public NodesEntity getNodes() {
            return nodes;
        }

        public void setNodes(NodesEntity nodes) {
            this.nodes = nodes;
        }

        public String getHelpDeskPluginIcon() {
            return helpDeskPluginIcon == null ? "" : helpDeskPluginIcon;
        }

        public void setHelpDeskPluginIcon(String helpDeskPluginIcon) {
            this.helpDeskPluginIcon = helpDeskPluginIcon;
        }

        /**
         * Returns null as stored when no blocks were set, unlike the list getters above.
         */
        public List<Block> getBlocks() {
            return blocks;
        }

        public void setBlocks(List<Block> blocks) {
            this.blocks = blocks;
        }

        /**
         * Null-guarded like the other String getters, so an item without a blockMsgBody yields "".
         */
        public String getBlockMsgBody() {
            return blockMsgBody == null ? "" : blockMsgBody;
        }

        public void setBlockMsgBody(String blockMsgBody) {
            this.blockMsgBody = blockMsgBody;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The rule is chosen by the fields both items have. If both msgSeq values are
            // positive, only sessionId and msgSeq count, so items with seq 5 in session 1332 are
            // equal even when their tid differs. Otherwise, if both tid values are positive, tid
            // decides, together with sessionId. When neither rule applies, the result is false,
            // even if every field matches; only the same instance is then equal, through the
            // identity check above.
            if (o == null || getClass() != o.getClass()) return false;
            // The getClass check before this cast limits equality to exact MessageItem instances,
            // so a subclass instance never equals a plain MessageItem.
            MessageItem that = (MessageItem) o;
            // Compare by sequence number when both have one, otherwise by transaction id
            if (msgSeq > 0 && that.msgSeq > 0) {
                return sessionId == that.sessionId && msgSeq == that.msgSeq;
            } else if (tid > 0 && that.tid > 0) {
                // Reached when at least one msgSeq is 0 or below: an item with msgSeq 0 and one
                // with msgSeq 12, both with tid 77 in session 1332, are equal here.
                return tid == that.tid && sessionId == that.sessionId;
            }
            return false;
        }

        /**
         * The 64-bit sessionId is folded by XOR of its high and low halves, the same formula
         * Long.hashCode uses; for sessionId 1332 the high half is zero, so the hash is 1332.
         */
        @Override
        public int hashCode() {
            // Both equality rules require the same sessionId, so only it takes part in the hash.
            return (int) (sessionId ^ (sessionId >>> 32));
        }

        @Override
        public String toString() {
            // Lists most wire and state fields but leaves out name, msgBody, relMsgInfo,
            // smallImageUrl, urlBrief, the livechat, block and subscription fields and the
            // Spannables, so log lines built from it do not show those values.
            return "MessageItem{" +
                    "errorCode=" + errorCode +
                    ", tid=" + tid +
                    ", errorInfo='" + errorInfo + '\'' +
                    ", action='" + action + '\'' +
                    ", type='" + type + '\'' +
                    ", msgType=" + msgType +
                    ", msgSubType=" + msgSubType +
                    ", from='" + from + '\'' +
                    ", msgId=" + msgId +
                    ", sessionId=" + sessionId +
                    ", msgSeq=" + msgSeq +
                    ", relMsgId=" + relMsgId +
                    ", time=" + time +
                    ", sessionType=" + sessionType +
                    ", msgState=" + msgState +
                    ", taskState=" + taskState +
                    ", isUpload=" + isUpload +
                    ", filePath='" + filePath + '\'' +
                    ", fileProgress=" + fileProgress +
                    ", deleted=" + deleted +
                    ", relMsgSeq=" + relMsgSeq +
                    ", relSessionId=" + relSessionId +
                    ", msgReadInfo=" + msgReadInfo +
                    ", edit=" + edit +
                    ", editMsgSeq=" + editMsgSeq +
                    ", emojiBody='" + emojiBody + '\'' +
                    ", emojiLastSeq=" + emojiLastSeq +
                    ", originMsgType=" + originMsgType +
                    ", voiceMsgState=" + voiceMsgState +
                    ", e2ee=" + e2ee +
                    ", decodeState=" + decodeState +
                    ", uuid='" + uuid + '\'' +
                    ", vote=" + vote +
                    ", urls=" + urls +
                    ", URLLinks=" + URLLinks +
                    ", isDateTime=" + isDateTime +
                    ", isShowAvatar=" + isShowAvatar +
                    ", replayEntity=" + replayEntity +
                    ", fileEntity=" + fileEntity +
                    ", assistantEntity=" + assistantEntity +
                    ", broadcastEntity=" + broadcastEntity +
                    '}';
        }
    }
}
