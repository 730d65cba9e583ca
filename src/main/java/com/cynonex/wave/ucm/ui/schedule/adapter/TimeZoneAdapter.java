/*
 * Shows time zones in a RecyclerView, each row with a name and a checkbox that is visible only for
 * checked entries. A row's name is the entity's TZ value, or its display name when TZ is empty.
 * Clicks pass the bound position and entity to the registered OnItemClickListener; the adapter
 * itself never changes which zone is checked.
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.schedule.entity.TimeZoneEntity;
import com.cynonex.wavesdk.R;

import java.util.List;

public class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.ViewHolder> {
	
	/**
	 * The caller's list is held by reference, not copied, so edits to it have to be followed by
	 * the matching notify call to show up.
	 */
	List<TimeZoneEntity> mTimeZoneList;
	
	OnItemClickListener onItemClickListener;
	
	LayoutInflater mInflater;
	
	public TimeZoneAdapter(Context context, List<TimeZoneEntity> timeZones) {
		mInflater = LayoutInflater.from(context);
		mTimeZoneList = timeZones;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		View view = mInflater.inflate(R.layout.item_schedule_time_zone,
		viewGroup, false);
		
		return new ViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
		
		// Positions past the list's end are skipped. With the "notify_time_zone_selected_state"
		// payload, the checkbox visibility is set first. The super call then runs the full
		// two-argument bind, so the whole row is rebound either way.
		if (position < mTimeZoneList.size()) {
			if (payloads.contains("notify_time_zone_selected_state")) {
				TimeZoneEntity entity = mTimeZoneList.get(position);
				holder.ivCheckbox.setVisibility(entity.isChecked() ? View.VISIBLE : View.INVISIBLE);
			}
			super.onBindViewHolder(holder, position, payloads);
		}
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int pos) {
		TimeZoneEntity entity = mTimeZoneList.get(pos);
		String timeZoneName = TextUtils.isEmpty(entity.getTZ()) ? entity.getDisplayName() : entity.getTZ();
		viewHolder.tvName.setText(timeZoneName);
		viewHolder.ivCheckbox.setVisibility(entity.isChecked() ? View.VISIBLE : View.INVISIBLE);
		// The listener captures pos and entity at bind time, so a click reports the row as it was
		// last bound.
		viewHolder.itemView.setOnClickListener(new ItemClickImpl(pos, entity));
	}
	
	@Override
	public int getItemCount() {
		return mTimeZoneList.size();
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
	
	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageButton ivCheckbox;
		TextView tvName;
		public ViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tv_name);
			ivCheckbox = itemView.findViewById(R.id.iv_checkbox);
		}
		
		
	}
	
	public interface OnItemClickListener {
		void onItemClick(int pos, TimeZoneEntity item);
	}
	
	class ItemClickImpl implements View.OnClickListener {
		
		int position;
		TimeZoneEntity zone;
		
		public ItemClickImpl(int position, TimeZoneEntity zone) {
			this.position = position;
			this.zone = zone;
		}
		
		@Override
		public void onClick(View view) {
			// Clicks do nothing until setOnItemClickListener supplies a listener.
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(position, zone);
			}
		}
	}
}
