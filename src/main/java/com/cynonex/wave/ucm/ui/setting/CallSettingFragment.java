/*
 * Call settings screen with a single driving-mode switch. onCreate inflates the layout, sets up an
 * action bar whose back button calls the activity's onBackPressed, and loads the switch from
 * SharePreferenceUtil.isCarModeOn. Every later change to the switch is written straight back with
 * setCarModeStatus, and onCreateView only returns the view built in onCreate.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.AppSwitch;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

public class CallSettingFragment extends UCMBaseFragment {
    private Context mContext;
    private View mView;
    private UCMActionBar mActionBar;
    private AppSwitch mDrivingModeSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.call_setting, null);
        setSpace(mView);
        mActionBar = mView.findViewById(R.id.action_bar);
        mDrivingModeSwitch = mView.findViewById(R.id.car_mode_on_off);

        mActionBar.setTitle(R.string.call_setting);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        boolean status = SharePreferenceUtil.isCarModeOn(mContext);
        // The stored value is applied before the listener is attached, so loading it does not
        // write it back.
        mDrivingModeSwitch.setChecked(status);
        mDrivingModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferenceUtil.setCarModeStatus(mContext, isChecked);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return mView;
    }
}
