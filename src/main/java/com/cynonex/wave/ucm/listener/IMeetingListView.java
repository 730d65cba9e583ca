package com.cynonex.wave.ucm.listener;

import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;

import java.util.List;

/**
 * Meeting list screen contract; isNext tells whether the list is a further page.
 */
public interface IMeetingListView {

    /**
     * Update meeting list method
     * @param list
     * @param isNext
     */
    void updateMeetingList(List<ConferenceEntity> list, boolean isNext);

    /**
     * Meeting status update
     * @param meetingStatus
     */
    void updateMeetingState(int meetingStatus);

    /**
     * When loading more errors
     */
    void loadMoreError();

    /**
     * Do a meeting related operation
     * @param position 位置
     */
    void doSchedule(int position);
}
