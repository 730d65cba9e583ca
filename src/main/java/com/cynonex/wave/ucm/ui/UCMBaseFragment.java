/*
 * Base fragment whose setSpace applies the status bar style through StatusBarUtil and pads the
 * view's space_layout child down by the status bar height, so the content starts below the bar.
 */
package com.cynonex.wave.ucm.ui;

import android.app.Fragment;
import android.os.Build;
import android.view.View;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;

public class UCMBaseFragment extends Fragment {

    /**
     * Uses the non-dark status bar style.
     */
    protected void setSpace(View view) {
        setSpace(view, false);
    }

    /**
     * set layout top space
     */
    protected void setSpace(View view, boolean mDark) {
        // Does nothing while the fragment is detached; the padding also needs KitKat or later and
        // a space_layout child in the given view.
        if (getActivity() != null) {
            StatusBarUtil.setStatusBar(getActivity(), mDark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View status_bar = view.findViewById(R.id.space_layout);
                if (status_bar != null) {
                    status_bar.setPadding(0, Common.getStatusHeight(getActivity()), 0, 0);
                }
            }
        }
    }
}
