/*
 * Four load states for a chat image preview: idle, loading, success, failed.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

public enum ChatImagePreviewImgStatus {

    IDLE,

    LOADING,

    SUCCESS,

    FAILED

}
