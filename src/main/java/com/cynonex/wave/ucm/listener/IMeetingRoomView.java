/*
 * View callbacks for loading meeting rooms: a preparation hook, a list update, and an error with
 * message and code.
 */
package com.cynonex.wave.ucm.listener;

import com.cynonex.wave.ucm.bean.json.MeetingRoom;

import java.util.List;

public interface IMeetingRoomView {
    void onPrepare();

    void updateMeetingRooms(List<MeetingRoom> list);

    void onError(String msg, int code);
}
