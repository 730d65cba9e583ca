/*
 * Int codes telling whether a message carries a reminder.
 */
package com.cynonex.im.sdk.enums;

public @interface MsgReminderStatus {
    int STATUS_NONE = 0;
    int STATUS_REMIND = 1;

}
