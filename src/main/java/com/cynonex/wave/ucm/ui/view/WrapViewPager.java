/*
 * Makes a ViewPager's height follow its tallest child when the parent does not fix an exact
 * height. onMeasure uses getChildMaxHeight to turn an AT_MOST or UNSPECIFIED height into a
 * concrete one, and leaves EXACTLY specs untouched.
 */
package com.cynonex.wave.ucm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapViewPager extends ViewPager {

    public WrapViewPager(Context context) {
        super(context);
    }

    public WrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // The AT_MOST bound is replaced by the tallest child's height, so the pager can be shorter
        // than the space it is offered.
        if (mode == MeasureSpec.AT_MOST) {
            // 查找指定宽度时，子view的最大高度
            int childMaxHeight = getChildMaxHeight(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(childMaxHeight, MeasureSpec.AT_MOST);
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            int childMaxHeight = getChildMaxHeight(widthMeasureSpec);
            // 强制为此高度，mode为EXACTLY，下次测量时，不会进到此if
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(childMaxHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Measures every child at the pager's width spec with an unbounded height and returns the
     * largest result, for example 300 for children of 120 and 300, or 0 when there are no
     * children.
     */
    private int getChildMaxHeight(int widthMeasureSpec) {
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childHeight = childView.getMeasuredHeight();
            if (childHeight > maxHeight)
                maxHeight = childHeight;
        }

        return maxHeight;
    }

}
