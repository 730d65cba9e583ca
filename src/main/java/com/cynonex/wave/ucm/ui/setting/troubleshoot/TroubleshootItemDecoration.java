/*
 * Adds spacing above, and draws hairline dividers below, runs of consecutive main rows (view type
 * 3) in the troubleshoot list. getItemOffsets gives a top gap to a main row whose previous adapter
 * item is not a main row. onDrawOver paints after the children a divider under each visible main
 * row whose next adapter item is missing or is not a main row. Dividers are inset by mDividerGap
 * from both edges inside the parent's padding.
 */
package com.cynonex.wave.ucm.ui.setting.troubleshoot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

public class TroubleshootItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDividerHeight;
    private final float mDividerGap;
    private final int mMainItemTopGop;

    public TroubleshootItemDecoration(Context context){
        mPaint.setColor(ActivityCompat.getColor(context, R.color.color_EBEBEB));
        mDividerHeight = context.getResources().getDimension(R.dimen.size_0_5);
        mDividerGap = context.getResources().getDimension(R.dimen.margin_16);
        // Taken as a pixel offset because Rect fields are ints, while the divider sizes stay float
        // for drawing.
        mMainItemTopGop = context.getResources().getDimensionPixelOffset(R.dimen.margin_12);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        // This can be NO_POSITION (-1) for a row being removed; the pos > 0 check below then skips
        // the gap.
        final int pos = viewHolder.getAdapterPosition();
        // 3 is the main item type
        if (viewHolder.getItemViewType() != 3) {
            return;
        }

        // Position 0 gets no top gap, even when it is a main row.
        if(pos > 0){
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            if (adapter == null) {
                return;
            }

            // For example, with types [1, 2, 3, 3], position 2 follows a subtitle and gets the
            // gap, while position 3 follows a main row and gets none.
            if (adapter.getItemViewType(pos - 1) != 3) {
                outRect.top = mMainItemTopGop;
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Drawing in onDrawOver puts the dividers on top of the row content instead of beneath it.
        drawHorizontal(c, parent);
    }

    private void drawHorizontal(final Canvas c, @NonNull RecyclerView parent){
        float startX = parent.getPaddingLeft() + mDividerGap;
        // The gap is subtracted from both ends, so the line spans the parent's inner width minus
        // twice mDividerGap.
        float stopX = parent.getWidth() - parent.getPaddingRight() -  mDividerGap;
        int childCount = parent.getChildCount();

        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }

        // Starting at 0 includes the first visible child, so a group ending at the topmost child
        // still draws its divider.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
            // The next item's type is checked through the adapter, so a divider is drawn correctly
            // even when the following row is off screen.
            final int pos = viewHolder.getAdapterPosition();

            // divider below the last main item of a group
            if (viewHolder.getItemViewType() == 3 &&
                    (pos + 1 >= adapter.getItemCount() ||
                            adapter.getItemViewType(pos + 1) != 3)) {
                // Adding translationY keeps the divider attached to a row while it moves during
                // item animations.
                float top = child.getBottom() + child.getTranslationY();
                c.drawRect(startX, top,
                        stopX, top + mDividerHeight, mPaint);
            }
        }
    }
}
