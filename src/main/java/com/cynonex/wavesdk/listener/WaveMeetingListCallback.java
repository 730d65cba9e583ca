/*
 * Converts the paged meeting-list response into SDK types and hands it to a
 * WaveMeetingListListener. On success, the response is cast to ConferenceBase and each
 * ConferenceEntity becomes a WaveMeeting inside a WaveScheduleMeetingList. On failure, the
 * listener gets an error code and a null list.
 */
package com.cynonex.wavesdk.listener;

import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceBase;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;
import com.cynonex.wavesdk.WaveErrorCode;
import com.cynonex.wavesdk.bean.WaveMeeting;
import com.cynonex.wavesdk.bean.WaveScheduleMeetingList;

import java.util.ArrayList;
import java.util.List;

public class WaveMeetingListCallback implements HttpManager.ObjectRequestResult{

    WaveMeetingListListener mListener;

    public WaveMeetingListCallback(WaveMeetingListListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onRequestError(String msg) {
        // A transport failure skips ErrorCode and reports WaveErrorCode.ERR_CONNECT_ERROR
        // directly, with no list.
        onResult(WaveErrorCode.ERR_CONNECT_ERROR, null);
    }

    @Override
    public void onRequestSuccess(Object response, int error) {
        // Only code 0 counts as success. The response must then be a ConferenceBase, or the cast
        // throws ClassCastException.
        if (error == 0) {
            // success
            onResult(error, convertMeetingList((ConferenceBase) response));
        } else {
            ErrorCode.SDKErrorBean errorBean = ErrorCode.parseSDKError(error);
            // The parsed message is dropped because the listener has no message parameter, so only
            // the code is passed on.
            onResult(errorBean.error, null);
        }
    }

    private WaveScheduleMeetingList convertMeetingList(ConferenceBase response) {
        // A null response with code 0 reaches the listener as a success with a null list.
        if (response == null) {
            return null;
        }
        WaveScheduleMeetingList waveMeetingList = new WaveScheduleMeetingList();
        // Paging figures are copied as given: total_page, total_item and page map to totalPage,
        // total and currentPage.
        waveMeetingList.setTotalPage(response.getTotal_page());
        waveMeetingList.setTotal(response.getTotal_item());
        waveMeetingList.setCurrentPage(response.getPage());
        List<ConferenceEntity> list = response.getConferences();
        List<WaveMeeting> waveMeetings = new ArrayList<>();
        for (ConferenceEntity entity : list) {
            WaveMeeting meeting = new WaveMeeting();
            meeting.setMeetingId(entity.getReservation_id());
            meeting.setMeetingNumber(entity.getConf_number());
            meeting.setMeetingType(entity.getConf_type());
            meeting.setMeetingState(entity.getConf_reservation_status());
            meeting.setSubject(entity.getSubject());
            meeting.setCreator(entity.getCreator());
            meeting.setHost(entity.getHost());
            meeting.setCycleType(entity.getCycle());
            // The description may be a non-string object, so toString turns it into text, and null
            // becomes an empty string.
            meeting.setDescription(entity.getDescription() == null ? "" : entity.getDescription().toString());
            meeting.setStartTime(entity.getStart_time());
            meeting.setEndTime(entity.getEnd_time());
            waveMeetings.add(meeting);
        }
        waveMeetingList.setMeetingList(waveMeetings);
        return waveMeetingList;
    }

    public void onResult(int error, WaveScheduleMeetingList waveScheduleMeetingList) {
        if (mListener != null) {
            mListener.onScheduleMeetingList(error, waveScheduleMeetingList);
        }
    }
}
