/*
 * Meeting message callbacks: pushUnReadCount is the only abstract method, so implementers must
 * define it, while the poll callbacks default to no-ops and may be skipped.
 */
package com.cynonex.im.sdk.callback;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.PollListEntity;

public interface IMMeetingMessageListener extends IListener {
    void pushUnReadCount(int requestId, long total);

    default void updateMeetingPollCount(int requestId, int total) {
    }

    default void meetingSubmitPoll(PollListEntity.PollBean pollBean) {
    }

    default void meetingEndPoll(PollListEntity.PollBean pollBean) {
    }

    default void onReceiveVote(PollListEntity.PollBean pollBean, HistoryMsg.MessageItem responseItem) {
    }

}
