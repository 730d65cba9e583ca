package com.cynonex.chat.util;

/**
 * the types of message that the Conference Assistant sends
 */
public interface AssistantMeetingType {
	/**
	 * the new Invitation (message type: 1)
	 */
	int MEETING_INVITATION = 1;
	/**
	 * leaving the meeting (message type: 2)
	 */
	int MEETING_KICK_OUT = 2;
	/**
	 * the Conference is about to begin (message type: 3)
	 */
	int MEETING_BE_BEGIN = 3;
	/**
	 * changed (message type: 4)
	 */
	int MEETING_CHANGED = 4;
	/**
	 * canceled (message type: 5)
	 */
	int MEETING_CANCEL = 5;
	/**
	 * to the end (message type: 6)
	 */
	int MEETING_END = 6;
	/**
	 * started (message type: 7)
	 */
	int MEETING_START = 7;
	/**
	 * participants invited during the meeting (message type: 8)
	 */
	int IN_MEETING_INVITE = 8;
}
