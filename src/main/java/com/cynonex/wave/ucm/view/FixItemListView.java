/*
 * A ListView that limits its own height to a set number of rows. Whenever the adapter or the row
 * cap changes, it measures the adapter's first row at its natural size. If the adapter has no more
 * rows than the cap, it sets wrap-content LinearLayout params. Otherwise the height becomes that
 * first row's height times the cap.
 */
package com.cynonex.wave.ucm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FixItemListView extends ListView {

    /**
     * Row cap. The default of zero makes resetListViewHeight return early and leave the layout
     * params unchanged.
     */
    private int mMaxItemCount;

    public FixItemListView(Context context) {
        super(context);
    }

    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        resetListViewHeight();
    }

    /**
     * Both this and setAdapter run the same resize, so the cap and the adapter can be set in
     * either order.
     */
    public void setFixItemCount(int maxCount){
        mMaxItemCount = maxCount;
        resetListViewHeight();
    }

    // Caps the list height to mMaxItemCount rows, measured from the first item.
    private void resetListViewHeight() {
        ListAdapter listAdapter = getAdapter();
        if (listAdapter == null || mMaxItemCount == 0 || listAdapter.getCount()==0) {
            return;
        }
        // Row 0 is built without a convertView and measured with zero (UNSPECIFIED) specs, giving
        // its unconstrained height.
        View item = listAdapter.getView(0, null, this);
        item.measure(0, 0);
        int height = item.getMeasuredHeight();
        LinearLayout.LayoutParams params;
        // Example: 3 rows with a cap of 5 gives wrap content, while 8 rows with a cap of 5 and a
        // 48px first row gives a 240px-high list.
        if(listAdapter.getCount() <= mMaxItemCount){
            params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height*mMaxItemCount);
        }
        setLayoutParams(params);
    }



}
