/*
 * An AppCompatEditText whose hint is drawn by a CursorTopHelper while the framework's own hint
 * pass sees a one-character placeholder; on attach, password fields with a hint get a typeface
 * watcher.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.cursortopedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CursorTopEditText extends AppCompatEditText {

    private CursorTopHelper mHelper;

    public CursorTopEditText(Context context) {
        super(context);
        initialize();
    }

    public CursorTopEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CursorTopEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        mHelper = new CursorTopHelper(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PasswordTypefaceWatcher.register(this);
    }

    public void setHintColor(int customHintTextColor) {
        mHelper.setHintColor(customHintTextColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before the swap below, so the hint layout the helper reads still holds the real
        // hint.
        mHelper.drawHintText(canvas);
        CharSequence hint = getHint();
        boolean hasHint = !TextUtils.isEmpty(hint);
        if (hasHint) {
            // While super.onDraw runs, the framework sees a single carriage return as the hint;
            // the real hint is put back right after, so getHint callers still see it.
            setHint("\r");
        }
        super.onDraw(canvas);
        if (hasHint) {
            setHint(hint);
        }
    }

    @Override
    public TextDirectionHeuristic getTextDirectionHeuristic() {
        // Direction follows the locale rather than the text's first strong character.
        return TextDirectionHeuristics.LOCALE;
    }
}
