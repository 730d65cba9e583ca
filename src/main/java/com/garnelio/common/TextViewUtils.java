/*
 * Counts how many lines a TextView's current text would occupy within a given width, capped at the
 * view's maxLines. It builds a StaticLayout that mirrors the view's paint, line spacing, font
 * padding and wrapping settings. The builder API is used on M and newer, the older constructor
 * before that.
 */
package com.garnelio.common;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.widget.TextView;

public class TextViewUtils {

    /**
     * maxTextWidth includes padding, which is subtracted before layout; for example, 300 with 16
     * on each side lays out at 268. A maxLines of -1 means no limit; otherwise the result is the
     * smaller of maxLines and the laid-out count.
     */
    public static int getTextViewLines(TextView textView, int maxTextWidth) {
        // Left and right paddings are summed.
        int horizontalPadding = textView.getPaddingLeft() + textView.getPaddingRight();
        int availableWidth = maxTextWidth - horizontalPadding;
        StaticLayout staticLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            staticLayout = getStaticLayout23(textView, availableWidth);
        } else {
            staticLayout = getStaticLayout(textView, availableWidth);
        }
        int lineCount = staticLayout.getLineCount();
        return textView.getMaxLines() == -1 ? lineCount : Math.min(textView.getMaxLines(), lineCount);
    }

    /**
     * An unlimited maxLines becomes Integer.MAX_VALUE, and justification mode is set only on O and
     * newer, where the method exists. Ellipsizing is applied only when the view has an ellipsize
     * mode and no key listener.
     */
    private static StaticLayout getStaticLayout23(TextView textView, int availableWidth) {
        StaticLayout.Builder layoutBuilder = StaticLayout.Builder.obtain(textView.getText(), 0,
                textView.getText().length(), textView.getPaint(), availableWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .setMaxLines(textView.getMaxLines() == -1 ? Integer.MAX_VALUE : textView.getMaxLines());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutBuilder.setJustificationMode(textView.getJustificationMode());
        }
        if (!(textView.getEllipsize() == null || textView.getKeyListener() != null)) {
            layoutBuilder.setEllipsize(textView.getEllipsize())
                    .setEllipsizedWidth(availableWidth);
        }
        return layoutBuilder.build();
    }

    /**
     * The constructor takes the spacing multiplier before the extra, the reverse of the builder's
     * setLineSpacing order. It sets no line limit and always passes the view's ellipsize mode, so
     * the caller's min against maxLines does the capping.
     */
    private static StaticLayout getStaticLayout(TextView textView, int availableWidth) {
      return new StaticLayout(textView.getText(), 0, textView.getText().length(), textView.getPaint()
                        , availableWidth, Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier()
                        , textView.getLineSpacingExtra(), textView.getIncludeFontPadding(), textView.getEllipsize(), availableWidth);
   }
}
