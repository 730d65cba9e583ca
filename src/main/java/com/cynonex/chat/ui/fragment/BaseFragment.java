/*
 * Base platform fragment that keeps the attached activity. Once the view is created, it applies
 * the status bar style and pads an optional status_bar view down by the status bar height.
 */
package com.cynonex.chat.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.cynonex.chat.ui.R;
import com.cynonex.wave.ucm.common.StatusBarUtil;

public abstract class BaseFragment extends Fragment {

    protected static final String TAG = "CHAT";
    /**
     * Null until onAttach runs; goBack checks it before use.
     */
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode(view);
    }

    protected void immersionMode(View view) {
        immersionMode(view, false);
    }

    /**
     * 设置沉浸式状态栏，并给状态栏占位视图加上状态栏高度的顶部间距
     *
     * @param transparent 传给StatusBarUtil.setStatusBar的透明标志
     */
    protected void immersionMode(View view, boolean transparent) {
        StatusBarUtil.setStatusBar(mActivity, transparent);
        // On KitKat and later, the top padding equals the status bar height and the other three
        // sides are set to zero, which overwrites any padding from the layout. Layouts without a
        // status_bar view are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = view.findViewById(R.id.status_bar);
            if (statusBar != null) {
                statusBar.setPadding(0, StatusBarUtil.statusBarHeight(getActivity()), 0, 0);
            }
        }
    }

    protected void goBack() {
        // Does nothing when no activity has been attached.
        if (mActivity != null) mActivity.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
