/*
 * Int codes for a poll's stage: created, going or ended.
 */
package com.cynonex.im.sdk.enums;

public @interface PollStatus {
    int STATUS_CREATED = 0;
    int STATUS_GOING = 1;
    int STATUS_END = 2;

}
