/*
 * Hides the soft keyboard when a touch-driven scroll moves the view more than five pixels
 * vertically while the keyboard is open.
 */
package com.cynonex.gds.impl;

import android.app.Activity;

import com.cynonex.chat.ui.widget.TouchNestedScrollView;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Common;

public class OnScrollChangedListenerImpl implements TouchNestedScrollView.OnScrollChangedListener {
    Activity mActivity;

    public OnScrollChangedListenerImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onScrollChanged(boolean isTouchEvent, int l, int t, int oldl, int oldt) {
        if (ActivityUtils.isDestroyed(mActivity)) {
            return;
        }
        boolean isSoftShowing = Common.isSoftShowing(mActivity);
        // Compares the absolute offsets, so going from t 110 to 120 gives 10 and hides the
        // keyboard, while a 3-pixel jitter or a non-touch scroll does not.
        if (Math.abs(Math.abs(t) - Math.abs(oldt)) > 5 && isSoftShowing && isTouchEvent) {
            Common.hideSoft(mActivity);
        }
    }
}
