/*
 * Grid layout manager that sizes its RecyclerView to a fixed box instead of following the measure
 * specs. The width is the full real screen width, and the height is one item's height times
 * rowCount. The width is read once from the display metrics in setup. The height is measured from
 * the first item on the first measure pass that has items, then cached, so later changes in item
 * height are not picked up. With no items it falls back to the normal GridLayoutManager measure.
 */
package com.cynonex.chat.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.util.L;

public class EmojiGridLayoutManager extends GridLayoutManager {
    private static final String TAG = EmojiGridLayoutManager.class.getSimpleName();

    private int rowCount = 3;
    private int measuredHeight;
    private int measuredWidth;

    public EmojiGridLayoutManager(Context context, int spanCount, int rowCount) {
        super(context, spanCount);
        setup(context, rowCount);
    }

    /**
     * In this constructor and the attribute constructor, the row count is spanCount minus one. For
     * example, a spanCount of 8 gives 7 rows.
     */
    public EmojiGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setup(context, spanCount - 1);
    }

    public EmojiGridLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context, getSpanCount() - 1);
    }

    private void setup(Context context, int rowCount) {
        this.rowCount = rowCount;
        // Auto-measure is turned off so that RecyclerView calls this class's onMeasure;
        // isAutoMeasureEnabled also returns false.
        setAutoMeasureEnabled(false);
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bar areas, so the width is the whole display width,
        // whatever widthSpec says.
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        measuredWidth = displayMetrics.widthPixels;
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        int spanCount = getSpanCount();
        int itemCount = getItemCount();
        L.i(TAG, "onMeasure itemCount: %d, spanCount: %d", itemCount, spanCount);


        if (itemCount > 0) {
            // measuredHeight starts at 0, so only the first pass with items computes it.
            if (measuredHeight <= 0) {
                View inflate = recycler.getViewForPosition(0);
                // Zero specs measure the child without constraints. For example, a 120px item with
                // rowCount 3 gives 360px.
                measureChild(inflate, 0, 0);
                measuredHeight = inflate.getMeasuredHeight() * rowCount;
                L.i(TAG, "onMeasure measuredWidth: %d, measuredHeight: %d", measuredWidth, measuredHeight);
            }

            // widthSpec and heightSpec are ignored here; the cached size is always used.
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }
}
