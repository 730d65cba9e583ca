/*
 * Converts text into T9 keypad digit strings for search matching. A static block builds a
 * key-to-letters table and inverts it into a character-to-key map. getT9Number maps text through
 * that map. T9Build runs each character through it, turning Chinese characters into pinyin via
 * PinyinUtil first, and fills a T9Bean with first-letter digits, full digits, the pinyin string,
 * per-character indexes and an initial letter. Built beans are cached per exact input text in a
 * static map until clearT9Cache empties it.
 */
package com.cynonex.wave.ucm.ui.chat.search.t9;

import android.text.TextUtils;

import com.cynonex.contact.entity.T9Bean;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.PinyinUtil;
import com.cynonex.wave.ucm.contact.component.CharacterHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.util.ArrayList;
import java.util.HashMap;

public class T9Util {
    public static final String TAG = "T9Util";

    /**
     * Maps each key label to every character on that key, with the key's own symbol first so
     * digits map to themselves.
     */
    static HashMap<String, String> mT9Keyboard = new HashMap<>();
    /**
     * Reverse of the keyboard table, filled once in the static block: each character maps to its
     * key, e.g. "B" to "2", "7" to "7", "@" to "*".
     */
    static HashMap<String, String> mT9Numbers = new HashMap<>();
    /**
     * Holds T9Build results keyed by the exact input string; entries stay until clearT9Cache runs.
     */
    static HashMap<String, T9Bean> mT9BeanMap = new HashMap<>();

    static {
        mT9Keyboard.put("0", "0+");
        mT9Keyboard.put("1", "1");
        mT9Keyboard.put("2", "2ABC");
        mT9Keyboard.put("3", "3DEF");
        mT9Keyboard.put("4", "4GHI");
        mT9Keyboard.put("5", "5JKL");
        mT9Keyboard.put("6", "6MNO");
        mT9Keyboard.put("7", "7PQRS");
        mT9Keyboard.put("8", "8TUV");
        mT9Keyboard.put("9", "9WXZY");
        mT9Keyboard.put("*", "*.@");
        mT9Keyboard.put("#", "#:");

        for (String key : mT9Keyboard.keySet()) {
            String value = mT9Keyboard.get(key);
            char[] valueChars = value.toCharArray();
            for (char c : valueChars) {
                mT9Numbers.put(String.valueOf(c), key);
            }
        }
    }

    /**
     * Replaces each character with its key, uppercasing first so lowercase letters match; unmapped
     * characters such as spaces pass through unchanged. Example: "Ab 1!" gives "22 1!".
     */
    public static String getT9Number(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String builderText = mT9Numbers.get(String.valueOf(c).toUpperCase());
            if (builderText == null) {
                builderText = String.valueOf(c);
            }
            builder.append(builderText);
        }

        return builder.toString();
    }

    /**
     * Every input character adds exactly one character to firstT9, so its length equals the text
     * length, while normalT9 holds the digits of the whole pinyin. Non-Chinese example: "Bob"
     * gives firstT9 and normalT9 "262", pinyin "Bob" and first letter "B".
     */
    public static T9Bean T9Build(String text) {
        T9Bean t9Bean = mT9BeanMap.get(text);
        if (t9Bean == null) {
            t9Bean = new T9Bean();
            StringBuilder firstT9Builder = new StringBuilder();
            StringBuilder normalT9Builder = new StringBuilder();
            StringBuilder pinyinBuilder = new StringBuilder();

            char[] textChars = text.toCharArray();
            ArrayList<T9Bean.Index> letterIndexes = new ArrayList<>();
            for (int i = 0, length = textChars.length; i < length; i++) {
                char c = textChars[i];
                if (Common.isChinese(c)) {
                    String pinyin = PinyinUtil.toPinyin(c);
                    pinyinBuilder.append(pinyin);

                    firstT9Builder.append(getT9Number(pinyin.substring(0, 1)));
                    normalT9Builder.append(getT9Number(pinyin));
                    // Records the pinyin together with the character's position i in the original
                    // text.
                    letterIndexes.add(new T9Bean.Index(pinyin, i));
                } else {
                    pinyinBuilder.append(c);

                    String t9Number = getT9Number(String.valueOf(c));
                    firstT9Builder.append(t9Number);
                    normalT9Builder.append(t9Number);
                    letterIndexes.add(new T9Bean.Index(String.valueOf(c), i));
                }
            }

            // The initial comes from the combined pinyin, so a leading Chinese character
            // contributes the first letter of its pinyin.
            String firstLetter = getFirstLetter(pinyinBuilder.toString());
            t9Bean.setLetterIndexes(letterIndexes);
            t9Bean.setFirstT9(firstT9Builder.toString());
            t9Bean.setNormalT9(normalT9Builder.toString());
            t9Bean.setPinyin(pinyinBuilder.toString());
            t9Bean.setFirstLetter(firstLetter);

            mT9BeanMap.put(text, t9Bean);
        }

        return t9Bean;
    }

    public static String getFirstLetter(String text) {
        text = CharacterHelper.filterSpaceChar(text);
        if (TextUtils.isEmpty(text)) {
            return "#";
        }

        // Uppercases before the A-Z test, so lowercase ASCII passes but accented or other
        // non-ASCII letters fall through to "#".
        String firstLetter = text.substring(0, 1).toUpperCase();
        if (firstLetter.matches("[A-Z]")) {
            return firstLetter.toUpperCase();
        }
        return "#";
    }

    /**
     * Drops every cached bean, so the next T9Build for any text recomputes it.
     */
    public static void clearT9Cache() {
        mT9BeanMap.clear();
        L.d(TAG, "clearT9Cache: ");
    }
}
