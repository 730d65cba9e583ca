/*
 * A small borderless popup that previews one emoji as an image and its character, placed over an
 * anchor view. show fills both views, shrinks the text until it fits a fixed width, measures the
 * content, and places the popup bottom-aligned and horizontally centred on the anchor. The text
 * size is kept in a field that show resets, because one instance can be shown again and again.
 */
package com.cynonex.wave.ucm.ui.chat.ui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.wave.ucm.ui.chat.bean.EmojiBean;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

public class ChatEmojiPopupWindow extends PopupWindow {
    public static final String TAG = "ChatEmojiPopupWindow";

    View convertView;
    Activity mActivity;
    ImageView emojiIv;
    TextView emojiTv;
    int[] location = new int[2];
    int measureHeight;
    int measureWidth;
    /**
     * Width limit in pixels for the emoji text, read from the margin_44 dimension.
     */
    int maxTextWidth;

    public static final float DEFAULT_SIZE = 14.0f;
    public static final float DEFAULT_MIN_SIZE = 10.0f;
    float textSize = DEFAULT_SIZE;

    public ChatEmojiPopupWindow(Activity activity) {
        super(activity);
        this.mActivity = activity;
        convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_chat_big_emoji, null);
        setContentView(convertView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The non-null background, together with outside-touchable, lets a touch outside the popup
        // dismiss it, while not being focusable leaves focus with the window underneath.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);
        emojiIv = convertView.findViewById(R.id.emoji_iv);
        emojiTv = convertView.findViewById(R.id.emoji_tv);
        maxTextWidth = (int) mActivity.getResources().getDimension(R.dimen.margin_44);
    }

    /**
     * The anchor must already be measured. Example: anchor at (100, 500) sized 40×40 and a popup
     * of 80×120 give y = 500 − 80 = 420 and x = 100 − 20 = 80, so both bottoms sit at 540 and both
     * centres at x = 120.
     */
    public void show(View dismissView, EmojiBean emojiBean) {
        textSize = DEFAULT_SIZE;
        emojiTv.setTextSize(DEFAULT_SIZE);
        emojiIv.setImageResource(emojiBean.getEmojiRes());
        emojiTv.setText(emojiBean.getEmojiChar());
        autoTextSize(emojiBean.getEmojiChar());
        convertView.measure(0, 0);
        measureHeight = convertView.getMeasuredHeight();
        measureWidth = convertView.getMeasuredWidth();
        int viewHeight = dismissView.getMeasuredHeight();
        int viewWidth = dismissView.getMeasuredWidth();
        dismissView.getLocationInWindow(location);
        L.d(TAG, "x: %d, y: %d, measureHeight: %d, viewHeight: %d, viewWidth: %d", location[0], location[1], measureHeight, viewHeight, viewWidth);
        int y = location[1] - (measureHeight - viewHeight);
        int x = location[0] - (measureWidth - viewWidth) / 2;
        this.showAtLocation(dismissView, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Steps the size down by 2sp from 14 until the measured width fits or 10sp is reached (14 → 12
     * → 10), so there are at most two shrinks. Text that is still too wide stays at 10sp.
     */
    private void autoTextSize(String text) {
        Paint paint = emojiTv.getPaint();
        int measureText = (int) paint.measureText(text);
        L.d(TAG, "maxTextWidth: %d, measureText: %d", maxTextWidth, measureText);
        while (measureText > maxTextWidth) {
            if (textSize <= DEFAULT_MIN_SIZE) {
                break;
            }
            textSize = textSize - 2.0f;
            emojiTv.setTextSize(textSize);
            paint = emojiTv.getPaint();
            measureText = (int) paint.measureText(text);
            L.d(TAG, "maxTextWidth: %d, measureText: %d", maxTextWidth, measureText);
        }
        L.d(TAG, "textSize: %f", textSize);
    }
}
