/*
 * States of the chat image viewer: idle, loading, success, failed, deleted.
 */
package com.cynonex.chat.enumclass;

public enum ChatImageViewerStatus {
    IDLE,
    LOADING,
    SUCCESS,
    FAILED,
    DELETE
}
