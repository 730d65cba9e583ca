/*
 * Draws a status bitmap scaled into the view and then a circular border around it, but only once
 * setImageResource has loaded a bitmap. The constructor reads the border color and width from
 * attributes into a shared Paint. onMeasure derives the center and the destination rectangle,
 * which is inset by the border width. setImageResource fills the source rectangle from the loaded
 * bitmap and triggers a redraw, and onDraw combines both rectangles.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.cynonex.wave.cache.IconCache;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.util.L;

public class AvatarStatusView extends View {
    public static final String TAG = "AvatarStatusView";

    private boolean hasStatus = false;

    private Bitmap tempBitmap;
    private Bitmap statusBmp;
    private final Object mLock = new Object();

    int offset = 12;

    Rect srcRect = new Rect();
    RectF dstRect = new RectF();

    int boundaryColor;
    float boundaryWith;
    int statusRes;
    float radius;
    Paint paint;

    private float centerX;
    private float centerY;

    public AvatarStatusView(Context context) {
        this(context, null);
    }

    public AvatarStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray mTypedArray = context.obtainStyledAttributes(
                attrs, R.styleable.AvatarStatusView, defStyleAttr, 0);

        boundaryColor = mTypedArray.getColor(R.styleable.AvatarStatusView_boundaryColor, Color.WHITE);

        // getDimension returns this default unchanged when the attribute is absent, so the border
        // is then 6 pixels regardless of density.
        boundaryWith = mTypedArray.getDimension(R.styleable.AvatarStatusView_boundaryWidth, 6);

        statusRes = mTypedArray.getResourceId(R.styleable.AvatarStatusView_statusSrc, R.mipmap.ic_status_online);

        mTypedArray.recycle();


        paint = new Paint();
        paint.setColor(boundaryColor);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: a 60x60 view with a 6px border gives center (30,30) and dstRect (6,6)-(54,54),
        // so the bitmap sits inside the border.
        centerX = 1.0f * width / 2;
        centerY = 1.0f * height / 2;

        dstRect.top = boundaryWith;
        dstRect.left = boundaryWith;
        dstRect.right = width - boundaryWith;
        dstRect.bottom = height - boundaryWith;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The smaller half-extent keeps the circle inside non-square views, e.g. 60x40 gives
        // radius 20.
        radius = Math.min(centerX, centerY);

        canvas.drawColor(Color.TRANSPARENT);
        if (hasStatus) {
            // The same Paint is reused on every draw, so the width and STROKE style set for the
            // circle are still on it here.
            paint.setStrokeWidth(0);
            canvas.drawBitmap(statusBmp, srcRect, dstRect, paint);

            paint.setStrokeWidth(boundaryWith);
            paint.setStyle(Paint.Style.STROKE);
            // A stroke is centered on its path, so pulling the radius in by half the width keeps
            // the outer edge at radius: radius 30 and width 6 paint a ring from 24 to 30.
            canvas.drawCircle(centerX, centerY, radius - boundaryWith / 2, paint);
        }
    }

    public void setImageResource(int resId) {

        // hasStatus takes the load result; on failure onDraw draws nothing and srcRect keeps its
        // old values.
        if (hasStatus = checkBitmap(resId)) {
            srcRect.top = 0;
            srcRect.left = 0;
            srcRect.right = statusBmp.getWidth();
            srcRect.bottom = statusBmp.getHeight();
        } else {
            Log.w(TAG, "setImageResource: the bitmap is null");
        }
        invalidate();
    }

    /**
     * A non-positive id returns false and leaves statusBmp as it was, while an exception clears
     * it; the lock is this view instance, not mLock.
     */
    private synchronized boolean checkBitmap(@DrawableRes int contactsStatus) {
        try {
            if (contactsStatus <= 0) {
                L.w(TAG, "the account is disable contact");
                return false;
            }

            statusBmp = IconCache.newCache().getBitmap(getContext(), contactsStatus);
        } catch (Exception e) {
            Log.e(TAG, "checkBitmap: " + e.getMessage());
            statusBmp = null;
        }
        return null != statusBmp;
    }
}
