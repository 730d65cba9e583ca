/*
 * Measures the text with a copy of the view's paint and steps the size down one pixel at a time
 * until it fits the width inside the padding or reaches half the starting size. It refits after
 * each text change and when the width changes.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field whose text shrinks, down to half its set size, so a long number still fits on one
 * line.
 */
public class AutoAdjustSizeEditText extends AppCompatEditText {

    private float mMaxTextSize;
    private float mMinTextSize;
    private final Paint mTestPaint = new Paint();

    public AutoAdjustSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size set in the layout is taken as the largest size, and half of it as the smallest.
        mMaxTextSize = getTextSize();
        mMinTextSize = mMaxTextSize / 2;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getWidth is 0 before layout, and refitText then does nothing until onSizeChanged
                // gives a real width.
                refitText(s.toString(), getWidth());
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change how much fits; height changes are ignored.
        if (w != oldw) {
            refitText(String.valueOf(getText()), w);
        }
    }

    private void refitText(String text, int width) {
        // Gives up when there is no room yet or no text size to work from.
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || mMaxTextSize <= 0) {
            return;
        }
        float size = mMaxTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // Example: with a largest size of 40 px and a smallest of 20 px, text that doesn't fit
        // even at 20 px stops at 20, as the loop ends once size is no longer above the minimum.
        while (size > mMinTextSize && mTestPaint.measureText(text) > available) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        // setTextSize is called only when the size changes, to avoid needless relayout.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
