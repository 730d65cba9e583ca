/*
 * Dialog that shows one offline meeting room's name, location and facilities from an
 * OfflineTimeEntity passed in the arguments. onCreate drops the title bar. onViewCreated applies
 * immersion mode, binds the views and fills them, and onResume sizes the window against the host
 * activity. The OK button and the container both close it.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.ui.fragment.BaseDialogFragment;
import com.cynonex.wave.ucm.ui.schedule.entity.OfflineConferenceTime;
import com.cynonex.wavesdk.R;

public class MeetingDetailDialog extends BaseDialogFragment {

    TextView mMeetingRoomNameTv;
    TextView mMeetingRoomLocationTv;
    TextView mMeetingRoomFacilityTv;
    TextView mMeetingRoomOk;

    Activity mActivity;

    public static final String TAG = "MeetingDetailDialog";

    /**
     * The entity is stored as a Parcelable under "entity", the key initView reads back.
     */
    public static MeetingDetailDialog newInstance(OfflineConferenceTime.OfflineTimeEntity entity) {
        MeetingDetailDialog dialog = new MeetingDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", entity);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity for the facility text and for measureWindow in onResume.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting_offline_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode();
        findView(view);
    }

    private void findView(View view) {
        mMeetingRoomNameTv = view.findViewById(R.id.tv_meeting_name);
        mMeetingRoomLocationTv = view.findViewById(R.id.tv_meeting_location);
        mMeetingRoomFacilityTv = view.findViewById(R.id.tv_meeting_facility);
        mMeetingRoomOk = view.findViewById(R.id.btn_known);
        mMeetingRoomOk.setOnClickListener(v -> {
            dismiss();
        });

        // Tapping the container closes the dialog as well as the OK button.
        view.findViewById(R.id.container).setOnClickListener(v -> {
            dismiss();
        });

        initView();

    }

    private void initView() {
        Bundle bundle = getArguments();
        // Without arguments, the views keep their layout defaults.
        if (bundle == null) return;
        OfflineConferenceTime.OfflineTimeEntity entity = bundle.getParcelable("entity");
        mMeetingRoomNameTv.setText(entity.getConf_name());
        CharSequence location = MeetingRoomModel.getLocation(entity);
        CharSequence facility = MeetingRoomModel.getFacility(mActivity, entity);
        // Location and facility are hidden when MeetingRoomModel returns null or empty text; for
        // example, a room with no facilities shows only its name and location.
        mMeetingRoomLocationTv.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);
        mMeetingRoomLocationTv.setText(location);
        mMeetingRoomFacilityTv.setVisibility(TextUtils.isEmpty(facility) ? View.GONE : View.VISIBLE);
        mMeetingRoomFacilityTv.setText(facility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme and removes only the title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measures on every resume, when the window exists, using the activity captured in
        // onAttach.
        measureWindow(mActivity);
    }
}
