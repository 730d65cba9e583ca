/*
 * Bottom-sheet dialog that shows one offline office room taken from its arguments and offers to
 * schedule a meeting in it. newInstance stores the OfflineTimeEntity under the "entity" key,
 * findView reads it back when the view is created, and the schedule action passes the room's id,
 * name and capacity to ScheduleMeetingActivity as an office meeting. The host activity captured in
 * onAttach is used both to start that activity and to size the window in onResume.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseBottomDialogFragment;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.IntentExtra;
import com.cynonex.wave.ucm.ui.schedule.ScheduleMeetingActivity;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wavesdk.R;

public class MeetingOfficeRoomFragment extends BaseBottomDialogFragment {
    public static final String TAG = "MeetingOfficeRoomFragment";
    private Activity mActivity;
    OfflineConferenceTime.OfflineTimeEntity mEntity;

    /**
     * Use this instead of the constructor so the entity is kept in the arguments bundle when the
     * fragment is re-created.
     */
    public static MeetingOfficeRoomFragment newInstance(OfflineConferenceTime.OfflineTimeEntity item) {
        MeetingOfficeRoomFragment fragment = new MeetingOfficeRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting_room_call, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        findView(view);
    }

    private void findView(View view) {
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // Tapping the surrounding container dismisses the sheet just as Cancel does.
        view.findViewById(R.id.container).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_meeting_schedule).setOnClickListener(v -> scheduleOfficeMeeting());
        // The shared layout's join button, status text and vertical line are hidden for office
        // rooms.
        view.findViewById(R.id.tv_meeting_join).setVisibility(View.GONE);
        view.findViewById(R.id.tv_meeting_status).setVisibility(View.GONE);
        view.findViewById(R.id.view_vertical_line).setVisibility(View.GONE);
        TextView tvMeetingNumber = view.findViewById(R.id.tv_meeting_number);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mEntity = bundle.getParcelable("entity");
        }

        // If the arguments lack the entity, the name view keeps its layout default.
        if (mEntity != null) {
            tvMeetingNumber.setText(mEntity.getConf_name());
        }
    }

    private void scheduleOfficeMeeting() {
        // The sheet is dismissed first; mActivity is still held, so the schedule screen can start
        // from it afterwards.
        dismiss();
        if (mEntity != null) {
            IntentExtra intentExtra = IntentExtra.Factory
                    .newBuilder()
                    .isOfficeMeeting(true)
                    .confId(mEntity.getConf_id())
                    .confName(mEntity.getConf_name())
                    .memberCapacity(mEntity.getMember_capacity())
                    .requestCode(100)
                    .build();
            ScheduleMeetingActivity.startScheduleMeeting(mActivity, intentExtra);
        } else {
            L.w(TAG, "the meeting object is null !!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is measured on each resume against the host activity stored in onAttach.
        measureWindow(mActivity);
    }
}
