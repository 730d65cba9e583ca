/*
 * A compact voice-message bar built entirely in code: the constructor creates a play button, a
 * delete button, a time label, a seek bar and a recording animation, gives each an id, adds them,
 * and lays them out with one ConstraintSet. The bar has two displays. In recording, only the
 * animation shows. In playback, a Group shows the play button, delete button and seek bar
 * together. startRecord, stopRecord and changeMode switch between the two. Callers feed progress,
 * max and time text during playback. show and hide save the previous visibility so that restore
 * can return to it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cynonex.wave.chat.R;

public class IMMessageVoiceRecordButton extends ConstraintLayout {

    ImageButton mVoicePlayButton;

    ImageButton mVoiceDeleteButton;

    TextView mVoiceTimeTextView;

    SeekBar mVoiceSeekBar;

    ImageView mVoiceRecordAnimator;

    /**
     * Setting this Group's visibility hides or shows the play button, delete button and seek bar
     * as one unit; the time label and the animation are outside it and are toggled on their own.
     */
    Group mGroupButtons;

    /**
     * Taken from the animation view on the first startRecordAnimator call and reused after that.
     */
    AnimationDrawable mAnimationDrawable;

    /**
     * Visibility saved by the last show or hide for restore. It starts as GONE, so restore()
     * before any show or hide hides the bar, and isRestoreVisible returns false.
     */
    int mVisibility = GONE;

    public IMMessageVoiceRecordButton(Context context) {
        this(context, null);
    }

    public IMMessageVoiceRecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMMessageVoiceRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setPadding(dimensionPixelSize(R.dimen.margin_10), 0, dimensionPixelSize(R.dimen.margin_10), 0);
        setBackgroundResource(R.drawable.chat_voice_preview_background);

        mVoicePlayButton = new ImageButton(context);
        mVoicePlayButton.setId(R.id.btn_voice_message_preview_play);
        mVoicePlayButton.setBackgroundResource(R.color.transparent);
        mVoicePlayButton.setImageResource(R.mipmap.ic_chat_message_voice_play);
        mVoicePlayButton.setPadding(dimensionPixelSize(R.dimen.margin_2), 0, dimensionPixelSize(R.dimen.margin_2), 0);

        mVoiceDeleteButton = new ImageButton(context);
        mVoiceDeleteButton.setId(R.id.btn_voice_message_preview_delete);
        mVoiceDeleteButton.setBackgroundResource(R.color.color_D3E6FB);
        mVoiceDeleteButton.setImageResource(R.drawable.ic_chat_voice_preview_delete);
        mVoiceDeleteButton.setPadding(dimensionPixelSize(R.dimen.margin_2), 0, dimensionPixelSize(R.dimen.margin_2), 0);

        mVoiceTimeTextView = new TextView(context);
        mVoiceTimeTextView.setId(R.id.tv_voice_message_preview_time);
        mVoiceTimeTextView.setLayoutParams(createTimeTextViewLayoutParams());
        mVoiceTimeTextView.setGravity(Gravity.CENTER);
        mVoiceTimeTextView.setTextSize(12);
        mVoiceTimeTextView.setTextColor(ActivityCompat.getColor(context, R.color.color_222222));
        // Hidden until setTime makes it visible; changeMode only clears its text and leaves its
        // visibility as it is.
        mVoiceTimeTextView.setVisibility(GONE);

        mVoiceSeekBar = new SeekBar(context);
        mVoiceSeekBar.setId(R.id.sb_voice_message_preview);
        mVoiceSeekBar.setLayoutParams(createVoiceSeekBarLayoutParams());
        mVoiceSeekBar.setThumb(ActivityCompat.getDrawable(context, R.mipmap.ic_chat_voice_small_thumb));
        mVoiceSeekBar.setProgressDrawable(ActivityCompat.getDrawable(context, R.drawable.voice_progress_drawable));
        // Initial progress only; startRecord and stopRecord both reset it to 0.
        mVoiceSeekBar.setProgress(50);
        // Draws the track as one piece under the thumb instead of leaving a gap around it.
        mVoiceSeekBar.setSplitTrack(false);

        mVoiceRecordAnimator = new ImageView(context);
        mVoiceRecordAnimator.setId(R.id.iv_voice_message_preview_animator);
        mVoiceRecordAnimator.setLayoutParams(createVoiceRecordAnimatorLayoutParams());
        mVoiceRecordAnimator.setImageResource(R.drawable.voice_record_anim);
        mVoiceRecordAnimator.setVisibility(GONE);

        mGroupButtons = new Group(context);
        mGroupButtons.setId(R.id.group_voice_message_preview_buttons);
        // The Group is a child like the others, and it acts on the views whose ids are listed
        // here.
        mGroupButtons.setReferencedIds(
                new int[]{mVoicePlayButton.getId(), mVoiceDeleteButton.getId(), mVoiceSeekBar.getId()});
        mGroupButtons.setVisibility(GONE);

        // Children must be added before ConstraintSet.clone so that their layout params, including
        // the sizes and margins built above, are copied into the set.
        addView(mVoicePlayButton);
        addView(mVoiceDeleteButton);
        addView(mVoiceTimeTextView);
        addView(mVoiceSeekBar);
        addView(mVoiceRecordAnimator);
        addView(mGroupButtons);

        ConstraintSet constraintSet = new ConstraintSet();
        // clone needs an id on every child, which is why each view gets setId before addView;
        // connections made below edit only this copy until applyTo.
        constraintSet.clone(this);

        constraintSet.connect(mVoicePlayButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mVoicePlayButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mVoicePlayButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(mVoiceDeleteButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mVoiceDeleteButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mVoiceDeleteButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(mVoiceTimeTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // Horizontally this forms a row: delete button at the end, time label to its left, seek
        // bar filling the space between the play button and the time label.
        constraintSet.connect(mVoiceTimeTextView.getId(), ConstraintSet.END, mVoiceDeleteButton.getId(), ConstraintSet.START);
        constraintSet.connect(mVoiceTimeTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

        constraintSet.connect(mVoiceSeekBar.getId(), ConstraintSet.START, mVoicePlayButton.getId(), ConstraintSet.END);
        constraintSet.connect(mVoiceSeekBar.getId(), ConstraintSet.END, mVoiceTimeTextView.getId(), ConstraintSet.START);
        constraintSet.connect(mVoiceSeekBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mVoiceSeekBar.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.constrainedWidth(mVoiceSeekBar.getId(), true);

        constraintSet.connect(mVoiceRecordAnimator.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mVoiceRecordAnimator.getId(), ConstraintSet.END, mVoiceTimeTextView.getId(), ConstraintSet.START);
        constraintSet.connect(mVoiceRecordAnimator.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mVoiceRecordAnimator.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Bias 0 with constrained width keeps the animation pinned to the start of the space
        // between the parent start and the time label, instead of centring it, and stops it
        // growing past that space.
        constraintSet.setHorizontalBias(mVoiceRecordAnimator.getId(), 0f);
        constraintSet.constrainedWidth(mVoiceRecordAnimator.getId(), true);

        constraintSet.connect(mGroupButtons.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mGroupButtons.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        // Writes the edited constraints back into the children's layout params; without this call,
        // none of the connections above take effect.
        constraintSet.applyTo(this);

        // Has an effect only in the layout editor; at runtime both the animation and the button
        // group stay GONE until a mode is chosen.
        preview();
    }

    private void preview() {
        // The editor preview shows the playback display with a zeroed time.
        if (isInEditMode()) {
            mVoiceTimeTextView.setText("00:00");
            mVoiceRecordAnimator.setVisibility(GONE);
            mGroupButtons.setVisibility(VISIBLE);
        }
    }

    private ConstraintLayout.LayoutParams createVoiceSeekBarLayoutParams() {
        Constraints.LayoutParams layoutParams =
                new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_PARENT, Constraints.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(dimensionPixelSize(R.dimen.margin_8), 0, dimensionPixelSize(R.dimen.margin_8), 0);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams createVoiceRecordAnimatorLayoutParams() {
        // The width is the margin_108 dimension, a fixed width, and the height wraps the animation
        // frames.
        Constraints.LayoutParams layoutParams =
                new Constraints.LayoutParams(dimensionPixelSize(R.dimen.margin_108), Constraints.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dimensionPixelSize(R.dimen.margin_6), 0, dimensionPixelSize(R.dimen.margin_8), 0);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams createTimeTextViewLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(Constraints.LayoutParams.WRAP_CONTENT, Constraints.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, dimensionPixelSize(R.dimen.margin_4), 0);
        return layoutParams;
    }

    private int dimensionPixelSize(int res) {
        return getResources().getDimensionPixelSize(res);
    }

    /**
     * Starts or stops only when the running state differs from the request, so repeated calls with
     * the same flag do nothing.
     */
    private void startRecordAnimator(boolean start) {
        if (mAnimationDrawable == null) {
            // The cast requires the voice_record_anim drawable to be an AnimationDrawable; any
            // other drawable would throw ClassCastException here.
            mAnimationDrawable = (AnimationDrawable) mVoiceRecordAnimator.getDrawable();
        }

        boolean running = mAnimationDrawable.isRunning();

        if (start) {
            if (!running) {
                mAnimationDrawable.start();
            }
        } else {
            if (running) {
                mAnimationDrawable.stop();
            }
        }
    }

    /**
     * Switches to the recording display, resets the seek bar and starts the frame animation; the
     * time label is left untouched.
     */
    public void startRecord() {
        mGroupButtons.setVisibility(GONE);
        mVoiceRecordAnimator.setVisibility(VISIBLE);
        mVoiceSeekBar.setProgress(0);
        startRecordAnimator(true);
    }

    /**
     * Switches to the playback display with progress at 0 and stops the animation if it is
     * running.
     */
    public void stopRecord() {
        mVoiceRecordAnimator.setVisibility(GONE);
        mGroupButtons.setVisibility(VISIBLE);
        mVoiceSeekBar.setProgress(0);
        startRecordAnimator(false);
    }

    public void setOnVoicePlayClickListener(View.OnClickListener l) {
        mVoicePlayButton.setOnClickListener(l);
    }

    public void setOnVoiceDeleteClickListener(View.OnClickListener l) {
        mVoiceDeleteButton.setOnClickListener(l);
    }

    /**
     * Interpreted against the maximum set by setMax.
     */
    public void setProgress(int progress) {
        mVoiceSeekBar.setProgress(progress);
    }

    /**
     * Disables dragging on the seek bar and puts a white progress background behind the existing
     * track drawable, as the DST_OVER tint mode places the tint under it.
     */
    public void setProgressBackground() {
        mVoiceSeekBar.setEnabled(false);
        mVoiceSeekBar.setProgressBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.white));
        mVoiceSeekBar.setProgressBackgroundTintMode(PorterDuff.Mode.DST_OVER);
    }

    public void setTime(String data) {
        mVoiceTimeTextView.setVisibility(VISIBLE);
        mVoiceTimeTextView.setText(data);
    }

    public void setMax(long maxDuration) {
        // The long is narrowed to int, so the units passed here must match those given to
        // setProgress.
        mVoiceSeekBar.setMax((int) maxDuration);
    }

    /**
     * @param play true shows the pause icon, false the play icon
     */
    public void setPlaying(boolean play) {
        mVoicePlayButton.setImageResource(
                play ? R.mipmap.ic_chat_message_voice_pause : R.mipmap.ic_chat_message_voice_play);
    }

    /**
     * @param record true shows the recording animation, false the playback buttons
     */
    public void changeMode(boolean record) {
        // Unlike startRecord and stopRecord, this neither touches the animation nor resets
        // progress.
        mVoiceRecordAnimator.setVisibility(record ? VISIBLE : GONE);
        mGroupButtons.setVisibility(record ? GONE : VISIBLE);
        mVoiceTimeTextView.setText("");
    }

    public void show() {
        // The visibility saved here is what restore returns to. For example, if the bar was GONE,
        // show() saves GONE and restore() hides it again. If show() is called twice in a row, the
        // second call saves VISIBLE.
        mVisibility = getVisibility();
        setVisibility(VISIBLE);
    }

    public void hide() {
        mVisibility = getVisibility();
        setVisibility(GONE);
    }

    /**
     * Restores the visibility saved by the latest show or hide.
     */
    public void restore() {
        setVisibility(mVisibility);
    }

    /**
     * Reports the saved visibility, while isShowing reports the current one.
     */
    public boolean isRestoreVisible() {
        return mVisibility == VISIBLE;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
