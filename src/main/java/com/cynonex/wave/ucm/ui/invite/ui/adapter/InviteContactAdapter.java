/*
 * Turns a mixed list of invite candidates (system phone contacts, chat sessions and contact
 * accounts) into rows of one layout, choosing how to fill each row by the item's runtime type. A
 * full bind first resets every optional view and click listener, because holders are recycled
 * between item types. A type-specific handler then turns on only what that type needs, and the
 * checkbox image is set last from InviteComponent's selection state. A bind with payloads
 * refreshes only the status icon or the checkbox. Search mode, keyword, match ranges, multi-choice
 * and the divider row are read from fields set on the base adapter.
 */
package com.cynonex.wave.ucm.ui.invite.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.HighlightHelper;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.List;

/**
 * 多选联系人 && 选择联系人
 */
public class InviteContactAdapter<T> extends InviteContactBaseAdapter<T> {

    public InviteContactAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout, and the bind step alone decides
        // which parts are visible.
        return new ContactViewHolder(mInflater.inflate(R.layout.item_invite_contact_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Guards payload binds that arrive for a position the data list no longer holds. Without
        // it, mData.get would throw.
        if (position >= getItemCount()) {
            L.w(TAG, "the index %d array out of bounds data size !!! ", position);
            return;
        }

        // With no payload, the call goes to the base RecyclerView implementation, which does a
        // full bind through the two-argument onBindViewHolder below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // The status payload touches accounts only, since they are the only rows that show a
            // status icon. Both payload strings may arrive together, and each one found is
            // applied.
            if (payloads.contains("notify_status_changed")) {
                T obj = mData.get(position);
                if (obj instanceof UCMContactAccount) {
                    UCMContactAccount account = (UCMContactAccount) obj;
                    ((ContactViewHolder) holder).contactStatus
                        .setImageResource(ContactHelper.statusRes(mContext, account));
                }
            }
            // The checkbox payload applies to every item type. It redraws only the image and
            // leaves its visibility alone.
            if (payloads.contains("notify_status_checked")) {
                T obj = mData.get(position);
                ((ContactViewHolder) holder).contactCheckBox
                    .setImageResource(InviteComponent.newInstance().checkBoxRes(obj));
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Resets to a neutral state: no extra avatars, no next button, no listeners, no status, no
        // end drawable. The extension stays visible and the checkbox is shown only in multi-choice
        // mode. Leftovers from a recycled row of another type cannot show through.
        T obj = mData.get(position);

        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        contactHolder.contactCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        contactHolder.contactNext.setVisibility(View.GONE);
        contactHolder.combinedMultiView.setVisibility(View.GONE);
        contactHolder.ivAvatar.setVisibility(View.GONE);
        contactHolder.contactExtensionTv.setVisibility(View.VISIBLE);
        contactHolder.contactContent.setOnClickListener(null);
        contactHolder.contactNextBtn.setOnClickListener(null);
        contactHolder.itemView.setOnClickListener(null);
        contactHolder.contactStatus.setVisibility(View.GONE);
        contactHolder.contactNameTv.setCompoundDrawablesRelative(null, null, null, null);

        // Items of any other type keep this reset state and receive only the checkbox image below.
        if (obj instanceof UCMContactInfo) {         //system 联系人
            handlePhoneContact(contactHolder, position, obj);
        } else if (obj instanceof IMSession) {        //频道
            handleSession(contactHolder, position, obj);
        } else if (obj instanceof UCMContactAccount) {      // account 信息
            handleAccount(contactHolder, position, obj);
        }

        // Runs after the handler so the checkbox always matches InviteComponent's current
        // selection for this item.
        contactHolder.contactCheckBox.setImageResource(InviteComponent.newInstance().checkBoxRes(obj));
    }

    /**
     * Account rows put the work status inside the name text, so the separate work-status view is
     * hidden. The extension is highlighted through HighlightHelper with keyword(), which is empty
     * outside search mode.
     */
    private void handleAccount(ContactViewHolder holder, int position, T obj) {
        UCMContactAccount account = (UCMContactAccount) obj;
        holder.contactCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        holder.contactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        holder.contactStatus.setImageResource(ContactHelper.statusRes(mContext, account));
        holder.contactStatus.setVisibility(View.VISIBLE);
        String fullName = ContactHelper.fullName(mContext, account);
        boolean isMe = ContactHelper.isMe(account);
        String workStatus = ContactHelper.getWorkStatus(mContext, account);
        // isMe wraps the name with the localized "me" text, and a non-empty work status is
        // appended in grey (see getContactName in the base adapter).
        holder.contactNameTv.setText(getContactName(fullName, workStatus, isMe));
        holder.contactExtensionTv
            .setText(HighlightHelper.getExtension(mContext, account, keyword(), matchRangeMap, false));
        holder.contactWorkStatusTv.setVisibility(View.GONE);
        holder.contactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        holder.contactAvatar.setVisibility(View.VISIBLE);
        // The choose flag follows isMultiChoice, so in single-choice mode a disabled account can
        // still pass the disable check in OnChoiceItemClickImpl.
        holder.contactContent.setOnClickListener(new OnChoiceItemClickImpl(position, isMultiChoice, mData.get(position)));
        // Only the row whose position equals dividerIndex shows its divider. The default of -1
        // matches no row.
        holder.contactDivider.setVisibility(dividerIndex == position ? View.VISIBLE : View.GONE);
        // Sets the account's label drawable at the end of the name. The reset in the full bind
        // clears it again for other types.
        holder.contactNameTv.setCompoundDrawablesRelative(null, null, ContactHelper.labelDrawable(mContext, account), null);
    }

    /**
     * A session already in InviteComponent's selected sessions counts as disabled here. Its next
     * button is dimmed to 0.4 alpha and gets no listener, but the row body stays clickable.
     */
    private void handleSession(ContactViewHolder holder, int position, T obj) {
        IMSession session = (IMSession) obj;
        String title = session.getGroupName();
        // Looks up the session id in InviteComponent's selected sessions to decide whether this
        // row counts as disabled.
        boolean isDisabled = InviteComponent.newInstance().getSelectedSessions().contains(session.getSessionId());

        if (isSearchMode) {
            // In search mode the title goes through getContactName with no work status, so it gets
            // keyword or match-range highlighting.
            holder.contactNameTv.setText(getContactName(title, ""));
        } else {
            holder.contactNameTv.setText(title);
        }
        // The extension line shows the group's member count from SessionCache, formatted into the
        // chat_group_members_size string.
        holder.contactExtensionTv.setText(String.format(mContext.getString(R.string.chat_group_members_size),
            SessionCache.newCache().getGroupMembersListSize(session.getSessionId())));

        // Draws the combined group avatar, and the single-avatar views are hidden.
        holder.combinedMultiView.drawCombined(newCombinedFactory(session));
        holder.contactDivider.setVisibility(dividerIndex == position ? View.VISIBLE : View.GONE);
        holder.combinedMultiView.setVisibility(View.VISIBLE);
        holder.contactAvatar.setVisibility(View.GONE);
        holder.ivAvatar.setVisibility(View.GONE);
        holder.contactStatus.setVisibility(View.GONE);
        holder.contactWorkStatusTv.setVisibility(View.GONE);

        holder.contactNext.setVisibility(View.VISIBLE);
        // The next button passes choose=false, so OnChoiceItemClickImpl skips its disable check
        // and the listener receives isChecked=false, which sets it apart from a tap on the row
        // body.
        holder.contactNextBtn.setOnClickListener(isDisabled ? null
            : new OnChoiceItemClickImpl(position, false, mData.get(position)));
        holder.contactContent.setOnClickListener(new OnChoiceItemClickImpl(position, isMultiChoice, mData.get(position)));
        holder.contactNextBtn.setAlpha(isDisabled ? 0.4f : 1f);
    }

    /**
     * Phone contacts use the phone number as the extension line and carry no status or label.
     */
    private void handlePhoneContact(ContactViewHolder contactHolder, int position, T obj) {
        UCMContactInfo contactInfo = (UCMContactInfo) obj;
        String extension = contactInfo.getPhoneNumber();
        String fullName = ContactHelper.contactsName(contactInfo);

        if (isSearchMode) {
            contactHolder.contactNameTv.setText(getContactName(fullName, ""));
            // In search mode the number is also passed through getContactName, so a keyword match
            // in the digits is highlighted. The match-range lookup is keyed by the number text
            // itself.
            contactHolder.contactExtensionTv.setText(getContactName(extension, ""));
        } else {
            contactHolder.contactNameTv.setText(fullName);
            contactHolder.contactExtensionTv.setText(extension);
        }

        // An empty or null number hides the extension line rather than leaving a blank line.
        contactHolder.contactExtensionTv.setVisibility(TextUtils.isEmpty(extension) ? View.GONE : View.VISIBLE);
        contactHolder.contactAvatar.setVisibility(View.VISIBLE);
        contactHolder.ivAvatar.setVisibility(View.GONE);
        contactHolder.combinedMultiView.setVisibility(View.GONE);
        contactHolder.contactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, contactInfo));
        contactHolder.contactDivider.setVisibility(dividerIndex == position ? View.VISIBLE : View.GONE);
        // choose is always true for phone contacts, whatever the multi-choice setting, so the
        // disable check in OnChoiceItemClickImpl always applies to them.
        contactHolder.contactContent.setOnClickListener(new OnChoiceItemClickImpl(position, true, mData.get(position)));
    }

    /**
     * Caches views from item_invite_contact_chat once per holder. The fields are package-private
     * so the adapter writes to them directly during binding.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        ImageView contactCheckBox;
        AvatarView contactAvatar;
        AvatarStatusView contactStatus;
        TextView contactNameTv;
        TextView contactExtensionTv;
        TextView contactWorkStatusTv;
        View contactDivider;
        ImageView ivAvatar;
        CombinedView combinedMultiView;
        View contactContent;
        View contactNext;
        ImageButton contactNextBtn;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            contactCheckBox = itemView.findViewById(R.id.iv_check_box);
            contactAvatar = itemView.findViewById(R.id.iv_contact_avatar);
            contactStatus = itemView.findViewById(R.id.iv_contact_status);
            contactNameTv = itemView.findViewById(R.id.tv_contact_name);
            contactExtensionTv = itemView.findViewById(R.id.tv_contact_extension);
            contactWorkStatusTv = itemView.findViewById(R.id.tv_contact_work_status);
            contactDivider = itemView.findViewById(R.id.view_contact_divider);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            combinedMultiView = itemView.findViewById(R.id.combinedAvatar);
            contactContent = itemView.findViewById(R.id.layout_content);
            contactNext = itemView.findViewById(R.id.layout_next);
            contactNextBtn = itemView.findViewById(R.id.session_btn_next);
        }
    }
}
