/*
 * Lists meeting contact accounts in a ListView, from the "video" and "audio" lists passed in the
 * fragment arguments. Tapping a row opens UCMContactDetailFragment marked as a conference and
 * hides the host's tab bar. Destroying this view shows the tab bar again. The code casts the host
 * activity to HomeActivity, so it must be hosted there.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;

public class UCMContactsMeetingsFragment extends UCMBaseFragment implements AdapterView.OnItemClickListener {

    private final static String TAG = "ContactsMeetings";
    private Context mContext;
    private ContactsMeetingAdapter meetingAdapter;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The attached activity is kept as the context for building the adapter in onViewCreated.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_meetings, null);
        setSpace(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated: ");

        ListView listView = view.findViewById(R.id.listView);
        // The adapter is created before updateData runs, because updateData writes into it.
        meetingAdapter = new ContactsMeetingAdapter(mContext);
        listView.setAdapter(meetingAdapter);
        listView.setOnItemClickListener(this);

        UCMActionBar actionBar = view.findViewById(R.id.actionBar);
        actionBar.setTitle(getString(R.string.contact_all_meeting_title));
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation goes to the activity's back handling rather than popping this
                // fragment directly.
                getActivity().onBackPressed();
            }
        });
        updateData();
    }

    private void updateData() {
        Bundle data = getArguments();
        // Without arguments the adapter stays empty. A missing key gives null for that list, and
        // the null is passed on to the adapter as is.
        if (data != null) {
            ArrayList<UCMContactAccount> video = data.getParcelableArrayList("video");
            ArrayList<UCMContactAccount> audio = data.getParcelableArrayList("audio");
            meetingAdapter.notifyDataSetChanged(video, audio);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) getActivity()).setTableBarVisibility(true);
    }

    private void toConferenceDetail(int position) {
        // The clicked row's account is passed under "contact", and "isConference" tells the detail
        // screen that it describes a meeting.
        UCMContactAccount ele = meetingAdapter.getItem(position);
        UCMContactDetailFragment fragment = new UCMContactDetailFragment();
        Bundle data = new Bundle();
        data.putParcelable("contact", ele);
        data.putBoolean("isConference", true);
        fragment.setArguments(data);
        ((HomeActivity) getActivity()).startFragment(fragment, true);
        ((HomeActivity) getActivity()).setTableBarVisibility(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toConferenceDetail(position);
    }
}
