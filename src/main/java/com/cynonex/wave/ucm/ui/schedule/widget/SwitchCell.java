/*
 * Builds a settings row in code with a label on the left, a Switch on the right, an optional grey
 * description under the label and a divider across the top. The switch ignores taps, so the caller
 * changes its state with setChecked, checked or toggle, and reads it back with isChecked. The
 * remaining public methods set the label and description text and show or hide the description,
 * the divider or the whole row.
 */
package com.cynonex.wave.ucm.ui.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cynonex.wave.ucm.ui.chat.ui.widget.ViewUtil;
import com.cynonex.wavesdk.R;

public class SwitchCell extends ConstraintLayout {

    public SwitchCell(Context context) {
        this(context, null);
    }

    public SwitchCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All four children are added with IDs before addLayoutConstraints clones them into a
     * ConstraintSet. preview runs last so it can fill sample text.
     */
    public SwitchCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addSwitchView();
        addLabelTextView();
        addWarningTextView();
        addDividerLine();
        addLayoutConstraints();
        preview();
    }

    private void preview() {
        // Sample text appears only in the layout editor. The description stays GONE even there, so
        // its text is set but not shown.
        if (isInEditMode()) {
            mLabelTv.setText("Label");
            mWarningTv.setText(getContext().getString(R.string.schedule_meeting_create_session_desc));
        }
    }

    Switch mSwitch;
    TextView mLabelTv;
    TextView mWarningTv;
    View mDivider;

    private void addLayoutConstraints() {
        int marginValue = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_16);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        // Connecting the switch to both the top and bottom of the label centres it vertically on
        // the label's row.
        constraintSet.connect(mSwitch.getId(), ConstraintSet.TOP, mLabelTv.getId(), ConstraintSet.TOP);
        constraintSet.connect(mSwitch.getId(), ConstraintSet.BOTTOM, mLabelTv.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mSwitch.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, marginValue);

        constraintSet.connect(mLabelTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mLabelTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, marginValue);
        // The label is chained to the switch's start edge and biased to 0, so it stays
        // left-aligned. Its constrainedWidth flag, set after applyTo, keeps a long label from
        // running under the switch.
        constraintSet.connect(mLabelTv.getId(), ConstraintSet.END, mSwitch.getId(), ConstraintSet.START, marginValue);
        constraintSet.setHorizontalBias(mLabelTv.getId(), 0f);

        // The description starts right below the label and spans both margins, aligned left by its
        // zero bias.
        constraintSet.connect(mWarningTv.getId(), ConstraintSet.TOP, mLabelTv.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mWarningTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, marginValue);
        constraintSet.connect(mWarningTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, marginValue);
        constraintSet.setHorizontalBias(mWarningTv.getId(), 0f);

        constraintSet.connect(mDivider.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mDivider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, marginValue);
        constraintSet.connect(mDivider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // applyTo writes the new LayoutParams first, so the constrainedWidth flags have to be set
        // on those params afterwards.
        constraintSet.applyTo(this);
        ((ConstraintLayout.LayoutParams) mLabelTv.getLayoutParams()).constrainedWidth = true;
        ((ConstraintLayout.LayoutParams) mWarningTv.getLayoutParams()).constrainedWidth = true;
        ((ConstraintLayout.LayoutParams) mDivider.getLayoutParams()).constrainedWidth = true;
    }

    private void addDividerLine() {
        mDivider = new View(getContext());
        mDivider.setId(R.id.schedule_text_cell_divider);
        mDivider.setBackgroundResource(R.color.color_EBEBEB);
        mDivider.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_half)
        ));
        addView(mDivider);
    }

    private void addWarningTextView() {
        mWarningTv = new TextView(getContext());
        mWarningTv.setId(R.id.schedule_text_cell_warning_tv);
        mWarningTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12));
        mWarningTv.setTextColor(ViewUtil.color(getContext(), R.color.color_7C828A));
        mWarningTv.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        ));
        mWarningTv.setGravity(Gravity.CENTER_VERTICAL);
        // Starts hidden, so the row is only the label's height until showWarning is called.
        mWarningTv.setVisibility(GONE);
        addView(mWarningTv);
    }

    private void addLabelTextView() {
        mLabelTv = new TextView(getContext());
        mLabelTv.setId(R.id.schedule_text_cell_label_tv);
        mLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mLabelTv.setTextColor(ViewUtil.color(getContext(), R.color.color_222222));
        mLabelTv.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_50)
        ));
        mLabelTv.setGravity(Gravity.CENTER_VERTICAL);
        addView(mLabelTv);
    }

    private void addSwitchView() {
        mSwitch = new Switch(getContext());
        mSwitch.setId(R.id.schedule_switch_cell_switch);
        // With clicks turned off, a tap on the switch does not change its state.
        mSwitch.setClickable(false);
        mSwitch.setThumbResource(R.drawable.thumb);
        mSwitch.setTrackResource(R.drawable.track);
        mSwitch.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        addView(mSwitch);
    }

    public void setLabel(CharSequence text) {
        mLabelTv.setText(text);
    }

    /**
     * This can only turn the switch on. setChecked sets either state, and toggle flips the current
     * one.
     */
    public void checked() {
        mSwitch.setChecked(true);
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void toggle() {
        mSwitch.setChecked(!mSwitch.isChecked());
    }

    public void setWarning(CharSequence value) {
        mWarningTv.setText(value);
    }

    public void showWarning() {
        mWarningTv.setVisibility(VISIBLE);
    }

    public void hideWarning() {
        mWarningTv.setVisibility(GONE);
    }

    public void showDivider() {
        mDivider.setVisibility(VISIBLE);
    }

    public void hideDivider() {
        mDivider.setVisibility(GONE);
    }

    public void gone() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
