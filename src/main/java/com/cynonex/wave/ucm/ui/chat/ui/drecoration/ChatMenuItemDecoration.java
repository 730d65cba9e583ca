package com.cynonex.wave.ucm.ui.chat.ui.drecoration;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reserves room for a divider after every item except the last one.
 */
public class ChatMenuItemDecoration extends DividerItemDecoration {

    Drawable mDivider;

    public ChatMenuItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void setDrawable(@NonNull Drawable drawable) {
        super.setDrawable(drawable);
        this.mDivider = drawable;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // The position is an adapter layout position and is compared with the item count
        // from the current state, so this matches the last item.
        if (position == state.getItemCount() - 1) {
            // 如果有不想添加分割线的 Item，可以在这里通过判断特定的 position 值
            // 将 outRect 的 left、top、right、bottom 设置为 0，从而去掉不添加分割线的 Item 的分割线。
            // 去掉最后一项分割线
            outRect.set(0, 0, 0,0);
        } else {
            // 为其他的 Item 设置分割线
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
        }
    }
}
