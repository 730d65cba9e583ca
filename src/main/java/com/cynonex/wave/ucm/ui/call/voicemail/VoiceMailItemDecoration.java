/*
 * Sets the vertical spacing around voice mail list rows so that gaps shrink next to expanded rows.
 * Each row's expanded state and the item count come from the adapter through IRecyclerAdapter, and
 * every offset is converted from dp to pixels with ScreenUtils.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.ScreenUtils;

public class VoiceMailItemDecoration extends RecyclerView.ItemDecoration {
    @NonNull
    private final Context mContext;
    @NonNull
    private final IRecyclerAdapter mAdapter;

    public VoiceMailItemDecoration(@NonNull Context context, @NonNull IRecyclerAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildViewHolder(view).getLayoutPosition();
        boolean isExpand = mAdapter.isItemExpand(position);
        // Top gap: the first row gets 6dp if expanded and 12dp if not; a row after an expanded row
        // gets 2dp whatever its own state; any other expanded row gets 6dp; all remaining rows get
        // 12dp. For rows collapsed, expanded, collapsed, the tops are 12, 6 and 2dp.
        if (position == 0) {
            // first item
            if (isExpand) {
                outRect.top = ScreenUtils.dp2px(mContext, 6.0F);
            } else {
                outRect.top = ScreenUtils.dp2px(mContext, 12.0F);
            }
        } else if (mAdapter.isItemExpand(position - 1)) {
            // previous item is expand
            outRect.top = ScreenUtils.dp2px(mContext, 2.0F);
        } else if (isExpand) {
            // current item is expand
            outRect.top = ScreenUtils.dp2px(mContext, 6.0F);
        } else {
            outRect.top = ScreenUtils.dp2px(mContext, 12.0F);
        }

        // Only the last row gets a 12dp bottom gap, which leaves padding below the end of the
        // list.
        if (position < mAdapter.getItemCount() - 1) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = ScreenUtils.dp2px(mContext, 12.0F);
        }
    }

    public interface IRecyclerAdapter {
        boolean isItemExpand(int position);

        int getItemCount();
    }
}
