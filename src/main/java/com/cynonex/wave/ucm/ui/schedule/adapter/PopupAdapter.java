/*
 * ListView adapter that draws String, Conference, MeetingType and MeetingRoomType items with one
 * row layout and shows a check icon on the selected item. A conference is checked when its
 * extension equals sCurrentConfNum, and a room type when its code equals sCurrentMeetingRoomType.
 * A MeetingType carries its own checked flag. The two setters only store values and do not notify,
 * so a change appears at the next redraw, such as after
 * ScheduleAdapter.notifyDataSetChanged(list).
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingType;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;

public class PopupAdapter<T> extends ScheduleAdapter<T> {
    /**
     * Defaults to 0 until set, so a room type with code 0 starts out checked.
     */
    private int sCurrentMeetingRoomType;
    /**
     * Null until setCurrentConfNum is called, and no conference row matches null.
     */
    private String sCurrentConfNum;
    private Context mContext;

    public PopupAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setCurrentConfNum(String sCurrentConfNum) {
        this.sCurrentConfNum = sCurrentConfNum;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_schedule_room, parent, false);
            holder = new ViewHolder();
            holder.ibCheckbox = convertView.findViewById(R.id.iv_checkbox);
            holder.tvItemName = convertView.findViewById(R.id.tv_name);
            // Captured at inflation, before any recolouring, so a recycled row can get its layout
            // colour back.
            holder.defaultTextColors = holder.tvItemName.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T entity = getItem(position);
        if (entity instanceof String) {
            holder.tvItemName.setText((String) entity);
        }
        if (entity instanceof AllConferenceExtensionEntity.Conference) {
            AllConferenceExtensionEntity.Conference conference =
                    (AllConferenceExtensionEntity.Conference) entity;
            boolean isCheck = conference.getExtension().equals(sCurrentConfNum);
            holder.tvItemName.setText(conference.getExtension());
            holder.ibCheckbox.setVisibility(isCheck ? View.VISIBLE : View.INVISIBLE);
        }
        if (entity instanceof MeetingType) {
            // while editing a whole series, the first type is shown greyed out
            MeetingType meetingType = (MeetingType) entity;
            boolean isCheck = meetingType.isChecked();
            holder.tvItemName.setText(meetingType.getTypeDisplayName());
            holder.ibCheckbox.setVisibility(isCheck ? View.VISIBLE : View.INVISIBLE);
            // The ScheduleManager singleton's edit state is read for every MeetingType row.
            ScheduleManager manager = ScheduleManager.newInstance();
            // Other rows get back the colour the view was inflated with, since views are recycled.
            if (manager.isEditable() && !manager.isEditOnce() && position == 0) {
                holder.tvItemName.setTextColor(
                        ActivityCompat.getColor(mContext, R.color.color_C4C7CC));
            } else {
                holder.tvItemName.setTextColor(holder.defaultTextColors);
            }
        }
        if (entity instanceof MeetingRoomType) {
            MeetingRoomType meetingRoomType = (MeetingRoomType) entity;
            boolean isCheck = meetingRoomType.getCode() == sCurrentMeetingRoomType;
            holder.tvItemName.setText(meetingRoomType.getMeetingRoomType());
            holder.ibCheckbox.setVisibility(isCheck ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Cached on each row view through setTag, so findViewById runs only when a view is first
     * inflated.
     */
    static class ViewHolder {
        TextView tvItemName;
        ImageButton ibCheckbox;
        ColorStateList defaultTextColors;
    }

    public void setCurrentMeetingRoomType(int sCurrentMeetingRoomType) {
        this.sCurrentMeetingRoomType = sCurrentMeetingRoomType;
    }
}
