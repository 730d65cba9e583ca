/*
 * Binds a mixed list of contact accounts and chat sessions into one forward-target row layout,
 * showing either the account block or the conversation block of each recycled row. Callers
 * configure the adapter through its setters (search keyword, divider and delete modes, account
 * count, highlight ranges, unread data) before binding, since onBindViewHolder reads those fields
 * on every bind. Each bind resets both blocks, fills the one matching the item's type, and works
 * out whether the row starts a new account or session group for headers and dividers. Delete-mode
 * dividers are applied last, over whatever the type branch set. Name and extension text go through
 * highlight, which prefers precomputed ranges from accountIndexMap over keyword matching.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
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

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatForwardAdapter<T> extends ChatBaseAdapter<T> {
    public static final String TAG = "ChatForwardAdapter";
    /**
     * Keyword handed to ContactHelper.highlight whenever highlight has no usable precomputed range
     * for a text.
     */
    private String searchKeyword;
    /**
     * When true, the first row of each account or session group shows the tvType header; otherwise
     * the header stays hidden on every row.
     */
    private boolean isDivider;
    /**
     * Delete mode shows the delete icons, sizes the session avatar with margin_36 instead of
     * margin_44, and replaces both group dividers with viewDividerDelete.
     */
    private boolean isDelete;

    /**
     * Count formatted into the search header that row 0 shows.
     */
    private int accountSize;
    /**
     * Display text mapped to a [start, end) range to color; an entry whose array length is not 2
     * falls back to keyword highlighting.
     */
    private final Map<String, int[]> accountIndexMap = new HashMap<>();
    /**
     * Filled only by setUnreadListMap; as a concurrent map it rejects null keys and values, so
     * such entries in the source map make putAll throw.
     */
    private final Map<Long, UnreadStatus.UnreadList> unreadListMap = new ConcurrentHashMap<>();

    public ChatForwardAdapter(Context context, List<T> list) {
        super(context, list);
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setDivider(boolean divider) {
        isDivider = divider;
    }

    /**
     * Copies the entries into the adapter's own map, so later changes to the caller's map are not
     * seen here; rows already bound are not redrawn by this call.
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
     * Replaces all ranges rather than merging, because the map is cleared before copying.
     */
    public void setAccountIndexMap(Map<String, int[]> accountIndexMap) {
        this.accountIndexMap.clear();
        this.accountIndexMap.putAll(accountIndexMap);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_chat_forward, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T data = mData.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Both blocks are hidden first because a recycled holder may still show the block of
        // another item type; only the matching branch turns one back on.
        viewHolder.conversationView.setVisibility(View.GONE);
        viewHolder.accountView.setVisibility(View.GONE);

        // A row is first in its group at position 0 or when its account-ness differs from the
        // previous row; for [account, account, session], rows 0 and 2 are first.
        boolean isFirst = (position == 0) || mData.get(position - 1) instanceof UCMContactAccount != data instanceof UCMContactAccount;
        // Row 0 always gets the search header with accountSize filled in, whatever its type; every
        // later group start gets the recent-chat title.
        String fill = position == 0 ?
                String.format(mContext.getString(R.string.chat_forward_search), accountSize) :
                mContext.getString(R.string.chat_recent_chat);
        viewHolder.tvType.setVisibility(isDivider && isFirst ? View.VISIBLE : View.GONE);
        viewHolder.tvType.setText(!isFirst ? "" : fill);

        if (data instanceof UCMContactAccount) {
            UCMContactAccount account = ((UCMContactAccount) data);
            String showName = ChatHelper.fullName(mContext, account);
            int status = ContactHelper.statusRes(mContext, account);

            viewHolder.accountView.setVisibility(View.VISIBLE);
            //头像
            viewHolder.tvContactAvatar.setTextAvatar(ContactHelper.avatarConfig(mContext, account));
            //状态
            viewHolder.ivContactStatus.setImageResource(status);
            viewHolder.ivContactStatus.setVisibility(View.VISIBLE);
            //姓名
            boolean isLdap = ContactHelper.isLdap(account);
            // Type 0 looks the full name up in accountIndexMap; the LDAP suffix is appended after
            // highlighting, so it is never colored and cannot shift the range.
            SpannableString span = highlight(0, showName);
            SpannableStringBuilder builder = new SpannableStringBuilder(span);
            if (isLdap) {
                builder.append(
                        String.format(mContext.getString(R.string.chat_account_type), mContext.getString(R.string.chat_account_type_ldap))
                );
            }
            viewHolder.tvContactName.setText(builder);
            //分机号
            long localDeviceId = IMContactCache.instance().getLocalDeviceId();
            // Which extension is shown depends on the local device id taken from the contact
            // cache.
            String deviceId = account.getDisplayExtension(localDeviceId);
            viewHolder.tvContactExtension.setText(highlight(0, deviceId));
            //横线分割
            viewHolder.itemView.setOnClickListener(new ChatBaseAdapter.OnItemClickImpl(position));
            // Clears a long-click listener left by a session row, since account rows have no
            // long-click action.
            viewHolder.itemView.setOnLongClickListener(null);
            // Dividers appear only between rows of the same group; a group's first row has none.
            viewHolder.viewDividerAccount.setVisibility(isFirst ? View.GONE : View.VISIBLE);
            viewHolder.viewDividerSession.setVisibility(View.GONE);

            viewHolder.ivCheckBoxAcc.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
            // External accounts always show the disabled box whatever their checked state in
            // InviteComponent; other accounts show checked or checkable.
            viewHolder.ivCheckBoxAcc.setImageResource(ContactHelper.isExternal(account) ?
                    R.mipmap.ic_checkbox_checkable_disable :
                    (InviteComponent.newInstance().isChecked(data) ?
                            R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable));
            viewHolder.ivDeleteAcc.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            // topIv is reset here because only session rows whose getSessionOnTop() is 1 show it.
            viewHolder.topIv.setVisibility(View.GONE);
            //label
            viewHolder.tvContactName.setCompoundDrawablesRelative(null, null, ContactHelper.labelDrawable(mContext, account),
                    null);
        } else if (data instanceof IMSession) {
            IMSession session = (IMSession) data;
            viewHolder.conversationView.setVisibility(View.VISIBLE);
            int lastMsgType = session.getLastMsgType();
            boolean isGroup = ChatHelper.isChatGroup(session);

            viewHolder.combinedAvatar.drawCombined(newCombinedFactory(session));
            if (isGroup) {
                // Group rows highlight the group name with type 1 and show no status badge.
                viewHolder.tvConversation.setText(highlight(1, session.getGroupName()));
                viewHolder.ivContactStatus.setVisibility(View.GONE);
            }
            else {
                // One-to-one chat: the name and status come from the peer account, looked up by
                // chat id in the contact cache's IM accounts.
                long chatId = ChatHelper.chatId(session);
                String username = chatUsername(chatId, session, false);
                viewHolder.tvConversation.setText(highlight(1, username));
                viewHolder.ivContactStatus.setVisibility(View.VISIBLE);
                UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
                viewHolder.ivContactStatus.setImageResource(ContactHelper.statusRes(mContext, account));
            }
            viewHolder.tvTime.setText(
                    ChatTimeUtils.formatLastMessageTime(mContext, session.getLastMsgCreateTime())
            );
            // The long-click handler receives the session's last message body.
            viewHolder.itemView.setOnLongClickListener(new ChatBaseAdapter.OnMessageLongClickImpl(position, session.getLastMsgBody()));

            viewHolder.viewDividerAccount.setVisibility(View.GONE);
            viewHolder.viewDividerSession.setVisibility(isFirst ? View.GONE : View.VISIBLE);

            UnreadStatus.UnreadList unreadList = unreadListMap.get(session.getSessionId());
            if (unreadList != null){
                boolean hasUnread = unreadList.getUnreadCount() > 0;
                boolean hasAtCount = unreadList.getUnreadAtSeq() > 0;
                if (hasAtCount && hasUnread) {
                    unreadList.getUnreadAtType();
                }
            }
            // Types 2 and 3 go through dealFileDisplayName, type 4 through
            // systemNotificationMessage, and every other type through TextMessageSpannableHelper.
            if (lastMsgType == 2
                    || lastMsgType == 3) {
                //文件消息
                SpannableStringBuilder builder = dealFileDisplayName(session);
                viewHolder.tvMessage.setText(builder);
            } else if (lastMsgType == 4) {
                viewHolder.tvMessage.setText(systemNotificationMessage(session));
            } else {
                viewHolder.tvMessage.setText(
                        TextMessageSpannableHelper.matchLastTextMsgSpannable(mContext, session));
            }

            viewHolder.itemView.setOnClickListener(new ChatBaseAdapter.OnItemClickImpl(position));
            viewHolder.ivCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
            viewHolder.ivCheckBox.setImageResource(InviteComponent.newInstance().isChecked(data) ?
                    R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
            viewHolder.ivDeleteSe.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            int siz;
            // The avatar is square: width and height both resolve to margin_36 in delete mode and
            // to margin_44 otherwise.
            int size = (int)mContext.getResources().getDimension(isDelete ? R.dimen.margin_36 : R.dimen.margin_44);
            if (isDelete){
                siz = (int)mContext.getResources().getDimension(R.dimen.margin_36);
            } else {
                siz = (int)mContext.getResources().getDimension(R.dimen.margin_44);
            }
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(size, siz);
            viewHolder.combinedAvatar.setLayoutParams(lp);
            // Set on every session bind so a recycled holder does not keep another session's topIv
            // state.
            viewHolder.topIv.setVisibility(session.getSessionOnTop() == 1 ? View.VISIBLE : View.GONE);
        }
        // Runs after both type branches, so delete mode overrides whichever group divider the
        // branch made visible.
        if(isDelete) {
            viewHolder.viewDividerSession.setVisibility(View.GONE);
            viewHolder.viewDividerAccount.setVisibility(View.GONE);
            viewHolder.viewDividerDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewDividerDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the text with at most one colored range. A two-element accountIndexMap entry for the
     * text is applied as [start, end); for example, {0, 3} on "Alice" colors "Ali". Otherwise
     * ContactHelper.highlight matches searchKeyword. Types 0 and 1 follow the same rule, and any
     * other type skips the map.
     */
    private SpannableString highlight(int type, String text) {
        // Empty or null text skips all highlighting; null is wrapped as an empty string.
        if (TextUtils.isEmpty(text))
            return new SpannableString(text == null ? "" : text);
        if (type == 0 && accountIndexMap.containsKey(text)) {
            int[] indexes = accountIndexMap.get(text);
            if (indexes == null || indexes.length != 2)
                return ContactHelper.highlight(mContext, text, searchKeyword);
            SpannableString span = new SpannableString(text);
            // The stored range must lie within the text, or setSpan throws
            // IndexOutOfBoundsException.
            span.setSpan(
                    new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_4795ED)),
                    indexes[0],
                    indexes[1],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            return span;
        } else if(type == 1 && accountIndexMap.containsKey(text)){
            int[] indexes = accountIndexMap.get(text);
            if (indexes == null || indexes.length != 2)
                return ContactHelper.highlight(mContext, text, searchKeyword);
            SpannableString span = new SpannableString(text);
            span.setSpan(
                    new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_4795ED)),
                    indexes[0],
                    indexes[1],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            return span;
        }
        return ContactHelper.highlight(mContext, text, searchKeyword);
    }

    /**
     * Caches every view of item_chat_forward once per holder; the account and conversation blocks
     * coexist in one layout, and onBindViewHolder toggles between them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View conversationView;
        CombinedView combinedAvatar;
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
        ImageView ivDeleteAcc;
        ImageView ivDeleteSe;
        ImageView topIv;

        public ViewHolder(View itemView) {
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
            viewDividerSession= itemView.findViewById(R.id.view_divider_session);
            viewDividerDelete= itemView.findViewById(R.id.view_divider_delete);
            ivCheckBox = itemView.findViewById(R.id.iv_check_box);
            ivCheckBoxAcc = itemView.findViewById(R.id.iv_check_box_a);
            ivDeleteAcc = itemView.findViewById(R.id.iv_delete_a);
            ivDeleteSe = itemView.findViewById(R.id.iv_delete_s);
            topIv = itemView.findViewById(R.id.iv_top);
        }
    }
}
