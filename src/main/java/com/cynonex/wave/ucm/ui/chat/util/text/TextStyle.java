/*
 * Mutable set of three switches for one kind of span: whether it reacts to taps, whether it is
 * highlighted, and the read-label flag. A new instance is clickable and highlighted with the read
 * label off, and the setters return this for chaining.
 */
package com.cynonex.wave.ucm.ui.chat.util.text;

/**
 * span style
 *
 */
public class TextStyle {

    protected boolean isClickable = true;
    protected boolean isHighlight = true;
    protected boolean isReadLabel;

    public TextStyle() {
    }

    public boolean isClickable() {
        return isClickable;
    }

    public TextStyle setClickable(boolean clickable) {
        isClickable = clickable;
        return this;
    }

    public boolean isHighlight() {
        return isHighlight;
    }

    public TextStyle setHighlight(boolean canHighlight) {
        isHighlight = canHighlight;
        return this;
    }

    public boolean isReadLabel() {
        return isReadLabel;
    }

    public TextStyle setReadLabel(boolean readLabel) {
        isReadLabel = readLabel;
        return this;
    }
}
