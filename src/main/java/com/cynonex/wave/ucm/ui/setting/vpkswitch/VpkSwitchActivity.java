/*
 * Settings screen that turns the VPK feature on or off. onCreate seeds the switch from the stored
 * preference and registers with MessageBus, and onDestroy unregisters, so the subscription ends
 * with the activity. Taps on the settings text or the enabled row either confirm disabling through
 * a dialog or enable at once and then offer to close and post "show_vpk_list". onSwitchVpk updates
 * the switch, the stored flag and the statistics state together, then posts "vpk_enabled_changed"
 * for other subscribers. A "vpk_support_changed" event closes the screen when the feature is no
 * longer supported.
 */
package com.cynonex.wave.ucm.ui.setting.vpkswitch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.view.AppSwitch;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.blf.BLFUtil;
import com.garnelio.common.PadUtils;

public class VpkSwitchActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = VpkSwitchActivity.class.getSimpleName();
    /**
     * Opened in a browser by the manual button.
     */
    public static final String USER_GUIDE_URL = "https://docs.example/knowledge-base/wave-mobile-application-android-ios-user-guide/";

    private View mContentLayout;
    private AppSwitch mEnabledSwitch;

    /**
     * Static launcher that starts this screen with a plain explicit intent.
     */
    public static void toVpkSwitch(Context context) {
        UCMLog.i(TAG, "toVpkSwitch: ");
        Intent intent = new Intent(context, VpkSwitchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpk_activity);
        setSpace();
        UCMActionBar mActionBar = findViewById(R.id.action_bar);
        mActionBar.setBrightTheme();
        mActionBar.setDividerVisible(true);
        mActionBar.setLeftOption(R.mipmap.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mActionBar.setTitle(R.string.vpk_title);

        findViewById(R.id.manual_button).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.settings_text_view);
        textView.setOnClickListener(this);

        mEnabledSwitch = (AppSwitch) findViewById(R.id.enabled_switch);
        // The switch starts from the persisted flag rather than from saved instance state, so it
        // shows whatever onSwitchVpk last wrote.
        mEnabledSwitch.setChecked(SharePreferenceUtil.isVpkEnabled(this));
        findViewById(R.id.enabled_button).setOnClickListener(this);

        mContentLayout = findViewById(R.id.content_layout);
        // Must run after mContentLayout is found, because updateContentLayoutWidth reads and
        // rewrites its layout params.
        updateContentLayoutWidth();

        // Lets onVpkSupportChanged receive "vpk_support_changed"; paired with the unregister in
        // onDestroy.
        MessageBus.getDefault().register(this);
    }

    private void updateContentLayoutWidth() {
        // Any orientation other than portrait, including an undefined one, is treated as
        // landscape.
        boolean isLandscape = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        ViewGroup.LayoutParams windowLayoutParams = mContentLayout.getLayoutParams();
        // On a tablet in landscape the content is capped at the size_400 dimension; otherwise it
        // fills the parent width.
        if (PadUtils.isPad() && isLandscape) {
            windowLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.size_400);
        } else {
            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mContentLayout.setLayoutParams(windowLayoutParams);
    }

    @Subscribe(action = "vpk_support_changed")
    public void onVpkSupportChanged() {
        // Leaves only when support was withdrawn; an event that keeps support on does nothing.
        if (!SharePreferenceUtil.isVpkSupport(this)) {
            UCMLog.i(TAG, "onVpkSupportChanged: back");
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the width rule for the orientation in the new configuration.
        updateContentLayoutWidth();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.manual_button) {
            Common.openBrowser(this, USER_GUIDE_URL);
        } else if (id == R.id.settings_text_view || id == R.id.enabled_button) {
            if (mEnabledSwitch.isChecked()) {
                // Disabling waits for confirmation: nothing changes until the positive button is
                // pressed, and then BLF is disabled before the VPK state is cleared, so closing
                // the dialog any other way leaves VPK on.
                new DefaultDialog.Builder(this)
                        .setMessage(getString(R.string.disabled_vpk_tip))
                        .setPositiveButtonTextColor(ActivityCompat.getColor(this, R.color.color_FF311C))
                        .setPositiveButtonText(getText(R.string.close), (dialog, which) -> {
                            BLFUtil.disableBLF(this);
                            onSwitchVpk(false);
                        }).build().show();
            } else {
                // Enabling is applied immediately, before the dialog appears; the dialog only
                // decides whether to close this screen and post "show_vpk_list".
                onSwitchVpk(true);
                new DefaultDialog.Builder(this)
                        .setMessage(getString(R.string.enabled_vpk_and_show_now))
                        .setPositiveButtonText(getText(R.string.chat_ok), (dialog, which) -> {
                            finish();
                            MessageBus.getDefault().post("show_vpk_list");
                        }).build().show();
            }
        }
    }

    /**
     * Keeps the visible switch, the stored preference and the statistics value (1 for on, 0 for
     * off) in step, then notifies bus subscribers.
     */
    private void onSwitchVpk(boolean isEnable) {
        mEnabledSwitch.setChecked(isEnable);
        SharePreferenceUtil.setVpkEnabled(VpkSwitchActivity.this, isEnable);
        StatisticsManager.instance(this).setVPKState(isEnable ? 1 : 0);
        MessageBus.getDefault().post("vpk_enabled_changed");
    }

}
