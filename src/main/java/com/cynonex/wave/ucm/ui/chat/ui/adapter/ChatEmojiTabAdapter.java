/*
 * Renders the tabs above the emoji reply list. A tab whose value is "all" shows the localized all
 * label with no icon. Any other value is looked up in EmojiUtil's map from value to drawable and
 * shown as that emoji next to the bean's count. The indicator under a tab is visible only while
 * the bean is checked, and clicks go to the base class by position.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.bean.ChatEmojiTabBean;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wavesdk.R;

import java.util.List;

public class ChatEmojiTabAdapter extends ChatBaseAdapter<ChatEmojiTabBean> {
    public ChatEmojiTabAdapter(Context mContext,
            List<ChatEmojiTabBean> mData) {
        super(mContext, mData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new EmojiTabViewHolder(mInflater.inflate(R.layout.item_emoji_tab, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChatEmojiTabBean bean = mData.get(position);
        EmojiTabViewHolder viewHolder = (EmojiTabViewHolder) holder;

        // The check calls equals on the literal, so a null tab value goes to the emoji branch
        // instead of throwing.
        if ("all".equals(bean.getTabValue())) {
            viewHolder.tabNameTv.setText(mContext.getString(R.string.chat_all));
            viewHolder.tabEmojiIv.setVisibility(View.GONE);
        } else {
            Integer val = EmojiUtil.getEmojiRes().get(bean.getTabValue());
            // An unknown tab value clears the icon, so a recycled view does not keep the previous
            // tab's emoji.
            if (val != null) viewHolder.tabEmojiIv.setImageResource(val);
            else viewHolder.tabEmojiIv.setImageDrawable(null);

            // Visibility is set in both branches because a recycled view may come from the "all"
            // tab, where the icon was hidden.
            viewHolder.tabEmojiIv.setVisibility(View.VISIBLE);
            viewHolder.tabNameTv.setText(String.valueOf(bean.getCount()));
        }

        viewHolder.tabIndicate.setVisibility(bean.isChecked() ? View.VISIBLE : View.GONE);

        viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
    }

    static class EmojiTabViewHolder extends RecyclerView.ViewHolder {
        TextView tabNameTv; //tab name
        View tabIndicate; //tab active indicate col view
        ImageView tabEmojiIv;

        public EmojiTabViewHolder(@NonNull View itemView) {
            super(itemView);

            tabNameTv = itemView.findViewById(R.id.tv_tab_name);
            tabIndicate = itemView.findViewById(R.id.iv_tab_indicate);
            tabEmojiIv = itemView.findViewById(R.id.iv_tab_emoji);
        }
    }
}
