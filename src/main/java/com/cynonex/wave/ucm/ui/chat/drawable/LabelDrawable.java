/*
 * Draws a small badge: a rounded outline with a centred text label for an account type or presence
 * status. The constructor looks up the colours, text and sizes once from resources by label type.
 * onBoundsChange then sizes the drawable to fit that text, and draw strokes the frame and fills
 * the text inside the same geometry. Every size is a multiple of mPadding.
 */
package com.cynonex.wave.ucm.ui.chat.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.chat.R;

public class LabelDrawable extends Drawable
{
    public static final String TAG = "LabelDrawable";
    /**
     * Values 0 to 4 are account types and 100 and 101 are presence states. Any unlisted value is
     * drawn exactly like LABEL_EXTERNAL.
     */
    public static final int LABEL_LDAP = 0;
    public static final int LABEL_EXTERNAL = 1;
    public static final int LABEL_PERSONAL = 2;
    public static final int LABEL_MOBILE = 3;
    public static final int LABEL_VISITOR = 4;
    public static final int LABEL_ONLINE = 100;
    public static final int LABEL_OFFLINE = 101;

    /**
     * One paint serves both the frame and the text, so draw must reset colour and style before
     * each shape.
     */
    Paint mPaint;
    RectF mFrameBound = new RectF();
    /**
     * Scratch rectangle refilled by getTextBounds in onBoundsChange, draw and distance. It always
     * holds the size of mLabel at mTextSize.
     */
    Rect mTextBound = new Rect();
    String mLabel;
    int mPadding;
    float mRadius;
    float mTextSize;

    int mFrameColor;
    int mTextColor;

    public LabelDrawable(Context context, int labelType) {

        mFrameColor = labelFrameColor(context, labelType);
        mTextColor = labelTextColor(context, labelType);

        mPadding = (int) context.getResources().getDimension(R.dimen.margin_1);
        mRadius = context.getResources().getDimension(R.dimen.margin_20);
        mTextSize = context.getResources().getDimension(R.dimen.text_size_10);

        mLabel = label(context, labelType);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * LABEL_MOBILE and LABEL_OFFLINE have no case here, so they fall to the default frame colour
     * with the other non-LDAP types.
     */
    private int labelFrameColor(Context context, int label) {
        switch (label) {
            case LABEL_LDAP:
            case LABEL_ONLINE: {
                return ActivityCompat.getColor(context, R.color.color_95E6CA);
            }
            case LABEL_EXTERNAL:
            case LABEL_PERSONAL:
            case LABEL_VISITOR:
            default: {
                return ActivityCompat.getColor(context, R.color.color_B6DAFF);
            }
        }
    }

    /**
     * The default branch comes before the MOBILE and OFFLINE cases, but Java matches explicit case
     * labels first, so those two still get their own colour.
     */
    private int labelTextColor(Context context, int label) {
        switch (label) {
            case LABEL_LDAP:
            case LABEL_ONLINE: {
                return ActivityCompat.getColor(context, R.color.color_13BC83);
            }
            case LABEL_EXTERNAL:
            case LABEL_PERSONAL:
            case LABEL_VISITOR:
            default: {
                return ActivityCompat.getColor(context, R.color.color_4795ED);
            }
            case LABEL_MOBILE:
            case LABEL_OFFLINE:
            {
                return ActivityCompat.getColor(context, R.color.color_2286F0);
            }
        }
    }

    /**
     * Unmatched values, including LABEL_EXTERNAL itself, return the external account text.
     */
    private String label(Context context, int label) {
        if (LABEL_PERSONAL == label) {
            return context.getString(R.string.chat_account_type_personal);
        }
        else if (LABEL_LDAP == label) {
            return context.getString(R.string.chat_account_type_ldap);
        }
        else if (LABEL_MOBILE == label) {
            return context.getString(R.string.contact_detail_mobile);
        }
        else if (LABEL_VISITOR == label) {
            return context.getString(R.string.chat_account_type_visitor);
        }
        else if (LABEL_ONLINE == label) {
            return context.getString(R.string.all_account_status_0);
        }
        else if (LABEL_OFFLINE == label) {
            return context.getString(R.string.leave);
        }
        return context.getString(R.string.chat_account_type_external);
    }


    /**
     * Ignores the requested size and fits the text instead. With mPadding 2 and text measuring 40
     * by 10, the bounds become 64 by 22. Drawable.setBounds only calls back when the rectangle
     * differs, so repeating the same size does not loop.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        mPaint.getTextBounds(mLabel, 0, mLabel.length(), mTextBound);

        bounds.left = 0;
        bounds.top = 0;
        bounds.right = mPadding * 12 + mTextBound.width();
        bounds.bottom = mPadding * 6 + mTextBound.height();
        setBounds(0, 0, bounds.right, bounds.bottom);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        mPaint.getTextBounds(mLabel, 0, mLabel.length(), mTextBound);

        // The frame is inset by one padding on every side of those bounds: 2 to 62 across and 2 to
        // 20 down in the example.
        mFrameBound.left = mPadding;
        mFrameBound.top = mPadding;
        mFrameBound.right = mPadding * 11 + mTextBound.width();
        mFrameBound.bottom = mPadding * 5 + mTextBound.height();

        mPaint.setColor(mFrameColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the frame edge, so a width of one padding reaches half a
        // padding outward and stays inside the bounds.
        mPaint.setStrokeWidth(mPadding);
        canvas.drawRoundRect(mFrameBound, mRadius, mRadius, mPaint);

        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The paint centres text on x, which lands at the middle of the bounds (2 + 60 / 2 = 32 of
        // 64). distance then pushes y from the frame's centre down to a baseline.
        float x = mPadding + mFrameBound.width() / 2;
        float y = mPadding + mFrameBound.height() / 2 + distance(mPaint, mLabel);
        canvas.drawText(mLabel, x, y, mPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * 透明度设置, 此处忽略
     *
     * @param alpha 透明度值
     */
    @Override
    public void setAlpha(int alpha) {

    }

    /**
     * 颜色过滤, 此处忽略
     *
     * @param colorFilter 过滤样式
     */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    /**
     * 计算文字垂直居中时基线的偏移量
     *
     * @param paint 画笔
     * @param text  显示文字内容
     * @return 基线的偏移量
     */
    private float distance(Paint paint, String text) {
        paint.getTextBounds(text, 0, text.length(), mTextBound);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = metrics.top;
        float bottom = metrics.bottom;
        // Returns -(top + bottom) / 2, the baseline's offset below the font box's centre. With top
        // -12 and bottom 3, centerY is 7.5 and the offset is 4.5.
        float centerY = (bottom - top) / 2;
        return centerY - bottom;
    }
}
