/*
 * Draws one selection handle as a circle with a square corner, and places that corner on the
 * handle's offset point inside an unclipped popup. A touch-down records where the finger sits
 * inside the handle. Each move turns the raw screen point back into a text offset and passes it to
 * SelectableTextHelper.selectText, then moves the handle to the start or end read from
 * SelectionInfo. A left handle never goes to or past the end, and a right handle never goes to or
 * before the start.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * One of the two drag handles of a text selection. It floats in a PopupWindow under the start
 * (left) or end of the selection; dragging it moves that end of the selection.
 */
class CursorView extends View {
    private static final int HANDLE_COLOR = 0xFF4795ED;

    private final SelectableTextHelper mHelper;
    private final boolean mIsLeft;
    private final PopupWindow mPopupWindow;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius;
    private final int[] mLocation = new int[2];
    private int mDownX;
    private int mDownY;
    private int mAdjustX;
    private int mAdjustY;

    CursorView(SelectableTextHelper helper, boolean isLeft) {
        super(helper.getContext());
        mHelper = helper;
        mIsLeft = isLeft;
        // The radius is 8 dp: at density 2.0 that is 16 px, so the popup is 32 by 32 px.
        mRadius = (int) (getResources().getDisplayMetrics().density * 8);
        mPaint.setColor(HANDLE_COLOR);
        mPopupWindow = new PopupWindow(this);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setWidth(mRadius * 2);
        mPopupWindow.setHeight(mRadius * 2);
        invalidate();
    }

    boolean isLeft() {
        return mIsLeft;
    }

    boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * x and y are in the TextView's layout, at the offset the handle belongs to and the bottom of
     * its line.
     */
    void show(int x, int y) {
        TextView textView = mHelper.getTextView();
        if (textView == null) return;
        textView.getLocationInWindow(mLocation);
        // A left handle's popup ends at x and a right handle's popup starts there, so the square
        // corner drawn in onDraw sits on the offset. With a radius of 16 and x of 100, a left
        // handle spans 68 to 100 and a right handle spans 100 to 132.
        int left = mIsLeft ? x - mRadius * 2 : x;
        // The view's window location and padding are added because layout coordinates start inside
        // the padding.
        int px = left + mLocation[0] + textView.getPaddingLeft();
        int py = y + mLocation[1] + textView.getPaddingTop();
        if (mPopupWindow.isShowing()) {
            mPopupWindow.update(px, py, -1, -1);
        } else {
            mPopupWindow.showAtLocation(textView, 0, px, py);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
        if (mIsLeft) {
            canvas.drawRect(mRadius, 0, mRadius * 2, mRadius, mPaint);
        } else {
            canvas.drawRect(0, 0, mRadius, mRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                // These adjustments map a raw touch back to the handle's corner. Pressing at (5,
                // 20) on a left handle of radius 16 gives an adjustment of (27, -20), so rawX + 27
                // is the corner's x and rawY - 20 is the top of the popup.
                mAdjustX = mIsLeft ? mRadius * 2 - mDownX : -mDownX;
                mAdjustY = -mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo((int) event.getRawX() + mAdjustX, (int) event.getRawY() + mAdjustY);
                break;
            default:
                break;
        }
        return true;
    }

    private void moveTo(int rawX, int rawY) {
        TextView textView = mHelper.getTextView();
        if (textView == null || textView.getLayout() == null) return;
        int[] screen = new int[2];
        textView.getLocationOnScreen(screen);
        int x = rawX - screen[0] - textView.getPaddingLeft();
        // The corner sits at the bottom of its line, which is the top of the next line, so one
        // radius is taken off to land inside the handle's own line.
        int y = rawY - screen[1] - textView.getPaddingTop() - mRadius;
        int line = textView.getLayout().getLineForVertical(y);
        int offset = textView.getLayout().getOffsetForHorizontal(line, x);
        SelectionInfo info = mHelper.getSelectionInfo();
        if (mIsLeft) {
            // A move that would meet or pass the other end is dropped, and the handle stays where
            // it was.
            if (offset >= info.getEnd()) return;
            mHelper.selectText(offset, -1);
        } else {
            if (offset <= info.getStart()) return;
            mHelper.selectText(-1, offset);
        }
        int index = mIsLeft ? info.getStart() : info.getEnd();
        int hx = (int) textView.getLayout().getPrimaryHorizontal(index);
        int hy = textView.getLayout().getLineBottom(textView.getLayout().getLineForOffset(index));
        show(hx, hy);
    }
}
