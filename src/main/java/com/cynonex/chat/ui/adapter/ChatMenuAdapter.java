/*
 * Draws the message popup menu, where each data item is an action code from 11 to 17 (copy,
 * forward, reply, edit, tags, delete, multi-select). allMenus turns a code into an index into the
 * label array menusRes and the two icon arrays. ChatMenuHelper decides whether the action is
 * enabled, which picks the text color and the normal or disabled icon.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.ui.R;
import com.cynonex.chat.util.ChatMenuHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话菜单列表adapter
 *
 */
public class ChatMenuAdapter extends ChatBaseAdapter<Integer> {

    /**
     * Index order must match allMenus and the chat_popup_menu string array, because all three are
     * read with the same index.
     */
    public static final int[] imageRes = {
                    R.mipmap.ic_popup_menu_copy, R.mipmap.ic_popup_menu_forward,
                    R.mipmap.ic_popup_menu_reply, R.mipmap.ic_popup_menu_edit,
                    R.mipmap.ic_popup_menu_tags, R.mipmap.ic_popup_menu_delete, R.mipmap.ic_popup_menu_multiselect
            };
    /**
     * Disabled icons in the same order as imageRes.
     */
    public static final int[] imageDisRes = {
            R.mipmap.ic_popup_menu_copy_dis, R.mipmap.ic_popup_menu_forward_dis,
            R.mipmap.ic_popup_menu_replay_dis, R.mipmap.ic_popup_menu_edit_dis,
            R.mipmap.ic_popup_menu_tags_dis, R.mipmap.ic_popup_menu_delete_dis, R.mipmap.ic_popup_menu_multiselect_dis
    };
    protected String[] menusRes;

    /**
     * Position in this list is the shared index; for example code 13 sits at index 2, giving the
     * reply label and reply icons.
     */
    protected ArrayList<Integer> allMenus = new ArrayList<>();


    public ChatMenuAdapter(Context context, List<Integer> list) {
        super(context, list);

        menusRes = context.getResources().getStringArray(R.array.chat_popup_menu);

        // menu types: copy, forward, reply, edit, tags, delete, multi-select
        allMenus.add(11);
        allMenus.add(12);
        allMenus.add(13);
        allMenus.add(14);
        allMenus.add(15);
        allMenus.add(16);
        allMenus.add(17);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_popup_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Integer type = mData.get(position);
        // Every code in mData must be in allMenus: indexOf returns -1 otherwise, and that index
        // cannot be used on the arrays below.
        int pos = allMenus.indexOf(type);
        boolean isActive = ChatMenuHelper.newInstance().isMenuAble(type);
        MenuViewHolder viewHolder = (MenuViewHolder) holder;
        viewHolder.tvItem.setText(menusRes[pos]);
        viewHolder.tvItem.setTextColor(ActivityCompat.getColor(mContext, isActive ? com.cynonex.ucm.R.color.white : R.color.color_66FFFFFF));
        Drawable drawable = ActivityCompat.getDrawable(mContext, isActive ? imageRes[pos] : imageDisRes[pos]);
        if (drawable != null) {
            // setCompoundDrawablesRelative uses the drawable's own bounds, so they are set to its
            // intrinsic size here, or the icon would not be drawn at its proper size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // The icon goes in the top slot, stacked above the label.
        viewHolder.tvItem.setCompoundDrawablesRelative(null, drawable, null, null);
        viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));

    }

    private static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem;

        public MenuViewHolder(View itemView) {
            super(itemView);

            this.tvItem = itemView.findViewById(R.id.tv_name);
        }

    }
}
