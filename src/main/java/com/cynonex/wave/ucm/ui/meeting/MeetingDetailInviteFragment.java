/*
 * Shows a read-only list of meeting invitees taken from the fragment arguments, under an action
 * bar whose back button hands off to the activity. The view is inflated and filled in onCreate,
 * and onCreateView only returns it. Because of this the arguments must already hold the "members"
 * parcelable list when the fragment is created. "isVideoConf" reads as false when absent.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.UCMBaseFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;

import java.util.ArrayList;

public class MeetingDetailInviteFragment extends UCMBaseFragment {
    private final static String TAG = "MeetingDetailInviteFragment";
    private View mView;
    private Context mContext;
    private ListView mListView;
    private UCMActionBar mBar;

    private boolean isVideoConf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate; the inflater and container passed here are ignored.
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // Inflated with a null parent, so no container layout params are applied to the root.
        mView = LayoutInflater.from(mContext).inflate(R.layout.meeting_detail_invitee, null);
        setSpace(mView);

        // getArguments() must not be null here; getBoolean returns false for a missing key.
        isVideoConf = getArguments().getBoolean("isVideoConf");
        initRes();

    }

    private void initRes() {

        mBar = (UCMActionBar)mView.findViewById(R.id.meeting_detail_invitee_bar);
        mListView = (ListView)mView.findViewById(R.id.meeting_detail_invitee_listView);

        mBar.setLeftOption(R.mipmap.icon_back_white, v-> getActivity().onBackPressed());
        mBar.setTitle(R.string.schedule_meeting_invitees);

        ArrayList list = getArguments().getParcelableArrayList("members");
        // The members list goes to the adapter as it is, together with two false flags and a fresh
        // empty list.
        MeetingDetailInviteAdapter adapter = new MeetingDetailInviteAdapter(mContext, false, false, list, new ArrayList<>());
        mListView.setAdapter(adapter);

        UCMLog.d(TAG, "list :" + list);

    }
}
