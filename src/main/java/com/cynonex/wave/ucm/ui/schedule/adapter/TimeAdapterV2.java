/*
 * Renders schedule time slots as rows with a checkbox, a "start - end" label and a status label,
 * and lets the user tap rows to build one contiguous run of selected slots. Status 1 marks a
 * selectable slot, and any other status gets gray text. Statuses 2 to 6 also get a disabled
 * checkbox and a status label. Taps on non-selectable slots show a toast or log a warning instead
 * of changing the selection. Each row's click listener calls changeChecked with its position,
 * which edits mCheckedList, keeps it sorted by id, redraws the list and tells the listener whether
 * any slot remains selected. updateChecked seeds the selection and getCheckedTimes hands out a
 * copy of it.
 */
package com.cynonex.wave.ucm.ui.schedule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeEntity;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TimeAdapterV2 extends ScheduleAdapter<TimeEntity> {
	
	/**
	 * Selected slots, re-sorted by id after every change made in changeChecked; contains and
	 * indexOf here rely on TimeEntity equality.
	 */
	List<TimeEntity> mCheckedList = new ArrayList<>();
	
	private OnCheckedTimeChangeListener onCheckedTimeChangeListener;
	
	public TimeAdapterV2(Context context) {
		super(context);
	}
	
	public void setOnCheckedTimeChangeListener(OnCheckedTimeChangeListener onCheckedTimeChangeListener) {
		this.onCheckedTimeChangeListener = onCheckedTimeChangeListener;
	}
	
	/**
	 * Replaces the selection without sorting or redrawing, so the entries should already be
	 * ordered by id, because the first and last elements are read as the selection's bounds. The
	 * caller must refresh the list to show the change; a null list throws NullPointerException
	 * after the old selection is cleared.
	 */
	public void updateChecked(List<TimeEntity> list) {
		mCheckedList.clear();
		mCheckedList.addAll(list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row and caches its views in a tagged ViewHolder only for a new row;
		// recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_schedule_time, parent, false);
			holder = new ViewHolder();
			holder.ivCheckbox = convertView.findViewById(R.id.iv_checkbox);
			holder.tv_time = convertView.findViewById(R.id.tv_schedule_time);
			holder.tv_time_status = convertView.findViewById(R.id.tv_time_status);
			holder.itemView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TimeEntity item = getItem(position);
		holder.tv_time.setText(String.format("%s - %s", item.getStartTimeName(), item.getEndTimeName()));
		holder.ivCheckbox.setImageResource(getCheckboxImage(item));
		holder.tv_time_status.setText(getTimeStatus(item));
		holder.tv_time.setTextColor(getTextColor(item));
		holder.tv_time_status.setTextColor(getTextColor(item));
		
		// A fresh listener is bound on every getView so a recycled row's click goes to the
		// position it now shows.
		holder.itemView.setOnClickListener(new OnCheckedChangeListener(position));
		
		return convertView;
	}
	
	private int getTextColor(TimeEntity item) {
		// The double negation reduces to status == 1; only those slots get black text, and every
		// other status is drawn gray.
		boolean isValid = !(1 != item.getStatus());
		int color = isValid ? R.color.black : R.color.color_C4C7CC;
		return ActivityCompat.getColor(mContext, color);
	}
	
	@Override
	public void notifyDataSetChanged(List<TimeEntity> data) {
		super.notifyDataSetChanged(data);
	}
	
	private String getTimeStatus(TimeEntity timeEntity) {
		
		String status = "";
		// Statuses 4 and 5 share the full label; status 1 and any unlisted status get an empty
		// label.
		if (2 == timeEntity.getStatus())
			status = mContext.getString(R.string.schedule_time_expired);
		else if (3 == timeEntity.getStatus())
			status = mContext.getString(R.string.schedule_time_occupied);
		else if (4 == timeEntity.getStatus() || 5 == timeEntity.getStatus())
			status = mContext.getString(R.string.schedule_time_occupied_full);
		else if (6 == timeEntity.getStatus())
			status = mContext.getString(R.string.schedule_time_disable);
		return status;
	}
	
	private int getCheckboxImage(TimeEntity timeEntity) {
		// Statuses 3 and 4 show a checked-but-disabled box, and 2, 5 and 6 an empty disabled box;
		// only the remaining statuses reflect membership in mCheckedList.
		if (2 == timeEntity.getStatus())
			return R.mipmap.ic_checkbox_checkable_disable;
		
		else if (3 == timeEntity.getStatus())
			return R.mipmap.ic_checkbox_checked_disable;
		
		else if (4 == timeEntity.getStatus())
			return R.mipmap.ic_checkbox_checked_disable;
		
		else if (5 == timeEntity.getStatus())
			return R.mipmap.ic_checkbox_checkable_disable;
		
		else if (6 == timeEntity.getStatus())
			return R.mipmap.ic_checkbox_checkable_disable;
		
		
		return mCheckedList.contains(timeEntity) ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
	}
	
	public List<TimeEntity> getCheckedTimes() {
		return new ArrayList<>(mCheckedList);
	}
	
	/**
	 * Synchronized on the adapter, so concurrent calls run one at a time. Rejected taps return
	 * before the sort, redraw and listener call. These are statuses 6, 3 and 5, any other status
	 * but 1, and a new slot tapped while the selection has gaps.
	 */
	synchronized private void changeChecked(int pos) {
		TimeEntity timeEntity = mEntities.get(pos);
		if (timeEntity.getStatus() == 6) {
			if (!TextUtils.isEmpty(timeEntity.getDisableReason())) {
				Toast.makeText(mContext,
					String.format(mContext.getString(R.string.schedule_time_disable_hint), timeEntity.getDisableReason()),
					Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
					mContext.getString(R.string.schedule_time_disable_hint_without_reason),
					Toast.LENGTH_SHORT).show();
			}
			return;
		}
		
		if (timeEntity.getStatus() == 3) {
			String meetingCreator = timeEntity.getMeetCreator();
			String account = "";
			String displayName = "";
			// On a cache miss, displayName and account stay empty and the message falls back to
			// the raw creator value.
			UCMContactAccount contactAccount =
				ContactCache.newCache().getUcmAccountMap().get(meetingCreator);
			if (contactAccount != null) {
				displayName = ContactHelper.fullName(contactAccount.getFirstName(), contactAccount.getLastName());
				account = contactAccount.getExtension();
			}
			String email = timeEntity.getCreatorEmail();
			StringBuilder buffer = new StringBuilder();
			// Builds "name(extension)", else "name(email)", else just the name; without a name it
			// gives "creator(email)" or just the creator.
			if (!TextUtils.isEmpty(displayName)) {
				buffer.append(displayName);
				if (!TextUtils.isEmpty(account)) {
					buffer.append("(").append(account).append(")");
				} else {
					if (!TextUtils.isEmpty(email)) {
						buffer.append("(").append(email).append(")");
					}
				}
				
			} else {
				buffer.append(meetingCreator);
				if (!TextUtils.isEmpty(email)) {
					buffer.append("(").append(email).append(")");
				}
			}
			
			String creatorInfo = buffer.toString();
			
			String prostToast =
				String.format(mContext.getString(R.string.schedule_time_occupied_hint), creatorInfo);
			Toast.makeText(mContext, prostToast, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (timeEntity.getStatus() == 5) {
			Toast.makeText(mContext, mContext.getString(R.string.schedule_time_full_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Catches status 2, 4 and any other status not handled above, so only status 1 slots go on
		// to change the selection.
		if (timeEntity.getStatus() != 1) {
			L.w(TAG, "checkTimeValid: the time is not valid");
			return;
		}
		
		// reject discontinuous time
		if (!continuousTime() && !mCheckedList.contains(timeEntity)) {
			// Only reached when the stored selection has gaps and the tapped slot is not in it;
			// taps on slots already selected are still allowed, so a broken selection can be
			// trimmed.
			Toast.makeText(mContext, mContext.getString(R.string.schedule_time_expired_hint), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// if time has been added
		if (mCheckedList.contains(timeEntity)) {
			// Deselecting splits the selection around the tapped slot and drops the shorter side
			// along with the slot, with ties dropping the earlier side, so what remains is one
			// run. With ids 3,4,5,6,7 and 4 tapped, top is [3] and bottom is [5,6,7], so 3 and 4
			// go; tapping 6 instead drops 6 and 7.
			int position = mCheckedList.indexOf(timeEntity);
			List<TimeEntity> top = new ArrayList<>();
			List<TimeEntity> bottom = new ArrayList<>();
			for (int i = 0; i < mCheckedList.size(); i++) {
				if (i < position) {
					top.add(mCheckedList.get(i));
				} else if (i > position) {
					bottom.add(mCheckedList.get(i));
				}
			}
			if (top.size() <= bottom.size()) {
				top.add(timeEntity);
				mCheckedList.removeAll(top);
			} else {
				bottom.add(timeEntity);
				mCheckedList.removeAll(bottom);
			}
		} else {
			// if time hasn't been added
			if (mCheckedList.size() > 0) {
				
				// insert middle item
				
				// start time in added list
				TimeEntity start = mCheckedList.get(0);
				
				// end time in added list
				TimeEntity end = mCheckedList.get(mCheckedList.size() - 1);
				
				// the time items will be added
				ArrayList<TimeEntity> selectedTime = new ArrayList<>();
				
				// Gathers the slots between the tapped one and the nearer end of the selection.
				// These run either from the tapped id up to, but not including, the first selected
				// id, or from just after the last selected id up to the tapped id. With 5,6
				// selected, a tap on 9 gathers 7, 8 and 9.
				for (int i = 0; i < mEntities.size(); i++) {
					
					TimeEntity entity = mEntities.get(i);
					if (timeEntity.getId() < start.getId()) {
						if (entity.getId() >= timeEntity.getId() && entity.getId() < start.getId()) {
							selectedTime.add(entity);
						}
					} else {
						if (entity.getId() > end.getId() && entity.getId() <= timeEntity.getId()) {
							selectedTime.add(entity);
						}
					}
				}
				
				
				// if there has much wrong time to insert
				if (invalidTime(selectedTime)) {
					// The whole range is refused if any gathered slot is not status 1, so the
					// selection never jumps over an unavailable slot.
					Toast.makeText(mContext, mContext.getString(R.string.schedule_time_expired_hint), Toast.LENGTH_SHORT).show();
					return;
				}
				
				mCheckedList.addAll(selectedTime);
			} else {
				// add it directly
				mCheckedList.add(timeEntity);
			}
		}
		
		// sort list
		mCheckedList.sort(Comparator.comparingInt(TimeEntity::getId));
		// Redraws every row so checkbox images follow the new selection, then reports whether any
		// slot is still selected.
		notifyDataSetChanged();
		if (onCheckedTimeChangeListener != null) {
			onCheckedTimeChangeListener.onCheckedTimeChange(mCheckedList.size() > 0);
		}
	}
	
	
	/**
	 * Returns true for zero or one selected slot; otherwise it sorts a copy by id and needs each
	 * id to be exactly one above the previous, so ids 3,4,6 give false.
	 */
	private boolean continuousTime() {
		if (mCheckedList.size() > 1) {
			List<TimeEntity> temp = new ArrayList<>(mCheckedList);
			temp.sort(Comparator.comparingInt(TimeEntity::getId));
			for (int i = 1; i < temp.size(); i++) {
				if (temp.get(i).getId() - temp.get(i - 1).getId() != 1) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * True as soon as any slot has a status other than 1; an empty list gives false.
	 */
	private boolean invalidTime(ArrayList<TimeEntity> times) {
		
		for (TimeEntity timeEntity : times) {
			if (timeEntity.getStatus() != 1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps the position captured when the row was bound; a click forwards it to changeChecked,
	 * which reads the slot at that index of mEntities.
	 */
	class OnCheckedChangeListener implements View.OnClickListener {
		
		int position;
		
		public OnCheckedChangeListener(int position) {
			this.position = position;
		}
		
		
		@Override
		public void onClick(View v) {
			changeChecked(position);
		}
	}
	
	
	static class ViewHolder {
		ImageView ivCheckbox;
		TextView tv_time;
		TextView tv_time_status;
		View itemView;
		
	}
	/**
	 * Called after each accepted tap with true while at least one slot is selected and false once
	 * the selection is empty.
	 */
	public interface OnCheckedTimeChangeListener {
		void onCheckedTimeChange(boolean hasCheckedTime);
	}
}
