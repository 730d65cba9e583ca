/*
 * Binds a mixed list of departments, contact accounts and IM sessions to a RecyclerView on a pick
 * or forward screen. getItemViewType sorts each item by its runtime class, and an account whose
 * account_type is "account_favorites" becomes a favorites entry. onCreateViewHolder maps the
 * department and favorites types to OrgViewHolder and the account and session types to
 * SessionHolder, and onBindViewHolder casts the item back using the same type. Section headers
 * depend on state set from outside: two divide indexes mark the rows that carry the "organization
 * structure" and "recent chat" headers, and setForward changes how account rows show headers and
 * presence. The payload overload refreshes only the checkbox or presence icon of a row.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.entity.UCMContactDepartment;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.List;
import java.util.Locale;

/**
 * T is generic, but binding casts every item to UCMContactDepartment, UCMContactAccount or
 * IMSession, so the list may hold only these three kinds.
 */
public class ChatForwardMainAdapter<T> extends ChatBaseAdapter<T> {
    public static final String TAG = "ChatForwardMainAdapter";
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and both
     * onBindViewHolder overloads.
     */
    public static final int VIEW_TYPE_DEPT = 0;
    public static final int VIEW_TYPE_FAVORITE = 1;
    public static final int VIEW_TYPE_ACCOUNT = 2;
    public static final int VIEW_TYPE_SESSION = 3;


    /**
     * Positions whose rows show a section header; the default -1 matches no position, so no header
     * shows until a setter is called.
     */
    private int departmentDivideIndex = -1;
    private int sessionDivideIndex = -1;
    /**
     * When true, account rows hide presence and show a header only on the user's own row.
     */
    private boolean mForward = false;


    public void setForward(boolean forward) {
        mForward = forward;
    }
    public void setDepartmentDivideIndex(int departmentDivideIndex) {
        this.departmentDivideIndex = departmentDivideIndex;
    }

    public void setSessionDivideIndex(int sessionDivideIndex) {
        this.sessionDivideIndex = sessionDivideIndex;
    }

    public ChatForwardMainAdapter(Context context, List<T> dataList) {
        super(context, dataList);
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Has no bounds check, unlike getItem. Any item that is neither a department nor an
        // account falls through to VIEW_TYPE_SESSION.
        T t = mData.get(position);
        if (t instanceof UCMContactDepartment) {
            return VIEW_TYPE_DEPT;
        }
        if (t instanceof UCMContactAccount) {
            if ("account_favorites".equals(((UCMContactAccount) t).getAccount_type())) {
                return VIEW_TYPE_FAVORITE;
            } else {
                return VIEW_TYPE_ACCOUNT;
            }
        }
        return VIEW_TYPE_SESSION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Departments and favorites share the department layout and holder; accounts and sessions
        // share the main layout and SessionHolder.
        if (viewType == VIEW_TYPE_DEPT) {
            return new OrgViewHolder(mInflater.inflate(R.layout.item_chat_forward_department, parent, false));
        } else if (viewType == VIEW_TYPE_FAVORITE) {
            return new OrgViewHolder(mInflater.inflate(R.layout.item_chat_forward_department, parent, false));
        }else if(viewType == VIEW_TYPE_ACCOUNT) {

            return new SessionHolder(mInflater.inflate(R.layout.item_chat_forward_main, parent, false));
        }
        else {
            return new SessionHolder(mInflater.inflate(R.layout.item_chat_forward_main, parent, false));
        }
    }

    /**
     * Department label pattern: name followed by its account count in parentheses.
     */
    private static final String mDeptFormat = "%s(%d)";

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_DEPT) {
            OrgViewHolder departmentHolder = (OrgViewHolder) holder;
            UCMContactDepartment department = (UCMContactDepartment) mData.get(position);

            // For example, a department named "Sales" with 12 accounts renders as "Sales(12)",
            // with the digits formatted for the default locale.
            departmentHolder.departmentNameTv.setText(
                    String.format(Locale.getDefault(), mDeptFormat, ContactHelper.getDepartName(mContext, department),
                            ContactHelper.getDepartmentAccountCount(department.getId()))
            );
            departmentHolder.departmentIconIv.setImageResource(R.mipmap.ic_invite_enterprise);
            departmentHolder.departmentNextBtn.setVisibility(View.VISIBLE);
            // The arrow button and the whole row report the same position, so both trigger the
            // same item click.
            departmentHolder.departmentNextBtn.setOnClickListener(new OnItemClickImpl(position));
            departmentHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
            // The header shows only on the row whose position equals departmentDivideIndex. Its
            // text is set on every bind, whether or not it is visible.
            departmentHolder.departmentSectionTv.setVisibility(departmentDivideIndex == position ? View.VISIBLE : View.GONE);
            departmentHolder.departmentSectionTv.setText(mContext.getString(R.string.chat_contact_organization_structure));
        } else if( viewType == VIEW_TYPE_FAVORITE) {
            OrgViewHolder departmentHolder = (OrgViewHolder) holder;
            departmentHolder.departmentNameTv.setText(mContext.getString(R.string.chat_contact_favorites));
            departmentHolder.departmentIconIv.setImageResource(R.mipmap.ic_contact_icon_favorites);
            departmentHolder.departmentNextBtn.setVisibility(View.VISIBLE);
            departmentHolder.departmentNextBtn.setOnClickListener(new OnItemClickImpl(position));
            departmentHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
            // The favorites row never carries a section header.
            departmentHolder.departmentSectionTv.setVisibility(View.GONE);
        } else if( viewType == VIEW_TYPE_ACCOUNT) {
            SessionHolder sessionHolder = (SessionHolder) holder;
            UCMContactAccount contactX = (UCMContactAccount) mData.get(position);
            sessionHolder.combinedAvatar.drawCombined(new CombinedFactoryImpl(mContext, contactX));

            sessionHolder.tvMessage.setText(contactX.getExtension());

            // Checked state comes from the shared InviteComponent selection, so it stays correct
            // after the row is recycled.
            boolean isChecked = InviteComponent.newInstance().isChecked(contactX);
            sessionHolder.ivCheckBox.setImageResource(
                    isChecked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);

            // isMultiChoice is inherited from ChatBaseAdapter; outside multi-choice the checkbox
            // is removed from layout.
            sessionHolder.ivCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);

            sessionHolder.itemView.setOnClickListener(new OnItemClickImpl(position));

            boolean isMe = ContactHelper.isMe(contactX);

            // The user's own row reads as the localized "me" string followed by the full name in
            // parentheses, e.g. "Me(Ann Lee)".
            if (isMe) {
                StringBuilder chatName = (new StringBuilder(mContext.getString(R.string.chat_me)))
                        .append("(").append(ContactHelper.fullName(mContext, contactX)).append(")");
                sessionHolder.tvConversation.setText(chatName);
            } else {
                sessionHolder.tvConversation.setText(ContactHelper.fullName(mContext, contactX));
            }

            String currentSection = contactX.getSection();
            String preSection = null;
            Object preContact = null;

            // The previous item is needed to decide whether this row starts a new alphabetical
            // section.
            if (position > 0) {
                preContact = mData.get(position - 1);
            }
            // In forward mode the only header is "send to self" on the user's own row, and
            // presence is hidden on every account row.
            if (mForward) {
                if (isMe) {
                    sessionHolder.tvSection.setVisibility(View.VISIBLE);
                    sessionHolder.tvSection.setText(mContext.getString(R.string.chat_send_self));
                } else {
                    sessionHolder.tvSection.setVisibility(View.GONE);
                }
                sessionHolder.ivStatus.setVisibility(View.GONE);
            } else {
                sessionHolder.ivStatus.setVisibility(View.VISIBLE);
                sessionHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, contactX));

                // The first row always shows its section letter.
                if (position == 0) {
                    sessionHolder.tvSection.setVisibility(View.VISIBLE);
                    sessionHolder.tvSection.setText(currentSection);
                } else if (position > 0) {
                    // A header shows only when the section changes. For example, previous "A" and
                    // current "B" shows "B", while previous "A" and current "A" hides it.
                    // currentSection must not be null here because equals is called on it.
                    if (preContact instanceof UCMContactAccount) {
                        preSection = ((UCMContactAccount) preContact).getSection();
                        if (!currentSection.equals(preSection)) {
                            sessionHolder.tvSection.setVisibility(View.VISIBLE);
                            sessionHolder.tvSection.setText(currentSection);
                        } else {
                            sessionHolder.tvSection.setVisibility(View.GONE);
                        }
                    } else {
                        // The previous row is not an account, such as a department, so this
                        // account opens a new section.
                        sessionHolder.tvSection.setVisibility(View.VISIBLE);
                        sessionHolder.tvSection.setText(currentSection);
                    }
                } else {
                    sessionHolder.tvSection.setVisibility(View.GONE);
                }
            }
        } else if (viewType == VIEW_TYPE_SESSION) {
            SessionHolder sessionHolder = (SessionHolder) holder;
            IMSession session = (IMSession) mData.get(position);
            boolean isGroupChat = ChatHelper.isChatGroup(session);
            // Clears listeners a recycled holder may carry from an account row; click is set again
            // at the end, but long click stays cleared.
            sessionHolder.itemView.setOnClickListener(null);
            sessionHolder.itemView.setOnLongClickListener(null);

            // Only the row at sessionDivideIndex shows the "recent chat" header.
            sessionHolder.tvSection.setVisibility(sessionDivideIndex == position ? View.VISIBLE : View.GONE);
            sessionHolder.tvSection.setText(mContext.getString(R.string.chat_recent_chat));

            if (isGroupChat) {
                // For groups the second line shows the member count from SessionCache; e.g. a size
                // of 5 is inserted into the chat_group_members_size format.
                int size = SessionCache.newCache().getGroupMembersListSize(session.getSessionId());

                sessionHolder.tvConversation.setText(session.getGroupName());
                String membersLabel = String.format(mContext.getString(R.string.chat_group_members_size), size);
                sessionHolder.tvMessage.setText(membersLabel);
                sessionHolder.ivStatus.setVisibility(View.GONE);
            } else {
                String secondaryLabelText = "";
                // For one-to-one chats the peer is looked up by chat id. If no account is cached,
                // the second line stays empty, while the name still comes from chatUsername.
                long chatId = ChatHelper.chatId(session);
                UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
                if (account != null) {
                    secondaryLabelText = account.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
                }
                sessionHolder.tvConversation.setText(
                        chatUsername(chatId, session, false));
                sessionHolder.tvMessage.setText(secondaryLabelText);
                sessionHolder.ivStatus.setVisibility(View.VISIBLE);
                sessionHolder.ivStatus.setImageResource(
                        ContactHelper.statusRes(mContext, ChatHelper.chatId(session)));
            }

            // Starts as null so that, when e2ee is not 1, the call below clears any lock icon left
            // on a recycled row.
            Drawable drawable = null;
            if (session.getE2ee() == 1) {
                drawable = ActivityCompat.getDrawable(mContext, R.mipmap.ic_chat_e2ee_lock);

                if (null != drawable) {
                    // setCompoundDrawablesRelative draws using the drawable's own bounds, so they
                    // are set to its intrinsic size first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            }
            sessionHolder.tvConversation.setCompoundDrawablesRelative(null, null, drawable, null);

            sessionHolder.combinedAvatar.drawCombined(newCombinedFactory(session));
            long lastMsgTime = session.getLastMsgCreateTime();
            sessionHolder.tvTime.setText(ChatTimeUtils.formatLastMessageTime(mContext, lastMsgTime));
            // The pin icon shows only when getSessionOnTop() returns 1.
            sessionHolder.topIv.setVisibility(session.getSessionOnTop() == 1 ? View.VISIBLE : View.GONE);

            sessionHolder.ivCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);


            sessionHolder.ivCheckBox.setImageResource(InviteComponent.newInstance().isChecked(session)? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);

            sessionHolder.itemView.setOnClickListener(new OnItemClickImpl(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A position at or beyond the item count is logged and skipped, so nothing is bound.
        final int sCount = getItemCount();
        if (position >= sCount) {
            L.w(TAG, "the index %d array out of bounds for data", position);
            return;
        }
        // With no payloads, the RecyclerView base implementation falls back to the full
        // two-argument bind above.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // The checkbox is refreshed only in multi-choice mode; otherwise the row is left as it is.
        // Department and favorites rows ignore this payload.
        if (payloads.contains("notify_status_checked")) {
            if (isMultiChoice) {
                int viewType = getItemViewType(position);
                if (viewType == VIEW_TYPE_ACCOUNT) {
                    SessionHolder sessionHolder = (SessionHolder) holder;
                    UCMContactAccount contactX = (UCMContactAccount) mData.get(position);
                    boolean isChecked = InviteComponent.newInstance().isChecked(contactX);

                    sessionHolder.ivCheckBox.setImageResource(
                            isChecked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);

                    sessionHolder.ivCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
                } else if (viewType == VIEW_TYPE_SESSION) {
                    IMSession session = (IMSession) mData.get(position);
                    SessionHolder sessionHolder = (SessionHolder) holder;
                    sessionHolder.ivCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
                    sessionHolder.ivCheckBox.setImageResource(
                            InviteComponent.newInstance().isChecked(session)? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
                }
            }
        }
        // Checked independently of the checkbox payload, so one notification carrying both
        // payloads updates both icons.
        if (payloads.contains("notify_status_changed")) {
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_ACCOUNT) {
                SessionHolder sessionHolder = (SessionHolder) holder;
                UCMContactAccount contactX = (UCMContactAccount) mData.get(position);
                sessionHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, contactX));
            } else if (viewType == VIEW_TYPE_SESSION) {
                SessionHolder sessionHolder = (SessionHolder) holder;
                IMSession session = (IMSession) mData.get(position);
                // only one-to-one sessions show a presence status
                if (session.getSessionType() == 1) {
                    long chatId = ChatHelper.chatId(session);
                    sessionHolder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, chatId));
                }
            }
        }
    }

    /**
     * Holds the views of the department layout for department and favorites rows; only the icon,
     * name, next button and section header are set by this adapter.
     */
    static class OrgViewHolder extends RecyclerView.ViewHolder {

        ImageView departmentCheckBoxIv, departmentIconIv;
        TextView departmentNameTv, departmentSectionTv;
        View departmentDivider, departmentVerticalDivider, departmentContent;
        ImageButton departmentNextBtn;

        public OrgViewHolder(@NonNull View itemView) {
            super(itemView);
            departmentCheckBoxIv = itemView.findViewById(R.id.iv_check_box);
            departmentIconIv = itemView.findViewById(R.id.iv_department_icon);
            departmentNameTv = itemView.findViewById(R.id.tv_department_name);
            departmentDivider = itemView.findViewById(R.id.view_department_divider);
            departmentVerticalDivider = itemView.findViewById(R.id.divider_vertical_department);
            departmentContent = itemView.findViewById(R.id.layout_department_content);
            departmentNextBtn = itemView.findViewById(R.id.department_btn_next);
            departmentSectionTv = itemView.findViewById(R.id.tv_section);
        }
    }

    /**
     * Shared by account and session rows, so every bind must set or reset each view it uses, or a
     * recycled row keeps the other kind's state.
     */
    static class SessionHolder extends RecyclerView.ViewHolder {
        CombinedView combinedAvatar;
        TextView tvConversation, tvMessage, tvTime, tvUnread;
        AvatarStatusView ivStatus;
        ImageView ivCheckBox, topIv, dndIv, dndRedIv;
        TextView tvSection;

        /**
         * Shadows ViewHolder.itemView; the constructor points it at the same root view.
         */
        View itemView;

        public SessionHolder(@NonNull View itemView) {
            super(itemView);
            combinedAvatar = itemView.findViewById(R.id.tv_avatar);
            tvConversation = itemView.findViewById(R.id.tv_conversation_name);
            tvMessage = itemView.findViewById(R.id.tv_message);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvUnread = itemView.findViewById(R.id.tv_unread);
            ivStatus = itemView.findViewById(R.id.iv_status);
            ivCheckBox = itemView.findViewById(R.id.iv_check_box);
            topIv = itemView.findViewById(R.id.iv_top);

            dndIv = itemView.findViewById(R.id.dnd_img_icon);
            dndRedIv = itemView.findViewById(R.id.dnd_red_icon);

            tvSection = itemView.findViewById(R.id.tv_section);

            this.itemView = itemView;
        }
    }
}
