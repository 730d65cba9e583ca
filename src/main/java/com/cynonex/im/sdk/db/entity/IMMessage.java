/*
 * Holds one message's data as plain mutable fields with no logic: every getter returns its field
 * unchanged and every setter overwrites it. The no-arg constructor leaves every field at its
 * default. The 30-argument constructor assigns every field in parameter order. Ids kept as boxed
 * Long can be null, while long and int fields always hold a number. Nothing here checks, links or
 * derives values, so any consistency between fields is up to the callers.
 */
package com.cynonex.im.sdk.db.entity;

public class IMMessage {
    /**
     * Boxed Long fields start as null; assigning a getter's result to a primitive long while the
     * field is null throws NullPointerException through auto-unboxing.
     */
    private Long msg_id;
    private int msg_type;
    private int msg_subtype;
    private Long sender_id;
    private Long msgTid;
    private Long session_id;

    private Long create_time;
    private String body;
    private Long rel_msg_id;
    private String rel_msg_info;

    /**
     * Primitive fields from here on cannot be null; an instance built with the no-arg constructor
     * reads 0 for numbers and null for strings.
     */
    private long msgSeq;
    private int msg_state;
    private String userNameSmaller;
    private String userNameBigger;
    private int deleted;
    private long relMsgSeq;
    /**
     * Kept separately from rel_msg_info, with its own getter and setter; setting one leaves the
     * other unchanged.
     */
    private String relMsgInfo;
    private long relSessionId;
    private String msgReadInfo;
    private int edit;
    private long editMsgSeq;
    private long emojiLastSeq;
    private String name;
    private int e2ee;
    private String uuid;
    /**
     * The explicit 0 equals Java's default for int; the full constructor replaces it with its
     * decodeState argument.
     */
    private int decodeState = 0;
    private String links;
    private String atRead;
    private String urlBrief;
    private String blockMsgBody;

    /**
     * Leaves every Long and String null and every number 0, for callers that fill the object
     * through setters.
     */
    public IMMessage () {

    }

    /**
     * Arguments are positional, and many neighbours share a type, for example userNameSmaller and
     * userNameBigger, or relMsgSeq and relSessionId. Swapping two of these still compiles and
     * silently stores them in each other's fields, so call sites must follow this order exactly.
     */
    public IMMessage (Long msg_id , int msg_type, int msg_subtype, Long sender_id, Long msgTid, Long session_id, Long create_time,
                String body, Long rel_msg_id, String rel_msg_info, long msgSeq, int msg_state,
                String userNameSmaller, String userNameBigger, int deleted, long relMsgSeq, String relMsgInfo,
                long relSessionId, String msgReadInfo, int edit, long editMsgSeq, long emojiLastSeq,String name,
                int e2ee, String uuid, int decodeState, String links, String atRead, String urlBrief, String blockMsgBody) {
        this.msg_id = msg_id;
        this.msg_type = msg_type;
        this.msg_subtype = msg_subtype;
        this.sender_id = sender_id;
        this.msgTid =msgTid;
        this.session_id = session_id;
        this.create_time = create_time;
        this.body = body;
        this.rel_msg_id = rel_msg_id;
        this.rel_msg_info = rel_msg_info;
        this.msgSeq = msgSeq;
        this.msg_state = msg_state;
        this.userNameSmaller = userNameSmaller;
        this.userNameBigger = userNameBigger;
        this.deleted = deleted;
        this.relMsgSeq = relMsgSeq;
        this.relMsgInfo = relMsgInfo;
        this.relSessionId = relSessionId;
        this.msgReadInfo = msgReadInfo;
        this.edit = edit;
        this.editMsgSeq = editMsgSeq;
        this.emojiLastSeq = emojiLastSeq;
        this.name = name;
        this.e2ee = e2ee;
        this.uuid = uuid;
        this.decodeState = decodeState;
        this.links = links;
        this.atRead = atRead;
        this.urlBrief = urlBrief;
        this.blockMsgBody = blockMsgBody;
    }

    /**
     * May return null when the id was never set, since the field is a boxed Long.
     */
    public Long getMsg_id() {
        return this.msg_id;
    }

    public void setMsg_id(Long msg_id) {
        this.msg_id = msg_id;
    }

    public int getMsg_type() {
        return this.msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getMsg_subtype() {
        return this.msg_subtype;
    }

    public void setMsg_subtype(int msg_subtype) {
        this.msg_subtype = msg_subtype;
    }

    public Long getSender_id() {
        return this.sender_id;
    }

    public void setSender_id(Long sender_id) {
        this.sender_id = sender_id;
    }

    /**
     * Returns the raw field; like msg_id it is boxed and may be null.
     */
    public Long getMsgTid() {
        return msgTid;
    }

    public void setMsgTid(Long msgTid) {
        this.msgTid = msgTid;
    }

    public Long getSession_id() {
        return this.session_id;
    }

    public void setSession_id(Long session_id) {
        this.session_id = session_id;
    }

    /**
     * Boxed, so a missing creation time reads as null, not 0.
     */
    public Long getCreate_time() {
        return this.create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Long getRel_msg_id() {
        return this.rel_msg_id;
    }

    public void setRel_msg_id(Long rel_msg_id) {
        this.rel_msg_id = rel_msg_id;
    }

    public String getRel_msg_info() {
        return this.rel_msg_info;
    }

    public void setRel_msg_info(String rel_msg_info) {
        this.rel_msg_info = rel_msg_info;
    }

    /**
     * Never null; 0 when never set, so 0 cannot be told apart from an unset value here.
     */
    public long getMsgSeq() {
        return this.msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    public int getMsg_state() {
        return this.msg_state;
    }

    public void setMsg_state(int msg_state) {
        this.msg_state = msg_state;
    }

    public String getUserNameSmaller() {
        return this.userNameSmaller;
    }

    public void setUserNameSmaller(String userNameSmaller) {
        this.userNameSmaller = userNameSmaller;
    }

    public String getUserNameBigger() {
        return this.userNameBigger;
    }

    public void setUserNameBigger(String userNameBigger) {
        this.userNameBigger = userNameBigger;
    }

    /**
     * Stored as an int; the class does not limit the values it may hold.
     */
    public int getDeleted() {
        return this.deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public long getRelMsgSeq() {
        return this.relMsgSeq;
    }

    public void setRelMsgSeq(long relMsgSeq) {
        this.relMsgSeq = relMsgSeq;
    }

    public String getRelMsgInfo() {
        return this.relMsgInfo;
    }

    public void setRelMsgInfo(String relMsgInfo) {
        this.relMsgInfo = relMsgInfo;
    }

    /**
     * Primitive, unlike session_id, so it reads 0 rather than null when unset.
     */
    public long getRelSessionId() {
        return this.relSessionId;
    }

    public void setRelSessionId(long relSessionId) {
        this.relSessionId = relSessionId;
    }

    public String getMsgReadInfo() {
        return this.msgReadInfo;
    }

    public void setMsgReadInfo(String msgReadInfo) {
        this.msgReadInfo = msgReadInfo;
    }

    public int getEdit() {
        return this.edit;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public long getEditMsgSeq() {
        return this.editMsgSeq;
    }

    public void setEditMsgSeq(long editMsgSeq) {
        this.editMsgSeq = editMsgSeq;
    }

    public long getEmojiLastSeq() {
        return this.emojiLastSeq;
    }

    public void setEmojiLastSeq(long emojiLastSeq) {
        this.emojiLastSeq = emojiLastSeq;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Any int is accepted; no range is enforced.
     */
    public int getE2ee() {
        return this.e2ee;
    }
    public void setE2ee(int e2ee) {
        this.e2ee = e2ee;
    }
    public String getUuid() {
        return this.uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    /**
     * Returns 0 unless set otherwise, through the initializer or the full constructor.
     */
    public int getDecodeState() {
        return decodeState;
    }

    public void setDecodeState(int decodeState) {
        this.decodeState = decodeState;
    }

    /**
     * links, atRead, urlBrief and blockMsgBody are stored as opaque strings; nothing in this class
     * parses or validates them.
     */
    public String getLinks() {
        return links;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public String getAtRead() {
        return atRead;
    }

    public void setAtRead(String atRead) {
        this.atRead = atRead;
    }

    public String getUrlBrief() {
        return urlBrief;
    }

    public void setUrlBrief(String urlBrief) {
        this.urlBrief = urlBrief;
    }

    public String getBlockMsgBody() {
        return blockMsgBody;
    }

    /**
     * Overwrites without a check, and null is accepted.
     */
    public void setBlockMsgBody(String blockMsgBody) {
        this.blockMsgBody = blockMsgBody;
    }
}
