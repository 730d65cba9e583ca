/*
 * Paints an EditText's hint by hand. It reads the TextView's private hint layout through
 * reflection and moves the canvas to the text area, applying the vertical gravity offset. It then
 * draws the layout in a colour it stores itself. The constructor takes over the hint colour by
 * saving the current default and making the view's own hint colour transparent. Drawing happens
 * only while the hint is non-empty and the text is empty.
 */
package com.cynonex.chat.ui.widget.cursortopedittext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class CursorTopHelper {

    private final EditText mEditText;

    private int mHintColor;

    public CursorTopHelper(EditText editText) {
        mEditText = editText;
        // Must be read before the next line makes the hint transparent; in the other order the
        // saved colour would be transparent too.
        mHintColor = editText.getHintTextColors().getDefaultColor();
        editText.setHintTextColor(Color.TRANSPARENT);
    }

    public void setHintColor(int color) {
        mHintColor = color;
    }

    public void drawHintText(Canvas canvas) {
        if (!TextUtils.isEmpty(mEditText.getHint())
                && TextUtils.isEmpty(mEditText.getText())) {
            Layout hintLayout = null;
            try {
                // If the field is not present or cannot be read, the exception is printed and
                // hintLayout stays null, so the return below skips drawing.
                Field field = TextView.class.getDeclaredField("mHintLayout");
                if (field != null){
                    field.setAccessible(true);
                    hintLayout = (Layout)(field.get(mEditText));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(hintLayout == null) return;

            canvas.save();
            // The x offset is the compound left padding. The y offset is the extended top padding
            // plus the gravity offset, which is zero for TOP gravity.
            canvas.translate(mEditText.getCompoundPaddingLeft(),
                    mEditText.getExtendedPaddingTop()
                            + (((mEditText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK)
                            != Gravity.TOP) ? getVerticalOffset(hintLayout) : 0));
            // The colour is set on the view's own paint right before the layout draws.
            mEditText.getPaint().setColor(mHintColor);
            hintLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Example: box height 100 and hint height 40 give 60 for BOTTOM and (100 - 40) >> 1 = 30 for
     * any other non-TOP gravity. A hint as tall as the box or taller gets 0.
     */
    private int getVerticalOffset(Layout hl) {
        int voffset = 0;
        int vgravity = mEditText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;

        if (vgravity != Gravity.TOP) {
            int boxht = getBoxHeight();
            int textht = hl.getHeight();

            if (textht < boxht) {
                if (vgravity == Gravity.BOTTOM) {
                    voffset = boxht - textht;
                } else { // (vgravity == Gravity.CENTER_VERTICAL)
                    voffset = (boxht - textht) >> 1;
                }
            }
        }
        return voffset;
    }

    /**
     * Example: measured height 120 with compound paddings of 10 top and 10 bottom gives a box of
     * 100.
     */
    private int getBoxHeight() {
        int boxHeight = mEditText.getMeasuredHeight()
                - (mEditText.getCompoundPaddingTop() + mEditText.getCompoundPaddingBottom());
        return boxHeight;
    }
}
