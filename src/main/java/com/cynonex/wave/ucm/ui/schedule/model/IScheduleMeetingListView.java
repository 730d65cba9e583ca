/*
 * View callback that receives scheduled meeting data as one ConferenceBase, on top of
 * IScheduleBaseView.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceBase;

public interface IScheduleMeetingListView extends IScheduleBaseView {
    void onScheduleMeetings(ConferenceBase conferenceBaseList);
}
