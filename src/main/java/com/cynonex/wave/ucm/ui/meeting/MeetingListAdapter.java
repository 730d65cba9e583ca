/*
 * Turns a list of conference entities into rows of a meeting list, in either an upcoming or a
 * history mode. notifyDataSetChanged(List) wraps each entity in a MeetingListData, handing each
 * one the wrapper built just before it. getView then binds a recycled row: its date header, its
 * time or time range, a status badge, a highlighted subject, an office flag, a repeat icon, host
 * text and a join button. The join button dials the conference through doCallConference.
 * getWeekDay reuses the one Calendar held by the adapter, so every row shares that object.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.TimeUtils;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMDialCommon;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingListHelper;
import com.cynonex.wave.ucm.ui.meeting.entity.MeetingListData;
import com.cynonex.wave.ucm.ui.schedule.entity.ConferenceEntity;
import com.cynonex.wave.ucm.ui.schedule.util.TimeUtil;
import com.cynonex.wavesdk.R;
import com.garnelio.common.DialUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeetingListAdapter extends BaseAdapter {

    private static final String TAG = "MeetingListAdapter";
    private Context mContext;
    private String mSearchStr;
    /**
     * Rebuilt from scratch on each notifyDataSetChanged(List); getCount, getItem and getView all
     * read it by position.
     */
    private List<MeetingListData> mDatas = new ArrayList<>();
    private boolean isHistory;
    /**
     * Shared by every getWeekDay call; it keeps the device's default time zone, since
     * Calendar.getInstance() is used.
     */
    private Calendar calendar;
    private boolean isChinese;
    private String mMeAccount;
    private boolean isOnDestroy;

    public MeetingListAdapter(Context context, boolean history) {
        mContext = context;
        isHistory = history;
        mMeAccount = UCMConfig.getAccount(0);
        isChinese = Common.isChinese();
        calendar = Calendar.getInstance();
    }

    /**
     * Clears and refills the rows, then tells the list to redraw. The first wrapper gets null as
     * its predecessor and each later one gets the wrapper built just before it. An empty list
     * leaves zero rows, while a null list throws NullPointerException in the for-each.
     */
    public void notifyDataSetChanged(List<ConferenceEntity> data) {
        mDatas.clear();
        MeetingListData old = null;
        for (ConferenceEntity entity : data) {
            old = MeetingListData.create(mContext, entity, old);
            mDatas.add(old);
        }
        super.notifyDataSetChanged();
    }

    public void setOnDestroy() {
        isOnDestroy = true;
    }

    @Override public int getCount() {
        return mDatas.size();
    }

    /**
     * Returns the raw entity, not its MeetingListData wrapper.
     */
    @Override public ConferenceEntity getItem(int position) {
        return mDatas.get(position).getEntity();
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup viewGroup) {
        MeetingListAdapter.ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.meeting_list_item, null);
            viewHolder = new MeetingListAdapter.ViewHolder();
            viewHolder.dateView = view.findViewById(R.id.meeting_list_tv_date);
            viewHolder.itemTimeView = view.findViewById(R.id.meeting_item_tv_time);
            viewHolder.marginView = view.findViewById(R.id.meeting_list_margin);
            viewHolder.stateView = view.findViewById(R.id.meeting_item_tv_state);
            viewHolder.subjectView = view.findViewById(R.id.meeting_item_tv_subject);
            viewHolder.circleView = view.findViewById(R.id.circle_iv);
            viewHolder.roomView = view.findViewById(R.id.meeting_item_tv_room);
            viewHolder.hostView = view.findViewById(R.id.meeting_item_tv_host);
            viewHolder.joinBtn = view.findViewById(R.id.meeting_item_bt_join);
            viewHolder.joinLayout = view.findViewById(R.id.meeting_item_layout_join);
            viewHolder.contentLayout = view.findViewById(R.id.content_layout);
            viewHolder.meetingRoomAddressKeyTv = view.findViewById(R.id.tv_meeting_room_address_key);
            viewHolder.meetingRoomAddressTv = view.findViewById(R.id.tv_meeting_room_address_value);
            // The holder is stored as the view's tag, so a recycled view skips the findViewById
            // calls above.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (MeetingListAdapter.ViewHolder) view.getTag();
        }
        MeetingListData data = mDatas.get(position);
        final ConferenceEntity entity = data.getEntity();

        // History mode forces the end-time branch for every row; otherwise only non-instance rows
        // take it.
        final boolean showHistory = !data.isInstance() || isHistory;

        long startTime = data.getStartTimeMills();
        long endTime = -1;

        // Only non-instance (or history) items show an end time
        if (showHistory) {
            endTime = MeetingListHelper.toMillis(entity, false);
        }

        String startTimeStr = TimeUtils.formatTime(mContext, startTime);

        String status = entity.getConf_reservation_status();
        boolean isProcessing = "inuse".equals(status);
        boolean isComingSoon = "about_to_begin".equals(status);

        String beanDayTime;
        if (ChatTimeUtils.isToday(startTime)) {
            beanDayTime = mContext.getString(R.string.today);
        } else {
            String beanDay = TimeUtils.formatDate(mContext, startTime, false);
            beanDayTime = ChatTimeUtils.isYesterday(startTime) ? mContext.getString(R.string.yesterday) : beanDay;
        }

        beanDayTime += " " + getWeekDay(entity.getConfig_start_time(), entity.getConfig_timezone());
        viewHolder.dateView.setText(beanDayTime);

        boolean showDate = isHistory || data.isShowDateTag();

        // A range is shown only when an end time was computed and is positive. For example, a
        // start of 09:00 and an end of 10:00 give "09:00-10:00". An endTime left at -1 shows the
        // start time alone.
        viewHolder.itemTimeView
                .setText(showHistory && endTime > 0 ? startTimeStr + "-" + TimeUtils.formatTime(mContext, endTime) : startTimeStr);
        // The margin and the date header are mutually exclusive: history mode shows the header on
        // every row, and otherwise only rows that MeetingListData flags show it.
        viewHolder.marginView.setVisibility(showDate ? View.GONE : View.VISIBLE);
        viewHolder.dateView.setVisibility(showDate ? View.VISIBLE : View.GONE);

        boolean isHost = mMeAccount.equals(entity.getCreator());

        viewHolder.stateView.setVisibility(isProcessing || isComingSoon ? View.VISIBLE : View.GONE);
        // The text is picked for every row, but it only shows when the badge is visible. Any
        // status other than "inuse" gets the will-start text.
        viewHolder.stateView.setText("inuse".equals(status) ?
                R.string.in_process : R.string.status_will_to_start);
        viewHolder.stateView.setTextColor(
                ContextCompat.getColor(mContext, isComingSoon ? R.color.color_FF9A00 : R.color.color_FA6800));

        String subject = entity.getSubject();
        viewHolder.subjectView.setText(MeetingListHelper.highlight(mContext, subject, mSearchStr));

        // True when the meeting does not repeat
        boolean isCircle = "none".equals(entity.getCycle()) || "COMMON".equals(entity.getCycle()) || "no"
                .equals(entity.getCycle());

        boolean isOfficeMeeting = isOfficeMeeting(entity);
        int drawablePadding = 0;
        Drawable drawable = null;

        // Both address views are reset on each bind so a recycled office row can't leak them. For
        // office rows they are then re-decided by whether the location is empty.
        viewHolder.meetingRoomAddressKeyTv.setVisibility(isOfficeMeeting ? View.VISIBLE : View.GONE);
        viewHolder.meetingRoomAddressTv.setVisibility(isOfficeMeeting ? View.VISIBLE : View.GONE);
        if (isOfficeMeeting) {
            final CharSequence location = MeetingRoomModel.getLocation(entity.getBuilding_name(), entity.getBuilding_floor());
            viewHolder.meetingRoomAddressTv.setVisibility(!TextUtils.isEmpty(location) ? View.VISIBLE : View.GONE);
            viewHolder.meetingRoomAddressKeyTv.setVisibility(!TextUtils.isEmpty(location) ? View.VISIBLE : View.GONE);
            viewHolder.meetingRoomAddressTv.setText(location);
        }

        if (isOfficeMeeting) {
            drawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_meeting_office_flag);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            drawablePadding = mContext.getResources().getDimensionPixelSize(R.dimen.margin_8);
        }
        // The padding and drawable are set on every bind, as 0 and null for non-office rows, which
        // clears an office flag left on a recycled view.
        viewHolder.subjectView.setCompoundDrawablePadding(drawablePadding);
        viewHolder.subjectView.setCompoundDrawablesRelative(drawable, null, null, null);

        // The end padding is set in both branches, so a recycled row never keeps the other case's
        // value.
        if (isCircle) {
            viewHolder.circleView.setVisibility(View.GONE);
            viewHolder.subjectView.setPaddingRelative(0, 0, 0, 0);
        } else {
            viewHolder.circleView.setVisibility(View.VISIBLE);
            viewHolder.subjectView.setPaddingRelative(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_16), 0);
        }

        viewHolder.roomView.setText(MeetingListHelper.highlight(mContext, entity.getConf_number(), mSearchStr));

        String nickName = "";
        if (!TextUtils.isEmpty(entity.getCreator())) {
            UCMContactAccount contact = ContactCache.newCache().getUcmAccountMap().get(entity.getCreator());
            nickName = ContactHelper.fullName(mContext, contact);
            // A full name that only echoes the creator account is dropped, so the host never reads
            // like "1001(1001)".
            nickName = nickName.equals(entity.getCreator()) ? "" : nickName;
        }

        // For another user's meeting with creator 1001: a contact name gives "name(1001)", and no
        // name gives "1001". When the creator is this account, the result is the "me" string
        // followed by "(name)", or by "(1001)" when there is no name.
        String host;
        if (isHost) {
            host = mContext.getString(R.string.me) + "(" + (TextUtils.isEmpty(nickName) ? entity.getCreator() :
                    nickName) + ")";
        } else {
            host = TextUtils.isEmpty(nickName) ? entity.getCreator() : nickName + "(" + entity.getCreator() + ")";
        }

        viewHolder.hostView.setText(MeetingListHelper.highlight(mContext, host, mSearchStr));

        if (isHistory) {
            viewHolder.joinLayout.setVisibility(View.GONE);
        } else {
            // The button shows only while the meeting is in use or about to begin. Its listener is
            // replaced on each bind so it captures this row's entity.
            viewHolder.joinLayout.setVisibility(isProcessing || isComingSoon ? View.VISIBLE : View.GONE);
            viewHolder.joinBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Dialing is checked first; if canDialOut refuses, nothing happens.
                    if (!UCMDialCommon.canDialOut(0, mContext, entity.getConf_number())) {
                        return;
                    }
                    doCallConference(entity.getConf_number(), entity.getReservation_id(), 0,
                            false);
                }
            });
        }

        // Runs after the mode-based choice and overrides it, hiding join whenever the entity
        // reports an office meeting.
        if (entity.isOfficeMeeting()) {
            viewHolder.joinLayout.setVisibility(View.GONE);
        }

        viewHolder.itemTimeView.setTextColor(
                ContextCompat.getColor(mContext, isProcessing ? R.color.color_FA6800 : R.color.color_222222));

        // Only the last row gets bottom padding. Every other row is reset to 0 because views are
        // recycled between positions.
        if (position == getCount() - 1) {
            viewHolder.contentLayout
                    .setPadding(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.margin_16));
        } else {
            viewHolder.contentLayout.setPadding(0, 0, 0, 0);
        }
        return view;
    }

    private boolean isOfficeMeeting(ConferenceEntity entity) {
        return "phy".equals(entity.getConf_type());
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm" string in the meeting's time zone and reads the weekday from the
     * shared calendar in the device zone. It picks from a resource array of at least seven entries
     * that begins with Monday. For example, a Sunday gives DAY_OF_WEEK 1, which maps to arr[6],
     * and a Monday falls through to the default arr[0].
     */
    private String getWeekDay(String time, String timeZone) {
        long timeStamp = TimeUtil.toTimeMillis(time, "yyyy-MM-dd HH:mm", timeZone);
        calendar.setTime(new Date(timeStamp));

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String[] arr = mContext.getResources().getStringArray(R.array.meeting_week);
        // The array starts with Monday
        String week = arr[0];

        switch (dayOfWeek) {
        case Calendar.SUNDAY:
            week = arr[6];
            break;
        case Calendar.TUESDAY:
            week = arr[1];
            break;
        case Calendar.WEDNESDAY:
            week = arr[2];
            break;
        case Calendar.THURSDAY:
            week = arr[3];
            break;
        case Calendar.FRIDAY:
            week = arr[4];
            break;
        case Calendar.SATURDAY:
            week = arr[5];
            break;
        default:
            break;
        }
        return week;
    }

    /**
     * Asks UCMDialCommon to start the conference call and dials only in the success callback. The
     * returned number is checked again with canDialOut. The call info is then stored in the
     * UCMConfig instance before directDial runs.
     */
    private void doCallConference(String number, String id, int accountId, boolean isVideo) {
        UCMDialCommon.doCallConf(accountId, mContext, number, id, true, "", new UCMDialCommon.DialCallBack() {
            @Override public void onSuccess(UCMConfig.CallInfo callInfo) {
                if (!UCMDialCommon.canDialOut(0, mContext, callInfo.mCallNumber)) {
                    return;
                }
                UCMConfig.instance().setCallInfo(callInfo);
                DialUtils.directDial(false, mContext, callInfo.mCallNumber, accountId, isVideo, true);
            }
        });
    }

    /**
     * Only stores the query. The highlighting changes on the next getView, so the caller must
     * refresh the list itself.
     */
    public void setSearchStr(String str) {
        mSearchStr = str;
    }

    /**
     * Holds the views found once per inflated row, reused through the view tag.
     */
    private class ViewHolder {
        public TextView dateView;
        public TextView stateView;
        public TextView subjectView;
        public ImageView circleView;
        public TextView hostView;
        public TextView roomView;
        public TextView itemTimeView;
        public View marginView;
        public View joinLayout;
        public TextView joinBtn;
        public LinearLayout contentLayout;
        public TextView meetingRoomAddressKeyTv;
        public TextView meetingRoomAddressTv;
    }
}
