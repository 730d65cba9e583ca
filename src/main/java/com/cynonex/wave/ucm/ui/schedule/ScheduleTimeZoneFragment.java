/*
 * Shows the time zones from TimeZoneCache as a list grouped by first letter, with a letter side
 * bar that jumps to a group, and saves the picked zone id for scheduling. initData marks the entry
 * whose id equals ScheduleParameter's time zone id and records it in ScheduleManager as the
 * checked zone. Row clicks replace that checked zone and move the check mark. The OK button writes
 * the checked zone's id to ScheduleParameter, clears the stored checked times when the id changes,
 * then goes back.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.LettersSelectionBar;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.adapter.TimeZoneAdapter;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.TimeZoneEntity;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 时区选择界面
 */
public class ScheduleTimeZoneFragment extends ScheduleBaseFragment implements LettersSelectionBar.OnTouchingLetterChangedListener,
		TimeZoneAdapter.OnItemClickListener{

	public final static String TAG = "ScheduleTimeZoneFragment";

	private RecyclerView mRecyclerView;
	private LettersSelectionBar mSideBar;

	private TimeZoneAdapter mTimeZoneAdapter;
	/**
	 * Cleared and refilled in place, since the adapter is built with this list object.
	 */
	private final List<TimeZoneEntity> mTimeZoneList = new ArrayList<>();
	/**
	 * Row currently checked; stays 0 when no entry matches the current zone id.
	 */
	private int mSelectedIndex;

	private LinearLayoutManager mLinearLayoutManager;

	public static ScheduleTimeZoneFragment newInstance() {
		return new ScheduleTimeZoneFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_schedule_meeting_time_zone, container, false);
		setSpace(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initActionBar(view, mActivity.getString(R.string.schedule), mActivity.getString(R.string.ok));
		findView(view);
		setupRecyclerView();
		setupSideBar();
		initData();
	}

	private void findView(View view) {
		mRecyclerView = view.findViewById(R.id.recyclerView);
		mSideBar = view.findViewById(R.id.sideBar);
	}

	private void setupRecyclerView() {
		DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
		Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.divider_schedule_time_zone);
		if (drawable != null) {
			itemDecoration.setDrawable(drawable);
		}

		mLinearLayoutManager = new LinearLayoutManager(mActivity);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		mTimeZoneAdapter = new TimeZoneAdapter(mActivity, mTimeZoneList);
		mTimeZoneAdapter.setOnItemClickListener(this);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addItemDecoration(itemDecoration);
		mRecyclerView.setItemAnimator(null);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setAdapter(mTimeZoneAdapter);
	}

	private void setupSideBar() {
		mSideBar.setOnTouchingLetterChangedListener(this);
	}

	private void initData() {
		// The ArrayList copy is shallow, so the section and checked flags are set on the entity
		// objects the cache returned.
		List<TimeZoneEntity> list = new ArrayList<>(TimeZoneCache.newCache().getTimezone());
		String currentTimeZoneId = ScheduleParameter.newInstance().getTimeZoneID();
		// Side bar header used when no entry matches the current zone.
		String sideBarSection = LettersSelectionBar.getLetterBychoose(0);

		for (int i = 0; i < list.size(); i++) {
			TimeZoneEntity entity = list.get(i);

			String tzId = TextUtils.isEmpty(entity.getDisplayName()) ?
					entity.getTZ() :
					entity.getDisplayName();
			// The section is the uppercased first character of the display name, or of the TZ id
			// when the name is empty, and "#" when both are empty.
			String section = TextUtils.isEmpty(tzId) ? "#"
					: tzId.substring(0, 1).toUpperCase();
			// The current zone id is compared with the string onActionBarMenuClick saves: the TZ
			// id, or the display name when no TZ id exists.
			boolean isChecked = currentTimeZoneId.equals(TextUtils.isEmpty(entity.getTZ()) ?
					entity.getDisplayName() :
					entity.getTZ());

			list.get(i).setSection(section);
			list.get(i).setChecked(isChecked);

			// When several entries match, the last one ends up as the selected row and the checked
			// zone.
			if (isChecked) {
				mSelectedIndex = i;
				sideBarSection = section;

				// Recording the match lets OK save the current zone without any click.
				ScheduleManager.newInstance().updateCheckedTimeZone(entity);
				L.d(TAG, "initData: %d, %s, %s", mSelectedIndex, section, entity);
			}
		}

		mTimeZoneList.clear();
		mTimeZoneList.addAll(list);
		// Rows are notified up to the new list size.
		mTimeZoneAdapter.notifyItemRangeChanged(0, mTimeZoneList.size());

		mSideBar.setCurrentSectionHeader(sideBarSection);

		scrollToPosition(mSelectedIndex);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!isAdded())
			return;

		if (!hidden) {
			// Data is not reloaded on reshow; the list only scrolls back to the checked row.
			scrollToPosition(mSelectedIndex);
		}
	}

	@Override
	protected void onActionBarMenuClick() {
		super.onActionBarMenuClick();

		TimeZoneEntity entity = ScheduleManager.newInstance().getCheckedTimeZone();

		// The saved id is the TZ id, or the display name when the entity has no TZ id, which
		// matches the comparison in initData. Stored checked times are cleared only when that id
		// differs, because ScheduleTimeFragment converts each day to UTC with this id.
		if (TextUtils.isEmpty(entity.getTZ())) {
			if (!ScheduleParameter.newInstance().getTimeZoneID().equals(entity.getDisplayName())) {
				ScheduleManager.newInstance().getCheckedTimes().clear();
			}
			ScheduleParameter.newInstance().setTimeZoneID(entity.getDisplayName());

		} else {
			if (!ScheduleParameter.newInstance().getTimeZoneID().equals(entity.getTZ())) {
				ScheduleManager.newInstance().getCheckedTimes().clear();
			}
			ScheduleParameter.newInstance().setTimeZoneID(entity.getTZ());
		}

		getActivity().onBackPressed();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onTouchingLetterChanged(int position, float x, float y) {
		fastPosition(position);
	}

	@Override
	public void onTouchingLetterEnd() {

	}

	@Override
	public void onItemClick(int position, TimeZoneEntity item) {
		// The clicked item becomes the checked zone even when it is already the selected row.
		ScheduleManager.newInstance().updateCheckedTimeZone(item);

		L.d(TAG, "onItemClick: %d, %d", position, mSelectedIndex);

		if (mSelectedIndex == position) {
			return;
		}

		// Only the old and new rows change their flag and get notified, each with a payload string
		// passed to the adapter.
		mTimeZoneList.get(mSelectedIndex).setChecked(false);

		mTimeZoneList.get(position).setChecked(true);

		mTimeZoneAdapter.notifyItemChanged(mSelectedIndex, "notify_time_zone_selected_state");
		mTimeZoneAdapter.notifyItemChanged(position, "notify_time_zone_selected_state");

		mSelectedIndex = position;
	}

	/**
	 * 根据选择的字母定位到相应的position
	 */
	private void fastPosition(int sectionIndex) {
		String letter = LettersSelectionBar.getLetterBychoose(sectionIndex);
		L.d(TAG, "fastPosition: %d, %s", sectionIndex, letter);

		int position = mLinearLayoutManager.findFirstVisibleItemPosition();

		for (int i = 0; i < mTimeZoneList.size(); i++) {
			if(mTimeZoneList.get(i).getSection().equalsIgnoreCase(letter)){
				position = i;
				break;
			}
		}

		String str = mTimeZoneList.get(position).getSection();
		L.d(TAG, "fastPosition: %d, %s", position, str);

		mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
		mSideBar.setCurrentSectionHeader(str);
	}

	/**
	 * RecyclerView 滑动到指定位置
	 */
	private void scrollToPosition(int index) {
		// An offset of 0 places the row at the top of the list.
		mLinearLayoutManager.scrollToPositionWithOffset(index, 0);
	}
}
