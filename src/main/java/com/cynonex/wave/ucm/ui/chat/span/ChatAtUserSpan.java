/*
 * Shows a mention name in the input box and keeps the id that is sent. getSize measures the name
 * with padding on both sides and clamps the result to maxWidth. When it clamps, it sets
 * hasReachMaxWidth, and draw then shows a truncated name ending in "...". Text is white in dark
 * mode and black otherwise.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.cynonex.wave.ucm.ui.chat.util.MIUIUtils;

public class ChatAtUserSpan extends ReplacementSpan {
	public static final String TAG = ChatAtUserSpan.class.getSimpleName();

	/**
	 * Holds the two input-method constants: 0 for a mention picked from the dialog, 1 for one that
	 * was pasted.
	 */
	public @interface AtInputMethod {
		int AT_INPUT_METHOD_INPUT = 0;
		int AT_INPUT_METHOD_PASTE = 1;
	}

	int maxWidth;

	/**
	 * 发送时的内容
	 */
	String sendMsgBody;
	/**
	 * 展示在输入框里面的内容
	 */
	String showMsgBody;
	/**
	 * 超过了最大的宽度
	 */
	boolean hasReachMaxWidth;
	Context context;

	int padding;
	
    /**
	 * 默认是点击弹框进行@功能，相对应的是值为'0'
	 * 点击弹框进行@功能，复制后粘贴 值为 '1'
     */
    @AtInputMethod
	int atInputMethod;

	public ChatAtUserSpan(Context context, String name, String aid, int dp) {
	    this(context, name, aid, dp, AtInputMethod.AT_INPUT_METHOD_INPUT);
	}

	public ChatAtUserSpan(Context context, String name, String aid, int dp, @AtInputMethod int atInputMethod) {
		// maxWidth is the screen width minus the given dp, converted to pixels.
		this.maxWidth = context.getResources().getDisplayMetrics().widthPixels - dip2px(context, dp);
		sendMsgBody = aid;
		showMsgBody = name;
		this.context = context;
		padding = dip2px(context, 2);
        this.atInputMethod = atInputMethod;
	}

	public String getSendMsgBody() {
		// A trailing space is appended to the id. A null id gives "" without a space.
		return sendMsgBody == null ? "" : sendMsgBody + " ";
	}

	public String getShowMsgBody() {
		return showMsgBody == null ? "" : showMsgBody;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// Copies the paint's metrics into fm, truncated to int, so the span does not change the
		// line height.
		if (fm != null) {
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			fm.top = (int) fontMetrics.top;
			fm.bottom = (int) fontMetrics.bottom;
			fm.ascent = (int) fontMetrics.ascent;
			fm.descent = (int) fontMetrics.descent;
			fm.leading = (int) fontMetrics.leading;
		}
		int measureText = (int) paint.measureText(showMsgBody) + padding*2;
		if (measureText>maxWidth) {
			this.hasReachMaxWidth = true;
			measureText = maxWidth;
		}
		return measureText;
	}


	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		String showText = showMsgBody;
		if (hasReachMaxWidth) {
			showText = computeMeasureText(paint);
		}
		if (MIUIUtils.isDarkModel(context)) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
		}

		canvas.drawText(showText, x + padding, y, paint);
	}

	/**
	 * Finds the first index i where the name's chars 0..i plus "..." plus both paddings reach
	 * maxWidth, and keeps only the chars before i. Example: if char 5 crosses the limit, chars 0-4
	 * plus "..." are shown. If no prefix crosses it, the whole name gets "..." appended.
	 */
	private String computeMeasureText(Paint paint) {

		StringBuilder sb = new StringBuilder();
		char[] charArray = showMsgBody.toCharArray();
		int indexToStorePoint = showMsgBody.length();
		for (int i = 0; i < charArray.length; i++) {
			sb.append(charArray[i]);
			float measureText = paint.measureText(sb.toString());
			if (measureText + paint.measureText("...") + padding*2 >= maxWidth) {
				indexToStorePoint = i;
				break;
			}
		}

		return showMsgBody.substring(0, indexToStorePoint) + "...";
	}


	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. Example: 2dp at density 2.75 gives 5.5+0.5, truncated to 6.
		return (int) (dpValue * scale + 0.5f);
	}

    public int getAtInputMethod() {
        return atInputMethod;
    }
}
