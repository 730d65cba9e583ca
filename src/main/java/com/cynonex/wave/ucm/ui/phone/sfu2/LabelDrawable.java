/*
 * Draws an icon bitmap at the top-left with an optional focus-video bitmap directly to its right.
 * The constructor decodes the icon, and decodes the focus bitmap only when isFocusVideo is true.
 * onBoundsChange replaces whatever bounds a caller sets with 0,0 to the combined bitmap size.
 * Alpha and color filter requests are ignored.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.cynonex.wavesdk.R;

public class LabelDrawable extends Drawable {

    Bitmap mFocusBitmap;
    Bitmap mMicBitmap;

    Paint mPaint;

    boolean isFocusVideo;

    public LabelDrawable(Context context, int iconResId) {
        this(context, iconResId, false);
    }

    public LabelDrawable(Context context, int iconResId, boolean isFocusVideo) {

        this.isFocusVideo = isFocusVideo;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);


        mMicBitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
        if (isFocusVideo) {
            mFocusBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_meeting_focus_video);
        }
    }


    @Override
    protected void onBoundsChange(Rect bounds) {

        // Width is the sum of both bitmap widths and height the larger height; example: a 24×24
        // icon and a 30×20 focus bitmap give bounds 54×24. The nested setBounds re-enters
        // onBoundsChange once, which computes the same rect, and Drawable.setBounds only calls
        // onBoundsChange when the rect changes, so it stops there.
        int focusBitmapWidth = (mFocusBitmap == null ? 0 : mFocusBitmap.getWidth());
        int width = focusBitmapWidth + (mMicBitmap == null ? 0 : mMicBitmap.getWidth());

        int focusBitmapHeight = (mFocusBitmap == null ? 0 : mFocusBitmap.getHeight());
        int height = Math.max(focusBitmapHeight, (mMicBitmap == null ? 0 : mMicBitmap.getHeight()));

        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas) {
        int edge = 0;
        if (mMicBitmap != null) {
            canvas.drawBitmap(mMicBitmap, 0, 0, mPaint);
            edge = mMicBitmap.getWidth();
        }

        if (mFocusBitmap != null) {
            canvas.drawBitmap(mFocusBitmap, edge, 0, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
