/*
 * Keeps the attached activity, applies a light-font status bar style once the view exists, and
 * pads a view with id status_bar by the current status bar height. The status bar setup and goBack
 * read the stored activity, so they rely on onAttach having already run.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.StatusBarUtil;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;
import com.cynonex.wavesdk.R;

public abstract class BaseFragment extends AbstractLazyFragment {
    protected static final String TAG = "CHAT";
    protected Activity mActivity;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        immersionMode(view);
    }

    protected void immersionMode(View anchor) {
        immersionMode(anchor, false);
    }

    protected void immersionMode(View anchor, boolean darkFont) {
        StatusBarUtil.setStatusBar(mActivity, darkFont);
        setupStatusBarPadding(anchor);
    }

    @Override
    protected void setupStatusBarPadding(View anchor) {
        // Only views under anchor are searched, so a layout without status_bar is left untouched.
        // The listener registered through Common is attached to that same padded view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = anchor.findViewById(R.id.status_bar);
            if (view != null) {
                //状态栏高度
                int statusHeight = StatusBarUtil.statusBarHeight(getActivity());
                //动态设置view的顶部内边距和状态栏高度一样
                view.setPadding(0, statusHeight, 0, 0);
                Common.setupStatusBarChangedListener(view);
            }
        }
    }

    /**
     * Does nothing before attach, while mActivity is still null.
     */
    protected void goBack() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public boolean enabledLog() {
        // Reports false to the enabledLog query of AbstractLazyFragment.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
