/*
 * Holds one tab's text value, an int count and a checked flag, all set in the constructor and
 * changeable afterward; getTabValue turns null into an empty string.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

public class ChatEmojiTabBean {
    private String tabValue;
    private int count;
    private boolean isChecked;

    public ChatEmojiTabBean(String tabValue, int count, boolean isChecked) {
        this.count = count;
        this.tabValue = tabValue;
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getTabValue() {
        return tabValue == null ? "" : tabValue;
    }

    public void setTabValue(String tabValue) {
        this.tabValue = tabValue;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
