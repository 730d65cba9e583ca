/*
 * Binds the list of selected phone contacts to rows of the item_invite_contact_selected layout,
 * taking the data list, inflater and context from InviteContactBaseAdapter. Each bind picks a
 * photo or a generated text avatar, decides whether the name or the number is the main label, and
 * wires the row's delete button to an OnItemClickImpl that holds that row's position. Clicks reach
 * the caller only through the listener set with setOnItemClickListener.
 */
package com.cynonex.wave.ucm.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.GlideHelper;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.ui.adapter.InviteContactBaseAdapter;
import com.cynonex.wavesdk.R;

import java.util.List;

public class PhoneContactsSelectedAdapter extends InviteContactBaseAdapter<UCMContactInfo> {
    /**
     * Receives delete-button clicks; while it is null, OnItemClickImpl drops every click.
     */
    OnItemClickListener onItemClickListener;

    public PhoneContactsSelectedAdapter(Context context, List<UCMContactInfo> data) {
        super(context, data);
    }

    public void setOnItemClickListener(PhoneContactsSelectedAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the row's child views once per inflated row so binds skip repeated findViewById
     * calls; onBindViewHolder casts every holder to this type, so onCreateViewHolder must keep
     * creating it.
     */
    public static class ContactsViewHolder extends RecyclerView.ViewHolder {
        CombinedView avatarCombined;
        AvatarView avatarView;
        ImageView     avatarIv;
        AvatarStatusView avatarStatusView;
        TextView contactNameTv;
        TextView contactExtensionTv;
        ImageView ivEmailTag;
        View ivTag;
        ImageButton deleteButton;
        ImageButton editButton;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            avatarCombined = itemView.findViewById(R.id.combinedAvatar);
            avatarView = itemView.findViewById(R.id.iv_contact_avatar);
            avatarIv = itemView.findViewById(R.id.iv_avatar);
            avatarStatusView = itemView.findViewById(R.id.iv_contact_status);
            contactNameTv = itemView.findViewById(R.id.tv_contact_name);
            contactExtensionTv = itemView.findViewById(R.id.tv_contact_extension);
            ivEmailTag = itemView.findViewById(R.id.iv_email_tag);
            ivTag = itemView.findViewById(R.id.iv_tag);
            deleteButton = itemView.findViewById(R.id.ib_delete);
            editButton = itemView.findViewById(R.id.ib_email_edit);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhoneContactsSelectedAdapter.ContactsViewHolder(
                mInflater.inflate(R.layout.item_invite_contact_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UCMContactInfo item = mData.get(position);
        ContactsViewHolder contactsViewHolder = (ContactsViewHolder) holder;
        String nickName = ContactHelper.contactsName(item);
        String remoteUri = item.getPhoneNumber();
        String remoteUrl = item.getPhotoFilePath();

        // The two avatar views are exclusive: an empty photo path shows the text avatar and hides
        // the image, and any non-empty path does the reverse.
        contactsViewHolder.avatarView.setVisibility(TextUtils.isEmpty(remoteUrl) ? View.VISIBLE : View.GONE);
        contactsViewHolder.avatarIv.setVisibility(TextUtils.isEmpty(remoteUrl) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(remoteUrl)) {
            // The text avatar is derived from the contact name, falling back to the phone number
            // when the name is empty.
            AvatarView.Config avatarConfig = new AvatarView.Config(
                    ContactHelper.avatarImageRes(mContext, TextUtils.isEmpty(nickName) ? remoteUri : nickName),
                    "");
            contactsViewHolder.avatarView.setTextAvatar(avatarConfig);
        } else {
          GlideHelper.getInstance().loadContactAvatar(contactsViewHolder.avatarIv, remoteUrl);
        }

        // With a name, the name is the title and the number goes on the second line, hidden when
        // empty; without a name, the number becomes the title and the second line is hidden. Each
        // branch sets visibility explicitly because a recycled row still carries the previous
        // contact's state.
        if (!TextUtils.isEmpty(nickName)) {
            contactsViewHolder.contactNameTv.setText(nickName);
            contactsViewHolder.contactExtensionTv.setText(remoteUri);
            contactsViewHolder.contactExtensionTv.setVisibility(TextUtils.isEmpty(remoteUri) ?
                    View.GONE : View.VISIBLE);
        } else {
            contactsViewHolder.contactNameTv.setText(remoteUri);
            contactsViewHolder.contactExtensionTv.setVisibility(View.GONE);
        }

        // A new listener is created on each bind and keeps the position passed to this bind rather
        // than reading the holder's position at click time.
        contactsViewHolder.deleteButton.setOnClickListener(new PhoneContactsSelectedAdapter.OnItemClickImpl(position));
        // The email tag is hidden for every row of this adapter.
        contactsViewHolder.ivEmailTag.setVisibility(View.GONE);
    }

    public class OnItemClickImpl implements View.OnClickListener {
        int position;
        public OnItemClickImpl(int position) {
            this.position = position;
        }

        /**
         * Forwards the clicked view and the stored position; nothing happens if no listener has
         * been set.
         */
        public void onClick(View view) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position);
            }

        }
    }
}
