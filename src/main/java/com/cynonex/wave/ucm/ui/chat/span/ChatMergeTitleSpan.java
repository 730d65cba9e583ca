package com.cynonex.wave.ucm.ui.chat.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;

/**
 * Title of a merged (forwarded chat history) message. When the whole title is too wide for its
 * bubble, the names in it are shortened with an ellipsis and the rest of the title is kept.
 */
public class ChatMergeTitleSpan extends ReplacementSpan {

    /** Share of the screen a bubble can take when neither its width nor a limit is known. */
    private static final float DEFAULT_WIDTH_RATIO = 0.6f;

    private final View mView;
    private final String mFirstName;
    private final String mSecondName;
    private final int mMaxWidth;

    public ChatMergeTitleSpan(View view, String title) {
        this(view, title, null, 0);
    }

    public ChatMergeTitleSpan(View view, String firstName, String secondName) {
        this(view, firstName, secondName, 0);
    }

    public ChatMergeTitleSpan(View view, String title, int maxWidth) {
        this(view, title, null, maxWidth);
    }

    public ChatMergeTitleSpan(View view, String firstName, String secondName, int maxWidth) {
        mView = view;
        mFirstName = firstName == null ? "" : firstName;
        mSecondName = secondName;
        mMaxWidth = maxWidth;
    }

    private int availableWidth() {
        if (mMaxWidth > 0) {
            return mMaxWidth;
        }
        int width = mView.getWidth() - mView.getPaddingLeft() - mView.getPaddingRight();
        if (width > 0) {
            return width;
        }
        return (int) (mView.getResources().getDisplayMetrics().widthPixels * DEFAULT_WIDTH_RATIO);
    }

    private String title(String first, String second) {
        Context context = mView.getContext();
        return second == null ? ChatHelper.getMergeMessageTitle(context, first)
                : ChatHelper.getMergeMessageTitle(context, first, second);
    }

    private String fittedTitle(Paint paint) {
        String full = title(mFirstName, mSecondName);
        int available = availableWidth();
        if (paint.measureText(full) <= available) {
            return full;
        }
        TextPaint textPaint = paint instanceof TextPaint ? (TextPaint) paint : new TextPaint(paint);
        float fixed = paint.measureText(title("", mSecondName == null ? null : ""));
        float room = Math.max(0, available - fixed);
        if (mSecondName == null) {
            return title(TextUtils.ellipsize(mFirstName, textPaint, room, TextUtils.TruncateAt.END).toString(), null);
        }
        float half = room / 2;
        return title(TextUtils.ellipsize(mFirstName, textPaint, half, TextUtils.TruncateAt.END).toString(),
                TextUtils.ellipsize(mSecondName, textPaint, half, TextUtils.TruncateAt.END).toString());
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return (int) Math.ceil(paint.measureText(fittedTitle(paint)));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        canvas.drawText(fittedTitle(paint), x, y, paint);
    }
}
