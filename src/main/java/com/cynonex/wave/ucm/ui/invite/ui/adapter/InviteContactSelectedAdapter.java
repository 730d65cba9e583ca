/*
 * Adapter for a RecyclerView list of invitees already picked, drawing each row from an InviteBean
 * according to its numeric type: a chat session, a department, a bare email, a phone contact, a
 * directory account, or a mixed item holding either an account or a contact. Every row uses one
 * layout: binding first hides all optional views, then the branch for the row's type reveals the
 * ones it needs. Remove and edit buttons report the row position to listeners set by the host. A
 * payload-based partial bind refreshes only the presence icon, and the setter flags change what
 * later binds show.
 */
package com.cynonex.wave.ucm.ui.invite.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.HighlightHelper;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.GlideHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.bean.InviteBean;
import com.cynonex.wave.ucm.ui.schedule.util.ScheduleHelper;
import com.cynonex.wavesdk.R;

import java.util.List;

public class InviteContactSelectedAdapter extends InviteContactBaseAdapter<InviteBean> {
    private OnItemRemoveClickListener onItemRemoveClickListener;
    private OnItemEditClickListener onItemEditClickListener;
    /**
     * When true, the edit button is shown by default and account rows that have an email show
     * their email tags; session, department and account rows hide the edit button anyway.
     */
    private boolean isEditEmail;
    /**
     * Defaults to true; when false, account names are shown without the work-status suffix.
     */
    private boolean isShowWorkStatus = true;
    /**
     * Only affects one-to-one session rows, which then get a highlighted extension line.
     */
    private boolean isForward;

    public InviteContactSelectedAdapter(Context context, List<InviteBean> list) {
        super(context, list);
    }

    public void setEditEmail(boolean editEmail) {
        // The setters only store the value and do not notify the adapter, so a change shows up on
        // rows bound after it.
        isEditEmail = editEmail;
    }

    public void setOnItemRemoveClickListener(OnItemRemoveClickListener onItemRemoveClickListener) {
        this.onItemRemoveClickListener = onItemRemoveClickListener;
    }

    public void setOnItemEditClickListener(OnItemEditClickListener onItemEditClickListener) {
        this.onItemEditClickListener = onItemEditClickListener;
    }

    public void setShowWorkStatus(boolean showWorkStatus) {
        isShowWorkStatus = showWorkStatus;
    }

    public void setForward(boolean forward) {
        isForward = forward;
    }

    public interface OnItemRemoveClickListener {
        /**
         * Receives the position captured when the row was last bound.
         */
        void onItemRemove(int position);
    }

    public interface OnItemEditClickListener {
        void onItemEdit(int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All item types share this one layout; onBindViewHolder decides which child views are
        // visible.
        return new ContactViewHolder(mInflater.inflate(R.layout.item_invite_contact_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderObj, int position, @NonNull List<Object> payloads) {
        // A position past the end of the data is skipped entirely rather than bound.
        if (position >= mData.size()) return;
        // With no payloads the whole row is rebound through the superclass.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holderObj, position, payloads);
            return;
        }
        // Only this payload does anything: the status icon is redrawn while name, avatar and
        // buttons stay as they are. Account rows (type 0) read status from the account; session
        // rows (type 4) only do so for one-to-one chats, since group rows have no status icon.
        // Other types ignore the payload.
        if (payloads.contains("notify_status_changed")) {
            InviteBean inviteBean = mData.get(position);
            ContactViewHolder contactViewHolder = (ContactViewHolder) holderObj;
            if (inviteBean.getType() == 0) {
                contactViewHolder.avatarStatusView.setImageResource(ContactHelper.statusRes(mContext, inviteBean.getAccount()));
            } else if (inviteBean.getType() == 4) {
                IMSession session = inviteBean.getSession();
                if (!ChatHelper.isChatGroup(session)) {
                    long accountId = ChatHelper.chatId(session);
                    contactViewHolder.avatarStatusView.setImageResource(ContactHelper.statusRes(mContext,accountId));
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderObj, int position) {
        // Holders are recycled, so every optional view is hidden and the name drawable cleared
        // first; otherwise an avatar or tag left from a row of another type would still show.
        ContactViewHolder holder = (ContactViewHolder) holderObj;
        holder.avatarView.setVisibility(View.GONE);
        holder.avatarCombined.setVisibility(View.GONE);
        holder.avatarIv.setVisibility(View.GONE);
        holder.avatarStatusView.setVisibility(View.GONE);
        holder.editButton.setVisibility(isEditEmail ? View.VISIBLE : View.GONE);
        holder.contactExtensionTv.setVisibility(View.GONE);
        holder.ivEmailTag.setVisibility(View.GONE);
        holder.ivTag.setVisibility(View.GONE);
        holder.contactNameTv.setCompoundDrawablesRelative(null, null, null, null);

        InviteBean inviteBean = mData.get(position);
        int type = inviteBean.getType();
        // Session row: combined avatar plus a second line. A group shows its name and member
        // count; a one-to-one chat shows the peer's name and presence.
        if (type == 4) {
            boolean isGroup = ChatHelper.isChatGroup(inviteBean.getSession());
            holder.editButton.setVisibility(View.GONE);
            holder.avatarCombined.setVisibility(View.VISIBLE);
            holder.contactExtensionTv.setVisibility(View.VISIBLE);
            holder.avatarCombined.drawCombined(newCombinedFactory(inviteBean.getSession()));
            holder.avatarStatusView.setVisibility(isGroup ? View.GONE : View.VISIBLE);
            if (isGroup) {
                holder.contactNameTv.setText(inviteBean.getSession().getGroupName());
                // The count is read from the session cache and formatted into the members string,
                // so a group of 5 gets that string filled with 5.
                int groupSize = SessionCache.newCache().getGroupMembersListSize(inviteBean.getSession().getSessionId());
                holder.contactExtensionTv.setText(String.format(mContext.getString(R.string.chat_group_members_size), groupSize));
            } else {
                long accountId = ChatHelper.chatId(inviteBean.getSession());
                // The account is looked up in the cache by chat id and may be null, in which case
                // the extension stays empty.
                UCMContactAccount contactAccount = ContactCache.newCache().getImAccounts().get(accountId);
                holder.contactNameTv.setText(ChatHelper.chatUsername(mContext, inviteBean.getSession()));
                // Cleared first so text from a recycled row does not remain when the forward
                // branch below does not run.
                holder.contactExtensionTv.setText("");
                holder.avatarStatusView.setImageResource(ContactHelper.statusRes(mContext, accountId));
                if (isForward && contactAccount != null) {
                    CharSequence extension = HighlightHelper.getExtension(mContext, contactAccount, keyword(), matchRangeMap, false);
                    holder.contactExtensionTv.setText(extension);
                }
            }
        } else if (type == 5) {
            // Department row: fixed organisation icon, department name, and the count of accounts
            // in that department as the second line.
            holder.editButton.setVisibility(View.GONE);
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.contactExtensionTv.setVisibility(View.VISIBLE);
            holder.avatarIv.setImageResource(R.mipmap.ic_contact_organize);
            holder.contactNameTv.setText(inviteBean.getDepartment().getName());
            final long departmentId = inviteBean.getDepartment().getId();
            holder.contactExtensionTv.setText(String.format(mContext.getString(R.string.chat_group_members_size), ContactHelper.getDepartmentAccountCount(departmentId)));
        } else if (type == 2) {
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.avatarIv.setImageResource(R.mipmap.ic_schedule_user_email);
            holder.contactNameTv.setText(inviteBean.getEmail().getEmail());
            holder.editButton.setImageResource(R.mipmap.ic_schedule_btn_edit_email);
        } else if (type == 1) {
            bindTypeContact(holder, inviteBean);
        } else if (type == 0) {
            bindTypeAccount(holder, inviteBean);
        } else if (type == 6) {
            // A mixed item prefers its account over its contact; if both are null, the row keeps
            // only the reset state and the buttons.
            if (inviteBean.getAccount() != null) {
                bindTypeAccount(holder, inviteBean);
            } else if (inviteBean.getContact() != null) {
                bindTypeContact(holder, inviteBean);
            }
        }

        // Items flagged as not removable get no delete button.
        holder.deleteButton.setVisibility(inviteBean.isCannotRemove() ? View.GONE : View.VISIBLE);
        // New listener objects are attached on every bind, each holding the position at this bind,
        // so callbacks stay correct only if rows are rebound after items shift.
        holder.deleteButton.setOnClickListener(new OnItemRemoveClickImpl(holder.getAdapterPosition()));
        holder.editButton.setOnClickListener(new OnItemEditClickImpl(holder.getAdapterPosition()));
    }

    private void bindTypeContact(ContactViewHolder holder, InviteBean item) {
        String editEmail = item.getEditEmail();
        UCMContactInfo contactInfo = item.getContact();
        if (TextUtils.isEmpty(editEmail)) editEmail = contactInfo.getEmail();
        boolean hasEmail = !TextUtils.isEmpty(editEmail);
        String username = ContactHelper.contactsName(contactInfo);
        String telNumber = contactInfo.getPhoneNumber();
        // The edit icon reflects the chosen email (add, edit, or error), and the email tag goes at
        // the end of the name.
        holder.editButton.setImageResource(getEmailImageRes(editEmail));
        Drawable emailDrawable = getEmailTag(hasEmail);
        holder.contactNameTv.setCompoundDrawablesRelative(null, null, emailDrawable, null);
        // With no photo path, a text avatar is built from the name, or from the phone number when
        // the name is empty; otherwise the photo is loaded from the file path.
        if (TextUtils.isEmpty(contactInfo.getPhotoFilePath())) {
            //no photo: text avatar
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarView.setTextAvatar(new AvatarView.Config(ContactHelper.avatarImageRes(mContext, TextUtils.isEmpty(username) ? telNumber : username), ""));
        } else {
            //has photo
            holder.avatarIv.setVisibility(View.VISIBLE);
            GlideHelper.getInstance().loadContactAvatar(holder.avatarIv, contactInfo.getPhotoFilePath());
        }

        // With no name, the phone number becomes the title and the extension line stays hidden
        // from the reset; with a name, the phone shows beneath only when non-empty.
        if (TextUtils.isEmpty(username)) {
            holder.contactNameTv.setText(telNumber);
        } else {
            holder.contactNameTv.setText(username);
            holder.contactExtensionTv.setText(telNumber);
            holder.contactExtensionTv.setVisibility(TextUtils.isEmpty(telNumber) ? View.GONE : View.VISIBLE);
        }
    }

    private void bindTypeAccount(ContactViewHolder holder, InviteBean item) {
        // Same email choice as for contacts: an edited address overrides the account's own.
        String email = item.getEditEmail();
        UCMContactAccount account = item.getAccount();
        if (TextUtils.isEmpty(email)) email = account.getEmail();
        boolean hasEmail = !TextUtils.isEmpty(email);
        boolean isLdap = ContactHelper.isLdap(account);
        holder.avatarView.setVisibility(View.VISIBLE);
        holder.contactExtensionTv.setVisibility(View.VISIBLE);

        AvatarView.Config config;
        // A mixed item whose line is a live chat gets a fixed live-chat icon avatar instead of the
        // account's; getLineInfo is dereferenced here, so type 6 items with an account need line
        // info.
        if (item.getType() == 6 && item.getLineInfo().isLiveChat()) {
            config = new AvatarView.Config();
            config.setAvatarArray(new Object[]{R.mipmap.livechat, -1, ""});
        } else {
            config = ContactHelper.avatarConfig(mContext, account);
        }
        holder.avatarView.setTextAvatar(config);

        holder.editButton.setImageResource(getEmailImageRes(email));
        // Email tags appear only when an email exists and edit mode is on.
        holder.ivEmailTag.setVisibility(hasEmail && isEditEmail ? View.VISIBLE : View.GONE);
        holder.ivTag.setVisibility(hasEmail && isEditEmail ? View.VISIBLE : View.GONE);
        SpannableStringBuilder builder = new SpannableStringBuilder(ContactHelper.fullName(mContext, account));
        String workStatus = ContactHelper.getWorkStatus(mContext, account);
        // The work status is appended after two spaces in grey at a smaller size, so "Alice"
        // becomes "Alice  In a meeting" with only the suffix restyled.
        if (!TextUtils.isEmpty(workStatus) && isShowWorkStatus) {
            // getDimension returns pixels, truncated here, and AbsoluteSizeSpan with one int
            // argument reads its size as pixels.
            int textSize = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
            SpannableString ss = new SpannableString(workStatus);
            ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_7C828A)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(textSize), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append("  ").append(ss);
        }

        holder.contactNameTv.setText(builder);
        // The second line is highlighted against the current search keyword and match ranges.
        CharSequence extension = HighlightHelper.getExtension(mContext, account, keyword(), matchRangeMap, false);
        holder.contactExtensionTv.setText(extension);
        // No presence is shown for LDAP, unknown, external or personal accounts; the icon resource
        // is still set for non-LDAP accounts even when hidden.
        holder.avatarStatusView.setVisibility(isLdap || ContactHelper.isUnknown(account) || ContactHelper.isExternal(account) || ContactHelper.isPersonal(account) ? View.GONE : View.VISIBLE);
        if (!isLdap) {
            holder.avatarStatusView.setImageResource(ContactHelper.statusRes(mContext, account));
        }
        // The label drawable replaces the name's end drawable, which the reset had cleared.
        holder.contactNameTv.setCompoundDrawablesRelative(null,null,ContactHelper.labelDrawable(mContext, account),null);
    }


    /**
     * get email drawable
     *
     * @param has true: has email
     * @return drawable
     */
    private Drawable getEmailTag(boolean has) {
        // Logs whether an email exists, then returns the tag drawable only in that case.
        L.d_debug("InviteContactBaseAdapter", "hasEmail: %b", has);
        Drawable drawable;
        if (has) {
            drawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_schedule_email_tag);
            if (drawable != null) {
                // setCompoundDrawablesRelative does not size drawables itself, so bounds must be
                // set to the intrinsic size or the tag would not be drawn.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        } else {
            drawable = null;
        }
        return drawable;
    }

    /**
     * get image res id
     *
     * @param email email string
     * @return image resource id
     */
    private int getEmailImageRes(String email) {
        // Three states: empty means add an email, a well-formed address means edit, and a
        // malformed one means the error icon.
        if (!TextUtils.isEmpty(email)) {
            return ScheduleHelper.checkEmailFormat(email) ? R.mipmap.ic_schedule_btn_edit_email : R.mipmap.ic_schedule_btn_edit_email_error;
        } else {
            return R.mipmap.ic_schedule_btn_add_email;
        }
    }

    /**
     * Forwards a delete tap with the position captured at bind; does nothing if no remove listener
     * is set.
     */
    private class OnItemRemoveClickImpl implements View.OnClickListener {
        int position;

        public OnItemRemoveClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (onItemRemoveClickListener != null) {
                onItemRemoveClickListener.onItemRemove(position);
            }
        }
    }

    /**
     * Same pattern as removal, forwarding edit taps to the edit listener when one is set.
     */
    private class OnItemEditClickImpl implements View.OnClickListener {
        int position;

        public OnItemEditClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (onItemEditClickListener != null) {
                onItemEditClickListener.onItemEdit(position);
            }
        }
    }

    /**
     * Looks up the row's child views once by id so binding does not search the view tree again.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        CombinedView avatarCombined;
        AvatarView avatarView;
        ImageView avatarIv;
        AvatarStatusView avatarStatusView;
        TextView contactNameTv;
        TextView contactExtensionTv;
        ImageView ivEmailTag;
        View ivTag;
        ImageButton deleteButton;
        ImageButton editButton;

        public ContactViewHolder(View rootView) {
            super(rootView);
            avatarCombined = rootView.findViewById(R.id.combinedAvatar);
            avatarView = rootView.findViewById(R.id.iv_contact_avatar);
            avatarIv = rootView.findViewById(R.id.iv_avatar);
            avatarStatusView = rootView.findViewById(R.id.iv_contact_status);
            contactNameTv = rootView.findViewById(R.id.tv_contact_name);
            contactExtensionTv = rootView.findViewById(R.id.tv_contact_extension);
            ivEmailTag = rootView.findViewById(R.id.iv_email_tag);
            ivTag = rootView.findViewById(R.id.iv_tag);
            deleteButton = rootView.findViewById(R.id.ib_delete);
            editButton = rootView.findViewById(R.id.ib_email_edit);
        }
    }
}
