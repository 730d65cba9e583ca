/*
 * Holds message sequence numbers as strings and returns them as longs through IMUtil.safeLong.
 */
package com.cynonex.wave.ucm.push.bean;

import com.cynonex.im.sdk.common.IMUtil;

public class PushMsgSeq {

    public String msgBeginSeq;
    public String msgEndSeq;
    public String lastReadSeq;

    public PushMsgSeq() {
    }

    public long getMsgBeginSeq() {
        return IMUtil.safeLong(msgBeginSeq);
    }

    public long getMsgEndSeq() {
        return IMUtil.safeLong(msgEndSeq);
    }

    /**
     * Returns the end sequence plus one, so a msgEndSeq of "41" gives 42.
     */
    public long getMsgLastSeq() {
        return IMUtil.safeLong(msgEndSeq) + 1L;
    }

    public long getLastReadSeq() {
        return IMUtil.safeLong(lastReadSeq);
    }

    @Override
    public String toString() {
        return "PushMsgSeq{" +
                "msgBeginSeq=" + msgBeginSeq +
                ", msgEndSeq=" + msgEndSeq +
                ", lastReadSeq=" + lastReadSeq +
                '}';
    }
}
