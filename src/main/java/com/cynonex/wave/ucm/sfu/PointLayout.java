/*
 * Draws a row of page-indicator dots, with one ImageView per page. The dot at the current position
 * uses a different drawable from the others, and no dots are shown when there is at most one page.
 */
package com.cynonex.wave.ucm.sfu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.UCMLog;

public class PointLayout extends LinearLayout {

    public PointLayout(Context context) {
        super(context);
    }

    public PointLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PointLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PointLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void UpdatePointLayout(int currentPosition, int number) {
        UCMLog.d("UpdatePointLayout index :" + currentPosition + " , pageNum :" + number);
        removeAllViews();
        // The old dots are already removed, so a single page leaves the layout empty.
        if (number <= 1) {
            return;
        }
        for (int i = 0; i < number; i++) {
            ImageView imageView = new ImageView(getContext());
            // Example: (1, 3) gives three dots, and only the second one uses ucm_pot_unselect.
            imageView.setImageResource(currentPosition == i ? R.drawable.ucm_pot_unselect :
                    R.drawable.ucm_pot_select);
            // Each dot after the first gets a start margin of size_8; the first keeps default
            // params.
            if (i != 0) {
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginStart((int) getResources().getDimension(R.dimen.size_8));
                imageView.setLayoutParams(params);
            }
            addView(imageView);
        }
    }


}
