/*
 * Presents the available conference rooms in a full-screen bottom dialog and records the one the
 * user picks. After the view is built, a ScheduleMeetingModel is asked for the rooms and calls
 * back onUpdateMeetingRooms, which orders and filters them into allConferences, the list object
 * the adapter displays. Picking a row writes its extension and type to ScheduleParameter, may
 * clear ScheduleManager's checked times, notifies the optional listener and then dismisses. Of the
 * view callbacks, only the room update does anything.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.bean.json.AllConferenceExtensionEntity;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleResult;
import com.cynonex.wave.ucm.ui.schedule.model.IScheduleMeetingView;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleMeetingModel;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleMeetingRoomDialog extends BaseBottomDialogFragment implements
        IScheduleMeetingView, View.OnClickListener, OnRoomItemClickListener {

    public static final String TAG = "ScheduleMeetingRoomDialog";

    public static final int REQUEST_CODE = 60001;

    private RecyclerView recyclerView;
    private ScheduleMeetingRoomAdapter roomAdapter;
    /**
     * Shared with the adapter and final, so updates clear and refill it rather than replacing it.
     */
    private final List<AllConferenceExtensionEntity.Conference> allConferences = new ArrayList<>();

    private Activity mActivity;

    public static ScheduleMeetingRoomDialog newInstance() {
        return new ScheduleMeetingRoomDialog();
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_invite_meeting_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setupRecyclerView();
    }

    private void findView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        view.findViewById(R.id.root_layout).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    private void setupRecyclerView() {
        mActivity = getActivity();
        // The adapter is assigned before the room request below, so onUpdateMeetingRooms finds
        // roomAdapter already set.
        roomAdapter = new ScheduleMeetingRoomAdapter(mActivity, allConferences);
        roomAdapter.setOnRoomItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(roomAdapter);

        ScheduleMeetingModel meetingModel = new ScheduleMeetingModel(mActivity);
        meetingModel.setScheduleMeetingView(this);
        meetingModel.getMeetingRooms(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() != null) {
            immersionMode();

            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Stretches the dialog window to the full display width and height and makes its
                // background transparent.
                params.width = getResources().getDisplayMetrics().widthPixels;
                params.height = getResources().getDisplayMetrics().heightPixels;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onFailed(String message, int errorCode) {

    }

    @Override
    public void onUpdateMeetingRooms(AllConferenceExtensionEntity extensionEntity) {
        List<AllConferenceExtensionEntity.Conference> data = extensionEntity.getConference();

        // Orders by the int hash code of each extension string, which is not the same as numeric
        // order of the extensions.
        data.sort((o1, o2) -> Integer.compare(o1.getExtension().hashCode(), o2.getExtension().hashCode()));

        // video rooms first
        data.sort((o1, o2) -> {
            int o1Type = "video".equals(o1.getType()) ? 0 : 1;
            int o2Type = "video".equals(o2.getType()) ? 0 : 1;
            return Integer.compare(o1Type, o2Type);
        });

        L.i(TAG, "data: %s", data.toString());

        allConferences.clear();
        // Refills the shared list in place and redraws every row.
        allConferences.addAll(getFilterData(data));
        roomAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdateOfflineMeetingRooms(List<OfflineConferenceTime.OfflineTimeEntity> times) {

    }

    @Override
    public void onScheduleSuccess(ScheduleResult result) {

    }

    @Override
    public void showLoading() {

    }

    private List<AllConferenceExtensionEntity.Conference> getFilterData(List<AllConferenceExtensionEntity.Conference> all) {
        // When ScheduleManager reports the schedule as editable, only rooms whose type equals the
        // type held in ScheduleParameter are kept; otherwise the whole sorted list is copied into
        // the new list.
        boolean isEditable = ScheduleManager.newInstance().isEditable();
        List<AllConferenceExtensionEntity.Conference> filters = new ArrayList<>();

        if (isEditable) {
            for (AllConferenceExtensionEntity.Conference conference : all) {
                if (conference.getType().equals(ScheduleParameter.newInstance().getConferenceType())) {
                    filters.add(conference);
                }
            }
        } else {
            filters.addAll(all);
        }

        return filters;
    }

    @Override
    public void onClick(View v) {
        // The cancel button and the root layout both close the dialog.
        if (v.getId() == R.id.btn_cancel || v.getId() == R.id.root_layout) {
            dismiss();
        }
    }

    @Override
    public void onRoomItemClick(int position) {
        AllConferenceExtensionEntity.Conference conference = allConferences.get(position);
        String extension = conference.getExtension();
        String type = conference.getType();

        // Switching to another room, with extensions compared ignoring case, clears the checked
        // times when the schedule is not editable or is edited once; picking the current room
        // again keeps them.
        if (!extension.equalsIgnoreCase(ScheduleParameter.newInstance().getConferenceNumber())) {
            if (!ScheduleManager.newInstance().isEditable() || ScheduleManager.newInstance().isEditOnce()) {
                ScheduleManager.newInstance().getCheckedTimes().clear();
            }
        }

        ScheduleParameter.newInstance().setConferenceNumber(extension);
        ScheduleParameter.newInstance().setConferenceType(type);
        // Only the clicked row is rebound here, picking up its new check mark.
        roomAdapter.notifyItemChanged(position);

        if (onItemClickListener != null) {
            onItemClickListener.onItemClick();
        }

        // The no-argument Handler posts to the current thread's looper, so dismiss runs about 100
        // ms later, after this click handling has returned.
        new Handler().postDelayed(this::dismiss, 100);
    }
}
