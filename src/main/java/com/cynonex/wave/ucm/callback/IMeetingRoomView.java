/*
 * Methods a meeting room screen exposes to prepare, show rooms, or report an error message with a
 * code.
 */
package com.cynonex.wave.ucm.callback;

import com.cynonex.wave.ucm.entity.json.MeetingRoom;

import java.util.List;

public interface IMeetingRoomView {
	
	void onPrepare();
	
	void updateMeetingRooms(List<MeetingRoom> meetingRoomList);

	void onError(String msg, int code);
	
}
