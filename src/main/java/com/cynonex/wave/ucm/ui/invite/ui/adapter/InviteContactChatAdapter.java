/*
 * Holds a generic RecyclerView adapter for the invite-contact list that inflates the
 * item_department_account row for every view type and wraps it in a contact holder. The nested
 * holder finds the row's check box, avatar, presence status, name, extension, work status, divider
 * and combined avatar views once, when it is built.
 */
package com.cynonex.wave.ucm.ui.invite.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.CombinedMultiView;
import com.cynonex.wave.ucm.ui.contact.department.adapter.UCMDepartmentAdapter;
import com.cynonex.wavesdk.R;

import java.util.List;

/**
 * T is the item type, passed through to InviteContactBaseAdapter along with the context and list,
 * and mInflater used below comes from that base class.
 */
public class InviteContactChatAdapter<T> extends InviteContactBaseAdapter<T> {

    public InviteContactChatAdapter(Context mContext, List<T> mList) {
        super(mContext, mList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder built here is the one declared in UCMDepartmentAdapter. Inflation passes
        // parent so the row gets its layout params, but false so RecyclerView attaches the row
        // itself.
        return new UCMDepartmentAdapter.ContactViewHolder(mInflater.inflate(R.layout.item_department_account, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Each child view is looked up once, here, so a bind can reuse the fields. Any id the inflated
     * layout lacks leaves its field null.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder{

        ImageView contactCheckBox;
        AvatarView contactAvatar;
        AvatarStatusView contactStatus;
        TextView contactNameTv;

        TextView contactExtensionTv;

        TextView contactWorkStatusTv;
        View contactDivider;
        CombinedMultiView sessionAvatar;

        public ContactViewHolder(View itemView) {
            super(itemView);
            contactCheckBox = itemView.findViewById(R.id.iv_check_box);
            contactAvatar = itemView.findViewById(R.id.iv_contact_avatar);

            contactStatus = itemView.findViewById(R.id.iv_contact_status);
            contactNameTv = itemView.findViewById(R.id.tv_contact_name);

            contactExtensionTv = itemView.findViewById(R.id.tv_contact_extension);
            contactWorkStatusTv = itemView.findViewById(R.id.tv_contact_work_status);
            contactDivider = itemView.findViewById(R.id.view_contact_divider);
            sessionAvatar = itemView.findViewById(R.id.combinedAvatar);
        }
    }
}
