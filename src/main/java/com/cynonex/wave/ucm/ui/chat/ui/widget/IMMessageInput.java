/*
 * A chat input bar built entirely in code as a ConstraintLayout. The constructor creates the
 * expand, edit-ok, edit-cancel, send, voice and voice-send buttons plus a nested input box (reply
 * preview, emoji button and edit text), then links them with ConstraintSets. Which children show
 * is decided only by changeMode, which reads mMode together with the canVoiceSend and
 * startRecording flags. setMode, setCanVoiceSend, setStartRecording and restoreMode each update
 * that state and then call it. setMode saves the previous mode in mRestoreMode so restoreMode can
 * return to it; the remaining public methods forward listeners, images and reply content to the
 * child views.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import static androidx.constraintlayout.widget.ConstraintSet.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintSet.END;
import static androidx.constraintlayout.widget.ConstraintSet.PARENT_ID;
import static androidx.constraintlayout.widget.ConstraintSet.START;
import static androidx.constraintlayout.widget.ConstraintSet.TOP;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;

import com.cynonex.wave.chat.R;

public class IMMessageInput extends ConstraintLayout {

    public static final String TAG = "IMMessageInput";

    @IntDef({
            Mode.NORMAL, Mode.EDIT, Mode.VOICE
    })
    public @interface Mode {
        int NORMAL = 0;
        int EDIT = 1;
        int VOICE = 2;
    }

    /**
     * Starts as NORMAL but changeMode is not called during construction. The initial look instead
     * comes from the constructor: edit-ok, edit-cancel, voice and voice-send are GONE and the rest
     * keep their default visibility, which is the same set NORMAL produces.
     */
    int mMode = Mode.NORMAL;
    /**
     * Keeps only one level of history. For NORMAL then setMode(VOICE) then setMode(EDIT), this
     * holds VOICE and the NORMAL step is lost.
     */
    int mRestoreMode = Mode.NORMAL;

    boolean canVoiceSend = false;   // 是否可以发送语音消息
    boolean startRecording = false; // 是否开始录音

    ImageButton mExpandButton;
    IMMessageRepliedInput mIMMessageRepliedInput;
    ConstraintLayout mMessageInput;
    ImageButton mEmojiButton;
    MessageEditText mMessageEditText;
    ImageButton mEditOkButton;
    ImageButton mEditCancelButton;
    ImageButton mSendButton;
    VoiceButton mVoiceButton;
    TextView mVoiceSendButton;

    public IMMessageInput(@NonNull Context context) {
        this(context, null);
    }

    public IMMessageInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters. Every child must be added before set.clone(this), because clone copies
     * constraints from the children already present, and applyTo then writes the connections back.
     * The right-hand side forms a row: ok sits at the parent end, cancel sits left of ok, and send
     * sits left of cancel. ConstraintLayout collapses GONE widgets to a point, so when ok and
     * cancel are GONE the send button lands at the right edge.
     */
    public IMMessageInput(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding_8dp = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_8);
        int padding_12dp = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_12);
        int padding_15dp = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_15);

        mExpandButton = new ImageButton(context);
        mExpandButton.setId(R.id.btn_message_input_expand);
        mExpandButton.setBackgroundResource(ViewUtil.color(context, R.color.transparent));
        mExpandButton.setImageResource(R.mipmap.ic_chat_menu_more_open);
        mExpandButton.setPadding(padding_12dp, padding_8dp, padding_12dp, padding_8dp);

        mEditOkButton = new ImageButton(context);
        mEditOkButton.setId(R.id.btn_message_input_edit_ok);
        mEditOkButton.setLayoutParams(newEditOkButtonLayoutParams());
        mEditOkButton.setBackgroundResource(ViewUtil.color(context, R.color.transparent));
        mEditOkButton.setImageResource(R.mipmap.btn_edit_message_ok);
        mEditOkButton.setVisibility(GONE);

        mEditCancelButton = new ImageButton(context);
        mEditCancelButton.setId(R.id.btn_message_input_edit_cancel);
        mEditCancelButton.setLayoutParams(newEditCancelButtonLayoutParams());
        mEditCancelButton.setBackgroundResource(ViewUtil.color(context, R.color.transparent));
        mEditCancelButton.setImageResource(R.mipmap.btn_edit_message_cancel);
        mEditCancelButton.setVisibility(GONE);

        mSendButton = new ImageButton(context);
        mSendButton.setId(R.id.btn_message_input_send);
        mSendButton.setPadding(padding_12dp, padding_8dp, padding_15dp, padding_8dp);
        mSendButton.setBackgroundResource(ViewUtil.color(context, R.color.transparent));
        mSendButton.setImageResource(R.mipmap.ic_chat_send_message);

        mVoiceButton = new VoiceButton(context);
        mVoiceButton.setId(R.id.btn_message_input_voice);
        // Fake bold thickens the glyph strokes through the Paint object, without needing a bold
        // typeface.
        mVoiceButton.getPaint().setFakeBoldText(true);
        mVoiceButton.setLayoutParams(newVoiceButtonLayoutParams());
        mVoiceButton.setPadding(padding_8dp, 0, padding_8dp, 0);
        mVoiceButton.setTextSize(16);
        mVoiceButton.setTextColor(ViewUtil.color(context, R.color.white));
        mVoiceButton.setText(context.getString(R.string.chat_hold_to_speak));
        mVoiceButton.setGravity(Gravity.CENTER);
        mVoiceButton.setBackgroundResource(R.drawable.chat_voice_button_background);
        mVoiceButton.setVisibility(GONE);

        mVoiceSendButton = new TextView(context);
        mVoiceSendButton.setId(R.id.btn_message_input_voice_send);
        mVoiceSendButton.getPaint().setFakeBoldText(true);
        // The voice-send view gets its own params object from the same factory. It occupies the
        // same horizontal slot as the voice button, and changeMode only ever shows one of the two.
        mVoiceSendButton.setLayoutParams(newVoiceButtonLayoutParams());
        mVoiceSendButton.setPadding(padding_8dp, 0, padding_8dp, 0);
        mVoiceSendButton.setTextSize(16);
        mVoiceSendButton.setTextColor(ViewUtil.color(context, R.color.white));
        mVoiceSendButton.setText(context.getString(R.string.chat_send_voice));
        mVoiceSendButton.setGravity(Gravity.CENTER);
        mVoiceSendButton.setBackgroundResource(R.drawable.chat_voice_button_background);
        mVoiceSendButton.setVisibility(GONE);

        // Besides returning the box, newMessageInput fills mIMMessageRepliedInput, mEmojiButton
        // and mMessageEditText. Those fields stay null until this call returns.
        mMessageInput = newMessageInput(context);

        // Children added later draw on top of earlier ones, so the voice button is painted above
        // the voice-send view and the input box when their areas overlap.
        addView(mExpandButton);
        addView(mEditOkButton);
        addView(mEditCancelButton);
        addView(mSendButton);
        addView(mMessageInput);
        addView(mVoiceSendButton);
        addView(mVoiceButton);

        ConstraintSet set = new ConstraintSet();
        set.clone(this);

        // expand
        set.connect(mExpandButton.getId(), BOTTOM, PARENT_ID, BOTTOM);
        set.connect(mExpandButton.getId(), START, PARENT_ID, START);

        // edit ok
        set.connect(mEditOkButton.getId(), END, PARENT_ID, END);
        set.connect(mEditOkButton.getId(), BOTTOM, PARENT_ID, BOTTOM);

        // edit cancel
        set.connect(mEditCancelButton.getId(), END, mEditOkButton.getId(), START);
        set.connect(mEditCancelButton.getId(), BOTTOM, PARENT_ID, BOTTOM);

        // send
        set.connect(mSendButton.getId(), END, mEditCancelButton.getId(), START);
        set.connect(mSendButton.getId(), BOTTOM, PARENT_ID, BOTTOM);

        // msg input
        set.connect(mMessageInput.getId(), START, mExpandButton.getId(), END);
        // The box fills the space between the expand and send buttons. In EDIT mode both of those
        // are GONE, so the box starts at the parent edge plus its 16dp goneStartMargin and ends at
        // the collapsed send point, which is the start of the cancel button.
        set.connect(mMessageInput.getId(), END, mSendButton.getId(), START);
        set.connect(mMessageInput.getId(), TOP, PARENT_ID, TOP);
        // Constrained width keeps the measured width inside the START/END anchors, so long content
        // cannot push the box over the side buttons.
        set.constrainedWidth(mMessageInput.getId(), true);

        // voice button
        set.connect(mVoiceButton.getId(), START, mExpandButton.getId(), END);
        set.connect(mVoiceButton.getId(), END, mSendButton.getId(), START);
        set.connect(mVoiceButton.getId(), TOP, PARENT_ID, TOP);
        set.constrainedWidth(mVoiceButton.getId(), true);

        // voice send button
        set.connect(mVoiceSendButton.getId(), START, mExpandButton.getId(), END);
        set.connect(mVoiceSendButton.getId(), END, mSendButton.getId(), START);
        set.connect(mVoiceSendButton.getId(), TOP, PARENT_ID, TOP);
        set.constrainedWidth(mVoiceSendButton.getId(), true);

        set.applyTo(this);
    }

    /**
     * Builds the rounded text box as its own ConstraintLayout: the reply preview across the top,
     * the emoji button at the bottom right, and the edit text under the preview, left of the emoji
     * button. It must run inside the constructor before the outer constraint set is cloned.
     */
    private ConstraintLayout newMessageInput(@NonNull Context context) {
        int padding_2dp = ViewUtil.dimensionPixelSize(context, R.dimen.margin_2);
        int padding_6dp = ViewUtil.dimensionPixelSize(context, R.dimen.margin_6);
        int padding_8dp = ViewUtil.dimensionPixelSize(context, R.dimen.margin_8);
        int padding_10dp = ViewUtil.dimensionPixelSize(context, R.dimen.margin_10);

        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        constraintLayout.setId(R.id.layout_message_input);
        constraintLayout.setBackgroundResource(R.drawable.chat_edit_message_background);
        constraintLayout.setLayoutParams(newMessageInputLayoutParams());

        mIMMessageRepliedInput = new IMMessageRepliedInput(context);
        mIMMessageRepliedInput.setId(R.id.layout_message_input_replied);
        mIMMessageRepliedInput.setLayoutParams(newMessageRepliedInputLayoutParams());
        mIMMessageRepliedInput.setVisibility(GONE);

        mEmojiButton = new ImageButton(context);
        mEmojiButton.setId(R.id.btn_message_input_emoji);
        mEmojiButton.setBackgroundResource(ViewUtil.color(context, R.color.transparent));
        mEmojiButton.setImageResource(R.mipmap.ic_chat_menu_emoji);
        mEmojiButton.setPadding(padding_2dp, padding_6dp, padding_8dp, padding_6dp);
        mEmojiButton.setLayoutParams(newEmojiButtonLayoutParams());

        mMessageEditText = new MessageEditText(context);
        mMessageEditText.setId(R.id.et_message_input);
        mMessageEditText.setBackgroundResource(ViewUtil.color(context, R.color.transparent));
        // After four lines the edit text stops growing and scrolls its content instead.
        mMessageEditText.setMaxLines(4);
        mMessageEditText.setTextSize(16);
        mMessageEditText.setPadding(padding_8dp, padding_10dp, padding_2dp, padding_10dp);
        mMessageEditText.setLayoutParams(newMessageEditTextLayoutParams());
        // The multi-line flag lets the Enter key insert line breaks instead of acting as a
        // single-line action key.
        mMessageEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_FILTER
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        constraintLayout.addView(mIMMessageRepliedInput);
        constraintLayout.addView(mEmojiButton);
        constraintLayout.addView(mMessageEditText);

        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);

        // replied input
        set.connect(mIMMessageRepliedInput.getId(), START, PARENT_ID, START);
        set.connect(mIMMessageRepliedInput.getId(), TOP, PARENT_ID, TOP);
        set.connect(mIMMessageRepliedInput.getId(), END, PARENT_ID, END);
        set.constrainedWidth(mIMMessageRepliedInput.getId(), true);

        // emoji button
        set.connect(mEmojiButton.getId(), END, PARENT_ID, END);
        set.connect(mEmojiButton.getId(), BOTTOM, PARENT_ID, BOTTOM);

        // message edit text
        set.connect(mMessageEditText.getId(), START, PARENT_ID, START);
        // The reply preview starts GONE. A GONE widget collapses to a point at the parent top, so
        // the edit text then begins at the top of the box; when showReplied makes the preview
        // visible, the edit text moves below it.
        set.connect(mMessageEditText.getId(), TOP, mIMMessageRepliedInput.getId(), BOTTOM);
        // In EDIT mode the emoji button is GONE, and the edit text extends to the box edge less
        // the 8dp goneEndMargin set in its params.
        set.connect(mMessageEditText.getId(), END, mEmojiButton.getId(), START);
        set.constrainedWidth(mMessageEditText.getId(), true);

        set.applyTo(constraintLayout);

        return constraintLayout;
    }

    private ConstraintLayout.LayoutParams newMessageRepliedInputLayoutParams() {
        int padding_4dp = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_4);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Leaves 4dp around the preview on its left, top and right, and none on the bottom, so it
        // sits flush against the edit text below.
        layoutParams.setMargins(padding_4dp, padding_4dp, padding_4dp, 0);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams newMessageEditTextLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.goneEndMargin = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_8);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams newMessageInputLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // This margin applies only while the expand button is GONE, which changeMode does in EDIT
        // mode. It keeps the box from touching the screen edge.
        layoutParams.goneStartMargin = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_16);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams newEmojiButtonLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_4);
        layoutParams.bottomMargin = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_2);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams newVoiceButtonLayoutParams() {
        int height_40dp = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_40);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, height_40dp);
        // While the expand or send button is GONE (canVoiceSend or startRecording set), the voice
        // views span the bar with 16dp on each side. Otherwise they fit between those two buttons.
        layoutParams.goneStartMargin = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_16);
        layoutParams.goneEndMargin = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_16);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams newEditCancelButtonLayoutParams() {
        int size_40dp = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_40);
        ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(size_40dp, size_40dp);
        return layoutParams;
    }

    private ConstraintLayout.LayoutParams newEditOkButtonLayoutParams() {
        int size_40dp = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_40);
        int margin_4dp = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_4);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(size_40dp, size_40dp);
        // The 4dp right margin spaces the ok button from the parent end. It is ignored whenever
        // the button is GONE.
        layoutParams.rightMargin = margin_4dp;
        return layoutParams;
    }

    /**
     * Applies the whole visibility table for the current mode. The reply preview is never touched
     * here; it lives inside mMessageInput, so it disappears together with that box in VOICE mode
     * and keeps its own shown or hidden state when the box returns.
     */
    private void changeMode() {
        switch (mMode) {
            case Mode.EDIT:
                mMessageInput.setVisibility(VISIBLE);
                mEditCancelButton.setVisibility(VISIBLE);
                mEditOkButton.setVisibility(VISIBLE);

                mExpandButton.setVisibility(GONE);
                mEmojiButton.setVisibility(GONE);
                mSendButton.setVisibility(GONE);
                mVoiceButton.setVisibility(GONE);
                mVoiceSendButton.setVisibility(GONE);
                break;
            case Mode.VOICE:
                // Single | on booleans evaluates both sides but gives the same result as ||. For
                // example, with canVoiceSend false and startRecording true, expand and send hide
                // and the hold-to-speak button stays visible and widens to the 16dp gone margins.
                // With canVoiceSend true, the voice-send view replaces the hold-to-speak button.
                mExpandButton.setVisibility((canVoiceSend | startRecording) ? GONE : VISIBLE);
                mVoiceButton.setVisibility(canVoiceSend ? GONE : VISIBLE);
                mVoiceSendButton.setVisibility(canVoiceSend ? VISIBLE : GONE);
                mSendButton.setVisibility((canVoiceSend | startRecording) ? GONE : VISIBLE);
                mMessageInput.setVisibility(GONE);
                mEmojiButton.setVisibility(GONE);
                mEditCancelButton.setVisibility(GONE);
                mEditOkButton.setVisibility(GONE);
                break;
            case Mode.NORMAL:
                mExpandButton.setVisibility(VISIBLE);
                mMessageInput.setVisibility(VISIBLE);
                mEmojiButton.setVisibility(VISIBLE);
                mSendButton.setVisibility(VISIBLE);
                mEditCancelButton.setVisibility(GONE);
                mEditOkButton.setVisibility(GONE);
                mVoiceButton.setVisibility(GONE);
                mVoiceSendButton.setVisibility(GONE);
                break;
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mMessageEditText.addTextChangedListener(watcher);
    }

    public void setSendButtonResource(@DrawableRes int resId) {
        mSendButton.setImageResource(resId);
    }

    public void setEmojiButtonResource(@DrawableRes int resId) {
        mEmojiButton.setImageResource(resId);
    }

    public void setRepliedText(CharSequence text) {
        mIMMessageRepliedInput.setRepliedText(text);
    }

    public void setRepliedImage(String path, int orientation, int rotateAngle) {
        mIMMessageRepliedInput.setRepliedImage(path, orientation, rotateAngle);
    }

    public void setRepliedContentClickListener(OnClickListener listener) {
        mIMMessageRepliedInput.setRepliedContentClickListener(listener);
    }

    public void setRepliedCancelClickListener(OnClickListener listener) {
        mIMMessageRepliedInput.setCancelClickListener(listener);
    }

    public void showReplied() {
        mIMMessageRepliedInput.show();
    }

    public void hideReplied() {
        mIMMessageRepliedInput.hide();
    }

    public boolean isShowReplied() {
        return mIMMessageRepliedInput.isShow();
    }

    /**
     * The previous mode is saved even when it equals the new one, so calling setMode(EDIT) twice
     * makes EDIT the restore target.
     */
    public void setMode(@Mode int mode) {
        mRestoreMode = mMode;
        mMode = mode;
        changeMode();
    }

    /**
     * Re-runs changeMode in any mode, but this flag only changes the result while the mode is
     * VOICE.
     */
    public void setCanVoiceSend(boolean canVoiceSend) {
        this.canVoiceSend = canVoiceSend;
        changeMode();
    }

    /**
     * As with canVoiceSend, this flag only changes visibility in VOICE mode. There, true hides the
     * expand and send buttons for as long as recording lasts.
     */
    public void setStartRecording(boolean startRecording) {
        this.startRecording = startRecording;
        changeMode();
    }

    public void setOnEditCancelClickListener(OnClickListener onClickListener) {
        mEditCancelButton.setOnClickListener(onClickListener);
    }

    public void setOnEditOkClickListener(OnClickListener onClickListener) {
        mEditOkButton.setOnClickListener(onClickListener);
    }

    public void setOnExpandClickListener(OnClickListener onClickListener) {
        mExpandButton.setOnClickListener(onClickListener);
    }

    public void setOnEmojiClickListener(OnClickListener onClickListener) {
        mEmojiButton.setOnClickListener(onClickListener);
    }

    public void setOnVoiceClickListener(VoiceButton.OnVoiceClickListener onVoiceClickListener) {
        mVoiceButton.setOnVoiceClickListener(onVoiceClickListener);
    }

    public void setOnSendClickListener(OnClickListener onClickListener) {
        mSendButton.setOnClickListener(onClickListener);
    }

    /**
     * Hands out the live edit text, so callers can change its text, focus or listeners directly,
     * beyond the single watcher hook above.
     */
    public MessageEditText getMessageEditText() {
        return mMessageEditText;
    }

    public void stopVoiceTimer() {
        mVoiceButton.stopTimer();
    }

    /**
     * Any later changeMode call, from setMode, the flag setters or restoreMode, rewrites the
     * expand button's visibility and overrides this value.
     */
    public void setExpandVisibility(int visibility) {
        mExpandButton.setVisibility(visibility);
    }

    @Mode
    public int getMode() {
        return mMode;
    }

    public boolean isEditMode() {
        return mMode == Mode.EDIT;
    }

    public void setExpandResource(int resId) {
        mExpandButton.setImageResource(resId);
    }

    public void setOnSendVoiceClickListener(OnClickListener onClickListener) {
        mVoiceSendButton.setOnClickListener(onClickListener);
    }

    /**
     * Disabling turns off both enabled and clickable and dims the button to 40% opacity; enabling
     * restores full opacity. changeMode does not reset any of this, so the state carries over into
     * later EDIT sessions.
     */
    public void setEditOkButtonEnabled(boolean enabled) {
        mEditOkButton.setEnabled(enabled);
        mEditOkButton.setClickable(enabled);
        mEditOkButton.setAlpha(enabled ? 1F : 0.4F);
    }

    /**
     * Tells the caller whether the mode saved by the last setMode call was VOICE, for example to
     * decide whether leaving edit mode should go back to voice input.
     */
    public boolean isRestoreVoiceMode() {
        return Mode.VOICE == mRestoreMode;
    }

    @Mode
    public int getRestoreMode() {
        return mRestoreMode;
    }

    /**
     * mRestoreMode is not updated, so repeated calls keep returning to the same mode. For example,
     * after NORMAL then setMode(EDIT), every restoreMode call sets NORMAL.
     */
    public void restoreMode() {
        mMode = mRestoreMode;
        changeMode();
    }
}
