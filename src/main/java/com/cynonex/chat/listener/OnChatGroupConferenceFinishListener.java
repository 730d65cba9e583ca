/*
 * Result of ending a group conference: success, or failure with a code and message.
 */
package com.cynonex.chat.listener;

/**
 * group conference finish
 */
public interface OnChatGroupConferenceFinishListener {
    void onSuccessFinish();
    void onFailed(int code,String msg);
}
