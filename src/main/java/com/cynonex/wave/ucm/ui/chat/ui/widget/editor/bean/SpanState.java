/*
 * Mutable holder for an action code, a quote value and a start offset, all starting at 0. reset
 * returns all three to 0, so one instance can be reused.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean;

public class SpanState {
    int action = 0;
    int quote = 0;
    int start = 0;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getQuote() {
        return quote;
    }

    public void setQuote(int quote) {
        this.quote = quote;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void reset() {
        this.action = 0;
        this.start = 0;
        this.quote = 0;
    }
}
