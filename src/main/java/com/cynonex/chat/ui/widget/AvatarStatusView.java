/*
 * Draws a status bitmap scaled into the view, inset on each side by the border width, and a
 * circular stroke border around it. The constructor reads the border colour, border width and
 * status resource from XML attributes. setImageResource then has checkBitmap rasterize the
 * drawable into statusBmp and records the bitmap's full size in srcRect. onMeasure fixes the
 * centre and the inset destination rect, and onDraw paints only when a bitmap is present.
 */
package com.cynonex.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.util.L;

/**
 * AvatarStatusView, with a presence status image and a circular border.
 */
public class AvatarStatusView extends View {
    public static final String TAG = "AvatarStatusView";

    private Bitmap statusBmp;

    private Bitmap tempBitmap;

    private float centerX;

    private float centerY;
    float radius;

    /**
     * True only after setImageResource found a bitmap; onDraw draws nothing while it is false.
     */
    private boolean hasStatus = false;

    private final Object mLock = new Object();

    int boundaryColor;
    float boundaryWith;
    int statusRes;

    // src pixel draw rect
    Rect srcRect;

    // view pixel draw rect
    RectF dstRect;

    Paint paint;

    int offset = 12;

    public AvatarStatusView(Context context) {
        this(context, null);
    }

    public AvatarStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        srcRect = new Rect();
        dstRect = new RectF();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarStatusView, defStyleAttr, 0);

        boundaryColor = a.getColor(R.styleable.AvatarStatusView_boundaryColor, Color.WHITE);
        // Defaults when attributes are absent: white border, 6 px wide, online status icon.
        boundaryWith = a.getDimension(R.styleable.AvatarStatusView_boundaryWidth, 6f);
        statusRes = a.getResourceId(R.styleable.AvatarStatusView_statusSrc, R.mipmap.ic_status_online);

        a.recycle();

        paint = new Paint();
        paint.setColor(boundaryColor);
        paint.setAntiAlias(true);
        setImageResource(statusRes);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        centerX = w * 1.0f / 2;
        centerY = h * 1.0f / 2;

        // Example: a 100×80 view with a 6 px border gets dstRect (6, 6, 94, 74) and centre (50,
        // 40).
        dstRect.top = boundaryWith;
        dstRect.left = boundaryWith;
        dstRect.right = w - boundaryWith;
        dstRect.bottom = h - boundaryWith;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For the same view the radius is 40; the circle is drawn at 40 − 3 = 37, so the 6 px
        // stroke spans 34 to 40 and stays inside the view.
        radius = Math.min(centerX, centerY);

        canvas.drawColor(Color.TRANSPARENT);

        if (hasStatus) {
            // no stroke while drawing the status bitmap
            paint.setStrokeWidth(0f);
            canvas.drawBitmap(statusBmp, srcRect, dstRect, paint);
            paint.setStrokeWidth(boundaryWith);
            // The STROKE style stays set on the shared paint, so later bitmap draws use it with
            // width 0.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius - boundaryWith / 2, paint);
        }
    }

    public void setImageResource(int res) {
        this.hasStatus = checkBitmap(res);
        if (this.hasStatus) {
            // srcRect covers the whole bitmap, so the full image is scaled into dstRect.
            srcRect.top = 0;
            srcRect.left = 0;
            srcRect.right = statusBmp.getWidth();
            srcRect.bottom = statusBmp.getHeight();
        } else {
            Log.w(TAG, "setImageResource: the bitmap is null");
        }
        invalidate();
    }

    private synchronized boolean checkBitmap(int res) {
        try {
            // Non-positive ids return false and leave statusBmp untouched.
            if (res <= 0) {
                L.w(TAG, "the account is disable contact");
                return false;
            }
            Drawable drawable = ActivityCompat.getDrawable(getContext(), res);
            if (drawable != null) {
                // A drawable with no intrinsic size reports -1, createBitmap then throws
                // IllegalArgumentException, and the catch below returns false.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                statusBmp = Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(statusBmp);
                drawable.draw(canvas);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkBitmap: " + e.getMessage());
            return false;
        }
        // A null drawable keeps any bitmap from an earlier call, so the result can still be
        // true.
        return statusBmp != null;
    }


}
