/*
 * Shows a temporary notice that a message was saved, with a leading icon, ellipsized text and a
 * tappable view button at the end. show makes it visible and posts a delayed hide message to a
 * Handler that uses this view as its callback. handleMessage turns that message into hide, so the
 * notice disappears after TIME_HIDE unless it is shown again or hidden first. hide works at once
 * and cancels any pending message, so a stale timer can't hide a later showing early.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;

public class IMMessageSavedRemind extends ConstraintLayout implements Handler.Callback {

    /**
     * How long the notice stays visible after show, in milliseconds.
     */
    private static final long TIME_HIDE = 5000L;
    /**
     * The message code handleMessage acts on; it is also used to cancel the pending hide.
     */
    private static final int MSG_WHAT_HIDE = 1;

    TextView mViewTextView;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that ran the
     * constructor; the delayed hide runs on that thread.
     */
    Handler mHandler;

    public IMMessageSavedRemind(@NonNull Context context) {
        this(context, null);
    }

    public IMMessageSavedRemind(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageSavedRemind(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.color.color_D8F9ED);
        setPadding(dimension(R.dimen.margin_16), dimension(R.dimen.margin_8)
                , dimension(R.dimen.margin_16), dimension(R.dimen.margin_8));

        mHandler = new Handler(this);

        initChildViews(context);
    }

    private void initChildViews(Context context) {
        mViewTextView = new TextView(context);
        mViewTextView.setId(R.id.tv_saved_message_reminder_view);
        // The size is already converted to pixels by getDimension, so COMPLEX_UNIT_PX applies it
        // as-is instead of scaling it again as sp.
        mViewTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                , getResources().getDimension(R.dimen.chat_remind_top_tip_text_size_14));
        mViewTextView.setTextColor(ActivityCompat.getColor(context, R.color.color_007D4E));
        mViewTextView.setGravity(Gravity.CENTER);
        mViewTextView.setText(context.getString(R.string.view));
        mViewTextView.setPadding(dimension(R.dimen.margin_4), dimension(R.dimen.margin_2)
                , dimension(R.dimen.margin_4), dimension(R.dimen.margin_2));
        mViewTextView.setBackgroundResource(R.drawable.chat_saved_message_reminder_view_button_bg);

        // The end margin keeps a gap between the content text and the view button.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = dimension(R.dimen.margin_8);
        TextView contentTextView = new TextView(context);
        contentTextView.setId(R.id.tv_saved_message_reminder_content);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX
                , getResources().getDimension(R.dimen.chat_remind_top_tip_text_size_14));
        contentTextView.setTextColor(ActivityCompat.getColor(context, R.color.color_007D4E));
        contentTextView.setGravity(Gravity.CENTER_VERTICAL);
        contentTextView.setMaxLines(1);
        contentTextView.setEllipsize(TextUtils.TruncateAt.END);
        contentTextView.setCompoundDrawablePadding(dimension(R.dimen.margin_8));
        contentTextView.setLayoutParams(layoutParams);
        contentTextView.setText(context.getString(R.string.chat_saved_message_reminder_content));
        contentTextView.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
        // Compound drawables are drawn with their existing bounds, so they are set to the
        // intrinsic size. If loading gives null, the text shows no icon.
        Drawable drawable = ActivityCompat.getDrawable(context, R.mipmap.ic_chat_saved_message_reminder);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        contentTextView.setCompoundDrawablesRelative(drawable, null, null, null);


        // Both children must be added before clone, which copies constraints only for views
        // already in the layout.
        addView(mViewTextView);
        addView(contentTextView);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // The view button is pinned to the end and centred vertically. The content fills from the
        // start to the button's start and is also centred vertically; constrainedWidth makes long
        // text ellipsize instead of overlapping the button.
        constraintSet.connect(mViewTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mViewTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mViewTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(contentTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(contentTextView.getId(), ConstraintSet.END, mViewTextView.getId(), ConstraintSet.START);
        constraintSet.connect(contentTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(contentTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.constrainedWidth(contentTextView.getId(), true);
        constraintSet.applyTo(this);
    }


    private int dimension(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    /**
     * Each call restarts the countdown: show at 0 s and again at 3 s hides the notice at 8 s, not
     * at 5 s.
     */
    public void show() {
        setVisibility(VISIBLE);
        // Calling show() again removes any hide message already queued before queuing a new one,
        // so the display period restarts.
        mHandler.removeMessages(MSG_WHAT_HIDE);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE, TIME_HIDE);
    }

    /**
     * Cancelling here stops a hide still pending from an earlier show from cutting a later showing
     * short.
     */
    public void hide() {
        setVisibility(GONE);
        mHandler.removeMessages(MSG_WHAT_HIDE);
    }

    public void setOnViewClickListener(OnClickListener onViewClickListener) {
        mViewTextView.setOnClickListener(onViewClickListener);
    }

    /**
     * Returns true for every message so each counts as handled, but only MSG_WHAT_HIDE does
     * anything.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_WHAT_HIDE) {
            hide();
        }
        return true;
    }
}
