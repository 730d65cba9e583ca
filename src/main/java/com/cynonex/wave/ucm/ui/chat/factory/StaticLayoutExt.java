/*
 * Builds text layouts with simple line breaking and no hyphenation. It also gives the outer
 * widths, in pixels, that message and pinned-message layouts are measured against.
 */
package com.cynonex.wave.ucm.ui.chat.factory;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;

public class StaticLayoutExt {

    private static final String TAG = "StaticLayoutExt";

    public static Layout makeStaticLayout(CharSequence text, TextPaint paint,
                                          int outerWidth, Layout.Alignment alignment,
                                          float multiplier, float extra, boolean includePad) {
        // Lays out the whole text, so text must not be null. setLineSpacing takes the additive
        // extra first and the multiplier second.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, outerWidth)
                .setAlignment(alignment)
                .setLineSpacing(extra, multiplier)
                .setBreakStrategy(StaticLayout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE)
                .setIncludePad(includePad);
        return builder.build();
    }

    public static Layout makeStaticLayout(CharSequence text, TextPaint paint, int outerWidth) {
        // Defaults are normal alignment, a line height multiplier of 1 with no extra spacing, and
        // padding included.
        return makeStaticLayout(text, paint,
                outerWidth, Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, true);
    }

    public static int pinnedMsgOuterWidth(Context context) {
        return ScreenUtils.dp2px(context, 128);
    }

    /**
     * Uses 168 dp when isFrom is true and button is set, 128 dp when isFrom is true without
     * button, and 148 dp otherwise, each converted to pixels.
     */
    public static int msgOuterWidth(Context context, HistoryMsg.MessageItem messageItem, boolean button) {
        return ScreenUtils.dp2px(context,
                ChatHelper.isFrom(messageItem.getSessionId(), messageItem.getFromToLong())
                        ? (button ? 168 : 128) : 148
        );
    }


}
