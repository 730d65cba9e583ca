/*
 * Shows a string in a TextView with the first case-insensitive match of a filter text colored, or
 * shows it plain when nothing matches. The filter is trimmed and upper-cased, checked with
 * contains, and only then is its position found in the untrimmed original so the span indexes fit
 * the displayed text.
 */
package com.cynonex.wave.ucm.common;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class PrefixHighlighter {
    public static void setViewTextByFilterColor(
            TextView view, CharSequence text, CharSequence filterText) {
        // Empty inputs, or a filter longer than the text, skip highlighting entirely.
        if (TextUtils.isEmpty(filterText)
                || TextUtils.isEmpty(text)
                || filterText.length() > text.length()) {
            view.setText(text);
        } else {
            String inputUpper = text.toString().trim().toUpperCase();
            String fliterUpper = filterText.toString().trim().toUpperCase();

            if (!inputUpper.contains(fliterUpper)
                    || TextUtils.isEmpty(inputUpper)
                    || TextUtils.isEmpty(fliterUpper)) {
                view.setText(text);
                return;
            }
            CharSequence sequence = colorText(text, inputUpper, fliterUpper);
            view.setText(sequence);
        }
    }

    private static CharSequence colorText(
            CharSequence context, String context1, String content2) {
        // Indexes are found in the original text by upper-casing each candidate range, so leading
        // whitespace or case changes that alter length do not shift the highlight.
        String text = context.toString();
        int start = -1;
        int end = -1;
        // Each start index grows a substring until it equals the filter or stops being a prefix of
        // it. For "Alice" and "li", i=0 fails on "A", and i=1 matches "LI" at [1,3).
        for (int i = 0; i < text.length() && start < 0; i++) {
            for (int j = i + 1; j <= text.length(); j++) {
                String part = text.substring(i, j).toUpperCase();
                if (part.equals(content2)) {
                    start = i;
                    end = j;
                    break;
                }
                if (!content2.startsWith(part)) {
                    break;
                }
            }
        }
        if (start < 0) {
            return context;
        }
        SpannableString spannableString = new SpannableString(context);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#3890FF")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
