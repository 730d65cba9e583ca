/*
 * Movement method that makes clickable spans in a TextView respond to taps but not to long
 * presses. A down on a span selects its text and records the time. An up within the long-press
 * timeout then runs the span's click and clears the selection. The method returns false in every
 * case, so it never reports a touch as handled. getInstance hands out one shared instance, so the
 * recorded down time is shared by all views that use it.
 */
package com.cynonex.wave.ucm.ui.chat.manager;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.util.L;

public class LinkMovementClickMethod extends LinkMovementMethod {

    private final static String TAG = LinkMovementClickMethod.class.getSimpleName();

    private long mLastActionDownTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch point into layout coordinates by removing the padding and adding the
            // scroll offset, so the computed line and character offset match the text under the
            // finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            L.i(TAG, "link size: %d", link.length);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // A hold longer than the long-press timeout skips the click and leaves the
                    // span text selected.
                    if (System.currentTimeMillis() - mLastActionDownTime > ViewConfiguration.getLongPressTimeout()) {
                        return false;
                    }
                    // On up the last span at the offset is clicked, while on down the first one is
                    // selected; these differ only when spans overlap at that offset.
                    link[link.length - 1].onClick(widget);
                    Selection.removeSelection(buffer);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    mLastActionDownTime = System.currentTimeMillis();
                }
                return false;
            }
        }

        return false;
    }

    private static LinkMovementClickMethod sInstance;

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null)
            sInstance = new LinkMovementClickMethod();

        return sInstance;
    }
}
