/*
 * Fields are set and read through plain accessors with no checks and no derived values. A string
 * that was never set stays null and an int that was never set stays 0.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean;

/**
 * Where one editor span lies in the text, with the Action it stands for and, by action, its
 * colour, emoji or @ body.
 */
public class SpanRange {
    int action;
    /**
     * start and end are stored as given; no ordering or bounds check is made here.
     */
    int start;
    int end;
    String color;
    String emoji;
    String at;
    /**
     * Kept beside at; this class gives its values no meaning of its own.
     */
    int atInputMethod;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public int getAtInputMethod() {
        return atInputMethod;
    }

    public void setAtInputMethod(int atInputMethod) {
        this.atInputMethod = atInputMethod;
    }
}
