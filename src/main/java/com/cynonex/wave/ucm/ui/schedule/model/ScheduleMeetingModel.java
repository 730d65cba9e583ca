/*
 * Backs the meeting-scheduling screens. It loads online and physical meeting rooms and fetches the
 * booked time blocks for a day. It then splits that day into 96 fifteen-minute slots, each with a
 * booking status. It also submits create and edit requests built from the shared ScheduleParameter
 * and ScheduleManager singletons. Day data arrives through HttpManager callbacks into the three
 * lists below, sortConferenceTime turns their UTC strings into epoch millis, and getScheduleTimes
 * reads those lists through getTimeStatus, so a day's times must be loaded before its slots are
 * built. Results go to whichever view or callback the setters supplied, each checked for null
 * before use; on FP8 servers a new online meeting can also open an IM session, and success is
 * reported only once that session answers or times out.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.entity.IMCreateSession;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.IMTimeoutEntity;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.bean.json.MeetingTime;
import com.cynonex.wave.ucm.common.DialerNumberUtils;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.base.AbstractChatMessageListenerImpl;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.meeting.entity.MembersEntity;
import com.cynonex.wave.ucm.ui.schedule.TimeZoneCache;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceDayTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.CustomCycle;
import com.cynonex.wave.ucm.ui.schedule.entity.EmailEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingMember;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.RemoteMeeting;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleResult;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeZoneEntity;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.R;
import com.garnelio.common.NetWorkStatusHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ScheduleMeetingModel {
    /**
     * Codes passed to onFailed when the request itself fails rather than returning a server code,
     * so a view can tell whether scheduling, the day's times or the room list failed.
     */
    public final static int CODE_SCHEDULE_FAILED = 1000;
    public final static int CODE_SCHEDULE_TIME_FAILED = 1001;
    public final static int CODE_SCHEDULE_ROOM_FAILED = 1002;

    private static final String TAG = "ScheduleMeetingModel";
    /**
     * Listeners set by the setters below; any may be null. When mScheduleMeetingCallback is set,
     * scheduling results go to it instead of to the view.
     */
    private IScheduleMeetingView mScheduleMeetingView;
    private IScheduleMeetingTimeView mScheduleMeetingTimeView;
    private IScheduleMeetingCallback mScheduleMeetingCallback;
    private IScheduleMeetingRoomCallback mScheduleMeetingRoomCallback;
    /**
     * One slot is 15 * 60 * 1000 = 900000 ms; lastStep is one minute shorter, 840000 ms, and is
     * used only for the day's final slot.
     */
    private static final long step = 15 * 60 * 1000;
    private static final long lastStep = 15 * 60 * 1000 - 60 * 1000;
    /**
     * Booked blocks for the non-FP9 online path and for physical rooms; their millis fields are
     * filled in by sortConferenceTime.
     */
    List<ConferenceTime.ConfTimeBean> confTimeBeans = new ArrayList<>();
    /**
     * FP9 booked blocks of the chosen conference, filled only by the FP9 path of
     * conferenceTimeByDay.
     */
    List<ConferenceDayTime.ConfTimeListBean.TimeBean> confTimeListBeans = new ArrayList<>();
    /**
     * FP9 blocks in which the conference is full; a slot lying wholly inside one gets status 5
     * when confTimeBeans is empty.
     */
    List<ConferenceDayTime.ConfTimeListBean.FullTimeBean> fullTimeBeans = new ArrayList<>();
    Context mContext;
    /**
     * Static flags shared by every instance: hasScheduleRequest is set true when an online
     * schedule request is sent, and isScheduleFromChat decides whether a successful add also
     * counts a chat-meeting statistic.
     */
    public static boolean hasScheduleRequest;
    public static boolean isScheduleFromChat;

    public ScheduleMeetingModel(Context context) {
        mContext = context;
    }

    /**
     * Setters only store the reference; none is required, and a null listener simply receives
     * nothing.
     */
    public void setScheduleMeetingView(IScheduleMeetingView viewImp) {
        mScheduleMeetingView = viewImp;
    }

    public void setScheduleMeetingTimeView(IScheduleMeetingTimeView viewImp) {
        mScheduleMeetingTimeView = viewImp;
    }

    public void setScheduleMeetingCallback(IScheduleMeetingCallback scheduleMeetingCallback) {
        mScheduleMeetingCallback = scheduleMeetingCallback;
    }

    public void setScheduleMeetingRoomCallback(IScheduleMeetingRoomCallback scheduleMeetingRoomCallback) {
        mScheduleMeetingRoomCallback = scheduleMeetingRoomCallback;
    }

    /**
     * Loads the online conference rooms. On success the server's member limit is stored in
     * ScheduleManager first, then rooms whose pincode is "yes" are removed before the view and the
     * room callback see the entity. A non-zero code gives the view the mapped error text and gives
     * the callback that code with an empty entity.
     */
    public void getMeetingRooms(boolean isShow) {
        if (isShow) {
            if (mScheduleMeetingView != null)
                mScheduleMeetingView.showLoading();
        }
        HttpManager.instance(mContext).getAllConferenceExtension(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(final String error) {
                if (mScheduleMeetingView != null)
                    mScheduleMeetingView.onFailed(error, CODE_SCHEDULE_ROOM_FAILED);

                if (mScheduleMeetingRoomCallback != null)
                    mScheduleMeetingRoomCallback.onError(error);
            }

            @Override
            public void onRequestSuccess(final Object info, final int code) {
                if (code == 0) {
                    AllConferenceExtensionEntity extensionEntity = (AllConferenceExtensionEntity) info;
                    ScheduleManager.newInstance().updateConferenceLimit(extensionEntity.getConf_member_limit());
                    List<AllConferenceExtensionEntity.Conference> conferences = extensionEntity.getConference();
                    for (int i = 0; i < conferences.size(); i++) {
                        AllConferenceExtensionEntity.Conference conference = conferences.get(i);
                        // Removing an item shifts later items left, so i is stepped back to
                        // recheck the item that moved into slot i; with [A(yes), B], A is removed,
                        // i goes to -1 and then 0, and B is checked.
                        if ("yes".equals(conference.getPincode())) {
                            conferences.remove(i);
                            i--;//conferences size variation
                        }
                    }

                    if (mScheduleMeetingView != null) {
                        mScheduleMeetingView.onUpdateMeetingRooms(extensionEntity);
                    }

                    if (mScheduleMeetingRoomCallback != null)
                        mScheduleMeetingRoomCallback.onResult(code, extensionEntity);
                } else {
                    if (mScheduleMeetingView != null)
                        mScheduleMeetingView.onFailed(ErrorCode.getError(mContext, code), code);

                    if (mScheduleMeetingRoomCallback != null)
                        mScheduleMeetingRoomCallback.onResult(code, new AllConferenceExtensionEntity());
                }
            }
        });
    }

    /**
     * Builds the 96 slots of one day. An empty date means today; otherwise formatDay parses it,
     * and the year, month and day read in TimeUtil.currentTimeZone give that day's midnight. Each
     * slot gets display names, full "yyyy-MM-dd HH:mm" strings and a status from getTimeStatus, so
     * the day's booked times should already be loaded.
     */
    public List<TimeEntity> getScheduleTimes(String date) {
        Log.i(TAG, "getScheduleTimes: " + date);
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZoneUTC = TimeUtil.currentTimeZone();
        calendar.setTimeZone(timeZoneUTC);
        if (!TextUtils.isEmpty(date))
            calendar.setTime(formatDay(date));
        else
            calendar.setTime(new Date());

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, while getDayZeroMillis expects the month as written, 1
        // to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        long startMillis = getDayZeroMillis(year, month, day);
        List<TimeEntity> times = new ArrayList<>();

        // If the checked range now overlaps another reservation, a toast is shown and the
        // selection in ScheduleManager is replaced by an empty list; the slots are still built.
        if (checkTimeConflict()) {
            Toast.makeText(mContext, mContext.getString(R.string.schedule_time_conflict), Toast.LENGTH_SHORT).show();
            ScheduleManager.newInstance().updateCheckedTimes(new ArrayList<TimeEntity>());

        }

        // simpleConfTime is a shared formatter, so its time zone is set here before the loop
        // formats every slot's full start and end strings with it.
        ScheduleHelper.simpleConfTime.setTimeZone(timeZoneUTC);
        for (int i = 0; i < 24 * 4; i++) {
            TimeEntity timeEntity = new TimeEntity();
            // Slot i runs from startMillis + 900000 * i to startMillis + 900000 * (i + 1); for
            // example, i = 4 is 01:00 to 01:15.
            timeEntity.setStartTime(startMillis + step * i);
            timeEntity.setEndTime(startMillis + step * (i + 1));
            timeEntity.setStartTimeName(TimeUtils.formatTime(mContext, timeEntity.getStartTime(), timeZoneUTC.getID()));
            timeEntity.setEndTimeName(TimeUtils.formatTime(mContext, timeEntity.getEndTime(), timeZoneUTC.getID()));
            // Only slot 95, starting at 23:45, reaches this, and its end becomes 23:45 + 840000 ms
            // = 23:59. The end name above was already formatted from the unadjusted end, while the
            // full end string below uses 23:59.
            if (i == 4 * 24 - 1) {
                //否则最后一个时间范围是0点-0点
                timeEntity.setEndTime(startMillis + step * i + lastStep);
            }
            // These full strings are what buildRequestParameter later sends as config_start_time
            // and config_end_time, taken from the first and last checked slots.
            timeEntity.setFullStartTime(ScheduleHelper.simpleConfTime.format(new Date(timeEntity.getStartTime())));
            timeEntity.setFullEndTime(ScheduleHelper.simpleConfTime.format(new Date(timeEntity.getEndTime())));
            timeEntity.setStatus(getTimeStatus(timeEntity));
            // The loop position is the slot id, 0 to 95.
            timeEntity.setId(i);
            times.add(timeEntity);
        }
        return times;
    }

    /**
     * 移除开始时间已过的已选时间.
     */
    @Deprecated
    private void checkValidCheckedTimes() {
        // Items are removed in place from the list getCheckedTimes returns, and i is decremented
        // so that the element shifted into i is examined next.
        List<TimeEntity> validTimes = ScheduleManager.newInstance().getCheckedTimes();
        long currentTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < validTimes.size(); i++) {
            TimeEntity entity = validTimes.get(i);
            if (entity.getStartTime() < currentTimeMillis) {
                L.i(TAG, "remove invalid checked time");
                validTimes.remove(i);
                i--;
            }
        }
    }

    // 状态：1 可选，2 不可点击，3 占用，4 占用已满，5 已满，6 禁用
    private int getTimeStatus(TimeEntity timeEntity) {
        // Checks run in a fixed order and the first that applies wins: a slot that does not start
        // strictly after now, then the offline room's disabled window, then the booked blocks. A
        // slot counts as booked only when it lies wholly inside a block; with no match it is
        // selectable.
        long currentTimeMillis = System.currentTimeMillis();
        // A slot starting exactly now already gets status 2.
        if (!(timeEntity.getStartTime() > currentTimeMillis)) {
            return 2;
        }

        // offlineTimeEntity is set only by offlineConferenceTimeByDay and cleared by
        // conferenceTimeByDay, so disabled windows apply to physical rooms.
        if (offlineTimeEntity != null) {
            if (offlineTimeEntity.getDisable_starttime() != null && offlineTimeEntity.getDisable_endtime() != null) {
                long disable_start_time = TimeUtil.toTimeMillis(offlineTimeEntity.getDisable_starttime(), "yyyy-MM-dd HH:mm", "UTC");
                long disable_end_time = TimeUtil.toTimeMillis(offlineTimeEntity.getDisable_endtime(), "yyyy-MM-dd HH:mm", "UTC");
                // The slot is disabled when its start lies in [disableStart, disableEnd) or its
                // end lies in (disableStart, disableEnd]. With a 10:00–11:00 window, the slot
                // 10:45–11:00 matches by its start, while 09:45–10:00 matches neither test. The
                // window's description becomes the slot's disable reason.
                if ((timeEntity.getStartTime() >= disable_start_time && timeEntity.getStartTime() < disable_end_time)
                        || (timeEntity.getEndTime() > disable_start_time && timeEntity.getEndTime() <= disable_end_time)) {
                    timeEntity.setDisableReason(offlineTimeEntity.getDisable_description());
                    return 6;
                }
            }
        }


        if (!confTimeBeans.isEmpty()) {
            for (ConferenceTime.ConfTimeBean timeBean : confTimeBeans) {
                // True when the block belongs to the reservation being edited, so that meeting's
                // own times come back selectable (status 1) instead of occupied.
                boolean isReservationID = !TextUtils.isEmpty(ScheduleManager.newInstance().getConferenceId()) && timeBean.getReservation_id().equals(ScheduleManager.newInstance().getConferenceId());
                // Blocks are sorted by start, so the earliest-starting block that wholly contains
                // the slot decides. The base status is 3 for "occupy" and 1 for any other type,
                // then occupy_full sets 4, full sets 5 and disable sets 6.
                if (timeBean.getConf_start_time() <= timeEntity.getStartTime() && timeEntity.getEndTime() <= timeBean.getConf_end_time()) {
                    int status = 3; //"occupy";
                    if ("occupy".equals(timeBean.getType())) {
                        status = 3; //"occupy";
                        if (timeBean.getCreator() != null) {
                            timeEntity.setMeetCreator(timeBean.getCreator());
                        }
                        if (timeBean.getCreator_email() != null) {
                            timeEntity.setCreatorEmail(timeBean.getCreator_email());
                        }
                    } else {
                        status = 1;
                    }
                    status = "occupy_full".equals(timeBean.getType()) ? 4 : status;
                    status = "full".equals(timeBean.getType()) ? 5 : status;
                    status = "disable".equals(timeBean.getType()) ? 6 : status;

                    return isReservationID ? 1 : status;
                }
            }
        } else {
            // FP9：填满的时间不可点
            if (isFullTime(timeEntity.getStartTime(), timeEntity.getEndTime())) {
                UCMLog.d(TAG, "the full time");
                return 5;
            }
            // FP9 booked blocks come next: a slot wholly inside one takes that block's creator
            // details and is occupied (3), unless the block is the reservation being edited.
            if (!confTimeListBeans.isEmpty()) {
                for (ConferenceDayTime.ConfTimeListBean.TimeBean timeBean : confTimeListBeans) {
                    boolean isReservationID = !TextUtils.isEmpty(ScheduleManager.newInstance().getConferenceId()) && timeBean.getReservation_id().equals(ScheduleManager.newInstance().getConferenceId());
                    if (timeBean.getStart_time() <= timeEntity.getStartTime() && timeEntity.getEndTime() <= timeBean.getEnd_time()) {
                        if (timeBean.getCreator() != null) {
                            timeEntity.setMeetCreator(timeBean.getCreator());
                        }
                        if (timeBean.getCreator_email() != null) {
                            timeEntity.setCreatorEmail(timeBean.getCreator_email());
                        }
                        return isReservationID ? 1 : 3;
                    }
                }
            }
        }

        return 1;
    }

    /**
     * True when a single full-time block covers the whole slot; a partial overlap does not count.
     */
    private boolean isFullTime(long startTime, long endTime) {
        for (ConferenceDayTime.ConfTimeListBean.FullTimeBean timeBean : fullTimeBeans) {
            if (timeBean.getStart_time() <= startTime && endTime <= timeBean.getEnd_time()) {
                return true;
            }
        }
        return false;
    }

    //选择了一天的某一时间段，看其包含的时间段是否和已有时间段冲突
    private boolean checkTimeConflict() {
        // The checked slots are treated as one range, from the first slot's start to the last
        // slot's end, so the list is expected in time order. Only confTimeBeans is examined, and
        // the first overlapping block decides the result.
        List<TimeEntity> checkedTimes = ScheduleManager.newInstance().getCheckedTimes();
        String conferenceId = ScheduleManager.newInstance().getConferenceId();

        // Nothing selected means no conflict.
        if (checkedTimes.isEmpty())
            return false;
        long startTime = checkedTimes.get(0).getStartTime();
        long endTime = checkedTimes.get(checkedTimes.size() - 1).getEndTime();
        for (int i = 0; i < confTimeBeans.size(); i++) {
            ConferenceTime.ConfTimeBean confTimeBean = confTimeBeans.get(i);
            long apiStartTime = confTimeBean.getConf_start_time();
            long apiEndTime = confTimeBean.getConf_end_time();
            boolean isReservation = confTimeBean.getReservation_id().equals(conferenceId);

            //checkedTimes有时间在api已有时间段里，或者有覆盖整个api时间段,即便是已有时间段，也可以修改
            if (startTime < apiEndTime && endTime > apiStartTime) {
                // Two ranges overlap when each starts before the other ends: checked 10:00–11:00
                // against a block 10:30–12:00 gives 10:00 < 12:00 and 11:00 > 10:30. A new
                // meeting, with no conference id, reports no conflict; an edit conflicts unless
                // the block is its own reservation.
                if (TextUtils.isEmpty(conferenceId)) {
                    return false;
                }
                return !isReservation;
            }
        }
        return false;
    }

    /**
     * Gets the epoch millis of 00:00:00 on the given day in TimeUtil.currentTimeZone by writing
     * the fields into a string and parsing it. If parsing fails or returns null, the current time
     * is returned instead, so the slots would then start from the moment of the call.
     */
    private long getDayZeroMillis(int year, int month, int day) {
        String format = "yyyy/MM/dd HH:mm:ss";
        String date = year + "/" + month + "/" + day + " 00:00:00";
        UCMLog.i(TAG, "getDayZeroMillis: " + date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        TimeZone timeZoneUTC = TimeUtil.currentTimeZone();
        simpleDateFormat.setTimeZone(timeZoneUTC);
        try {
            Date parse = simpleDateFormat.parse(date);
            if (parse != null) {
                return parse.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /**
     * 按所选时区解析日期，失败时返回当前时间.
     */
    public Date formatDay(String date) {
        // The shared ScheduleHelper.simple formatter receives the schedule's time zone here and
        // keeps it after this method returns.
        Date d = new Date();
        try {
            TimeZone timeZone = TimeZone.getTimeZone(ScheduleParameter.newInstance().getTimeZoneID());
            ScheduleHelper.simple.setTimeZone(timeZone);
            return ScheduleHelper.simple.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * Loads one conference's booked time for the given local range and refreshes the time view.
     * FP9 servers return per-conference lists that fill confTimeListBeans and fullTimeBeans; older
     * servers fill confTimeBeans. Either way sortConferenceTime runs before the refresh, so the
     * millis fields that getTimeStatus compares are set.
     */
    public void conferenceTimeByDay(final String extension, String localStartDate, String localEndDate) {
        if (mScheduleMeetingTimeView != null)
            mScheduleMeetingTimeView.showLoading();
        // Clears any physical room's disabled window so it cannot mark online slots as status 6.
        offlineTimeEntity = null;

        if (HttpManager.instance(mContext).isUCMFp9()) {
            HttpManager.instance(mContext).getConferenceTimeByDay(0, extension, localStartDate, localEndDate, new HttpManager.ObjectRequestResult() {
                @Override
                public void onRequestError(String error) {
                    if (mScheduleMeetingTimeView != null)
                        mScheduleMeetingTimeView.onFailed(error, CODE_SCHEDULE_TIME_FAILED);
                }

                @Override
                public void onRequestSuccess(Object info, int code) {
                    if (code == 0) {
                        ConferenceDayTime conferenceTimeInfo = (ConferenceDayTime) info;
                        // All three lists are cleared, and an empty confTimeBeans makes
                        // getTimeStatus use the FP9 lists.
                        confTimeListBeans.clear();
                        fullTimeBeans.clear();
                        confTimeBeans.clear();

                        if (conferenceTimeInfo != null) {
                            // For the extension "random", only the full blocks of the first
                            // random-type entry are kept and no booked blocks are stored, so such
                            // slots can only be past, full or selectable.
                            if ("random".equals(extension)) {
                                //随机会议fulltime
                                List<ConferenceDayTime.ConfTimeListBean> conf_time_list = conferenceTimeInfo.getConf_time_list();
                                for (ConferenceDayTime.ConfTimeListBean fullTimeBean : conf_time_list) {
                                    if ("random".equals(fullTimeBean.getConf_type())) {
                                        fullTimeBeans.addAll(fullTimeBean.getFull_time());
                                        break;//只取第一个
                                    }
                                }
                            } else {
                                //单独会议

                                List<ConferenceDayTime.ConfTimeListBean> conf_time_list = conferenceTimeInfo.getConf_time_list();
                                for (ConferenceDayTime.ConfTimeListBean confTimeListBean : conf_time_list) {
                                    // Otherwise, the first entry whose conference number equals
                                    // the extension supplies both its booked blocks and its full
                                    // blocks.
                                    if (extension.equals(confTimeListBean.getConf_number())) {
                                        confTimeListBeans.addAll(confTimeListBean.getTime());
                                        fullTimeBeans.addAll(confTimeListBean.getFull_time());
                                        break;//只取第一个
                                    }
                                }
                            }
                        }
                        sortConferenceTime();
                        if (mScheduleMeetingTimeView != null)
                            mScheduleMeetingTimeView.onRefreshMeetingTime(confTimeListBeans);
                    } else {
                        if (mScheduleMeetingTimeView != null)
                            mScheduleMeetingTimeView.onFailed(ErrorCode.getError(mContext, code), code);
                    }
                }
            });
        } else {
            HttpManager.instance(mContext).conferenceTimeListByDay(0, extension, localStartDate, localEndDate, new HttpManager.ObjectRequestResult() {
                @Override
                public void onRequestError(String error) {
                    if (mScheduleMeetingTimeView != null)
                        mScheduleMeetingTimeView.onFailed(error, CODE_SCHEDULE_TIME_FAILED);
                }

                @Override
                public void onRequestSuccess(Object info, int code) {
                    if (code == 0) {
                        // The older response has one flat list; only confTimeBeans is replaced,
                        // and the FP9 lists keep their contents.
                        ConferenceTime conferenceTimeInfo = (ConferenceTime) info;
                        confTimeBeans.clear();
                        confTimeBeans.addAll(conferenceTimeInfo.getConf_time_list());
                        sortConferenceTime();
                        if (mScheduleMeetingTimeView != null)
                            mScheduleMeetingTimeView.onRefreshMeetingTime(confTimeBeans);
                    } else {
                        if (mScheduleMeetingTimeView != null)
                            mScheduleMeetingTimeView.onFailed(ErrorCode.getError(mContext, code), code);
                    }
                }
            });
        }
    }

    /**
     * Parses each entry's UTC "yyyy-MM-dd HH:mm" strings into epoch millis, stores them on the
     * entry and sorts each list by start, ascending, which lets getTimeStatus take the
     * earliest-starting match. Any exception is caught and printed; entries after the failing one,
     * and any later lists, keep their previous millis and order.
     */
    private void sortConferenceTime() {
        try {
            UCMLog.d(TAG, "confTimeBeans size: " + confTimeBeans.size() + ", confTimeListBeans size: " + confTimeListBeans.size() + ", " +
                    "fullTimeBeans size: " + fullTimeBeans.size());
            if (!confTimeBeans.isEmpty()) {
                for (int i = 0; i < confTimeBeans.size(); i++) {
                    ConferenceTime.ConfTimeBean timeBean = confTimeBeans.get(i);
                    String timeBlockStart = timeBean.getTime_block_start();
                    String timeBlockEnd = timeBean.getTime_block_end();
                    long startTimeMills = TimeUtil.toTimeMillis(timeBlockStart, "yyyy-MM-dd HH:mm", "UTC");//utc时间戳
                    long endTimeMills = TimeUtil.toTimeMillis(timeBlockEnd, "yyyy-MM-dd HH:mm", "UTC");
                    confTimeBeans.get(i).setConf_start_time(startTimeMills);
                    confTimeBeans.get(i).setConf_end_time(endTimeMills);
                }

                // Both comparator branches give ascending order by start millis; Long.compare is
                // used on API 19 and later.
                Collections.sort(confTimeBeans, (o1, o2) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(o1.getConf_start_time(), o2.getConf_start_time());
                    } else {
                        if (o1.getConf_start_time() > o2.getConf_start_time()) {
                            return 1;
                        } else if (o1.getConf_start_time() < o2.getConf_start_time()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            // FP9 booked blocks carry their own UTC start and end strings, which are converted and
            // sorted the same way.
            if (!confTimeListBeans.isEmpty()) {
                for (int i = 0; i < confTimeListBeans.size(); i++) {
                    String timeBlockStart = confTimeListBeans.get(i).getUtc_start_time();//im给的值是utc时间
                    String timeBlockEnd = confTimeListBeans.get(i).getUtc_end_time();
                    long startTimeMills = TimeUtil.toTimeMillis(timeBlockStart, "yyyy-MM-dd HH:mm", "UTC");
                    long endTimeMills = TimeUtil.toTimeMillis(timeBlockEnd, "yyyy-MM-dd HH:mm", "UTC");
                    confTimeListBeans.get(i).setStart_time(startTimeMills);
                    confTimeListBeans.get(i).setEnd_time(endTimeMills);
                }

                Collections.sort(confTimeListBeans, (o1, o2) -> {
                    //o1，o2比较之后，如果逆序则返回1，顺序则返回-1，否则就返回0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(o1.getStart_time(), o2.getStart_time());
                    } else {
                        if (o1.getStart_time() > o2.getStart_time()) {
                            return 1;
                        } else if (o1.getStart_time() < o2.getStart_time()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            // Full blocks use their full_time_block fields, converted and sorted the same way.
            if (!fullTimeBeans.isEmpty()) {
                for (int i = 0; i < fullTimeBeans.size(); i++) {
                    String timeBlockStart = fullTimeBeans.get(i).getFull_time_block_start();//im给的值是utc时间
                    String timeBlockEnd = fullTimeBeans.get(i).getFull_time_block_end();
                    long startTimeMills = TimeUtil.toTimeMillis(timeBlockStart, "yyyy-MM-dd HH:mm", "UTC");
                    long endTimeMills = TimeUtil.toTimeMillis(timeBlockEnd, "yyyy-MM-dd HH:mm", "UTC");
                    fullTimeBeans.get(i).setStart_time(startTimeMills);
                    fullTimeBeans.get(i).setEnd_time(endTimeMills);
                }

                Collections.sort(fullTimeBeans, (o1, o2) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Long.compare(o1.getStart_time(), o2.getStart_time());
                    } else {
                        if (o1.getStart_time() > o2.getStart_time()) {
                            return 1;
                        } else if (o1.getStart_time() < o2.getStart_time()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a meeting or edits every occurrence, since isOnlyThis is false.
     */
    public void scheduleMeeting(boolean isAdd) {
        scheduleMeeting(isAdd, false);
    }

    /**
     * Sends an online create or edit request built by buildRequestParameter; isOnlyThis edits a
     * single occurrence of a recurring meeting. With no network only a toast is shown: there is no
     * loading state and no request.
     */
    public void scheduleMeeting(final boolean isAdd, boolean isOnlyThis) {
        if (!NetWorkStatusHelper.isNetAvailable(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.schedule_meeting_network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mScheduleMeetingView != null)
            mScheduleMeetingView.showLoading();

        hasScheduleRequest = true;

        HttpManager.instance(mContext).scheduleConference(0, buildRequestParameter(isAdd, isOnlyThis), new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(final String error) {
                L.d(TAG, "onRequestError: " + error);
                // A set callback takes the error, and the view is not told.
                if (mScheduleMeetingCallback != null) {
                    mScheduleMeetingCallback.onError(error);
                    return;
                }
                if (mScheduleMeetingView != null)
                    mScheduleMeetingView.onFailed(error, CODE_SCHEDULE_FAILED);
            }

            @Override
            public void onRequestSuccess(final Object info, final int code) {
                L.i(TAG, "schedule conference response: " + info);

                // Statistics are counted for successful adds before the callback check, so they
                // count on both the callback path and the view path.
                if (code == 0 && isAdd) {
                    StatisticsManager.instance(mContext).scheduleOnlineMeeting();
                    if (isScheduleFromChat) {
                        StatisticsManager.instance(mContext).createChatMeeting();
                    }
                }

                // With a callback set, results go only to it: success as JSON with meetingNumber
                // from new_conf_num and meetingId from reservation_id, failure as the code plus
                // the info's text or an empty string.
                if (mScheduleMeetingCallback != null) {
                    if (code == 0) {
                        ScheduleResult scheduleResult = (ScheduleResult) info;
                        Map<String, String> schResultMap = new HashMap<>();
                        schResultMap.put("meetingNumber", scheduleResult.getNew_conf_num());
                        schResultMap.put("meetingId", scheduleResult.getReservation_id());
                        mScheduleMeetingCallback.onResult(code, IMJSONHelper.toJson(schResultMap));
                    } else {
                        mScheduleMeetingCallback.onResult(code, info != null ? info.toString() : "");
                    }
                    return;
                }

                if (code == 0) {
                    // 创建会议成功
                    ScheduleResult scheduleResult = (ScheduleResult) info;
                    // conf_num holds the reservation id, which createSession passes on to
                    // IMSDK.createSession.
                    String conf_num = scheduleResult.getReservation_id();

                    boolean isFp8 = ChatHelper.isFP8(mContext);
                    boolean hasConfNum = !TextUtils.isEmpty(conf_num);
                    boolean isCreateSession = ScheduleParameter.newInstance().isCreateSession();
                    L.d(TAG, "isFp8: %b, hasConfNum: %b, isCreateSession: %b", isFp8, hasConfNum, isCreateSession);

                    // A chat session is created only on FP8 servers, with a non-empty reservation
                    // id, when the parameters ask for one and the meeting is new; the view then
                    // learns of success from messageListener. Edits and every other case report
                    // success at once.
                    if (isFp8 && hasConfNum && isCreateSession) {
                        if (isAdd) {
                            createSession(conf_num);
                        } else {
                            if (mScheduleMeetingView != null)
                                mScheduleMeetingView.onScheduleSuccess(scheduleResult);
                        }
                    } else {
                        if (mScheduleMeetingView != null)
                            mScheduleMeetingView.onScheduleSuccess(scheduleResult);
                    }
                    return;
                }

                if (mScheduleMeetingView != null) {
                    String message = "";
                    // The conflict code -127 carries occupy_info, and the message names who holds
                    // the time. The creator is used as a key into the UCM account map; with an
                    // account, its full name is shown with its extension in parentheses when they
                    // differ, and otherwise the creator's email is appended. An account "A B" with
                    // extension 1001 gives "A B(1001)"; an unknown creator 1001 with an email
                    // gives "1001(email)".
                    if (code == -127) {
                        // 时间冲突
                        ScheduleResult scheduleResult = (ScheduleResult) info;
                        String creator = scheduleResult.getOccupy_info().getCreator();
                        UCMContactAccount account = ContactCache.newCache().getUcmAccountMap().get(creator);
                        String name = creator;
                        String number = "";
                        if (account != null) {
                            name = ContactHelper.fullName(account.getFirstName(), account.getLastName());
                            number = account.getExtension();
                        }
                        // An empty full name falls back to the raw creator value.
                        if (!TextUtils.isEmpty(name)) {
                            creator = name;
                        }

                        String creatorEmail = scheduleResult.getOccupy_info().getCreator_email();
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(creator)) {
                            builder.append(creator);
                            if (!TextUtils.isEmpty(number) && !creator.equals(number)) {
                                builder.append("(").append(number).append(")");
                            } else if (!TextUtils.isEmpty(creatorEmail)) {
                                builder.append("(").append(creatorEmail).append(")");
                            }
                        }
                        creator = builder.toString();
                        L.d(TAG, "creator name: %s", creator);
                        message = String.format(mContext.getString(R.string.schedule_time_occupied_hint), creator);
                    }

                    // Other codes, or an empty conflict text, use the generic error for the code.
                    if (TextUtils.isEmpty(message)) {
                        message = ErrorCode.getError(mContext, code);
                    }

                    mScheduleMeetingView.onFailed(message, code);
                }
            }
        });
    }

    /**
     * Builds the form fields for an online create or edit. checkedTimes must hold at least one
     * slot, in time order: the start comes from the first slot and the end from the last. Each
     * time is sent three ways: as chosen in the schedule's time zone, converted to the UCM's zone,
     * and in UTC. Meetings that are both audio and public use the meetme field names; every other
     * kind uses the multimedia reservation names.
     */
    private HashMap<String, String> buildRequestParameter(boolean isAdd, boolean isOnlyThis) {
        boolean isAudio = ScheduleParameter.newInstance().isAudio();
        boolean isPublic = ScheduleParameter.newInstance().isPublic();

        List<TimeEntity> checkedTimes = ScheduleManager.newInstance().getCheckedTimes();
        String startDate = checkedTimes.get(0).getFullStartTime();
        String endDate = checkedTimes.get(checkedTimes.size() - 1).getFullEndTime();
        String startTime = toUCMTime(startDate);
        String endTime = toUCMTime(endDate);
        String startTimeUTC = toUTCTime(startDate);
        String endTimeUTC = toUTCTime(endDate);
        String timeZone = checkTimeZone();
        String conference_number = ScheduleParameter.newInstance().getConferenceNumber();
        if (isAdd && !isPublic) {
            //创建时，是随机会议，不能传现有会议号
            //编辑时，无论是随机还是单独，都是传已有的会议号
            conference_number = "";
        }
        HashMap<String, String> parameter = new HashMap<>();

        // A new reservation and a single-occurrence edit both get a fresh id from the current
        // millis, while editing the whole series reuses the stored conference id. A
        // single-occurrence edit also sends the stored id below as old_reservation_id.
        String reservation_id = String.valueOf(System.currentTimeMillis());
        if (!isAdd && !isOnlyThis) {
            reservation_id = ScheduleManager.newInstance().getConferenceId();
        }

        String conferenceCycle = ScheduleParameter.newInstance().getConferenceCycle();
        // A weekly cycle is turned into a weekday token taken from the start date; see
        // getCycleType.
        conferenceCycle = getCycleType(conferenceCycle, startDate);
        L.i(TAG, "conferenceCycle: %s", conferenceCycle);
        parameter.put("pincode", ScheduleParameter.newInstance().getConferencePwd());
        parameter.put("admin_pincode", ScheduleParameter.newInstance().getConferenceHostCode());
        parameter.put("description", ScheduleParameter.newInstance().getConferenceDesc());

        // Servers older than FP12 also receive the time zone value from getTimeZoneValue.
        if (!HttpManager.instance(mContext).isUCMFp12()) {
            parameter.put("config_timezone_val", getTimeZoneValue());
        }

        if (isAudio && isPublic) {//两类会议，参数传递不相同
            // Both branches pick the action the same way: add, update of one occurrence, or update
            // of the series.
            parameter.put("action", isAdd ? "addMeetme" : (isOnlyThis ? "updateOnceMeetme" : "updateMeetme"));
            parameter.put("bookid", reservation_id);
            parameter.put("confname", ScheduleParameter.newInstance().getConferenceTheme());
            parameter.put("confno", conference_number);
            parameter.put("timezone", timeZone);
            parameter.put("members", participants(reservation_id));
            parameter.put("config_start_time", startDate);
            parameter.put("config_end_time", endDate);
            parameter.put("starttime", startTime);
            parameter.put("endtime", endTime);
            parameter.put("utc_start_time", startTimeUTC);
            parameter.put("utc_end_time", endTimeUTC);
            parameter.put("wait_admin", ScheduleParameter.newInstance().isWaitAdmin() ? "yes" : "no");
            // isAudio is true on this branch, so an empty cycle or a single-occurrence edit sends
            // "COMMON".
            parameter.put("recurringevent", conferenceCycle(conferenceCycle, isOnlyThis, true));
        } else {
            parameter.put("action", isAdd ? "addMultimediaConferenceReservation" : (isOnlyThis ? "updateOnceMultimediaConferenceReservation" : "updateMultimediaConferenceReservation"));
            parameter.put("reservation_id", reservation_id);
            parameter.put("subject", ScheduleParameter.newInstance().getConferenceTheme());
            parameter.put("conf_number", conference_number);
            parameter.put("invite_by_noadmin", ScheduleParameter.newInstance().isInvitePermission() ? "yes" : "no");
            parameter.put("call_member", ScheduleParameter.newInstance().isCallMember() ? "yes" : "no");
            parameter.put("config_timezone", timeZone);
            parameter.put("members", participants(reservation_id));
            //local time
            parameter.put("config_start_time", startDate);
            parameter.put("config_end_time", endDate);
            parameter.put("start_time", startTime);//ucm时区
            parameter.put("end_time", endTime);
            //utc_time
            parameter.put("utc_start_time", startTimeUTC);
            parameter.put("utc_end_time", endTimeUTC);
            parameter.put("email_remind_time", String.valueOf(ScheduleParameter.newInstance().getEmailRemindDuration()));
            // is_random_conf is the inverse of isPublic.
            parameter.put("is_random_conf", isPublic ? "no" : "yes");
            // An audio meeting that is not public also lands on this branch with isAudio true, so
            // its default cycle is "COMMON" rather than "none".
            parameter.put("cycle", conferenceCycle(conferenceCycle, isOnlyThis, isAudio));

            // FP14 servers also receive the reminder switch and the custom interval, which is 0
            // when no custom cycle is set.
            if (HttpManager.instance(mContext).isUCMFp14()) {
                parameter.put("enable_remind", ScheduleParameter.newInstance().isEmailReminder() ? "yes" : "no");
                parameter.put("cycle_interval", String.valueOf(cycleInterval()));
            }
        }

        if (isOnlyThis) {
            parameter.put("old_reservation_id", ScheduleManager.newInstance().getConferenceId());
        }

        // The unmute permission is sent to FP9 servers on both branches.
        if (HttpManager.instance(mContext).isUCMFp9()) {//FP9
            parameter.put("allow_user_unmute", ScheduleParameter.newInstance().isAllowUnmute() ? "yes" : "no");
        }

        L.d(TAG, "buildRequestParameter: %s", IMJSONHelper.toJson(parameter));
        return parameter;
    }

    //编辑本场或无循环时，返回默认值
    private String conferenceCycle(String conferenceCycle, boolean isOnlyThis, boolean isAudio) {
        // The default is "COMMON" for audio and "none" otherwise; any other cycle string passes
        // through unchanged.
        if (isOnlyThis || TextUtils.isEmpty(conferenceCycle)) {
            return isAudio ? "COMMON" : "none";
        }
        return conferenceCycle;
    }

    /**
     * Chooses the time zone value sent as config_timezone_val. No selected zone gives the default
     * GMT value, and a selected zone with a TZ id gives TimeUtil's value for that id. Otherwise
     * the zone's per-year daylight rules choose between its summer and winter values, with winter
     * as the fallback whenever the current year has no usable rule.
     */
    public String getTimeZoneValue() {
        TimeZoneEntity checkedTimeZone = ScheduleManager.newInstance().getCheckedTimeZone();
        if (checkedTimeZone == null) {
            return TimeUtil.gmtTimeZoneValue(TimeUtil.defaultGMTTimeZone());
        }

        String tz = checkedTimeZone.getTZ();
        if (!TextUtils.isEmpty(tz)) {
            //当tz值不为空时，传tz对应的值即可
            String value = TimeUtil.gmtTimeZoneValue(tz);
            L.d(TAG, "getTimeZoneValue: tz: %s, value: %s", tz, value);
            return value;
        }

        TimeZoneEntity.ValueBean value = checkedTimeZone.getValue();
        String displayName = checkedTimeZone.getDisplayName();

        // Without rule data there is nothing to choose from, so an empty value is sent.
        if (value == null) {
            return "";
        }
        // getYear is read through its toString, expected as {key=value, key=value}: the braces are
        // dropped, the items are split on commas, and each item is split on "=" into a year and a
        // period. Items without "=" are logged and skipped.
        Object years = value.getYear();
        Map<String, String> yearMaps = new HashMap<>();
        if (years != null) {
            String yearRegex = years.toString();
            String replace = yearRegex.replace("{", "");
            String replace1 = replace.replace("}", "");
            String[] yearItems = replace1.split(",");
            for (String s : yearItems) {
                String item = s.trim();
                String[] split = item.split("=");
                if (split.length > 1) {
                    yearMaps.put(split[0], split[1]);
                } else {
                    L.e(TAG, "item: %s", s);
                }
            }
        }

        String startTime = "";
        String endTime = "";
        // Only the entry for the device calendar's current year is used, and its period must
        // contain "&" between start and end.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (String yearKey : yearMaps.keySet()) {
            if (!String.valueOf(year).equals(yearKey))
                continue;
            String yearTimeRegex = yearMaps.get(yearKey);
            if (yearTimeRegex != null) {
                //"03-28 02:00&10-31 02:00"
                String[] split = yearTimeRegex.split("&");
                startTime = split[0];
                endTime = split[1];
                break;
            }
        }

        // Start, end and now are all taken to the minute in the zone named by displayName; now is
        // formatted and parsed back so it matches the other two. Now falling inside the period,
        // ends included, counts as summer.
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            String dateStart = year + "-" + startTime;
            String dateEnd = year + "-" + endTime;
            String format = TimeUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm", displayName);
            Date timeStart = TimeUtil.toDate(dateStart, "yyyy-MM-dd HH:mm", displayName);
            Date timeEnd = TimeUtil.toDate(dateEnd, "yyyy-MM-dd HH:mm", displayName);
            Date date = TimeUtil.toDate(format, "yyyy-MM-dd HH:mm", displayName);
            L.i(TAG, "getTimeZoneValue: " + dateStart + "  " + dateEnd);
            boolean yearIsSummer = (timeStart.getTime() <= date.getTime()) && (date.getTime() <= timeEnd.getTime());

            String isSummer = value.getYear_is_summer();
            boolean equals = "1".equals(isSummer);
            L.i(TAG, "getTimeZoneValue: " + yearIsSummer);
            // In the summer period the summer value is used only when year_is_summer is "1";
            // otherwise the winter value is returned.
            if (yearIsSummer) {
                return equals ? value.getSummer_timezone() : value.getWinter_timezone();
            } else {
                return value.getWinter_timezone();
            }

        } else {
            return value.getWinter_timezone();
        }
    }


    /**
     * Converts a "yyyy-MM-dd HH:mm" time from the schedule's time zone to the UCM's configured
     * zone; with no UCM zone, the same zone is used on both sides.
     */
    private String toUCMTime(String date) {
        String ucmTimeZone = ScheduleManager.newInstance().getLimit().getUcm_timezone();
        String from = ScheduleParameter.newInstance().getTimeZoneID();
        String to = TextUtils.isEmpty(ucmTimeZone) ? from : ucmTimeZone;
        return TimeUtil.toGMTTime(date, "yyyy-MM-dd HH:mm", from, to);
    }

    /**
     * Same input format, converted from the schedule's time zone to UTC.
     */
    private String toUTCTime(String date) {
        return TimeUtil.toUTCTime(date, "yyyy-MM-dd HH:mm", ScheduleParameter.newInstance().getTimeZoneID());
    }

    private String checkTimeZone() {
        // The id counts as known when it equals the display name or the TZ of a cached zone, so an
        // empty cache always gives the default.
        String timeZoneID = ScheduleParameter.newInstance().getTimeZoneID();

        //不在时区缓存中时使用默认GMT时区
        List<TimeZoneEntity> timezone = TimeZoneCache.newCache().getTimezone();
        boolean isNotInTimezone = true;
        for (TimeZoneEntity timeZoneEntity : timezone) {
            String value = timeZoneEntity.getDisplayName();
            String tz = timeZoneEntity.getTZ();

            if (timeZoneID.equals(value) || timeZoneID.equals(tz)) {
                isNotInTimezone = false;
                break;
            }
        }

        if (isNotInTimezone) {
            timeZoneID = TimeUtil.defaultGMTTimeZone();
        }
        L.i(TAG, "checkTimeZone: " + timeZoneID);
        return timeZoneID;
    }


    /**
     * Builds the JSON member list in order: the host, selected accounts without the host, phone
     * contacts, members of the meeting being edited, then email invitees for non-audio meetings or
     * remote meetings for audio ones. Stream.distinct drops members equal under
     * MeetingMember.equals, keeping the first, before serializing. reservation_id becomes each
     * member's access_token unless the meeting is offline.
     */
    private String participants(String reservation_id) {
        boolean isAudio = ScheduleParameter.newInstance().isAudio();


        List<MeetingMember> meetingMembers = new ArrayList<>();
        List<UCMContactAccount> accounts = ScheduleManager.newInstance().getAccounts();
        List<UCMContactInfo> contacts = ScheduleManager.newInstance().getContacts();
        List<EmailEntity> emailEntities = ScheduleManager.newInstance().getEmailEntities();
        List<RemoteMeeting> remoteMeetings = ScheduleManager.newInstance().getRemoteMeetings();
        List<MembersEntity> scheduleMembers = ScheduleManager.newInstance().getScheduleMembers();
        // Edited email addresses, handed to ScheduleHelper.getEmail for each account and contact.
        Map<String, String> emailMap = ScheduleManager.newInstance().getEditEmail();
        L.d(TAG, "participants edit email: %d", emailMap.size());

        //host member:1
        UCMContactAccount hostUCMAccount = ScheduleParameter.newInstance().getHostAccount();
        // The host is added only when one is set; createHost reads it again from
        // ScheduleParameter.
        if (hostUCMAccount != null) {
            meetingMembers.add(createHost(reservation_id, "", isAudio));
        }
        for (int i = 0; i < accounts.size(); i++) {
            UCMContactAccount account = accounts.get(i);
            //跳过主持人
            if (ScheduleManager.newInstance().isHostAccount(account))
                continue;
            MeetingMember member = createMember(reservation_id, account.getFullname(), DialerNumberUtils.replaceSpecialCharacters(getExtension(account)), account.getFirst_name(),
                    account.getLast_name(), ScheduleHelper.getEmail(account, emailMap), getLocationType(account), "no", "", isAudio);
            meetingMembers.add(member);
        }

        for (int i = 0; i < contacts.size(); i++) {
            UCMContactInfo contact = contacts.get(i);
            // Phone contacts always get location "special" and are never admins.
            meetingMembers.add(createMember(reservation_id, ContactHelper.contactsName(contact), DialerNumberUtils.replaceSpecialCharacters(contact.getPhoneNumber()), contact.getFirstName(),
                    contact.getLastName(), ScheduleHelper.getEmail(contact, emailMap), "special", "no", "", isAudio));
        }

        String hostNum = ContactHelper.getNumByType(hostUCMAccount);
        // Existing members keep their own location and admin flag; when a host is set, the member
        // whose extension equals the host number is skipped.
        for (MembersEntity memberEntity : scheduleMembers) {
            //主持人已在上面添加
            if (hostUCMAccount == null || !hostNum.equals(memberEntity.getMember_extension())) {
                meetingMembers.add(createMember(reservation_id, memberEntity.getMember_name(), memberEntity.getMember_extension(), memberEntity.getFirst_name(),
                        memberEntity.getLast_name(), memberEntity.getEmail(), memberEntity.getLocation(), memberEntity.getIs_admin(), "", isAudio));
            }
        }

        if (!isAudio) {//邮箱参会者
            for (int i = 0; i < emailEntities.size(); i++) {
                EmailEntity entity = emailEntities.get(i);
                //过滤非法邮箱
                if (!TextUtils.isEmpty(checkEmail(entity.getEmail()))) {
                    meetingMembers.add(createMember(reservation_id, "", "", "", "", entity.getEmail(), "special", "no", "", false));
                }
            }
        }

        if (isAudio) {
            for (int i = 0; i < remoteMeetings.size(); i++) {
                // Each remote meeting becomes a member with location "mcb", its meeting id as both
                // name and extension, and its password carried in private_data through
                // createMember.
                RemoteMeeting remoteMeeting = remoteMeetings.get(i);
                meetingMembers.add(createMember(reservation_id, remoteMeeting.getMeetingId(), remoteMeeting.getMeetingId(), "", "", "",
                        "mcb", "no", remoteMeeting.getMeetingPwd(), true));
            }
        }
        List<MeetingMember> collect = meetingMembers.stream().distinct().collect(Collectors.toList());
        L.d(TAG, "participants memberList: %d, collect: %d", meetingMembers.size(), collect.size());
        return IMJSONHelper.toJson(collect);
    }


    private String getExtension(UCMContactAccount account) {
        return ContactHelper.getAccountNumber(account);
    }

    /**
     * Checks run in order: LDAP accounts are remote, personal ones personal and unknown ones
     * special. Any other account is local when its device id equals the local device id, and
     * remote otherwise.
     */
    public static String getLocationType(UCMContactAccount account) {
        if (ContactHelper.isLdap(account)) {
            return "remote";
        }
        if (ContactHelper.isPersonal(account)) {
            return "personal";
        }
        if (ContactHelper.isUnknown(account)) {
            return "special";
        }
        boolean isMySelf = IMContactCache.instance().getLocalDeviceId() == account.getDeviceId();
        return isMySelf ? "local" : "remote";
    }

    /**
     * Builds the admin member from ScheduleParameter's host account. It dereferences that account,
     * so participants calls it only after checking a host is set. participants passes
     * reservation_comments as "", so the host's private_data is empty for audio meetings.
     */
    private MeetingMember createHost(String reservation_id, String reservation_comments, boolean isAudio) {
        UCMContactAccount hostUCMAccount = ScheduleParameter.newInstance().getHostAccount();
        String hostEmail = ScheduleParameter.newInstance().getHostEmail();
        String hostNum = ContactHelper.getNumByType(hostUCMAccount);

        String appendFirstName = hostUCMAccount.getFirst_name();
        String appendLastName = hostUCMAccount.getLast_name();
        String fullName = ContactHelper.fullName(appendFirstName, appendLastName);
        MeetingMember member = new MeetingMember();
        // Offline meetings leave access_token and the audio fields unset.
        if (!ScheduleParameter.newInstance().isOfflineMeeting()) {
            member.access_token = reservation_id;
            if (isAudio) {
                member.private_data = reservation_comments;
                member.state = "needsAction";
                member.comment = "";
            }
        }
        member.location = getLocationType(hostUCMAccount);
        member.member_name = fullName;
        member.member_extension = DialerNumberUtils.replaceSpecialCharacters(hostNum);
        member.first_name = appendFirstName;
        member.last_name = appendLastName;
        member.email = checkEmail(hostEmail);
        member.is_admin = "yes";
        return member;
    }


    /**
     * Fills a MeetingMember from the given values. The token and audio fields are set only for
     * meetings that are not offline, and an email that fails the format check is stored as an
     * empty string.
     */
    private MeetingMember createMember(String reservation_id, String fullname, String extension, String first_name, String last_name,
                                       String email, String locationType, String is_admin, String remoteMeetingPwd, boolean isAudio) {
        MeetingMember member = new MeetingMember();

        if (!ScheduleParameter.newInstance().isOfflineMeeting()) {
            member.access_token = reservation_id;

            if (isAudio) {
                member.private_data = remoteMeetingPwd;
                member.state = "needsAction";
                member.comment = "";
            }
        }

        member.location = locationType;
        member.member_name = fullname;
        member.member_extension = extension;
        member.first_name = first_name;
        member.last_name = last_name;
        member.email = checkEmail(email);
        member.is_admin = is_admin;
        return member;
    }

    //验证email格式
    private String checkEmail(String email) {
        if (!ScheduleHelper.checkEmailFormat(email)) {
            email = "";
        }
        return email;
    }


    /**
     * Only the type string "WEEKlY", spelled exactly this way, is replaced by getWeekly's token
     * for the start date; every other type, null or empty included, is returned unchanged.
     */
    private String getCycleType(String type, String localTime) {
        if ("WEEKlY".equals(type)) {
            type = getWeekly(localTime);
        }
        L.i(TAG, "cycleType: %s", type);
        return type;
    }

    /**
     * Parses the date with the device's default locale and time zone, falling back to the current
     * time if parsing fails, then maps its weekday to one of seven fixed tokens. All seven
     * Calendar weekdays are covered, so the result is never empty.
     */
    public String getWeekly(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date parse = null;
        try {
            parse = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date finalDate = parse == null ? new Date(System.currentTimeMillis()) : parse;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(finalDate);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String when = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                when = "Esunday";
                break;
            case Calendar.MONDAY:
                when = "Fmonday";
                break;
            case Calendar.TUESDAY:
                when = "Gtuesday";
                break;
            case Calendar.WEDNESDAY:
                when = "Hwednesday";
                break;
            case Calendar.THURSDAY:
                when = "Ithursday";
                break;
            case Calendar.FRIDAY:
                when = "Jfriday";
                break;
            case Calendar.SATURDAY:
                when = "Ksaturday";
                break;
        }
        return when;
    }


    /**
     * Creates the IM chat session for a new meeting. The listener is registered before the request
     * so the answer cannot arrive unheard. User ids come from the host, the meeting's members and
     * the selected accounts, leaving out the local user and ids of zero or less; external accounts
     * are also left out for members and selected accounts.
     */
    private void createSession(String confNum) {
        registerMessageListener();
        List<UCMContactAccount> accounts = ScheduleManager.newInstance().getAccounts();
        ArrayList<String> userIds = new ArrayList<>();

        String hostNum = ContactHelper.getNumByType(ScheduleParameter.newInstance().getHostAccount());
        // A host number of the form text(number) is cut to the part between the first "(" and the
        // last ")", so "x(1001)" gives "1001", which is then the key into the account map.
        String s = hostNum.contains("(") ? hostNum.substring(hostNum.indexOf("(") + 1, hostNum.lastIndexOf(")")) : hostNum;
        UCMContactAccount account = ContactCache.newCache().getUcmAccountMap().get(s);
        if (account != null && account.getUser_id() > 0 && !ContactHelper.isMe(account)) {
            userIds.add(String.valueOf(account.getUser_id()));
            L.d(TAG, "add host account user id");
        }

        List<MembersEntity> scheduleMembers = ScheduleManager.newInstance().getScheduleMembers();
        L.d_debug(TAG, "members: %s", scheduleMembers.size());
        for (MembersEntity member : scheduleMembers) {
            UCMContactAccount memberAccount = ContactCache.newCache().getUcmAccountMap().get(member.getMember_extension());
            // Ids already in the list, such as the host's, are not added again.
            if (memberAccount != null && memberAccount.getUser_id() > 0) {//过滤掉host，不要重复
                if (!ContactHelper.isExternal(memberAccount) && !userIds.contains(String.valueOf(memberAccount.getUser_id())) && !ContactHelper.isMe(memberAccount)) {
                    userIds.add(String.valueOf(memberAccount.getUser_id()));
                }
            }
        }

        L.d_debug(TAG, "userIds: %d", userIds.size());
        for (UCMContactAccount contactAccount : accounts) {
            long userId = contactAccount.getUser_id();
            if (!ContactHelper.isExternal(contactAccount) && !ContactHelper.isMe(contactAccount) && userId > 0) {
                // Selected accounts are added only while the list holds fewer than 500 ids; ids
                // added in the earlier steps are not limited.
                if (userIds.size() < 500) {
                    userIds.add(String.valueOf(userId));
                }
            }
        }

        String subject = ScheduleParameter.newInstance().getConferenceTheme();
        // The returned request entity is kept so messageListener can match the answer by its tid.
        mRequestEntity = IMSDK.instance(mContext).createSession(0, userIds, subject,
                confNum, true);
    }

    IMRequestEntity mRequestEntity;
    /**
     * Handles the answer to createSession. An event is acted on only when it matches
     * mRequestEntity's tid, and each handled event unregisters the listener.
     */
    private AbstractChatMessageListenerImpl messageListener = new AbstractChatMessageListenerImpl() {
        @Override
        public void onCreateSession(int tid, IMCreateSession createResult) {
            super.onCreateSession(tid, createResult);

            // A successful session reports schedule success with an empty ScheduleResult. A failed
            // one is reported only to views that implement IScheduleMeetingAndSessionView; other
            // views get no notice.
            if (tid == 0 && mRequestEntity != null && mRequestEntity.tid == createResult.getTid()) {
                boolean result = createResult.getErrorCode() == 0;
                if (result) {
                    if (mScheduleMeetingView != null)
                        mScheduleMeetingView.onScheduleSuccess(new ScheduleResult());

                } else {
                    if (mScheduleMeetingView != null && mScheduleMeetingView instanceof IScheduleMeetingAndSessionView)
                        ((IScheduleMeetingAndSessionView) mScheduleMeetingView).onCreateSessionFailed();
                }

                unregisterMessageListener();
            }
        }

        @Override
        public void onTimeout(int type, Map<Long, IMTimeoutEntity> requestGroupEntityMap) {
            super.onTimeout(type, requestGroupEntityMap);

            // On timeout the meeting already exists, so after a toast about the session the view
            // still receives schedule success.
            if (mRequestEntity != null && requestGroupEntityMap.containsKey(mRequestEntity.tid)) {
                Toast.makeText(mContext, mContext.getString(R.string.schedule_meeting_create_session_failed),
                        Toast.LENGTH_SHORT).show();
                if (mScheduleMeetingView != null)
                    mScheduleMeetingView.onScheduleSuccess(new ScheduleResult());
                unregisterMessageListener();
            }
        }
    };

    private void registerMessageListener() {
        L.d(TAG, "registerMessageListener");
        ChatManager.newInstance().registerChatMessageListener(messageListener);
    }

    private void unregisterMessageListener() {
        L.d(TAG, "unregisterMessageListener");
        ChatManager.newInstance().unregisterChatMessageListener(messageListener);
        // The listener is kept after unregistering, so a later createSession on this model can
        // register it again.
    }

    /**
     * Loads the physical meeting rooms, stores the list in ScheduleManager and passes it to the
     * view. Unlike getMeetingRooms, it never uses the room callback.
     */
    public void getOfflineMeetingRooms(boolean isShow) {
        if (isShow) {
            if (mScheduleMeetingView != null)
                mScheduleMeetingView.showLoading();
        }
        HttpManager.instance(mContext).getListPhysicalConference(0, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                if (mScheduleMeetingView != null)
                    mScheduleMeetingView.onFailed(error, CODE_SCHEDULE_ROOM_FAILED);
            }

            @Override
            public void onRequestSuccess(Object object, int code) {
                if (code == 0) {
                    ArrayList offlineMeetingRooms = (ArrayList) object;
                    ScheduleManager.newInstance().updateOfflineMeetingRooms(offlineMeetingRooms);
                    if (mScheduleMeetingView != null)
                        mScheduleMeetingView.onUpdateOfflineMeetingRooms(offlineMeetingRooms);
                } else {
                    if (mScheduleMeetingView != null)
                        mScheduleMeetingView.onFailed(ErrorCode.getError(mContext, code), code);
                }
            }
        });
    }

    private OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity;

    /**
     * Loads a physical room's booked and disabled time for the given range. Only the first entry
     * of conf_time_list is read, so the response must hold at least one. Its blocks are copied
     * into confTimeBeans as type "occupy", so getTimeStatus shows them as occupied with their
     * creators, and the entry itself becomes offlineTimeEntity, the source of the disabled window.
     */
    public void offlineConferenceTimeByDay(String confId, String localStartDate, String localEndDate) {
        if (mScheduleMeetingTimeView != null)
            mScheduleMeetingTimeView.showLoading();

        HttpManager.instance(mContext).getListPhysicalConfTimeInfo(0, confId, localStartDate, localEndDate, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String error) {
                if (mScheduleMeetingTimeView != null)
                    mScheduleMeetingTimeView.onFailed(error, CODE_SCHEDULE_TIME_FAILED);
            }

            @Override
            public void onRequestSuccess(Object info, int code) {
                if (code == 0) {
                    OfflineConferenceTime conferenceTimeInfo = (OfflineConferenceTime) info;
                    confTimeBeans.clear();

                    //主要是使用occupy
                    List<MeetingTime> time = conferenceTimeInfo.getConf_time_list().get(0).getTime();
                    // When the entry has no time list, confTimeBeans stays empty and
                    // offlineTimeEntity keeps whatever it held before.
                    if (time != null) {
                        offlineTimeEntity = conferenceTimeInfo.getConf_time_list().get(0);
                        for (MeetingTime value : time) {
                            ConferenceTime.ConfTimeBean timeBean = new ConferenceTime.ConfTimeBean();
                            timeBean.setTime_block_start(value.getUtc_start_time());
                            timeBean.setTime_block_end(value.getUtc_end_time());
                            timeBean.setCreator(value.getCreator());
                            timeBean.setCreator_email(value.getCreator_email());
                            timeBean.setReservation_id(value.getReservation_id());
                            timeBean.setType("occupy");
                            confTimeBeans.add(timeBean);
                        }
                    }
                    sortConferenceTime();
                    if (mScheduleMeetingTimeView != null)
                        mScheduleMeetingTimeView.onRefreshMeetingTime(confTimeBeans);

                } else {
                    if (mScheduleMeetingTimeView != null)
                        mScheduleMeetingTimeView.onFailed(ErrorCode.getError(mContext, code), code);
                }
            }
        });
    }


    /**
     * Sends a physical-room create or edit built by buildPhysicalRequestParameter. A set callback
     * receives only transport errors; success and server codes go to the view, with null as the
     * success result. hasScheduleRequest is not set here.
     */
    public void schedulePhysicalMeeting(final boolean isAdd, boolean isOnlyThis) {
        if (!NetWorkStatusHelper.isNetAvailable(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.schedule_meeting_network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mScheduleMeetingView != null)
            mScheduleMeetingView.showLoading();

        HttpManager.instance(mContext).scheduleConference(0, buildPhysicalRequestParameter(isAdd, isOnlyThis), new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(final String error) {
                if (mScheduleMeetingCallback != null) {
                    mScheduleMeetingCallback.onError(error);
                    return;
                }
                if (mScheduleMeetingView != null)
                    mScheduleMeetingView.onFailed(error, CODE_SCHEDULE_FAILED);
            }

            @Override
            public void onRequestSuccess(final Object info, final int code) {
                if (code == 0) {
                    if (mScheduleMeetingView != null)
                        mScheduleMeetingView.onScheduleSuccess(null);

                    // Statistics are counted after the view is told, and only for successful adds.
                    if (isAdd) {
                        StatisticsManager.instance(mContext).scheduleOfflineMeeting();
                        if (isScheduleFromChat) {
                            StatisticsManager.instance(mContext).createChatMeeting();
                        }
                    }
                } else {
                    if (mScheduleMeetingView != null) {
                        String message = "";
                        // -127 builds the same occupied-by text as scheduleMeeting; other codes
                        // use the generic error text.
                        if (code == -127) {
                            // 时间冲突
                            ScheduleResult scheduleResult = (ScheduleResult) info;
                            String creator = scheduleResult.getOccupy_info().getCreator();
                            UCMContactAccount account = ContactCache.newCache().getUcmAccountMap().get(creator);
                            String name = creator;
                            String number = "";
                            if (account != null) {
                                name = ContactHelper.fullName(account.getFirstName(), account.getLastName());
                                number = account.getExtension();
                            }
                            if (!TextUtils.isEmpty(name)) {
                                creator = name;
                            }

                            String creatorEmail = scheduleResult.getOccupy_info().getCreator_email();
                            StringBuilder builder = new StringBuilder();
                            if (!TextUtils.isEmpty(creator)) {
                                builder.append(creator);
                                if (!TextUtils.isEmpty(number) && !creator.equals(number)) {
                                    builder.append("(").append(number).append(")");
                                } else if (!TextUtils.isEmpty(creatorEmail)) {
                                    builder.append("(").append(creatorEmail).append(")");
                                }
                            }
                            creator = builder.toString();
                            L.d(TAG, "creator name: %s", creator);
                            message = String.format(mContext.getString(R.string.schedule_time_occupied_hint), creator);
                        }

                        mScheduleMeetingView.onFailed(TextUtils.isEmpty(message) ? ErrorCode.getError(mContext, code) : message, code);
                    }
                }
            }
        });
    }

    /**
     * Builds the physical reservation fields; as in buildRequestParameter, the checked slots must
     * be non-empty and in order. Times are sent only as chosen in the schedule's time zone, with
     * the zone itself validated by checkTimeZone.
     */
    private HashMap<String, String> buildPhysicalRequestParameter(boolean isAdd, boolean isOnlyThis) {
        List<TimeEntity> checkedTimes = ScheduleManager.newInstance().getCheckedTimes();
        String startDate = checkedTimes.get(0).getFullStartTime();
        String endDate = checkedTimes.get(checkedTimes.size() - 1).getFullEndTime();
        String conf_id = ScheduleParameter.newInstance().getConfId();
        String conf_name = ScheduleParameter.newInstance().getConfName();
        HashMap<String, String> parameter = new HashMap<>();

        String reservation_id = String.valueOf(System.currentTimeMillis());
        if (!isAdd && !isOnlyThis) {
            reservation_id = ScheduleManager.newInstance().getConferenceId();
        }

        String conferenceCycle = ScheduleParameter.newInstance().getConferenceCycle();
        conferenceCycle = getCycleType(conferenceCycle, startDate);
        parameter.put("action", isAdd ? "addPhysicalConferenceReservation" : (isOnlyThis ? "updateOncePhysicalConferenceReservation" : "updatePhysicalConferenceReservation"));
        parameter.put("reservation_id", reservation_id);
        parameter.put("conf_id", conf_id);
        parameter.put("conf_name", conf_name);
        parameter.put("subject", ScheduleParameter.newInstance().getConferenceTheme());
        parameter.put("description", ScheduleParameter.newInstance().getConferenceDesc());
        // An empty cycle is sent as "none".
        parameter.put("cycle", TextUtils.isEmpty(conferenceCycle) ? "none" : conferenceCycle);
        parameter.put("email_remind_time", String.valueOf(ScheduleParameter.newInstance().getEmailRemindDuration()));

        parameter.put("config_start_time", startDate);
        parameter.put("config_end_time", endDate);
        parameter.put("config_timezone", checkTimeZone());
        parameter.put("members", participants(reservation_id));

        // A single-occurrence edit overwrites the cycle with "none" and names the original
        // reservation.
        if (isOnlyThis) {
            parameter.put("cycle", "none");
            parameter.put("old_reservation_id", ScheduleManager.newInstance().getConferenceId());
        }

        if (HttpManager.instance(mContext).isUCMFp14()) {
            parameter.put("enable_remind", ScheduleParameter.newInstance().isEmailReminder() ? "yes" : "no");
            parameter.put("cycle_interval", String.valueOf(cycleInterval()));
        }

        L.d(TAG, "buildPhysicalRequestParameter: %s", new JSONObject(parameter));
        return parameter;
    }

    /**
     * Interval of the custom cycle, or 0 when none is set.
     */
    private int cycleInterval() {
        CustomCycle customCycle = ScheduleParameter.newInstance().getCustomCycle();
        if (customCycle != null) {
            return customCycle.getValue();
        }
        return 0;
    }
}
