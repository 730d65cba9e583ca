/*
 * History visibility limits. Each positive value equals the number of days covered, 0 allows none
 * and -1 allows all.
 */
package com.cynonex.im.sdk.enums;

public interface ChatViewHistoryType {
    /**
     * 查看所有历史记录
     */
    int CHAT_VIEW_ALL       = -1;

    /**
     * 查看零历史记录
     */
    int CHAT_VIEW_NOT = 0;

    /**
     * 查看一天以内记录
     */
    int CHAT_VIEW_ONE       = 1;

    /**
     * 查看7天以内记录
     */
    int CHAT_VIEW_SEVEN     = 7;
}
