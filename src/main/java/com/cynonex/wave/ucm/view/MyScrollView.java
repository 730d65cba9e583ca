/*
 * A ScrollView whose measured height can be capped. After the normal ScrollView measurement, a
 * measured height above a positive cap is replaced by the cap, while the width is kept.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    public static final String TAG  = "MyScrollView";

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * -1 means no cap, and any value of zero or below also disables capping.
     */
    private int maxHeight=-1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h= getMeasuredHeight();
        int w = getMeasuredWidth();


        // Example: with maxHeight 500, a measured height of 800 becomes 500, while 300 stays 300.
        if(maxHeight>0&&h>maxHeight){
            h=maxHeight;
            setMeasuredDimension(w,h);
        }

    }

    /**
     * No layout is requested here, so a new cap takes effect on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;

    }
}
