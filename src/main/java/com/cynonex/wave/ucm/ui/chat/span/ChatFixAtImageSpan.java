/*
 * Separate type of CenterAlignImageSpan built from a bitmap; it inherits the centred sizing and
 * drawing unchanged.
 */
package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Bitmap;

public class ChatFixAtImageSpan extends CenterAlignImageSpan {
	public ChatFixAtImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}
}
