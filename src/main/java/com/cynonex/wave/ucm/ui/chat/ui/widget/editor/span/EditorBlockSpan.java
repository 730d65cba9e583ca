package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.LeadingMarginSpan;

/**
 * Base of the editor's paragraph spans (quote, indent, bullet and ordered list): a leading margin
 * that leaves the text's paint alone.
 */
public abstract class EditorBlockSpan extends CharacterStyle implements LeadingMarginSpan {
    protected final int mMargin;

    protected EditorBlockSpan(int margin) {
        this.mMargin = margin;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return mMargin;
    }
}
