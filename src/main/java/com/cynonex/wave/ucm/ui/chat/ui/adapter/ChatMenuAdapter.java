/*
 * Fills a chat popup menu list in which each item is an integer menu type. The adapter looks up
 * that type's position in a fixed type list, and that position picks both the label from a string
 * array resource and the icon from imageRes. The item for type 22 has a count appended, taken from
 * the list given to setReadUserList. A partial bind with the payload "notify_message_read_status"
 * refreshes only that label.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMenuAdapter extends ChatBaseAdapter<Integer> {

    public static final  String TAG = "ChatMenuAdapter";

    /**
     * Indexed by a type's position in allMenus, not by the type value, so this array and allMenus
     * must stay the same length and order.
     */
    public static final  int[] imageRes = {
            R.mipmap.ic_popup_menu_copy,
            R.mipmap.ic_popup_menu_forward,
            R.mipmap.ic_popup_menu_reply,
            R.mipmap.ic_popup_menu_edit,
            R.mipmap.ic_popup_menu_tags,
            R.mipmap.ic_popup_menu_delete,
            R.mipmap.ic_popup_menu_multiselect,
            R.mipmap.ic_popup_menu_questionnaire_copy,
            R.mipmap.ic_popup_menu_questionnaire_fill_in,
            R.mipmap.ic_popup_menu_questionnaire_fill_in,
            R.mipmap.ic_popup_menu_message_favorite,
            R.mipmap.ic_popup_menu_message_read,
            R.mipmap.ic_popup_menu_message_fixed,
            R.mipmap.ic_popup_menu_message_reminder_later
    };
    protected ArrayList<Integer> allMenus = new ArrayList<>();
    protected String[] menusRes;

    private List<Long> mReadUserList;

    public ChatMenuAdapter(Context ctx, List<Integer> data) {
        super(ctx, data);
        // Labels are read once here and use the same indexes as imageRes.
        menusRes = ctx.getResources().getStringArray(R.array.chat_popup_menu);
        // menu types, in the order of imageRes and the chat_popup_menu array
        allMenus.add(11);
        allMenus.add(12);
        allMenus.add(13);
        allMenus.add(14);
        allMenus.add(15);
        allMenus.add(16);
        allMenus.add(17);
        allMenus.add(19);
        // Types 19 and 18 are out of numeric order, so type 19 resolves to index 7 and type 18 to
        // index 8.
        allMenus.add(18);
        allMenus.add(20);
        allMenus.add(21);
        allMenus.add(22);
        allMenus.add(23);
        allMenus.add(24);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(mInflater.inflate(R.layout.item_chat_popup_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        Integer menuType = mData.get(position);
        // mData must hold only types listed in allMenus, because indexOf returns -1 for any other
        // type and the array lookups below would then throw.
        int menuTypeRes = allMenus.indexOf(menuType);

        MenuViewHolder viewHolder = (MenuViewHolder) holder;

        viewHolder.tvItem.setText(menuName(menuType,menuTypeRes));
        viewHolder.tvItem.setTextColor(ActivityCompat.getColor(mContext, R.color.white));
        viewHolder.ivIcon.setImageResource(imageRes[menuTypeRes]);
        viewHolder.itemView.setOnClickListener(new ChatBaseAdapter.OnItemClickImpl(position));
    }

    private String menuName(int menu, int menuRes){

        String name = menusRes[menuRes];

        // read status menu shows the read count
        if(22 == menu){
            if (mReadUserList == null) {
                L.d(TAG, "message read status show read count, but mReadUserList is null");
            }
            // A list of 3 users gives "name (3)", and a null list gives "name (-)".
            name = name +  " (" + (mReadUserList == null ? "-" : mReadUserList.size()) + ")";
        }
        return name;
    }


    private static class MenuViewHolder extends RecyclerView.ViewHolder{

        TextView tvItem;
        ImageView ivIcon;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tv_name);
            ivIcon = itemView.findViewById(R.id.iv_icon);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {


        if(position > getItemCount()) {
            return;
        }

        // An empty payload list means a full rebind, which is handed to the superclass.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        }

        if(payloads.contains("notify_message_read_status")){

            Integer menuType = mData.get(position);
            int menuTypeRes = allMenus.indexOf(menuType);

            // Only the type 22 label depends on the read list, so any other item keeps its bound
            // text, icon and click listener.
            if(22 == menuType){
                ((MenuViewHolder) holder).tvItem.setText(menuName(menuType,menuTypeRes));
            }
        }

    }

    /**
     * The list is read only at bind time, so a change shows on screen once the item is rebound,
     * for example through the read-status payload.
     */
    public void setReadUserList(List<Long> readUserList){
        this.mReadUserList = readUserList;
    }
}
