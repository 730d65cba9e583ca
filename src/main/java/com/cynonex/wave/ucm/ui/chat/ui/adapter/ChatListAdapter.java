package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.SessionEntity;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.drawable.LabelDrawable;
import com.cynonex.wave.ucm.ui.chat.listener.OnConversationListLongClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.MessageDraftCache;
import com.cynonex.wave.ucm.ui.chat.manager.MessageUnreadCache;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarStatusView;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.invite.component.InviteComponent;
import com.cynonex.wavesdk.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter for displaying chat list entries (conversation items and classify items)
 */
public class ChatListAdapter extends ChatBaseAdapter<SessionEntity> {

    /**
     * Item view type : chat item
     */
    public static final int VIEW_CHAT = 0;
    /**
     * Item view type : classify chat item
     */
    public static final int VIEW_CLASSIFY = 1;

    public static final int LABEL_E2EE_CHAT = 11;
    public static final int LABEL_RECEIVE_LIVECHAT = 12;
    public static final int LABEL_USER_LIVECHAT = 13;
    public static final int LABEL_DOWN = 14;
    public static final int LABEL_ARROW = 15;

    private static final String TAG = "ChatListAdapter";

    /** Position of the long-pressed item*/
    private int longPressIndex = -1;
    private boolean isForward;
    private OnConversationListLongClickListener onConversationListLongClickListener;

    private final ConcurrentHashMap<Integer, Drawable> mDrawableMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, String> mStringMap = new ConcurrentHashMap<>();

    public ChatListAdapter(Context context, List<SessionEntity> data) {
        super(context, data);
    }

    /**
     * Set the long click event listener
     * @param listener Long click event listener
     */
    public void setOnConversationListLongClickListener(OnConversationListLongClickListener listener){
        this.onConversationListLongClickListener = listener;
    }

    /**
     * Set the position of the long-pressed item
     * @param index Position
     */
    public void setLongPressIndex(int index){
        this.longPressIndex = index;
    }

    /**
     * Set forward state
     * @param isForward The Boolean value indicates ForwardState
     */
    public void setForward(boolean isForward) {
        this.isForward = isForward;
    }

    @Override
    public int getItemViewType(int position) {

        SessionEntity chatListCommon = mData.get(position);

        int chatClassify = chatListCommon.getChatClassify();

        // classify 0 is an ordinary conversation
        if(chatClassify == 0){
            return VIEW_CHAT;
        }

        return VIEW_CLASSIFY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(VIEW_CLASSIFY == viewType){
            return new ChatClassifyHolder(mInflater.inflate(R.layout.item_chat_list_classify, parent, false));
        }

        return new ConversationHolder(mInflater.inflate(R.layout.item_chat_list_v2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        if (position >= getItemCount()) {
            L.w(TAG, "the index %d array out of bounds for data", position);
            return;
        }

       if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        if(payloads.contains("notify_status_changed")){
            if(holder instanceof ConversationHolder){
                IMSession session = mData.get(position).getSession();
                if(session.getSessionType() == 1){
                    showSingleSessionStatus((ConversationHolder) holder, session);
                }
            }
        }

        if(payloads.contains("notify_session_unread")){
            if(holder instanceof ConversationHolder){
                IMSession session = mData.get(position).getSession();
                showMessageUnreadCount((ConversationHolder) holder, session);
            }
            if(holder instanceof ChatClassifyHolder){
                updateChatClassifyUnreadCount(((ChatClassifyHolder) holder), mData.get(position));
            }
        }

        if(payloads.contains("notify_contacts_changed")){
            if(holder instanceof ConversationHolder){
                IMSession session = mData.get(position).getSession();
                showSessionAvatar((ConversationHolder) holder, session);
            }
        }

        if(payloads.contains("notify_chat_list_item_expand")){
            if(holder instanceof ChatClassifyHolder){
                updateChatClassify((ChatClassifyHolder) holder, mData.get(position), position);
                updateChatClassifyUnreadCount((ChatClassifyHolder) holder, mData.get(position));
            }
        }
        if (payloads.contains("notify_group_avatar_modify")) {
            if (holder instanceof ConversationHolder) {
                IMSession session = mData.get(position).getSession();
                showSessionAvatar((ConversationHolder) holder, session);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SessionEntity chatListCommon = mData.get(position);

        if(chatListCommon.getChatClassify() == 0){
            updateSessionItem((ConversationHolder) holder, chatListCommon, position);
        }else{
            updateChatClassify((ChatClassifyHolder) holder, chatListCommon, position);
        }
    }

    private void updateSessionItem(ConversationHolder holder, SessionEntity chatListCommon, int position){

        IMSession item = chatListCommon.getSession();

        // set background
        showItemBackground(holder, position);

        //set choice status
        showItemCheckableStatus(holder, item);

        // set avatar
        showSessionAvatar(holder, item);

        // set name
        showSessionName(holder, item);

        // set  single session status
        showSingleSessionStatus(holder, item);

        // set last message time
        showMessageCreateTime(holder, item);

        // set session label
        showSessionLabel(holder, item);

        // set unread messages count
        showMessageUnreadCount(holder, item);

        // set message content
        showMessageContent(holder, chatListCommon);

        // set session top status
        showSessionTopStatus(holder, item);
    }

    private void showItemCheckableStatus(ConversationHolder holder, IMSession item) {
        holder.ivCheckBox.setVisibility(isMultiChoice ? View.VISIBLE : View.GONE);
        if(isMultiChoice){
            holder.ivCheckBox.setImageResource(InviteComponent.newInstance().isChecked(item) ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable);
        }
    }

    private void showSessionTopStatus(ConversationHolder holder, final IMSession item) {
        holder.topIv.setVisibility(item.getSessionOnTop() == 1 ? View.VISIBLE : View.GONE);
    }

    private void showMessageContent(ConversationHolder holder, SessionEntity chatListCommon) {

        IMSession item = chatListCommon.getSession();

        if(isForward){
            if(ChatHelper.isChatGroup(item)){
                holder.tvMessage.setText(String.format(getStringFromMapOrResource(R.string.chat_group_members_size), SessionCache.newCache().getGroupMembersListSize(item.getSessionId())));
            }else{
                long chatId = ChatHelper.chatId(item);
                UCMContactAccount ucmContactAccount = ContactCache.newCache().getImAccounts().get(chatId);
                if (ucmContactAccount != null) {
                    holder.tvMessage.setText(ucmContactAccount.getDisplayExtension(IMContactCache.instance().getLocalDeviceId()));
                }
            }

        }else{
            boolean draft = MessageDraftCache.newCache().hasDraft(mContext, 0,item.getSessionId());

            int msgType = item.getLastMsgType();
            int subType = item.getLastMsgSubType();
            if (draft) {
                holder.tvMessage.setText(chatListCommon.getLastMsgSpannable());

            } else if (subType == 33)  {
                holder.tvMessage.setText(chatListCommon.getLastMsgSpannable());

            } else if (subType == 34) {
                holder.tvMessage.setText(chatListCommon.getLastMsgSpannable());
            }else if (msgType == 4) {
                // system notification message
                holder.tvMessage.setText(systemNotificationMessage(item));
            } else {
                holder.tvMessage.setText(chatListCommon.getLastMsgSpannable());
            }
        }

    }

    private void showSessionLabel(final ConversationHolder holder, final IMSession item) {

        holder.tvConversation.setCompoundDrawablesRelative(null, null,
                item.getE2ee() == 1 ? getDrawableFromMapOrResource(LABEL_E2EE_CHAT, R.mipmap.ic_chat_e2ee_lock)
                : ChatHelper.isChatLiveReceivedMyself(item) && !ChatHelper.isLivechatProcessed(item.getSessionId()) ? getDrawableFromMapOrResource(LABEL_RECEIVE_LIVECHAT, R.mipmap.ic_chat_livechat_received)
                : (ChatHelper.isUserLiveChat(item) ? getDrawableFromMapOrResource(LABEL_USER_LIVECHAT,-1) : null), null);

    }

    private Drawable getDrawableFromMapOrResource(int icon, int resId) {

        Drawable drawable = mDrawableMap.get(icon);

        if(drawable == null){
            if(icon == LABEL_USER_LIVECHAT){
                drawable = new LabelDrawable(mContext.getApplicationContext(), 4);
            }else{
                drawable = ActivityCompat.getDrawable(mContext.getApplicationContext(), resId);
            }
            if(drawable != null){
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mDrawableMap.put(icon, drawable);
            }
        }

        return drawable;
    }

    private void showMessageCreateTime(ConversationHolder holder, final IMSession item) {
        IMSDK imsdk = IMSDK.instance(mContext);
        long sessionId = item.getSessionId();
        long minSeq = imsdk.getBeginSeq(0,sessionId);
        long lastMsgSeq = item.getLastMsgSeq();

        boolean invisible = lastMsgSeq <= 0 || lastMsgSeq < minSeq || item.getLastMsgCreateTime() <= 0;

        holder.tvTime.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        if (invisible) {
            holder.tvTime.setText("");

        } else {
            holder.tvTime.setText(ChatTimeUtils.formatLastMessageTime(mContext, item.getLastMsgCreateTime()));
        }

    }

    private void showSingleSessionStatus(ConversationHolder holder, final IMSession item) {
        holder.ivStatus.setVisibility(View.GONE);
        if(!ChatHelper.isChatSingle(item)){
            return ;
        }
        long chatId = ChatHelper.chatId(item);
        holder.ivStatus.setVisibility(isDisabled(chatId) ? View.GONE : View.VISIBLE);
        holder.ivStatus.setImageResource(ContactHelper.statusRes(mContext, chatId));
    }



    private void showItemBackground(ConversationHolder holder, int index) {

        boolean pressed = longPressIndex >= 0 && longPressIndex == index;

        holder.itemView.setBackgroundColor(ActivityCompat.getColor(mContext, pressed ? R.color.color_E9E9E9 : R.color.transparent));

        holder.itemView.setOnLongClickListener(new OnConversationLongClickImpl(index));
        holder.itemView.setOnClickListener(new ChatBaseAdapter.OnItemClickImpl(index));

    }

    private void showSessionName(ConversationHolder holder, final IMSession item) {

        // chat name
        if (ChatHelper.isChatSingle(item)) {
            holder.tvConversation.setText(chatUsername(ChatHelper.chatId(item), item,false));
        } else if (ChatHelper.isChatGroup(item)) {
            holder.tvConversation.setText(item.getGroupName());
        } else if(ChatHelper.isChatMeetingAssistant(item)){
            holder.tvConversation.setText(getStringFromMapOrResource(R.string.assistant_meeting));
        } else if(ChatHelper.isChatBroadcastAssistant(item)){
            holder.tvConversation.setText(getStringFromMapOrResource(R.string.chat_broadcast_assistant));
        } else if(ChatHelper.isChatLiveChat(item)){
            holder.tvConversation.setText(item.getGroupName());
        } else if(ChatHelper.isUserLiveChat(item)){
            holder.tvConversation.setText(item.getGroupName());
        } else {
            holder.tvConversation.setText(getStringFromMapOrResource(R.string.chat_unknown_session));
        }
    }

    private String getStringFromMapOrResource(@StringRes int res) {

        String string = mStringMap.get(res);

        if(string == null){
            string = mContext.getString(res);
            mStringMap.put(res, string);
        }

        return string;
    }

    private void updateChatClassify(ChatClassifyHolder holder, SessionEntity chatListCommon, int position) {

        @DrawableRes int expandDrawableRes = chatListCommon.isExpand() ? R.mipmap.ic_chat_list_item_arrow_down : R.mipmap.ic_chat_list_item_arrow_right;

        Drawable drawable = getDrawableFromMapOrResource(chatListCommon.isExpand() ? LABEL_DOWN : LABEL_ARROW, expandDrawableRes);

        holder.chatClassifyTv.setCompoundDrawablesRelative(drawable,
                null,
                null,
                null);

        holder.chatClassifyTv.setText(getClassifyText(chatListCommon.getChatClassify()));
        holder.itemView.setOnClickListener(new ChatBaseAdapter.OnItemClickImpl(position));
        updateChatClassifyUnreadCount(holder, chatListCommon);
    }

    private void updateChatClassifyUnreadCount(ChatClassifyHolder holder, SessionEntity chatListCommon){
        if(chatListCommon.isExpand()){
            holder.chatClassifyUnreadTv.setVisibility(View.GONE);
            holder.chatClassifyUnreadDndIv.setVisibility(View.GONE);
        }else{
            int unreadSessionsDec  = ChatHelper.unreadCount(sCurrentAccount, chatListCommon.getChatClassify(), false);
            int unreadSessionsDnd  = ChatHelper.unreadCount(sCurrentAccount, chatListCommon.getChatClassify(), true);
            holder.chatClassifyUnreadTv.setVisibility(unreadSessionsDec > 0 ? View.VISIBLE : View.GONE);
            holder.chatClassifyUnreadTv.setText(unreadSessionsDec  > 99 ? "99+" : (unreadSessionsDec  + ""));
            holder.chatClassifyUnreadDndIv.setVisibility(unreadSessionsDec  == 0 && unreadSessionsDnd  > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private CharSequence getClassifyText(final int classifyType){

        CharSequence content;

        if(1 == classifyType){
            content = getStringFromMapOrResource(R.string.chat_list_item_type_livechat);
        }else if(2 ==classifyType){
            content = getStringFromMapOrResource(R.string.chat_list_item_type_other_livechat);
        }else if(4 == classifyType){
            content =  getStringFromMapOrResource(R.string.chat_list_item_type_processed_livechat);
        }else if(5 == classifyType){
            content =  getStringFromMapOrResource(R.string.chat_list_item_type_other_processed_livechat);
        }else{
            content = getStringFromMapOrResource(R.string.chat_list_item_type_recent);
        }
        return content;
    }

    private boolean isDisabled(long peerId){

        ConcurrentHashMap<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();

        UCMContactAccount contact = accounts.get(peerId);

        return contact == null;
    }

    /**
     * Show unread messages counts
     *
     * @param holder     Holder
     * @param session    Chat session entities
     */
    private void showMessageUnreadCount(@NonNull final ConversationHolder holder, final IMSession session) {
        long unreadCount = calculateSessionUnreadCount(session);
        boolean isUnread = unreadCount > 0L;
        boolean isDnd = session.getDnd() == 1;

        holder.dndIv.setVisibility(isDnd ? View.VISIBLE : View.GONE);

        if (isUnread) {
            boolean dnd = ChatHelper.isHideUnreadCount(session);

            holder.dndRedIv.setVisibility(dnd ? View.VISIBLE : View.GONE);
            holder.tvUnread.setVisibility(dnd ? View.GONE : View.VISIBLE);

            if(!dnd){
                String unread = unreadCount > 99L ? "99+" : ("" + unreadCount);
                holder.tvUnread.setText(unread);
            }

        } else {
            holder.tvUnread.setVisibility(View.GONE);
            holder.dndRedIv.setVisibility(View.GONE);
            holder.tvUnread.setText("");
        }
    }

    private long calculateSessionUnreadCount(IMSession session){
        long unreadCount = 0;
        if(session != null && !ChatHelper.isLivechatProcessed(session.getSessionId())){
            MessageUnreadCache messageUnreadCache = MessageUnreadCache.newCache();
            UnreadStatus.UnreadList unreadStatus = messageUnreadCache.getUnreadStatus(0).get(session.getSessionId());
            if (unreadStatus != null) {
                unreadCount = unreadStatus.getUnreadCount();
            }
        }

        return unreadCount;
    }

    private void showSessionAvatar(final ConversationHolder holder, final IMSession item){
        holder.combinedAvatar.drawCombined(newCombinedFactory(item));
    }


        /**
         * Holder class for displaying each classification of chats
         */
    static class ChatClassifyHolder extends RecyclerView.ViewHolder{
        /** Show classify information*/
        TextView chatClassifyTv;
        /** Show conversation unread count*/
        TextView chatClassifyUnreadTv;
        /** Unread indicator for do-not-disturb conversations*/
        ImageView chatClassifyUnreadDndIv;

        public ChatClassifyHolder(@NonNull View itemView) {
            super(itemView);
            chatClassifyTv = itemView.findViewById(R.id.tv_chat_classify);
            chatClassifyUnreadTv = itemView.findViewById(R.id.tv_chat_classify_unread);
            chatClassifyUnreadDndIv = itemView.findViewById(R.id.iv_chat_classify_unread);
        }
    }

    /**
     * Holder class for displaying each conversation of chats
     */
    static class ConversationHolder extends RecyclerView.ViewHolder{
        /** Item Avatar*/
        CombinedView combinedAvatar;
        /** Item name*/
        TextView tvConversation;
        /** Item message*/
        TextView tvMessage;
        /** Item create time*/
        TextView tvTime;
        /** Item unread count*/
        TextView tvUnread;
        /** Item status*/
        AvatarStatusView ivStatus;
        /** Item multiple selection*/
        ImageView ivCheckBox;
        /** Item top*/
        ImageView topIv;
        /** Item Dnd*/
        ImageView dndIv;
        /** Item DndRed*/
        ImageView dndRedIv;

        /**Item View*/
        View itemView;

        public ConversationHolder(View itemView) {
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
            this.itemView = itemView;
        }
    }

    /**
     * Listens for long click event
     */
        private class OnConversationLongClickImpl implements View.OnLongClickListener {

            /** The index position */
            int position;

            public OnConversationLongClickImpl(int index) {
                this.position = index;
            }

            @Override
            public boolean onLongClick(View view) {
                if (onConversationListLongClickListener != null) {
                    onConversationListLongClickListener.onConversationLongClick(view, position);
                }
                return true;
            }
        }
    }
