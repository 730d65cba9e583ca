/*
 * Draws an emoji reply chip: a rounded background, the emoji bitmap, then the part of mSource
 * after the emoji (for example a count). getSize sets the line metrics to sit fully above the
 * baseline and stores the chip width in mSpanWidth on first use. draw reuses that width and finds
 * mSource inside the text to get the suffix to draw. The constructor picks colours from isFromMe,
 * isSender and the message type.
 */
package com.cynonex.wave.ucm.ui.chat.span;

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

import androidx.core.app.ActivityCompat;

import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;

public class ChatEmojiReplySpan extends ReplacementSpan {
    public static final String TAG = ChatEmojiReplySpan.class.getSimpleName();

    int position;
    int mSpanWidth;

    String mSource;
    /**
     * eg:👍
     */
    String mEmoji;
    float mRadius;
    float margin;
    int mEmojiWidth;
    int mEmojiHeight;
    int mBackgroundColor;
    int mTextColor;
    boolean isFromMe;
    Bitmap mEmojiBitmap;
    RectF mRect = new RectF();
    Rect mTextRect = new Rect();

    public ChatEmojiReplySpan(Context context, String emoji, String source,
                              int position, boolean isSender, boolean isFromMe, HistoryMsg.MessageItem messageItem) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.position = position;
        this.mSource = source;
        this.mEmoji = emoji;
        // The emoji bitmap is resolved once here. Its size drives both getSize and draw.
        mEmojiBitmap = EmojiUtil.matcherBitmap(context, EmojiUtil.getEmojiRes(mEmoji));
        mEmojiWidth = mEmojiBitmap.getWidth();
        mEmojiHeight = mEmojiBitmap.getHeight();
        this.isFromMe = isFromMe;
        // 13dp corner radius.
        byte radiusDp = 13;
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, metrics);
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        // Own messages whose type is not 2 use one background pair; all others use the second
        // pair. isSender picks the colour within the pair.
        if(isFromMe && 2!=messageItem.getMsgType()){
            mBackgroundColor = ActivityCompat.getColor(context, isSender ? R.color.color_95CBFF : R.color.color_BFD7F0);
        }else{
            mBackgroundColor = ActivityCompat.getColor(context, isSender ? R.color.color_D7EAFF : R.color.color_EDEFF2);
        }
        mTextColor = ActivityCompat.getColor(context, isSender ? R.color.color_emoji_reply_count : R.color.color_7C828A);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Ascent is the emoji height plus two margins and descent is 0, so the chip sits
            // entirely above the baseline.
            fm.ascent = -(mEmojiHeight + ((int) (margin * 2)));
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // The width is computed only once, so later calls return the cached value even with a
        // different paint.
        if (mSpanWidth == 0) {
            mSpanWidth = mEmojiWidth;
            if (mEmoji.length() < mSource.length()) {
                float textSize = paint.measureText(mSource.substring(mEmoji.length()));
                // Example with emoji 40px, margin 5.25px and suffix 20.5px: 40+20+5×10=110. With
                // no suffix: 40+(int)42=82.
                mSpanWidth += ((int) textSize) + ((int) margin)*10;
            } else {
                mSpanWidth += (int) (margin * 8);
            }
        }
        return mSpanWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        mRect.top = top + margin;
        mRect.left = x;
        // Leaves two margins of the reserved width unpainted at the right, as a gap before the
        // next span.
        mRect.right = x + mSpanWidth - margin*2;
        mRect.bottom = bottom;

        // The paint is shared, so its colour and fake-bold are saved here and restored after the
        // text is drawn.
        int savedColor = paint.getColor();
        boolean savedFakeBold = paint.isFakeBoldText();
        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, mRadius, mRadius, paint);

        paint.setColor(Color.WHITE);
        canvas.drawBitmap(mEmojiBitmap, x + margin * 2, top + margin * 1.5f, paint);

        // Searches the whole text for the first occurrence of mSource rather than using the span's
        // start. It skips the emoji by its char length, so a surrogate-pair emoji skips two chars.
        start = text.toString().indexOf(mSource) + mEmoji.length();
        end = start + mSource.length() - mEmoji.length();
        text = text.subSequence(start, end);

        float xPos = x + mEmojiWidth + margin * 4;
        // The text is placed right of the emoji with four margins of space. Vertically, the font
        // box is centred on the chip's middle and then shifted down one margin.
        float yPos = top + mRect.height() / 2f + distance(paint, text.toString()) + margin;

        paint.setColor(mTextColor);
        // Sets bold on the shared paint; colour and bold are restored after drawing.
        paint.setFakeBoldText(isFromMe);
        canvas.drawText(text, 0, text.length(), xPos, yPos, paint);
        paint.setColor(savedColor);
        paint.setFakeBoldText(savedFakeBold);
    }

    private float distance(Paint paint, String text) {
        paint.getTextBounds(text, 0, text.length(), mTextRect);
        float top = paint.getFontMetrics().top;
        float bottom = paint.getFontMetrics().bottom;
        // Returns the baseline offset that centres the font's top..bottom box on a point. Example:
        // top -50 and bottom 13 give -13+31.5=18.5.
        return -bottom + (bottom - top) / 2;
    }
}
