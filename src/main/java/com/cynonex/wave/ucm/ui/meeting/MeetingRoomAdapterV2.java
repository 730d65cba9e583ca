/*
 * Shows a mixed list of online meeting rooms (MeetingRoom) and offline room schedule entries
 * (OfflineTimeEntity) in a RecyclerView, picking a row layout from each item's runtime class.
 * onBindViewHolder sends each row to offlineMeeting or onlineMeeting, which fill in the name,
 * status text, colour and icon, and a TimeLineView built by turning each UTC time slot into a
 * local "yyyy-MM-dd HH:mm" string. State set through the setters (timeDate, isHour24,
 * showTimeLine, hiddenOfflineType, checked ids) is read only at bind time, and the adapter never
 * calls notify itself, so callers must refresh it after changing that state. Row and detail clicks
 * report the position captured at bind time, and image clicks open a viewer.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cynonex.wave.ucm.bean.json.MeetingRoom;
import com.cynonex.wave.ucm.bean.json.MeetingTime;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wave.ucm.view.TimeLineView;
import com.cynonex.wavesdk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Row type is chosen per item: OfflineTimeEntity gets the offline layout, and every other object
 * is treated as a MeetingRoom and cast to it when bound.
 */
public class MeetingRoomAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "MeetingRoomAdapterV2";

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Holds the caller's list reference, not a copy, so changes the caller makes to it show up
     * only after the caller notifies the adapter.
     */
    List<Object> mData;

    /**
     * Conference ids of offline rooms that get the checked mark and frame. Compared with
     * getConf_id() on each offline bind.
     */
    List<String> mCheckedMeetingIds = new ArrayList<>();

    public static final int ONLINE_MEETING = 0;
    public static final int OFFLINE_MEETING = 1;

    /**
     * Selects the "24" or "12" time style passed to every TimeLineView.
     */
    boolean isHour24;
    /**
     * When false, offline rows hide their timeline, status text and status icon, and skip all
     * disable-window and status work.
     */
    boolean showTimeLine;
    /**
     * The day shown on the timelines. dateBeginTime and dateEndTime format it, so it must be set
     * before an offline row with disable times is bound while showTimeLine is true.
     */
    Date timeDate;
    /**
     * When true, no offline row shows its "offline rooms" section header.
     */
    boolean hiddenOfflineType;

    /**
     * dateFormat keeps only the day part of timeDate. timeFormat parses the minute-precision local
     * strings that TimeUtil.toLocalTime produces with the same pattern, in the device's default
     * time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public MeetingRoomAdapterV2(Context context, List<Object> data) {
        this.mContext = context;
        this.mData = data;
        mInflater = LayoutInflater.from(context);
    }

    public void setShowTimeLine(boolean showTimeLine) {
        this.showTimeLine = showTimeLine;
    }

    public void setHour24(boolean hour24) {
        this.isHour24 = hour24;
    }

    public void setTimeDate(Date timeDate) {
        this.timeDate = timeDate;
    }

    public void setHiddenOfflineType(boolean hiddenOfflineType) {
        this.hiddenOfflineType = hiddenOfflineType;
    }

    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    OnItemDetailClickListener onItemDetailClickListener;

    public void setOnItemDetailClickListener(OnItemDetailClickListener onItemDetailClickListener) {
        this.onItemDetailClickListener = onItemDetailClickListener;
    }

    /**
     * Copies the ids into the adapter's own list, so later edits to checkedList have no effect. A
     * list with duplicates works the same as one without. The marks change only when rows are
     * rebound.
     */
    public void updateCheckedIds(List<String> checkedList) {
        mCheckedMeetingIds.clear();
        mCheckedMeetingIds.addAll(checkedList);
    }

    public Object getItem(int index) {
        return mData.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mData.get(position);
        // Any item that is not an OfflineTimeEntity counts as ONLINE_MEETING, so only these two
        // types ever reach onCreateViewHolder.
        return item instanceof OfflineConferenceTime.OfflineTimeEntity ? OFFLINE_MEETING : ONLINE_MEETING;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == OFFLINE_MEETING) {
            View v = mInflater.inflate(R.layout.item_meeting_offline_room, parent, false);
            return new OfflineMeetingViewHolder(v);
        }

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = mInflater.inflate(R.layout.item_meeting_public_room, parent, false);
        return new MeetingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding if the position is outside the current data size.
        if (position >= getItemCount()) {
            return;
        }

        final int itemViewType = getItemViewType(position);
        if (itemViewType == OFFLINE_MEETING) {
            offlineMeeting(holder, mData.get(position), position);
        } else {
            onlineMeeting(holder, mData.get(position), position);
        }
    }

    /**
     * Fills an offline row. Every visibility is set explicitly on each bind so a recycled holder
     * keeps nothing from the item it showed before.
     */
    private void offlineMeeting(RecyclerView.ViewHolder holder, Object object, int position) {
        final OfflineMeetingViewHolder offlineHolder = (OfflineMeetingViewHolder) holder;
        OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity = (OfflineConferenceTime.OfflineTimeEntity) object;

        offlineHolder.meetingNameTv.setText(offlineTimeEntity.getConf_name());
        final CharSequence location = MeetingRoomModel.getLocation(offlineTimeEntity);
        final CharSequence facility = getFacilities(offlineTimeEntity);

        offlineHolder.meetingLocationTv.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        offlineHolder.meetingLocationTv.setText(location);

        // Capacity shows only when it is non-empty and not the literal "0". The text is still set
        // when hidden.
        final boolean visibleCapacity = !TextUtils.isEmpty(offlineTimeEntity.getMember_capacity())
                && !"0".equals(offlineTimeEntity.getMember_capacity());
        offlineHolder.meetingCapacityTv.setVisibility(visibleCapacity ? View.VISIBLE : View.GONE);
        offlineHolder.meetingCapacityTv.setText(offlineTimeEntity.getMember_capacity());

        offlineHolder.meetingFacilityTv.setVisibility(TextUtils.isEmpty(facility) ? View.GONE : View.VISIBLE);
        offlineHolder.meetingFacilityTv.setText(facility);

        // The true flag is passed here, while the image preview click passes false for the same
        // entity.
        final String meetingImgUrl = MeetingRoomModel.
                offlineMeetingImage(mContext, offlineTimeEntity, true);
        if (!TextUtils.isEmpty(meetingImgUrl)) {
            Glide.with(offlineHolder.meetingImg)
                    .load(meetingImgUrl)
                    .placeholder(R.mipmap.ic_meeting_office_default_img)
                    .into(offlineHolder.meetingImg);
        } else {
            // Sets the default image directly when there is no URL, so a recycled row does not
            // keep the previous room's picture.
            offlineHolder.meetingImg.setImageResource(R.mipmap.ic_meeting_office_default_img);
        }

        // The section header and the item divider are mutually exclusive: the first offline row in
        // a run shows the header and no divider.
        offlineHolder.meetingTypeTv.setVisibility(showOfflineType(position) ? View.VISIBLE : View.GONE);
        offlineHolder.itemDividerLine.setVisibility(showOfflineType(position) ? View.GONE : View.VISIBLE);
        offlineHolder.horizontalLine.setVisibility(showTimeLine ? View.VISIBLE : View.GONE);
        offlineHolder.timeLineView.setVisibility(showTimeLine ? View.VISIBLE : View.GONE);
        offlineHolder.meetingStatusTv.setVisibility(showTimeLine ? View.VISIBLE : View.GONE);
        offlineHolder.meetingStatusView.setVisibility(showTimeLine ? View.VISIBLE : View.GONE);

        // Date and style are pushed even when the timeline is hidden, so they are already current
        // if showTimeLine is turned on later.
        offlineHolder.timeLineView.setTimeDate(timeDate);
        offlineHolder.timeLineView.setTimeStyle(isHour24 ? "24" : "12");
        if (showTimeLine) {
            offlineHolder.timeLineView.setTimeLines(getOfflineTimeLine(offlineTimeEntity), disableTime(offlineTimeEntity));
            offlineHolder.meetingStatusTv.setText(getOfficeMeetingStatus(offlineTimeEntity));
            offlineHolder.meetingStatusTv.setTextColor(getOfficeStatusTextColor(offlineTimeEntity));
            offlineHolder.meetingStatusView.setImageResource(getOfficeStatusImageRes(offlineTimeEntity));
            // Hides the status icon while the current time is inside the disable window. This
            // overrides the visibility set from showTimeLine above.
            offlineHolder.meetingStatusView.setVisibility(isDisableTime(offlineTimeEntity) ? View.GONE : View.VISIBLE);
        }

        // Listeners capture the position at bind time. If items move without a rebind, callbacks
        // report the old index.
        offlineHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
        offlineHolder.meetingDetail.setOnClickListener(new OnItemDetailClickImpl(position));
        offlineHolder.meetingDetail.setVisibility(enableViewDetail(offlineTimeEntity) ? View.VISIBLE : View.GONE);
        offlineHolder.meetingChecked.setVisibility(mCheckedMeetingIds.contains(offlineTimeEntity.getConf_id()) ?
                View.VISIBLE : View.GONE);
        offlineHolder.meetingCheckedFrame.setVisibility(mCheckedMeetingIds.contains(offlineTimeEntity.getConf_id()) ?
                View.VISIBLE : View.GONE);
        offlineHolder.meetingImg.setOnClickListener(new OnImgPreviewClickImpl(offlineTimeEntity));
    }

    /**
     * The detail button appears when either a location or a facility text exists. It uses the same
     * helpers as the row text, so the button matches what those fields show.
     */
    private boolean enableViewDetail(OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity) {
        final CharSequence location = MeetingRoomModel.getLocation(offlineTimeEntity);
        final CharSequence facility = MeetingRoomModel.getFacility(mContext, offlineTimeEntity);

        return !TextUtils.isEmpty(location) || !TextUtils.isEmpty(facility);
    }

    /**
     * True only while the current time is strictly between the start and end of the disable window
     * that falls on timeDate's day. A parse failure turns a bound into the current time through
     * toMillis.
     */
    private boolean isDisableTime(OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity) {
        final TimeLineView.TimeLine timeLine = disableTime(offlineTimeEntity);

        if (timeLine == null) {
            return false;
        }

        final long startTime = toMillis(timeLine.startTime);
        final long endTime = toMillis(timeLine.endTime);
        final long nowTime = System.currentTimeMillis();

        return nowTime > startTime && nowTime < endTime;
    }

    /**
     * Builds the disabled-period segment, tagged with timeType 2, only if the local window
     * overlaps timeDate's day. That happens when it starts inside the day, ends inside the day, or
     * spans the whole day. Example: a window from 22:00 the day before to 01:00 on the day counts
     * because 01:00 lies between 00:00 and 23:59. All comparisons are strict, so a bound exactly
     * at 00:00 or 23:59 satisfies none of the three tests.
     */
    private TimeLineView.TimeLine disableTime(OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity) {
        final String startTime = offlineTimeEntity.getDisable_starttime();
        final String endTime = offlineTimeEntity.getDisable_endtime();
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return null;
        }

        final String localStartTime = TimeUtil.toLocalTime(startTime, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
        final String localEndTime = TimeUtil.toLocalTime(endTime, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
        final long startTimeLong = toMillis(localStartTime);
        final long endTimeLong = toMillis(localEndTime);
        final long minuteStartTime = dateBeginTime();
        final long minuteEndTime = dateEndTime();

        TimeLineView.TimeLine timeLine = null;
        if ((startTimeLong > minuteStartTime && startTimeLong < minuteEndTime) ||
                (endTimeLong > minuteStartTime && endTimeLong < minuteEndTime) ||
                (startTimeLong < minuteStartTime && endTimeLong > minuteEndTime)) {
            timeLine = new TimeLineView.TimeLine();
            timeLine.startTime = localStartTime;
            timeLine.endTime = localEndTime;
            timeLine.timeType = 2;
        }

        return timeLine;
    }

    /**
     * Parses a local "yyyy-MM-dd HH:mm" string in the default zone. On a ParseException or a null
     * result it returns the current time, so bad input acts as "now" instead of failing.
     */
    public long toMillis(String startTime) {
        try {
            final Date date = timeFormat.parse(startTime);
            if (date != null) {
                return date.getTime();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return System.currentTimeMillis();
    }

    /**
     * Midnight at the start of timeDate's day in the default zone. It is found by formatting the
     * day and parsing it again with "00:00" appended. Falls back to the current time if parsing
     * fails.
     */
    public long dateBeginTime() {
        final String todayDate = dateFormat.format(timeDate);
        final String todayDateMinuteStartTime = todayDate + " " + "00:00";
        try {
            final Date date = timeFormat.parse(todayDateMinuteStartTime);
            if (date != null) {
                return date.getTime();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return System.currentTimeMillis();
    }

    /**
     * Start of the last minute (23:59) of timeDate's day. For a timeDate at 15:30 this parses the
     * same day plus " 23:59". Times in the final minute are therefore past this bound.
     */
    public long dateEndTime() {
        final String todayDate = dateFormat.format(timeDate);
        final String todayDateMinuteEndTime = todayDate + " " + "23:59";
        try {
            final Date date = timeFormat.parse(todayDateMinuteEndTime);
            if (date != null) {
                return date.getTime();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return System.currentTimeMillis();
    }

    /**
     * Turns each scheduled slot of an offline room into a local-time TimeLine that keeps the
     * slot's timeType. Slots missing either UTC bound are skipped, so the list can be shorter than
     * getTime() or empty.
     */
    private ArrayList<TimeLineView.TimeLine> getOfflineTimeLine(OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity) {
        ArrayList<TimeLineView.TimeLine> list = new ArrayList<>();

        for (int i = 0; i < offlineTimeEntity.getTime().size(); i++) {
            final MeetingTime meetingTime = offlineTimeEntity.getTime().get(i);
            final String startTime = meetingTime.getUtc_start_time();
            final String endTime = meetingTime.getUtc_end_time();
            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                continue;
            }

            final TimeLineView.TimeLine timeLine = new TimeLineView.TimeLine();

            final String localStartTime = TimeUtil.toLocalTime(startTime, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
            final String localEndTime = TimeUtil.toLocalTime(endTime, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());

            timeLine.startTime = localStartTime;
            timeLine.endTime = localEndTime;
            timeLine.timeType = meetingTime.getTimeType();

            list.add(timeLine);
        }

        return list;
    }

    /**
     * Shows the offline header on the first offline row of a run. Example: for [room, room,
     * offline, offline], only index 2 qualifies, since its previous item is a MeetingRoom and
     * index 3's is not.
     */
    private boolean showOfflineType(int position) {
        if (hiddenOfflineType) {
            return false;
        }

        // 当前位置为0 || 上一条数据是线上会议室. 则显示。
        if(position == 0) {
            return true;
        }

        return mData.get(position - 1) instanceof MeetingRoom;
    }

    private CharSequence getFacilities(OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity) {
        return MeetingRoomModel.getFacility(mContext, offlineTimeEntity);
    }
    /**
     * Fills an online row: icon, optional type header, name and number, PIN lock, status, and a
     * timeline of the room's booked slots.
     */
    private void onlineMeeting(RecyclerView.ViewHolder holder, Object object, int position) {
        final MeetingViewHolder meetingViewHolder = (MeetingViewHolder) holder;
        final MeetingRoom meetingRoom = (MeetingRoom) object;

        final boolean showType = showType(position, meetingRoom);
        meetingViewHolder.meetingIconIv.setImageResource(getMeetingIcon(meetingRoom));
        meetingViewHolder.meetingTypeTv.setVisibility(showType ? View.VISIBLE : View.GONE);
        // Sets the same visibility twice; the second call has no extra effect.
        meetingViewHolder.meetingTypeTv.setVisibility(showType ? View.VISIBLE : View.GONE);
        meetingViewHolder.meetingTypeTv.setText(getMeetingType(position));

        final String conferenceName = meetingRoom.getConf_name();
        final String meetingNumber = meetingRoom.getConf_number();
        // Shows "Name (number)" when a name exists, for example "Board (6000)", and otherwise the
        // number alone.
        final String showText = !TextUtils.isEmpty(conferenceName) ?
                String.format("%s (%s)", conferenceName, meetingNumber) : meetingNumber;
        final boolean enablePin = "yes".equals(meetingRoom.getPincode());
        meetingViewHolder.meetingLockIv.setVisibility(enablePin ? View.VISIBLE : View.GONE);
        // Changes the TextView's own Paint, so the bold setting stays on the recycled view.
        meetingViewHolder.meetingNumberTv.getPaint().setFakeBoldText(true);
        meetingViewHolder.meetingNumberTv.setText(showText);
        meetingViewHolder.meetingStatusIv.setImageResource(getStatusImageRes(meetingRoom));
        meetingViewHolder.meetingStatusTv.setText(getMeetingStatus(meetingRoom));
        meetingViewHolder.meetingStatusTv.setTextColor(getStatusTextColor(meetingRoom));

        meetingViewHolder.timeLineView.setTimeDate(timeDate);
        meetingViewHolder.timeLineView.setTimeStyle(isHour24 ? "24" : "12");
        meetingViewHolder.timeLineView.setTimeLines(getTimeLines(meetingRoom.getTimes()));

        // The first row has no divider above it.
        meetingViewHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        meetingViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    /**
     * When isOnlyAudio(0) is true, every room gets the video list icon. Otherwise conf_type
     * "audio" picks the audio icon and any other value picks video.
     */
    private int getMeetingIcon(MeetingRoom meetingRoom) {
        final boolean isOnlyAudio = HttpManager.instance(mContext).isOnlyAudio(0);
        if (isOnlyAudio) {
            return R.mipmap.ic_contacts_details_meeting_video_list;
        }

        return "audio".equals(meetingRoom.getConf_type()) ?
                R.mipmap.ic_contacts_details_meeting_audio_list : R.mipmap.ic_contacts_details_meeting_video_list;
    }

    /**
     * Same UTC-to-local conversion as getOfflineTimeLine, applied to an online room's times. Slots
     * with an empty bound are dropped.
     */
    private ArrayList<TimeLineView.TimeLine> getTimeLines(List<MeetingTime> list) {
        ArrayList<TimeLineView.TimeLine> arrayList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            final MeetingTime meetingTime = list.get(i);
            final String startTime = meetingTime.getUtc_start_time();
            final String endTime = meetingTime.getUtc_end_time();

            if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
                continue;
            }

            final TimeLineView.TimeLine timeLine = new TimeLineView.TimeLine();

            final String localStartTime = TimeUtil.toLocalTime(startTime, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());
            final String localEndTime = TimeUtil.toLocalTime(endTime, "yyyy-MM-dd HH:mm", TimeUtil.defaultTimeZone());

            timeLine.startTime = localStartTime;
            timeLine.endTime = localEndTime;
            timeLine.timeType = meetingTime.getTimeType();

            arrayList.add(timeLine);
        }

        return arrayList;
    }

    /**
     * Header text for online rows. isUCMFp10 wins first, then isOnlyAudio(0). Otherwise position 0
     * is labelled video and every later header audio, which assumes video rooms come first in the
     * list.
     */
    private String getMeetingType(int position) {
        if (HttpManager.instance(mContext).isUCMFp10()) {
            return mContext.getString(R.string.online_public_meeting_room);
        }

        if (HttpManager.instance(mContext).isOnlyAudio(0)) {
            return mContext.getString(R.string.video_meeting);
        }

        return position == 0 ? mContext.getString(R.string.video_meeting) :
                mContext.getString(R.string.audio_meeting);
    }

    /**
     * A header appears at position 0 and wherever conf_type changes from the previous row. For
     * [video, video, audio], headers appear at 0 and 2. Under isUCMFp10 or isOnlyAudio(0) only
     * position 0 gets one.
     */
    private boolean showType(int position, MeetingRoom meetingRoom) {
        // ucmfp10. only show online meeting
        if (HttpManager.instance(mContext).isUCMFp10()) {
            return position == 0;
        }

        // only audio. only show video meeting
        if (HttpManager.instance(mContext).isOnlyAudio(0)) {
            return position == 0;
        }

        if (position == 0) {
            return true;
        }

        if(position > 0) {
            // Assumes the item before an online row is also a MeetingRoom, so online rooms are
            // expected to come before any offline entries.
            final MeetingRoom preMeetingRoom = (MeetingRoom) mData.get(position - 1);

            // 第一个存在视频会议，并且当前类型与上一类型不相等时。声音类型在第一次出现
            return !meetingRoom.getConf_type().equals(preMeetingRoom.getConf_type());
        }

        return false;
    }

    /**
     * Busy icon for any status other than "idle" or "about_to_begin", including unknown or null
     * values.
     */
    public int getStatusImageRes(MeetingRoom meetingRoom) {
        return !"idle".equals(meetingRoom.getConf_status()) && !"about_to_begin".equals(meetingRoom.getConf_status()) ?
                R.mipmap.ic_status_busy : R.mipmap.ic_status_online;
    }

    /**
     * "inuse" shows busy and "disable" shows offline. Every other status, including null, shows
     * the online icon.
     */
    public int getOfficeStatusImageRes(OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity) {
        if ("inuse".equals(offlineTimeEntity.getConf_status())) {
            return R.mipmap.ic_status_busy;
        }

        if ("disable".equals(offlineTimeEntity.getConf_status())) {
            return R.mipmap.ic_status_offline;
        }

        return R.mipmap.ic_status_online;
    }

    /**
     * Three colours: one for "about_to_begin", one for "idle", and the remaining colour for every
     * other status.
     */
    public int getStatusTextColor(MeetingRoom meetingRoom) {
        if ("about_to_begin".equals(meetingRoom.getConf_status())) {
            return ActivityCompat.getColor(mContext, R.color.color_FF9A00);
        }

        return "idle".equals(meetingRoom.getConf_status()) ?
                ActivityCompat.getColor(mContext, R.color.color_7C828A) : ActivityCompat.getColor(mContext, R.color.color_FA6800);
    }

    public int getOfficeStatusTextColor(OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity) {
        // Tests the literal "abount_to_begin", the same string getOfficeMeetingStatus checks, so
        // the two must stay in step with the value the data carries.
        if ("abount_to_begin".equals(offlineTimeEntity.getConf_status())) {
            return ActivityCompat.getColor(mContext, R.color.color_21D175);
        }

        return "inuse".equals(offlineTimeEntity.getConf_status()) ?
                ActivityCompat.getColor(mContext, R.color.color_FA6800) : ActivityCompat.getColor(mContext, R.color.color_7C828A);
    }

    private String getMeetingStatus(MeetingRoom meetingRoom) {
        String confStatus = meetingRoom.getConf_status();
        String inUseType = meetingRoom.getInuse_type();
        //idle: 空闲. about_to_begin: 即将召开会议。inuse：会议中
        if ("idle".equals(confStatus)) {
            return "";
        }

        if ("about_to_begin".equals(confStatus)) {
            // 计算 距离即将召开会议还有多少分钟
            final String startWillTime = calculateStartTime(meetingRoom.getTimes());
            return !TextUtils.isEmpty(startWillTime) ? startWillTime + " " + mContext.getString(R.string.meeting_room_status_will_start) : "";
        }

        /**
        inuse: 正在使用中
        inuse_type.
             reservation: 预约的
             instant: 即时的
        */
        return "reservation".equals(inUseType) || "instant".equals(inUseType) ?
                mContext.getString(R.string.meeting_room_status_busy) : mContext.getString(R.string.meeting_room_status_idle);
    }

    /**
     * Checks happen in order: "available" gives empty text, then "inuse", "abount_to_begin" and
     * "disable" each map to their label. Any other value falls through to the idle label.
     */
    private String getOfficeMeetingStatus(OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity) {
        String confStatus = offlineTimeEntity.getConf_status();

        if ("available".equals(confStatus)) {
            return "";
        }

        if ("inuse".equals(confStatus)) {
            return mContext.getString(R.string.meeting_room_status_busy);
        }

        //abount_to_begin： 即将开始
        if ("abount_to_begin".equals(confStatus)) {
            // 计算 距离即将召开会议还有多少分钟
            final String startWillTime = calculateStartTime(new ArrayList<>(offlineTimeEntity.getTime()));
            return !TextUtils.isEmpty(startWillTime) ? startWillTime + " " + mContext.getString(R.string.meeting_room_status_will_start) : "";
        }

        if ("disable".equals(confStatus)) {
            return mContext.getString(R.string.schedule_time_disable);
        }

        return mContext.getString(R.string.meeting_room_status_idle);
    }

    // 10分钟内， 显示距离会议开始时间
    private String calculateStartTime(ArrayList<MeetingTime> list) {
        // Sorts the caller's list in place by UTC start time so the loop below picks the earliest
        // upcoming start. Callers pass a copy where the source list must keep its order. Entries
        // with an empty start time are ordered before all others.
        Collections.sort(list, (meetingTime1, meetingTime2) -> {
            final String startTime1 = meetingTime1.getUtc_start_time();
            final String startTime2 = meetingTime2.getUtc_start_time();
            if (TextUtils.isEmpty(startTime1) || TextUtils.isEmpty(startTime2)) {
                return Boolean.compare(!TextUtils.isEmpty(startTime1), !TextUtils.isEmpty(startTime2));
            }

            // Compares parsed UTC milliseconds, not strings, so the order is chronological
            // whatever the string form.
            return Long.compare(TimeUtil.toTimeMillis(startTime1, "yyyy-MM-dd HH:mm", "UTC"),
                    TimeUtil.toTimeMillis(startTime2, "yyyy-MM-dd HH:mm", "UTC"));
        });

        // Zero means no qualifying slot was found. Over the sorted list, the first slot whose
        // start is after now and at most ten minutes ahead wins. Example: at 10:00 UTC with slots
        // at 09:50, 10:04 and 10:08, the 09:50 slot is skipped as already past, and 10:04 is
        // picked and formatted.
        long calculationStartTime = 0;
        int tenMinute = 10 * 60 * 1000;
        for (int i = 0; i < list.size(); i++) {
            final MeetingTime meetingTime = list.get(i);
            final String startTime = meetingTime.getUtc_start_time();
            final long startUtcMillis = TimeUtil.toTimeMillis(startTime, "yyyy-MM-dd HH:mm", "UTC");

            //计算距离会议时间(毫秒)
            final long startTimeDifference = startUtcMillis - System.currentTimeMillis();
            final boolean calculateStartTime = startTimeDifference <= tenMinute && startTimeDifference > 0;

            // 时间在当前之后、并且在10分钟内.取最早开始的一条
            if (startUtcMillis > System.currentTimeMillis() && calculateStartTime) {
                calculationStartTime = startUtcMillis;
                break;
            }
        }

        // No slot started within the next ten minutes, so callers show empty status text.
        if (calculationStartTime == 0) {
            return "";
        }

        return TimeUtils.formatTime(mContext, calculationStartTime);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Caches the online row's child views once per inflated layout so each bind avoids repeated
     * findViewById calls.
     */
    public static class MeetingViewHolder extends RecyclerView.ViewHolder {
        ImageView meetingIconIv;
        AvatarStatusView meetingStatusIv;
        TextView meetingNumberTv;
        TextView meetingStatusTv;
        TextView meetingTypeTv;
        ImageButton meetingLockIv;
        TimeLineView timeLineView;
        View divider;

        public MeetingViewHolder(View itemView) {
            super(itemView);

            meetingIconIv = itemView.findViewById(R.id.iv_icon);
            meetingStatusIv = itemView.findViewById(R.id.iv_status);
            meetingNumberTv = itemView.findViewById(R.id.tv_meeting_number);
            meetingStatusTv = itemView.findViewById(R.id.tv_meeting_status);
            meetingTypeTv = itemView.findViewById(R.id.tv_meeting_type);
            meetingLockIv = itemView.findViewById(R.id.iv_meeting_lock);
            timeLineView = itemView.findViewById(R.id.timeView);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Caches the offline row's child views. The checked mark and frame, timeline, and status views
     * are toggled on every bind.
     */
    public static class OfflineMeetingViewHolder extends RecyclerView.ViewHolder {
        TextView meetingTypeTv;
        TextView meetingNameTv;
        TextView meetingLocationTv;
        TextView meetingCapacityTv;
        TextView meetingFacilityTv;
        TextView meetingStatusTv;
        ImageButton meetingDetail;
        ImageView meetingImg;
        View horizontalLine;
        TimeLineView timeLineView;
        View itemDividerLine;
        ImageView meetingChecked;
        AvatarStatusView meetingStatusView;
        View meetingCheckedFrame;

        public OfflineMeetingViewHolder(View itemView) {
            super(itemView);

            meetingTypeTv = itemView.findViewById(R.id.tv_meeting_type);
            meetingNameTv = itemView.findViewById(R.id.tv_meeting_name);
            meetingLocationTv = itemView.findViewById(R.id.tv_meeting_location);
            meetingCapacityTv = itemView.findViewById(R.id.tv_meeting_capacity);
            meetingFacilityTv = itemView.findViewById(R.id.tv_meeting_facility);
            meetingStatusTv = itemView.findViewById(R.id.tv_meeting_status);
            meetingDetail = itemView.findViewById(R.id.btn_meeting_detail);
            meetingImg = itemView.findViewById(R.id.iv_meeting_img);
            horizontalLine = itemView.findViewById(R.id.view_horizontal_line_2);
            timeLineView = itemView.findViewById(R.id.timeView);
            itemDividerLine = itemView.findViewById(R.id.divider);
            meetingChecked = itemView.findViewById(R.id.iv_meeting_checked);
            meetingStatusView = itemView.findViewById(R.id.iv_meeting_status);
            meetingCheckedFrame = itemView.findViewById(R.id.view_checked_frame);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Reads onItemClickListener when the click happens, not when the row is bound, so a listener
     * set after binding still receives clicks. With no listener the click is ignored.
     */
    class OnItemClickImpl implements View.OnClickListener {
        int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    }

    public interface OnItemDetailClickListener {
        void onItemDetailClick(View view, int position);
    }

    /**
     * Works like OnItemClickImpl for the detail button, forwarding to onItemDetailClickListener if
     * one is set.
     */
    class OnItemDetailClickImpl implements View.OnClickListener {
        int position;

        public OnItemDetailClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemDetailClickListener != null) {
                onItemDetailClickListener.onItemDetailClick(v, position);
            }
        }
    }

    /**
     * Holds the entity bound with the row and looks up its image with the false flag only when
     * tapped. An empty result opens nothing.
     */
    class OnImgPreviewClickImpl implements View.OnClickListener {
        OfflineConferenceTime.OfflineTimeEntity entity;

        public OnImgPreviewClickImpl(OfflineConferenceTime.OfflineTimeEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            final String meetingImg = MeetingRoomModel.
                    offlineMeetingImage(mContext, entity, false);
            if (TextUtils.isEmpty(meetingImg)) {
                return;
            }

            ChatImageViewerActivity.showMeetingImg(mContext, meetingImg);
        }
    }
}
