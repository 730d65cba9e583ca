/*
 * Centered emoji image that can paint a filled rectangle behind itself. getSize keeps the width
 * from the parent in mSize, and draw uses that width for the rectangle. The backing is therefore
 * only as wide as the last measured size.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.wavesdk.R;

public class ChatMsgEmojiSpan extends CenterAlignImageSpan {

    private final Context mContext;

    /**
     * Off by default; set it with setDrawBg before the next draw.
     */
    private boolean mDrawBg;

    private Paint mPaint;

    private int mSize;

    public ChatMsgEmojiSpan(@NonNull Context context, @NonNull Bitmap b) {
        super(context, b);
        this.mContext = context;
        init();
    }

    public ChatMsgEmojiSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
        this.mContext = context;
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ActivityCompat.getColor( mContext, R.color.color_4D4795ED));
    }

    public void setDrawBg(boolean flag) {
        mDrawBg = flag;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start,
                       @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        mSize = super.getSize(paint, text, start, end, fm);
        return mSize;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start,
                     @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The rectangle fills the whole line height from top to bottom and is drawn before the
        // image, so the image stays on top. Before any getSize call mSize is 0 and the rectangle
        // has no width.
        if (mDrawBg) {
            canvas.drawRect(x, top, x + mSize, bottom, mPaint);
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }
}
