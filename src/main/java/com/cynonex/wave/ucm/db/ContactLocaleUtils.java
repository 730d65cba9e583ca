package com.cynonex.wave.ucm.db;

import android.text.TextUtils;

import com.cynonex.wave.ucm.ui.chat.search.t9.T9Util;

/**
 * Keypad (T9) keys of a contact name for dial-pad search; Chinese characters count by their
 * pinyin.
 */
public class ContactLocaleUtils {

    /**
     * The whole name on the keypad, e.g. "Ann" gives "266".
     */
    public static String convertToT9(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return T9Util.T9Build(name).getNormalT9();
    }

    /**
     * The first letter of each character on the keypad, e.g. "Ann" gives "266" and a two-character
     * Chinese name gives two digits.
     */
    public static String getT9FistLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return T9Util.T9Build(name).getFirstT9();
    }
}
