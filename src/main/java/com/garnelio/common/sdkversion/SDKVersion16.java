/*
 * Jelly Bean level: keeps the parent's clip-data no-op but sets backgrounds through
 * View.setBackground.
 */
package com.garnelio.common.sdkversion;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SDKVersion16  extends SDKVersion14 {
	@Override
	public void setBackgroundDrawable(View view, Drawable d) {
		view.setBackground(d);
	}
}
