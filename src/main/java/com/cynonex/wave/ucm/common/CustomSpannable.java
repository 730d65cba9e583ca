/*
 * Extends a spannable builder so styled text can be appended in one chained call.
 */
package com.cynonex.wave.ucm.common;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

public class CustomSpannable extends SpannableStringBuilder {
    public CustomSpannable() {
    }

    public CustomSpannable appendText(CharSequence text) {
        return this.appendText(text, new CharacterStyle[0]);
    }

    public CustomSpannable appendText(CharSequence text, CharacterStyle... style) {
        return this.appendText(text, 33, style);
    }

    /**
     * Records the start before appending so each style spans exactly the new text. For example,
     * appending "cd" to "ab" sets every style on [2, 4) with the given flag, and the shorter
     * overloads pass flag 33. Null or empty text adds nothing and sets no spans, and a null style
     * array appends plain text.
     */
    public CustomSpannable appendText(CharSequence text, int flag, CharacterStyle... style) {
        int start = this.length();
        if (text != null && text.length() != 0) {
            this.append(text);
            int end = this.length();
            if (style != null) {
                CharacterStyle[] styles = style;
                int count = style.length;

                for(int i = 0; i < count; ++i) {
                    CharacterStyle st = styles[i];
                    this.setSpan(st, start, end, flag);
                }
            }

            return this;
        } else {
            return this;
        }
    }
}
