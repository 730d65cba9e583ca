/*
 * Hides the soft keyboard when a touch-driven scroll changes the vertical position by more than 5
 * pixels while the keyboard is showing. It does nothing once the activity is destroyed.
 */
package com.cynonex.wave.ucm.ui.setting.gds.impl;

import android.app.Activity;

import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.ui.chat.ui.widget.TouchNestedScrollView;

public class OnScrollChangedListenerImpl implements TouchNestedScrollView.OnScrollChangedListener {

    public static final String TAG = OnScrollChangedListenerImpl.class.getSimpleName();

    private final Activity mActivity;

    public OnScrollChangedListenerImpl(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onScrollChanged(boolean isTouch, int l, int t, int oldl, int oldt) {
        if (ActivityUtils.isDestroyed(mActivity)) {
            return;
        }
        boolean softShowing = Common.isSoftShowing(mActivity);
        // Compares magnitudes of t and oldt, so 100 to 104 is ignored and 100 to 110 hides the
        // keyboard; scrolls not marked as touch never do.
        if (Math.abs(Math.abs(t) - Math.abs(oldt)) > 5 && softShowing && isTouch) {
            Common.hideSoft(mActivity);
        }
    }
}
