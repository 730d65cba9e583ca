/*
 * Link movement method for text views that fires a ClickableSpan only on a quick tap. A down event
 * over a link selects the link and records the time, and an up event over a link clicks it only if
 * it comes within the long-press timeout. Touches outside links clear the selection, and actions
 * other than down and up go to LinkMovementMethod. One lazily created instance is shared, so the
 * recorded down time is shared by every widget using it.
 */
package com.cynonex.chat.bean;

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
     * Time of the last down event, compared on the next up to tell a tap from a long press.
     */
    private long mActionDownTime = 0;

    public static LocalLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LocalLinkMovementMethod();
        }
        return sInstance;
    }

    /**
     * clicks a link only when it is released before the long press timeout,
     * so a long press does not trigger the link
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point into layout coordinates by removing the padding and adding
            // the scroll offset, so it can be mapped to a character.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Finds the line at the touch height, then the character offset nearest the touch on
            // that line.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the spans covering that offset matter; when several do, the first one returned
            // is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Example: with a 500ms timeout, down at 1000 and up at 1300 gives 300ms and
                    // clicks the link; an up at 1600 gives 600ms and does not.
                    if (System.currentTimeMillis() - mActionDownTime < ViewConfiguration.getLongPressTimeout()) {
                        links[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Selecting the link's full range gives visual feedback while the finger is
                    // down.
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                    mActionDownTime = System.currentTimeMillis();
                }
            } else {
                Selection.removeSelection(buffer);
                if(action == MotionEvent.ACTION_UP){
                    if(System.currentTimeMillis() - mActionDownTime < ViewConfiguration.getLongPressTimeout()){
                        if(widget instanceof TextView){

                        }
                    }
                }else if(action == MotionEvent.ACTION_DOWN){
                    // The time is recorded for touches outside links as well, so a later up is
                    // measured from this down.
                    mActionDownTime = System.currentTimeMillis();
                }
            }
            // Down and up events are always consumed here, whether or not they hit a link.
            return true;
        } else {
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
