package com.cynonex.wave.ucm.ui.vote;

/**
 * Helpers for passing text into the vote page's JavaScript.
 */
public class VoteUtils {

    /**
     * Escapes text for use inside a single-quoted JavaScript string literal, e.g. it's becomes
     * it\'s and a line break becomes \n.
     */
    public static String convertToJs(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }
}
