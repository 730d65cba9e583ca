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
        // A filter longer than the text can never match, so the text is shown plain.
        if (TextUtils.isEmpty(filterText)
                || TextUtils.isEmpty(text)
                || filterText.length() > text.length()) {
            view.setText(text);
        } else {
            String inputUpper = text.toString().trim().toUpperCase();
            String fliterUpper = filterText.toString().trim().toUpperCase();

            // Checked again after trimming because whitespace-only input becomes empty here.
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
        // Indexes are found in the trimmed, upper-cased copy but applied to the original text. If
        // the text has leading whitespace, or upper-casing changes its length, the highlight is
        // shifted.
        int start = context1.indexOf(content2);

        int end = start + content2.length();
        // Only the first match is highlighted.
        SpannableString spannableString = new SpannableString(context);
        spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#3890FF")),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
