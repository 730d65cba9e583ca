/*
 * A SimpleComponent header holding one centred 24 dp spinner with 12 dp of padding above and
 * below. The spinner is hidden at rest and shown in every refresh state other than None.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The pull-to-refresh header of every list: a spinner that shows while the list reloads.
 */
public class CustomRefreshHeader extends SimpleComponent implements RefreshHeader {

    private final ProgressBar mProgressBar;

    public CustomRefreshHeader(Context context) {
        super(context, null, 0);
        setGravity(Gravity.CENTER);
        // The spinner size is 24 dp in pixels, and half of it is used as the top and bottom
        // padding.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        int padding = size / 2;
        setPadding(0, padding, 0, padding);
        mProgressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mProgressBar, params);
        // INVISIBLE keeps the spinner's space, so the header's height doesn't change when it
        // appears.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        // Any state other than None, from the first pull through refreshing, shows the spinner.
        mProgressBar.setVisibility(newState == RefreshState.None ? View.INVISIBLE : View.VISIBLE);
    }
}
