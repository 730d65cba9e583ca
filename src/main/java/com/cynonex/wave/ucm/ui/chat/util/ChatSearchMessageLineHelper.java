/*
 * Builds the text shown for a chat search hit. It styles @-mentions and emoji, trims the front of
 * a long message so the text around the keyword fits in MAX_LINE lines, then colours every keyword
 * match. getResult drives the steps. handlerEllipsis measures candidate texts with
 * EllipsizeTextView's StaticLayout, using the TextView and width given to the constructor. Trimmed
 * text starts with an ellipsis character and is cut only at emoji boundaries.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.ui.chat.span.ChatMsgEmojiSpan;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wave.ucm.ui.view.EllipsizeTextView;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatSearchMessageLineHelper {
    /**
     * 搜索结果最多显示的行数
     */
    public static final int MAX_LINE = 2;

    private final Context mContext;
    private final TextView mTextview;
    private final int mWidth;
    private final String mKeyword;

    /**
     * width is the layout width used for every measurement, so it must match the width the
     * TextView draws at.
     */
    public ChatSearchMessageLineHelper(TextView tv, int width, String keyword) {
        mContext = tv.getContext();
        mTextview = tv;
        mWidth = width;
        mKeyword = keyword;
    }

    private int getLineCount(CharSequence msg) {
        return getLayout(msg).getLineCount();
    }

    private StaticLayout getLayout(CharSequence msg) {
        return EllipsizeTextView.getStaticLayout(mTextview, msg, mWidth);
    }

    public CharSequence getResult(String msg) {
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);
        MessageHelper.matchAtMessage(mContext, 0,
                builder, TextSpannedFactory.newFactory().newTextAtStyle(Color.WHITE));
        SpannableStringBuilder ssb = handlerEllipsis(builder);
        // Highlighting runs last because trimming rebuilds the text, so match offsets are taken
        // from the final string.
        return highlightKeyword(mContext, ssb, mKeyword);
    }

    private SpannableStringBuilder handlerEllipsis(SpannableStringBuilder builder) {
        MessageHelper.matchEmoji(mContext, builder, true);
        // Emoji span ranges are kept as (start, end) points so a cut offset that falls inside an
        // emoji can be moved to that emoji's end.
        ChatMsgEmojiSpan[] spans = builder.getSpans(0, builder.length(), ChatMsgEmojiSpan.class);
        List<Point> positions = new ArrayList<>();
        for (ChatMsgEmojiSpan span : spans) {
            Point point = new Point(builder.getSpanStart(span), builder.getSpanEnd(span));
            positions.add(point);
        }
        String msg = builder.toString();
        // This search ignores case, as highlighting does; if the keyword is not found, start is -1
        // and getLineForOffset then gives line 0.
        int start = msg.toLowerCase(Locale.ENGLISH).indexOf(mKeyword.toLowerCase(Locale.ENGLISH));

        StaticLayout layout = getLayout(builder);
        // can be show in 2 line. unconcerned.
        if (layout.getLineCount() <= MAX_LINE) {
            return builder;
        }

        // Example: the keyword's line spans offsets 40 to 80, so middle is 60. A keyword at 50
        // gives a cut at 40 − 10 = 30, a keyword at 70 gives a cut at 50, and one at 60 cuts at
        // the line start.
        int line = layout.getLineForOffset(start);
        int lineStartOffset = layout.getLineStart(line);
        int middle = (lineStartOffset + layout.getLineEnd(line)) / 2;
        int end;
        if (start < middle) {
            end = lineStartOffset - (middle - start);
            // The cut falls back to the line start when it would go negative or when the line
            // begins right after a newline.
            if (end < 0 || (lineStartOffset - 1 >= 0 && "\n".equals(builder.subSequence(lineStartOffset - 1, lineStartOffset).toString()))) {
                end = lineStartOffset;
            }
        } else if (start > middle) {
            end = lineStartOffset + (start - middle);
        } else {
            end = lineStartOffset > 0 ? lineStartOffset : 0;
        }
        // A cut of 0 leaves the text untrimmed.
        if (end > 0) {
            for (Point point : positions) {
                if (end >= point.x && end < point.y) {
                    end = point.y;
                    break;
                }
            }
            String remain = msg.substring(end);
            SpannableStringBuilder ssb = new SpannableStringBuilder("\u2026" + remain);
            MessageHelper.matchEmoji(mContext, ssb, true);

            // If the trimmed text fits, the loop walks the cut back one character at a time and
            // keeps the last start that still fits, showing as much earlier text as possible. If
            // no earlier start overflows, the whole message is kept behind the ellipsis.
            if (getLineCount(ssb) <= MAX_LINE) {
                remain = msg;
                for (int i = end - 1; i > 0; i--) {
                    String remain_ = msg.substring(i);
                    SpannableStringBuilder ssb_ = new SpannableStringBuilder("\u2026" + remain_);
                    MessageHelper.matchEmoji(mContext, ssb_, true);
                    if (getLineCount(ssb_) > MAX_LINE) {
                        // 多观察一位
                        int index = i + 1;
                        for (Point point : positions) {
                            if (index >= point.x && index < point.y) {
                                index = point.y;
                                break;
                            }
                        }
                        remain = msg.substring(index);
                        break;
                    }
                }

                builder = new SpannableStringBuilder("\u2026" + remain);
                MessageHelper.matchEmoji(mContext, builder, true);
            } else {
                // The first trimmed text already exceeds MAX_LINE lines, so it is used as is.
                builder = ssb;
            }
        }
        return builder;
    }

    /**
     * 将关键字仲关键色
     */
    private static CharSequence highlightKeyword(Context context, SpannableStringBuilder spb, String key) {
        if (TextUtils.isEmpty(spb) || TextUtils.isEmpty(key)) return spb;

        String content = spb.toString().toLowerCase(Locale.ENGLISH);
        final String keyword = key.toLowerCase(Locale.ENGLISH);
        int start = 0;
        // Matching is case-insensitive under English lowercasing and resumes after each match, so
        // matches never overlap.
        while ((start = content.indexOf(keyword, start)) >= 0) {
            int end = Math.min((start + keyword.length()), content.length());
            int color = ActivityCompat.getColor(context, R.color.color_2286F0);
            spb.setSpan(new ForegroundColorSpan(color),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        return spb;
    }
}
