/*
 * A round color swatch view: a filled disc in its color inside a ring drawn in the highlight color
 * when selected and in white otherwise. Colors and the initial selected state come from XML
 * attributes with built-in defaults. onMeasure sizes the view and derives the circle center and
 * radius, and onDraw paints both circles from those values.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedHelper;

public class EditorColorSelector extends View {

    public static final String TAG = "EditorColorSelector";

    private Paint mPaint;

    /**
     * Center and radius are set in onMeasure, so they stay 0 until the view is measured.
     */
    private int mCircleX;
    private int mCircleY;
    private int mCircleRadius;

    private int mColor;
    private float mMargin;
    private float mCircleStrokeWidth;
    private boolean mSelected;
    private int mCircleColor;

    public EditorColorSelector(Context context) {
        this(context, null);
    }

    public EditorColorSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.EditorColorSelector, defStyleAttr, 0);
        mColor = typedArray
                .getColor(R.styleable.EditorColorSelector_selectorColor, Color.parseColor("#222222"));
        mCircleColor = typedArray.getColor(R.styleable.EditorColorSelector_selectorCircleColor,
                Color.parseColor("#3890FF"));
        mSelected = typedArray.getBoolean(R.styleable.EditorColorSelector_selectorSelected, false);
        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mCircleStrokeWidth = CombinedHelper.dip2px(getContext(), 1.5f);
        mMargin = CombinedHelper.dip2px(getContext(), 1.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureSize(widthMeasureSpec, getSuggestedMinimumWidth());
        int height = measureSize(heightMeasureSpec, getSuggestedMinimumHeight());
        setMeasuredDimension(width, height);
        mCircleX = width / 2;
        mCircleY = height / 2;
        // The radius is half the shorter side; for example, a 60x48 px view gives center (30, 24)
        // and radius 24.
        mCircleRadius = Math.min(mCircleX, mCircleY);
    }

    private int measureSize(int measureSpec, int suggestMinimumSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int ret;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                ret = size;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST ignores the offered size and uses a fixed 24 dp, even if the parent
                // allows less.
                int defaultSize = (int) CombinedHelper
                        .dip2px(getContext(), 24.0f);
                ret = defaultSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                // UNSPECIFIED falls back to the suggested minimum, which is 0 when no minimum size
                // or background is set.
                ret = suggestMinimumSize;
                break;
        }
        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mSelected ? mCircleColor : Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleStrokeWidth);
        // Insetting by half the stroke keeps the ring inside the bounds; for example, radius 24
        // with a 3 px stroke strokes at 22.5.
        canvas.drawCircle(mCircleX, mCircleY, mCircleRadius - mCircleStrokeWidth / 2, mPaint);

        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        // The fill stops short of the ring by the margin; with radius 24, a 3 px stroke and a 2 px
        // margin, the disc radius is 19.
        canvas.drawCircle(mCircleX, mCircleY, mCircleRadius - mCircleStrokeWidth - mMargin, mPaint);
    }

    public void setColor(int colorHexInt) {
        this.mColor = colorHexInt;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the flag that onDraw reads for the ring color, then redraws.
        mSelected = selected;
        invalidate();
    }
}
