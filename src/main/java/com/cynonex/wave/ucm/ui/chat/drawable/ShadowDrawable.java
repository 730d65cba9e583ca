package com.cynonex.wave.ucm.ui.chat.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * A rounded background with a soft shadow around it, inset by the shadow's size.
 */
public class ShadowDrawable extends Drawable {

    private final Paint mShadowPaint;
    private final Paint mBgPaint;
    private final int mShapeRadius;
    private final int mShadowRadius;
    private final int mOffsetX;
    private final int mOffsetY;
    private RectF mRect;

    private ShadowDrawable(int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        mShapeRadius = shapeRadius;
        mShadowRadius = shadowRadius;
        mOffsetX = offsetX;
        mOffsetY = offsetY;

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(android.graphics.Color.TRANSPARENT);
        mShadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(bgColor);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        mRect = new RectF(left + mShadowRadius - mOffsetX, top + mShadowRadius - mOffsetY,
                right - mShadowRadius - mOffsetX, bottom - mShadowRadius - mOffsetY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mRect == null) {
            return;
        }
        canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mShadowPaint);
        canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mBgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mShadowPaint.setAlpha(alpha);
        mBgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mShadowPaint.setColorFilter(colorFilter);
        mBgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Sets the shadowed background on the view; the view is drawn in software, since hardware
     * layers do not draw shadow layers on shapes.
     */
    public static void setShadowDrawable(View view, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable drawable = new ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }
}
