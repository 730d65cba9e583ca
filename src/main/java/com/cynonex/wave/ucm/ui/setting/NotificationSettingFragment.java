/*
 * Shows a notification settings screen whose rows each open a system settings page, and whose
 * switch mirrors whether the app may post notifications. The view is inflated once in onCreate and
 * handed back by onCreateView, so it exists before the fragment's view is requested. The switch is
 * refreshed in onResume, so coming back from a system page shows the current value; below Android
 * N it keeps its inflated state.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.common.NotificationChannelUtil;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

public class NotificationSettingFragment extends UCMBaseFragment {
    private static final String TAG = "NotificationSettingFragment";

    private Context mContext;
    private View mView;

    private View mAllowLayout;
    private Switch mAllowSwitch;
    private View mRingLayout;
    private View mMessageLayout;
    private View mVibrateLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate, the same instance on every call, since the fragment
        // lifecycle runs onCreate before onCreateView.
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container here.
        mView = LayoutInflater.from(mContext).inflate(R.layout.notification_settting, null);
        setSpace(mView);

        UCMActionBar actionBar = mView.findViewById(R.id.setting_action_bar);
        mAllowSwitch = mView.findViewById(R.id.switch_allow_notification);
        mAllowLayout = mView.findViewById(R.id.item_allow_notification);
        mRingLayout = mView.findViewById(R.id.tv_ring_notification);
        mMessageLayout = mView.findViewById(R.id.tv_message_notification);
        mVibrateLayout = mView.findViewById(R.id.tv_vibrate_notification);

        actionBar.setTitle(R.string.notification_setting);
        actionBar.setBrightTheme();
        actionBar.setDividerVisible(true);
        actionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Rows only navigate away and nothing here changes the switch; its state is read back in
        // onResume after the user returns.
        mAllowLayout.setOnClickListener(v -> NotificationUtils.openNotificationSetting(getActivity()));
        // Ring and message rows open channel-level settings for the incoming call channel and the
        // normal channel, using ids from NotificationChannelUtil.
        mRingLayout.setOnClickListener(v -> NotificationUtils.openChannelNotificationSetting(getActivity(), NotificationChannelUtil.getIncomingCallChannelId()));
        mMessageLayout.setOnClickListener(v -> NotificationUtils.openChannelNotificationSetting(getActivity(), NotificationChannelUtil.getNormalChannelId()));
        mVibrateLayout.setOnClickListener(v -> NotificationUtils.openVibrateSetting(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // areNotificationsEnabled exists only from API 24 (N), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses the application context from UCMConfig rather than the fragment's activity for
            // the system service lookup.
            NotificationManager notificationManager = (NotificationManager) UCMConfig.instance().getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            boolean isAllowed = notificationManager.areNotificationsEnabled();
            mAllowSwitch.setChecked(isAllowed);
        }
    }
}
