/*
 * An EditText whose visible hint is painted by CursorTopHelper rather than by the default TextView
 * drawing. Each onDraw first lets the helper paint the real hint. It then hides that hint behind a
 * one-character placeholder while the superclass draws, and puts the hint back. On its first
 * attach the view also hands itself to PasswordTypefaceWatcher, which switches fonts for password
 * fields.
 */
package com.cynonex.chat.ui.widget.cursortopedittext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CursorTopEditText extends AppCompatEditText {

    /**
     * Created in every constructor. Its constructor makes this view's own hint colour transparent,
     * so the helper is what paints the readable hint.
     */
    private CursorTopHelper mHelper;

    private boolean mPasswordWatcherRegistered;

    public CursorTopEditText(Context context) {
        super(context);
        initialize();
    }

    public CursorTopEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CursorTopEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        mHelper = new CursorTopHelper(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the watcher on the first attach only, so repeated attaches add no further watchers.
        if (!mPasswordWatcherRegistered) {
            PasswordTypefaceWatcher.register(this);
            mPasswordWatcherRegistered = true;
        }
    }

    /**
     * Only stores the colour in the helper; it is used from the next onDraw onward.
     */
    public void setHintColor(int color) {
        mHelper.setHintColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs before super.onDraw, so the text and cursor drawn by the superclass land on top of
        // the helper's hint.
        mHelper.drawHintText(canvas);

        CharSequence hint = getHint();
        boolean hasHint = !TextUtils.isEmpty(hint);

        // a non-empty hint is temporarily replaced with '\r' during the default drawing
        if (hasHint) setHint("\r");

        super.onDraw(canvas);

        // Restoring the original hint keeps getHint() and the helper's next empty-hint check
        // working; without it the hint would stay "\r".
        if (hasHint) setHint(hint);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public TextDirectionHeuristic getTextDirectionHeuristic() {
        // Text direction comes from the locale rather than from the characters typed or the hint.
        return TextDirectionHeuristics.LOCALE;
    }
}
