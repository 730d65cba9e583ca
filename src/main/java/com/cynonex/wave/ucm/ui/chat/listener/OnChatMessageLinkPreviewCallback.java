package com.cynonex.wave.ucm.ui.chat.listener;

/**
 * T is the preview model produced once preloading succeeds.
 */
public interface OnChatMessageLinkPreviewCallback<T> {

    /**
     * Called when the link preview is successfully preloaded
     *
     * @param model
     */
    void onSuccessPreloadLink(T model);
}
