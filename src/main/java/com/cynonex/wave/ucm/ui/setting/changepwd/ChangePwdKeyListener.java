/*
 * Builds a shared static table of characters accepted in passwords, filled once. It serves as the
 * NumberKeyListener filter for typed input and backs static checks on whole strings.
 */
package com.cynonex.wave.ucm.ui.setting.changepwd;

import android.text.InputType;
import android.text.method.NumberKeyListener;

public class ChangePwdKeyListener extends NumberKeyListener {
    private static char[] sAcceptChars;

    public ChangePwdKeyListener() {
        initAcceptChars();
    }

    /**
     * Lazily fills the table on the first call, and later calls return at once. It holds 92
     * entries: 10 digits, 26 lowercase, 26 uppercase, then the first 30 characters of the symbol
     * string.
     */
    public static void initAcceptChars() {
        if (sAcceptChars != null) {
            return;
        }

        final int EXTRA_CHAR_SIZE = 30;
        int size = 10 + 26 + 26 + EXTRA_CHAR_SIZE;
        sAcceptChars = new char[size];

        int index = 0;
        // push 0-9
        for (char c = '0'; c <= '9'; c++) {
            sAcceptChars[index++] = c;
        }
        // push a-z
        for (char c = 'a'; c <= 'z'; c++) {
            sAcceptChars[index++] = c;
        }
        // push A-Z
        for (char c = 'A'; c <= 'Z'; c++) {
            sAcceptChars[index++] = c;
        }
        // push 特殊字符
        String specialChar = "_~!@#$%^&*(')+=|{}:\\;[].<>/?\uffe5\u2026";
        for (int i = 0; i < EXTRA_CHAR_SIZE; i++) {
            sAcceptChars[index++] = specialChar.charAt(i);
        }
    }

    /**
     * 密码限制，字母、数字和符号(非特殊符号，及以上符号之外的符号)
     *
     * @param pwd 输入密码
     * @return 是否含有不允许的字符
     */
    public static boolean isPwdIllegal(String pwd) {
        // Returns true at the first character not in the table; an empty string returns false.
        final int length = pwd.length();
        char ch;
        for (int i = 0; i < length; i++) {
            ch = pwd.charAt(i);
            if (!isPwdCharLegal(ch)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param ch 密码中单个字符
     * @return 是否合法
     */
    public static boolean isPwdCharLegal(char ch) {
        // ok is NumberKeyListener's membership test. initAcceptChars must have run first, since
        // the table starts null.
        return ok(sAcceptChars, ch);
    }

    @Override
    protected char[] getAcceptedChars() {
        return sAcceptChars;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }
}
