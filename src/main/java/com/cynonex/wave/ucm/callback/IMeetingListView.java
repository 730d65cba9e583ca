/*
 * Methods a meeting list screen exposes to show a page of conferences, flag further pages, update
 * one meeting and report load-more errors.
 */
package com.cynonex.wave.ucm.callback;

import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;

import java.util.List;

public interface IMeetingListView {
	
	void updateMeetingList(List<ConferenceEntity> meetingList, boolean hasNextPage);
	
	void doSchedule(int operateType);
	
	void updateMeetingState(int conferenceId);
	
	void loadMoreError();

}
