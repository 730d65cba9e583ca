/*
 * Builds a settings row in code: a label on the left, a CursorTopEditText on the right, a warning
 * line under the label, a divider at the top and a hidden divider at the bottom. setMode attaches
 * a text watcher to the field. In password and host-code modes, each change is forwarded to the
 * change listener and then, while the cell has focus, checked for length, for equality with the
 * text supplied by OnCompareTextCallback, and with ScheduleHelper.verifyWeakPassword. In email
 * mode, each change is checked with ScheduleHelper.checkEmailFormat and accepted text is written
 * to the ScheduleParameter object. The mode's watcher is removed on detach and added back on
 * attach.
 */
package com.cynonex.wave.ucm.ui.schedule.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cynonex.wave.ucm.ui.chat.ui.widget.ViewUtil;
import com.cynonex.wave.ucm.ui.chat.ui.widget.cursortopedittext.CursorTopEditText;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.schedule.entity.ScheduleParameter;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;
import com.cynonex.wave.ucm.ui.setting.gds.base.AbstractTextWatcher;
import com.cynonex.wavesdk.R;

public class InputCell extends ConstraintLayout {

    /**
     * Restricts setMode arguments to these three constants. The original comments label them as
     * the meeting password, the host code and the host email.
     */
    @IntDef({Mode.MODE_PASSWORD, Mode.MODE_HOST_CODE, Mode.MODE_EMAIL})
    public @interface Mode {
        /**
         * 会议密码
         */
        int MODE_PASSWORD = 0;

        /**
         * 主持人Code
         */
        int MODE_HOST_CODE = 1;

        /**
         * 主持人邮箱
         */
        int MODE_EMAIL = 2;
    }

    public InputCell(Context context) {
        this(context, null);
    }

    public InputCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every child is created and added with an ID before addLayoutConstraints, because the
     * ConstraintSet clones the current children by ID. preview runs last so that it overrides the
     * defaults.
     */
    public InputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addLabelTextView();
        addEditText();
        addWarningText();
        addDividerLine();
        addDividerBottomLine();
        addLayoutConstraints();
        preview();
    }

    /**
     * These stay package-private, so other classes in this package can reach the child views
     * directly.
     */
    TextView mLabelTextView;
    CursorTopEditText mEditText;
    TextView mWarningTextView;
    View mDividerLine;
    OnCompareTextCallback mOnCompareTextCallback;
    onTextChangeListener mOnTextChangeListener;
    View mDividerBottomLine;

    /**
     * The edit text takes whatever width remains between the label and the end margin. The label
     * and edit text both sit at the top, so the row is as tall as they are.
     */
    private void addLayoutConstraints() {

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);

        int margin = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_16);
        int small = ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_1);
        // label
        constraintSet.connect(mLabelTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mLabelTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin);

        // input
        constraintSet.connect(mEditText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mEditText.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin);
        constraintSet.connect(mEditText.getId(), ConstraintSet.START, mLabelTextView.getId(), ConstraintSet.END, margin);

        // warning
        constraintSet.connect(mWarningTextView.getId(), ConstraintSet.TOP, mLabelTextView.getId(), ConstraintSet.BOTTOM, small);
        constraintSet.connect(mWarningTextView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin);
        constraintSet.connect(mWarningTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin);
        constraintSet.setHorizontalBias(mWarningTextView.getId(), 0f);

        // divider
        constraintSet.connect(mDividerLine.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.connect(mDividerLine.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin);
        constraintSet.connect(mDividerLine.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // divider bottom
        constraintSet.connect(mDividerBottomLine.getId(), ConstraintSet.BOTTOM, mLabelTextView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mDividerBottomLine.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin);
        constraintSet.connect(mDividerBottomLine.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // The constrained flags are set after applyTo, on the LayoutParams that applyTo has just
        // written. Wide content is then held inside its constraints instead of overflowing them.
        constraintSet.applyTo(this);
        ((ConstraintLayout.LayoutParams) mEditText.getLayoutParams()).constrainedWidth = true;
        ((ConstraintLayout.LayoutParams) mWarningTextView.getLayoutParams()).constrainedWidth = true;
        ((ConstraintLayout.LayoutParams) mDividerLine.getLayoutParams()).constrainedWidth = true;
        ((ConstraintLayout.LayoutParams) mDividerBottomLine.getLayoutParams()).constrainedHeight = true;
    }

    private void addDividerBottomLine() {
        mDividerBottomLine = new View(getContext());
        mDividerBottomLine.setId(R.id.schedule_input_cell_divider_bottom);
        mDividerBottomLine.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_half)
        ));
        mDividerBottomLine.setBackgroundResource(R.color.color_EBEBEB);
        // Hidden until showBottomDivider is called, while the top divider starts visible.
        mDividerBottomLine.setVisibility(GONE);
        addView(mDividerBottomLine);
    }

    private void addDividerLine() {
        mDividerLine = new View(getContext());
        mDividerLine.setId(R.id.schedule_input_cell_divider);
        mDividerLine.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_half)
        ));
        mDividerLine.setBackgroundResource(R.color.color_EBEBEB);
        addView(mDividerLine);
    }

    private void addWarningText() {
        mWarningTextView = new TextView(getContext());
        mWarningTextView.setId(R.id.schedule_input_cell_warning_tv);
        mWarningTextView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        mWarningTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_12));
        mWarningTextView.setTextColor(ViewUtil.color(getContext(), R.color.color_FF311C));
        mWarningTextView.setVisibility(GONE);
        addView(mWarningTextView);
    }

    private void addEditText() {
        mEditText = new CursorTopEditText(getContext());
        mEditText.setId(R.id.schedule_input_cell_edit_text);
        // MATCH_CONSTRAINT lets the start and end connections set the width. The height matches
        // the label's, so both share one row.
        mEditText.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_50)
        ));
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        mEditText.setHintTextColor(ViewUtil.color(getContext(), R.color.color_C4C7CC));
        mEditText.setTextColor(ViewUtil.color(getContext(), R.color.color_7C828A));
        // This default hint stays in place until setHint replaces it, whatever the mode.
        mEditText.setHint(getContext().getString(R.string.schedule_meeting_pwd_options));
        mEditText.setBackgroundResource(R.color.transparent);
        addView(mEditText);
    }

    private void addLabelTextView() {
        mLabelTextView = new TextView(getContext());
        mLabelTextView.setId(R.id.schedule_input_cell_label_tv);
        mLabelTextView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewUtil.dimensionPixelSize(getContext(), R.dimen.margin_50)
        ));
        mLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_16));
        mLabelTextView.setGravity(Gravity.CENTER);
        mLabelTextView.setTextColor(ViewUtil.color(getContext(), R.color.color_222222));
        addView(mLabelTextView);
    }

    private void preview() {
        // Sample text is filled in only in the layout editor. The warning is shown there so its
        // position can be seen.
        if (isInEditMode()) {
            mLabelTextView.setText("Label");
            mEditText.setText("");
            mWarningTextView.setVisibility(VISIBLE);
            mWarningTextView.setText("warning");
        }
    }

    /**
     * With no callback, an empty string is returned. equals treats an empty string as not
     * matching, so the same-value warning never appears.
     */
    private CharSequence getCompareText() {
        if (mOnCompareTextCallback != null) {
            return mOnCompareTextCallback.getCompareText();
        }
        return "";
    }

    public void setLabel(CharSequence label) {
        mLabelTextView.setText(label);
    }

    public void setValue(CharSequence value) {
        mEditText.setText(value);
        // Puts the cursor at the end of the new text, for example at 6 for "123456". A null value
        // places it at 0.
        mEditText.setSelection(value != null ? value.length() : 0);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter on the field with this single length filter, so any filter set
        // earlier is dropped.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setInputType(int type) {
        if (mEditText != null) {
            mEditText.setInputType(type);
        }
    }

    public CharSequence getText() {
        return mEditText.getText();
    }

    public void setWarning(CharSequence value) {
        mWarningTextView.setText(value);
    }

    public void showWarning() {
        mWarningTextView.setVisibility(VISIBLE);
    }

    public void hideWarning() {
        mWarningTextView.setVisibility(GONE);
    }

    public void showDivider() {
        mDividerLine.setVisibility(VISIBLE);
    }

    public void hideDivider() {
        mDividerLine.setVisibility(GONE);
    }

    public void showBottomDivider() {
        mDividerBottomLine.setVisibility(VISIBLE);
    }

    public void hideBottomDivider() {
        mDividerBottomLine.setVisibility(GONE);
    }

    public void setSelection(int index) {
        mEditText.setSelection(index);
    }

    /**
     * This default watcher is never added to the field by this class. It is only the object that
     * onDetachedFromWindow removes if setMode is never called.
     */
    TextWatcher mTextWatcher = new PasswordTextWatcher();

    int mMode = Mode.MODE_PASSWORD;

    /**
     * Set only by setMode, so onAttachedToWindow re-registers watchers only for cells that were
     * given a mode.
     */
    private boolean mReattachWatcher;

    /**
     * The new watcher is attached straight away and also stored, so onDetachedFromWindow and
     * onAttachedToWindow can remove it and add it back. Values outside Mode still update mMode and
     * the flag, but no watcher is attached.
     */
    public void setMode(int mode) {
        mMode = mode;
        mReattachWatcher = true;
        switch (mode) {
            case Mode.MODE_PASSWORD: {
                PasswordTextWatcher mCurrentWatcher = new PasswordTextWatcher();
                mTextWatcher = mCurrentWatcher;
                mEditText.addTextChangedListener(mCurrentWatcher);
            }
            break;
            case Mode.MODE_HOST_CODE: {
                HostCodeTextWatcher hostCodeTextWatcher = new HostCodeTextWatcher();
                mTextWatcher = hostCodeTextWatcher;
                mEditText.addTextChangedListener(hostCodeTextWatcher);
            }
            break;
            case Mode.MODE_EMAIL: {
                EmailTextWatcher watcher = new EmailTextWatcher();
                mTextWatcher = watcher;
                mEditText.addTextChangedListener(watcher);
            }
            break;
        }
    }

    public boolean isWarning() {
        return mWarningTextView.getVisibility() == VISIBLE;
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public void setOnCompareTextCallback(OnCompareTextCallback onCompareTextCallback) {
        mOnCompareTextCallback = onCompareTextCallback;
    }

    public interface OnCompareTextCallback {
        CharSequence getCompareText();
    }

    public void setOnTextChangeListener(onTextChangeListener onTextChangeListener) {
        mOnTextChangeListener = onTextChangeListener;
    }

    public void setOnEditFocusChangeListener(OnFocusChangeListener listener) {
        mEditText.setOnFocusChangeListener(listener);
    }

    class PasswordTextWatcher extends AbstractTextWatcher {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            onTextChange(s);
            // The listener hears every change, but warnings are computed only while this cell or a
            // child holds focus. Text set by code on an unfocused cell therefore shows no warning.
            if (!hasFocus()) {
                return;
            }
            verifyConferencePassword(getCompareText());
        }
    }

    class HostCodeTextWatcher extends AbstractTextWatcher {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            onTextChange(s);
            if (!hasFocus()) {
                return;
            }
            verifyConferencePassword(getCompareText());
        }
    }

    class EmailTextWatcher extends AbstractTextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            onTextChange(s);
            // Unlike the password watchers, this checks whether or not the cell has focus, so
            // setValue also updates the stored email and the warning.
            verifyConferenceHostEmail(s);
        }
    }

    public void gone() {
        this.setVisibility(GONE);
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    /**
     * The checks run in a fixed order and the first failure wins. Empty text hides the warning.
     * "abc" (3 characters) gets the minimum-length text. A value of 4 or more characters that
     * equals the compare text gets the same-value text. Otherwise, the weak-password check decides
     * between its own text and hiding the warning.
     */
    public void verifyConferencePassword(CharSequence comparePwd) {
        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            mWarningTextView.setVisibility(GONE);
            return;
        }

        if (text.length() < 4) {
            mWarningTextView.setVisibility(VISIBLE);
            mWarningTextView.setText(getContext().getString(R.string.schedule_meeting_hint_min));
            return;
        }

        // if equal
        if (equals(text, comparePwd)) {
            mWarningTextView.setVisibility(VISIBLE);
            mWarningTextView.setText(getContext().getString(R.string.schedule_meeting_hint_same));
        } else if (ScheduleHelper.verifyWeakPassword(text)) {
            mWarningTextView.setVisibility(VISIBLE);
            mWarningTextView.setText(getContext().getString(R.string.schedule_meeting_hint_repeat));
        } else {
            mWarningTextView.setVisibility(GONE);
        }
    }

    /**
     * Returns false when either side is null or empty, so a blank compare value never counts as a
     * match. Otherwise it compares the string forms character by character.
     */
    private boolean equals(CharSequence password, CharSequence moderatorPwd) {
        if (password == null || moderatorPwd == null) {
            return false;
        }
        if (password.length() <= 0 || moderatorPwd.length() <= 0) {
            return false;
        }
        String pwd1 = password.toString();
        String pwd2 = moderatorPwd.toString();
        return pwd1.equals(pwd2);
    }

    /**
     * Only text that passes the format check is written as the host email. Empty text writes an
     * empty string. Any other text shows the warning, whose message has to be set beforehand with
     * setWarning because this method sets no text.
     */
    private void verifyConferenceHostEmail(CharSequence s) {
        if (!TextUtils.isEmpty(s)) {
            boolean result = ScheduleHelper.checkEmailFormat(s.toString());
            if (result) {
                ScheduleParameter.newInstance().setHostEmail(s.toString());
            }
            mWarningTextView.setVisibility(result ? View.GONE : View.VISIBLE);
        } else {
            ScheduleParameter.newInstance().setHostEmail("");
            mWarningTextView.setVisibility(View.GONE);
        }
    }

    public interface onTextChangeListener {
        void onTextChange(CharSequence text);
    }

    private void onTextChange(CharSequence text) {
        if (mOnTextChangeListener != null) {
            mOnTextChangeListener.onTextChange(text);
        }
    }

    private static final String TAG = "InputCell";

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the same watcher from being registered twice when the view
        // is attached again.
        if (mReattachWatcher && mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
            mEditText.addTextChangedListener(mTextWatcher);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        L.d(TAG, "onDetachedFromWindow: ");
        // After detaching, text changes no longer trigger validation or the change listener until
        // the view is attached again.
        if(mTextWatcher!=null){
            mEditText.removeTextChangedListener(mTextWatcher);
        }
    }
}
