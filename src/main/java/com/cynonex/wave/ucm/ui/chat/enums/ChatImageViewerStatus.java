/*
 * Image viewer states: the four load states plus deleted and decryption-failed.
 */
package com.cynonex.wave.ucm.ui.chat.enums;

public enum ChatImageViewerStatus {

    IDLE,

    LOADING,

    SUCCESS,

    FAILED,

    DELETE,

    DECRYPT_FAILED,

}
