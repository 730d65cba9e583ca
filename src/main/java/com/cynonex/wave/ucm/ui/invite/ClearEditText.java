/*
 * An EditText that shows a tap-to-clear icon in its right drawable slot while it has focus and
 * holds text, and passes text and focus events on to an optional OnSearchListener. init picks the
 * icon, hides it, and registers the view as its own focus and text listener. onTextChanged and
 * onFocusChange switch the icon through setClearIconVisible, and onTouchEvent empties the text
 * when a finger lifts inside the icon's horizontal band. The hasFocus field, written on each focus
 * change, decides whether text edits may show the icon.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.cynonex.wave.R;

public class ClearEditText extends AppCompatEditText
        implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Clear icon: the right drawable set in XML if there is one, otherwise a bundled resource.
     */
    private Drawable mClearDrawable;
    private OnSearchListener mOnSearchListener;

    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Falls back to the platform editTextStyle so the three-argument constructor gets normal
        // EditText styling.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    private void init() {
        // Index 2 is the right slot, in left, top, right, bottom order.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.mipmap.search_btn_del);
        }

        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // once here to its intrinsic size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Only the right slot changes and the other three are kept; removing the icon also turns
        // off the clear-tap check in onTouchEvent, which looks for a right drawable.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    public void setOnSearchListener(OnSearchListener listener){
        this.mOnSearchListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mOnSearchListener != null) mOnSearchListener.onBeforeTextChanged(s,start,count,after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mOnSearchListener != null) mOnSearchListener.onTextKeyChanged(s,start,before,count);
        // Without focus the icon stays hidden even when the text changes, for example through a
        // programmatic setText.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mOnSearchListener != null) mOnSearchListener.onAfterTextChanged(s);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // Gaining focus with "abc" in the field shows the icon; gaining focus with empty text
            // keeps it hidden.
            setClearIconVisible(getText() == null || getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (mOnSearchListener != null) mOnSearchListener.onFocusChange(v,hasFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // touch landed on the clear icon area
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Emptying the text fires onTextChanged, which hides the icon while focused
                    // because the length is now 0.
                    this.setText("");
                }
            }
        }

        // The event is passed on in every case, so cursor placement and focus still work,
        // including after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * Called in the same order as the TextWatcher steps; implementers must supply all four
     * methods.
     */
    public interface OnSearchListener {

        void onBeforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextKeyChanged(CharSequence s, int start, int before, int count);

        void onAfterTextChanged(Editable s);

        void onFocusChange(View v, boolean hasFocus);
    }
}
