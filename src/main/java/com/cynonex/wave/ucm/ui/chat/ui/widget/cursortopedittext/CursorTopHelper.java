/*
 * Draws an EditText's hint itself, in a color it controls, by reading the TextView's private hint
 * layout through reflection and rendering it at the text's origin. The constructor hides the
 * view's built-in hint by making its color transparent, and CursorTopEditText calls drawHintText
 * at the start of each onDraw.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.cursortopedittext;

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
        // Saves the default hint color before the next step makes it transparent; this color is
        // used until setHintColor replaces it.
        mHintColor = mEditText.getHintTextColors().getDefaultColor();
        editText.setHintTextColor(Color.TRANSPARENT);
    }

    public void setHintColor(int customHintTextColor) {
        mHintColor = customHintTextColor;
    }

    public void drawHintText(Canvas canvas) {
        if (!TextUtils.isEmpty(mEditText.getHint()) && TextUtils.isEmpty(mEditText.getText())) {
            Layout hintLayout = null;
            try {
                Field hintLayoutField = TextView.class.getDeclaredField("mHintLayout");
                if (hintLayoutField != null) {
                    hintLayoutField.setAccessible(true);
                    hintLayout = (Layout) hintLayoutField.get(mEditText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If reflection failed or no hint layout exists yet, nothing is drawn.
            if (hintLayout == null) {
                return;
            }
            canvas.save();
            // Moves to the content origin: compound left padding horizontally, and the extended
            // top padding plus the gravity offset vertically.
            canvas.translate(mEditText.getCompoundPaddingLeft(),
                    mEditText.getExtendedPaddingTop()
                            + ((mEditText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK)
                            != Gravity.TOP ? getVerticalOffset(hintLayout) : 0));

            mEditText.getPaint().setColor(mHintColor);
            hintLayout.draw(canvas);
            canvas.restore();
        }
    }

    private int getVerticalOffset(Layout layout) {
        int gravity = mEditText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity != Gravity.TOP) {
            int boxHeight = getBoxHeight();
            int textHeight = layout.getHeight();
            if (textHeight < boxHeight) {
                // Example: a 100 px box and a 40 px hint give 60 for bottom gravity and 30 for
                // other non-top gravity such as center; a hint as tall as the box or taller gives
                // 0.
                return gravity == Gravity.BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight)
                        >> 1;
            }
        }
        return 0;
    }

    private int getBoxHeight() {
        int padding = mEditText.getCompoundPaddingTop() + mEditText.getCompoundPaddingBottom();
        return mEditText.getMeasuredHeight() - padding;
    }
}
