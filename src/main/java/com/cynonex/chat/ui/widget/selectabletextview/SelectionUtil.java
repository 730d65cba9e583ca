/*
 * Maps touch coordinates to character offsets in a TextView's Layout; both lookups return -1 when
 * the view has no layout yet.
 */
package com.cynonex.chat.ui.widget.selectabletextview;

import android.content.Context;
import android.text.Layout;
import android.widget.TextView;

class SelectionUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取offset
     *
     */
    public static int getPreciseOffset(TextView textView, int x, int y) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            int lineStart = (int) layout.getPrimaryHorizontal(offset);
            // If the chosen character starts to the right of the touch x, step one offset left, so
            // the result is the character whose left edge is at or before x.
            if (lineStart > x) {
                offset = layout.getOffsetToLeftOf(offset);
            }
            return offset;
        }
        return -1;
    }

    /**
     * Moves a selection offset to follow a touch while resisting jitter near line ends and line
     * boundaries.
     */
    public static int getHysteresisOffset(TextView textView, int x, int y, int offset) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical(y);
        // When offset sits at the start of a line and x lies past the midpoint between the
        // previous character and the right edge of the touched line, step back onto the previous
        // line's end.
        if (isEndOfLineOffset(layout, offset)) {
            int lineStart = (int) layout.getPrimaryHorizontal(offset - 1);
            int lineEnd = (int) layout.getLineRight(line);
            if (x > lineEnd - (lineEnd - lineStart) / 2) {
                offset--;
            }
        }
        /**
         * 确定哪一行
         */
        int line2 = layout.getLineForOffset(offset);
        int lineTop = layout.getLineTop(line2);
        int lineBottom = layout.getLineBottom(line2);
        int lineHeight2 = lineBottom - lineTop;
        // If the touch is on an adjacent line but within half a line height of the offset's own
        // line, stay on that line. Example: with a line height of 40, a touch 15px below
        // lineBottom keeps line2.
        if ((line == line2 + 1 && (y - lineBottom < lineHeight2 / 2)) ||
                (line == line2 - 1 && (lineTop - y < lineHeight2 / 2))) {
            line = line2;
        }
        int finalOffset = layout.getOffsetForHorizontal(line, x);
        /**
         * move cross line offset
         */
        if (finalOffset < textView.getText().length() - 1 && isEndOfLineOffset(layout, finalOffset + 1)) {
            int begin = (int) layout.getPrimaryHorizontal(finalOffset);
            int end = (int) layout.getLineRight(line);
            if (x > end - (end - begin) / 2) {
                finalOffset = finalOffset + 1;
            }
        }
        return finalOffset;
    }

    private static boolean isEndOfLineOffset(Layout layout, int offset) {
        // True when offset is the first position of a line that follows offset-1's line; it is
        // false for offset 0.
        return offset > 0 && layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1) + 1;
    }

}
