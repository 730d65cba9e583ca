/*
 * A full-screen popup over a translucent backdrop that lists meeting numbers, each with a busy
 * indicator. Tapping a row passes the video-conference flag and the chosen MeetingType to the
 * callback, then dismisses the popup. The cancel button and the top area both dismiss it without a
 * callback. The adapter keeps its own copy of the list, while clicks index the caller's list.
 */
package com.cynonex.wave.ucm.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.view.FixItemListView;

import java.util.ArrayList;
import java.util.List;

public class MeetingNumPop extends PopupWindow {

    public MeetingNumPop(Context context, boolean isVideoConf, final List<MeetingType> meetingTypeList, final MeetingNumCallBack callBack) {
        View popView = LayoutInflater.from(context).inflate(R.layout.ucm_meeting_num, null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        // Taps outside the content do not dismiss the popup; the cancel button and the top area
        // do.
        setOutsideTouchable(false);
        Common.fitPopupWindowOverStatusBar(this, true);
        // Alpha 51 of 255 gives a backdrop of about 20% black.
        setBackgroundDrawable(new ColorDrawable(Color.argb(51, 0, 0, 0)));
        mListView = popView.findViewById(R.id.meeting_num_listview);
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        TextView mTV = popView.findViewById(R.id.meeting_num_bt_cancel);
        View mTop = popView.findViewById(R.id.meeting_num_top);
        mTV.setOnClickListener(cancelListener);
        mTop.setOnClickListener(cancelListener);
        MeetingAdapter adapter = new MeetingAdapter(context);
        mListView.setAdapter(adapter);
        // This overload copies the list into the adapter before refreshing.
        adapter.notifyDataSetChanged(meetingTypeList);
        mListView.setFixItemCount(4);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the caller's list, which matches the adapter's copy only
                // while the caller leaves that list unchanged.
                MeetingType type = meetingTypeList.get(position);
                // The callback runs before dismiss(), so it sees the popup still showing.
                callBack.callBack(isVideoConf, type);
                dismiss();
            }
        });
    }

    private class MeetingAdapter extends BaseAdapter {

        private Context mContext;
        private List<MeetingType> mList = new ArrayList<>();

        private MeetingAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from mList, so nothing relies on getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void notifyDataSetChanged(List<MeetingType> meetingTypeList) {
            // Cleared before the copy, so repeated calls replace the rows instead of appending. A
            // null list would throw in addAll.
            mList.clear();
            mList.addAll(meetingTypeList);
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, avoiding inflation and lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ucm_meeting_num_item, null);
                holder = new ViewHolder();
                holder.mNameTextView = convertView.findViewById(R.id.meeting_num_item_number);
                holder.mBusyStatus = convertView.findViewById(R.id.meeting_num_item_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MeetingType type = mList.get(position);
            holder.mNameTextView.setText(type.number);
            // The busy flag is shown as the ImageView's selected state.
            holder.mBusyStatus.setSelected(type.isBusy);
            return convertView;
        }

        private class ViewHolder {
            public TextView mNameTextView;
            public ImageView mBusyStatus;
        }
    }

    private FixItemListView mListView;

    public interface MeetingNumCallBack{
        void callBack(boolean isVideoConf, MeetingType meetingNumberItem);
    }

    /**
     * A plain data holder: the number shown in the row and whether it is busy.
     */
    public static class MeetingType {
        public String number;
        public boolean isBusy;
    }
}
