/*
 * Holds the parameters of one history-message request: server, session, thread id, sequence
 * numbers, direction, counts, token and a paging flag, plus the notification content and Intent
 * that go with it. Each field has a plain getter and setter, and setters may be called in any
 * order. Nothing is validated, and only the three String getters substitute "" for null.
 */
package com.cynonex.wave.ucm.push.notify;

import android.content.Intent;

/**
 * @ Description
 * 用于请求历史消息的实体bean
 */
public class PushHistoryMsgBean {
    private String server;
    private long sessionId;
    private long tid;
    private long msgSeq;
    /**
     * Starts at 1, so a request that never calls setDirect still carries 1; the other numeric
     * fields start at 0.
     */
    private int direct = 1;
    private int postMsgCnt;
    private String token;
    /**
     * Starts false and changes only through setNextPost.
     */
    private boolean isNextPost = false;
    private long firstMsgSeq;
    private int maxCount; // 每次请求的最大历史消息数
    private String tableName;
    private long beginMsgSeq; // 会话的第一条消息的seq
    private long endMsgSeq; // 会话的最后一条消息的seq
    private long lastReadSeq; // 会话是否已读取的seq

    /**
     * 通知消息内容
     */
    private NotificationData notificationData;
    /**
     * 会话的intent
     */
    private Intent intent;

    /**
     * Returns "" rather than null, so callers can compare or concatenate without a null check;
     * getToken and getTableName behave the same way.
     */
    public String getServer() {
        return server == null ? "" : server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        this.msgSeq = msgSeq;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public int getPostMsgCnt() {
        return postMsgCnt;
    }

    public void setPostMsgCnt(int postMsgCnt) {
        this.postMsgCnt = postMsgCnt;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNextPost() {
        return isNextPost;
    }

    public void setNextPost(boolean nextPost) {
        isNextPost = nextPost;
    }

    public long getFirstMsgSeq() {
        return firstMsgSeq;
    }

    public void setFirstMsgSeq(long firstMsgSeq) {
        this.firstMsgSeq = firstMsgSeq;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Stores the value as given, with no bounds check, so zero or negative counts pass through
     * unchanged.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getTableName() {
        return tableName == null ? "" : tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getBeginMsgSeq() {
        return beginMsgSeq;
    }

    public void setBeginMsgSeq(long beginMsgSeq) {
        this.beginMsgSeq = beginMsgSeq;
    }

    public long getEndMsgSeq() {
        return endMsgSeq;
    }

    public long getLastReadSeq() {
        return lastReadSeq;
    }

    public void setLastReadSeq(long lastReadSeq) {
        this.lastReadSeq = lastReadSeq;
    }

    /**
     * No ordering among beginMsgSeq, lastReadSeq and endMsgSeq is checked, so each can be set
     * independently.
     */
    public void setEndMsgSeq(long endMsgSeq) {
        this.endMsgSeq = endMsgSeq;
    }

    /**
     * Unlike the String getters, this one can return null when nothing was set.
     */
    public NotificationData getNotificationData() {
        return notificationData;
    }

    public void setNotificationData(NotificationData notificationData) {
        this.notificationData = notificationData;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Keeps the caller's Intent reference itself, so later changes to that Intent show through
     * getIntent.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
