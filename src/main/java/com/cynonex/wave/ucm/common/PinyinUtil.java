/*
 * Converts single characters to lowercase pinyin, falls back to the character itself, and tests
 * the main CJK ideograph range.
 */
package com.cynonex.wave.ucm.common;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

public class PinyinUtil {

    public static final String TAG = "PinyinUtil";



    static String ZHE = "zhe";
    static int ZHE_CHAR = 36825;

    public static String toPinyin(char c) {

        // One fixed character is answered with "zhe" before the library is consulted.
        if (ZHE_CHAR == c) {
            return ZHE;
        }

        String pinyin = Pinyin.toPinyin(c);

        // Characters without pinyin come back unchanged as one-character strings.
        if (TextUtils.isEmpty(pinyin)) {
            return String.valueOf(c);
        }

        return pinyin.toLowerCase();
    }

    public static void main(String[] args) {
        String pinyin = Pinyin.toPinyin("\u6c42".charAt(0));
        System.out.println(pinyin);
    }

    public static boolean isChinese(char c) {
        return (c >= 0x4E00) && (c <= 0x9FA5);
    }
}
