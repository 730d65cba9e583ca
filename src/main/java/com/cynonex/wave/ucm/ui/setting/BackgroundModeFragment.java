/*
 * Settings screen for keeping the app alive in the background, with a foreground-service toggle, a
 * battery optimization row and a background data row. The whole view is built in onCreate and
 * returned unchanged from onCreateView. The foreground mode comes from SharePreferenceUtil and
 * changes only after the user confirms a DefaultDialog, which then starts or stops PhoneService's
 * foreground service. The battery and data rows open system settings through NotificationUtils,
 * and onResume reads both states again so their switches match what the user changed there.
 */
package com.cynonex.wave.ucm.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.permission.PermissionUtils;
import com.cynonex.wave.ucm.common.permission.rom.RomUtils;
import com.cynonex.wave.ucm.push.notify.NotificationUtils;
import com.cynonex.wave.ucm.ui.base.UCMBaseFragment;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.manager.PhoneService;

public class BackgroundModeFragment extends UCMBaseFragment {

    private Switch mForegroundSwitch;
    private Switch mDataSwitch;
    private Switch mBatterySwitch;
    private View mBackgroundLayout;
    private View mIgnorePowerLayout;
    private View mDataLayout;

    private Context mContext;
    private View mView;
    private static final String TAG = "BackgroundModeFragment";
    /**
     * Request code that links the ignore-battery settings result back to onActivityResult.
     */
    private static final int BATTERY_REQUEST = 10001;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the view already inflated in onCreate, which the lifecycle runs before this
        // method.
        return mView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // any container.
        mView = LayoutInflater.from(mContext).inflate(R.layout.background_mode, null);
        setSpace(mView);
        UCMActionBar historyActionBar = mView.findViewById(R.id.setting_action_bar);
        mForegroundSwitch = mView.findViewById(R.id.foreground_on_off);
        mDataSwitch = mView.findViewById(R.id.switch_background_data);
        mBatterySwitch = mView.findViewById(R.id.switch_battery);
        mBackgroundLayout = mView.findViewById(R.id.layout_background);
        mIgnorePowerLayout = mView.findViewById(R.id.setting_layout_ignore_power);
        mDataLayout = mView.findViewById(R.id.item_background_data);

        historyActionBar.setTitle(R.string.background_battery);
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_text_size_18);
        historyActionBar.setTitleTextSizePx(textSize);
        historyActionBar.setBrightTheme();
        historyActionBar.setDividerVisible(true);
        historyActionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        boolean isBackgroundMode = SharePreferenceUtil.getForegroundSettingMode(mContext);
        // Sets only the starting state; the switch has no listener, and the row click is what
        // changes the mode.
        mForegroundSwitch.setChecked(isBackgroundMode);
        // Clicks are taken on whole rows, not on the switches inside them.
        mIgnorePowerLayout.setOnClickListener(v -> {
            doBattery();
        });
        mDataLayout.setOnClickListener(v -> {
            doData();

        });
        mBackgroundLayout.setOnClickListener(v -> {
            doBackground();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both states are read again on every resume because the user changes them in system
        // settings outside this screen.
        mBatterySwitch.setChecked(PermissionUtils.isIgnoreBattery());
        boolean backgroundDataOn = NotificationUtils.isBackgroundDataOn(getActivity().getApplicationContext());
        mDataSwitch.setChecked(backgroundDataOn);
    }

    private void doBackgroundd() {
        boolean isEnable = !SharePreferenceUtil.getForegroundSettingMode(mContext);
        mForegroundSwitch.setChecked(isEnable);
        SharePreferenceUtil.setForegroundSettingMode(mContext, isEnable);
        if (isEnable) {
            PhoneService.startForegroundService(mContext);
        } else {
            PhoneService.stopForegroundService(mContext);
        }
    }

    /**
     * Builds the enabling tip from open_background_tip, adding one extra paragraph after a blank
     * line when either of the first two ROM checks matches; all other ROMs get the default text
     * alone.
     */
    private String openBackgroundTip() {
        String defaultTip = getString(R.string.open_background_tip);
        if (RomUtils.checkIsHuaweiRom()) {
            defaultTip = defaultTip + "\n\n" + getString(R.string.huawei_background_tip);
        } else if (RomUtils.checkIsMiuiRom()) {
            defaultTip = defaultTip + "\n\n" + getString(R.string.xiaomi_background_tip);
        } else if (RomUtils.checkIsSamsunRom()) {
        } else if (RomUtils.checkIsOppoRom()) {
        } else if (RomUtils.checkIsVivoRom()) {
        }

        return defaultTip;
    }

    private void doBackground() {
        // isEnable is the stored mode before the change. It picks the close or open wording, and
        // confirming applies its negation; for example, stored true shows the close dialog, and
        // confirming writes false and stops the service.
        boolean isEnable = SharePreferenceUtil.getForegroundSettingMode(mContext);
        DefaultDialog defaultDialog = new DefaultDialog.Builder(getActivity())
                .setMessage(getString(isEnable ? R.string.close_background_title : R.string.open_background_title))
                .setSubMessage(isEnable ? getString(R.string.close_background_tip) : openBackgroundTip())
                .setSubMessageGravity(Gravity.LEFT)
                .setPositiveButtonText(getString(isEnable ? R.string.chat_ok : R.string.opened), (view, isRemember) -> {
                    // 是否设置过保持后台状态
                    SharePreferenceUtil.setHasSetBackGroundMode(mContext, true);
                    // Negates the value captured when the dialog was built, not a fresh read of
                    // the preference.
                    boolean isEnable2times = !isEnable;
                    mForegroundSwitch.setChecked(isEnable2times);
                    // The switch and preference are updated before the service call, so all three
                    // agree after a confirm.
                    SharePreferenceUtil.setForegroundSettingMode(mContext, isEnable2times);
                    if (isEnable2times) {
                        PhoneService.startForegroundService(mContext);
                    } else {
                        PhoneService.stopForegroundService(mContext);
                    }
                })
                .build();

        defaultDialog.show();
    }

    private void doBattery() {
        // After the user returns from the battery settings, onResume refreshes the switch.
        NotificationUtils.openBatteryOptimization(mContext);
    }

    private void doData() {
        NotificationUtils.openDataSetting(getActivity());
    }

    /**
     * Asks the system to exempt this package from battery optimization, but only if some activity
     * resolves the intent; otherwise it shows not_support_ignore_power. The result returns tagged
     * with BATTERY_REQUEST.
     */
    private void reqIgnoreBattery(Activity activity) {
        final Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            startActivityForResult(intent, BATTERY_REQUEST);
        } else {
            Toast.makeText(mContext, R.string.not_support_ignore_power, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UCMLog.d(TAG,"requestCode :" + requestCode + " ,resultCode :" + resultCode);
        // Only a RESULT_OK answer to BATTERY_REQUEST refreshes the switch here; onResume also
        // refreshes it.
        if (resultCode == Activity.RESULT_OK && requestCode == BATTERY_REQUEST) {
            mBatterySwitch.setChecked(PermissionUtils.isIgnoreBattery());
        }
    }

}
