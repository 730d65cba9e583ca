package com.cynonex.im.sdk.entity;

import com.cynonex.im.sdk.common.IMUtil;
import java.io.Serializable;

/**
 * The replied-to message carried inside a reply message.
 */
public class ReplyBodyEntity implements Serializable {
    private String from;
    private String msgBody;
    private String name;
    private long seq;
    private int type;

    public long getFromLong() {
        return IMUtil.safeLong(from);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
