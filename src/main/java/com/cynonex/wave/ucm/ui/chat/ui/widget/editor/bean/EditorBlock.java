/*
 * Describes one line-level block of the editor text: its action code, the start..end range it
 * covers, an indent, a quote flag and the elements cut from it. Equality and hash use only start
 * and end, so two blocks covering the same range count as one whatever their action or quote flag.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EditorBlock {
    int action;
    int start;
    int end;
    int indent;
    boolean isQuote;
    /**
     * Starts empty and is filled by adding to the list that getElements returns.
     */
    List<EditorElement> elements = new ArrayList<>();

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public boolean isQuote() {
        return isQuote;
    }

    public void setQuote(boolean quote) {
        isQuote = quote;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public List<EditorElement> getElements() {
        // A null field yields a new empty list that is not stored back into the block.
        return elements == null ? new ArrayList<>() : elements;
    }

    public void setElements(List<EditorElement> elements) {
        this.elements = elements;
    }

    @Override
    public String toString() {
        return "Block{" +
                "action=" + action +
                ", start=" + start +
                ", end=" + end +
                ", indent=" + indent +
                ", isQuote=" + isQuote +
                ", elements=" + elements +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EditorBlock that = (EditorBlock) o;
        // Action, indent, quote flag and elements play no part in equality.
        return start == that.start && end == that.end;
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }
}
