/*
 * Link movement method that fires a ClickableSpan only on a short tap. On ACTION_DOWN over a span,
 * it highlights the span's text and records the time. On ACTION_UP over a span, it clicks the span
 * unless the press lasted longer than the system long-press timeout. It returns false for every
 * event.
 */
package com.cynonex.chat.manager;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.cynonex.chat.util.L;

/**
 * 识别html标签中的网址，点击跳转
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
    private final static String TAG = LinkMovementClickMethod.class.getSimpleName();
    private static LinkMovementClickMethod sInstance;
    /**
     * Time of the last ACTION_DOWN on a link. It is shared by every widget that uses the singleton
     * instance.
     */
    private long mLastActionDownTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Moves and cancels skip this block and return false without touching the selection.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Removing the padding and adding the scroll turns touch coordinates into layout
            // coordinates, so the offset lookup lands on the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range returns the spans covering that offset; when spans overlap, only the
            // first one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            L.i(TAG, "link size: %d", link.length);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {//判断时间间隔，如果太长就不执行点击事件了
                    // For example, with a 500ms timeout, a 700ms press returns here, so no click
                    // happens and the highlight stays in place.
                    if (System.currentTimeMillis() - mLastActionDownTime > ViewConfiguration.getLongPressTimeout()) {
                        return false;
                    }
                    link[0].onClick(widget);
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    mLastActionDownTime = System.currentTimeMillis();
                }
            }

            return false;
        }

        return false;
    }

    public static LinkMovementClickMethod getInstance() {
        // Created on the first call and shared by every caller after that.
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }
}
