/*
 * Shows invite search results as one flat RecyclerView list built from typed groups in a fixed
 * order: SIP accounts followed by phone contacts, then group sessions, unknown accounts, and
 * meeting entries. Callers fill the lists through notifyDataSetChanged and setMeetingDataList.
 * getItem maps each flat position back to its group by subtracting the sizes of the groups before
 * it. When isAll and hasTab are both true, the account group and the session group are each cut to
 * MAX_ALL rows, and a group's first row can carry a title and a more link that reports its
 * position through OnSearchMoreClickListener. Binding resets every recycled row, then fills it
 * according to the item's type.
 */
package com.cynonex.wave.ucm.ui.invite.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.contact.component.HighlightHelper;
import com.cynonex.wave.ucm.enums.SearchContactMode;
import com.cynonex.wave.ucm.ui.call.meeting.MeetingData;
import com.cynonex.wave.ucm.ui.chat.listener.OnSearchMoreClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.search.Result;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getItemCount and getItem here read only the typed lists below, not the list passed to the
 * constructor.
 */
public class InviteContactSearchAdapter<T> extends InviteContactBaseAdapter<T> {

    /**
     * Accounts and phone contacts together form the first group. Accounts come first, so getItem
     * treats indices at or past accounts.size() as contacts.
     */
    private final List<UCMContactAccount> accounts = new ArrayList<>();
    /**
     * Listed after sessions and never capped by MAX_ALL.
     */
    private final List<UCMContactAccount> unknownAccounts = new ArrayList<>();
    private final List<IMSession> sessions = new ArrayList<>();
    private final List<UCMContactInfo> contacts = new ArrayList<>();
    /**
     * Survives notifyDataSetChanged and notifyEmptyData, which do not clear it; only
     * setMeetingDataList replaces it.
     */
    private final List<MeetingData> mMeetingDataList = new ArrayList<>();
    private boolean isForward;
    @SearchContactMode
    private int mode;
    /**
     * Together with hasTab, this turns on the summary view, where each of the first two groups
     * shows at most MAX_ALL rows with a title and a more link. Both flags start true.
     */
    private boolean isAll = true;
    private boolean hasTab = true;
    /**
     * Row cap per group in the summary view. With 2 accounts and 4 contacts, the first group shows
     * 3 rows and the more link shows 6.
     */
    public static final int MAX_ALL = 3;
    /**
     * Group titles by index: 0 for accounts and contacts, 1 for sessions, 2 for unknown accounts.
     */
    String[] subTitles;

    private OnSearchMoreClickListener onSearchMoreClickListener;

    public void setOnSearchMoreClickListener(OnSearchMoreClickListener listener) {
        this.onSearchMoreClickListener = listener;
    }

    public InviteContactSearchAdapter(Context context, List<T> list) {
        super(context, list);
        // Reading subTitleArray[2] requires the chat_search_tabs array to have at least three
        // entries.
        String[] subTitleArray = mContext.getResources().getStringArray(R.array.chat_search_tabs);
        subTitles = new String[]{mContext.getResources().getString(R.string.invite_contacts), subTitleArray[2], mContext.getResources().getString(R.string.contact_search_unknown),};
    }

    @Override
    public int getItemCount() {
        // Uses the capped sizes, so the summary view takes at most 3 + 3 rows from the first two
        // groups. Unknown accounts and meetings are always added in full.
        return getAccountSize() + getSessionSize() + unknownAccounts.size() + mMeetingDataList.size();
    }

    /**
     * Walks the groups in order, subtracting each group's shown size. Example in the summary view
     * with 2 accounts, 5 contacts, 4 sessions and 1 unknown account: the account size is 3 and the
     * session size is 3. Position 2 gives contacts[0], position 4 gives sessions[1], and position
     * 6 gives the unknown account. Returns null past the end.
     */
    public Object getItem(int position) {
        if (position < getAccountSize()) {
            if (position < accounts.size()) {
                return accounts.get(position);
            } else {
                return contacts.get(position - accounts.size());
            }
        } else if (position - getAccountSize() < getSessionSize()) {
            return sessions.get(position - getAccountSize());
        } else if (position - getAccountSize() - getSessionSize() < unknownAccounts.size()) {
            return unknownAccounts.get(position - getAccountSize() - getSessionSize());
        } else if (position - getAccountSize() - getSessionSize() - unknownAccounts.size() < mMeetingDataList.size()) {
            return mMeetingDataList.get(position - getAccountSize() - getSessionSize() - unknownAccounts.size());
        }
        return null;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same layout; each handle method shows or hides the parts it
        // needs.
        View itemView = mInflater.inflate(R.layout.item_invite_contact_chat, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Guards against a partial bind that arrives after the lists have shrunk; the row is left
        // as it was.
        if (position >= getItemCount()) {
            L.w("InviteContactBaseAdapter", "the index %d array out of bounds data size !!! ", position);
            return;
        }
        // An empty payload list means a full rebind through the superclass. The two string
        // payloads refresh only the status icon or the check box image, without rebinding the rest
        // of the row.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else if (payloads.contains("notify_status_changed")) {
            Object startContact = getItem(position);
            // The status refresh applies only to account rows; other rows keep their current icon.
            if (!(startContact instanceof UCMContactAccount)) {
                return;
            }
            UCMContactAccount account = (UCMContactAccount) startContact;
            ((ContactViewHolder) holder).contactStatus.setImageResource(ContactHelper.statusRes(mContext, account));
        } else if (payloads.contains("notify_status_checked")) {
            Object startContact = getItem(position);
            ((ContactViewHolder) holder).contactCheckBox.setImageResource(InviteComponent.newInstance().checkBoxRes(startContact));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are recycled, so every optional view and listener is reset first. The handle
        // methods then turn back on only what their item type needs.
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        contactViewHolder.contactCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        contactViewHolder.contactNext.setVisibility(View.GONE);
        contactViewHolder.combinedMultiView.setVisibility(View.GONE);
        contactViewHolder.ivAvatar.setVisibility(View.GONE);
        contactViewHolder.contactContent.setOnClickListener(null);
        contactViewHolder.contactNextBtn.setOnClickListener(null);
        contactViewHolder.itemView.setOnClickListener(null);
        contactViewHolder.contactStatus.setVisibility(View.GONE);
        contactViewHolder.contactNameTv.setCompoundDrawablesRelative(null, null, null, null);
        Object item = getItem(position);
        // The more link can appear only on a row that also shows a group title.
        boolean showType = showType(position);
        boolean showMore = false;
        if (showType) {
            showMore = showMore(position);
        }
        contactViewHolder.moreView.setVisibility(showType ? View.VISIBLE : View.GONE);

        contactViewHolder.tvType.setText(getType(showType, position));
        contactViewHolder.tvMore.setVisibility(showMore ? View.VISIBLE : View.GONE);
        // The count is the full, uncapped size of the group: accounts plus contacts on row 0 when
        // that group is not empty, otherwise the session count.
        contactViewHolder.tvMore.setText(String.format(mContext.getString(R.string.chat_search_more), showType && position == 0 && getAccountSize() > 0 ? accounts.size() + contacts.size() : sessions.size()));
        // The item's runtime type picks the handle method. A null item from getItem matches none
        // of them and leaves the reset row.
        if (item instanceof UCMContactInfo) {
            handlePhoneContact(contactViewHolder, position, item);
        } else if (item instanceof IMSession) {
            handleSession(contactViewHolder, position, item);
        } else if (item instanceof UCMContactAccount) {
            handleAccount(contactViewHolder, position, item);
        } else if (item instanceof MeetingData) {
            handleMeetingData(contactViewHolder, position, item);
        }

        // In the summary or transfer view, the divider marks each titled row. Otherwise only row 0
        // gets one, and only when tabs are shown.
        if (isAll || mode == SearchContactMode.TRANSFER) {
            contactViewHolder.contactDivider.setVisibility(showType ? View.VISIBLE : View.GONE);
        } else {
            contactViewHolder.contactDivider.setVisibility(hasTab && position == 0 ? View.VISIBLE : View.GONE);
        }
        contactViewHolder.contactCheckBox.setImageResource(InviteComponent.newInstance().checkBoxRes(item));
        // The listener keeps the position from this bind and passes it to the more callback.
        contactViewHolder.tvMore.setOnClickListener(new OnItemMoreClickListenerImpl(position));
    }

    /**
     * Picks a row's title from its position alone; the showType argument is not read, and callers
     * hide the title when showType is false. Row 0 gets the first non-empty group's title, the
     * first session row gets title 1, and the row right after the sessions gets title 2. Example
     * with account size 3 and session size 2: row 3 gets the sessions title, row 5 the unknown
     * title, and other rows an empty string.
     */
    private String getType(boolean showType, int position) {
        String res = "";
        if (position == 0) {
            if (getAccountSize() > 0) {
                res = subTitles[0];
            } else if (getSessionSize() > 0) {
                res = subTitles[1];
            } else {
                res = subTitles[2];
            }
        } else if (position - getAccountSize() < getSessionSize()) {
            if (position - getAccountSize() == 0) {
                res = subTitles[1];
            }
        } else {
            if (position - getAccountSize() - getSessionSize() == 0) {
                res = subTitles[2];
            }
        }
        return res;
    }

    private void handleAccount(ContactViewHolder holder, int position, Object item) {
        // The status icon is first set and shown, then hidden again for external, LDAP, unknown
        // and personal accounts. The extension text is highlighted with the current keyword and
        // matchRangeMap, and the extension is hidden for unknown accounts.
        UCMContactAccount account = (UCMContactAccount) item;
        holder.contactCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        holder.contactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        holder.contactStatus.setImageResource(ContactHelper.statusRes(mContext, account));
        holder.contactStatus.setVisibility(View.VISIBLE);
        String fullName = ContactHelper.fullName(mContext, account);
        boolean isMe = ContactHelper.isMe(account);
        String workStatus = ContactHelper.getWorkStatus(mContext, account);
        holder.contactNameTv.setText(getContactName(fullName, workStatus, isMe));
        holder.contactExtensionTv.setText(HighlightHelper.getExtension(mContext, account, keyword(), matchRangeMap, false));
        holder.contactWorkStatusTv.setVisibility(View.GONE);
        holder.contactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
        holder.contactAvatar.setVisibility(View.VISIBLE);
        // The choice flag follows isMultiChoice here, while the content click of sessions, phone
        // contacts and meetings passes true.
        holder.contactContent.setOnClickListener(new OnChoiceItemClickImpl(position, isMultiChoice, item));
        holder.contactStatus.setVisibility(ContactHelper.isExternal(account) || ContactHelper.isLdap(account) || ContactHelper.isUnknown(account) || ContactHelper.isPersonal(account) ? View.GONE : View.VISIBLE);
        holder.contactExtensionTv.setVisibility(!ContactHelper.isUnknown(account) ? View.VISIBLE : View.GONE);
        holder.contactNameTv.setCompoundDrawablesRelative(null, null, ContactHelper.labelDrawable(mContext, account), null);
    }

    private void handleSession(ContactViewHolder holder, int position, Object item) {
        IMSession session = (IMSession) item;
        String sessionName = session.getGroupName();
        // A session already in InviteComponent's selection gets a dimmed next button with no
        // listener, so tapping it does nothing.
        boolean isSelected = InviteComponent.newInstance().getSelectedSessions().contains(session.getSessionId());
        if (isSearchMode) {
            holder.contactNameTv.setText(getContactName(sessionName, ""));
        } else {
            holder.contactNameTv.setText(sessionName);
        }
        // The member count comes from SessionCache by session id, not from the session object.
        holder.contactExtensionTv.setText(String.format(mContext.getString(R.string.chat_group_members_size), SessionCache.newCache().getGroupMembersListSize(session.getSessionId())));
        holder.contactExtensionTv.setVisibility(View.VISIBLE);
        holder.combinedMultiView.drawCombined(newCombinedFactory(session));
        holder.combinedMultiView.setVisibility(View.VISIBLE);
        holder.contactAvatar.setVisibility(View.GONE);
        holder.ivAvatar.setVisibility(View.GONE);
        holder.contactStatus.setVisibility(View.GONE);
        holder.contactWorkStatusTv.setVisibility(View.GONE);
        // The next arrow is hidden when the adapter is used for forwarding.
        holder.contactNext.setVisibility(isForward ? View.GONE : View.VISIBLE);
        holder.contactNextBtn.setOnClickListener(isSelected ? null : new OnChoiceItemClickImpl(position, false, item));
        holder.contactContent.setOnClickListener(new OnChoiceItemClickImpl(position, true, item));
        holder.contactNextBtn.setAlpha(isSelected ? 0.4f : 1.0f);
    }

    private void handlePhoneContact(ContactViewHolder holder, int position, Object item) {
        UCMContactInfo phoneContact = (UCMContactInfo) item;
        // The phone number fills the extension line, which is hidden when the number is null or
        // empty.
        String extension = phoneContact.getPhoneNumber();
        String name = ContactHelper.contactsName(phoneContact);
        if (isSearchMode) {
            holder.contactNameTv.setText(getContactName(name, ""));
            holder.contactExtensionTv.setText(getContactName(extension, ""));
        } else {
            holder.contactNameTv.setText(name);
            holder.contactExtensionTv.setText(extension);
        }
        holder.contactExtensionTv.setVisibility(TextUtils.isEmpty(extension) ? View.GONE : View.VISIBLE);
        holder.contactAvatar.setVisibility(View.VISIBLE);
        holder.ivAvatar.setVisibility(View.GONE);
        holder.combinedMultiView.setVisibility(View.GONE);
        holder.contactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, phoneContact));
        holder.contactContent.setOnClickListener(new OnChoiceItemClickImpl(position, true, item));
    }

    private void handleMeetingData(ContactViewHolder holder, int position, Object item) {
        MeetingData data = (MeetingData) item;
        String extension = data.getNumber();
        holder.contactNameTv.setText(mContext.getString(R.string.video_meeting));
        holder.contactExtensionTv.setText(getContactName(extension, ""));
        holder.contactExtensionTv.setVisibility(TextUtils.isEmpty(extension) ? View.GONE : View.VISIBLE);
        holder.contactAvatar.setVisibility(View.VISIBLE);
        holder.ivAvatar.setVisibility(View.GONE);
        holder.combinedMultiView.setVisibility(View.GONE);
        // Meeting rows use a fixed meeting icon through an avatar array instead of contact data,
        // and show the meeting's own status icon.
        AvatarView.Config config = new AvatarView.Config();
        config.setAvatarArray(new Object[]{com.cynonex.wavesdk.R.mipmap.ic_contacts_details_meeting_video, -1, ""});
        holder.contactAvatar.setTextAvatar(config);
        holder.contactContent.setOnClickListener(new OnChoiceItemClickImpl(position, true, item));
        holder.contactStatus.setImageResource(data.getStatusRes());
        holder.contactStatus.setVisibility(View.VISIBLE);
    }

    /**
     * True only in the summary view or in transfer mode, and only at the start of a group. That
     * means row 0, the first session row when sessions exist, or the first unknown row when
     * unknown accounts exist. The meeting group has no check of its own.
     */
    private boolean showType(int position) {
        return ((isAll && hasTab) || (mode == SearchContactMode.TRANSFER)) && (position == 0 || (position - getAccountSize() == 0 && getSessionSize() > 0) || (unknownAccounts.size() > 0 && position - getAccountSize() - getSessionSize() == 0));
    }

    /**
     * Never true in transfer mode, and only possible in the summary view. Row 0 checks the full
     * first group against MAX_ALL; otherwise the first session row checks the full session count,
     * and that is row 0 when the first group is empty. Example: 4 sessions give a more link, 3 do
     * not.
     */
    private boolean showMore(int position) {
        if (mode == SearchContactMode.TRANSFER) {
            return false;
        }
        if (isAll && hasTab) {
            if (position == 0 && getAccountSize() > 0) {
                return accounts.size() + contacts.size() > MAX_ALL;
            } else {
                if (position - getAccountSize() == 0) {
                    if (sessions.size() > 0) {
                        return sessions.size() > MAX_ALL;
                    }
                }
            }
        }

        return false;

    }

    private int getAccountSize() {
        // The cap applies to accounts and contacts combined, not to each list separately.
        return isAll && hasTab ? Math.min(MAX_ALL, accounts.size() + contacts.size()) : accounts.size() + contacts.size();
    }

    private int getSessionSize() {
        return isAll && hasTab ? Math.min(MAX_ALL, sessions.size()) : sessions.size();
    }

    /**
     * Changes the capped sizes, titles and more links. The caller must notify the adapter
     * afterwards for the list to update.
     */
    public void setAll(boolean all) {
        isAll = all;
    }

    public void setHasTab(boolean hasTab) {
        this.hasTab = hasTab;
    }

    public void setForward(boolean isForward) {
        this.isForward = isForward;
    }

    public void setMode(@SearchContactMode int mode) {
        this.mode = mode;
    }

    /**
     * Replaces the meeting rows, and null leaves the list empty. It does not notify the adapter.
     */
    public void setMeetingDataList(List<MeetingData> list) {
        mMeetingDataList.clear();
        if (list != null) {
            mMeetingDataList.addAll(list);
        }
    }

    public void notifyEmptyData() {
        // Clears every group except meeting data, which only setMeetingDataList changes.
        notifyDataSetChanged(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), new HashMap<>());
    }

    /**
     * Replaces the four lists and the match ranges, then redraws the whole list. The adapter keeps
     * its own lists, so later changes to the caller's lists do not appear. A null list argument
     * makes addAll throw.
     */
    public void notifyDataSetChanged(List<UCMContactAccount> sipContacts,
                                     List<UCMContactAccount> unknownSipContacts,
                                     List<IMSession> sessionList,
                                     List<UCMContactInfo> phoneContactList,
                                     Map<String, Result.MatchRange> matchRange) {
        accounts.clear();
        sessions.clear();
        contacts.clear();
        matchRangeMap.clear();
        unknownAccounts.clear();
        accounts.addAll(sipContacts);
        sessions.addAll(sessionList);
        contacts.addAll(phoneContactList);
        unknownAccounts.addAll(unknownSipContacts);
        matchRangeMap.putAll(matchRange);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of item_invite_contact_chat, found once per holder so binds do not look them
     * up again.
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

        TextView tvType;
        TextView tvMore;
        View moreView;

        public ContactViewHolder(View itemView) {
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
            tvType = itemView.findViewById(R.id.tv_search_type);
            tvMore = itemView.findViewById(R.id.tv_search_more);
            moreView = itemView.findViewById(R.id.layout_more);
        }
    }

    /**
     * Captures the position at bind time; onClick forwards it only when a listener has been set.
     */
    private class OnItemMoreClickListenerImpl implements View.OnClickListener {
        int position;

        public OnItemMoreClickListenerImpl(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            if (onSearchMoreClickListener != null) {
                onSearchMoreClickListener.onSearchMore(position);
            }
        }
    }
}
