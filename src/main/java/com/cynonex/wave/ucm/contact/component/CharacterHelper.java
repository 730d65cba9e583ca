/*
 * Static tests that tell digits, blank text and scripts apart, plus helpers that strip blank
 * characters. They read strings one char at a time, except the Chinese tests, which step by code
 * point.
 */
package com.cynonex.wave.ucm.contact.component;

/**
 * Character tests used by contact search and name display.
 */
public class CharacterHelper {

    public static boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * True for a non-empty text of digits only.
     */
    public static boolean isNumber(CharSequence text) {
        // Null or empty text is not a number, so "" and null return false.
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isNumber(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean containsNumber(CharSequence text) {
        // For empty text the loop does not run and false is returned.
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isNumber(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isEmpty(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isSpaceChar also catches no-break spaces, which isWhitespace does not. So
            // text of only no-break spaces counts as empty.
            if (!Character.isWhitespace(text.charAt(i)) && !Character.isSpaceChar(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the first character of text is a Chinese ideograph.
     */
    public static boolean isChinese(String text) {
        // Only the first code point is tested, so "王a" is true and "a王" is false.
        return text != null && !text.isEmpty() && isChineseChar(text.codePointAt(0));
    }

    public static boolean containsChinese(String text) {
        if (text == null) {
            return false;
        }
        // The index moves by code point, so ideographs outside the basic plane, stored as two
        // chars, are tested whole.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isChineseChar(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static boolean containsJapanese(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // The blocks tested here all lie in the basic plane, so testing one char at a time
            // finds them.
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA
                    || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsKorean(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.HANGUL_SYLLABLES || block == Character.UnicodeBlock.HANGUL_JAMO
                    || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsWhitespaceChar(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * text without its whitespace; builder is cleared and reused for the work.
     */
    public static String filterWhitespaceChar(String text, StringBuilder builder) {
        // The builder is cleared even for null text, so it never keeps old content.
        builder.setLength(0);
        if (text == null) {
            return "";
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * text without spaces (including no-break and full-width spaces).
     */
    public static String filterSpaceChar(String text) {
        if (text == null) {
            // Unlike filterWhitespaceChar, null stays null here rather than becoming "".
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isSpaceChar(c) && !Character.isWhitespace(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static boolean isChineseChar(int codePoint) {
        // The HAN script covers CJK ideographs in every block, including extensions and
        // compatibility forms.
        Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
        return script == Character.UnicodeScript.HAN;
    }
}
