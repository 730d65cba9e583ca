/*
 * Records per-block state: a start offset, an action code, a number, quote and indent flags, and
 * an optional EditorOrderedSpan, each with plain getters and setters.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean;

import com.cynonex.wave.ucm.ui.chat.ui.widget.editor.span.EditorOrderedSpan;

public class TextBlock {
    int start;
    int action;
    int number;
    boolean isQuote;
    boolean isIndent;

    /**
     * Left null until setOrderedSpan is called; getOrderedSpan returns it as is.
     */
    EditorOrderedSpan orderedSpan;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public boolean isQuote() {
        return isQuote;
    }

    public void setQuote(boolean quote) {
        isQuote = quote;
    }

    public boolean isIndent() {
        return isIndent;
    }

    public void setIndent(boolean indent) {
        isIndent = indent;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public EditorOrderedSpan getOrderedSpan() {
        return orderedSpan;
    }

    public void setOrderedSpan(EditorOrderedSpan orderedSpan) {
        this.orderedSpan = orderedSpan;
    }

    @Override
    public String toString() {
        // The ordered span is not part of this string.
        return "TextBlock{" +
                "start=" + start +
                ", action=" + action +
                ", number=" + number +
                ", isQuote=" + isQuote +
                ", isIndent=" + isIndent +
                '}';
    }
}
