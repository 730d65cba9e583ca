/*
 * Supplies factories for the editor's style spans and two helpers that attach them. A factory
 * returns null when there is nothing to apply: an unparseable colour, or a quote or indent level
 * of zero or less. Both helpers skip a null span, so callers pass factory results straight in.
 */
package com.cynonex.wave.ucm.ui.chat.editor;

import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.CustomUnderlineSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorBoldSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorBulletSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorIndentSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorItalicSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorOrderedSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorQuoteSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorStrikethroughSpan;
import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorUnderlineSpan;

public class RichHelper {
    public static final String TAG = "RichHelper";

    protected static ForegroundColorSpan newForegroundColorSpan(String colorHex) {
        try {
            // Color.parseColor throws on text it cannot parse, and the catch turns any exception
            // into a null result.
            int color = Color.parseColor(colorHex);
            return new ForegroundColorSpan(color);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected static EditorBoldSpan newBoldSpan() {
        return new EditorBoldSpan();
    }

    protected static EditorItalicSpan newItalicSpan() {
        return new EditorItalicSpan();
    }

    protected static EditorUnderlineSpan newUnderlineSpan() {
        return new EditorUnderlineSpan();
    }

    protected static CustomUnderlineSpan newCustomUnderlineSpan(){
        return new CustomUnderlineSpan();
    }

    protected static EditorStrikethroughSpan newStrikethroughSpan() {
        return new EditorStrikethroughSpan();
    }

    protected static EditorQuoteSpan newQuoteSpan(int blockquote) {
        // Only whether the level is positive matters: level 3 yields the same span as level 1.
        if (blockquote > 0) {
            return new EditorQuoteSpan();
        }
        return null;
    }

    protected static EditorIndentSpan newIndentSpan(int indent) {
        if (indent > 0) {
            return new EditorIndentSpan();
        }
        return null;
    }

    protected static EditorBulletSpan newBulletSpan() {
        return new EditorBulletSpan();
    }

    protected static EditorOrderedSpan newOrderedSpan() {
        return new EditorOrderedSpan();
    }

    protected static EditorOrderedSpan newOrderedSpan(int number) {
        return new EditorOrderedSpan(number, false);
    }

    /****************************************************************************************************
     * Other Helper Function.
     ***************************************************************************************************/
    protected static void safeTextSpan(Spannable spannable, Object span) {
        // Covers 0 to the length at call time with SPAN_EXCLUSIVE_EXCLUSIVE, so text later
        // inserted at either end stays outside. Callers must finish the text first.
        if (spannable == null || span == null) {
            return;
        }

        spannable.setSpan(span, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    protected static void safeEditorSpan(Spannable spannable, Object span, int start, int end) {
        // Rejects negative positions, such as the -1 getSpanStart reports for a detached span, and
        // reversed ranges. An empty range with start equal to end is still applied.
        if (spannable == null || span == null
                || start < 0 || end < 0 || start > end) {
            return;
        }

        // Text typed right after the span extends it, while text inserted right before it stays
        // outside.
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }
}
