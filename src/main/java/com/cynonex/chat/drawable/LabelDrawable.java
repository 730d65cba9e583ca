/*
 * Draws a pill-shaped label: a rounded, stroked frame with centered text, whose colors and wording
 * depend on whether the label argument is LABEL_LDAP or any other value. The constructor reads the
 * colors, padding, corner radius, text size and string from resources. onBoundsChange sizes the
 * drawable from the measured text plus padding units. draw then strokes the frame and draws the
 * text centered in it, using distance for the baseline offset. One Paint is shared, so draw
 * switches it between stroke and fill on every call.
 */
package com.cynonex.chat.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.chat.ui.R;

/**
 * External and LDAP label.
 * <p>
 * LDAP: {@link LabelDrawable#LABEL_LDAP}
 * External: {@link LabelDrawable#LABEL_EXTERNAL}
 */
public class LabelDrawable extends Drawable {
    public static final String TAG = "LabelDrawable";

    public static final int LABEL_LDAP = 0;
    public static final int LABEL_EXTERNAL = LABEL_LDAP + 1;

    int mFrameColor;
    int mTextColor;

    String mLabel;
    int mPadding;
    float mRadius;
    float mTextSize;

    RectF mFrameBound = new RectF();
    Rect mTextBound = new Rect();
    Paint mPaint;

    public LabelDrawable(@NonNull Context context, int label) {
        // Any value other than LABEL_LDAP, including out-of-range ones, gets the external colors
        // and string.
        mFrameColor = label == LABEL_LDAP ? ActivityCompat.getColor(context, R.color.color_95E6CA) : ActivityCompat.getColor(context, R.color.color_B6DAFF);
        mTextColor = label == LABEL_LDAP ? ActivityCompat.getColor(context, R.color.color_13BC83) : ActivityCompat.getColor(context, R.color.color_4795ED);
        // The padding is truncated to whole pixels and serves as the stroke width and as the unit
        // for every frame and bounds size.
        mPadding = (int) context.getResources().getDimension(R.dimen.margin_1);
        mRadius = context.getResources().getDimension(R.dimen.margin_20);
        mTextSize = context.getResources().getDimension(R.dimen.text_size_10);
        mLabel = label == LABEL_LDAP ? context.getString(R.string.chat_account_type_ldap) : context.getString(R.string.chat_account_type_external);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        mPaint.getTextBounds(mLabel, 0, mLabel.length(), mTextBound);
        bounds.left = 0;
        bounds.top = 0;

        // The size comes from the text plus padding units, and the caller's bounds are ignored:
        // with 40x10 px text and padding 2, the bounds become 0,0 to 64,22.
        bounds.right = mTextBound.width() + mPadding * 12;
        bounds.bottom = mTextBound.height() + mPadding * 6;

        setBounds(0, 0, bounds.right, bounds.bottom);

        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        mPaint.getTextBounds(mLabel, 0, mLabel.length(), mTextBound);

        mFrameBound.left = mPadding;
        mFrameBound.top = mPadding;
        // The frame spans from one unit to 11 units past the text width and 5 units past its
        // height. That leaves one unit free inside the 12-by-6 unit bounds, so the half of the
        // stroke outside the frame edge still fits.
        mFrameBound.right = mTextBound.width() + mPadding * 11;
        mFrameBound.bottom = mTextBound.height() + mPadding * 5;

        mPaint.setColor(mFrameColor);
        // The style is reset to STROKE on every draw because the text step below leaves the paint
        // in FILL.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPadding);

        canvas.drawRoundRect(mFrameBound, mRadius, mRadius, mPaint);

        // text
        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);

        // The frame starts at mPadding, so this is its center; with CENTER alignment the text is
        // centered horizontally and shifted down to its baseline.
        float x = mPadding + mFrameBound.width() / 2f;
        float y = mPadding + mFrameBound.height() / 2f + distance(mPaint, mLabel);

        canvas.drawText(mLabel, x, y, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Offset from the vertical center to the text baseline.
     */
    private float distance(Paint paint, String text) {
        paint.getTextBounds(text, 0, text.length(), mTextBound);

        // 上边线
        float top = paint.getFontMetrics().top;
        // 下边线
        float bottom = paint.getFontMetrics().bottom;

        // top is negative and bottom is positive, so this moves the baseline below the center by
        // half the line box minus its descent; for example, top -12 and bottom 4 give 8 - 4 = 4
        // px.
        return (bottom - top) / 2 - bottom;
    }
}
