/*
 * Shows a bottom-sheet list from which the user picks one entry, either a meeting room type or a
 * meeting cycle, depending on which newInstance factory built it. The factory stores the list kind
 * and the current selection in the arguments bundle. onViewCreated reads them back in parseArgs,
 * and setupRecyclerView then builds the rows and hands them to ScheduleMeetingSelectAdapter. A row
 * click updates the adapter's selection, reports the item to the OnItemClickListener set by the
 * caller, and closes the dialog 100 ms later.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.schedule.adapter.ScheduleMeetingSelectAdapter;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingCycleType;
import com.cynonex.wave.ucm.ui.schedule.entity.MeetingRoomType;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleMeetingSelectDialog<T> extends BaseBottomDialogFragment {

    public static final String TAG = ScheduleMeetingSelectDialog.class.getSimpleName();

    /**
     * Values stored under "dataType". dataList() builds rows for DATA_MEETING_TYPES and
     * DATA_MEETING_CYCLES and returns an empty list for any other value.
     */
    public static final int DATA_MEETING_TYPES = 0;
    public static final int DATA_MEETING_ROOMS = 1;
    public static final int DATA_MEETING_CYCLES = 2;

    int mDataType;

    RecyclerView mRecyclerView;
    ScheduleMeetingSelectAdapter<T> mAdapter;
    List<T> mDataList;

    /**
     * Code of the currently chosen MeetingRoomType, passed to the adapter so the matching row is
     * drawn as selected.
     */
    int mSelectedMeetingType;

    /**
     * Read from the arguments; each true flag adds one more row after the random-room row in
     * meetingTypesData.
     */
    boolean hasVirtualMeetingRoom;
    boolean hasPhysicalMeetingRoom;

    String mSelectedCycle;

    OnItemClickListener<T> mOnItemClickListener;

    /**
     * Builds the room-type picker: the two flags decide which optional rows appear, and
     * selectedMeetingType marks the row shown as chosen.
     */
    public static ScheduleMeetingSelectDialog<MeetingRoomType> newInstance(int selectedMeetingType,
                                                                           boolean hasVirtualMeetingRoom,
                                                                           boolean hasPhysicalMeetingRoom) {
        ScheduleMeetingSelectDialog<MeetingRoomType> dialog = new ScheduleMeetingSelectDialog<>();
        Bundle bundle = new Bundle();
        bundle.putInt("dataType", DATA_MEETING_TYPES);
        bundle.putInt("selectedMeetingType", selectedMeetingType);
        bundle.putBoolean("hasVirtualMeetingRoom", hasVirtualMeetingRoom);
        bundle.putBoolean("hasPhysicalMeetingRoom", hasPhysicalMeetingRoom);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * Builds the cycle picker; the selected cycle is stored under "cycle" and read back into
     * mSelectedCycle by parseArgs.
     */
    public static ScheduleMeetingSelectDialog<MeetingCycleType> newInstance(String selectedCycle) {
        ScheduleMeetingSelectDialog<MeetingCycleType> dialog = new ScheduleMeetingSelectDialog<>();
        Bundle bundle = new Bundle();
        bundle.putInt("dataType", DATA_MEETING_CYCLES);
        bundle.putString("cycle", selectedCycle);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_schedule_meeting_type,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();

        // findView and parseArgs must both run before setupRecyclerView, which uses mRecyclerView
        // and builds its rows from mDataType and the room flags read from the arguments.
        findView(view);

        parseArgs();

        setupRecyclerView();
    }

    private void parseArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDataType = bundle.getInt("dataType");
            mSelectedMeetingType = bundle.getInt("selectedMeetingType");
            hasVirtualMeetingRoom = bundle.getBoolean("hasVirtualMeetingRoom");
            hasPhysicalMeetingRoom = bundle.getBoolean("hasPhysicalMeetingRoom");
            mSelectedCycle = bundle.getString("cycle");
        }
    }

    private void setupRecyclerView() {
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        // When the drawable exists, its bounds are set to its intrinsic size and it replaces the
        // default divider; otherwise DividerItemDecoration keeps its default.
        Drawable drawable = ActivityCompat.getDrawable(getContext(), R.drawable.divider_work_status);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ((DividerItemDecoration) itemDecoration).setDrawable(drawable);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The adapter gets the same list instance that is filled below, so adding rows to
        // mDataList and notifying is enough for them to show.
        mDataList = new ArrayList<>();
        mAdapter = new ScheduleMeetingSelectAdapter<>(getContext(), mDataList);
        // A click first updates the selection and notifies the caller, then schedules the dismiss.
        mAdapter.setOnItemClickListener((data, position) -> {
            notifyItemChanged(data, position);
            delayDismiss();
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(itemDecoration);

        mDataList.addAll(dataList());
        mAdapter.setSelectedMeetingType(mSelectedMeetingType);
        // Marks every row as changed so the selected meeting type set just above is drawn.
        mAdapter.notifyItemRangeChanged(0, mDataList.size());
    }

    /**
     * Applies a click to the adapter's selection state according to the item's runtime type, then
     * forwards the same item and position to the caller's listener if one is set.
     */
    private void notifyItemChanged(T data, int position) {
        if (data instanceof MeetingRoomType) {
            mAdapter.setSelectedMeetingType(((MeetingRoomType) data).getCode());
        } else if (data instanceof AllConferenceExtensionEntity.Conference) {
            mAdapter.setSelectedMeetingRoom(((AllConferenceExtensionEntity.Conference) data).getExtension());
        } else if (data instanceof MeetingCycleType) {
            // Single choice: only the clicked index ends up checked, e.g. a click at position 2 of
            // four cycles leaves indices 0, 1 and 3 unchecked. The cast holds because a
            // MeetingCycleType click comes from the cycles list.
            for (int i = 0; i < mDataList.size(); i++) {
                ((MeetingCycleType) mDataList.get(i)).setChecked(position == i);
            }
            mAdapter.notifyItemRangeChanged(0, mDataList.size());
        }

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(data, position);
        }
    }

    private void findView(View view) {
        // Taps on the root area around the list and on the cancel button both close the dialog
        // without reporting a selection.
        view.findViewById(R.id.rootView).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissAllowingStateLoss());

        mRecyclerView = view.findViewById(R.id.recyclerView);
    }

    private void delayDismiss() {
        // Posted 100 ms after the click, once the selection has been updated and reported;
        // dismissAllowingStateLoss does not throw if the fragment's state was already saved.
        new Handler().postDelayed(this::dismissAllowingStateLoss, 100);
    }

    /**
     * Picks the rows from mDataType; the unchecked casts rely on each factory pairing T with the
     * matching list type.
     */
    private List<T> dataList() {
        if (mDataType == DATA_MEETING_TYPES) {
            return (List<T>) meetingTypesData();
        } else if (DATA_MEETING_CYCLES == mDataType) {
            return (List<T>) meetingCyclesData();
        }

        return Collections.emptyList();
    }

    private List<MeetingCycleType> meetingCyclesData() {
        // The double cast through a raw List retypes the manager's list as MeetingCycleType
        // without copying it.
        return (List<MeetingCycleType>) (List) ScheduleManager.newInstance().getMeetingCycles();
    }

    private List<MeetingRoomType> meetingTypesData() {
        // The random-room row always comes first; e.g. with only hasPhysicalMeetingRoom true the
        // list is random then offline, so the offline row sits at position 1.
        List<MeetingRoomType> dataList = new ArrayList<>();
        dataList.add(new MeetingRoomType(MeetingRoomType.ONLINE_RANDOM_MEETING_ROOM, getContext().getString(R.string.online_random_meeting_room)));
        if (hasVirtualMeetingRoom) {
            dataList.add(new MeetingRoomType(MeetingRoomType.ONLINE_PUBLIC_MEETING_ROOM, getContext().getString(R.string.online_public_meeting_room)));
        }
        if (hasPhysicalMeetingRoom) {
            dataList.add(new MeetingRoomType(MeetingRoomType.OFFLINE_MEETING_ROOM, getContext().getString(R.string.offline_meeting_room)));
        }

        return dataList;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-measures the dialog window each time the fragment resumes.
        measureWindow(getContext());
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T data, int position);
    }
}
