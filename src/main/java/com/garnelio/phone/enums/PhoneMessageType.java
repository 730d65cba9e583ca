/*
 * Integer codes naming phone status messages (transfer results, call failures, prompts, server
 * errors). They are plain int constants rather than an enum, so any int can be passed where these
 * are expected and nothing checks it. The values run without gaps from 0 to 30, one per name.
 */
package com.garnelio.phone.enums;

/**
 * Holds only static constants and is never instantiated in the shown code; callers compare against
 * these ints directly.
 */
public class PhoneMessageType {

    /**
     * Code 0 is taken by this reserved entry, so real message codes start at 1.
     */
    public static final int MESSAGE_RESERVED = 0;
    public static final int MESSAGE_XFER_SUCCESSFUL = 1;
    public static final int MESSAGE_XFER_FAILED = 2;
    public static final int MESSAGE_SRTP_ENFORCE_FAILED = 3;
    public static final int MESSAGE_NO_RESPONSE = 4;
    public static final int MESSAGE_FORBIDDEN = 5;
    public static final int MESSAGE_NOT_FOUND = 6;
    public static final int MESSAGE_TIMEOUT = 7;
    public static final int MESSAGE_BUSY = 8;
    public static final int MESSAGE_NOT_ACCEPTABLE = 9;
    public static final int MESSAGE_DIAL_NUMBER = 10;
    public static final int MESSAGE_SELECT_LINE = 11;
    public static final int MESSAGE_TRANSFERRING = 12;
    public static final int MESSAGE_SELECT_LINE_FOR_CONF = 13;
    public static final int MESSAGE_DIAL_PLAN_ERROR = 14;
    public static final int MESSAGE_SERVICE_UNAVAILABLE = 15;
    public static final int MESSAGE_SERVER_INTERNAL_ERROR = 16;
    public static final int MESSAGE_NOT_IMPLEMENTED = 17;
    public static final int MESSAGE_BAD_GATEWAY = 18;
    public static final int MESSAGE_SERVER_TIME_OUT = 19;
    public static final int MESSAGE_MESSAGE_TOO_LARGE = 20;
    public static final int MESSAGE_BUSY_EVERYWHERE = 21;
    public static final int MESSAGE_DECLINE = 22;
    public static final int MESSAGE_DOES_NOT_EXIST_ANYWHERE = 23;
    public static final int MESSAGE_SERVER_NOT_ACCEPTABLE = 24;
    public static final int MESSAGE_ADDRESS_INCOMPLETE = 25;
    /**
     * A separate code from MESSAGE_NOT_ACCEPTABLE (9): the two carry different values, so swapping
     * one for the other changes which message is reported.
     */
    public static final int MESSAGE_NOT_ACCEPTABLE_406 = 26;
    public static final int MESSAGE_SUCCESSFUL = 27;
    public static final int MESSAGE_TEMPORARILY_UNAVAILABLE = 28;
    public static final int MESSAGE_AMBIGUOUS = 29;
    public static final int MESSAGE_ANONYMITY_DISALLOWED = 30;

}
