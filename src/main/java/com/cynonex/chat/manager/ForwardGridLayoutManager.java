/*
 * Grid layout manager that caps its RecyclerView's height at rowCount rows and adds half a row
 * when more rows exist. On the first measure pass with items, it works out the number of rows from
 * itemCount and spanCount, measures the first item, and caches both width and height. Later passes
 * reuse the cached size even if the item count changes. With no items it falls back to the
 * standard measure.
 */
package com.cynonex.chat.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.util.L;

public class ForwardGridLayoutManager extends GridLayoutManager {
    private static final String TAG = ForwardGridLayoutManager.class.getSimpleName();

    private int rowCount = 2;
    private int measuredHeight;
    private int measuredWidth;

    public ForwardGridLayoutManager(Context context, int spanCount, int rowCount) {
        super(context, spanCount);
        setup(rowCount);
    }

    public ForwardGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        // In this constructor and the attribute constructor, the row cap is spanCount minus one.
        setup(spanCount - 1);
    }

    public ForwardGridLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(getSpanCount() - 1);
    }

    private void setup(int rowCount) {
        this.rowCount = rowCount;
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        int spanCount = getSpanCount();
        int itemCount = getItemCount();
        // Ceiling division. For example, 11 items at 4 per row give 2 + 1 = 3 rows.
        int count = itemCount / spanCount;
        count += (itemCount % spanCount == 0 ? 0 : 1);
        L.i(TAG, "onMeasure itemCount: %d, spanCount: %d", itemCount, spanCount);


        if (itemCount > 0) {
            if (measuredHeight <= 0) {
                View inflate = recycler.getViewForPosition(0);
                measureChild(inflate, 0, 0);
                // The width comes from the parent's spec size, not from the display.
                measuredWidth = View.MeasureSpec.getSize(widthSpec);
                // For example, 3 rows with rowCount 2 and a 100px item give 200px, plus 50px from
                // the half-row step below, for 250px.
                measuredHeight = inflate.getMeasuredHeight() * Math.min(count, rowCount);
                // Half a row is added only when the rows exceed the cap.
                if (count > rowCount) {
                    measuredHeight += inflate.getMeasuredHeight() / 2;
                }
                L.i(TAG, "onMeasure measuredWidth: %d, measuredHeight: %d", measuredWidth, measuredHeight);
            }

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
