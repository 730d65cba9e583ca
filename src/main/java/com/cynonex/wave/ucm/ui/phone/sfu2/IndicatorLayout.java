/*
 * Shows a row of page dots capped at MAX_VALUE ImageViews. notifyDataChanged must run first: it
 * records the full page count in pageSize and adds or removes dots to match the capped count.
 * changeIndicator then gives one dot ucm_pot_unselect and the rest ucm_pot_select. When pageSize
 * exceeds the cap, it also slides which dot is marked and shrinks the two outer dots at one or
 * both ends.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class IndicatorLayout extends LinearLayout {

    public static final String TAG = "IndicatorLayout";

    /**
     * Also the pivot for sliding: pages up to MAX_VALUE / 2 (5) map straight to their own dot.
     */
    public static final int MAX_VALUE = 10;

    /**
     * Pixel sizes read once from margin_8, margin_6 and margin_4; changeIndicator uses them for
     * full-size, second-from-edge and edge dots.
     */
    int normalSize;
    int smallSize;
    int smallerSize;
    Context mContext;

    /**
     * Uncapped page count from the last notifyDataChanged; changeIndicator compares against it to
     * decide sliding and shrinking.
     */
    int pageSize;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        normalSize = context.getResources().getDimensionPixelSize(R.dimen.margin_8);
        smallSize = mContext.getResources().getDimensionPixelSize(R.dimen.margin_6);
        smallerSize = mContext.getResources().getDimensionPixelSize(R.dimen.margin_4);
    }

    public void notifyDataChanged(int count) {
        pageSize = count;

        // Example: 12 pages store pageSize 12 but keep 10 dots; a later call with 3 cuts the row
        // from 10 dots to 3.
        count = Math.min(count, MAX_VALUE);
        int childCount = getChildCount();

        if (count < childCount) {
            // 每次移除后子View前移，所以总是移除 count 位置的子View
            for (int i = count; i < childCount; i++) {
                removeView(getChildAt(count));
            }
        } else {
            for (int i = childCount; i < count; i++) {
                addView(newIndicator());
            }
        }
    }

    public void changeIndicator(int page) {

        // position starts as the page index and is used directly unless the sliding case below
        // applies; in that direct case a page at or past the dot count marks no dot.
        int position = page;
        boolean leftNeedSmall = false;
        boolean rightNeedSmall = false;
        // With more than ten pages and the page past 5, the highlight stays at dot 4 or 6, then
        // walks to the last dot on the final pages, and the edges shrink. For example, pageSize 20
        // with page 8 gives position 4, and the right edge
        // shrinks since 20 - 8 = 12 > 5.
        if (pageSize > MAX_VALUE && position > MAX_VALUE / 2) {
            if (position <= pageSize / 2) {
                position = 4;
            } else {
                // Example for the later half: pageSize 20 with page 15 gives max(6, 5) = 6, and
                // page 19 gives 9, the last dot, where the right edge stays full size since 20 -
                // 19 = 1.
                position = Math.max(6, page - (pageSize - MAX_VALUE));
            }
            // Once sliding starts the left edge always shrinks; the right edge shrinks only while
            // more than five pages remain after the current one.
            rightNeedSmall = pageSize - page > 5;
            leftNeedSmall = true;
        }

        L.d_debug(TAG, "index: %d", position);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setImageResource(i == position ? R.drawable.ucm_pot_unselect : R.drawable.ucm_pot_select);


            // Only dots 0–1 and 8–9 are resized, and they are reset to normalSize when not
            // sliding, so moving back to early pages restores them; middle dots keep the size set
            // in newIndicator.
            if (i < 2) {
                LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                if (leftNeedSmall) {
                    if (i == 0) {
                        layoutParams.width = smallerSize;
                        layoutParams.height = smallerSize;
                    } else {
                        layoutParams.width = smallSize;
                        layoutParams.height = smallSize;
                    }
                } else {
                    layoutParams.width = normalSize;
                    layoutParams.height = normalSize;
                }
                imageView.setLayoutParams(layoutParams);
            } else if (i > 7) {
                LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
                if (rightNeedSmall) {
                    if (i == 8) {
                        layoutParams.width = smallSize;
                        layoutParams.height = smallSize;
                    } else {
                        layoutParams.width = smallerSize;
                        layoutParams.height = smallerSize;
                    }
                } else {
                    layoutParams.width = normalSize;
                    layoutParams.height = normalSize;
                }
                imageView.setLayoutParams(layoutParams);
            }

        }
    }

    private View newIndicator() {

        // New dots start at full size with margin_4 on each side and ucm_pot_select, the same
        // image changeIndicator gives non-current dots.
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.margin_8);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.margin_4);

        ImageView imageView = new ImageView(mContext);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.ucm_pot_select);
        return imageView;
    }
}
