/*
 * Holds the latest sequence number and unread count in static fields shared by the whole process;
 * clearSeq resets both to zero.
 */
package com.cynonex.im.sdk.manager;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;

public class CdrSeqManager {
    public static final String TAG = "CdrSeqManager";

    private static long sSeq, sUnread;

    public static void clearSeq() {
        sSeq = sUnread = 0;
    }

    public static void updateSeq(final int account, long seq, long unread) {
        IMLog.i(TAG, "updateUserCDR: seq=" + seq + ", unread=" + unread + ", account=" + account);

        // Reports for the conference account are logged but never stored.
        if (IMSDK.ACCOUNT_CONF == account)
            return;

        sSeq = seq;
        sUnread = unread;
    }

    public static long getSeq() {
        return sSeq;
    }

    public static long getUnread() {
        return sUnread;
    }
}
