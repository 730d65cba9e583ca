/*
 * RecyclerView adapter that renders a mixed list of contact accounts and chat sessions in one row
 * layout, for picking where to forward content. Each bind hides both sub-layouts, then shows and
 * fills the one that matches the item's runtime type (UCMContactAccount or IMSession). Section
 * headers, search highlighting, unread mention state, multi-choice checkboxes and delete mode come
 * from state that the setters store. The setters only store values, so the caller must refresh the
 * list for a change to appear. The base adapter supplies the data list, inflater, context and
 * click helpers.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.drawable.LabelDrawable;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.widget.AvatarStatusView;
import com.cynonex.chat.ui.widget.AvatarView;
import com.cynonex.chat.ui.widget.CombinedMultiView;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.L;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatForwardAdapter<T> extends ChatBaseAdapter<T> {
    public static final String TAG = ChatForwardAdapter.class.getSimpleName();

    /**
     * Used only by the fallback path of highlight, when the text has no precomputed range in
     * accountIndexMap.
     */
    private String searchKeyword;

    private boolean isDivider;
    /**
     * Formatted into the header title shown at position 0.
     */
    private int accountSize;
    /**
     * Delete mode shows the delete icons, shrinks the session avatar and swaps the per-type
     * dividers for the delete divider.
     */
    private boolean isDelete;

    /**
     * Keyed by the exact displayed string; each value is a [start, end) character range to colour,
     * for example "Alice Smith" mapped to {0, 5} colours "Alice".
     */
    private final Map<String, int[]> accountIndexMap = new HashMap<>();
    /**
     * Keyed by session id; a concurrent map, and cleared and refilled in place by the setter so
     * the field reference never changes.
     */
    private final Map<Long, UnreadStatus.UnreadList> unreadListMap = new ConcurrentHashMap<>();

    public ChatForwardAdapter(Context context, List<T> data) {
        super(context, data);
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setDivider(boolean divider) {
        isDivider = divider;
    }

    /**
     * Copies the given entries into the adapter's own map, so later edits to the caller's map are
     * not seen until this is called again.
     */
    public void setUnreadListMap(Map<Long, UnreadStatus.UnreadList> unreadListMap) {
        this.unreadListMap.clear();
        this.unreadListMap.putAll(unreadListMap);
    }

    public void setAccountSize(int accountSize) {
        this.accountSize = accountSize;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * Replaces every range with a copy of the given entries; rows bound afterwards use the new
     * ranges.
     */
    public void setAccountIndexMap(Map<String, int[]> accountIndexMap) {
        this.accountIndexMap.clear();
        this.accountIndexMap.putAll(accountIndexMap);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves both item types, since binding chooses the sub-layout to show.
        return new ViewHolder(mInflater.inflate(R.layout.item_chat_forward, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        T item = mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Rows are recycled, so both sub-layouts are hidden first; otherwise a row that last
        // showed a session could still show it above a contact.
        viewHolder.conversationView.setVisibility(View.GONE);
        viewHolder.accountView.setVisibility(View.GONE);
        L.i(TAG, "isMultiChoice: " + isMultiChoice);

        // A row starts a group when it is first or its item type differs from the previous item's;
        // for account, account, session the starts are positions 0 and 2.
        boolean isGroup = position == 0 || (mData.get(position - 1) instanceof UCMContactAccount) != (item instanceof UCMContactAccount);
        // The search title with accountSize is used only at position 0, whatever the first item's
        // type; any later group start uses the recent-chat title.
        String title = position == 0 ? String.format(mContext.getString(R.string.chat_forward_search), accountSize)
                : mContext.getString(R.string.chat_recent_chat);
        viewHolder.tvType.setVisibility(isDivider && isGroup ? View.VISIBLE : View.GONE);
        // Non-start rows get empty text so a recycled header row does not keep its old title.
        viewHolder.tvType.setText(!isGroup ? "" : title);
        if (item instanceof UCMContactAccount) {
            UCMContactAccount contactAccount = (UCMContactAccount) item;
            String displayName = ChatHelper.fullName(mContext, contactAccount);
            int statusId = ContactHelper.statusRes(mContext, contactAccount);
            viewHolder.accountView.setVisibility(View.VISIBLE);
            viewHolder.tvContactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, contactAccount));
            viewHolder.ivContactStatus.setImageResource(statusId);
            viewHolder.ivContactStatus.setVisibility(View.VISIBLE);
            boolean isLdap = ContactHelper.isLdap(contactAccount);
            // Type 0 selects the account branch of highlight; the LDAP label is appended after the
            // highlighted name so it is never coloured.
            SpannableString spannableName = highlight(0, displayName);
            SpannableStringBuilder builder = new SpannableStringBuilder(spannableName);
            if (isLdap) {
                String ldapTip = String.format(mContext.getString(R.string.chat_account_type), mContext.getString(com.cynonex.ucm.R.string.chat_account_type_ldap));
                builder.append(ldapTip);
            }
            viewHolder.tvContactName.setText(builder);
            viewHolder.tvContactExtension.setText(highlight(0, contactAccount.getDisplayExtension(IMContactCache.instance().getLocalDeviceId())));
            viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
            // Clears any long-click listener left from a recycled session row; only sessions take
            // long clicks.
            viewHolder.itemView.setOnLongClickListener(null);
            viewHolder.viewDividerAccount.setVisibility(isGroup ? View.GONE : View.VISIBLE);
            viewHolder.viewDividerSession.setVisibility(View.GONE);
            viewHolder.ivCheckBoxAcc.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
            int imgId;
            // External contacts always get the disabled checkbox image, whatever their checked
            // state in InviteComponent.
            if (ContactHelper.isExternal(contactAccount)){
                imgId = R.mipmap.ic_checkbox_checkable_disable;
            } else {
                imgId = InviteComponent.newInstance().isChecked(item) ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
            }
            viewHolder.ivCheckBoxAcc.setImageResource(imgId);
            viewHolder.ivDeleteAcc.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            viewHolder.topIv.setVisibility(View.GONE);
            // setCompoundDrawablesRelative draws with the drawable's current bounds, so the label
            // needs explicit bounds from its intrinsic size; a null drawable clears a label left
            // by a recycled external contact.
            Drawable right = !ContactHelper.isExternal(contactAccount) ? null : new LabelDrawable(mContext, 1);
            if (right != null) {
                right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
            }
            viewHolder.tvContactName.setCompoundDrawablesRelative(null, null, right, null);
        } else if (item instanceof IMSession){
            IMSession session = (IMSession) item;
            viewHolder.conversationView.setVisibility(View.VISIBLE);
            int messageType = session.getLastMsgType();
            // Group sessions take their title from the group name and hide the status icon;
            // one-to-one sessions look up the peer's account in ContactCache by chat id to pick
            // the status image.
            boolean isChatGroup = ChatHelper.isChatGroup(session);
            viewHolder.combinedAvatar.setCombinedFactory(newCombinedFactory(session));
            if (isChatGroup) {
                viewHolder.tvConversation.setText(highlight(1, session.getGroupName()));
                viewHolder.ivContactStatus.setVisibility(View.GONE);
            } else {
                long chatId = ChatHelper.chatId(session);
                viewHolder.tvConversation.setText(highlight(1, chatUsername(chatId, session, false)));
                viewHolder.ivContactStatus.setVisibility(View.VISIBLE);
                Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                // The id may be missing from the cache, in which case null is passed to statusRes.
                UCMContactAccount account = accounts.get(chatId);
                viewHolder.ivContactStatus.setImageResource(ContactHelper.statusRes(mContext, account));
            }
            viewHolder.tvTime.setText(ChatTimeUtils.formatLastMessageTime(mContext, session.getLastMsgCreateTime()));
            viewHolder.itemView.setOnLongClickListener(new OnMessageLongClickImpl(position, session.getLastMsgBody()));
            viewHolder.viewDividerAccount.setVisibility(View.GONE);
            viewHolder.viewDividerSession.setVisibility(isGroup ? View.GONE : View.VISIBLE);
            boolean atMe = false;
            boolean unreadAt = false;
            // An unread mention needs both a positive at-sequence and a positive unread count; for
            // example seq 5 with count 0 gives false. atMe is checked only when that holds, so it
            // stays false otherwise.
            UnreadStatus.UnreadList list = unreadListMap.get(session.getSessionId());
            if (list != null) {
                long count = list.getUnreadCount();
                unreadAt = list.getUnreadAtSeq() > 0L && count > 0;
                if (unreadAt) {
                    atMe = list.getUnreadAtType() == 1;
                }
            }
            // Types 2 and 3 go to dealFileDisplayName, type 4 to systemNotificationMessage, and
            // every other type to matchMessage with the mention flags, so the preview text is
            // always set.
            if (messageType == 2 || messageType == 3) {
                SpannableStringBuilder builder = dealFileDisplayName(session);
                viewHolder.tvMessage.setText(builder);
            } else if (messageType == 4){
                viewHolder.tvMessage.setText(systemNotificationMessage(session));
            } else{
                viewHolder.tvMessage.setText(matchMessage(session.getLastMsgBody(), session, unreadAt, atMe));
            }
            viewHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
            viewHolder.ivCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
            viewHolder.ivCheckBox.setImageResource(InviteComponent.newInstance().isChecked(item) ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
            viewHolder.ivDeleteSe.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            // Both dimensions use the same resource, so the avatar stays square: margin_36 in
            // delete mode, margin_44 otherwise. New LayoutParams are set on every bind so a
            // recycled row returns to the right size.
            int widthId = isDelete ? R.dimen.margin_36 : com.cynonex.ucm.R.dimen.margin_44;
            int heightId = isDelete ? R.dimen.margin_36 : com.cynonex.ucm.R.dimen.margin_44;
            int combinedW = (int) mContext.getResources().getDimension(widthId);
            int combinedH = (int) mContext.getResources().getDimension(heightId);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(combinedW, combinedH);
            viewHolder.combinedAvatar.setLayoutParams(params);
            // The pinned icon shows only when getSessionOnTop() returns exactly 1.
            viewHolder.topIv.setVisibility(session.getSessionOnTop() == 1 ? View.VISIBLE : View.GONE);
        }
        // Runs after the type branches because it overrides the per-type dividers they set; in
        // delete mode only the delete divider shows.
        if (isDelete) {
            viewHolder.viewDividerSession.setVisibility(View.GONE);
            viewHolder.viewDividerAccount.setVisibility(View.GONE);
            viewHolder.viewDividerDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewDividerDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty text gives an unspanned SpannableString, with "" for null. Type 0 (contact
     * name or extension) and type 1 (session title) both colour a stored [start, end) range when
     * the text is a key in accountIndexMap. The range must lie within the text, since setSpan
     * rejects out-of-range spans. Any other text, or a value that is not a two-element array,
     * falls through to ContactHelper.highlight with the current search keyword.
     */
    private SpannableString highlight(int type, String content){
        if (TextUtils.isEmpty(content)) return new SpannableString(content == null ? "" : content);
        if (type == 0 && accountIndexMap.containsKey(content)) {
            int[] indexs = accountIndexMap.get(content);
            if (indexs != null && indexs.length == 2) {
                SpannableString spannableName = new SpannableString(content);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4795ED));
                spannableName.setSpan(foregroundColorSpan, indexs[0], indexs[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableName;
            }
        } else if (type == 1 && accountIndexMap.containsKey(content)) {
            int[] indexs = accountIndexMap.get(content);
            if (indexs != null && indexs.length == 2) {
                SpannableString spannableName = new SpannableString(content);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4795ED));
                spannableName.setSpan(foregroundColorSpan, indexs[0], indexs[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableName;
            }
        }
        return ContactHelper.highlight(mContext, content, searchKeyword);
    }

    /**
     * Holds the views of both sub-layouts plus the shared header, dividers and icons, found once
     * when the row is inflated so each bind only updates them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View conversationView;
        CombinedMultiView combinedAvatar;
        TextView tvConversation;
        TextView tvMessage;
        TextView tvTime;

        View accountView;
        AvatarView tvContactAvatar;
        TextView tvContactName;
        TextView tvContactExtension;
        AvatarStatusView ivContactStatus;

        TextView tvType;
        View viewDividerAccount;
        View viewDividerSession;
        View viewDividerDelete;

        ImageView ivCheckBox;
        ImageView ivCheckBoxAcc;
        ImageView topIv;
        ImageView ivDeleteSe;
        ImageView ivDeleteAcc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            conversationView = itemView.findViewById(R.id.layout_conversation);
            combinedAvatar = itemView.findViewById(R.id.tv_avatar);
            tvConversation = itemView.findViewById(R.id.tv_conversation_name);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvTime = itemView.findViewById(R.id.tv_time);
            accountView = itemView.findViewById(R.id.layout_account);
            tvContactAvatar = itemView.findViewById(R.id.tv_contact_avatar);
            tvContactName = itemView.findViewById(R.id.tv_contact_name);
            tvContactExtension = itemView.findViewById(R.id.tv_contact_desc);
            ivContactStatus = itemView.findViewById(R.id.iv_contact_status);
            tvType = itemView.findViewById(R.id.tv_type);
            viewDividerAccount = itemView.findViewById(R.id.view_divider_account);
            viewDividerSession = itemView.findViewById(R.id.view_divider_session);
            viewDividerDelete = itemView.findViewById(R.id.view_divider_delete);

            ivCheckBox = itemView.findViewById(R.id.iv_check_box);
            ivCheckBoxAcc = itemView.findViewById(R.id.iv_check_box_a);
            topIv = itemView.findViewById(R.id.iv_top);
            ivDeleteSe = itemView.findViewById(R.id.iv_delete_s);
            ivDeleteAcc = itemView.findViewById(R.id.iv_delete_a);
        }
    }
}
