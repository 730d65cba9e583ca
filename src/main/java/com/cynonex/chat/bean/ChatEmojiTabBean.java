/*
 * Holds one tab's text value, a count and a checked flag; the constructor takes them as value,
 * count, checked, which differs from the field order.
 */
package com.cynonex.chat.bean;

public class ChatEmojiTabBean {

    private int count;
    private String tabValue;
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

    /**
     * A null value reads back as an empty string.
     */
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
