/*
 * Base view that also receives a refreshed list of time entries of type T.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

import java.util.List;

public interface IScheduleMeetingTimeView<T> extends IScheduleBaseView {

    void onRefreshMeetingTime(List<T> entities);
}
