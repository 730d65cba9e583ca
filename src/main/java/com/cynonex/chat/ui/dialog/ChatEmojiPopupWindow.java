/*
 * Shows a small non-focusable popup with an emoji image and its text over a view, bottom-aligned
 * with that view and centred across it. The constructor inflates the layout once and reads the
 * width limit. Each show call first resets the text size and lets autoTextSize shrink it, then
 * measures the content and places the popup.
 */
package com.cynonex.chat.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.chat.bean.EmojiBean;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.util.L;

public class ChatEmojiPopupWindow extends PopupWindow {
    public static final String TAG = "ChatEmojiPopupWindow";
    /**
     * Reused buffer for the parent's window coordinates, rewritten on each show.
     */
    int[] location = new int[2];

    int measureHeight;
    int measureWidth;
    View convertView;
    ImageView emojiIv;
    TextView emojiTv;
    Activity mActivity;
    /**
     * Widest text width allowed, in pixels, taken from the margin_44 dimension.
     */
    int maxTextWidth;
    public static final float DEFAULT_SIZE = 14f;
    public static final float DEFAULT_MIN_SIZE = 10f;
    float textSize = DEFAULT_SIZE;

    public ChatEmojiPopupWindow(Activity context) {
        super(context);
        this.mActivity = context;
        convertView = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_chat_big_emoji, null);
        setContentView(convertView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(true);

        emojiIv = convertView.findViewById(R.id.emoji_iv);
        emojiTv = convertView.findViewById(R.id.emoji_tv);
        maxTextWidth = (int) (mActivity.getResources().getDimension(com.cynonex.ucm.R.dimen.margin_44));
    }

    public void show(View parent, EmojiBean bean) {
        // Reset before measuring so a long label from an earlier show does not leave the text
        // small.
        textSize = DEFAULT_SIZE;
        emojiTv.setTextSize(DEFAULT_SIZE);
        emojiIv.setImageResource(bean.getEmojiRes());
        emojiTv.setText(bean.getEmojiChar());
        autoTextSize(bean.getEmojiChar());

        convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        measureHeight = convertView.getMeasuredHeight();
        measureWidth = convertView.getMeasuredWidth();
        int viewHeight = parent.getMeasuredHeight();
        int viewWidth = parent.getMeasuredWidth();
        parent.getLocationInWindow(location);
        L.d(TAG, "x: %d, y: %d, measureHeight: %d, viewHeight: %d, viewWidth: %d", location[0], location[1], measureHeight, viewHeight, viewWidth);
        // Moves the popup up by its extra height so its bottom edge lines up with the parent's
        // bottom edge.
        int y = location[1] - (measureHeight - viewHeight);
        // Centres horizontally. For example, a parent at x=100 that is 60 wide and a popup 100
        // wide give x = 100 - 40/2 = 80.
        showAtLocation(parent, Gravity.NO_GRAVITY, location[0] - (measureWidth - viewWidth) / 2, y);
    }

    private void autoTextSize(String text) {
        int measureText = (int) emojiTv.getPaint().measureText(text);
        L.d(TAG, "maxTextWidth: %d, measureText: %d", maxTextWidth, measureText);
        // Steps down by 2 from 14 while the text is too wide. Since the loop needs a size above
        // 10, the sizes tried are 12 and then 10, so the text never gets smaller than 10 even if
        // it still overflows.
        while (measureText > maxTextWidth && textSize > DEFAULT_MIN_SIZE) {
            textSize -= 2;
            emojiTv.setTextSize(textSize);
            measureText = (int) emojiTv.getPaint().measureText(text);
            L.d(TAG, "maxTextWidth: %d, measureText: %d", maxTextWidth, measureText);
        }
        L.d(TAG, "textSize: %f", textSize);
    }
}
