package com.cynonex.wave.ucm.ui.schedule;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeetingThemeInputFilter implements InputFilter {
    private static final int MAX_LENGTH = 56;
    private static final String regEx = "[\\u4e00-\\u9fa5]";

    // Chinese characters count as two toward MAX_LENGTH
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int limit = 0;
        String kept = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
        int len = getChineseCount(kept) + kept.length();
        int len_source = getChineseCount(source.toString()) + source.toString().length();

        if (len + len_source > MAX_LENGTH) {
            // dest is measured without the range being replaced, so replacing selected text
            // frees the space the old text used.
            limit = MAX_LENGTH - len;
            int index = 0;
            StringBuilder sb = new StringBuilder();
            // The combined weight exceeds the limit here, so the budget runs out before index
            // passes the end of source. A wide character met with only one unit left is dropped
            // and ends the loop: with 55 units kept and source "中a", limit is 1, 中 is skipped,
            // limit becomes -1, and "" is returned. If the kept text alone already weighs over 56,
            // limit starts negative and the insertion becomes "".
            while (limit > 0) {
                char q = source.charAt(index++);
                if (isChinese(q + "")) {
                    if (limit >= 2) {
                        sb.append(q);
                    }
                    limit -= 2;
                } else {
                    sb.append(q);
                    limit -= 1;
                }
            }
            source = sb.toString();
        }

        return source;
    }

    private int getChineseCount(String s) {
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);

        int num = 0;
        while (m.find()) {
            // regEx has no capture groups, so groupCount() is 0 and this inner loop runs once per
            // match, making the result the number of wide characters.
            for (int i = 0; i <= m.groupCount(); i++) {
                num++;
            }
        }
        return num;
    }

    private boolean isChinese(String str) {
        // Pattern.matches must match the whole string, so this is true only for a single character
        // inside the range.
        return Pattern.matches(regEx, str);
    }
}
