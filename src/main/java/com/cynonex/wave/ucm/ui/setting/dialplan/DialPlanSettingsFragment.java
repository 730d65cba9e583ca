/*
 * Shows the dial-plan settings: an enable switch, the current rule and a dial-out-of-rule switch.
 * Both switches are loaded from SharePreferenceUtil and written back in onCheckedChanged; tapping
 * a row only toggles its switch, so all persistence goes through that one listener. The rule row,
 * the out-of-rule row and its tip are visible only while dial plan is enabled, and the rule row
 * opens DialPlanRuleSettingsFragment through HomeActivity.
 */
package com.cynonex.wave.ucm.ui.setting.dialplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.view.AppSwitch;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;

public class DialPlanSettingsFragment extends AbstractLazyFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "DialPlanSettingsFragment";

    private AppSwitch mDialPlanSwitch;

    private LinearLayout mRuleLayout;

    private TextView mRuleTextView;

    private LinearLayout mDialOutOfRuleLayout;

    private AppSwitch mDialOutOfRuleSwitch;

    private TextView mDialOutOfRuleTipTextView;

    public static DialPlanSettingsFragment newInstance() {
        Bundle args = new Bundle();
        DialPlanSettingsFragment fragment = new DialPlanSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        UCMLog.i(TAG, "onCreateView: ");
        mRootView = inflater.inflate(R.layout.fragment_dial_plan_settings, container, false);

        initView();

        return mRootView;
    }

    public void initView() {
        setSpace(mRootView, false);
        UCMActionBar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.dial_plan);
        actionBar.setDividerVisible(true);
        actionBar.setBrightTheme();
        actionBar.setLeftOption(R.mipmap.icon_back_black, v -> {
            UCMLog.i(TAG, "action bar left button click");
            getActivity().onBackPressed();
        });

        LinearLayout enabledLayout = findViewById(R.id.enabled_layout);
        enabledLayout.setOnClickListener(this);
        mDialPlanSwitch = findViewById(R.id.enabled_switch);
        // The stored state is applied before the listener is attached, so this initial setChecked
        // does not persist the value again or report statistics.
        boolean enabled = SharePreferenceUtil.getDialPlanEnabled(mContext);
        mDialPlanSwitch.setChecked(enabled);
        mDialPlanSwitch.setOnCheckedChangeListener(this);

        mRuleLayout = findViewById(R.id.rule_layout);
        mRuleLayout.setOnClickListener(this);

        mRuleTextView = findViewById(R.id.rule_text_view);
        setupRuleValue();

        mDialOutOfRuleLayout = findViewById(R.id.dial_out_of_rule_layout);
        mDialOutOfRuleLayout.setOnClickListener(this);
        mDialOutOfRuleSwitch = findViewById(R.id.dial_out_of_rule_switch);
        mDialOutOfRuleSwitch.setChecked(SharePreferenceUtil.getDialPlanDialOutOfRule(mContext));
        mDialOutOfRuleSwitch.setOnCheckedChangeListener(this);

        mDialOutOfRuleTipTextView = findViewById(R.id.dial_out_of_rule_tip_text_view);

        // Initial visibility follows the stored enabled flag rather than a later toggle.
        setupViewShow(enabled);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The rule is reread each time the fragment becomes visible again, so a rule saved in the
        // editor shows here.
        if (!hidden) {
            setupRuleValue();
        }
    }

    private void setupRuleValue() {
        // Guards calls made before initView has looked up the text view.
        if (mRuleTextView != null) {
            mRuleTextView.setText(SharePreferenceUtil.getDialPlanRule(mContext));
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.enabled_layout) {
            // Toggling the switch fires onCheckedChanged, which does the saving.
            mDialPlanSwitch.setChecked(!mDialPlanSwitch.isChecked());
        } else if (viewId == R.id.dial_out_of_rule_layout) {
            mDialOutOfRuleSwitch.setChecked(!mDialOutOfRuleSwitch.isChecked());
        } else if (viewId == R.id.rule_layout) {
            if (mContext instanceof HomeActivity) {
                DialPlanRuleSettingsFragment fragment = DialPlanRuleSettingsFragment.newInstance();
                ((HomeActivity) mContext).setTableBarVisibility(false);
                ((HomeActivity) mContext).startFragment(fragment, true);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int buttonViewId = buttonView.getId();
        if (buttonViewId == R.id.enabled_switch) {
            SharePreferenceUtil.setDialPlanEnabled(mContext, isChecked);
            // The statistics state is reported as 1 for enabled and 0 for disabled.
            StatisticsManager.instance(mContext).setDialRuleState(isChecked ? 1 : 0);
            setupViewShow(isChecked);

            // Enabling dial plan always clears the out-of-rule switch, and that setChecked
            // re-enters this listener to persist false; disabling leaves it untouched.
            if (isChecked) {
                mDialOutOfRuleSwitch.setChecked(false);
            }
        } else if (buttonViewId == R.id.dial_out_of_rule_switch) {
            SharePreferenceUtil.setDialPlanDialOutOfRule(mContext, isChecked);
        }
    }

    private void setupViewShow(boolean isEnabled) {
        // GONE rather than INVISIBLE so the hidden rows give up their space in the layout.
        int visibility = isEnabled ? View.VISIBLE : View.GONE;
        mRuleLayout.setVisibility(visibility);
        mDialOutOfRuleLayout.setVisibility(visibility);
        mDialOutOfRuleTipTextView.setVisibility(visibility);
    }
}
