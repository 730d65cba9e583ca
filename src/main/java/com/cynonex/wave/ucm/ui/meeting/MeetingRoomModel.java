/*
 * Fetches meeting room schedules for a time window from two sources, online conference rooms and
 * physical rooms, and reports them through OnMeetingRoomCallback. getAllMeetingRoom starts a
 * round. It clears mRequestQueue, advances mRound, sends one or both requests and records a
 * running Request for each source. Each reply first checks that its round is still current, then
 * normalizes its time lines and passes data and result code to checkResult, which reports once
 * every recorded request has ended. Normalizing splits daily meetings that cross midnight into an
 * extra next-day entry, sorts entries by start and, for online rooms, turns full-day blocks into
 * ordinary entries; static helpers build display text and picture addresses for physical rooms.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.bean.json.MeetingRoom;
import com.cynonex.wave.ucm.bean.json.MeetingTime;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomModel
{
    public static final String TAG = "MeetingRoomModel";
    /**
     * Minute-precision pattern used by crossDaysDailyMeeting and nextDay to parse and re-format
     * time strings; mDayFormat below keeps only the date part so two instants can be compared by
     * calendar day.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    SimpleDateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, added by nextDay.
     */
    long dayMillis = 24 * 60 * 60 * 1000;


    /**
     * onMeetingRoomList fires when all requests of a round have ended with at least one success,
     * onError fires when every visited request failed, and onAllConfMeeting is called only from
     * getAllConfMeeting.
     */
    public interface OnMeetingRoomCallback
    {
        void onMeetingRoomList(List<MeetingRoom> rooms, List<OfflineConferenceTime.OfflineTimeEntity> offlineTimes);

        void onError(String msg, int ret);

        void onAllConfMeeting(AllConferenceExtensionEntity entity);
    }

    OnMeetingRoomCallback mRoomCallBack;
    Context mContext;

    /**
     * Holds at most one Request per source tag for the current round, so it has one or two
     * entries; checkResult reads all of them to decide whether the round is finished.
     */
    Map<String, Request> mRequestQueue = new HashMap<>();
    /**
     * Counts getAllMeetingRoom calls; replies carrying an older value are ignored.
     */
    int mRound;

    /**
     * Both arguments are stored; with a null callback the model still fetches but reports nothing,
     * since every report checks mRoomCallBack first.
     */
    public MeetingRoomModel(Context context, OnMeetingRoomCallback onMeetingRoomCallback)
    {
        mRoomCallBack = onMeetingRoomCallback;
        mContext = context;

    }

    /**
     * 获取线上会议室
     */
    private void getOnlineMeetingRoom(String localStartTime, String localEndTime)
    {
        // Asks the server for every conference room's time list between the two local time
        // strings, which are passed through unchanged.
        Map<String, String> param = new HashMap<>();
        param.put("action", "listAllConfTimeListByDay");
        param.put("starttime", localStartTime);
        param.put("endtime", localEndTime);
        L.d_debug(TAG, "getOnlineMeetingRoom param: %s", GsonUtil.toJson(param));
        // Captures the round at send time; both reply paths compare it with mRound and drop the
        // reply if getAllMeetingRoom has been called again since.
        final int round = mRound;
        HttpManager.instance(mContext).getPublicMeetingRoom(0, param, new HttpManager.ObjectRequestResult()
        {
            @Override
            public void onRequestSuccess(Object response, int ret)
            {
                if (round != mRound) return;
                L.i(MeetingRoomModel.TAG, "getMeetingRoom code: %d", ret);
                // A nonzero ret, a missing response object, a missing conf_time_list or a JSON
                // error each report code 3 for the online source instead of the server's own code.
                if (ret == 0)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        JSONObject data = jsonObject.optJSONObject("response");
                        if (data != null)
                        {
                            JSONArray rooms = data.optJSONArray("conf_time_list");
                            if (rooms != null)
                            {
                                String roomsJsonString = rooms.toString();
                                // The parsed rooms are rewritten in place by formatTimeLines
                                // before being stored as this source's data.
                                List<MeetingRoom> meetingRooms = IMJSONHelper.toList(roomsJsonString, MeetingRoom.class);
                                L.i(MeetingRoomModel.TAG, "rooms size : %d", meetingRooms.size());
                                formatTimeLines(meetingRooms);
                                checkResult(Request.Tag.ONLINE, meetingRooms, ret);
                            }
                            else
                            {
                                checkResult(Request.Tag.ONLINE, null, 3);
                            }
                        }
                        else
                        {
                            checkResult(Request.Tag.ONLINE, null, 3);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        checkResult(Request.Tag.ONLINE, null, 3);
                    }
                }
                else
                {
                    checkResult(Request.Tag.ONLINE, null, 3);
                }
            }

            @Override
            public void onRequestError(String error)
            {
                if (round != mRound) return;
                checkResult(Request.Tag.ONLINE, null, 3);
            }
        });

    }

    /**
     * 获取线下会议室
     */
    private void getOfflineMeetingRoom(String localStartTime, String localEndTime)
    {
        L.d(MeetingRoomModel.TAG, "getOfflineMeetingRoom");
        final int round = mRound;
        // The reply is cast directly to OfflineConferenceTime. Unlike the online path, a nonzero
        // ret is passed to checkResult as received, while a transport error still maps to 3.
        HttpManager.instance(mContext).getListPhysicalConfTimeInfo(0, "", localStartTime, localEndTime, new HttpManager.ObjectRequestResult()
        {
            @Override
            public void onRequestSuccess(Object response, int ret)
            {
                if (round != mRound) return;
                if (ret == 0)
                {
                    List<OfflineConferenceTime.OfflineTimeEntity> rooms = ((OfflineConferenceTime) response).getConf_time_list();
                    formatOfflineTimeLines(rooms);
                    L.d_debug(TAG, "offline meeting room: %s", GsonUtil.toJson(response));
                    checkResult(Request.Tag.OFFLINE, rooms, ret);
                }
                else
                {
                    checkResult(Request.Tag.OFFLINE, null, ret);
                }
            }

            @Override
            public void onRequestError(String error)
            {
                if (round != mRound) return;
                checkResult(Request.Tag.OFFLINE, null, 3);
            }
        });
    }


    /**
     * Mode 0 queries both sources, 1 only online, 2 only offline; any other mode sends nothing and
     * leaves the queue empty, so no callback follows.
     */
    public void getAllMeetingRoom(int mode, String localStartTime, String localEndTime)
    {
        // Clearing and advancing mRound drop requests from an earlier call, so their late replies
        // are ignored and do not change the state of the new round.
        mRequestQueue.clear();
        mRound++;
        if (mode == 0)
        {
            getOnlineMeetingRoom(localStartTime, localEndTime);
            getOfflineMeetingRoom(localStartTime, localEndTime);
            // Entries are registered right after the requests are sent; checkResult only waits on
            // tags present in the queue.
            Request request = new Request<>();
            request.status = Request.State.running;
            request.requestTag = Request.Tag.ONLINE;
            mRequestQueue.put(Request.Tag.ONLINE, request);

            request = new Request<>();
            request.status = Request.State.running;
            request.requestTag = Request.Tag.OFFLINE;
            mRequestQueue.put(Request.Tag.OFFLINE, request);
        }
        if (mode == 1)
        {
            getOnlineMeetingRoom(localStartTime, localEndTime);
            Request request = new Request<>();
            request.status = Request.State.running;
            request.requestTag = Request.Tag.ONLINE;
            mRequestQueue.put(Request.Tag.ONLINE, request);
        }
        if (mode == 2)
        {
            getOfflineMeetingRoom(localStartTime, localEndTime);
            Request request = new Request<>();
            request.status = Request.State.running;
            request.requestTag = Request.Tag.OFFLINE;
            mRequestQueue.put(Request.Tag.OFFLINE, request);
        }

    }

    /**
     * Marks the replying source as ended with its data and code, then scans every queued request.
     * The round is complete only when all entries have ended, and the scan stops at the first
     * running one. isFailed stays true only while every visited entry has a nonzero ret. Example:
     * in mode 0, online ending with 3 and offline with 0 gives onMeetingRoomList an empty online
     * list plus the offline rooms; if both fail, onError gets the ret of the last entry visited.
     */
    private <T> void checkResult(String tag, List<T> list, int ret)
    {
        Request request = mRequestQueue.get(tag);
        // A reply whose tag is not in the queue stores nothing but still triggers the scan of the
        // others.
        if (request != null)
        {
            request.ret = ret;
            request.data = list;
            request.status = Request.State.end;
        }
        ArrayList<Request> requestList = new ArrayList<>(mRequestQueue.values());

        boolean isComplete = true;
        boolean isFailed = true;
        int failedRet = 0;
        List<MeetingRoom> resultOnlineData = new ArrayList<>();
        List<OfflineConferenceTime.OfflineTimeEntity> resultOfflineData = new ArrayList<>();
        for (Request entry : requestList)
        {
            // A failed source carries null data and adds nothing, so the merged lists can be empty
            // but are never null.
            if (entry.data != null)
            {
                if (Request.Tag.ONLINE.equals(entry.requestTag))
                {
                    resultOnlineData.addAll(entry.data);
                }
                if (Request.Tag.OFFLINE.equals(entry.requestTag))
                {
                    resultOfflineData.addAll(entry.data);
                }
            }

            failedRet = entry.ret;
            if (isFailed && failedRet != 0)
            {
                isFailed = true;
            }
            else
            {
                isFailed = false;
            }
            // Checked after the failure update, so reaching a running entry ends the loop and
            // suppresses any report.
            if (entry.status != Request.State.end)
            {
                isComplete = false;
                break;
            }
        }
        L.d(TAG, "checkResult: isComplete: %b, isFailed: %b", isComplete, isFailed);
        if (isComplete && mRoomCallBack != null)
        {
            if (isFailed)
            {
                mRoomCallBack.onError(ErrorCode.getError(mContext, failedRet), failedRet);
            }
            else
            {
                mRoomCallBack.onMeetingRoomList(resultOnlineData, resultOfflineData);
            }
        }
    }

    /**
     * Not tied to rounds: replies are never compared with mRound. A nonzero ret or a transport
     * error delivers a newly constructed AllConferenceExtensionEntity through onAllConfMeeting
     * instead of calling onError.
     */
    public void getAllConfMeeting()
    {
        HttpManager.instance(mContext).getAllConferenceExtension(0, new HttpManager.ObjectRequestResult()
        {
            @Override
            public void onRequestSuccess(Object response, int ret)
            {
                if (mRoomCallBack != null)
                {
                    if (ret == 0)
                    {
                        mRoomCallBack.onAllConfMeeting((AllConferenceExtensionEntity) response);
                    }
                    else
                    {
                        mRoomCallBack.onAllConfMeeting(new AllConferenceExtensionEntity());
                    }
                }
            }

            @Override
            public void onRequestError(String error)
            {
                if (mRoomCallBack != null)
                {
                    mRoomCallBack.onAllConfMeeting(new AllConferenceExtensionEntity());
                }
            }
        });
    }

    /**
     * For each online room it adds next-day copies of midnight-crossing daily meetings, sorts
     * ordinary times by start, then converts full-day blocks into ordinary entries with timeType
     * 1. When the room already has ordinary times, a block is converted only if its
     * getFullStartTime lies outside every ordinary entry, with bounds inclusive; for example, a
     * block starting exactly at an entry's end time counts as covered and is dropped.
     */
    private void formatTimeLines(List<MeetingRoom> rooms)
    {
        for (int i = 0; i < rooms.size(); i++)
        {
            //增加每日会议
            crossDaysDailyMeeting(rooms.get(i).getTimes());
            ArrayList<MeetingTime> fullTime = rooms.get(i).getFull_time();
            ArrayList<MeetingTime> times = rooms.get(i).getTimes();

            boolean hasFullTime = fullTime.size() > 0;
            // Read after the daily copies are appended, so those copies take part in both the sort
            // and the overlap test.
            boolean hasTimes = times.size() > 0;

            if (hasTimes)
            {
                //普通循环会议
                times.sort(Comparator.comparingLong(MeetingTime::getStartTime));
            }

            //把全天会议转化为普通会议
            if (hasFullTime)
            {
                ArrayList<MeetingTime> temp = new ArrayList<>();

                if (hasTimes)
                {
                    for (int k = 0; k < fullTime.size(); k++)
                    {
                        MeetingTime full_time = fullTime.get(k);
                        long fullStartTime = full_time.getFullStartTime();
                        boolean hasOverlap = false;
                        for (int j = 0; j < times.size(); j++)
                        {
                            long startTime = times.get(j).getStartTime();
                            long endTime = times.get(j).getEndTime();
                            if (fullStartTime >= startTime && fullStartTime <= endTime)
                            {
                                hasOverlap = true;
                                break;
                            }
                        }
                        L.i(TAG, "hasOverlap: %b", hasOverlap);

                        //全天会议开始时间块在任何普通会议都未覆盖
                        if (!hasOverlap)
                        {
                            MeetingTime meetingTime = new MeetingTime();
                            meetingTime.setUtc_start_time(full_time.getFull_time_block_start());
                            meetingTime.setUtc_end_time(full_time.getFull_time_block_end());
                            meetingTime.setTimeType(1);
                            temp.add(meetingTime);
                        }
                    }
                }
                else
                {
                    //把全天会议块转换为普通会议
                    for (MeetingTime fullItem : fullTime)
                    {
                        MeetingTime meetingTime = new MeetingTime();
                        meetingTime.setUtc_start_time(fullItem.getFull_time_block_start());
                        meetingTime.setUtc_end_time(fullItem.getFull_time_block_end());
                        meetingTime.setTimeType(1);
                        temp.add(meetingTime);
                    }
                }

                L.i(TAG, "temp size: %d", temp.size());
                // Converted blocks are appended after the sort, so they sit at the end of the list
                // rather than in start-time order.
                if (temp.size() > 0)
                {
                    rooms.get(i).getTimes().addAll(temp);
                }
            }
        }
        L.i(TAG, "rooms: %s", GsonUtil.toJson(rooms));
    }

    /**
     * Applies the daily split and the sort by start to physical rooms; no full-day block
     * conversion happens on this path.
     */
    private void formatOfflineTimeLines(List<OfflineConferenceTime.OfflineTimeEntity> rooms)
    {
        for (int i = 0; i < rooms.size(); i++)
        {
            //增加每日会议
            crossDaysDailyMeeting(rooms.get(i).getTime());
            // This sorts the room's own list in place.
            List<MeetingTime> times = rooms.get(i).getTime();

            boolean hasTimes = times.size() > 0;

            if (hasTimes)
            {
                //普通循环会议
                times.sort(Comparator.comparingLong(MeetingTime::getStartTime));
            }
        }
        L.i(TAG, "rooms: %s", rooms.size());
    }

    /**
     * Delegates to the list overload, which returns an empty string for a null list and otherwise
     * the text built by MeetingFactory.facilityFactory.
     */
    public static CharSequence getFacility(Context context, OfflineConferenceTime.OfflineTimeEntity room)
    {
        return getFacility(context, room.getFacilities());
    }

    public static CharSequence getFacility(Context context, List<OfflineConferenceTime.Facility> facilities)
    {
        if (facilities == null)
        {
            return "";
        }
        else
        {
            return MeetingFactory.facilityFactory(context, facilities);
        }
    }

    /**
     * Joins building name and floor with a hyphen: name A and floor 3 give A-3, an empty floor
     * leaves just the name, and a null room gives an empty string.
     */
    public static CharSequence getLocation(OfflineConferenceTime.OfflineTimeEntity room)
    {
        if (room == null)
            return "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(room.getBuilding_name());
        if (!TextUtils.isEmpty(room.getBuilding_floor()))
        {
            stringBuilder.append("-");
            stringBuilder.append(room.getBuilding_floor());
        }
        return stringBuilder;
    }

    /**
     * Applies the same joining rule as the room overload, for callers holding the two strings
     * separately.
     */
    public static CharSequence getLocation(String building_name, String building_floor)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(building_name);
        if (!TextUtils.isEmpty(building_floor))
        {
            stringBuilder.append("-");
            stringBuilder.append(building_floor);
        }
        return stringBuilder;
    }

    public static String offlineMeetingImage(Context context, OfflineConferenceTime.OfflineTimeEntity room, boolean isListIcon)
    {
        String conf_picture_preview;
        if (isListIcon)
        {
            conf_picture_preview = room.getConf_picture_preview();
        }
        else
        {
            conf_picture_preview = room.getConf_picture();
        }

        if (isListIcon && TextUtils.isEmpty(conf_picture_preview))
        {
            conf_picture_preview = room.getConf_picture();
        }

        if (TextUtils.isEmpty(conf_picture_preview))
        {
            return "";
        }

        String server = HttpManager.instance(context).getServer(0);
        String imgAddress;
        if (server.startsWith("https://") || server.startsWith("http://"))
        {
            imgAddress = server + "/images/conf_info/" + conf_picture_preview;
        }
        else
        {
            imgAddress = "https://" + server + "/images/conf_info/" + conf_picture_preview;
        }

        L.d_debug(TAG, "imgAddress: %s", imgAddress);
        return imgAddress;
    }


    /**
     * For each DAILY entry, converts its UTC start and end to local minute strings and compares
     * their calendar days. When they differ, as for a meeting from 23:00 to 01:00 local, it
     * appends a copy with the same type, cycle, reservation and creator fields, whose start, end
     * and full-day block times are each moved one day later by nextDay. Copies are added after the
     * loop, which rereads times.size(), so they are never visited; a ParseException on any entry
     * skips the addAll, leaving the list without copies.
     */
    private void crossDaysDailyMeeting(List<MeetingTime> times)
    {

        try
        {
            List<MeetingTime> temp = new ArrayList<>();

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            for (int j = 0; j < times.size(); j++)
            {
                MeetingTime meetingTime = times.get(j);
                if ("DAILY".equals(meetingTime.getCycle()))
                {
                    //跨天的每日会议, 拆分为当天和第二天
                    String startTime = TimeUtil.toLocalTime(meetingTime.getUtc_start_time(), "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
                    String endTime = TimeUtil.toLocalTime(meetingTime.getUtc_end_time(), "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
                    java.util.Date startDate = mDateFormat.parse(startTime);
                    java.util.Date endDate = mDateFormat.parse(endTime);

                    if (startDate != null && endDate != null)
                    {
                        String beginDay = mDayFormat.format(startDate);
                        String endDay = mDayFormat.format(endDate);
                        L.d(TAG, "beginDay: %s", beginDay);
                        L.d(TAG, "endDay: %s", endDay);

                        //跨天会议
                        if (!beginDay.equals(endDay))
                        {
                            MeetingTime item = new MeetingTime();
                            item.setTimeType(meetingTime.getTimeType());
                            item.setCycle(meetingTime.getCycle());
                            item.setReservation_id(meetingTime.getReservation_id());
                            item.setCreator(meetingTime.getCreator());
                            item.setCreator_email(meetingTime.getCreator_email());
                            //开始时间+1天后
                            item.setUtc_start_time(nextDay(meetingTime.getUtc_start_time()));
                            //结束时间+1天后
                            item.setUtc_end_time(nextDay(meetingTime.getUtc_end_time()));

                            item.setFull_time_block_start(nextDay(meetingTime.getFull_time_block_start()));
                            item.setFull_time_block_end(nextDay(meetingTime.getFull_time_block_end()));
                            temp.add(item);
                        }
                    }
                }
            }
            times.addAll(temp);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * sourceTime +1天时间
     * 返回 yyyy-MM-dd HH:mm
     *
     * @param sourceTime yyyy-MM-dd HH:mm
     * @return sourceTime + 1day
     */
    private String nextDay(String sourceTime)
    {
        try
        {
            // Null, empty or unparseable input is returned unchanged instead of throwing, so
            // callers can pass absent block times.
            if (!TextUtils.isEmpty(sourceTime))
            {
                java.util.Date temp = mDateFormat.parse(sourceTime);
                if (temp != null)
                {
                    // Adds a fixed 86,400,000 ms to the parsed instant and formats it back with
                    // the same pattern, so 23:00 becomes 23:00 on the following day.
                    long nextDay = temp.getTime() + dayMillis;
                    java.util.Date nextDayDate = new Date(nextDay);
                    String nextDayTime = mDateFormat.format(nextDayDate);
                    L.d(TAG, "sourceTime: %s, nextDayTime: %s", sourceTime, nextDayTime);
                    return nextDayTime;
                }
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return sourceTime;
    }


    /**
     * Bookkeeping for one source in one round: status, result code, source tag and received list,
     * written and read by checkResult.
     */
    public static class Request<T>
    {
        /**
         * These annotation types only hold constants; their fields are implicitly public static
         * final.
         */
        @interface State
        {
            int running = 1;
            int end = 2;
        }

        @interface Tag
        {
            String ONLINE = "online";
            String OFFLINE = "offline";
        }

        /**
         * Starts at 0; getAllMeetingRoom sets running and checkResult sets end.
         */
        private int status;
        private int ret;
        private String requestTag;
        private List<T> data;
    }
}
