/*
 * Shows the attendee list of one meeting, taking its input from the bundle held by
 * MeetingComponent. The isHistory flag decides whether the "attendList" entry is read as
 * AttendeeData or as Attending. The count goes into the title, and the list goes to a
 * MeetingAttendeeAdapter. Going back or destroying the view closes any join/leave popup the
 * adapter opened.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.meeting.entity.AttendeeData;
import com.cynonex.wave.ucm.ui.meeting.entity.Attending;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class MeetingAttendeeFragment extends UCMBaseFragment {
    private static final String TAG = "MeetingDetailInviteFragment";

    private View mView;
    private Context mContext;
    private UCMActionBar mBar;
    private ListView mListView;

    private MeetingAttendeeAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view that onCreate built and filled.
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UCMLog.d(TAG, "ffffffffffffffffffffffffffffffff");
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.meeting_detail_invitee, null);
        setSpace(mView);
        initRes();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRes() {
        UCMLog.d(TAG, "initRes________________-");
        mBar = mView.findViewById(R.id.meeting_detail_invitee_bar);
        mListView = mView.findViewById(R.id.meeting_detail_invitee_listView);
        mBar.setLeftOption(R.mipmap.icon_back_black, v -> getActivity().onBackPressed());
        mBar.setTitle(R.string.attendee);
        mBar.setBrightTheme();
        mBar.setDividerVisible(true);
        // MeetingComponent must already hold the bundle before this fragment is created.
        Bundle bundle = MeetingComponent.instance().getBundle();

        boolean isHistory = bundle.getBoolean("isHistory");
        boolean isVideoConf = bundle.getBoolean("isVideoConf");
        boolean isImm = bundle.getBoolean("isImm");
        // The same key holds either list type, depending on isHistory.
        ArrayList<AttendeeData> attendList = isHistory ? bundle.getParcelableArrayList("attendList") : null;
        ArrayList<Attending> members = isHistory ? null : bundle.getParcelableArrayList("attendList");
        int size = isHistory ? attendList.size() : members.size();
        // This replaces the title set above with one that includes the count, for example the
        // attendee string followed by "(3)".
        mBar.setTitle(getActivity().getString(R.string.attendee) + "(" + size + ")");
        mAdapter = new MeetingAttendeeAdapter(mContext, isVideoConf, isHistory, isImm,attendList, members);
        mListView.setAdapter(mAdapter);

    }

    public boolean onBackPressed() {
        if (mAdapter != null) {
            mAdapter.dismissPopupWindow();
        }
        // Always returns false, after any popup has been closed.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            // Closes any popup that is still open when the view is torn down.
            mAdapter.dismissPopupWindow();
        }
    }
}
