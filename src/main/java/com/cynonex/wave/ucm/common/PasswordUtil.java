/*
 * Checks password text against character-class rules. isMatchPwd requires at least one digit, one
 * uppercase letter, one lowercase letter and one listed special character, while hasIllegalChar
 * separately reports forbidden characters. Length is not checked.
 */
package com.cynonex.wave.ucm.common;

import java.util.regex.Pattern;

public class PasswordUtil {

    /**
     * Check if the entered password is legal
     */
    public static boolean isMatchPwd(String content) {
        final boolean hasNum = hasNum(content);
        final boolean hasUpLetter = hasUpLetter(content);
        final boolean hasLowLetter = hasLowLetter(content);
        final boolean hasSpecialChar = hasSpecialChar(content);
        // All four flags are computed before they are combined, so every pattern runs even when an
        // earlier one has already failed.
        return hasNum & hasUpLetter & hasLowLetter & hasSpecialChar;
    }

    // Contains numbers
    public static boolean hasNum(String content) {
        // Pattern.matches must match the whole input and . does not match line terminators, so
        // text containing a newline fails this check and the three below.
        String pwdRegex = ".*[0-9]+.*";
        return Pattern.matches(pwdRegex, content);
    }

    // Contains capital letters
    public static boolean hasUpLetter(String content) {
        String pwdRegex = ".*[A-Z]+.*";
        return Pattern.matches(pwdRegex, content);
    }

    // Contains lowercase letters
    public static boolean hasLowLetter(String content) {
        String pwdRegex = ".*[a-z]+.*";
        return Pattern.matches(pwdRegex, content);
    }

    // Contains special characters
    public static boolean hasSpecialChar(String content) {
        // Only the listed characters count; a password whose only symbol is a hyphen, comma or
        // space fails.
        String pwdRegex = ".*[_~!@#$%^&*(')+=|{}:\\\\;\\[\\].<>/?￥…]+.*";
        return Pattern.matches(pwdRegex, content);
    }

    // Contains characters that are not allowed in a password
    public static boolean hasIllegalChar(String content) {
        // Plain substring checks, so any one of space, comma, backtick or double quote returns
        // true; content must not be null.
        final String illegalChars[] = {" ", ",", "`", "\""};
        for (int i = 0; i < illegalChars.length; i++) {
            if (content.contains(illegalChars[i])) {
                return true;
            }
        }
        return false;
    }

}
