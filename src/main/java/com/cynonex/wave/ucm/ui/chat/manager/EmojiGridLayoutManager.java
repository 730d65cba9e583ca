/*
 * Grid layout manager that gives its RecyclerView a fixed size instead of wrapping its content:
 * the full physical screen width, and the height of a set number of rows. Auto-measure is turned
 * off, so RecyclerView relies on onMeasure here. That method measures the first item once,
 * multiplies its height by the row count, and reuses the cached result on every later pass. With
 * no items it defers to the default measurement.
 */
package com.cynonex.wave.ucm.ui.chat.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.util.L;

public class EmojiGridLayoutManager extends GridLayoutManager {

    private static final String TAG = EmojiGridLayoutManager.class.getSimpleName();

    /**
     * Zero until the first measurement made with items present; a positive value marks the height
     * as final for this manager.
     */
    private int measuredActualHeight;
    /**
     * Real display width in pixels, including areas under system bars, read once in setup.
     */
    private int measuredScreenWidth;
    private int rowCount = 3;

    public EmojiGridLayoutManager(Context context, int spanCount, int rowCount) {
        super(context, spanCount);
        setup(context, rowCount);
    }

    /**
     * This constructor and the attribute-based one derive the row count as one less than the span
     * count; for example, 8 spans give 7 rows.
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
        setAutoMeasureEnabled(false);
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics is used so the width covers the whole display rather than only the app's
        // usable area.
        windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        measuredScreenWidth = outMetrics.widthPixels;
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        int spanCount = getSpanCount();    //行count
        int itemCount = getItemCount();    //item count
        L.i(TAG, "onMeasure itemCount: %d, spanCount: %d", itemCount, spanCount);
        if (itemCount > 0) {//保证存在item，有可能item为空（后面说明），如果item为空的话调用getViewForPosition，获取不到对应的view，会报错。
            //当然这里也可以像官方一样判断占2项y轴的view的数目
            if (measuredActualHeight <= 0) {//确保测量一次
                View view = recycler.getViewForPosition(0);//用getViewForPosition，这个方法来获取界面上的view，只适用于计算大小，不能用于后期展示
                //这里没有直接使用getMeasureView，因为getMeasureView包装了一层，会根据滚动方向判断重新调整宽高，但是目前我们需要获取一个itemview的原始高度，所以自己实现上面截图中的测量。
                measureChild(view, 0, 0);//功能和view.measure差不多，但是加上了itemDecoration的尺寸和item的margin的尺寸，听google说这玩意比measure准，具体咋准的，不太懂。
                // For example, an item 120 px tall with three rows gives a fixed height of 360 px,
                // and this value is kept for all later passes.
                measuredActualHeight = rowCount * view.getMeasuredHeight();
                L.i(TAG, "onMeasure measuredWidth: %d, measuredHeight: %d", measuredScreenWidth, measuredActualHeight);
            }
            //还记得吧，最开始讲setAutoMeasureEnabled(false)，这里我们自己定义测量的结果
            setMeasuredDimension(measuredScreenWidth, measuredActualHeight);
        } else {
            //当没有子项时，由于在前面我们调用了setAutoMeasureEnabled，这时候recycleView里面的LayoutParams都不会有效果，recycleView变成了match_partent，只占一个子项的尺寸大小。
            super.onMeasure(recycler, state, widthSpec, heightSpec);   //没有子项的情况下，就按照默认测量走。
        }
    }

    /**
     * Returning false, regardless of what setAutoMeasureEnabled stored, keeps the custom onMeasure
     * in charge of sizing.
     */
    @Override
    public boolean isAutoMeasureEnabled() {//用来标记控件是否需要自己 assist RecycleView measure
        return false;
    }

}
