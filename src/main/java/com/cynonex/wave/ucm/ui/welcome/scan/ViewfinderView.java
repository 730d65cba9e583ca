/*
 * Draws the scanner overlay on the camera preview: a line bitmap that slides down the scan frame
 * and, once decoding delivers points, dots marking them. onDraw schedules its own next frame after
 * 10 ms while no result bitmap is set. drawResultBitmap stops the animation by showing a still
 * image, and drawViewfinder restarts it. Points arrive through addPossibleResultPoint and are
 * handed over to onDraw under a lock on the class object.
 */
package com.cynonex.wave.ucm.ui.welcome.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wavesdk.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It draws the
 * scanning line animation and the possible result points.
 *
 */
public final class ViewfinderView extends View {

    private static final int OPAQUE = 0xFF;
    /**
     * Pixels the scan line moves per frame; onDraw uses it unscaled, and only ScreenRate scales it
     * by density.
     */
    private static final int SPEEN_DISTANCE = 20;

    /**
     * Delay in milliseconds before the next animation frame is requested.
     */
    private static final long ANIMATION_DELAY = 10L;

    private static final int TEXT_PADDING_TOP = 30;
    private static final int TEXT_SIZE = 16;
    private final int maskColor;
    private final int resultColor;
    private final int resultPointColor;
    private int slideTop;
    private Bitmap resultBitmap;
    private Bitmap mLineBitmap;
    private static float density;// Logical screen density
    private int ScreenRate;
    private Paint paint;
    private CharSequence scanHintText;
    /**
     * Set on the first draw so slideTop is seeded from the frame top only once.
     */
    boolean isFirst;

    /**
     * Points gathered since the last frame are drawn at full opacity, then moved to
     * lastPossibleResultPoints and drawn once more at half opacity and half size.
     */
    private Collection<ResultPoint> possibleResultPoints;
    private Collection<ResultPoint> lastPossibleResultPoints;
    private static final int CORNER_WIDTH = 10;
    private static final int MIDDLE_LINE_WIDTH = 6;
    private static final int MIDDLE_LINE_PADDING = 0;
    private final Rect mScanRect;
    private final Rect mFrame;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // density is static, so each new instance overwrites the shared value.
        density = context.getResources().getDisplayMetrics().density;
        ScreenRate = (int) (SPEEN_DISTANCE * density);

        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new HashSet<>(5);

        mFrame = new Rect();
        mScanRect = new Rect();
        mLineBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.line);

    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // The frame spans the full width, starting below the status bar plus 74 dp and ending 93
        // dp above the view bottom. It is recomputed on every draw, so size changes are picked up.
        int scanTop = ScreenUtils.getStatusBarHeight(getContext()) + ScreenUtils.dp2px(getContext(), 74);
        int scanBottom = ScreenUtils.dp2px(getContext(), 93);

        mFrame.set(0, scanTop, width, height - scanBottom);
        if (!isFirst) {
            isFirst = true;
            slideTop = mFrame.top;
        }

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(OPAQUE);
            canvas.drawBitmap(resultBitmap, mFrame.left, mFrame.top, paint);
        } else {

            // Move the scanning line down, restarting at the top when it reaches the bottom
            slideTop += SPEEN_DISTANCE;
            float wr = mFrame.width() / (float) mLineBitmap.getWidth();
            int rectHeight = Math.round(wr * mLineBitmap.getHeight());
            // Wrapping here keeps the line from being drawn past the frame bottom.
            if (slideTop >= mFrame.bottom - rectHeight) {
                slideTop = mFrame.top;
            }

            mScanRect.set(mFrame.left + MIDDLE_LINE_PADDING, slideTop, mFrame.right - MIDDLE_LINE_PADDING,
                    slideTop + rectHeight);
            canvas.drawBitmap(mLineBitmap, null, mScanRect, paint);

            // Swaps in a fresh set under the same lock addPossibleResultPoint uses, so points
            // added during drawing land in the next frame instead of the set being iterated.
            synchronized (ViewfinderView.class) {
                Collection<ResultPoint> currentPossible = possibleResultPoints;
                Collection<ResultPoint> currentLast = lastPossibleResultPoints;
                if (currentPossible.isEmpty()) {
                    lastPossibleResultPoints = null;
                } else {
                    possibleResultPoints = new HashSet<>(5);
                    lastPossibleResultPoints = currentPossible;
                    paint.setAlpha(OPAQUE);
                    paint.setColor(resultPointColor);
                    for (ResultPoint point : currentPossible) {
                        // Point coordinates are treated as relative to the frame, so the frame
                        // origin is added.
                        canvas.drawCircle(mFrame.left + point.getX(), mFrame.top + point.getY(), MIDDLE_LINE_WIDTH,
                                paint);
                    }
                }
                if (currentLast != null) {
                    // OPAQUE / 2 is 127, so the previous frame's points are drawn at half opacity
                    // with radius 3.
                    paint.setAlpha(OPAQUE / 2);
                    paint.setColor(resultPointColor);
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle(mFrame.left + point.getX(), mFrame.top + point.getY(),
                                MIDDLE_LINE_WIDTH / 2, paint);
                    }
                }
            }
            // Invalidates only the frame area after 10 ms, which keeps the animation running; this
            // is skipped while a result bitmap is shown.
            postInvalidateDelayed(ANIMATION_DELAY, mFrame.left, mFrame.top, mFrame.right, mFrame.bottom);
        }
    }

    /**
     * Returns the hint set through setScanHintText, or the default scan text resource when none
     * has been set.
     */
    private CharSequence getScanBottomText() {

        if (scanHintText == null) {
            return getResources().getString(R.string.scan_text);
        }
        return scanHintText;
    }

    public void setScanHintText(CharSequence scanHintText) {
        this.scanHintText = scanHintText;
    }

    /**
     * Clears any result bitmap and redraws, which resumes the scan line animation.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Shows the given bitmap at the frame's top-left corner; no further frames are scheduled until
     * drawViewfinder is called.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    /**
     * Guarded by the class-wide lock so it can run concurrently with onDraw; the point is drawn on
     * the next frame and then faded.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (ViewfinderView.class) {
            possibleResultPoints.add(point);
        }
    }

}
