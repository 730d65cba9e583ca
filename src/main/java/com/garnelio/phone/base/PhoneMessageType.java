/*
 * Integer codes for call status and error messages, numbered 0 through 30 with no two alike.
 * Callers compare or switch on them as plain ints, not as an enum. LanguageUtil.getErrorMessage
 * takes one of these codes as its status argument.
 */
package com.garnelio.phone.base;

public class PhoneMessageType {
	public static final int MESSAGE_DEFAULT = 0; // default state
	public static final int MESSAGE_TRANSFER_SUCCESSFUL = 1; //transfer success state
	public static final int MESSAGE_TRANSFER_FAILED = 2; //transfer failed state
	/**
	 * Codes 3 to 9 and 15 are the only ones LanguageUtil.getErrorMessage turns into text. Any
	 * other code, including 0 and 27, gives null there.
	 */
	public static final int MESSAGE_SRTP_ENFORE_FAILED = 3;
	public static final int MESSAGE_NO_RESPONSE = 4;
	public static final int MESSAGE_403_FORBIDDEN = 5;
	public static final int MESSAGE_404_NOTFOUND = 6;
	public static final int MESSAGE_TIMEOUT = 7;
	public static final int MESSAGE_486_BUSY = 8;
	public static final int MESSAGE_488_NOT_ACCEPTABLE = 9;
	public static final int MESSAGE_DIAL_OR_SELECT_LINE = 10;
	public static final int MESSAGE_SELECT_LINE = 11;
	public static final int MESSAGE_TRANSFERRING = 12;
	public static final int MESSAGE_SELECT_LINE_CONFERENCE = 13;
	public static final int MESSAGE_NOT_MATCH_DIAL_PLAN = 14;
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
	public static final int MESSAGE_NOT_ACCEPTABLE_406 = 26;
	public static final int MESSAGE_SUCCESSFUL = 27;
	public static final int MESSAGE_TEMPORARILY_UNAVAILABLE = 28;
	public static final int MESSAGE_AMBIGUOUS = 29;
	public static final int MESSAGE_ANONYMITY_DISALLOWED = 30;
}
