package com.cynonex.wave.ucm.ui.chat.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helpers for partial list refreshes.
 */
public class ViewUtil {

    /**
     * The rows now on screen as {start, count}, for notifyItemRangeChanged. A list whose layout
     * manager is not linear gives every row; an empty or unlaid-out list gives {0, 0}.
     */
    public static int[] calculateNotifyRange(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return new int[]{0, 0};
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return new int[]{0, itemCount};
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            return new int[]{0, 0};
        }
        return new int[]{first, last - first + 1};
    }
}
