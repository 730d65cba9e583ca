/*
 * Meeting view that receives the conference room entity, the list of offline room times, and the
 * final ScheduleResult, on top of the base loading and failure calls.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleResult;

import java.util.List;

public interface IScheduleMeetingView extends IScheduleBaseView {

    void onUpdateMeetingRooms(AllConferenceExtensionEntity entity);

    void onUpdateOfflineMeetingRooms(List<OfflineConferenceTime.OfflineTimeEntity> entities);

    void onScheduleSuccess(ScheduleResult result);
}
