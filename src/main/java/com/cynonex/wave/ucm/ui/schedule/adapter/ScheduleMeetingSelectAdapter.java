/*
 * RecyclerView adapter that shows MeetingRoomType, MeetingCycleType, Conference or String items in
 * the same row layout as PopupAdapter, with a check icon on the selected one. It keeps the list
 * passed to the constructor rather than a copy, so changes to that list appear only after a notify
 * call. Selection comes from two setters that rebind every row. A MeetingCycleType instead carries
 * its own checked flag. A click hands the bound item and position to the registered
 * OnItemClickListener.
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingCycleType;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ScheduleMeetingSelectAdapter<T> extends RecyclerView.Adapter<ScheduleMeetingSelectAdapter.ViewHolder> {
    public static final String TAG = "ScheduleMeetingSelectAdapter";
    LayoutInflater mLayoutInflater;
    List<T> mList;
    Context mContext;
    int mSelectedMeetingType;
    String mSelectedMeetingRoom;
    OnItemClickListener<T> mOnItemClickListener;

    public ScheduleMeetingSelectAdapter(Context context, List<T> List) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mList = List;
    }

    public void setSelectedMeetingType(int meetingType){
        mSelectedMeetingType = meetingType;
        // Rebinds every row so the icons follow the new selection; with 3 items, rows 0 to 2 are
        // redrawn.
        notifyItemRangeChanged(0, mList.size());
    }

    public void setSelectedMeetingRoom(String si){
        mSelectedMeetingRoom = si;
        notifyItemRangeChanged(0, mList.size());
    }
    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_schedule_room, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Checked in this order. A String row only gets its text, and any other type is left as
        // the recycled row shows it.
        Object item = mList.get(position);
        if (item instanceof MeetingRoomType) {
            showMeetingType(holder, (MeetingRoomType) item);
        } else if (item instanceof MeetingCycleType) {
            MeetingCycleType meetingCycleType = (MeetingCycleType) item;
            showMeetingCycleType(holder, meetingCycleType, position);
        } else if (item instanceof AllConferenceExtensionEntity.Conference) {
            AllConferenceExtensionEntity.Conference conference = (AllConferenceExtensionEntity.Conference) item;
            showMeetingRoom(holder, conference);
        } else if (item instanceof String) {
            holder.mTvName.setText(item.toString());
        }
        // A fresh listener is made at each bind and captures that bind's item and position.
        holder.itemView.setOnClickListener(new OnItemClickListenerImpl((T) item, position));
    }

    private void showMeetingRoom(ViewHolder holder, AllConferenceExtensionEntity.Conference conference) {
        // The conference's name is displayed, but selection is decided by comparing its extension
        // with mSelectedMeetingRoom.
        holder.mTvName.setText(conference.getConf_name());
        holder.mIvSelectedIcon.setVisibility(conference.getExtension().equals(mSelectedMeetingRoom) ? View.VISIBLE : View.INVISIBLE);
    }

    private void showMeetingCycleType(ViewHolder holder, MeetingCycleType item, int position) {
        holder.mTvName.setText(item.getMeetingCycleName());
        holder.mIvSelectedIcon.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        ScheduleManager manager = ScheduleManager.newInstance();
        // As in PopupAdapter, only position 0 is greyed while editing a whole series; other rows
        // get the layout's original colour back.
        if (manager.isEditable() && !manager.isEditOnce() && position == 0) {
            holder.mTvName.setTextColor(ActivityCompat.getColor(mContext, R.color.color_C4C7CC));
        } else {
            holder.mTvName.setTextColor(holder.mDefaultNameColors);
        }
    }

    private void showMeetingType(ViewHolder holder, MeetingRoomType item) {
        holder.mTvName.setText(item.getMeetingRoomType());
        // Compares the room type's code with mSelectedMeetingType, which is 0 until
        // setSelectedMeetingType is called.
        holder.mIvSelectedIcon.setVisibility(item.getCode() == mSelectedMeetingType ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mIvSelectedIcon;
        ColorStateList mDefaultNameColors;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mIvSelectedIcon = itemView.findViewById(R.id.iv_checkbox);
            // Captured when the holder is created, so showMeetingCycleType can restore the layout
            // colour on a recycled row.
            mDefaultNameColors = mTvName.getTextColors();
        }
    }

    public class OnItemClickListenerImpl implements View.OnClickListener {
        T mItem;
        int mPosition;

        public OnItemClickListenerImpl(T item, int position) {
            mItem = item;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener registered, clicks are ignored.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mItem, mPosition);
            }
        }
    }
}
