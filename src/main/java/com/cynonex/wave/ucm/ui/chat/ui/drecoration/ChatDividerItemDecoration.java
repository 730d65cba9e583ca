/*
 * Draws dividers at the trailing edge of RecyclerView children, choosing for each pair of adjacent
 * visible children between the drawable given to setDrawable and a fixed long divider loaded from
 * resources. onDraw branches on the orientation mirrored from setOrientation. drawVertical and
 * drawHorizontal clip to padding, walk the attached children, and ask isShowDivider and
 * isShowLongDivider which drawable, if any, to paint. The choice depends only on the item view
 * types of a child and the next child, so the last visible child never gets a divider. Item
 * spacing comes from the inherited getItemOffsets, since this class does not override it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.drecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wavesdk.R;

public class ChatDividerItemDecoration extends DividerItemDecoration {

    public static final String TAG = ChatDividerItemDecoration.class.getSimpleName();
    /**
     * Scratch rectangle reused for every child in each draw pass, so the loops allocate nothing;
     * getDecoratedBoundsWithMargins overwrites it before each read.
     */
    private final Rect mBounds = new Rect();
    private final Drawable mLongDivider;
    private int mOrientation;
    private Drawable mDivider;

    public ChatDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        // Loaded once here and never replaced; setDrawable changes only the short divider, not
        // this one.
        mLongDivider = ActivityCompat.getDrawable(context, R.drawable.divider_base);
    }

    @Override
    public void setDrawable(@NonNull Drawable drawable) {
        super.setDrawable(drawable);
        // Kept locally because onDraw and drawDivider read it; while it is null, onDraw returns
        // without drawing anything.
        this.mDivider = drawable;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // Mirrored so onDraw can branch on it; any value other than VERTICAL takes the horizontal
        // path.
        this.mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || this.mDivider == null) {
            return;
        }
        if (this.mOrientation == VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding on, dividers span only the content width and are clipped out of the
        // top and bottom padding; otherwise they run the full width unclipped.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Follows the child's animated offset. For example, a decorated bottom of 300 and
            // translationY 10.4 give 310, and a short divider with intrinsic height 2 is then
            // drawn from 308 to 310, inside the child's decorated bounds.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            if (isShowDivider(i, parent)) {
                if (isShowLongDivider(i, parent)) {
                    drawLongDivider(canvas, left, getTop(mLongDivider, bottom), right, bottom);
                } else {
                    drawDivider(canvas, left, getTop(mDivider, bottom), right, bottom);
                }
            }
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Horizontal mirror of the vertical case: the divider fills the last intrinsic-width
            // pixels before the child's decorated right edge plus its rounded translationX.
            final int right = mBounds.right + Math.round(child.getTranslationX());
            if (isShowDivider(i, parent)) {
                if (isShowLongDivider(i, parent)) {
                    drawLongDivider(canvas, getLeft(mLongDivider, right), top, right, bottom);
                } else {
                    drawDivider(canvas, getLeft(mDivider, right), top, right, bottom);
                }
            }
        }
        canvas.restore();
    }

    private int getLeft(Drawable divider, int right) {
        return right - divider.getIntrinsicWidth();
    }

    private int getTop(Drawable divider, int bottom) {
        return bottom - divider.getIntrinsicHeight();
    }

    /**
     * True only when a next visible child exists and the pair's view types are 0 then 1, or are
     * equal. For example, types 2,2 give true, while 1,0 give false, so no divider is drawn
     * between them. The last child is always false.
     */
    private boolean isShowDivider(int position, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager != null && position + 1 < manager.getChildCount()) {
            int currentViewType = manager.getItemViewType(parent.getChildAt(position));
            int nextViewType = manager.getItemViewType(parent.getChildAt(position + 1));
            return (currentViewType == 0 && nextViewType == 1) || (currentViewType == nextViewType);
        }
        return false;
    }

    /**
     * Consulted only after isShowDivider returns true, so only the pairs 0,1 and 1,1 get the long
     * divider here. Other equal pairs, such as 0,0, fall back to the short divider.
     */
    private boolean isShowLongDivider(int position, RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager != null && position + 1 < manager.getChildCount()) {
            int currentViewType = manager.getItemViewType(parent.getChildAt(position));
            int nextViewType = manager.getItemViewType(parent.getChildAt(position + 1));
            return (currentViewType == 1 && nextViewType == 1) || (currentViewType != nextViewType);
        }
        return false;
    }


    private void drawDivider(Canvas canvas, int left, int top, int right, int bottom) {
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(canvas);
    }

    /**
     * The callers compute top or left from this drawable's own intrinsic size, so its thickness is
     * independent of the short divider.
     */
    private void drawLongDivider(Canvas canvas, int left, int top, int right, int bottom) {
        mLongDivider.setBounds(left, top, right, bottom);
        mLongDivider.draw(canvas);
    }

}
