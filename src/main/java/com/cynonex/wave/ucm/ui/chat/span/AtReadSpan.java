/*
 * Draws the spanned text in a fixed blue, optionally followed by a bitmap label after a gap, with
 * an optional translucent rectangle behind both. getSize and draw both call measuredWidth, so the
 * background matches the width reserved for the span.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

public class AtReadSpan extends ReplacementSpan {

	private static final String TAG = "AtReadSpan";
	private static final boolean DEBUG = false;
	private static final int TEXT_COLOR = 0xFF2286F0;
	private static final int SELECTION_BACKGROUND_COLOR = 0x4D4795ED;
	/**
	 * Gap in raw pixels between text and label; it is not scaled by screen density.
	 */
	private static final int GAP_WIDTH = 8;
	boolean isDrawBackground;
	/**
	 * <b>@</b>名字后面显示的图片，如果传入Bitmap为null将不显示图片。
	 */
	Bitmap mLabel;
	Paint mPaint;
	Rect mTextBounds;

	public AtReadSpan(){
		this(null);
	}

	public AtReadSpan(Bitmap label){
		super();

		mLabel = label;
		mTextBounds = new Rect();
		mPaint = new Paint();
		mPaint.setColor(SELECTION_BACKGROUND_COLOR);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
					 float x, int top, int y, int bottom, Paint paint) {
		// Widths come from getTextBounds, which gives the glyph ink bounds rather than the advance
		// width. The label is placed right after those bounds.
		int measuredTextWidth = measuredTextWidth(text.subSequence(start, end), paint);
		int measuredWidth = measuredWidth(text, start, end, paint);

		if(isDrawBackground){
			canvas.drawRect(x, top, x + measuredWidth, bottom, mPaint);
		}

		// The text colour is set on the paint passed in and stays on it after drawing.
		paint.setColor(TEXT_COLOR);
		canvas.drawText(text, start, end, x, y, paint);
		if(mLabel != null) {
			// The label's top edge is aligned with the line top.
			canvas.drawBitmap(mLabel, x + measuredTextWidth + GAP_WIDTH, top, paint);
		}
	}

	private int measuredTextWidth(CharSequence text, Paint paint) {
		paint.getTextBounds(text.toString(), 0, text.length(), mTextBounds);
		return mTextBounds.width();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
					   Paint.FontMetricsInt fm) {
		return measuredWidth(text, start, end, paint);
	}

	public void setDrawBackground(boolean isDrawBackground){
		this.isDrawBackground = isDrawBackground;
	}

	private int measuredWidth(CharSequence text, int start, int end, Paint paint){
		text = text.subSequence(start, end);
		paint.getTextBounds(text.toString(), 0, text.length(), mTextBounds);

		if(mLabel == null){
			return mTextBounds.width();
		}else{
			// Example: text bounds 60px wide plus a 20px label gives 60+20+8=88.
			return mTextBounds.width() + mLabel.getWidth() + GAP_WIDTH;
		}
	}
}
