package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks text whose underline UnderlineHandler draws itself, in the colour of the text under it;
 * the span leaves the paint as it is.
 */
public class CustomUnderlineSpan extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
