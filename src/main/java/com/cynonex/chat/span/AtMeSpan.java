/*
 * Draws a span of text as a white label on a rounded filled box, cut short with "..." when it
 * would be wider than a limit worked out from the screen width. getSize measures the covered text,
 * picks the string to show and stores it in mOutput, with the box width in mBgWidth. draw then
 * reads both, so getSize must run for the same text before each draw. Text is measured and painted
 * with the span's own paint at a fixed size, not with the paint passed in.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.chat.ui.R;

public class AtMeSpan extends ReplacementSpan {

    private final Context mContext;

    // 区分弹埋和发送内显示
    private boolean mDrawBg;

    private final TextPaint mTextPaint;

    private String mOutput;

    private float mBgWidth;

    private final RectF mBgRect;

    // 此处的Inner gap是区分背景和文字的间距
    private final float mTwoSideInnerGap;

    // 此处的gap是区分背景和前面的字符间距
    private final float mTwoSideOutterGap;

    private final float mVerticalGap;

    private final float mCornerRadius;

    private final int mBgColor;

    private final int mMaxWidth;

    public AtMeSpan(Context context) {
        this.mContext = context;

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_15));
        mBgRect = new RectF();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float density = dm.density;
        float outMetrics = dm.widthPixels;
        mTwoSideInnerGap = 4 * density;
        mTwoSideOutterGap = 2 * density;
        mVerticalGap = 1 * density;
        // 11 dp in all: 10 dp plus the 1 dp vertical gap.
        mCornerRadius = 10 * density + mVerticalGap;
        // 屏幕宽 -  (左右padding + 头像 + 左右margin) - (左右两个background的padding + 左右两个background的margin)
        mMaxWidth = Math.round(outMetrics - (2 *mTwoSideInnerGap + 2 * mTwoSideOutterGap + 40 * density + 48 * density + 16 * density + 16 * density + 11 * density + 28 * density));
        mBgColor = ActivityCompat.getColor(mContext, R.color.color_4D4795ED);
    }
    
    public void setDrawBg(boolean flag) {
        mDrawBg = flag;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start,
                       @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        String originText =  text.subSequence(start, end).toString();
        // Truncation grows a prefix one char at a time and measures it with "..." appended. When
        // that first goes past the limit, the last char is dropped and "..." is added, so the
        // result is the longest prefix whose shortened form fits. A prefix that lands exactly on
        // the limit keeps its last char.
        if (mTextPaint.measureText(originText) > mMaxWidth) {
            char[] chars = originText.toCharArray();
            StringBuilder s = new StringBuilder();
            for (char c : chars) {
                s.append(c);
                float width = mTextPaint.measureText(s.toString()+"...");
                if (width > mMaxWidth) {
                    // delete c
                    s.deleteCharAt(s.length()-1) ;
                    // add ...
                    s.append("...");
                    mOutput = s.toString();
                    break;
                } else if (width == mMaxWidth) {
                    // add ...
                    s.append("...");
                    mOutput = s.toString();
                    break;
                }
            }
        } else {
            mOutput = originText;
        }
        // Example at density 2: a 100 px text gives mBgWidth 100 + 16 = 116 and a returned width
        // of 116 + 8 = 124. fm is left alone, so the line height comes from the surrounding text.
        mBgWidth = mTextPaint.measureText(mOutput) + 2 * mTwoSideInnerGap;
        float ret = mBgWidth + 2 * mTwoSideOutterGap;
        return (int) ret;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start,
                     @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The box starts one outer gap in from x and reaches one vertical gap above top and below
        // bottom, so it stands slightly past the line.
        mBgRect.left = x + mTwoSideOutterGap;
        mBgRect.top = top - mVerticalGap;
        mBgRect.right = x + mTwoSideOutterGap + mBgWidth;
        mBgRect.bottom = bottom + mVerticalGap;
        // When enabled, a square fill in mBgColor goes under the rounded box and shows in the
        // corners the rounding leaves open. The shared paint's color is reset before each fill and
        // before the text.
        if (mDrawBg) {
            mTextPaint.setColor(mBgColor);
            canvas.drawRect(mBgRect, mTextPaint);
        }
        mTextPaint.setColor(ActivityCompat.getColor(mContext, R.color.color_3890FF));
        canvas.drawRoundRect(mBgRect, mCornerRadius, mCornerRadius, mTextPaint);
        mTextPaint.setColor(ActivityCompat.getColor(mContext, R.color.white));
        // Text starts one inner gap inside the box, on the line's baseline y.
        canvas.drawText(mOutput, x + mTwoSideOutterGap + mTwoSideInnerGap, y, mTextPaint);
    }
}
