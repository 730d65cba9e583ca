/*
 * Bundles the three span styles for URLs, numbers and @user mentions with two message-kind flags;
 * TextSpannedFactory hands these out and TextMessageSpannableTask passes them to the helper.
 * Setters return this for chaining, and both flags default to false.
 */
package com.cynonex.wave.ucm.ui.chat.util.text;

/**
 * Message content span style
 *
 */
public class TextSpanned {


    private TextStyle mURLStyle;
    private TextStyle mNumberStyle;
    private TextStyle mAtUserStyle;
    private boolean isFavMessage;
    private boolean isMeetingMergeMessageHistory;

    public TextSpanned() {
        mURLStyle = new TextStyle();
        mNumberStyle = new TextStyle();
        mAtUserStyle = new TextStyle();
    }

    /**
     * Accepts null; the matching getter then substitutes a fresh default TextStyle.
     */
    public TextSpanned setURLStyle(TextStyle style) {
        mURLStyle = style;
        return this;
    }

    public TextSpanned setNumberStyle(TextStyle style) {
        mNumberStyle = style;
        return this;
    }

    public TextSpanned setAtUserStyle(TextStyle style) {
        mAtUserStyle = style;
        return this;
    }

    public boolean isFavMessage() {
        return isFavMessage;
    }

    public TextSpanned setFavMessage(boolean favMessage) {
        isFavMessage = favMessage;
        return this;
    }

    public boolean isMeetingMergeMessageHistory() {
        return isMeetingMergeMessageHistory;
    }

    public TextSpanned setMeetingMergeMessageHistory(boolean meetingMergeMessageHistory) {
        isMeetingMergeMessageHistory = meetingMergeMessageHistory;
        return this;
    }

    /**
     * Lazily replaces a null style, so the getters never return null; a replacement is a new
     * default object, unrelated to any style passed in earlier.
     */
    public TextStyle getURLStyle() {
        if (mURLStyle == null) mURLStyle = new TextStyle();
        return mURLStyle;
    }

    public TextStyle getNumberStyle() {
        if (mNumberStyle == null) mNumberStyle = new TextStyle();
        return mNumberStyle;
    }

    public TextStyle getAtUserStyle() {
        if (mAtUserStyle == null) mAtUserStyle = new TextStyle();
        return mAtUserStyle;
    }
}
