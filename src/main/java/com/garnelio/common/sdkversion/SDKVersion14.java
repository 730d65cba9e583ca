/*
 * Baseline for the oldest API levels: sets backgrounds through the older
 * View.setBackgroundDrawable call and silently drops clip data.
 */
package com.garnelio.common.sdkversion;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

public class SDKVersion14  extends SDKVersionWrapper {

	@Override
	public void setBackgroundDrawable(View view,Drawable d) {
		view.setBackgroundDrawable(d);
	}

	@Override
	public void setClipData(Intent intent, ClipData clip) {
		// Not supported on this API level
	}

}
