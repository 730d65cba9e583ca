/*
 * Lists the offline meeting rooms held by ScheduleManager and lets the user pick one for the
 * meeting being scheduled. The pick is written into ScheduleParameter, and updateCheck reads it
 * back to mark the chosen room in MeetingRoomAdapterV2. After a pick the fragment either goes back
 * or asks ScheduleMeetingActivity to switch fragments, depending on the manager's edit flags. It
 * registers with MessageBus when the list is built, unregisters when its view is destroyed, and
 * handles a back-press action sent over the bus.
 */
package com.cynonex.wave.ucm.ui.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.meeting.MeetingDetailDialog;
import com.cynonex.wave.ucm.ui.meeting.MeetingRoomAdapterV2;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.model.ScheduleManager;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleOfflineMeetingRoomFragment extends ScheduleBaseFragment {

    private RecyclerView recyclerView;
    private MeetingRoomAdapterV2 adapter;

    /**
     * Rows shown by the adapter; refilled from ScheduleManager each time initData runs.
     */
    private List<Object> rooms = new ArrayList<>();

    /**
     * Host activity saved in onAttach and used for the layout manager, the adapter, navigation and
     * the detail dialog.
     */
    private Activity mActivity;

    public ScheduleOfflineMeetingRoomFragment() {
    }

    public static ScheduleOfflineMeetingRoomFragment newInstance() {
        return new ScheduleOfflineMeetingRoomFragment();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_offline_meeting_room,
                container, false);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initActionBar(view, getString(R.string.offline_meeting_room), null);

        recyclerView = view.findViewById(R.id.recyclerView);
        initData();
    }

    private void initData() {
        // Cleared first so a recreated view does not append the rooms a second time.
        rooms.clear();

        rooms.addAll(ScheduleManager.newInstance().getOfflineMeetingRooms());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new MeetingRoomAdapterV2(mActivity, rooms);

        // Selection state is set before the adapter is attached to the RecyclerView.
        updateCheck();

        adapter.setHiddenOfflineType(true);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MeetingRoomAdapterV2.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object o = rooms.get(position);
                OfflineConferenceTime.OfflineTimeEntity offlineTimeEntity = (OfflineConferenceTime.OfflineTimeEntity) o;

                ScheduleParameter parameter = ScheduleParameter.newInstance();
                // Only a different room overwrites the stored id, name and capacity; picking the
                // current room again skips this block and just navigates.
                if (!TextUtils.equals(parameter.getConfId(), offlineTimeEntity.getConf_id())) {
                    parameter.setConfId(offlineTimeEntity.getConf_id());
                    parameter.setConfName(offlineTimeEntity.getConf_name());
                    parameter.setMemberCapacity(offlineTimeEntity.getMember_capacity());

                    // When the manager is not editable, the checked times are reset to an empty
                    // list each time the room changes.
                    if (!ScheduleManager.newInstance().isEditable()) {
                        ScheduleManager.newInstance().updateCheckedTimes(new ArrayList<>());
                    }

                    updateCheck();
                }

                if (mActivity != null) {
                    // In editable mode without the edit-once flag the user goes back to the
                    // previous screen; otherwise the activity is asked for switchFragment(1).
                    if (ScheduleManager.newInstance().isEditable() &&
                            !ScheduleManager.newInstance().isEditOnce()) {
                        getActivity().onBackPressed();
                    } else {
                        ((ScheduleMeetingActivity) mActivity).switchFragment(1);
                    }
                }
            }
        });

        // Opens MeetingDetailDialog for the row on the activity's fragment manager, but only when
        // the row is an OfflineTimeEntity.
        adapter.setOnItemDetailClickListener((view, position) -> {

            Object o = rooms.get(position);
            if (o instanceof OfflineConferenceTime.OfflineTimeEntity) {
                OfflineConferenceTime.OfflineTimeEntity timeEntity = (OfflineConferenceTime.OfflineTimeEntity) o;

                MeetingDetailDialog.newInstance(timeEntity)
                        .show(mActivity.getFragmentManager(), TAG);
            }
        });

        // Registered here, after the view exists, and unregistered in onDestroyView, so each view
        // creation pairs with one registration.
        MessageBus.getDefault().register(this);
    }

    private void updateCheck() {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(ScheduleParameter.newInstance().getConfId());
        // Passes a one-element list holding the current conf id, so at most one row is marked as
        // checked.
        adapter.updateCheckedIds(ids);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initActionBar(View view, String title, String menuText) {
        TextView txtTitle = view.findViewById(R.id.actionbar_title);
        TextView textMenu = view.findViewById(R.id.actionbar_menu);
        ImageButton backBtn = view.findViewById(R.id.actionbar_back);
        txtTitle.setText(title);
        textMenu.setText(menuText);

        // The back button and the menu text both route their clicks to this fragment's onClick.
        backBtn.setOnClickListener(this);
        textMenu.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageBus.getDefault().unregister(this);
    }

    /**
     * Runs when the "back_press_offline_meeting_room" action is posted on MessageBus while this
     * fragment is registered, and forwards it to the activity's back handling.
     */
    @Subscribe(action = "back_press_offline_meeting_room")
    public void onBackPressOfflineMeetingRoom() {
        L.d(TAG, "onBackPressOfflineMeetingRoom: ");
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }
}
