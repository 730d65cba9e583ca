/*
 * Pairs the message text, which may keep its spans, with a block body string. Both getters return
 * an empty string in place of null, while toString prints the raw fields.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget.editor.bean;

public class EditorBody {
    CharSequence textBody;
    String blockBody;

    public EditorBody(CharSequence textBody, String blockBody) {
        this.textBody = textBody;
        this.blockBody = blockBody;
    }

    public CharSequence getTextBody() {
        return textBody == null ? "" : textBody;
    }

    public void setTextBody(CharSequence textBody) {
        this.textBody = textBody;
    }

    public String getBlockBody() {
        return blockBody == null ? "" : blockBody;
    }

    public void setBlockBody(String blockBody) {
        this.blockBody = blockBody;
    }

    @Override
    public String toString() {
        return "EditorBody{" +
                "textBody=" + textBody +
                ", blockBody='" + blockBody + '\'' +
                '}';
    }
}
