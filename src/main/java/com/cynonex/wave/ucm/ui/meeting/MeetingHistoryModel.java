/*
 * Fetches meeting history pages and search results through HttpManager and reports states and
 * lists back to an IMeetingListView. History is paged by start time: INIT_START_TIME (null)
 * requests the first page, which clears the accumulated list and reports the loading, empty or
 * list state. Later pages are appended, and the real start time of the last entry received becomes
 * the next cursor. A search replaces the list with one unpaged result. The same mMeetingList
 * instance is shared by both paths and handed to the view on each update.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.listener.IMeetingListView;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceBase;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;

import java.util.ArrayList;
import java.util.List;

public class MeetingHistoryModel {
    private static final String TAG = "MeetingListModel";
    private Context mContext;
    private IMeetingListView mCallBack;

    /**
     * Page size sent with each history request. A reply with fewer rows than this means there are
     * no more pages.
     */
    private static final int COUNT_PAGE = 20;
    /**
     * This null sentinel marks the first page. Comparing it with == works only because both sides
     * are null references.
     */
    public static final String INIT_START_TIME = null;
    private String mStartTime = INIT_START_TIME;
    /**
     * Accumulates every page received. The same list object is passed to updateMeetingList each
     * time instead of a copy.
     */
    private List<ConferenceEntity> mMeetingList = new ArrayList<>();
    private String mSearchString;

    public MeetingHistoryModel(Context context, IMeetingListView callBack) {
        mContext = context;
        mCallBack = callBack;
    }


    /**
     * Resumes from mStartTime, which the last successful history reply advanced.
     */
    public void getNextPageScheduleMeetings() {
        UCMLog.d(TAG, "getNextPageScheduleMeetings mStartTime :" + mStartTime);
        getScheduleMeetings(mSearchString, mStartTime);
    }


    public void getScheduleMeetings(String search, String startTime) {
        // The cursor is stored before the request. A second load-more sent before the reply
        // arrives therefore repeats the same start time.
        mStartTime = startTime;
        if (startTime == INIT_START_TIME) {
            mCallBack.updateMeetingState(0);
        }
        boolean isUCMFp10 = HttpManager.instance(mContext).isUCMFp10();
        HttpManager.instance(mContext).listWaveConferenceHistory(0, startTime, COUNT_PAGE, isUCMFp10, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String message) {
                // A failed first page replaces the screen with the error view. A failed later page
                // only stops the load-more footer, leaving the loaded rows in place.
                if (startTime == INIT_START_TIME) {
                    mCallBack.updateMeetingState(3);
                } else {
                    mCallBack.loadMoreError();
                }
            }

            @Override
            public void onRequestSuccess(Object result, int cmd) {
                // A nonzero cmd is handled like a request error, using the same first-page versus
                // later-page split.
                if (cmd == 0) {
                    ConferenceBase conferenceBase = (ConferenceBase) result;
                    // Uses the start time this request was sent with, so a second request issued
                    // before this reply arrives does not change which branch runs.
                    if (startTime == INIT_START_TIME) {
                        mMeetingList.clear();
                        if (conferenceBase.getConferences().size() == 0) {
                            mCallBack.updateMeetingState(2);
                            return;
                        } else {
                            mCallBack.updateMeetingState(1);
                        }
                    }
                    mMeetingList.addAll(conferenceBase.getConferences());
                    int size = conferenceBase.getConferences().size();
                    // For example, a reply with 20 rows sets haveMore to true and 7 rows sets it
                    // to false. The count is taken from this reply only, not from the accumulated
                    // list.
                    boolean haveMore = size >= COUNT_PAGE;
                    mCallBack.updateMeetingList(mMeetingList, haveMore);
                    if (size > 0) {
                        ConferenceEntity item = conferenceBase.getConferences().get(size - 1);
                        // The next page starts from the real start time of the last row in this
                        // reply. An empty later page leaves the cursor unchanged.
                        mStartTime = item.getReal_start_time();
                    }
                } else {
                    if (startTime == INIT_START_TIME) {
                        mCallBack.updateMeetingState(3);
                    } else {
                        mCallBack.loadMoreError();
                    }
                }
            }
        });
    }

    public void getSearchScheduleMeetings(String search, String startTime, String endTime) {
        UCMLog.d(TAG, "getSearchScheduleMeetings search :" + search +
                "  startTime :" + startTime +
                "  endTime:" + endTime);
        // A search always begins by showing the loading view, whatever was displayed before.
        mCallBack.updateMeetingState(0);

        HttpManager.instance(mContext).listGswaveConferenceReservationSearchInfo(0, search, startTime, endTime, true, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String message) {
                // Search failures set state 3, so the loading view shown at the start is replaced.
                mCallBack.updateMeetingState(3);
            }

            @Override
            public void onRequestSuccess(Object result, int cmd) {
                if (cmd == 0) {
                    ConferenceBase conferenceBase = (ConferenceBase) result;
                    // When nothing matches, state 4 is reported and the method returns before
                    // touching mMeetingList. The previous rows stay in the list but are hidden.
                    if (conferenceBase.getConferences().size() == 0) {
                        mCallBack.updateMeetingState(4);
                        return;
                    } else {
                        mCallBack.updateMeetingState(1);
                    }

                    // A search result replaces the list, and haveMore is false because search
                    // results are not paged.
                    mMeetingList.clear();
                    mMeetingList.addAll(conferenceBase.getConferences());
                    mCallBack.updateMeetingList(mMeetingList, false);
                } else {
                    mCallBack.updateMeetingState(3);
                }
            }
        });
    }
}
