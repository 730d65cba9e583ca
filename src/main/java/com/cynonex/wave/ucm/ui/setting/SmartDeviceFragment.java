/*
 * Shows two rows that push device list fragments onto the hosting HomeActivity: one for entrance
 * guards and one for monitors.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.ui.setting.gds.ui.fragment.GdsListFragment;
import com.cynonex.wave.ucm.ui.setting.ipc.ui.fragment.MonitorListFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

/**
 * The smart devices of the personal centre: entrance guards (GDS) and monitors (IPC).
 */
public class SmartDeviceFragment extends UCMBaseFragment {

    /**
     * Host captured in onCreateView; start acts only when it is a HomeActivity.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_smart_device, container, false);
        setSpace(view);
        UCMActionBar actionBar = view.findViewById(R.id.setting_action_bar);
        actionBar.setTitle(R.string.smart_device);
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, v -> getActivity().onBackPressed());
        // Each click builds a new list fragment.
        view.findViewById(R.id.row_smart_device_gds).setOnClickListener(v -> start(GdsListFragment.newInstance()));
        view.findViewById(R.id.row_smart_device_ipc).setOnClickListener(v -> start(MonitorListFragment.newInstance()));
        return view;
    }

    /**
     * Outside HomeActivity the rows do nothing.
     */
    private void start(Fragment fragment) {
        if (mContext instanceof HomeActivity) {
            ((HomeActivity) mContext).startFragment(fragment, true);
        }
    }
}
