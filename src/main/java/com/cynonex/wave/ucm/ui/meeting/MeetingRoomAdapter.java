/*
 * Binds a list of MeetingRoom entries to rows that show a type header, an icon, the name and
 * number, a status icon and text, and a booking timeline. getView reuses rows through a
 * RoomViewHolder kept in the view tag and fills each row from helpers that read the room and, for
 * the icon and header, HttpManager's isOnlyAudio(0) flag. The 12/24-hour style and reference date
 * set through the setters are pushed into every TimeLineView at bind time, so they take effect on
 * the next rebind. Computing the about-to-begin text sorts the room's times in place, which also
 * changes the order that getTimeLines reads.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.bean.json.MeetingRoom;
import com.cynonex.wave.ucm.bean.json.MeetingTime;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wave.ucm.view.TimeLineView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MeetingRoomAdapter extends BaseAdapter {
    public static final String TAG = "MeetingRoomAdapter";
    // 时间格式
    public static final String pattern = "yyyy-MM-dd HH:mm";
    Context mContext;
    LayoutInflater mInflater;
    List<MeetingRoom> mData;
    boolean isHour24;
    /**
     * Reference day for the timelines; it stays null until setTimeDate is called.
     */
    Date timeDate;

    public MeetingRoomAdapter(Context context, List<MeetingRoom> data) {
        this.mContext = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setHour24(boolean hour24) {
        isHour24 = hour24;
    }

    public void setTimeDate(Date date) {
        this.timeDate = date;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomViewHolder holder;
        // Rows are inflated only when no recycled view is offered; otherwise the holder stored in
        // the tag is reused, so every field must be reset on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_meeting_public_room, parent, false);
            holder = new RoomViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }

        MeetingRoom room = mData.get(position);
        boolean showType = showType(position, room);
        holder.meetingIconIv.setImageResource(getMeetingIcon(room));
        holder.meetingTypeTv.setVisibility(showType ? View.VISIBLE : View.GONE);
        holder.meetingTypeTv.setText(getMeetingType(position));

        String userName = room.getConf_name();
        String display = room.getConf_number();
        // When a name is present it is shown with the number in parentheses, so name Board and
        // number 6300 give "Board (6300)"; otherwise only the number appears.
        if (!TextUtils.isEmpty(userName)) {
            display = String.format("%s (%s)", userName, room.getConf_number());
        }
        holder.meetingNumberTv.getPaint().setFakeBoldText(true);
        holder.meetingNumberTv.setText(display);
        holder.meetingStatusIv.setImageResource(getStatusImageRes(room));
        // Status text is computed before the timeline is built; because it can sort
        // room.getTimes() in place, the timeline below reads the sorted order.
        holder.meetingStatusTv.setText(getMeetingStatus(room));
        holder.meetingStatusTv.setTextColor(getStatusTextColor(room));
        holder.timeLineView.setTimeDate(timeDate);
        holder.timeLineView.setTimeStyle(isHour24 ? "24" : "12");
        holder.timeLineView.setTimeLines(getTimeLines(room));
        // The first row has no divider above it.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private int getMeetingIcon(MeetingRoom room) {
        // When isOnlyAudio(0) is true every row gets the video icon; otherwise an "audio"
        // conf_type selects the audio icon and any other type selects the video icon.
        boolean isOnlyAudio = HttpManager.instance(mContext).isOnlyAudio(0);
        if (isOnlyAudio) {
            return R.mipmap.ic_contacts_details_meeting_video_list;
        }
        return "audio".equals(room.getConf_type())?
                R.mipmap.ic_contacts_details_meeting_audio_list :
                R.mipmap.ic_contacts_details_meeting_video_list;
    }

    /**
     * Converts each time entry's UTC start and end strings to local time in the pattern above,
     * skipping entries where either string is empty, and keeps the entry's time type; blocks added
     * by MeetingListModel.formatTimeLines carry type 1.
     */
    private ArrayList<TimeLineView.TimeLine> getTimeLines(MeetingRoom room) {
        ArrayList<TimeLineView.TimeLine> lines = new ArrayList<>();
        for (int i = 0; i < room.getTimes().size(); i++) {
            MeetingTime time = room.getTimes().get(i);
            String startString = time.getUtc_start_time();
            String endString = time.getUtc_end_time();
            if (!TextUtils.isEmpty(startString) && !TextUtils.isEmpty(endString)) {
                TimeLineView.TimeLine line = new TimeLineView.TimeLine();
                line.startTime = TimeUtil.toLocalTime(startString, pattern, TimeUtil.defaultTimeZone());
                line.endTime = TimeUtil.toLocalTime(endString, pattern, TimeUtil.defaultTimeZone());
                line.timeType = time.getTimeType();
                lines.add(line);
            }
        }

        return lines;
    }

    /**
     * The label depends only on position: row 0 gets the video string and every other row the
     * audio string, or every row gets the video string when isOnlyAudio(0) is true. It is visible
     * only where showType allows.
     */
    private String getMeetingType(int position) {
        boolean isOnlyAudio = HttpManager.instance(mContext).isOnlyAudio(0);
        if (isOnlyAudio) {
            return mContext.getString(R.string.video_meeting);
        }
        return position == 0 ? mContext.getString(R.string.video_meeting) : mContext.getString(R.string.audio_meeting);
    }

    private boolean showType(int position, MeetingRoom room) {
        boolean isOnlyAudio = HttpManager.instance(mContext).isOnlyAudio(0);
        if (isOnlyAudio) {
            // 只展示视频会议
            return position == 0;
        }
        // A header appears on the first row and wherever conf_type differs from the previous
        // row's, so rooms grouped by type get one header per group.
        if (position == 0) {
            return true;
        } else if (position > 0) {
            MeetingRoom receiver = mData.get(position - 1);
            return !(room.getConf_type()).equals(receiver.getConf_type());
        }

        return false;
    }

    /**
     * Only "idle" gets the online icon; any other status, including null, gets the busy icon.
     */
    public int getStatusImageRes(MeetingRoom room) {
        return "idle".equals(room.getConf_status()) ? R.mipmap.ic_status_online : R.mipmap.ic_status_busy;
    }

    /**
     * Three colors: one for about_to_begin, one for idle and a third for any other status.
     */
    public int getStatusTextColor(MeetingRoom room) {
        if ("about_to_begin".equals(room.getConf_status())) {
            return ActivityCompat.getColor(mContext, R.color.color_21D175);
        } else if ("idle".equals(room.getConf_status())) {
            return ActivityCompat.getColor(mContext, R.color.color_7C828A);
        }
        return ActivityCompat.getColor(mContext, R.color.color_FA7900);
    }

    /**
     * "idle" shows no text. "about_to_begin" shows the start time found by calculateStartTime plus
     * a suffix, or nothing if no time qualifies. Any other status shows the busy string for
     * reservation or instant use and the idle string otherwise.
     */
    private String getMeetingStatus(MeetingRoom room) {
        String status = room.getConf_status();
        String useType = room.getInuse_type();
        if ("idle".equals(status)) {
            return "";
        } else if ("about_to_begin".equals(status)) {
            String startTime = calculateStartTime(room);
            return TextUtils.isEmpty(startTime) ? "" : startTime + " " + mContext.getString(R.string.meeting_room_status_will_start);
        } else { // "busy"
            return "reservation".equals(useType) || "instant".equals(useType) ?
                    mContext.getString(R.string.meeting_room_status_busy) :
                    mContext.getString(R.string.meeting_room_status_idle);
        }
    }

    private String calculateStartTime(MeetingRoom room) {
        // 获取时间列表并排序
        ArrayList<MeetingTime> times = room.getTimes();
        // Sorts the room's own list in place, so the order seen by getTimeLines also changes.
        // Entries with an empty start time are ordered before all others.
        Collections.sort(times, (o1, o2) -> {
            String startTime1 = o1.getUtc_start_time();
            String startTime2 = o2.getUtc_start_time();
            if (TextUtils.isEmpty(startTime1) || TextUtils.isEmpty(startTime2)) {
                return Boolean.compare(!TextUtils.isEmpty(startTime1), !TextUtils.isEmpty(startTime2));
            }
            long time1 = TimeUtil.toTimeMillis(startTime1, pattern, "UTC");
            long time2 = TimeUtil.toTimeMillis(startTime2, pattern, "UTC");
            return Long.compare(time1, time2);
        });

        // Zero marks that no start time qualified.
        long currentTimeMillis = 0;
        // 获取离当前时间最近的时间
        for (int i = 0; i < times.size(); i++) {
            MeetingTime time = times.get(i);
            long startTime = TimeUtil.toTimeMillis(time.getUtc_start_time(), pattern, "UTC");
            long compare = startTime - System.currentTimeMillis();
            boolean isBetween = compare <= (10 * 60 * 1000) && compare > 0;
            // 在当前时间之后且距离当前时间10分钟之内
            if (startTime > System.currentTimeMillis() && isBetween) {
                currentTimeMillis = startTime;
                break;
            }
        }

        if (currentTimeMillis == 0) {
            return "";
        }
        return TimeUtils.formatTime(mContext, currentTimeMillis);
    }

    /**
     * Holds a row's views so recycled rows skip findViewById; one is created for each inflated row
     * and stored as its tag.
     */
    public static class RoomViewHolder {
        ImageView meetingIconIv;// 视频||语音 图标
        AvatarStatusView meetingStatusIv;
        TextView meetingNumberTv;// 会议号
        TextView meetingStatusTv;// 会议状态
        TextView meetingTypeTv;// 会议类型

        TimeLineView timeLineView;// 时间线
        View divider;// 线

        public RoomViewHolder(View view) {
            meetingIconIv = view.findViewById(R.id.iv_icon);
            meetingStatusIv = view.findViewById(R.id.iv_status);
            meetingNumberTv = view.findViewById(R.id.tv_meeting_number);
            meetingStatusTv = view.findViewById(R.id.tv_meeting_status);
            meetingTypeTv = view.findViewById(R.id.tv_meeting_type);
            timeLineView = view.findViewById(R.id.timeView);
            divider = view.findViewById(R.id.divider);
        }
    }
}
