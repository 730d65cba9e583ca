/*
 * Builds a form row in code from four children: a thick spacer strip that starts hidden, a label
 * on the start side, a value text on the end side with an arrow after it, and a thin divider.
 * Every constructor funnels into the three-argument one, which adds all four children before
 * addLayoutConstraints reads them. Public setters then change the children's text, colour,
 * typeface and visibility directly. setMode, toggle and the warning-icon methods each replace the
 * value's compound drawables, and isCollapsed picks whether the toggle arrow points down or up.
 */
package com.cynonex.wave.ucm.ui.schedule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.ui.widget.ViewUtil;
import com.cynonex.wavesdk.R;

public class TextCell extends ConstraintLayout {

    TextView mLabelTextView;
    TextView mValueTextView;
    View mDividerLine;
    View mDividerBoldLine;

    /**
     * Starts true, so the first toggle arrow shown in collapse mode points down; toggle flips it
     * before a drawable is chosen.
     */
    boolean isCollapsed = true;

    /**
     * Values accepted by setMode; MODE_COLLAPSE swaps the value's plain end arrow for an up/down
     * toggle arrow.
     */
    @IntDef({Mode.MODE_NORMAL, Mode.MODE_COLLAPSE})
    public @interface Mode {

        int MODE_NORMAL = 0;
        int MODE_COLLAPSE = 1;
    }
    public interface OnToggleClickListener {

        void onToggleClick(boolean isCollapsed);
    }

    @SuppressLint("RestrictedApi")
    public TextCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Every child must exist before addLayoutConstraints, which clones their ids and layout
        // params into a ConstraintSet and connects them by id.
        addDividerBoldLine();

        addLabelTextView();

        addValueTextView();

        addDividerLine();

        addLayoutConstraints();

        preview();
    }

    public TextCell(Context context) {
        this(context, null);
    }

    public TextCell(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sample texts appear only where isInEditMode is true, as in the layout editor; at run time
     * both texts stay empty until setLabel and setText are called.
     */
    private void preview() {
        if (isInEditMode()) {
            mLabelTextView.setText("Label");
            mValueTextView.setText("Value");
            mDividerBoldLine.setVisibility(View.GONE);
        }
    }

    private void addLayoutConstraints() {
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the current children's layout params, so the sizes set in the add methods
        // carry over into the set.
        constraintSet.clone(TextCell.this);

        // This single pixel margin spaces the label from the start edge, the value from the end
        // edge and the value from the label.
        int margin = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_16);

        constraintSet.connect(mDividerBoldLine.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mDividerBoldLine.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mDividerBoldLine.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // Label and value hang below the thick spacer; while it is GONE, ConstraintLayout
        // collapses it to a point at the parent top, so both start there.
        constraintSet.connect(mLabelTextView.getId(), ConstraintSet.TOP, mDividerBoldLine.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mLabelTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin);

        constraintSet.connect(mValueTextView.getId(), ConstraintSet.TOP, mDividerBoldLine.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mValueTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin);

        // Tying the value's start to the label's end with bias 1 keeps the value pushed to the end
        // edge while still bounding it by the label.
        constraintSet.connect(mValueTextView.getId(), ConstraintSet.START, mLabelTextView.getId(), ConstraintSet.END, margin);
        constraintSet.setHorizontalBias(mValueTextView.getId(), 1F);

        constraintSet.connect(mDividerLine.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mDividerLine.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        constraintSet.connect(mDividerLine.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END, margin);

        // constrainedWidth makes the WRAP_CONTENT value obey its start and end constraints, so
        // together with one line and END ellipsizing a long value is cut with an ellipsis rather
        // than running under the label.
        constraintSet.applyTo(TextCell.this);
        ((ConstraintLayout.LayoutParams) mValueTextView.getLayoutParams()).constrainedWidth = true;
        ((ConstraintLayout.LayoutParams) mDividerLine.getLayoutParams()).constrainedHeight = true;
    }

    private void addDividerLine() {
        mDividerLine = new View(getContext());
        mDividerLine.setId(R.id.schedule_text_cell_divider);
        mDividerLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_half)));
        mDividerLine.setBackgroundResource(R.color.color_EBEBEB);
        addView(mDividerLine);
    }

    private void addValueTextView() {
        mValueTextView = new TextView(getContext());
        mValueTextView.setId(R.id.schedule_text_cell_value_tv);
        mValueTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_50)));
        mValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mValueTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mValueTextView.setTextColor(ViewUtil.color(getContext(), R.color.color_7C828A));
        // setCompoundDrawablesRelative draws each drawable with its existing bounds, which is why
        // endDrawable sets them before returning.
        mValueTextView.setCompoundDrawablesRelative(null, null, endDrawable(), null);
        mValueTextView.setMaxLines(1);
        mValueTextView.setCompoundDrawablePadding(ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_5));
        mValueTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mValueTextView);
    }

    /**
     * Loads the plain end arrow at its intrinsic size; if the lookup returns null, null is passed
     * on and the value shows no end drawable.
     */
    private Drawable endDrawable() {
        Drawable end = ActivityCompat.getDrawable(getContext(), R.mipmap.arrow);
        if (end != null) {
            end.setBounds(0, 0, end.getIntrinsicWidth(), end.getIntrinsicHeight());
        }
        return end;
    }

    private void addLabelTextView() {
        mLabelTextView = new TextView(getContext());
        mLabelTextView.setId(R.id.schedule_text_cell_label_tv);
        mLabelTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_50)));
        mLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mLabelTextView.setGravity(Gravity.CENTER);
        mLabelTextView.setTextColor(ViewUtil.color(getContext(), R.color.color_222222));
        addView(mLabelTextView);
    }

    /**
     * Thick spacer is GONE from creation; showDividerBold reveals it and pushes label and value
     * down by its height.
     */
    private void addDividerBoldLine() {
        mDividerBoldLine = new View(getContext());
        mDividerBoldLine.setId(R.id.schedule_text_cell_divider_bold);
        mDividerBoldLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_12)));
        mDividerBoldLine.setBackgroundResource(R.color.color_F5F7FA);
        mDividerBoldLine.setVisibility(GONE);
        addView(mDividerBoldLine);
    }

    public void setLabel(CharSequence label) {
        setLabel(label, false);
    }

    /**
     * With isRequire a red " * " is appended through a ForegroundColorSpan covering only those
     * three characters, so "Title" shows as "Title * " with just the appended part coloured.
     */
    public void setLabel(CharSequence label, boolean isRequire) {
        if (isRequire) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(label);
            SpannableString asterisk = new SpannableString(" * ");
            asterisk.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(getContext(), R.color.color_F01F00)), 0, asterisk.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(asterisk);
            mLabelTextView.setText(spannable);
        } else {
            mLabelTextView.setText(label);
        }
    }

    public void setText(CharSequence text) {
        mValueTextView.setText(text);
    }

    public void showDivider() {
        mDividerLine.setVisibility(VISIBLE);
    }

    public void hideDivider() {
        mDividerLine.setVisibility(GONE);
    }

    public void showDividerBold() {
        mDividerBoldLine.setVisibility(VISIBLE);
    }

    public void hideDividerBold() {
        mDividerBoldLine.setVisibility(GONE);
    }

    /**
     * Replaces all four compound drawables of the value; each drawable needs bounds set by the
     * caller, since the relative setter uses existing bounds.
     */
    public void setCompoundDrawables(@Nullable Drawable start, @Nullable Drawable top, @Nullable Drawable end, @Nullable Drawable bottom) {
        mValueTextView.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    public void setValueTextColor(@ColorInt int color) {
        mValueTextView.setTextColor(color);
    }

    @Mode
    int mMode = Mode.MODE_NORMAL;

    public void setMode(@Mode int mode) {
        mMode = mode;
        switch (mMode) {
            case Mode.MODE_NORMAL: {
                mValueTextView.setCompoundDrawablesRelative(null, null, endDrawable(), null);
                break;
            }
            case Mode.MODE_COLLAPSE: {
                mValueTextView.setCompoundDrawablesRelative(null, null, toggleDrawable(), null);
                break;
            }
            // Any other value is still stored in mMode but leaves the current drawables unchanged.
            default:
                break;
        }
    }

    /**
     * Flips the state first so toggleDrawable picks the new arrow, then replaces every compound
     * drawable with just that arrow, in either mode.
     */
    public void toggle() {
        isCollapsed = !isCollapsed;
        mValueTextView.setCompoundDrawablesRelative(null, null, toggleDrawable(), null);
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    private Drawable toggleDrawable() {
        // Collapsed shows the down arrow, expanded the up arrow.
        Drawable toggle = ActivityCompat.getDrawable(getContext(), isCollapsed ? R.mipmap.ic_schedule_arrow_down : R.mipmap.ic_schedule_arrow_up);
        if (toggle != null) {
            toggle.setBounds(0, 0, toggle.getIntrinsicWidth(), toggle.getIntrinsicHeight());
        }
        return toggle;
    }

    public void setBold() {
        mLabelTextView.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Puts the error image before the text and the plain end arrow after it, which also replaces a
     * toggle arrow set in collapse mode.
     */
    public void showWarningIcon() {
        mValueTextView.setCompoundDrawablesRelative(startDrawable(), null, endDrawable(), null);
    }

    public void hideWarningIcon() {
        mValueTextView.setCompoundDrawablesRelative(null, null, endDrawable(), null);
    }

    private Drawable startDrawable() {
        Drawable error = ActivityCompat.getDrawable(getContext(), R.mipmap.ic_email_format_error);
        if (error != null) {
            error.setBounds(0, 0, error.getIntrinsicWidth(), error.getIntrinsicHeight());
        }
        return error;
    }

    public CharSequence getText() {
        return mValueTextView.getText();
    }

    public void gone() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
