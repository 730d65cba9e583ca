/*
 * Holds the data for one avatar: either avatar text drawn with a text color and a background
 * color, or an image URL. It also carries an icon type from CombinedIcon, which starts as
 * TYPE_SESSION.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

public class Combined {
    /**
     * An annotation type used only to hold int constants; its fields are implicitly public static
     * final.
     */
    public @interface CombinedIcon {
        int TYPE_OLD_SESSION = -1;
        int TYPE_SESSION = 0;
        int TYPE_ASSISTANT = 1;
        int TYPE_BROADCAST = 2;
        int TYPE_LIVE_CHAT = 3;
        int TYPE_USER_LIVE_CHAT = 4;
        int TYPE_EXTERNAL = -2;
        int TYPE_DISABLED = -3;
        int TYPE_UNKNOWN = -100;
    }

    /**
     * These are package-private and stay 0 under the constructors that take no colors.
     */
    int backgroundColor;
    int textColor;
    public int iconType = CombinedIcon.TYPE_SESSION;
    public String avatar = "";
    public String avatarURL = "";


    public Combined() {
    }

    public Combined(String avatarURL) {
        this.avatarURL = avatarURL;
    }


    public Combined(String avatar, int textColor, int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.avatar = avatar;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getAvatar() {
        // A null avatar is returned as an empty string, but toString prints the raw field, so it
        // may show null.
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getAvatarURL() {
        return avatarURL == null ? "" : avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    @Override
    public String toString() {
        return "Combined{" +
                "backgroundColor=" + backgroundColor +
                ", textColor=" + textColor +
                ", iconType=" + iconType +
                ", avatar='" + avatar + '\'' +
                ", avatarURL='" + avatarURL + '\'' +
                '}';
    }
}
