/*
 * Centres an ImageSpan's drawable on the middle of the text's ascent–descent band instead of
 * sitting it on the baseline. getSize rewrites the line metrics to the image box centred on that
 * middle. draw translates the canvas to the same spot. Both constructors pass the application
 * context to ImageSpan.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {

	private static final String TAG = CenterAlignImageSpan.class.getSimpleName();

	public CenterAlignImageSpan(Context context, Bitmap bitmap) {
		super(context.getApplicationContext(), bitmap);
	}

	public CenterAlignImageSpan(Context context, int resourceId) {
		super(context.getApplicationContext(), resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fontMetricsInt != null) {
			Paint.FontMetricsInt fptotal = paint.getFontMetricsInt();

			int textHeight = fptotal.descent - fptotal.ascent;
			int imageHeight = rect.bottom - rect.top;
			// Example: ascent -40 and descent 10 give textHeight 50, with the middle at -15. A
			// 30px image then gets top -30 and bottom 0, relative to the baseline.
			int top = fptotal.ascent + textHeight / 2 - (imageHeight / 2);
			int bottom = fptotal.ascent + textHeight / 2 + (imageHeight / 2);
			fontMetricsInt.ascent = top;
			// top and ascent both become the image top, and bottom and descent both become the
			// image bottom, so the span reports exactly the image box.
			fontMetricsInt.top = fontMetricsInt.ascent;
			fontMetricsInt.bottom = bottom;
			fontMetricsInt.descent = fontMetricsInt.bottom;
		}
		// The width is the bounds' right edge, which equals the drawable width only when its left
		// edge is 0.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		canvas.save();
		Rect rect = drawable.getBounds();
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		int textHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
		// Baseline plus descent gives the text bottom. Subtracting half the text height gives the
		// middle, and subtracting half the image height gives the image top. Example: with y=100
		// and the numbers above, 110-25-15=70, so the image spans 70..100, matching getSize.
		int dy = (fontMetricsInt.descent+ y) - textHeight/2 - ((rect.bottom - rect.top)/2);
		canvas.translate(x, dy);
		drawable.draw(canvas);
		canvas.restore();
	}
}
