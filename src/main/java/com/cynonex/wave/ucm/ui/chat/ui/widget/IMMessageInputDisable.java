/*
 * A ConstraintLayout, built entirely in code, that holds three full-width views: an
 * account-deactivated notice, an end-to-end-encryption-not-supported notice and a synchronize
 * button. All three start hidden and are pinned to all four parent edges, so they share the same
 * centered area and callers choose which one shows. Each show method reveals its view and makes
 * the container visible without hiding the others. Each single-view hide method calls checkVisible
 * so the container collapses only once none of the three is visible. hide() clears all three and
 * the container in one call.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cynonex.wave.chat.R;

public class IMMessageInputDisable extends ConstraintLayout {
    TextView mAccountDisableTv;
    TextView mE2eeDisableTv;
    TextView mE2eeSynchronizeTv;

    public IMMessageInputDisable(Context context) {
        this(context, null);
    }

    public IMMessageInputDisable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageInputDisable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dimensions are resolved to pixels once and reused below as both view padding and
        // constraint margins.
        int ver_4 = ViewUtil.dimensionPixelSize(context, R.dimen.margin_9);
        int hor_8 = ViewUtil.dimensionPixelSize(context, R.dimen.margin_10);
        int hor_16 = ViewUtil.dimensionPixelSize(context, R.dimen.margin_16);
        int ver_12 = ViewUtil.dimensionPixelSize(context, R.dimen.margin_18);
        int padding = ViewUtil.dimensionPixelSize(context, R.dimen.margin_20);

        mAccountDisableTv = new TextView(context);
        mAccountDisableTv.setId(R.id.tv_message_input_account_disable);
        mAccountDisableTv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAccountDisableTv.setTextSize(14F);
        mAccountDisableTv.setTextColor(ViewUtil.color(context, R.color.color_A7ACB3));
        mAccountDisableTv.setGravity(Gravity.CENTER);
        mAccountDisableTv.setPadding(hor_16, 0, hor_16, 0);
        mAccountDisableTv.setText(context.getString(R.string.chat_account_deactivate));
        // The minimum height keeps the account notice at least margin_92 tall even when its text
        // is one short line.
        mAccountDisableTv.setMinHeight(ViewUtil.dimensionPixelSize(context, R.dimen.margin_92));
        mAccountDisableTv.setVisibility(View.GONE);

        mE2eeDisableTv = new TextView(context);
        mE2eeDisableTv.setId(R.id.tv_message_input_im_e2ee_disable);
        mE2eeDisableTv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mE2eeDisableTv.setTextSize(14F);
        mE2eeDisableTv.setTextColor(ViewUtil.color(context, R.color.color_A7ACB3));
        mE2eeDisableTv.setGravity(Gravity.CENTER);
        mE2eeDisableTv.setPadding(padding, ver_12, padding, ver_12);
        mE2eeDisableTv.setText(context.getString(R.string.chat_e2ee_not_support));
        mE2eeDisableTv.setVisibility(View.GONE);

        mE2eeSynchronizeTv = new TextView(context);
        mE2eeSynchronizeTv.setId(R.id.tv_message_input_im_e2ee_synchronize);
        // The synchronize button has a fixed margin_40 height rather than wrap content, so the
        // ver_4 top and bottom margins below set the space around it, not its size.
        mE2eeSynchronizeTv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dimensionPixelSize(context, R.dimen.margin_40)));
        mE2eeSynchronizeTv.setBackgroundResource(R.drawable.chat_voice_button_background);
        mE2eeSynchronizeTv.setTextSize(14F);
        mE2eeSynchronizeTv.setTextColor(ViewUtil.color(context, R.color.white));
        mE2eeSynchronizeTv.setGravity(Gravity.CENTER);
        mE2eeSynchronizeTv.setPadding(hor_8, 0, hor_8, 0);
        mE2eeSynchronizeTv.setText(context.getString(R.string.chat_e2ee_button_synchronize));
        mE2eeSynchronizeTv.setVisibility(View.GONE);

        addView(mAccountDisableTv);
        addView(mE2eeDisableTv);
        addView(mE2eeSynchronizeTv);

        ConstraintSet set = new ConstraintSet();
        // clone must run after the three addView calls because it copies the current layout params
        // of the children by id. Cloning first lets the connect calls add constraints on top of
        // the widths and heights set above instead of replacing them.
        set.clone(this);

        set.connect(mAccountDisableTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mAccountDisableTv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mAccountDisableTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(mAccountDisableTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        // Keeps the notice's measured width within its start and end constraints, so long text
        // wraps inside the parent.
        set.constrainedWidth(mAccountDisableTv.getId(), true);

        set.connect(mE2eeDisableTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mE2eeDisableTv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mE2eeDisableTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(mE2eeDisableTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.constrainedWidth(mE2eeDisableTv.getId(), true);

        // Unlike the two notices, the button is inset from every parent edge: ver_4 above and
        // below, and padding at the start and end.
        set.connect(mE2eeSynchronizeTv.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ver_4);
        set.connect(mE2eeSynchronizeTv.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ver_4);
        set.connect(mE2eeSynchronizeTv.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, padding);
        set.connect(mE2eeSynchronizeTv.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, padding);
        set.constrainedWidth(mE2eeSynchronizeTv.getId(), true);

        set.applyTo(this);
        preview();
    }

    /**
     * isInEditMode is true only inside the layout editor, so at runtime this leaves all three
     * views hidden.
     */
    private void preview() {
        if (isInEditMode()) {
            mE2eeSynchronizeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the container to GONE only when none of the three is VISIBLE; INVISIBLE children count
     * as not visible. It never makes the container visible itself, so calling it while something
     * is shown does nothing.
     */
    private void checkVisible() {
        if (mAccountDisableTv.getVisibility() != View.VISIBLE
                && mE2eeDisableTv.getVisibility() != View.VISIBLE
                && mE2eeSynchronizeTv.getVisibility() != View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Resetting every child ensures that a later single show call reveals only that one view.
     */
    public void hide() {
        mAccountDisableTv.setVisibility(View.GONE);
        mE2eeDisableTv.setVisibility(View.GONE);
        mE2eeSynchronizeTv.setVisibility(View.GONE);

        setVisibility(View.GONE);
    }

    /**
     * Replaces the default deactivated text. The no-argument overload below keeps whatever text
     * was set last, which is either the default string or the last cs passed here.
     */
    public void showAccountDisable(CharSequence cs) {
        mAccountDisableTv.setText(cs);
        mAccountDisableTv.setVisibility(View.VISIBLE);

        setVisibility(View.VISIBLE);
    }

    public void showAccountDisable() {
        mAccountDisableTv.setVisibility(View.VISIBLE);

        setVisibility(View.VISIBLE);
    }

    public void showE2eeDisable() {
        mE2eeDisableTv.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    public void showE2eeSynchronize() {
        mE2eeSynchronizeTv.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Only the synchronize button gets a click listener; the two notices are display-only.
     */
    public void setOnE2eeSynchronizeClickListener(OnClickListener listener) {
        mE2eeSynchronizeTv.setOnClickListener(listener);
    }

    public void hideE2eeSynchronize() {
        mE2eeSynchronizeTv.setVisibility(View.GONE);
        checkVisible();
    }

    public void hideE2eeDisable() {
        mE2eeDisableTv.setVisibility(View.GONE);
        checkVisible();
    }

    public void hideAccountDisable() {
        mAccountDisableTv.setVisibility(View.GONE);
        checkVisible();
    }
}
