/*
 * Download lifecycle states, from idle through ongoing to canceled, success or failed.
 */
package com.cynonex.im.sdk.enums;

public enum DownloadStatus {
    IDLE,
    ON_GOING,
    CANCELED,
    SUCCESS,
    FAILED
}
