package com.cynonex.wave.ucm.ui.setting.tempchatlink;

/**
 * Local check of the custom part of a temporary chat link, which goes into the link's URL.
 */
public class TempChatLinkLegalTextUtils {

    /** True if the text holds a character other than a letter, a digit, '-' or '_'.*/
    public static boolean isLinkIllegal(String link) {
        for (int i = 0; i < link.length(); i++) {
            char c = link.charAt(i);
            boolean legal = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_';
            if (!legal) {
                return true;
            }
        }
        return false;
    }
}
