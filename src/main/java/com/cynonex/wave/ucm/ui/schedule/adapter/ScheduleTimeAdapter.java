/*
 * List adapter for time-slot rows inflated from item_schedule_time, each holding a time label and
 * a checkbox image. getView reuses the row's cached holder and attaches a listener that passes the
 * row position to an OnCheckedChangeListener when one is set.
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.wavesdk.R;

public class ScheduleTimeAdapter extends ScheduleAdapter<String> {

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public ScheduleTimeAdapter(Context context) {
        super(context);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TimeViewHolder viewHolder = null;
        // The holder, which also keeps the row view as the click target, lives in the view's tag
        // so a recycled view skips the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_schedule_time, viewGroup, false);
            viewHolder = new TimeViewHolder();

            viewHolder.ivCheckbox = convertView.findViewById(R.id.iv_checkbox);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_schedule_time);
            viewHolder.itemView = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TimeViewHolder) convertView.getTag();
        }
        viewHolder.tvTime.setText("12:10 - 12:25");
        // getCheckboxImageRes returns the checkable image for every row.
        viewHolder.ivCheckbox.setImageResource(getCheckboxImageRes());

        // A new listener per bind keeps the reported position matching the row currently shown.
        viewHolder.itemView.setOnClickListener(new OnItemClickListener(position));
        return convertView;
    }

    private int getCheckboxImageRes() {
        return R.mipmap.ic_checkbox_checkable;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(int postion);
    }

    static class TimeViewHolder {
        ImageView ivCheckbox;
        TextView tvTime;
        View itemView;
    }

    private class OnItemClickListener implements View.OnClickListener {
        private int position;

        public OnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before a listener is set are dropped.
            if (null != mOnCheckedChangeListener) {
                mOnCheckedChangeListener.onCheckedChange(position);
            }
        }
    }
}
