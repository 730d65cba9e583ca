/*
 * Builds the settings menu: each row id in the list gets this fragment as its click listener, and
 * onClick picks a destination by id. Most rows push a fragment through the hosting HomeActivity.
 * Two rows show dialog fragments, and the E2EE row starts a separate activity. mContext is
 * captured in onCreateView and is the host used for all navigation.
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
import com.cynonex.wave.ucm.ui.setting.dialplan.DialPlanSettingsFragment;
import com.cynonex.wave.ucm.ui.setting.e2ee.E2eeChatSettingsActivity;
import com.cynonex.wave.ucm.ui.setting.ringtone.RingtoneFragment;
import com.cynonex.wave.ucm.ui.timedateformat.TimeDateFormatFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

/**
 * The settings list opened from the personal centre; each row opens one settings screen.
 */
public class SettingsFragment extends UCMBaseFragment implements View.OnClickListener {

    /**
     * Also used as the tag for the two dialog fragments.
     */
    private static final String TAG = "SettingsFragment";

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        setSpace(view);
        UCMActionBar actionBar = view.findViewById(R.id.setting_action_bar);
        actionBar.setTitle(R.string.settings);
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        // The back arrow behaves like the system back key.
        actionBar.setLeftOption(R.mipmap.icon_back_black, v -> getActivity().onBackPressed());
        // Every id here must exist in the layout, or findViewById returns null and setting the
        // listener throws. A row added here also needs a branch in onClick.
        int[] rows = {R.id.row_settings_call, R.id.row_settings_notification, R.id.row_settings_disturb_time,
                R.id.row_settings_ringtone, R.id.row_settings_language, R.id.row_settings_time_date_format,
                R.id.row_settings_dial_plan, R.id.row_settings_contact_sort_rule, R.id.row_settings_audio_type,
                R.id.row_settings_e2ee};
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.row_settings_call) {
            start(new CallSettingFragment());
        } else if (id == R.id.row_settings_notification) {
            start(new NotificationSettingFragment());
        } else if (id == R.id.row_settings_disturb_time) {
            start(new DisturbTimeFragment());
        } else if (id == R.id.row_settings_ringtone) {
            start(RingtoneFragment.newInstance());
        } else if (id == R.id.row_settings_language) {
            start(new LanguageFragment());
        } else if (id == R.id.row_settings_time_date_format) {
            start(TimeDateFormatFragment.newInstance());
        } else if (id == R.id.row_settings_dial_plan) {
            start(DialPlanSettingsFragment.newInstance());
        } else if (id == R.id.row_settings_contact_sort_rule) {
            // These two open as dialogs over the list rather than as full screens.
            new SettingContactSortRuleFragment().show(getFragmentManager(), TAG);
        } else if (id == R.id.row_settings_audio_type) {
            new SettingAudioTypeFragment().show(getFragmentManager(), TAG);
        } else if (id == R.id.row_settings_e2ee) {
            E2eeChatSettingsActivity.start(mContext);
        }
    }

    /**
     * Navigates only when the host is HomeActivity; anywhere else the click has no effect.
     */
    private void start(Fragment fragment) {
        if (mContext instanceof HomeActivity) {
            ((HomeActivity) mContext).startFragment(fragment, true);
        }
    }
}
