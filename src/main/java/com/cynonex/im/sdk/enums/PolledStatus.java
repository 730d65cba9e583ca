/*
 * Int flags telling whether a poll has been answered or not.
 */
package com.cynonex.im.sdk.enums;

public @interface PolledStatus {
    int STATUS_NOT_POLL = 0;
    int STATUS_POLLED = 1;

}
