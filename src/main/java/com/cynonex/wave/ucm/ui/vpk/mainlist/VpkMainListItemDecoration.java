/*
 * Spaces and separates the rows of the key list by view type. getItemOffsets pulls main rows
 * upward with negative top offsets so they overlap, adds bottom space after a final group or sub
 * row, and in edit mode pushes group rows down. onDraw paints a thin line above each group row
 * except the first. setEditMode must track the adapter's edit state, and changed offsets take
 * effect on the next layout pass.
 */
package com.cynonex.wave.ucm.ui.vpk.mainlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wavesdk.R;

public class VpkMainListItemDecoration extends RecyclerView.ItemDecoration {

    private final Context mContext;

    private boolean mEditMode;

    public VpkMainListItemDecoration(Context context) {
        mContext = context;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(childView);
            // Skips the first row and views with no layout position (-1), so no line is drawn
            // above the top of the list.
            if (holder.getLayoutPosition() <= 0) {
                continue;
            }
            int type = holder.getItemViewType();
            if (type == VpkMainListAdapter.TYPE_BLF_GROUP) {
                // The line sits 16dp above the row's top and adds translationY so it moves with
                // the row during animation; it is 0.5dp thick and inset 16dp from each side.
                int dividerY = Math.round(childView.getTop() + childView.getTranslationY()) - ScreenUtils.dp2px(mContext, 16);

                int dividerStartX = ScreenUtils.dp2px(mContext, 16);
                int dividerEndX = parent.getWidth() - ScreenUtils.dp2px(mContext, 16);
                int dividerEndY = dividerY + ScreenUtils.dp2px(mContext, 0.5f);

                Drawable dividerDrawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.color_EBEBEB));
                dividerDrawable.setBounds(dividerStartX, dividerY, dividerEndX, dividerEndY);
                dividerDrawable.draw(c);
            }
        }

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int type = holder.getItemViewType();
        int position = holder.getLayoutPosition();
        // Each main row after the first overlaps the one above it by 12dp, and the first row is
        // pulled up 6dp only in edit mode.
        if (type == VpkMainListAdapter.TYPE_MAIN) {
            if (position != 0) {
                outRect.top = ScreenUtils.dp2px(mContext, -12);
            } else {
                outRect.top = mEditMode ? ScreenUtils.dp2px(mContext, -6) : 0;
            }
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        // For example, with 10 items the row at layout position 9 is the last one.
        boolean lastItem = adapter.getItemCount() == position + 1;
        if (lastItem) {
            if (type == VpkMainListAdapter.TYPE_BLF_GROUP) {
                outRect.bottom = ScreenUtils.dp2px(mContext, 15);
            } else if (type == VpkMainListAdapter.TYPE_BLF_SUB) {
                outRect.bottom = ScreenUtils.dp2px(mContext, 12);
            }
        }
        // In edit mode, every group row except the first gets a 20dp gap above it.
        if (mEditMode && type == VpkMainListAdapter.TYPE_BLF_GROUP && position > 0) {
            outRect.top = ScreenUtils.dp2px(mContext, 20);
        }
    }
}
