/*
 * Abstract LinearLayout base for a call action bar that holds a content view and a status-bar
 * spacer. setupSpaceView finds the spacer and sizes it to the status bar. changeOrientation hides
 * the spacer in landscape and resets the content view's top margin, so setupSpaceView must have
 * found a spacer before it runs. setShowContent switches the content view and the bar background
 * together; mContentView is assigned by subclasses, and until then only the background changes.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wavesdk.R;

public abstract class BaseCallActionBar extends LinearLayout {

    /**
     * Set by subclasses; setShowContent and setMarginTop skip it while it is null.
     */
    protected View mContentView;
    protected View mSpaceView;

    /**
     * 控制是否显示内容和背景
     */
    private boolean mShowContent = true;

    /**
     * The other three constructors all chain into this one.
     */
    public BaseCallActionBar(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public BaseCallActionBar(Context context) {
        this(context, null);
    }

    public BaseCallActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCallActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The same drawable that setShowContent(true) restores.
     */
    protected void initBg() {
        setBackgroundResource(R.drawable.meeting_action_bar_bg);
    }

    protected void setupSpaceView() {
        mSpaceView = findViewById(R.id.space_layout);
        if (mSpaceView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mSpaceView.getLayoutParams();
        // Initial height; the insets listener below measures it again whenever window insets are
        // applied and returns the insets unchanged.
        layoutParams.height = Common.getStatusHeight(getContext());
        mSpaceView.setLayoutParams(layoutParams);
        mSpaceView.setOnApplyWindowInsetsListener((v, insets) -> {
            ViewGroup.LayoutParams layoutParams1 = mSpaceView.getLayoutParams();
            layoutParams1.height = ScreenUtils.getStatusBarHeight(getContext());
            mSpaceView.setLayoutParams(layoutParams1);
            return insets;
        });
    }

    public void changeOrientation(boolean landscape) {
        // Hiding the spacer in landscape removes the status-bar gap above the content.
        mSpaceView.setVisibility(landscape ? GONE : VISIBLE);
        setMarginTop(landscape);
    }

    /**
     * 设置是否显示内容
     *
     * @param showContent 内容是否显示
     */
    public void setShowContent(boolean showContent) {
        // Repeat calls with the same value return here and leave the background alone.
        if (mShowContent == showContent) {
            return;
        }
        mShowContent = showContent;
        if (showContent) {
            if (mContentView != null) {
                mContentView.setVisibility(View.VISIBLE);
            }
            setBackgroundResource(R.drawable.meeting_action_bar_bg);
        } else {
            if (mContentView != null) {
                mContentView.setVisibility(View.GONE);
            }
            setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Sets the bar's own background, not mContentView's; a later setShowContent call that changes
     * state replaces it.
     */
    public void setContentBackgroundResource(int backgroundResource) {
        setBackgroundResource(backgroundResource);
    }

    public boolean isShowContent() {
        return mShowContent;
    }

    public void setMarginTop(boolean landscape) {
        if (mContentView == null) {
            return;
        }
        // The cast needs the content view's parent to give it margin layout params, or it throws.
        MarginLayoutParams layoutParams =
            (MarginLayoutParams) mContentView.getLayoutParams();
        layoutParams.topMargin = Common.getCallActionBarTopGap(getContext(), landscape);
        mContentView.setLayoutParams(layoutParams);
    }
}
