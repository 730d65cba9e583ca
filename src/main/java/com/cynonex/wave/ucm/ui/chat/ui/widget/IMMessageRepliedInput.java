/*
 * Shows a reply preview above the chat input: a cancel button spanning the full height at the end,
 * the quoted text across the rest of the width, and an optional thumbnail below the text. The
 * thumbnail stays GONE until setRepliedImage gets a non-empty path, loads it with Glide and gives
 * it explicit pixel dimensions. hide collapses both the bar and the thumbnail, so a later show
 * displays only text until setRepliedImage is called again. The constructor pads the bar, builds
 * the children, applies the constraints and fills sample content in the layout editor.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.wave.chat.R;

public class IMMessageRepliedInput extends ConstraintLayout {

    ImageButton mCancelButton;
    TextView mRepliedTextView;
    ImageView mRepliedImageView;

    public IMMessageRepliedInput(@NonNull Context context) {
        this(context, null);
    }

    public IMMessageRepliedInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageRepliedInput(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int padding = ViewUtil.dimensionPixelSize(context, R.dimen.margin_8);
        // Left padding is margin_6 and top and bottom are margin_8; right padding is zero so the
        // cancel button reaches the edge.
        setPadding(ViewUtil.dimensionPixelSize(context, R.dimen.margin_6), padding, 0, padding);
        setBackgroundResource(R.drawable.chat_reply_background);

        initChildViews(context);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Anchored to top, bottom and end with MATCH_PARENT height; constrainedHeight keeps that
        // height within the parent's constraints, so the button fills the bar's height.
        constraintSet.connect(mCancelButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mCancelButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mCancelButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainedHeight(mCancelButton.getId(), true);

        // The text runs from the parent start to the cancel button's start, and constrainedWidth
        // keeps it from spilling under the button.
        constraintSet.connect(mRepliedTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mRepliedTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mRepliedTextView.getId(), ConstraintSet.END, mCancelButton.getId(), ConstraintSet.START);
        constraintSet.constrainedWidth(mRepliedTextView.getId(), true);

        // The image sits below the text, between the parent start and the cancel button's end.
        // Horizontal bias 0 pushes it to the start instead of centring it in that span.
        constraintSet.connect(mRepliedImageView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mRepliedImageView.getId(), ConstraintSet.TOP, mRepliedTextView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mRepliedImageView.getId(), ConstraintSet.END, mCancelButton.getId(), ConstraintSet.END);
        constraintSet.setHorizontalBias(mRepliedImageView.getId(), 0);
        constraintSet.applyTo(this);


        preview();
    }

    /**
     * Runs only in the layout editor: it fills sample text and a placeholder drawable so the
     * layout can be previewed. At runtime it does nothing.
     */
    private void preview() {
        if (isInEditMode()) {
            mRepliedTextView.setText("张三：\n全会充分肯定党的二十届二中全会以来中央政治局的工作");
            mRepliedImageView.setImageResource(R.drawable.assistant_meeting_pop_join_btn_shape);
        }
    }


    private void initChildViews(Context context) {
        mCancelButton = new ImageButton(context);
        mCancelButton.setId(R.id.btn_message_input_replied_cancel);
        mCancelButton.setBackgroundResource(ViewUtil.color(context, R.color.transparent));
        mCancelButton.setImageResource(R.mipmap.ic_chat_delete_reply);
        mCancelButton.setLayoutParams(createCancelButtonLayoutParams());
        int padding = ViewUtil.dimensionPixelSize(context, R.dimen.margin_8);
        mCancelButton.setPadding(padding, 0, padding, 0);

        mRepliedTextView = new TextView(context);
        mRepliedTextView.setId(R.id.tv_message_input_replied_text);
        mRepliedTextView.setLayoutParams(createRepliedTextViewLayoutParams());
        mRepliedTextView.setTextSize(12f);
        mRepliedTextView.setTextColor(ViewUtil.color(context, R.color.color_7C828A));


        mRepliedImageView = new ImageView(context);
        mRepliedImageView.setId(R.id.iv_message_input_replied_image);
        mRepliedImageView.setLayoutParams(createRepliedImageViewLayoutParams());
        mRepliedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mRepliedImageView.setClickable(false);
        // Starts GONE so a text-only reply takes no space for the image; setRepliedImage makes it
        // visible.
        mRepliedImageView.setVisibility(GONE);

        addView(mCancelButton);
        addView(mRepliedTextView);
        addView(mRepliedImageView);
    }


    /**
     * Sets minimum sizes from margin_40 and maximum sizes from margin_100 for match-constraint
     * sizing, plus a small top margin that separates the image from the text.
     */
    private LayoutParams createRepliedImageViewLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.matchConstraintMaxWidth = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_100);
        layoutParams.matchConstraintMaxHeight = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_100);
        layoutParams.matchConstraintMinWidth = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_40);
        layoutParams.matchConstraintMinHeight = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_40);
        layoutParams.setMargins(0, ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_2), 0, 0);
        return layoutParams;
    }


    /**
     * The end margin leaves a gap between the quoted text and the cancel button.
     */
    private ViewGroup.LayoutParams createRepliedTextViewLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_8), 0);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams createCancelButtonLayoutParams() {
        return new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setRepliedText(CharSequence text) {
        mRepliedTextView.setText(text);
    }

    /**
     * Does nothing for a null or empty path, and the image keeps its current visibility and size.
     * Otherwise Glide loads the file asynchronously, shows a placeholder meanwhile and an error
     * icon on failure, and rounds the corners by margin_4. The view is then sized exactly, so 200
     * and 150 give a 200×150 px image, and is made visible.
     */
    public void setRepliedImage(String filePath, int widthPX, int heightPX) {
        if (!TextUtils.isEmpty(filePath)) {
            Glide.with(getContext())
                    .load(filePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.chat_image_loading_background_shape)
                    .error(R.mipmap.image_load_failure_icon)
                    .apply(new RequestOptions()
                            .optionalTransform(new RoundedCorners(ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_4)))
                    ).into(mRepliedImageView);

            // The cast holds because createRepliedImageViewLayoutParams built these params as
            // ConstraintLayout.LayoutParams.
            ConstraintLayout.LayoutParams layoutParams = (LayoutParams) mRepliedImageView.getLayoutParams();
            layoutParams.width = widthPX;
            layoutParams.height = heightPX;
            mRepliedImageView.setLayoutParams(layoutParams);
            mRepliedImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns the live child view, so changes a caller makes to it show in this bar.
     */
    public ImageView getRepliedImageView() {
        return mRepliedImageView;
    }

    /**
     * Set on the whole bar; the cancel button has its own listener through setCancelClickListener.
     */
    public void setRepliedContentClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setCancelClickListener(OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

    /**
     * Checks only this view's own visibility, not its parents'.
     */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Also collapses the image. show does not restore it, so a reshown bar has no thumbnail until
     * setRepliedImage runs again.
     */
    public void hide() {
        setVisibility(GONE);
        mRepliedImageView.setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
