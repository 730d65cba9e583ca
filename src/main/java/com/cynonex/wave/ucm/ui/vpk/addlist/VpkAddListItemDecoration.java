/*
 * Spaces the rows of a RecyclerView. Every item gets 16dp left and right insets. Items of view
 * type 1 get 12dp above them when they start the list or follow another type 1 item, and 12dp
 * below when they are the last item.
 */
package com.cynonex.wave.ucm.ui.vpk.addlist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.ScreenUtils;

public class VpkAddListItemDecoration extends RecyclerView.ItemDecoration {

    private final Context mContext;

    public VpkAddListItemDecoration(Context context) {
        this.mContext = context;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        int viewType = viewHolder.getItemViewType();
        int position = viewHolder.getLayoutPosition();
        RecyclerView.Adapter<?> adapter = parent.getAdapter();

        // Other view types get no top gap, and a type 1 item that follows a different type gets
        // none either, so it sits flush against the row above.
        outRect.top = 0;

        if (viewType == 1 && adapter != null) {
            if (position <= 0) {
                outRect.top = ScreenUtils.dp2px(mContext, 12);
            } else {
                int preItemViewType = adapter.getItemViewType(position - 1);
                if (preItemViewType == 1) {
                    outRect.top = ScreenUtils.dp2px(mContext, 12);
                }
            }

            // The last position is getItemCount() - 1; in a 5-item list, only position 4 gets the
            // bottom gap.
            if (position == adapter.getItemCount() - 1) {
                outRect.bottom = ScreenUtils.dp2px(mContext, 12);
            }
        }

        outRect.left = ScreenUtils.dp2px(mContext, 16);
        outRect.right = ScreenUtils.dp2px(mContext, 16);
    }
}
