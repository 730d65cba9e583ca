package com.cynonex.chat.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

/**
 * Subclasses supply onClick. The text keeps the paint the surrounding spans give it.
 */
public abstract class CustomClickableSpan extends ClickableSpan {

    // Leaves the text paint untouched, so no link color or underline is applied.
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {

    }
}
