/*
 * Draws the background behind an edit box, switching among normal, focused and error drawables.
 * Focus arrives through bindEditText, which makes this view the EditText's focus listener, and
 * errors arrive through setError. Both feed updateState, where an error outranks focus.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist.editbgview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.cynonex.wavesdk.R;

/**
 * Background for editing boxes
 */

public class VpkEditBgView extends View implements View.OnFocusChangeListener {

    private boolean mHasFocus;

    private boolean mError;

    private int mErrorType;

    private int mState;

    public VpkEditBgView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public VpkEditBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public VpkEditBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public VpkEditBgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // mState is still 0 here, so this call always sets the normal drawable.
        setState(VpkEditBgState.NORMAL);
    }

    public void bindEditText(EditText editText) {
        // setOnFocusChangeListener holds one listener, so this replaces any focus listener already
        // set on the EditText.
        editText.setOnFocusChangeListener(this);
    }

    public void setError(boolean error, int errorType) {
        mError = error;
        mErrorType = errorType;
        updateState();
    }

    private void updateState() {
        // Error is checked first, so a focused field with an error still shows the error drawable;
        // once the error is cleared, the view returns to focus or normal according to mHasFocus.
        if (mError) {
            setState(VpkEditBgState.ERROR);
        } else if (mHasFocus) {
            setState(VpkEditBgState.FOCUS);
        } else {
            setState(VpkEditBgState.NORMAL);
        }
    }

    private void setState(@VpkEditBgState int state) {
        // Skips setBackgroundResource when the state is unchanged.
        if (state == mState) {
            return;
        }

        mState = state;
        switch (state) {
            case VpkEditBgState.FOCUS:
                setBackgroundResource(R.drawable.vpk_edit_text_bg_focus);
                break;
            case VpkEditBgState.ERROR:
                setBackgroundResource(R.drawable.vpk_edit_text_bg_error);
                break;
            case VpkEditBgState.NORMAL:
            default:
                setBackgroundResource(R.drawable.vpk_edit_text_bg);
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        mHasFocus = hasFocus;
        updateState();
    }
}
