/*
 * Converts touch coordinates into character offsets using the TextView's Layout, returning -1 when
 * the view has no layout yet. getPreciseOffset maps a point directly. getHysteresisOffset compares
 * the point with a previous offset and adds tolerance at line ends and line boundaries, so small
 * movements do not make the offset jump.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview;

import android.content.Context;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.widget.TextView;

class SelectionUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }


    /**
     * Takes the layout's nearest offset on the touched line and steps one place left when that
     * offset's x lies right of the touch, giving the boundary at or left of x.
     */
    public static int getPreciseOffset(TextView textView, int x, int y) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            int preciseOffset = offset;
            int offsetX = (int) layout.getPrimaryHorizontal(preciseOffset);
            if (offsetX > x) {
                preciseOffset = layout.getOffsetToLeftOf(preciseOffset);
            }
            return preciseOffset;
        }
        return -1;
    }


    public static int getHysteresisOffset(TextView textView, int x, int y, int previousOffset) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical(y);

        // Step back from a line-start offset when the touch is nearer the end of the previous line
        if (isEndOfLineOffset(layout, previousOffset)) {
            // With the previous character at x 100 and the touched line's right edge at 140, the
            // midpoint is 120, so a touch at 130 steps the previous offset back one.
            int leftDistance = (int) layout.getPrimaryHorizontal(previousOffset - 1);
            int rightDistance = (int) layout.getLineRight(line);
            if (x > rightDistance - (rightDistance - leftDistance) / 2) {
                previousOffset--;
            }
        }

        // Stay on the previous line until the touch moves more than half a line away
        int lineForPreOffset = layout.getLineForOffset(previousOffset);
        int lineTopY = layout.getLineTop(lineForPreOffset);
        int lineBottomY = layout.getLineBottom(lineForPreOffset);
        int lineCenter = (lineBottomY - lineTopY) / 2;
        // lineCenter is half a line's height: for a line from 0 to 40 it is 20, so a touch at y 55
        // on the next line is 15 below the bottom and stays on the previous line.
        if ((line == lineForPreOffset + 1) && (y - lineBottomY) < lineCenter
                || (line == lineForPreOffset - 1) && (lineTopY - y) < lineCenter) {
            line = lineForPreOffset;
        }

        int offset = layout.getOffsetForHorizontal(line, x);
        // The bound keeps nextOffset inside the text; when nextOffset starts a new line, a touch
        // past the midpoint between the offset and the line's right edge takes nextOffset.
        if (offset < (textView.getText().length() - 1)) {
            int nextOffset = offset + 1;
            if (isEndOfLineOffset(layout, nextOffset)) {
                int leftWronDistance = (int) (layout.getPrimaryHorizontal(offset));
                int rightWronDistance = (int) layout.getLineRight(line);
                if (x > (rightWronDistance - ((rightWronDistance - leftWronDistance) / 2))) {
                    offset = nextOffset;
                }
            }
        }

        return offset;
    }

    /**
     * True when offset is the first offset of the line after the one holding offset - 1; always
     * false for 0.
     */
    private static boolean isEndOfLineOffset(Layout layout, int offset) {
        return offset > 0 &&
                layout.getLineForOffset(offset) == layout.getLineForOffset(offset - 1) + 1;
    }
}
