/*
 * Turns taps on a TextView's text into clicks on clickable spans. A press on a span selects its
 * text as a highlight and records the time. A release on a span within the long-press timeout runs
 * that span's onClick. Touch points become text offsets by removing padding and adding scroll. The
 * single press-time field lives on the lazily created shared instance, so a release is paired with
 * whichever press came last.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LocalLinkMovementMethod extends LinkMovementMethod {

    private static LocalLinkMovementMethod sInstance;
    /**
     * Time in milliseconds of the most recent ACTION_DOWN, starting at 0. ACTION_UP reads it to
     * tell a tap from a long press.
     */
    private long mActionDownTime = 0;

    public static LocalLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LocalLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only press and release are handled here, and both always return true. Move, cancel and
        // any other action go to LinkMovementMethod.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Padding is subtracted and scroll is added so x and y are in layout coordinates. For
            // example, a touch at x 50 with left padding 20 and scroll 10 gives 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at off returns the clickable spans that cover that character. If
            // there are several, only the first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Example: with a press at 1000 ms, a release at 1300 ms and a timeout of 500,
                    // the gap of 300 is below 500, so the click fires. A release at 1600 ms does
                    // not fire.
                    if (System.currentTimeMillis() - mActionDownTime < ViewConfiguration.getLongPressTimeout()) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    mActionDownTime = System.currentTimeMillis();
                }
            } else {
                // A touch outside every link clears any highlight left by an earlier press.
                Selection.removeSelection(buffer);

                if (action == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - mActionDownTime < ViewConfiguration.getLongPressTimeout()) {
                        if (widget instanceof TextView) {
                        }
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    mActionDownTime = System.currentTimeMillis();
                }
            }

            return true;
        }

        return super.onTouchEvent(widget, buffer, event);
    }

}
