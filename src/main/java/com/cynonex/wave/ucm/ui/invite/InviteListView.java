/*
 * Defines a ListView that measures tall enough to lay out all its rows instead of a scrolling
 * window of them.
 */
package com.cynonex.wave.ucm.ui.invite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class InviteListView extends ListView {

    public InviteListView(Context context) {
        super(context);
    }

    public InviteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Measure with an unbounded height so every item is shown inside a scrolling parent
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is shifted right by two bits so it fits the 30-bit size field of a
        // MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
