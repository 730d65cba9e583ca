/*
 * Int codes for the kind of chat session; the hexadecimal values are not contiguous, so some
 * numbers between them have no constant here.
 */
package com.cynonex.im.sdk.enums;

public interface SessionType {
    int SESSION_SINGLE = 0x01;
    int SESSION_GROUP = 0x02;
    int SESSION_MEETING = 0x03;
    int SESSION_LIVE_CHAT = 0x07;
    int SESSION_BROADCAST = 0x08;
    int SESSION_CONF_CHAT = 0x0A;
    int SESSION_USER_LIVE_CHAT = 0x0B;
}
