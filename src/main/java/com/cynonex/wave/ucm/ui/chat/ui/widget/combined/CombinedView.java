/*
 * Shows a combined avatar and caches its rendering. drawCombined stores a factory and, once the
 * view has a size, performDrawCombined builds the cache key and compares the stored update value
 * with a freshly computed one. It then either reuses the cached bitmap or asks CombinedCanvas to
 * render a new one, whose callback stores the result and invalidates the view. onDraw scales that
 * bitmap to the view, or draws a grey circle while no bitmap is set. Measuring triggers the same
 * path, so a factory given before layout is drawn at the first measure.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.combined;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.util.L;

public class CombinedView extends View
{
    public static final String TAG = "CombinedView";

    /**
     * Guards cacheBitmap between the reads in onDraw and the assignments in performDrawCombined.
     */
    final Object mLock = new Object();
    CombinedFactory combinedFactory;
    boolean isCircle;
    float radius;
    float dividerWidth;
    int dividerColor;
    int backgroundColor;

    float bigTextSize;
    float normalTextSize;
    float smallTextSize;
    int defaultColor;

    /**
     * When null, onDraw paints the default circle instead.
     */
    Bitmap cacheBitmap;

    Paint mPaint;
    Rect srcRect = new Rect(), dstRect = new Rect();

    public CombinedView(@NonNull Context context)
    {
        this(context, null);
    }

    public CombinedView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CombinedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public CombinedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Attribute defaults are a circle shape, a 20 dp radius, a 1 dp divider, text sizes of 16,
        // 14 and 12 dp, a white divider and a transparent background.
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.CombinedView);
        isCircle = typed.getBoolean(R.styleable.CombinedView_isCircle, true);
        radius = typed.getDimension(R.styleable.CombinedView_radius, CombinedHelper.dip2px(context, 20));
        dividerWidth = typed.getDimension(R.styleable.CombinedView_dividerSize, CombinedHelper.dip2px(context, 1));

        bigTextSize = typed.getDimension(R.styleable.CombinedView_bigTextSize,
                CombinedHelper.dip2px(context, 16));
        normalTextSize = typed.getDimension(R.styleable.CombinedView_normalTextSize,
                CombinedHelper.dip2px(context, 14));
        smallTextSize = typed.getDimension(R.styleable.CombinedView_smallTextSize,
                CombinedHelper.dip2px(context, 12));

        dividerColor = typed.getColor(R.styleable.CombinedView_dividerColor, Color.WHITE);
        backgroundColor = typed.getColor(R.styleable.CombinedView_backgroundColor, Color.TRANSPARENT);

        defaultColor = Color.parseColor("#ECECEC");

        // TypedArray can be closed from API 31 on; earlier versions release it with recycle().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            typed.close();
        } else {
            typed.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int defWidth = getSuggestedMinimumWidth();
        int defHeight = getSuggestedMinimumHeight();

        int width = measureSize(widthMeasureSpec, defWidth);
        int height = measureSize(heightMeasureSpec, defHeight);

        setMeasuredDimension(width, height);

        // Rendering runs on every measure pass because the final size is known here. Only a
        // missing bitmap or changed data leads to a new rendering.
        performDrawCombined(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        synchronized (mLock) {
            mPaint.setXfermode(null);
            // Draws the whole bitmap stretched to the view bounds, so a bitmap rendered at another
            // size is scaled to fit.
            if (cacheBitmap != null) {
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = cacheBitmap.getWidth();
                srcRect.bottom = cacheBitmap.getHeight();

                dstRect.left = 0;
                dstRect.top = 0;
                dstRect.right = getWidth();
                dstRect.bottom = getHeight();
                canvas.drawBitmap(cacheBitmap, srcRect, dstRect, mPaint);
            } else {
                // draw default circle
                float cx = getWidth() * 1.0f / 2;
                float cy = getHeight() * 1.0f / 2;

                mPaint.setColor(defaultColor);
                mPaint.setStyle(Paint.Style.FILL);
                // The radius is half the shorter side, so the circle fits inside a non-square
                // view.
                canvas.drawCircle(cx, cy, Math.min(cx, cy), mPaint);
            }

        }
    }

    /**
     * AT_MOST ignores the offered size and uses 44 dp, EXACTLY uses the spec size, and UNSPECIFIED
     * keeps the suggested minimum.
     */
    private int measureSize(int measureSpec, int defaultSize)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST) {
            defaultSize = (int) CombinedHelper.dip2px(getContext(), 44);
        } else if (specMode == MeasureSpec.EXACTLY) {
            defaultSize = specSize;
        }

        return defaultSize;
    }

    /**
     * Before layout the width or height is 0, so drawing waits for onMeasure.
     */
    public void drawCombined(CombinedFactory combinedFactory)
    {
        this.combinedFactory = combinedFactory;
        if (getWidth() > 0 && getHeight() > 0) {
            performDrawCombined(getWidth(), getHeight());
        }

    }

    private void performDrawCombined(int width, int height)
    {
        if (combinedFactory == null) {
            return;
        }
        // 1. create key for safe combined
        String key = CombinedHelper.getSafeKey(combinedFactory);
        // 2. get the cached value for the key.
        String oldValue = CombinedCache.newCache().getValue(getContext(), key);

        // 3. check whether the combined data changed.
        String newValue = CombinedHelper.computeUpdateKey(combinedFactory);
        // An empty new value still counts as changed whenever the stored value is not empty.
        boolean dataChanged = isDataChanged(newValue, oldValue);

        // Until the factory's data is ready, the cached bitmap is dropped so that the placeholder
        // circle shows.
        if (combinedFactory.isDataReady) {
            Bitmap bitmap;
            synchronized (mLock) {
                bitmap = cacheBitmap = CombinedCache.newCache().getBitmap(getContext(), key);
            }
            // No bitmap exists under this key yet, so one is rendered and the callback sets
            // cacheBitmap.
            if (bitmap == null) {
                // 4. combined avatar.
                performCombinedCanvas(width, height);
            } else if (CombinedHelper.isAssistant(combinedFactory)
                    || CombinedHelper.isOldGroup(combinedFactory)
                    || CombinedHelper.isDisabled(combinedFactory)
                    || CombinedHelper.isBroadcastAssistant(combinedFactory)
                    || CombinedHelper.isUnknown(combinedFactory)) {
                // Fixed-image types reuse the cached bitmap without comparing update keys. The
                // live chat types are not in this list, so they take the comparison branch below.
                postInvalidate();
            } else {
                if (dataChanged) {
                    L.d(TAG, "performDrawCombined: data changed and create new combined avatar");
                    // 4. combined avatar.
                    performCombinedCanvas(width, height);
                }
                // Invalidates whether or not a new rendering was started, so the cached bitmap
                // just loaded is shown.
                postInvalidate();
            }

        } else {
            synchronized (mLock) {
                cacheBitmap = null;
            }
            postInvalidate();
        }
    }

    /**
     * A null new value never counts as a change; otherwise any difference from the stored value,
     * including a null stored value, does.
     */
    private boolean isDataChanged(String newValue, String oldValue)
    {
        if (newValue != null) {
            return !newValue.equals(oldValue);
        }
        return false;
    }

    /**
     * Copies the view's current attributes into a fresh CombinedAttrs for each rendering.
     */
    private void performCombinedCanvas(int width, int height)
    {
        CombinedAttrs combinedAttrs = new CombinedAttrs();
        combinedAttrs.backgroundColor = backgroundColor;
        combinedAttrs.dividerColor = dividerColor;
        combinedAttrs.defaultColor = defaultColor;
        combinedAttrs.normalTextSize = normalTextSize;
        combinedAttrs.smallTextSize = smallTextSize;
        combinedAttrs.bigTextSize = bigTextSize;
        combinedAttrs.dividerWidth = dividerWidth;
        combinedAttrs.isCircle = isCircle;
        combinedAttrs.radius = radius;

        CombinedCanvas combinedCanvas = new CombinedCanvas(combinedAttrs);
        combinedCanvas.draw(getContext(), width,
                height,
                combinedFactory, CombinedView.this, (view, factory, bitmap) -> {
                    String key = CombinedHelper.getSafeKey(combinedFactory);
                    cacheBitmap = CombinedCache.newCache().getBitmap(getContext(), key);
                    if (cacheBitmap == null) {
                        cacheBitmap = bitmap;
                    }
                    postInvalidate();
                });
    }
}
