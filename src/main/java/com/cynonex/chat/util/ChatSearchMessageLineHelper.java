/*
 * Builds the short search-result snippet for a chat message. getResult applies at-mention
 * matching, then handlerEllipsis crops the text so the first keyword match stays within MAX_LINE
 * lines at the given width, with an ellipsis in front when text is cut. highlightKeyword then
 * colours every case-insensitive match. Line counts come from a StaticLayout built with the
 * TextView's paint and spacing, so the crop is measured like the view that shows it. Emoji spans
 * are matched again after each crop, and their ranges are never split.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.bean.ChatAtParameter;
import com.cynonex.chat.span.ChatMsgEmojiSpan;
import com.cynonex.ucm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatSearchMessageLineHelper {
    /**
     * The max lines shown for a search result.
     */
    public static final int MAX_LINE = 2;
    /**
     * Put in front of any cropped snippet; it counts toward the measured line total.
     */
    public static final char ELLIPSIS_CHAR = '…';

    private final String mKeyword;
    private final TextView mTextview;
    private final Context mContext;

    /**
     * Layout width in pixels used for every line measurement, independent of the TextView's own
     * current width.
     */
    private final int mWidth;

    public ChatSearchMessageLineHelper(final TextView textView, final int width, final String keyword) {
        mContext = textView.getContext();
        mTextview = textView;
        mWidth = width;
        mKeyword = keyword;
    }

    private int getLineCount(CharSequence text) {
        final StaticLayout layout = getLayout(text);
        return layout.getLineCount();
    }

    private StaticLayout getLayout(CharSequence text) {
        return getStaticLayout(mTextview, text, mWidth);
    }

    public CharSequence getResult(String content) {

        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        ChatAtParameter param = new ChatAtParameter.Builder()
                .isAccountUser(true)
                .hasSession(true)
                .enableClick(false)
                .hasAtColor(false)
                .build();
        MessageHelper.matchAtMessage(mContext, sb, param);

        sb = handlerEllipsis(sb);

        return highlightKeyword(mContext, sb, mKeyword);
    }

    private SpannableStringBuilder handlerEllipsis(SpannableStringBuilder sb) {
        // Emoji are matched first so the layout measures their drawn width, and each range is
        // recorded as a Point with x as the start and y as the exclusive end.
        MessageHelper.matchEmoji(mContext, sb, true);
        ChatMsgEmojiSpan[] spans = sb.getSpans(0, sb.length(), ChatMsgEmojiSpan.class);
        List<Point> list = new ArrayList<>();

        for (ChatMsgEmojiSpan span : spans) {
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            list.add(new Point(start, end));
        }

        String displayContent = sb.toString();
        // Matching here ignores case, as in highlightKeyword; a missing keyword gives -1.
        int keyWordIndex = displayContent.toLowerCase(Locale.ENGLISH)
                .indexOf(mKeyword.toLowerCase(Locale.ENGLISH));
        final StaticLayout layout = getLayout(sb);
        // Text that already fits in two lines is returned uncropped.
        if (layout.getLineCount() <= MAX_LINE) {
            return sb;
        }

        int keywordLine = layout.getLineForOffset(keyWordIndex);
        int keywordLineStart = layout.getLineStart(keywordLine);
        int keywordLineEnd = layout.getLineEnd(keywordLine);
        // Example: a line covering offsets 40 to 80 gives a center of 60.
        int centerIndex = (keywordLineStart + keywordLineEnd) / 2;
        int measureIndex = 0;
        if (keyWordIndex < centerIndex) {
            // With the keyword at 50, speed = 40 - (60 - 50) = 30, so the snippet starts 10
            // characters before the keyword's line. If that is negative, or the line follows a
            // newline, it starts at the line start instead.
            int speed = keywordLineStart - (centerIndex - keyWordIndex);
            int previous = keywordLineStart - 1;
            if (speed < 0 || previous >= 0
                    && "\n".equals(sb.subSequence(previous, keywordLineStart).toString())) {
                measureIndex = keywordLineStart;
            } else {
                measureIndex = speed;
            }
        } else if (keyWordIndex > centerIndex) {
            // With the keyword at 70, the start becomes 40 + (70 - 60) = 50, which trims the head
            // of the keyword's line.
            measureIndex = keywordLineStart + (keyWordIndex - centerIndex);
        } else if (keywordLineStart > 0) {
            measureIndex = keywordLineStart;
        }

        // A start of 0 means nothing is cut, and the builder is returned as it is.
        if (measureIndex > 0) {

            for (Point point : list) {
                // A start inside an emoji range jumps to its end so that no emoji is split.
                if (measureIndex >= point.x && measureIndex < point.y) {
                    measureIndex = point.y;
                    break;
                }
            }

            String temp = displayContent.substring(measureIndex);
            SpannableStringBuilder display = new SpannableStringBuilder(ELLIPSIS_CHAR + temp);
            MessageHelper.matchEmoji(mContext, display, true);
            int line = getLineCount(display);
            // If the cropped text fits, characters before it are added back; otherwise the cropped
            // text is used as it is.
            if (line <= MAX_LINE) {
                // move the start backwards while the text still fits
                while (--measureIndex > 0) {
                    temp = displayContent.substring(measureIndex);
                    display = new SpannableStringBuilder(ELLIPSIS_CHAR + temp);
                    MessageHelper.matchEmoji(mContext, display, true);

                    line = getLineCount(display);
                    if (line > MAX_LINE) {
                        measureIndex++;
                        for (Point point : list) {
                            if (measureIndex >= point.x && measureIndex < point.y) {
                                measureIndex = point.y;
                                break;
                            }
                        }
                        displayContent = displayContent.substring(measureIndex);
                        break;
                    }
                }

                // Rebuilt from the plain string, so emoji are matched again on the final snippet.
                sb = new SpannableStringBuilder(ELLIPSIS_CHAR + displayContent);
                MessageHelper.matchEmoji(mContext, sb, true);
            } else {
                sb = display;
            }
        }
        return sb;
    }

    /**
     * Highlight the keyword in content
     *
     * @param context to get color
     * @param sb      SpannableStringBuilder need highlight keyword
     * @param keyword the keyword for highlight
     */
    private static CharSequence highlightKeyword(Context context, SpannableStringBuilder sb, String keyword) {
        // Empty text or an empty keyword returns the builder unchanged.
        if (TextUtils.isEmpty(sb) || TextUtils.isEmpty(keyword)) {
            return sb;
        }

        // Both sides are lowercased with Locale.ENGLISH, so matching ignores case the same way in
        // every device locale.
        final String check = sb.toString().toLowerCase(Locale.ENGLISH);
        final String keywordCheck = keyword.toLowerCase(Locale.ENGLISH);

        int start = 0;
        int index;

        do {
            start = Math.min(start, check.length());

            index = check.indexOf(keywordCheck, start);

            if (index >= 0) {
                // The search resumes right after each match, so matches never overlap; for
                // example, "aa" in "aaa" colours only offsets 0 to 2.
                start = index + keywordCheck.length();

                start = Math.min(start, check.length());

                // Each match gets its own span object, because one span instance can be attached
                // at only one range.
                int color = ActivityCompat.getColor(context, R.color.color_2286F0);
                ForegroundColorSpan what = new ForegroundColorSpan(color);

                sb.setSpan(what, index, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                break;
            }
        } while (true);

        return sb;
    }

    private static StaticLayout getStaticLayout(TextView textView, CharSequence text, int width) {
        // StaticLayout.Builder is only available from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final StaticLayout.Builder builder =
                    StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), width)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                            .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                            .setIncludePad(textView.getIncludeFontPadding())
                            .setBreakStrategy(textView.getBreakStrategy())
                            .setHyphenationFrequency(textView.getHyphenationFrequency())
                            .setMaxLines(Integer.MAX_VALUE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Justification mode is set only on API 26 and above, where TextView exposes it.
                builder.setJustificationMode(textView.getJustificationMode());
            }
            return builder.build();
        } else {
            // The older constructor passes the view's ellipsize setting, with an ellipsized width
            // equal to the layout width.
            return new StaticLayout(text, 0, text.length(), textView.getPaint(), width,
                    Layout.Alignment.ALIGN_NORMAL,
                    textView.getLineSpacingMultiplier(),
                    textView.getLineSpacingExtra(),
                    textView.getIncludeFontPadding(),
                    textView.getEllipsize(),
                    width);
        }
    }
}
