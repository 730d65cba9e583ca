/*
 * Enum naming four kinds of session status flag, as plain constants.
 */
package com.cynonex.im.sdk.enums;

public enum SessionStatusType {
    DND, TOP, HIDE, ICON
}
