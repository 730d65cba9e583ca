/*
 * Holds one styled run of an editor block as plain fields, set and read through accessors. Nothing
 * is checked or derived here, so each value, null included, stays exactly as the caller set it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean;

import java.util.Map;

/**
 * One piece of a block with a single style: plain text, an emoji or an @ user.
 */
public class EditorElement {
    String elementType;
    String text;
    /**
     * Offsets are stored as given; nothing here checks that start is at most end or that both lie
     * inside the text.
     */
    int start;
    int end;
    Map<String, Object> style;
    CharSequence emoji;
    CharSequence at;

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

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

    public Map<String, Object> getStyle() {
        return style;
    }

    public void setStyle(Map<String, Object> style) {
        this.style = style;
    }

    public CharSequence getEmoji() {
        return emoji;
    }

    public void setEmoji(CharSequence emoji) {
        this.emoji = emoji;
    }

    public CharSequence getAt() {
        return at;
    }

    public void setAt(CharSequence at) {
        this.at = at;
    }
}
