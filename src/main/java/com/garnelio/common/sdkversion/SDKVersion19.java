/*
 * KitKat level: attaches clip data to the intent and inherits the Jelly Bean background handling.
 */
package com.garnelio.common.sdkversion;

import android.content.ClipData;
import android.content.Intent;

public class SDKVersion19  extends SDKVersion16 {

	@Override
	public void setClipData(Intent intent, ClipData clip) {
		intent.setClipData(clip);
	}

}
