/*
 * Declares the operations whose Android call depends on the API level, and hands out one shared
 * implementation chosen on first use. KitKat and later get SDKVersion19, Jelly Bean gets
 * SDKVersion16, and anything older gets SDKVersion14. Callers go through instance() instead of
 * building subclasses themselves.
 */
package com.garnelio.common.sdkversion;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public abstract class  SDKVersionWrapper {
	public abstract void setBackgroundDrawable(View view, Drawable d);
	
	public abstract void setClipData(Intent intent, ClipData clip);
	
	private static SDKVersionWrapper mInstance= null;
	
	// Picks the implementation matching the running API level
	public static SDKVersionWrapper instance(){
		// The level is checked only on the first call; later calls return the cached object.
		if (mInstance == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				mInstance = new SDKVersion19();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				mInstance = new SDKVersion16();
			} else {
				mInstance = new SDKVersion14();
			}
		}
		return mInstance;
	}
	
}
