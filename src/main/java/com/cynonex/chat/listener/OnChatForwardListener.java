package com.cynonex.chat.listener;

/**
 * chat forward callback.
 */
public interface OnChatForwardListener<T> {
    /**
     * The forwarded item's type is set by the generic parameter.
     */
    void onChatForward(T messageItem);
}
