/*
 * Integer chat kinds held as interface constants, with values 1, 2, 3, 7 and 8.
 */
package com.cynonex.im.sdk.enums;

public interface ChatType {

    /**
     * 会话/群组/会议 类型
     */

    int CHAT_SINGLE    = 1;

    int CHAT_GROUP     = 2;

    int CHAT_MEETING   = 3;
    /**
     * 广播会话
     */
    int CHAT_BROADCAST = 8;

    int CHAT_LIVE_CHAT = 7;
}
