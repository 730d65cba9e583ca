/*
 * Pairs an emoji string with an int resource id. Equality and hashing use only the string, so two
 * beans with the same string but different resources are equal and collapse into one entry in sets
 * or map keys.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import java.util.Objects;

public class EmojiBean {
    private String emojiChar;
    private int emojiRes;

    /**
     * @param emojiChar 表情char
     * @param emojiRes  表情资源
     */
    public EmojiBean(String emojiChar, int emojiRes) {
        this.emojiChar = emojiChar;
        this.emojiRes = emojiRes;
    }

    public String getEmojiChar() {
        // Maps a null string to "". `equals` and `hashCode` still use the raw field, so a bean
        // holding null and one holding "" are not equal even though this getter returns the same
        // value for both.
        if (this.emojiChar == null) return "";

        return emojiChar;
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
        // `Objects.equals` makes two beans whose strings are both null equal.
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
