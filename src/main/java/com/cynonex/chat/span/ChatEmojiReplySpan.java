/*
 * Draws an emoji reply as a rounded pill holding the emoji bitmap followed by the rest of the
 * source text. Colors are chosen once in the constructor from the selected state, whether the
 * message is from the current user and its message type. getSize sets the line height and caches
 * the pill width in mSpanWidth, which draw reads, so getSize must run first. mSource is expected
 * to start with mEmoji, since both methods take its tail after mEmoji's length.
 */
package com.cynonex.chat.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.im.sdk.entity.HistoryMsg;

public class ChatEmojiReplySpan extends ReplacementSpan {

    public static final String TAG = "ChatEmojiReplySpan";

    RectF mRect = new RectF();
    Rect mTextRect = new Rect();
    int position, mSpanWidth;
    boolean isFromMe;
    int mEmojiWidth, mEmojiHeight, mBackgroundColor, mTextColor;
    float mRadius, margin;
    Bitmap mEmojiBitmap;
    String mEmoji;
    String mSource;
    public ChatEmojiReplySpan(Context context, String emoji, String source, int textPadding, boolean isSelected, boolean isFromMe, HistoryMsg.MessageItem item) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.position = textPadding;
        this.mSource = source;
        this.mEmoji = emoji;
        mEmojiBitmap = EmojiUtil.matcherBitmap(context, EmojiUtil.getEmojiRes(emoji));
        mEmojiWidth = mEmojiBitmap.getWidth();
        mEmojiHeight = mEmojiBitmap.getHeight();
        this.isFromMe = isFromMe;
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, displayMetrics);
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        // Messages from the current user use the first color pair unless their type is 2; all
        // others use the second pair. The text color depends only on isSelected.
        if(isFromMe && 2 != item.getMsgType()) {
            mBackgroundColor = isSelected ? ActivityCompat.getColor(context, R.color.color_95CBFF) : ActivityCompat.getColor(context, R.color.color_BFD7F0);
        } else {
            mBackgroundColor = isSelected ? ActivityCompat.getColor(context, R.color.color_D7EAFF) : ActivityCompat.getColor(context, R.color.color_EDEFF2);
        }
        mTextColor = isSelected ? ActivityCompat.getColor(context, R.color.color_333333) : ActivityCompat.getColor(context, R.color.color_7C828A);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, @IntRange(from = 0) int start,
                       @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fm) {
        if(fm != null) {
            // The line rises by the bitmap height plus two margins above the baseline and has
            // nothing below it.
            fm.ascent = -(mEmojiHeight + (int) (margin * 2));
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // Width is worked out once and kept, and later calls return it even with another paint.
        // Example: margin 4 px, a 40 px emoji and a 10 px tail give 40 + 10 + 4 * 10 = 90; with no
        // tail the width is 40 + 32 = 72.
        if(mSpanWidth == 0) {
            mSpanWidth = mEmojiWidth;
            if(mEmoji.length() < mSource.length()) {
                mSpanWidth = mSpanWidth + (int)(paint.measureText(mSource.substring(mEmoji.length())));
                // margin is cut to whole pixels before the multiply here, unlike in the branch
                // below.
                mSpanWidth = mSpanWidth + (int)margin * 10;
            } else {
                mSpanWidth = (int)(mSpanWidth + margin * 8);
            }
        }
        return mSpanWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start,
                     @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        mRect.top = top + margin ;
        mRect.left = x;
        // The pill ends two margins short of the span width, leaving a gap before the next span.
        mRect.right = x + mSpanWidth - margin * 2;
        mRect.bottom = bottom;

        // The layout's paint is shared with the rest of the text, so its color and fake bold are
        // saved here and put back at the end.
        int savedColor = paint.getColor();
        boolean savedFakeBold = paint.isFakeBoldText();

        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, mRadius, mRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(mEmojiBitmap, x + margin * 2, top + margin * 1.5f, paint);

        // The tail is read from the first place mSource appears in the whole text, skipping the
        // emoji's chars.
        int start_postion = text.toString().indexOf(mSource) + mEmoji.length();
        CharSequence charSequence = text.subSequence(start_postion, start_postion + mSource.length() - mEmoji.length());
        float startX = x + mEmojiWidth + margin * 4;
        // distance gives the offset from the font's vertical middle to its baseline, so the text
        // sits centered in the pill, one margin lower.
        float startY = top + mRect.height() / 2 + distance(paint, charSequence.toString()) + margin;
        paint.setColor(mTextColor);
        paint.setFakeBoldText(isFromMe);
        canvas.drawText(charSequence, 0, charSequence.length(), startX , startY, paint);
        paint.setColor(savedColor);
        paint.setFakeBoldText(savedFakeBold);
    }

    private float distance(Paint paint, String text) {
        float offset;
        paint.getTextBounds(text, 0, text.length(), mTextRect);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Example: font top -40 and bottom 10 give 50 / 2 - 10 = 15.
        offset = (metrics.bottom - metrics.top) / 2 - metrics.bottom;
        return offset;
    }
}
