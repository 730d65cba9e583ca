package com.cynonex.wave.ucm.enums;

public interface MeetingIdleCode {
    //kick out conference
    int KICK_OUT_MEETING = 1;

    //conference end
    int MEETING_END = 2;

    // p2p call completed elsewhere
    int P2P_CALL_COMPLETED_ELSEWHERE = 255;

    //p2p screen share gsphone end
    int P2P_GSPHONE_END = -255;

    //other gsphone end
    int GSPHONE_ERROR_END = -254;

    //CallFlip end call
    int P2P_CALL_END_CALLFLIP = 112;
}
