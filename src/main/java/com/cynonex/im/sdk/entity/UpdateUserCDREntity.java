package com.cynonex.im.sdk.entity;

/**
 * The server's notice that the user's call history changed: the history's sequence number after
 * the change and the count of missed calls not yet read.
 */
public class UpdateUserCDREntity extends BaseResponse {
    private long seq;
    private long unread;

    public long getSeq() {
        return seq;
    }

    public long getUnread() {
        return unread;
    }
}
