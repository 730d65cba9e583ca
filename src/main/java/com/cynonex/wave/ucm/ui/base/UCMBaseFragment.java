/*
 * Base fragment that sets the host activity's status-bar style and pads the view with id
 * space_layout down by the status-bar height. setSpace does both steps, and it does nothing while
 * the fragment has no activity.
 */
package com.cynonex.wave.ucm.ui.base;

import android.app.Fragment;
import android.os.Build;
import android.view.View;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wavesdk.R;

public class UCMBaseFragment extends Fragment {

    protected void setSpace(View view) {
        // Uses the lighter background (needDarkerBg false).
        setSpace(view, false);
    }

    protected void setSpace(View view, boolean needDarkerBg) {
        if(getActivity() != null) {
            StatusBarUtil.setStatusBar(getActivity(), needDarkerBg);
            setupStatusBarPadding(view);
        }
    }

    protected void setupStatusBarPadding(View view) {
        // Applies only on API 19 (KitKat) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarLayout = view.findViewById(R.id.space_layout);
            // Layouts without space_layout are left unpadded.
            if(statusBarLayout != null) {
                statusBarLayout.setPadding(0, Common.getStatusHeight(getActivity()), 0, 0);
                Common.setupStatusBarChangedListener(statusBarLayout);
            }

        }
    }
}
