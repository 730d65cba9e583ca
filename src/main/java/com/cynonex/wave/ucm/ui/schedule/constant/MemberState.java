package com.cynonex.wave.ucm.ui.schedule.constant;

public @interface MemberState {
    /**
     * Reply states of a member. They are stored in MeetingMember.state and compared with equals(),
     * so the letter case must match exactly.
     */
    String STATE_NEEDS_ACTION = "needsAction";  // Unknown,  The user has not yet replied to the event
    String STATE_ACCEPTED = "accepted";  //  Accepted,  The user has accepted the event.
    String STATE_TENTATIVE = "tentative";  // Maybe,  The user is tentatively accepting the event.
    String STATE_DECLINED = "declined";  // Decline,  The user has declined the event.

}
