/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a CustomSmoothScroller aimed at the
 * requested adapter position.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    public static final String TAG = "CustomLinearLayoutManager";

    Context mContext;

    public CustomLinearLayoutManager(Context context) {
        this(context, LinearLayoutManager.VERTICAL, false);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Super starts a default scroller first, and startSmoothScroll below stops it because a
        // running scroller is stopped when another one starts, so only the custom speed applies.
        super.smoothScrollToPosition(recyclerView, state, position);
        CustomSmoothScroller customSmoothScroller = new CustomSmoothScroller(mContext,position);
        customSmoothScroller.setTargetPosition(position);
        startSmoothScroll(customSmoothScroller);
    }
}
