/*
 * Cleans and checks dial strings. A shared pattern strips separator characters from numbers and
 * from typed input. A second pattern decides whether a string may be dialled. An input filter
 * applies the stripping while the user types, and the input is limited to 32 characters.
 */
package com.cynonex.wave.ucm.common;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 过滤字符的工具类
 * <p>
 */
public class DialerNumberUtils {

    public static final String TAG = "DialerNumberUtils";

    //使用正则表达式将拨号中的特殊字符去掉
    public static final String REPLACE_REG = "[:/\\\\()\\- ]";
    /**
     * Matches colon, slash, backslash, parentheses, hyphen and space. For example, "(010) 123-45"
     * becomes "01012345".
     */
    public static final Pattern REPLACE_PATTERN = Pattern.compile(REPLACE_REG);




    /**
     * 允许拨号的字符：-_.*#+、数字、大小写字母、百分号'%'、斜杠
     */
    public static final String ALLOWED_REG = "^[\\-_.*#+\\da-zA-Z%\\\\/]*$";
    /**
     * Allows an empty string, since the character class may repeat zero times. "*86#" passes, but
     * "12 3" fails because of the space.
     */
    public static final Pattern ALLOWED_PATTERN = Pattern.compile(ALLOWED_REG);

    public static String replaceSpecialCharacters(String input) {
        UCMLog.i(TAG, "replaceSpecialCharacters: input=" + input);
        String output = replaceSpecialCharacters(0, input, false);
        UCMLog.i(TAG, "replaceSpecialCharacters: output=" + output);
        return output;
    }

    /**
     * 去除联系人号码中的特殊字符
     * @param input
     * @return
     */
    public static String replaceCharAtContact(String input){
        return replaceSpecialCharacters(0, input, false);
    }

    public static String replaceSpecialCharacters(int type, String input, boolean isFromAddContactToPhone) {
         // A null input throws when the matcher is created.
         return REPLACE_PATTERN.matcher(input).replaceAll("");
    }

    /**
     * 判断拨号盘输入的号码是否允许拨号
     *
     * @param number
     * @return true 表示合法
     */
    public static boolean allowedCall(String number) {
        if (ALLOWED_PATTERN.matcher(number).matches()) {
            return true;
        }
        return false;
    }

    public static boolean notAllowedCall(String number) {
        return !allowedCall(number);
    }

    /**
     * 设置EditText禁止输入特殊字符
     * @param editText
     */
    public static void setEditTextInhibitInputSpeChat(final EditText editText){
        // Returning null keeps the typed source as it is. A single typed special character returns
        // "", which drops it. Longer input, such as pasted text, has every special character
        // removed and is then trimmed. The length filter then caps the field at 32 characters.
        InputFilter inputFilter = new InputFilter() {//过滤输入的特殊字符
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                boolean specialCode = false;
                if (TextUtils.isEmpty(source)) {
                    return null;
                } else {
                    specialCode = (editText.getText().toString().length() == 0) && ('+' == source.charAt(0));
                    Pattern p = Pattern.compile(REPLACE_REG);
                    Matcher m = p.matcher(source.toString());
                    if (m.find()) {
                        if(source.length() < 2){
                            return specialCode ? "+" : "";
                        }
                        return m.replaceAll("").trim();
                    }
                    return null;
                }
            }
        };
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(32);
        editText.setFilters(new InputFilter[] {inputFilter,lengthFilter});
    }
}
