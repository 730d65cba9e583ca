/*
 * Lets the user edit and save the dial-plan rule text. The editor is seeded from
 * SharePreferenceUtil; the save option wraps the text in braces and asks DialPlan to accept it
 * against the stored rule, and only on success persists it and navigates back. The reset button
 * refills a default rule and the grammar button opens DialPlanGrammarDialogFragment. While
 * resumed, the activity window is switched to adjust-resize with the keyboard hidden and a
 * KeyboardStatusDetector moves the editor's bottom margin with the keyboard; onFragmentPause and
 * onDestroy undo both.
 */
package com.cynonex.wave.ucm.ui.setting.dialplan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.HomeActivity;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wave.ucm.ui.chat.manager.KeyboardStatusDetector;
import com.cynonex.wave.ucm.ui.schedule.TextWatcherImpl;
import com.cynonex.wave.ucm.view.UCMActionBar;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;
import com.garnelio.phone.base.DialPlan;

public class DialPlanRuleSettingsFragment extends AbstractLazyFragment
        implements View.OnClickListener, KeyboardStatusDetector.KeyboardVisibilityListener {

    private static final String TAG = "DialPlanRuleSettingsFragment";

    private UCMActionBar mActionBar;

    private EditText mEditText;

    private KeyboardStatusDetector mKeyboardDetector;

    /**
     * -1 means no window mode has been saved yet, so restoreSoftInputMode does nothing until
     * onFragmentResume records the original mode.
     */
    private int mSoftInputMode = -1;

    public static DialPlanRuleSettingsFragment newInstance() {
        Bundle args = new Bundle();
        DialPlanRuleSettingsFragment fragment = new DialPlanRuleSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        UCMLog.i(TAG, "onCreateView: ");
        mRootView = inflater.inflate(R.layout.fragment_dial_plan_rule_settings, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        setSpace(mRootView,false);
        mActionBar = findViewById(R.id.action_bar);
        mActionBar.setTitle(R.string.rule_settings);
        mActionBar.setDividerVisible(true);
        mActionBar.setBrightTheme();

        mActionBar.setLeftOption(R.mipmap.icon_back_black, v -> {
            UCMLog.i(TAG, "action bar left button click");
            getActivity().onBackPressed();
        });

        mActionBar.setRightOption(mContext.getResources().getString(R.string.save), v -> {
            UCMLog.i(TAG, "action bar right button click");
            String content = mEditText.getText().toString();
            // Empty input is ignored silently: nothing is validated, saved or toasted, and the
            // screen stays open.
            if (TextUtils.isEmpty(content)) {
                return;
            }

            // Braces are added only where missing, e.g. "x+|*x+" becomes "{x+|*x+}" and "{x+"
            // becomes "{x+}"; text already wrapped is left as typed.
            if (!content.startsWith("{")) {
                content = "{" + content;
            }

            if (!content.endsWith("}")) {
                content += "}";
            }

            String originalData = SharePreferenceUtil.getDialPlanRule(mContext);
            // The rule is persisted only when setRuleIfLegal returns true; on false a toast is
            // shown and the typed text stays in the editor for correction.
            boolean result = DialPlan.instance().setRuleIfLegal(0, content, originalData);
            if (result) {
                SharePreferenceUtil.setDialPlanRule(mContext, content);
                getActivity().onBackPressed();
            } else {
                Utils.showToast(mContext, R.string.grammar_illegal);
            }
        });

        mEditText = findViewById(R.id.edit_text);
        // The save lambda above reads mEditText only when clicked, which is after this assignment,
        // so registering it first is harmless.
        mEditText.setText(SharePreferenceUtil.getDialPlanRule(mContext));
        mEditText.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                setupSaveButtonColor();
            }
        });
        // Called once here so the save color matches the seeded text before any edit fires the
        // watcher.
        setupSaveButtonColor();
        findViewById(R.id.reset_button).setOnClickListener(this);
        findViewById(R.id.show_grammar_button).setOnClickListener(this);

        // Runs after the right option is set so the measured right-side width includes the save
        // label.
        setupTitleStartOrCenter();
    }

    private void setupTitleStartOrCenter() {
        TextView titleTextView = mActionBar.getTitleText();

        // UNSPECIFIED specs measure the title and the right container at their natural,
        // unconstrained widths.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        titleTextView.measure(wSpec, hSpec);

        FrameLayout rightParent = mActionBar.getRightParent();
        rightParent.measure(wSpec, hSpec);
        int actionRightMeasureWidth = rightParent.getMeasuredWidth();

        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int titleTextMeasureWidth = titleTextView.getMeasuredWidth();
        // Centering needs equal room on both sides, hence twice the right width; e.g. right 60 px
        // and title 200 px give 320, which centers on a 360 px screen but falls back to start
        // alignment on a 300 px one.
        boolean showCenter = (2 * actionRightMeasureWidth + titleTextMeasureWidth) < screenWidth;
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleTextView.getLayoutParams();

        int textSizeDimenRes;
        if (showCenter) {
            UCMLog.i(TAG, "setupTitle center");

            titleParams.horizontalBias = 0.5F;
            // Each branch clears the opposite pair of constraints so the title is anchored either
            // to the parent edges or between the left and right action containers, never both.
            titleParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            titleParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            titleParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            titleParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

            textSizeDimenRes = R.dimen.text_size_16;
        } else {
            UCMLog.i(TAG, "setupTitle start");

            titleParams.horizontalBias = 0.F;
            titleParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            titleParams.startToEnd = R.id.action_bar_layout_left;
            titleParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            titleParams.endToStart = R.id.action_bar_layout_right;

            textSizeDimenRes = R.dimen.text_size_14;
        }

        // This sets the right option's text size, not the title's: the larger dimension when the
        // title is centered, the smaller when it is start-aligned.
        mActionBar.setRightTextSizePx(getResources().getDimension(textSizeDimenRes));
        titleTextView.setLayoutParams(titleParams);

        // Auto-sizing lets the title shrink in 1 px steps between the text_size_8 and text_size_18
        // dimensions to fit its constrained width.
        titleTextView.setAutoSizeTextTypeUniformWithConfiguration(
                mContext.getResources().getDimensionPixelSize(R.dimen.text_size_8),
                mContext.getResources().getDimensionPixelSize(R.dimen.text_size_18),
                1,
                TypedValue.COMPLEX_UNIT_PX);

        // One visible line is kept through maxLines rather than single-line mode.
        titleTextView.setSingleLine(false);
        titleTextView.setMaxLines(1);
    }

    private void setupSaveButtonColor() {
        // Uses color_7C828A while the editor is empty and color_2286F0 otherwise; the save click
        // still ignores empty text whatever the color.
        int textColorRes = mEditText.getText().length() <= 0 ? R.color.color_7C828A : R.color.color_2286F0;
        mActionBar.setRightOptionColor(ContextCompat.getColor(mContext, textColorRes));
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Window window = mContext.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            // The existing mode is saved before being overwritten so restoreSoftInputMode can put
            // it back on pause or destroy.
            mSoftInputMode = attrs.softInputMode;
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // The null check prevents a second registration; onFragmentPause unregisters and nulls the
        // detector so the next resume creates a new one.
        if (mKeyboardDetector == null) {
            mKeyboardDetector = new KeyboardStatusDetector()
                    .registerActivity(mContext)
                    .setListener(this);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        restoreSoftInputMode();
        if (mKeyboardDetector != null) {
            mKeyboardDetector.unregister();
            mKeyboardDetector = null;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.reset_button) {
            mEditText.clearFocus();
            // Focus is cleared before the default rule is written; the setText triggers the text
            // watcher, which recolors the save option, and the escaped backslash leaves a literal
            // backslash before the + in the rule.
            mEditText.setText("{x+|\\+x+|*x+|*xx*x+|x+*x+*x+*x+|x+*x+*x+*x+#x+}");
        } else if (viewId == R.id.show_grammar_button) {
            // The dialog is shown only when hosted by HomeActivity; otherwise the click does
            // nothing.
            if (mContext instanceof HomeActivity) {
                DialPlanGrammarDialogFragment.newInstance().show(mContext.getFragmentManager(), "");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restores again in case the fragment is destroyed without a pause; writing the same saved
        // mode twice has no further effect.
        restoreSoftInputMode();
    }

    /**
     * Restore window soft input mode.
     */
    private void restoreSoftInputMode() {
        if (mSoftInputMode < 0) {
            return;
        }
        Window window = mContext.getWindow();
        if (window == null) return;

        window.setSoftInputMode(mSoftInputMode);
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible, int height) {
        // A hidden keyboard removes the margin; a visible one sets it to the keyboard height minus
        // the size_50 dimension, e.g. 800 px minus 150 px gives a 650 px bottom margin.
        if (!keyboardVisible) {
            height = 0;
        } else {
            height -= mContext.getResources().getDimensionPixelSize(R.dimen.size_50);
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEditText.getLayoutParams();
        params.setMargins(0, 0, 0, height);
        mEditText.setLayoutParams(params);
    }
}
