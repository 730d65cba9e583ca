/*
 * Mutable holder reached through SelectableTextHelper.getSelectionInfo and read by the handles.
 * The setters store values without checks, so nothing keeps start at most end or keeps content in
 * step with the bounds.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview;

/**
 * The current selection of a SelectableTextHelper: its bounds, the selected text and whether a
 * selection is on.
 */
public class SelectionInfo {
    private int mStart;
    private int mEnd;
    private CharSequence mContent = "";
    private boolean mInSelecting;

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        this.mStart = start;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        this.mEnd = end;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(CharSequence content) {
        this.mContent = content;
    }

    public boolean isInSelecting() {
        return mInSelecting;
    }

    public void setInSelecting(boolean inSelecting) {
        this.mInSelecting = inSelecting;
    }

    /**
     * Resets to the state of a new instance: both bounds 0, empty content and no selection in
     * progress.
     */
    public void clearInfo() {
        mStart = 0;
        mEnd = 0;
        mContent = "";
        mInSelecting = false;
    }
}
