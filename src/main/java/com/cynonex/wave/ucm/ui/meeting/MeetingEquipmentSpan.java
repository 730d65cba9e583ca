/*
 * Replaces the spanned text with a rounded badge in color_F01F00 holding the equipment label in
 * the white color resource. getSize reports the badge width and raises the line's ascent so the
 * badge fits above the baseline, while draw paints the rectangle and centres the label inside it,
 * both sizing through computeSize.
 */
package com.cynonex.wave.ucm.ui.meeting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class MeetingEquipmentSpan extends ReplacementSpan {


    public static final String TAG = "MeetingEquipmentSpan";
    Context mContext;
    String mEquipment;
    RectF mRectF;
    Rect mTextRect;

    float mMarginStart;
    float mMarginTop;
    float mRadius;

    public MeetingEquipmentSpan(Context context, String equipment) {
        mRectF = new RectF();
        mTextRect = new Rect();
        this.mContext = context;
        this.mEquipment = equipment;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Margins and radius are converted from dp to pixels; at density 2.0 they become 8, 4 and
        // 8 px.
        this.mMarginStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        this.mMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        this.mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            L.d_debug(TAG, "fontMetrics top: %f, bottom: %f, ascent: %d, descent: %f, leading: %f", fontMetrics.top, fontMetrics.bottom, fm.ascent, fontMetrics.descent, fontMetrics.leading);
            paint.getTextBounds(mEquipment, 0, mEquipment.length(), mTextRect);
            // Line height is forced to the text height plus eight top margins above the baseline
            // with nothing below; e.g. a 20 px text height and 4 px mMarginTop give ascent and top
            // of -52.
            fm.ascent = (int) (-mTextRect.height() - mMarginTop * 8);
            fm.descent = 0;
            fm.top = (int) (-mTextRect.height() - mMarginTop * 8);
            fm.bottom = 0;
        }
        return computeSize(paint);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        L.d_debug(TAG, "x: %f, top: %d, bottom: %d", x, top, bottom);
        mRectF.top = top + mMarginTop * 2;
        mRectF.bottom = bottom;
        mRectF.left = x + mMarginStart;
        // The badge runs from one start margin past x to the full reported width; e.g. 60 px of
        // text with an 8 px mMarginStart gives left x+8 and right x+92.
        mRectF.right = x + computeSize(paint);

        paint.setColor(ActivityCompat.getColor(mContext, R.color.color_F01F00));
        canvas.drawRoundRect(mRectF, mRadius, mRadius, paint);

        float align_x = x + mMarginStart * 2 + 4;
        // The rect's vertical midpoint plus distance() puts the baseline where the font box's
        // centre sits on that midpoint, and the label is then lifted 4 px.
        float align_y = mRectF.top + mRectF.height() / 2f + distance(paint) - 4;
        paint.setColor(ActivityCompat.getColor(mContext, R.color.white));
        canvas.drawText(mEquipment, align_x, align_y, paint);
    }

    private int computeSize(Paint paint) {
        float measureText = paint.measureText(mEquipment);
        L.d_debug(TAG, "computeSize: %f", measureText);
        // Width is the label width plus four start margins, leaving one margin before the badge
        // and padding inside it.
        return (int) (measureText + mMarginStart * 4);
    }

    /**
     * Offset from the font box centre down to the baseline; with top -30 and bottom 8 it is 19 - 8
     * = 11.
     */
    private float distance(Paint paint) {
        float top = paint.getFontMetrics().top;
        float bottom = paint.getFontMetrics().bottom;
        float baseline = (bottom - top) / 2 - bottom;
        L.d_debug(TAG, "distance: %f", baseline);
        return baseline;
    }
}
