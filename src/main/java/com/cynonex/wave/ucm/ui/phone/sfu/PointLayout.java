/*
 * Page indicator: UpdatePointLayout rebuilds one dot per page and draws the dot at index with a
 * different drawable from the rest.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class PointLayout extends LinearLayout {
    public PointLayout(Context context) {
        super(context);
    }

    public PointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PointLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void UpdatePointLayout (int index, int pageNum){
        UCMLog.d("UpdatePointLayout index :"+index+" , pageNum :"+pageNum);
        removeAllViews();
        // A page count of 0 or 1 leaves the row empty. An index outside 0..pageNum-1 leaves every
        // dot looking the same.
        if (pageNum <=1){
            return;
        }
        for (int i = 0; i< pageNum;i++) {
            ImageView mPoint = new ImageView(getContext());
            if (i == index) {
                mPoint.setImageResource(R.drawable.ucm_pot_unselect);
            } else {
                mPoint.setImageResource(R.drawable.ucm_pot_select);
            }
            // The first dot keeps default params, so the size_8 margins fall only between dots;
            // three pages give two gaps.
            if (i != 0) {
                LayoutParams mPointLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mPointLayoutParams.setMarginStart((int)getResources().getDimension(R.dimen.size_8));
                mPoint.setLayoutParams(mPointLayoutParams);
            }
            addView(mPoint);
        }

    }
}
