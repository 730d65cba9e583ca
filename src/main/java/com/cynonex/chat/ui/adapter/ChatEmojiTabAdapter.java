/*
 * Shows the filter tabs for emoji reactions. A tab whose value is "all" shows the localized
 * chat_all label with no icon. Any other tab shows its count, with an icon at the start edge when
 * its value is one of the six emoji codes in mEmojiMap. The checked flag on each bean shows or
 * hides the indicator under the tab. Clicks go to a handler holding the bound position.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.ChatEmojiTabBean;
import com.cynonex.chat.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatEmojiTabAdapter extends ChatBaseAdapter<ChatEmojiTabBean> {

    /**
     * Matches tab values against bracketed codes such as "[smile]". Lookup is an exact,
     * case-sensitive string match.
     */
    Map<String, Integer> mEmojiMap;

    {
        // An instance initializer runs before the constructor body, so each adapter builds its own
        // map before any bind.
        mEmojiMap = new HashMap<>();
        mEmojiMap.put("[smile]", R.mipmap.emoji_smile_dialog);
        mEmojiMap.put("[like]", R.mipmap.emoji_like_dialog);
        mEmojiMap.put("[bigheart]", R.mipmap.emoji_heart_dialog);
        mEmojiMap.put("[ok]", R.mipmap.emoji_ok_dialog);
        mEmojiMap.put("[fearful]", R.mipmap.emoji_fearful_dialog);
        mEmojiMap.put("[sad]", R.mipmap.emoji_sad_dialog);
    }

    public ChatEmojiTabAdapter(Context context, List<ChatEmojiTabBean> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatEmojiTabBean chatEmojiTabBean = mData.get(position);

        EmojiTabViewHolder emojiTabViewHolder = (EmojiTabViewHolder) holder;

        // Putting the literal first means a null tab value goes to the else branch. There
        // HashMap.get(null) finds no icon, and only the count is shown.
        if("all".equals(chatEmojiTabBean.getTabValue())) {
            emojiTabViewHolder.tabNameTv.setText(mContext.getString(R.string.chat_all));
            // Clears any icon a recycled view may still carry from an emoji tab.
            emojiTabViewHolder.tabNameTv.setCompoundDrawablesRelative(null, null, null, null);
        } else {
            // 处理Emoji图标大小
            Integer resId = mEmojiMap.get(chatEmojiTabBean.getTabValue());
            if(resId != null) {
                Drawable drawable = ActivityCompat.getDrawable(mContext, resId);
                if(drawable != null) {
                    // setCompoundDrawablesRelative draws a drawable using the bounds it already
                    // has. Without setBounds the icon would have empty bounds, so here it is sized
                    // to its intrinsic width and height.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                emojiTabViewHolder.tabNameTv.setCompoundDrawablesRelative(drawable, null, null, null);
            } else {
                emojiTabViewHolder.tabNameTv.setCompoundDrawablesRelative(null, null, null, null);
            }
            // The count is shown even when the tab value has no mapped icon, in which case any
            // previous icon on a recycled view is cleared.
            emojiTabViewHolder.tabNameTv.setText(String.valueOf(chatEmojiTabBean.getCount()));
        }

        // GONE also removes the indicator's space from the layout, not just its visibility.
        emojiTabViewHolder.tabIndicate.setVisibility(chatEmojiTabBean.isChecked() ? View.VISIBLE : View.GONE);

        emojiTabViewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmojiTabViewHolder(mInflater.inflate(R.layout.item_emoji_tab, parent, false));
    }

    static class EmojiTabViewHolder extends RecyclerView.ViewHolder {

        TextView tabNameTv;
        View tabIndicate;

        public EmojiTabViewHolder(View itemView) {
            super(itemView);

            tabNameTv = itemView.findViewById(R.id.tv_tab_name);
            tabIndicate = itemView.findViewById(R.id.iv_tab_indicate);
        }
    }
}
