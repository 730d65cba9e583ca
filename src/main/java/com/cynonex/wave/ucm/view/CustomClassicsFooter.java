/*
 * A SimpleComponent footer that shows one centred line of text with 12 dp of padding above and
 * below. setNoMoreData switches the text between the "loading" and "nothing more" strings and
 * keeps that flag. onStateChanged puts the loading text back on every state change except while
 * the flag is set.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * The load-more footer of every list: a line of text saying whether more is loading or all is
 * shown.
 */
public class CustomClassicsFooter extends SimpleComponent implements RefreshFooter {

    private final TextView mTitle;
    /**
     * Set by setNoMoreData; while true, state changes leave the "nothing more" text in place.
     */
    private boolean mNoMoreData;

    public CustomClassicsFooter(Context context) {
        super(context, null, 0);
        setGravity(Gravity.CENTER);
        // 12 dp turned into pixels for this screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mTitle, params);
        mTitle.setText(R.string.footer_loading);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        mTitle.setText(noMoreData ? R.string.footer_nothing : R.string.footer_loading);
        // Returns true to report that the footer handles the no-more-data state itself.
        return true;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        // Without this check the next state change would replace "nothing more" with the loading
        // text.
        if (!mNoMoreData) {
            mTitle.setText(R.string.footer_loading);
        }
    }
}
