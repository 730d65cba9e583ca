/*
 * Receives progress for a transfer identified by account, tid and sessionId.
 */
package com.cynonex.im.sdk.fileload.listener;

public interface OnProgressListener {
    void onProgress(int account, long tid, float progress, long sessionId);
}
