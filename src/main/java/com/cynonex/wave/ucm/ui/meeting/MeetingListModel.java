/*
 * Loads the paged list of scheduled meetings and the per-day booking timelines of public meeting
 * rooms through HttpManager, and reports results to an IMeetingListView and an optional
 * IMeetingRoomView. Page requests go through getScheduleMeetings, which records the requested page
 * in mCurrentPage and, on reply, either resets and refills mMeetingList for page 1 or appends to
 * it. IM meeting-list reload events and successful login refreshes trigger a page-1 reload, but
 * while the view is hidden they only set mNeedReloadMeetingList, which updateHiddenState later
 * acts on. The listeners registered in the constructor stay registered until onDestroy removes
 * them.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;

import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.callback.IMeetingListener;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.entity.ConfChangeEntity;
import com.cynonex.wave.ucm.bean.json.MeetingRoom;
import com.cynonex.wave.ucm.bean.json.MeetingTime;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.listener.IMeetingListView;
import com.cynonex.wave.ucm.listener.IMeetingRoomView;
import com.cynonex.wave.ucm.model.WavePrivilegeHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.PingManage;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceBase;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListModel {

    private static final String TAG = "MeetingListModel";
    private static final int TYPE_NONE = -1;
    private static final int TYPE_AUDIO = 0;
    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_ALL = 2;

    /**
     * Page size sent with every schedule request; the server's total_page decides whether more
     * pages follow.
     */
    private static final int COUNT_PAGE = 10;

    private Context mContext;
    // 预定会议室的状态监听
    private IMeetingRoomView mRoomCallBack;
    // 会议的状态监听
    private IMeetingListView mCallBack;
    private int mConfType = TYPE_NONE;
    private int mCurrentPage = 1;
    /**
     * Starts true so the first updateHiddenState call fetches page 1; it is cleared only when a
     * page-1 reply succeeds with code 0.
     */
    private boolean mNeedReloadMeetingList = true;
    /**
     * Starts true, so reload events that arrive before updateHiddenState(false) are deferred
     * instead of fetched.
     */
    private boolean mHidden = true;
    /**
     * Accumulates every loaded page; the same list instance, not a copy, is passed to
     * updateMeetingList on each reply.
     */
    private List<ConferenceEntity> mMeetingList = new ArrayList<>();

    /**
     * Registers the IM meeting listener and the login-refresh callback with their singleton
     * managers; onDestroy removes both again.
     */
    public MeetingListModel(Context context, IMeetingListView callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
        IMListenerManage.instance().addMeetingListener(mMeetingListener);
        PingManage.instance(context).addRefreshLogin(mRefreshLogin);
    }

    /**
     * Stores the visibility and runs any deferred reload; the flag test does not look at the new
     * value, so a pending reload is fetched even when hidden is true.
     */
    public void updateHiddenState(boolean hidden) {
        this.mHidden = hidden;
        if (mNeedReloadMeetingList) {
            getScheduleMeetings(1);
        }
    }

    public void setRoomCallBack(IMeetingRoomView callBack) {
        this.mRoomCallBack = callBack;
    }

    /**
     * A meeting-list reload pushed over IM goes through waveReload; the payload string is not
     * used.
     */
    private IMeetingListener mMeetingListener = new IMeetingListener() {
        @Override
        public void onMeetingListReload(String s) {
            waveReload();
        }

        @Override
        public void onConfChange(List<ConfChangeEntity.ConfBody> list) {

        }
    };

    /**
     * Only a refresh result code of 0 triggers a reload; any other code is ignored.
     */
    private PingManage.IRefreshLogin mRefreshLogin = code -> {
        if (code == 0) {
            waveReload();
        }
    };

    /**
     * Shared entry for pushed reloads: while hidden it only marks the list stale so
     * updateHiddenState can fetch it later, otherwise it fetches page 1 at once.
     */
    private void waveReload() {
        if (mHidden) {
            mNeedReloadMeetingList = true;
            return;
        }
        getScheduleMeetings(1);
    }

    /**
     * 获取下一页
     */
    public void getNextPageScheduleMeetings() {
        UCMLog.d(TAG,"getNextPageScheduleMeetings mCurrentPage :"+mCurrentPage);
        // Requests the page after the last one loaded. Example: with mCurrentPage 2, page 3 is
        // requested and mCurrentPage becomes 3; if that fails it returns to 2, so the next call
        // asks for page 3 again.
        getScheduleMeetings(mCurrentPage + 1);
    }

    /**
     * Returns without any state change or callback when WavePrivilegeHelper.enableMeeting(0) is
     * false.
     */
    public void getScheduleMeetings(final int page) {
        if (!WavePrivilegeHelper.enableMeeting(0)) {
            return;
        }
        // Set before the request goes out, so the reply handlers and the hasMoreData test read the
        // page being loaded.
        mCurrentPage = page;
        if (page == 1) {
            mCallBack.updateMeetingState(0);
        }

        boolean isFp10 = HttpManager.instance(mContext).isUCMFp10();
        HttpManager.instance(mContext).getScheduleMeetings(0, page, COUNT_PAGE, isFp10, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String s) {
                // A failed first page is reported through a state code, while a failed later page
                // only undoes the page increment and reports loadMoreError, keeping the pages
                // already loaded.
                if (page == 1) {
                    mCallBack.updateMeetingState(3);
                } else {
                    mCurrentPage--;
                    mCallBack.loadMoreError();
                }
            }

            @Override
            public void onRequestSuccess(Object o, int code) {
                if (code == 0) {
                    ConferenceBase conferenceInfo = (ConferenceBase) o;
                    if (page == 1) {
                        if (mNeedReloadMeetingList) {
                            mNeedReloadMeetingList = false;
                        }
                        // Page 1 replaces rather than appends, so a reload discards every earlier
                        // page.
                        mMeetingList.clear();
                        // An empty first page stops here: the cleared list is sent with
                        // hasMoreData false, and no append or page update happens.
                        if (conferenceInfo.getConferences().size() == 0) {
                            mCallBack.updateMeetingList(mMeetingList, false);
                            mCallBack.updateMeetingState(2);
                            return;
                        } else {
                            mCallBack.updateMeetingState(1);
                        }
                    }

                    //数据加载成功
                    mMeetingList.addAll(conferenceInfo.getConferences());
                    boolean hasMoreData = true;
                    // More data remains while the page just loaded is below total_page; for
                    // example, page 2 of 3 reports true and page 3 of 3 reports false.
                    if (mCurrentPage >= conferenceInfo.getTotal_page()) {
                        hasMoreData = false;
                    }
                    mCallBack.updateMeetingList(mMeetingList, hasMoreData);
                    // Takes the page number the server echoes back, so the next
                    // getNextPageScheduleMeetings builds on the server's value.
                    mCurrentPage = conferenceInfo.getPage();
                } else {
                    // A nonzero result code is handled the same way as a transport error.
                    if (page == 1) {
                        mCallBack.updateMeetingState(3);
                    } else {
                        mCurrentPage--;
                        mCallBack.loadMoreError();
                    }
                }
            }
        });
    }

    /**
     * Fetches every public room's bookings between startTime and endTime and, on success, passes
     * the rooms with their merged timelines to mRoomCallBack. Every failure path, including a
     * missing response object or conf_time_list and a JSON parse error, goes to onError with the
     * same code 3. mRoomCallBack is null-checked each time because it is optional and set through
     * setRoomCallBack.
     */
    public void getMeetingRoom(String startTime, String endTime) {
        if (mRoomCallBack != null) {
            mRoomCallBack.onPrepare();
        }

        Map<String, String> params = new HashMap<>();
        params.put("action", "listAllConfTimeListByDay");
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        L.i(TAG, "params: %s", IMJSONHelper.toJson(params));

        // The room query is always made for account 0.
        int accountId = 0;
        HttpManager.instance(mContext).getPublicMeetingRoom(accountId, params, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String s) {
                if (mRoomCallBack != null) {
                    mRoomCallBack.onError(s, 3);
                }
            }

            @Override
            public void onRequestSuccess(Object o, int code) {
                L.i(TAG, "getMeetingRoom code: %d", code);
                if (code == 0) {
                    try {
                        // The payload is read from its string form; a reply without a response
                        // object is treated as an error rather than as an empty list.
                        JSONObject response = new JSONObject(o.toString()).optJSONObject("response");
                        if (response == null) {
                            if (mRoomCallBack != null) {
                                mRoomCallBack.onError(o.toString(), 3);
                            }

                            return;
                        }

                        JSONArray confTimeList = response.optJSONArray("conf_time_list");
                        if (confTimeList != null) {
                            List<MeetingRoom> rooms = IMJSONHelper.toList(confTimeList.toString(),
                                    MeetingRoom.class);
                            L.i(TAG, "rooms size : %d", rooms.size());
                            // Adds free full-time blocks to each room's times before the view
                            // receives them.
                            formatTimeLines(rooms);
                            if (mRoomCallBack != null) {
                                mRoomCallBack.updateMeetingRooms(rooms);
                            }

                        } else {
                            if (mRoomCallBack != null) {
                                mRoomCallBack.onError(o.toString(), 3);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mRoomCallBack != null) {
                            mRoomCallBack.onError(e.toString(), 3);
                        }
                    }
                } else {
                    if (mRoomCallBack != null) {
                        mRoomCallBack.onError(ErrorCode.getError(mContext, code), 3);
                    }
                }
            }
        });
    }

    /**
     * For each room, sorts its booked times by start, then appends one entry of time type 1 for
     * each full_time block whose start does not fall inside any booked interval. Example: with a
     * booking from 10:00 to 11:00, a block starting at 10:30 is dropped and one starting at 14:00
     * is appended; only a block's start is tested, not its end. Rooms are changed in place.
     */
    private void formatTimeLines(List<MeetingRoom> rooms) {
        for (int i = 0; i < rooms.size(); i++) {
            ArrayList<MeetingTime> fullTimes = rooms.get(i).getFull_time();
            ArrayList<MeetingTime> times = rooms.get(i).getTimes();
            boolean hasFullTime = fullTimes.size() > 0;
            boolean hasTime = times.size() > 0;
            // 排序
            if (hasTime) {
                Collections.sort(times, (o1, o2) -> {
                    long time1 = o1.getStartTime();
                    long time2 = o2.getStartTime();
                    return Long.compare(time1, time2);
                });
            }
            if (hasFullTime) {
                ArrayList<MeetingTime> temp = new ArrayList<>();
                if (hasTime) {
                    // 判断每一个temp时间 在 time时间段中是否存在交叉
                    for (int j = 0; j < fullTimes.size(); j++) {
                        MeetingTime fullTime = fullTimes.get(j);
                        long utcTime = fullTime.getFullStartTime();
                        boolean hasOverlap = false;
                        for (int k = 0; k < times.size(); k++) {
                            long starTime = times.get(k).getStartTime();
                            long endTime = times.get(k).getEndTime();
                            // Both ends are inclusive, so a block that starts exactly at a
                            // booking's end counts as overlapping.
                            boolean isBetween = utcTime >= starTime && utcTime <= endTime;
                            if (isBetween) {
                                hasOverlap = true;
                                break;
                            }
                        }

                        L.i(TAG, "hasOverlap: %b", hasOverlap);
                        if (!hasOverlap) {
                            MeetingTime time = new MeetingTime();
                            time.setUtc_start_time(fullTime.getFull_time_block_start());
                            time.setUtc_end_time(fullTime.getFull_time_block_end());
                            time.setTimeType(1);
                            temp.add(time);
                        }
                    }
                } else {
                    for (int j = 0; j < fullTimes.size(); j++) {
                        MeetingTime fullTime = fullTimes.get(j);
                        MeetingTime time = new MeetingTime();
                        time.setUtc_start_time(fullTime.getFull_time_block_start());
                        time.setUtc_end_time(fullTime.getFull_time_block_end());
                        time.setTimeType(1);
                        temp.add(time);
                    }
                }

                L.i(TAG, "temp size: %d", temp.size());
                if (temp.size() > 0) {
                    // Added blocks go after the sorted bookings and are not sorted again, so each
                    // list ends with the bookings first and then the free blocks in full_time
                    // order.
                    rooms.get(i).getTimes().addAll(temp);
                }
            }

        }

        L.i(TAG, "rooms: %s", rooms.size());
    }

    /**
     * Works out the current 15-minute slot counted from local midnight and appends it to temp as
     * UTC strings, but only when confType is "instant"; the slot index is computed in every case.
     */
    private void addInstantTime(String confType, ArrayList<MeetingTime> temp) {
        // 获取本地当天的 00:00 准点时间
        String curDate = TimeUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd", TimeUtil.defaultTimeZone());
        long curTime = TimeUtil.toTimeMillis(curDate, "yyyy-MM-dd", TimeUtil.defaultTimeZone());
        long offset = System.currentTimeMillis() - curTime;
        // 以15分钟为一个时间块
        int index = (int) (offset / (15 * 60 * 1000));
        L.i(TAG, "index: %d, hour: %f", index, offset * 1.0f / (60 * 60 * 1000));
        if ("instant".equals(confType)) {
            MeetingTime time = new MeetingTime();
            time.setUtc_start_time(getTime(curTime, index));
            time.setUtc_end_time(getTime(curTime, index + 1));
            temp.add(time);
        }
    }

    /**
     * Turns a slot index into a UTC string in yyyy-MM-dd HH:mm form: curTime plus index
     * quarter-hours is formatted in the default zone and then converted to UTC.
     */
    private String getTime(long curTime, int index) {
        long mill = 15 * 60 * 1000;
        Date date = new Date(curTime + index * mill);
        String formatDate = TimeUtil.formatDate(date, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
        String utcTime = TimeUtil.toUTCTime(formatDate, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
        L.i(TAG, "formatDate: %s, utcTime: %s", formatDate, utcTime);
        return utcTime;
    }

    /**
     * Call when the owner is destroyed; it undoes both registrations made in the constructor.
     */
    public void onDestroy() {
        IMListenerManage.instance().removeMeetingListener(mMeetingListener);
        PingManage.instance(mContext).removeRefreshLogin(mRefreshLogin);
    }
}
