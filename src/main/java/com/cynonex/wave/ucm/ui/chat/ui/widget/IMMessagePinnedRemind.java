/*
 * Shows a pinned-message banner: a close button in the top-end corner, a one-line title with a
 * leading icon beside it, and message text of up to two lines beneath. The constructor sets
 * background, padding and shadow depth, builds the three children, and then links them with a
 * ConstraintSet, which needs the children added first. Callers fill the text with setPinnedMessage
 * and attach separate listeners for taps on the banner and on the close button. getPaint exposes
 * the content text's paint so text can be measured with the same size and typeface that will draw
 * it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;

public class IMMessagePinnedRemind extends ConstraintLayout {

    ImageButton mCloseButton;
    TextView mTitleTextView;
    TextView mContentTextView;

    public IMMessagePinnedRemind(@NonNull Context context) {
        this(context, null);
    }

    public IMMessagePinnedRemind(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessagePinnedRemind(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.drawable.chat_fixed_message_reminder_background);
        setPadding(dimenInt(R.dimen.margin_8), dimenInt(R.dimen.margin_8), dimenInt(R.dimen.margin_8), dimenInt(R.dimen.margin_8));
        // The view's Z is its elevation plus translationZ, so the shadow depth comes from both
        // resources together.
        setTranslationZ(dimen(R.dimen.margin_2));
        setElevation(dimen(R.dimen.margin_10));

        initChildViews(context);

        // The title spans from the parent start to the close button's start, so a long title
        // ellipsizes before the button instead of running under it. The content sits below the
        // title.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.connect(mCloseButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mCloseButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.END, mCloseButton.getId(), ConstraintSet.START);
        // constrainedWidth makes the content's wrap-content width respect its constraints instead
        // of growing past them.
        constraintSet.constrainedWidth(mContentTextView.getId(), true);
        constraintSet.connect(mContentTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mContentTextView.getId(), ConstraintSet.TOP, mTitleTextView.getId(), ConstraintSet.BOTTOM);
        constraintSet.applyTo(this);
    }

    private void initChildViews(Context context) {
        final int size = dimenInt(R.dimen.margin_24);
        // This one square params object sizes only the close button; the variable is then
        // reassigned for the title.
        ViewGroup.LayoutParams layoutParams = new LayoutParams(size, size);

        mCloseButton = new ImageButton(context);
        mCloseButton.setId(R.id.btn_pinned_message_reminder_close);
        mCloseButton.setLayoutParams(layoutParams);
        mCloseButton.setImageResource(R.mipmap.ic_chat_fixed_message_reminder_close);
        mCloseButton.setBackgroundResource(R.color.transparent);


        // MATCH_CONSTRAINT lets the title take exactly the width between its start and end
        // constraints.
        layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        mTitleTextView = new TextView(context);
        mTitleTextView.setId(R.id.tv_pinned_message_reminder_title);
        mTitleTextView.setLayoutParams(layoutParams);
        mTitleTextView.setText(context.getString(R.string.chat_message_fixed_reminder_title));
        mTitleTextView.setTextColor(ActivityCompat.getColor(context, R.color.color_FF9A00));
        mTitleTextView.setTextSize(14f);
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleTextView.setMaxLines(1);
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTextView.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
        mTitleTextView.setCompoundDrawablePadding(dimenInt(R.dimen.margin_5));
        // Relative start puts the icon on the left in left-to-right locales and on the right in
        // right-to-left ones. The drawable is drawn with the bounds start() gave it.
        mTitleTextView.setCompoundDrawablesRelative(start(), null, null, null);


        mContentTextView = new TextView(context);
        mContentTextView.setId(R.id.tv_pinned_message_reminder_content);
        mContentTextView.setTextSize(14f);
        mContentTextView.setTextColor(ActivityCompat.getColor(context, R.color.color_222222));
        mContentTextView.setGravity(Gravity.CENTER_VERTICAL);
        mContentTextView.setMaxLines(2);
        mContentTextView.setEllipsize(TextUtils.TruncateAt.END);
        mContentTextView.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
        mContentTextView.setPadding(0, 0, 0, dimenInt(R.dimen.margin_4));
        // Sample text only in the layout editor preview, so the content area is visible there; at
        // runtime it stays empty until setPinnedMessage.
        if (isInEditMode()) {
            mContentTextView.setText(context.getString(R.string.chat));
        }

        addView(mCloseButton);
        addView(mTitleTextView);
        addView(mContentTextView);
    }

    /**
     * Loads the title icon and sets its bounds to its intrinsic size, which compound drawables
     * require. If the resource can't be loaded it returns null and the title shows no icon.
     */
    private Drawable start() {
        Drawable drawable = ActivityCompat.getDrawable(getContext(), R.mipmap.ic_chat_fixed_message_reminder);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * Float pixels for translation and elevation, which take fractional values.
     */
    private float dimen(int dimenId) {
        return getResources().getDimension(dimenId);
    }

    /**
     * getDimensionPixelSize rounds to whole pixels for padding and view sizes; a non-zero
     * dimension never rounds down to zero.
     */
    private int dimenInt(int dimenId) {
        return getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Returns the content view's own paint, so measurement matches what is drawn; changes to it
     * affect the displayed text.
     */
    public TextPaint getPaint() {
        return mContentTextView.getPaint();
    }

    /**
     * Longer text is cut to two lines with an ellipsis at the end.
     */
    public void setPinnedMessage(CharSequence message) {
        mContentTextView.setText(message);
    }


    /**
     * The listener is set on the whole banner; close-button taps are wired separately through
     * setClosePinnedMessageClickListener.
     */
    public void setPinnedMessageClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setClosePinnedMessageClickListener(OnClickListener listener) {
        mCloseButton.setOnClickListener(listener);
    }
}
