/*
 * Displays one carousel page. newInstance stores a WelcomeSubData in the arguments under "data".
 * onCreateView inflates the layout and reads that argument back, and onViewCreated binds the
 * title, its caps flag, the subtitle and the picture. The picture is sized by orientation at bind
 * time and again on every configuration change. findViewById and mContext come from the base
 * class.
 */
package com.cynonex.wave.ucm.ui.welcome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.ui.call.AbstractLazyFragment;

public class WelcomeSubFragment extends AbstractLazyFragment {

    public final static String TAG = "WelcomeSubFragment";

    private WelcomeSubData mData;

    private ImageView mPicImageView;

    public static WelcomeSubFragment newInstance(WelcomeSubData data) {
        Bundle args = new Bundle();
        // The key must match the one read in parseBundle.
        args.putParcelable("data", data);
        WelcomeSubFragment fragment = new WelcomeSubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.welcom_sub_fragment, container, false);
        parseBundle();
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void parseBundle() {
        Bundle args = getArguments();
        // This assumes the fragment was created through newInstance; without arguments,
        // getArguments() returns null and this call throws.
        mData = args.getParcelable("data");
    }

    private void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.title_text_view);
        TextView subtitleTextView = (TextView) findViewById(R.id.subtitle_text_view);
        mPicImageView = (ImageView) findViewById(R.id.pic_image_view);

        titleTextView.setText(mData.getTitle());
        titleTextView.setAllCaps(mData.isTitleUpperCaps());
        subtitleTextView.setText(mData.getSubtitle());
        mPicImageView.setImageResource(mData.getPicResId());
        setupPicHeight(mContext.getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupPicHeight(newConfig);
    }

    /**
     * In portrait the root wraps its content and "h,375:300" sets the image height from its width,
     * so 375 px wide gives 300 px high. In landscape the root fills its parent and "w,375:300"
     * sets the width from the height, so 300 px high gives 375 px wide. Any other orientation
     * leaves both sets of params as they are.
     */
    private void setupPicHeight(Configuration config) {
        View rootLayout = findViewById(R.id.root_layout);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // Before the root is attached it may have no params; a ViewPager.LayoutParams is used so
        // the height can still be set.
        if (layoutParams == null) {
            layoutParams = new ViewPager.LayoutParams();
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mPicImageView.getLayoutParams();
        switch (config.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.dimensionRatio = "h," + 375 + ":" + 300;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.dimensionRatio = "w," + 375 + ":" + 300;
                break;
            default:
                break;
        }
        rootLayout.setLayoutParams(layoutParams);
        mPicImageView.setLayoutParams(params);
    }

    @Override
    public boolean enabledLog() {
        return false;
    }
}
