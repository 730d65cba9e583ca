/*
 * Draws the spanned text as a rounded blue chip with white text. The text is truncated with "..."
 * when it is too wide for the screen. getSize measures the text with the span's own 15-size paint,
 * picks the string to show and stores it in mOutput and mBgWidth. draw only reads those stored
 * values, so getSize must run for this span before draw. chooseHeight stretches the line's font
 * metrics to a fixed height. setDrawBg adds a square highlight behind the chip.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;

public class AtMeSpan extends ReplacementSpan implements LineHeightSpan {

    private final Context mContext;
    private boolean mDrawBg;
    private final float mInnerGapLeft;
    private final float mInnerGapRight;
    private final float mTwoSideOutterGap;
    private final float mVerticalGap;

    private final float mLineHeight;
    private final float mCornerRadius;

    private final RectF mBgRect;
    private final TextPaint mTextPaint;
    private float mBgWidth;
    private String mOutput;
    private final int mMaxWidth;
    private final int mBgColor;

    public AtMeSpan(Context context) {
        mContext = context;

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        float textSize = mContext.getResources().getDimension(R.dimen.text_size_15);
        mTextPaint.setTextSize(textSize);

        mBgRect = new RectF();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float density = metrics.density;
        final float screenWidth = metrics.widthPixels;
        mInnerGapLeft = 4 * density;
        mInnerGapRight = 6 * density;
        mTwoSideOutterGap = 2 * density;
        mVerticalGap = 1 * density;

        mLineHeight = mContext.getResources().getDimension(R.dimen.text_size_22);
        mCornerRadius = mVerticalGap + 10 * density;

        // Width kept free beside the chip: 132dp plus all gaps. For example, at density 2 on a
        // 1080px screen this is 264+8+12+8=292, so mMaxWidth is 788.
        float reservedWidth = 132 * density + mInnerGapLeft + mInnerGapRight + mTwoSideOutterGap * 2;
        mMaxWidth = Math.round(screenWidth - reservedWidth);

        mBgColor = ActivityCompat.getColor(context, R.color.color_4D4795ED);
    }

    public void setDrawBg(boolean drawBg) {
        mDrawBg = drawBg;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        String src = text.subSequence(start, end).toString();
        float measureText = mTextPaint.measureText(src);
        // Builds the prefix one char at a time and measures it with "..." added. The first char
        // that pushes it past mMaxWidth is removed before "..." is appended. A prefix that fits
        // exactly keeps its last char.
        if (measureText > mMaxWidth) {
            char[] charArray = src.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (char c : charArray) {
                sb.append(c);
                measureText = mTextPaint.measureText(sb.toString() + "...");
                if (measureText > mMaxWidth) {
                    sb.deleteCharAt(sb.length() - 1);
                    mOutput = sb.append("...").toString();
                    break;
                }
                if (measureText == mMaxWidth) {
                    mOutput = sb.append("...").toString();
                    break;
                }
            }
        } else {
            mOutput = src;
        }

        // Chip width is the shown text plus both inner gaps. The returned size also adds the outer
        // gap on each side.
        mBgWidth = mTextPaint.measureText(mOutput) + mInnerGapLeft + mInnerGapRight;

        return (int) (mBgWidth + mTwoSideOutterGap * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The chip's vertical extent uses the metrics of the paint passed in, not mTextPaint. It
        // runs from ascent minus mVerticalGap to bottom plus leading plus mVerticalGap.
        mBgRect.left = x + mTwoSideOutterGap;
        Paint.FontMetrics fm = paint.getFontMetrics();
        mBgRect.top = y + fm.ascent - mVerticalGap;
        mBgRect.right = x + mTwoSideOutterGap + mBgWidth;
        mBgRect.bottom = y + fm.bottom + fm.leading + mVerticalGap;

        // The square rect has the same bounds as the rounded chip drawn next, so the highlight
        // colour shows only in the chip's corners.
        if (mDrawBg) {
            mTextPaint.setColor(mBgColor);
            canvas.drawRect(mBgRect, mTextPaint);
        }

        mTextPaint.setColor(ActivityCompat.getColor(mContext, R.color.color_3890FF));
        canvas.drawRoundRect(mBgRect, mCornerRadius, mCornerRadius, mTextPaint);

        // Text is drawn on the line baseline, indented by the outer gap plus the left inner gap.
        mTextPaint.setColor(ActivityCompat.getColor(mContext, R.color.white));
        canvas.drawText(mOutput,
                x + mInnerGapLeft + mTwoSideOutterGap,
                y,
                mTextPaint);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        // Scales descent by mLineHeight/size, then sets ascent so that the span is exactly
        // mLineHeight tall. Example: ascent -16, descent 4, mLineHeight 44 gives v 2.2, descent 9
        // and ascent -35. A size of zero or less returns early, which avoids dividing by zero.
        int size = fm.descent - fm.ascent;
        if (size <= 0) return;
        float v = mLineHeight / size;

        fm.descent = Math.round(fm.descent * v);
        fm.ascent = (int) (fm.descent - mLineHeight);
    }
}
