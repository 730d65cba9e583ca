/*
 * Integer codes 1 to 8 that tag meeting assistant notices, from MEETING_INVITATION through
 * IN_MEETING_INVITE.
 */
package com.cynonex.wave.ucm.ui.chat.util;

public interface AssistantMeetingType {
    int MEETING_INVITATION = 1;
    int MEETING_KICK_OUT = 2;
    int MEETING_BE_BEGIN = 3;
    int MEETING_CHANGED = 4;
    int MEETING_CANCEL = 5;
    int MEETING_END = 6;
    int MEETING_START = 7;
    int IN_MEETING_INVITE = 8;
}
