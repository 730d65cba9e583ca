/*
 * Shows a larger preview of an emoji, with its image and character text, over the view that was
 * pressed. Each show call resets the text to 14 sp and shrinks it to fit a width taken from a
 * dimension resource. It then measures the inflated layout with no size limit and places the popup
 * centred on the anchor with their bottom edges lined up. The popup takes touches, closes when
 * touched outside and does not take focus, so the back key stays with the window underneath.
 */
package com.cynonex.wave.ucm.ui.chat.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.wave.chat.R;
import com.cynonex.wave.ucm.ui.chat.bean.EmojiBean;
import com.cynonex.wave.ucm.ui.chat.util.L;

public class EmojiPopup extends PopupWindow {

    public static final String TAG = "ChatEmojiPopupWindow";

    public static final float DEFAULT_SIZE = 14f;
    public static final float DEFAULT_MIN_SIZE = 10f;

    Context mContext;
    ImageView emojiIv;
    TextView emojiTv;
    int measureHeight;
    int measureWidth;

    /**
     * Current text size in sp; show resets it because autoTextSize only ever lowers it.
     */
    float textSize = DEFAULT_SIZE;
    int maxTextWidth;

    int[] location = new int[2];

    View convertView;

    public EmojiPopup(Context context) {
        super(context);
        mContext = context;

        convertView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_big_emoji, null);

        setContentView(convertView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Sets a background drawable so that touching outside can close the popup.
        setBackgroundDrawable(new BitmapDrawable());
        // 设置可触发
        setTouchable(true);
        // 设置可获得焦点，影响返回键的捕获
        setFocusable(false);
        setOutsideTouchable(true);
        emojiIv = convertView.findViewById(R.id.emoji_iv);
        emojiTv = convertView.findViewById(R.id.emoji_tv);
        // Widest the character text may be before autoTextSize shrinks it.
        maxTextWidth = (int) mContext.getResources().getDimension(R.dimen.margin_44);
    }

    public void show(View anchor, EmojiBean emojiBean) {
        textSize = DEFAULT_SIZE;
        emojiTv.setTextSize(DEFAULT_SIZE);

        emojiIv.setImageResource(emojiBean.getEmojiRes());
        emojiTv.setText(emojiBean.getEmojiChar());

        autoTextSize(emojiBean.getEmojiChar());
        // A spec of 0 means UNSPECIFIED for both sides, so the layout reports its natural size for
        // the new content.
        convertView.measure(0, 0);
        measureHeight = convertView.getMeasuredHeight();
        measureWidth = convertView.getMeasuredWidth();
        int viewHeight = anchor.getMeasuredHeight();
        int viewWidth = anchor.getMeasuredWidth();
        anchor.getLocationInWindow(location);
        L.d(TAG, "x: %d, y: %d, measureHeight: %d, viewHeight: %d, viewWidth: %d",
                location[0], location[1], measureHeight, viewHeight, viewWidth);
        // Lifts the popup by how much taller it is than the anchor, lining up their bottoms:
        // anchor at y=500 with height 100 and a popup of height 300 gives y=300 and a bottom at
        // 600.
        int y = location[1] - (measureHeight - viewHeight);
        // Centres horizontally: anchor at x=200 with width 100 and a popup of width 160 gives 200
        // - 30 = 170.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - (measureWidth - viewWidth) / 2, y);
    }

    private void autoTextSize(String c) {
        int measureWidth = (int) emojiTv.getPaint().measureText(c);
        L.d(TAG, "maxTextWidth: %d, measureText: %d", maxTextWidth, measureWidth);
        // Steps of 2 from 14 allow at most two shrinks, 14 to 12 to 10. At 10 the loop stops even
        // if the text is still wider than maxTextWidth.
        while (measureWidth > maxTextWidth && textSize > DEFAULT_MIN_SIZE) {
            textSize -= 2;
            emojiTv.setTextSize(textSize);
            measureWidth = (int) emojiTv.getPaint().measureText(c);
            L.d(TAG, "maxTextWidth: %d, measureText: %d", maxTextWidth, measureWidth);
        }

        L.d(TAG, "textSize: %f", textSize);
    }
}
