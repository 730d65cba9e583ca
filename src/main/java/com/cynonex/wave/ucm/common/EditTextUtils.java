/*
 * Changes an EditText's cursor drawable. It uses the public API on Android 10 and above. On older
 * releases it writes private TextView fields by reflection, and any failure there is ignored, so
 * the cursor may stay unchanged.
 */
package com.cynonex.wave.ucm.common;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class EditTextUtils {
    /**
     * 修改EditText的光标样式
     * @param editText
     * @param colorId editext的光标drawable资源id
     */
    public static void setCursorDrawable(EditText editText, int colorId) {

        // The cursor is hidden and then shown again around the change, with an invalidate in
        // between, so the new drawable is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setCursorVisible(false);
            editText.setTextCursorDrawable(colorId);
            editText.invalidate();
            editText.setCursorVisible(true);
        } else {
            try {
                Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                fCursorDrawableRes.setAccessible(true);
                fCursorDrawableRes.set(editText,colorId);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 修改EditText的光标颜色
     * @param editText editText
     * @param color editext的光标颜色
     */
    public static void setCursorDrawable(EditText editText, Drawable color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(color);
        } else {
            // Before Android 10 the cursor drawables live on the view's internal editor object.
            // Both slots of its array get the same drawable. There is no editor until one exists,
            // and then the method returns early.
            try {
                Field fCursorDrawableRes = TextView.class.getDeclaredField("mEditor");
                fCursorDrawableRes.setAccessible(true);
                Object editor= fCursorDrawableRes.get(editText);
                if(editor == null){
                    return;
                }
                Field fCursorDrawableRes2 = editor.getClass().getDeclaredField("mCursorDrawable");
                fCursorDrawableRes2.setAccessible(true);
                fCursorDrawableRes2.set(editor,new Drawable[]{color, color});
            } catch (Throwable ignored) {
            }
        }
    }
}
