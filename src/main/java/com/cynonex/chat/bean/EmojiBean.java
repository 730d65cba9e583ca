/*
 * Pairs an emoji text with an int resource. Equality and hashing use only the text, so two beans
 * with the same text but different resources are equal.
 */
package com.cynonex.chat.bean;

import java.util.Objects;

public class EmojiBean {

    private String emojiChar;
    private int emojiRes;

    public EmojiBean(String emojiChar, int emojiRes){
        this.emojiChar = emojiChar;
        this.emojiRes = emojiRes;
    }

    public String getEmojiChar() {
        // Null text reads as "", yet equals still compares the raw field, so a bean with null text
        // is not equal to one with "".
        return emojiChar == null ? "" : emojiChar;
    }

    public void setEmojiChar(String emojiChar) {
        this.emojiChar = emojiChar;
    }

    public int getEmojiRes() {
        return emojiRes;
    }

    public void setEmojiRes(int emojiRes) {
        this.emojiRes = emojiRes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmojiBean emojiBean = (EmojiBean) o;
        // Compares the raw field, treating two null texts as equal, consistent with hashCode.
        return Objects.equals(emojiChar, emojiBean.emojiChar);
    }

    @Override
    public int hashCode() {
        return Objects.hash(emojiChar);
    }

    @Override
    public String toString() {
        return "EmojiBean{" +
                "emojiChar='" + emojiChar + '\'' +
                ", emojiRes=" + emojiRes +
                '}';
    }
}
