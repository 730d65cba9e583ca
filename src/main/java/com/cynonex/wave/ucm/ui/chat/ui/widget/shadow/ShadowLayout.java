/*
 * Turns its own padding into room for a drop shadow. commit() sets the same padding on all four
 * sides from the blur radius and the larger offset, which replaces any padding given in XML, and
 * it sets the paint's shadow layer. onDraw then fills the area inside the padding with a white
 * rounded rect whose shadow spills into the padding, and the children, drawn after onDraw, sit on
 * top of that shape. The setters only store pixel values, so nothing changes on screen until
 * commit() runs; the constructor runs it once with an 8 dp blur and corner radius.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * FrameLayout that draws a blurred rounded shadow behind its children. The setters of
 * {@link Shadow} take effect on commit(); units are TypedValue.COMPLEX_UNIT_*, the plain forms
 * take dp.
 */
public class ShadowLayout extends FrameLayout implements Shadow {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mBlurRadius;
    private float mShadowRadius;
    private int mShadowColor = 0x33000000;
    private float mXOffset;
    private float mYOffset;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A FrameLayout skips onDraw unless this flag is cleared, and then no shadow shape would
        // be drawn.
        setWillNotDraw(false);
        // On older Android releases, hardware-accelerated drawing ignores a paint's shadow layer
        // on shapes other than text, so the view draws in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mBlurRadius = px(TypedValue.COMPLEX_UNIT_DIP, 8);
        mShadowRadius = px(TypedValue.COMPLEX_UNIT_DIP, 8);
        commit();
    }

    private float px(int unit, float value) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    public Shadow setBlurRadius(float blurRadius) {
        return setBlurRadius(TypedValue.COMPLEX_UNIT_DIP, blurRadius);
    }

    @Override
    public Shadow setBlurRadius(int unit, float blurRadius) {
        mBlurRadius = px(unit, blurRadius);
        return this;
    }

    @Override
    public Shadow setShadowRadius(float shadowRadius) {
        return setShadowRadius(TypedValue.COMPLEX_UNIT_DIP, shadowRadius);
    }

    @Override
    public Shadow setShadowRadius(int unit, float shadowRadius) {
        mShadowRadius = px(unit, shadowRadius);
        return this;
    }

    @Override
    public Shadow setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        return this;
    }

    @Override
    public Shadow setShadowColorRes(int resId) {
        return setShadowColor(ContextCompat.getColor(getContext(), resId));
    }

    @Override
    public Shadow setXOffset(float offset) {
        return setXOffset(TypedValue.COMPLEX_UNIT_DIP, offset);
    }

    @Override
    public Shadow setXOffset(int unit, float offset) {
        mXOffset = px(unit, offset);
        return this;
    }

    @Override
    public Shadow setYOffset(float offset) {
        return setYOffset(TypedValue.COMPLEX_UNIT_DIP, offset);
    }

    @Override
    public Shadow setYOffset(int unit, float offset) {
        mYOffset = px(unit, offset);
        return this;
    }

    @Override
    public void commit() {
        // The padding has to hold both the blur and the offset. An 8 dp blur with offsets of (0, 4
        // dp) at density 2 gives 16 + 8 = 24 px on each side, and the int cast drops any fraction.
        int pad = (int) (mBlurRadius + Math.max(Math.abs(mXOffset), Math.abs(mYOffset)));
        setPadding(pad, pad, pad, pad);
        mPaint.setColor(Color.WHITE);
        mPaint.setShadowLayer(mBlurRadius, mXOffset, mYOffset, mShadowColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is the area inside the padding, so the shadow drawn around it falls within the
        // padding.
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(mRect, mShadowRadius, mShadowRadius, mPaint);
        super.onDraw(canvas);
    }
}
