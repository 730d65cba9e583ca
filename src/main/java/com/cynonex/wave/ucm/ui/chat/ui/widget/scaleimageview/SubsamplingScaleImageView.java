package com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.ImageSource;

/**
 * The chat image viewer's zoomable view: the library's SubsamplingScaleImageView with an in-place
 * bitmap swap for GIF frames and a placeholder shown while a rotation re-renders.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {
    private Bitmap mRotatePlaceholder;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the next frame of an animation, keeping the current zoom, centre and orientation.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) return;
        setImage(ImageSource.cachedBitmap(bitmap), getState());
    }

    /**
     * Drawn in place of the image until the view is ready again, e.g. after setOrientation.
     */
    public void setRotatePlaceholderBitmap(Bitmap bitmap) {
        mRotatePlaceholder = bitmap;
        invalidate();
    }

    @Override
    protected void onReady() {
        super.onReady();
        mRotatePlaceholder = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRotatePlaceholder != null && !isReady()) {
            canvas.drawBitmap(mRotatePlaceholder, 0, 0, null);
            return;
        }
        super.onDraw(canvas);
    }
}
