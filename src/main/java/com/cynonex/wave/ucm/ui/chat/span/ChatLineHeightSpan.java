package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Paint;
import android.text.style.LineHeightSpan;

import com.cynonex.im.sdk.entity.BroadcastAssistantEntity;

/**
 * Extra space between the lines of a broadcast notice's body, so several paragraphs read apart.
 */
public class ChatLineHeightSpan implements LineHeightSpan {

    private static final float LINE_SPACING_DP = 4f;

    private final int mExtra;

    /**
     * The notice is taken for its body; every notice gets the same spacing.
     */
    public ChatLineHeightSpan(Context context, BroadcastAssistantEntity entity) {
        mExtra = Math.round(LINE_SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        fm.descent += mExtra;
        fm.bottom += mExtra;
    }
}
