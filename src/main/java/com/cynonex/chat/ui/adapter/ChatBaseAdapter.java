/*
 * Base RecyclerView adapter for chat screens: it holds the item list, the listener slots and the
 * per-chat flags, and turns raw message and session data into styled SpannableStringBuilder text.
 * Message bodies, drafts, quoted replies, emoji replies and system notices each pass through
 * helpers here that look up names in ContactCache and ChatManager and add colour, click and emoji
 * spans. Subclasses bind views with the inner click classes, which capture a position or message
 * at bind time and read the adapter's listener fields only when clicked. The setters for chatType,
 * sCurrentAccount, isAccountUser, isMergeMessageHistory and isSearchMessageDetail should run
 * before binding, because the text helpers and click classes read those fields on every call.
 * choiceMessages is shared between OnMultiChoiceClickImpl, which edits it, and imageCheckRes,
 * which reads it to pick a checkbox icon.
 */
package com.cynonex.chat.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynonex.chat.bean.ChatAtParameter;
import com.cynonex.chat.bean.ChatEmojiReplyBean;
import com.cynonex.chat.factory.CombinedFactoryImpl;
import com.cynonex.chat.listener.OnAssistantClickListener;
import com.cynonex.chat.listener.OnChatAvatarLongClickListener;
import com.cynonex.chat.listener.OnChatFileOperateListener;
import com.cynonex.chat.listener.OnChatMessageClickListener;
import com.cynonex.chat.listener.OnChatMessageEmojiReplyClickListener;
import com.cynonex.chat.listener.OnChatMessageLongClickListener;
import com.cynonex.chat.listener.OnChatMessageReEditListener;
import com.cynonex.chat.listener.OnChatMessageReplyListener;
import com.cynonex.chat.listener.OnChatMessageResendListener;
import com.cynonex.chat.listener.OnChatVoicePlayListener;
import com.cynonex.chat.listener.OnChatVoiceSeekChangeListener;
import com.cynonex.chat.listener.OnImageClickListener;
import com.cynonex.chat.listener.OnItemClickListener;
import com.cynonex.chat.listener.OnItemLongClickListener;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.span.ChatEmojiReplyClickSpan;
import com.cynonex.chat.span.ChatEmojiReplySpan;
import com.cynonex.chat.span.ChatMsgEmojiSpan;
import com.cynonex.chat.span.ChatUserClickSpan;
import com.cynonex.chat.span.ReEditMessageSpan;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.impl.AbstractVoiceSeekBarChangeListenerImpl;
import com.cynonex.chat.ui.widget.Combined;
import com.cynonex.chat.ui.widget.CombinedFactory;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.EmojiUtil;
import com.cynonex.chat.util.GsonUtil;
import com.cynonex.chat.util.L;
import com.cynonex.chat.util.MessageHelper;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.MessageNotifyEntity;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.push.sdk.util.JSON;
import com.cynonex.wave.ucm.common.JSONHelper;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the element type of mData; subclasses still supply view creation and binding, and use the
 * helpers below to fill the views they bind.
 */
public abstract class ChatBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ChatBaseAdapter";

    protected Context mContext;
    /**
     * Stored as the caller's list reference without copying, so getItemCount always reflects the
     * caller's current list size.
     */
    protected List<T> mData;
    protected LayoutInflater mInflater;
    /**
     * Every listener slot starts null; each inner click class checks its slot when clicked, so an
     * unset listener makes that click do nothing rather than fail.
     */
    protected OnItemClickListener onItemClickListener;
    protected OnChatMessageClickListener onChatMessageClickListener;
    protected OnChatMessageLongClickListener onChatMessageLongClickListener;
    protected OnChatFileOperateListener onChatFileOperateListener;
    protected OnChatAvatarLongClickListener onChatAvatarLongClickListener;

    protected OnItemLongClickListener onItemLongClickListener;
    protected OnImageClickListener onImageClickListener;
    protected OnChatMessageReplyListener onChatMessageReplyListener;
    protected OnAssistantClickListener onAssistantClickListener;

    protected OnChatMessageReEditListener onChatMessageReEditListener;
    protected OnChatMessageResendListener onChatMessageResendListener;
    protected OnChatMessageEmojiReplyClickListener onChatMessageEmojiReplyClickListener;

    protected OnChatVoicePlayListener onChatVoicePlayListener;
    protected OnChatVoiceSeekChangeListener onChatVoiceSeekChangeListener;
    /**
     * Final map that setUnreadMap refills in place; apart from that setter, nothing in this class
     * reads it.
     */
    protected final Map<Long, UnreadStatus.UnreadList> unreadMap = new HashMap<>();

    protected final Map<String, Long> meetingMap = new HashMap<>();

    private final TextView textView;
    protected long originSessionId;
    protected long originFwdMsg;
    protected long chatUser;
    /**
     * The value 2 marks a group chat for isChatGroup and for the group-only branches of
     * systemNotificationMessage, which also overwrites this field from any session it is given.
     */
    protected int chatType;
    protected boolean isAccountUser;
    /**
     * Read by OnMultiChoiceClickImpl, which ignores clicks while this is false.
     */
    protected boolean isMultiChoice;
    /**
     * When set, matchMessage disables @-mention clicks, isFrom treats every message as incoming,
     * chatUsername returns the stored sender name, and avatar clicks open nothing for account
     * users.
     */
    protected boolean isMergeMessageHistory;
    /**
     * Account selector read by several helpers: 0 resolves names through ContactCache, 1 makes
     * chatUsername return the item's stored name, and other values fall back to
     * ChatManager.confUsername; it is also passed to IMSDK.getInfo and ChatAtParameter.
     */
    protected int sCurrentAccount;
    /**
     * The value -1 marks "not set" for this field and the index fields below; the int-taking
     * setters widen their position to long.
     */
    protected long lastReadMsgSeq = -1L;
    protected long replyMsgIndex = -1L;
    protected long newAtMeMsgIndex = -1L;

    protected long newMsgIndex = -1L;

    protected long editMsgIndex = -1L;
    /**
     * Works like isMergeMessageHistory in matchMessage, isFrom and the avatar click, but does not
     * change chatUsername.
     */
    protected boolean isSearchMessageDetail;

    public ChatBaseAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(context);
        // helper view used for link matching of web urls and e-mail addresses
        textView = new TextView(context);
        // This mask stays on the helper view that matchMessage hands to MessageHelper.matchURL on
        // every call.
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnChatMessageClickListener(OnChatMessageClickListener onChatMessageClickListener) {
        this.onChatMessageClickListener = onChatMessageClickListener;
    }

    public void setOnChatMessageLongClickListener(OnChatMessageLongClickListener onChatMessageLongClickListener) {
        this.onChatMessageLongClickListener = onChatMessageLongClickListener;
    }

    public void setOnChatFileOperateListener(OnChatFileOperateListener onChatFileOperateListener) {
        this.onChatFileOperateListener = onChatFileOperateListener;
    }

    public void setOnChatAvatarLongClickListener(OnChatAvatarLongClickListener onChatAvatarLongClickListener) {
        this.onChatAvatarLongClickListener = onChatAvatarLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setOnChatMessageReplyListener(OnChatMessageReplyListener onChatMessageReplyListener) {
        this.onChatMessageReplyListener = onChatMessageReplyListener;
    }

    public void setOnAssistantClickListener(OnAssistantClickListener onAssistantClickListener) {
        this.onAssistantClickListener = onAssistantClickListener;
    }

    public void setOnChatMessageReEditListener(OnChatMessageReEditListener onChatMessageReEditListener) {
        this.onChatMessageReEditListener = onChatMessageReEditListener;
    }

    public void setOnChatMessageResendListener(OnChatMessageResendListener onChatMessageResendListener) {
        this.onChatMessageResendListener = onChatMessageResendListener;
    }

    public void setOnChatMessageEmojiReplyClickListener(OnChatMessageEmojiReplyClickListener onChatMessageEmojiReplyClickListener) {
        this.onChatMessageEmojiReplyClickListener = onChatMessageEmojiReplyClickListener;
    }

    public void setOnChatVoicePlayListener(OnChatVoicePlayListener onChatVoicePlayListener) {
        this.onChatVoicePlayListener = onChatVoicePlayListener;
    }

    public void setOnChatVoiceSeekChangeListener(OnChatVoiceSeekChangeListener onChatVoiceSeekChangeListener) {
        this.onChatVoiceSeekChangeListener = onChatVoiceSeekChangeListener;
    }

    /**
     * Clears first, so a null argument leaves the adapter with an empty map, and a non-null one
     * replaces all previous entries rather than merging with them.
     */
    public void setUnreadMap(Map<Long, UnreadStatus.UnreadList> unreadMap) {
        this.unreadMap.clear();
        if (unreadMap != null)
            this.unreadMap.putAll(unreadMap);
    }

    public void setChatUser(long chatUser) {
        this.chatUser = chatUser;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * Reads the adapter field only; systemNotificationMessage can change that field, so the answer
     * may change after a session preview is built.
     */
    public boolean isChatGroup() {
        return 2 == chatType;
    }

    public void setCurrentAccount(int sCurrentAccount) {
        this.sCurrentAccount = sCurrentAccount;
    }

    public void setAccountUser(boolean accountUser) {
        isAccountUser = accountUser;
    }

    public void setLastReadMsgSeq(long lastReadMsgSeq) {
        this.lastReadMsgSeq = lastReadMsgSeq;
    }


    public void setReplyMessageIndex(int position) {
        replyMsgIndex = position;
    }

    public void setNewAtMeMsgIndex(int position) {
        newAtMeMsgIndex = position;
    }

    public void setNewMsgIndex(long newMsgIndex) {
        this.newMsgIndex = newMsgIndex;
    }

    public void setEditMessageIndex(int position) {
        editMsgIndex = position;
    }

    public void setMultiChoice(boolean multiChoice) {
        isMultiChoice = multiChoice;
    }

    public boolean isMultiChoice() {
        return isMultiChoice;
    }

    public void setMergeMessageHistory(boolean isMergeHistory) {
        isMergeMessageHistory = isMergeHistory;
    }

    public boolean isMergeMessageHistory() {
        return isMergeMessageHistory;
    }

    public void setSearchMessageDetail(boolean searchMessageDetail) {
        isSearchMessageDetail = searchMessageDetail;
    }

    public void setOriginFwdMsg(long originFwdMsg) {
        this.originFwdMsg = originFwdMsg;
    }

    public void setOriginSessionId(long originSessionId) {
        this.originSessionId = originSessionId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be attached before any data is
        // supplied.
        return mData == null ? 0 : mData.size();
    }

    /**
     * The shorter overloads pass a null session and false flags, so they produce a bubble body
     * with no sender, @ or draft prefix.
     */
    public SpannableStringBuilder matchMessage(String msgBody) {
        return matchMessage(msgBody, null, false, false, false);
    }

    public SpannableStringBuilder matchMessage(String msgBody, boolean isFwd) {
        return matchMessage(msgBody, null, false, false, isFwd);
    }

    public SpannableStringBuilder matchMessage(String msgBody, IMSession session, boolean isAtMe, boolean isOnlyAtMine) {
        return matchMessage(msgBody, session, isAtMe, isOnlyAtMine, false);
    }

    /**
     * Builds the body first, then an optional prefix, then joins them as prefix plus body. The
     * body runs through URL, emoji, @-mention and phone matchers on one shared builder, in that
     * order. A session adds group prefixes and grey recolouring, and a stored draft can replace
     * the result entirely.
     */
    public SpannableStringBuilder matchMessage(String msgBody, IMSession session, boolean isAtMe, boolean isOnlyAtMine, boolean isFwd) {
        boolean hasSession = session != null;
        // A null body becomes "" so the builder and the matchers always receive a string, and the
        // empty-body check below sees it as empty.
        msgBody = msgBody == null ? "" : msgBody;
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(msgBody);
        MessageHelper.matchURL(mContext, spannableBuilder, textView, isAccountUser, onChatMessageClickListener);
        // The emoji and @ matchers get the same flag, true for any session preview or forwarded
        // message, so previews and forwards are matched the same way.
        MessageHelper.matchEmoji(mContext, spannableBuilder, hasSession || isFwd);
        MessageHelper.matchAtMessage(mContext, spannableBuilder,
                new ChatAtParameter.Builder().isAccountUser(isAccountUser).hasSession(hasSession || isFwd).enableClick(!this.isMergeMessageHistory && !this.isSearchMessageDetail).account(sCurrentAccount).build());

        MessageHelper.matchPhoneNumbers(mContext, spannableBuilder, isAccountUser, onChatMessageClickListener);
        SpannableStringBuilder finalBuilder = new SpannableStringBuilder();

        boolean isMe = session != null && ChatManager.newInstance().isMe(session.getLastMsgFrom());
        // Group-only prefix, built only when the body has text; private chats and empty bodies get
        // no at, draft or sender prefix here.
        if (hasSession && ChatHelper.isChatGroup(session) && !TextUtils.isEmpty(msgBody)) {
            // The orange at label appears only when the last message is not from the current user;
            // isOnlyAtMine picks the at-me string over the at-all string.
            if (isAtMe && !isMe) {
                L.i(TAG, "isOnlyAtMine: %s", isOnlyAtMine);
                String at = isOnlyAtMine ? mContext.getString(R.string.chat_message_notify_type_at) : mContext.getString(R.string.chat_message_notify_type_at_all);
                SpannableString spannableString = new SpannableString(at);
                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_FF9F00)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBuilder.append(spannableString);
            }
            // When isAtMe is true, the draft block further down does not run, so this label stays
            // in the prefix, after the at label and before the sender name.
            if (ChatManager.newInstance().hasDraft(session.getSessionId())) {
                SpannableString spannableString = new SpannableString(mContext.getString(R.string.chat_message_notify_type_draft));
                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_FF9F00)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBuilder.append(spannableString);
            }

            long from = session.getLastMsgFrom();
            String name;
            // Sender name falls back from the "me" string, to the contact's full name from the IM
            // account cache, to the name stored on the session; for a sender named Ann the prefix
            // ends "Ann: ".
            if (ChatManager.newInstance().isMe(from)) {
                name = mContext.getString(R.string.chat_me);
            } else {
                Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                UCMContactAccount account = accounts.get(from);
                name = ChatHelper.fullName(mContext, account);
                if (TextUtils.isEmpty(name))
                    name = session.getLastMsgName();
            }
            finalBuilder.append(name).append(": ");
        }
        if (hasSession) {
            // For session previews, a grey span is layered over the range of every foreground span
            // the matchers added, so each coloured match also carries the preview colour.
            ForegroundColorSpan[] spans = spannableBuilder.getSpans(0, spannableBuilder.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                int start = spannableBuilder.getSpanStart(span);
                int end = spannableBuilder.getSpanEnd(span);
                spannableBuilder.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_7C828A)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        if (isFwd) {
            // A forwarded body gets one grey span over its whole length, added after the matchers
            // have run.
            spannableBuilder.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_7C828A)), 0, spannableBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if (hasSession) {
            long sessionId = session.getSessionId();
            // A stored draft takes over any session preview unless the message is at-me. The
            // prefix is cleared, including the at label and sender name, then refilled with the
            // draft label and the draft text, and the last message body is left out.
            if (ChatManager.newInstance().hasDraft(sessionId) && !isAtMe) {
                String draft = ChatManager.newInstance().getDraftFromSession(sessionId);
                finalBuilder.clear();
                SpannableString spannableString = new SpannableString(mContext.getString(R.string.chat_message_notify_type_draft));
                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_FF9F00)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalBuilder.append(spannableString);
                // A JSON draft adds text only when its msgType is 8, the voice label with its '['
                // and ']' removed; a JSON draft of any other type shows the draft label alone.
                if (GsonUtil.isJson(draft)) {
                    JSONObject jsonObject = JSON.toJSONObject(draft);
                    int msgType = jsonObject.optInt("msgType", 0);
                    if (msgType == 8)
                        finalBuilder.append(mContext.getString(R.string.chat_message_type_voice).replace("[", "").replace("]", ""));
                } else {
                    // A plain-text draft gets emoji and @ matching without @ colour, but no URL or
                    // phone matching.
                    SpannableStringBuilder builder = new SpannableStringBuilder(draft);
                    MessageHelper.matchEmoji(mContext, builder, true);
                    MessageHelper.matchAtMessage(mContext, builder,
                            new ChatAtParameter.Builder().hasAtColor(false).enableClick(!this.isMergeMessageHistory && !this.isSearchMessageDetail).account(sCurrentAccount).build());
                    finalBuilder.append(builder);
                }
                return finalBuilder;
            }
        }
        // Normal path: whatever prefix was built, possibly empty, followed by the matched body.
        finalBuilder.append(spannableBuilder);
        return finalBuilder;
    }

    /**
     * Turns the emoji-reply JSON of a message into one chip per emoji entry. Each chip is the
     * emoji name followed by its user count, so "smile" with three user ids becomes "smile3". An
     * empty body or an unparsable one gives an empty builder.
     */
    public SpannableStringBuilder matchEmojiReplyMessage(HistoryMsg.MessageItem messageItem) {
        String emojiBody = messageItem.getEmojiBody();
        if (TextUtils.isEmpty(emojiBody))
            return new SpannableStringBuilder();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        ChatEmojiReplyBean bean = GsonUtil.fromJson(emojiBody, ChatEmojiReplyBean.class);
        if (bean != null) {
            List<ChatEmojiReplyBean.EmojiInfoBean> emojiInfoArray = bean.getEmojiInfo();
            for (int i = 0; i < emojiInfoArray.size(); i++) {
                // Since i is always below the list size, the clamp never changes the index and
                // entry i is read.
                ChatEmojiReplyBean.EmojiInfoBean emojiInfoBean = emojiInfoArray.get(Math.min(i, emojiInfoArray.size() - 1));
                String emoji = emojiInfoBean.getName();
                int count = emojiInfoBean.getUserId().size();
                // isClicked marks chips the current user has added; isMe depends only on the
                // related message's sender, so it is the same for every chip.
                boolean isClicked = emojiInfoBean.getUserId().contains(ChatManager.newInstance().getUserId());
                boolean isMe = ChatManager.newInstance().isMe(bean.getRelMsgFrom());
                String content = emoji + count;
                SpannableString spannableString = new SpannableString(content);
                // Each chip gets two spans over its full text, one for drawing and one that routes
                // clicks to onChatMessageEmojiReplyClickListener with the message and emoji name.
                spannableString.setSpan(new ChatEmojiReplySpan(mContext, emoji, content, i, isClicked, isMe, messageItem), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ChatEmojiReplyClickSpan(messageItem, emoji, onChatMessageEmojiReplyClickListener), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(spannableString);
            }
        }
        return builder;
    }

    /**
     * Formats a quoted message as "name:\nbody". Type 1 uses the text itself, types 2 and 3 use
     * the file or photo label plus fileName from the nested JSON, type 8 uses the voice label, and
     * other types leave the body empty. An empty or null input is returned unchanged.
     */
    public String relMsgBody(String relMsg) {
        if (TextUtils.isEmpty(relMsg))
            return relMsg;
        String relBody = "";
        String name = "";

        try {
            JSONObject jsonObject = new JSONObject(relMsg);
            int type = jsonObject.optInt("type");
            String from = jsonObject.optString("from");
            name = jsonObject.optString("name");
            // An empty "from" becomes id 0; only with sCurrentAccount 0 is the contact cache
            // asked, and a found account replaces the name stored in the JSON.
            long lFrom = TextUtils.isEmpty(from) ? 0L : Long.parseLong(from);
            UCMContactAccount account = null;
            if (sCurrentAccount == 0) {
                Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                account = accounts.get(lFrom);
            }
            if (account != null)
                name = ContactHelper.fullName(mContext, account);
            // getString throws JSONException when msgBody is absent; the catch keeps any name
            // already read, so the result can be just "name:\n" with an empty body.
            String msgBody = jsonObject.getString("msgBody");
            if (type == 1) {
                relBody = msgBody;
            } else {
                // Non-text types expect msgBody to be a JSON string itself; for
                // {"fileName":"a.pdf"} with type 2 the result ends with the file label followed by
                // "a.pdf".
                JSONObject jsonBody = new JSONObject(msgBody);
                String fileName = jsonBody.optString("fileName");
                if (type == 2)
                    relBody = mContext.getString(R.string.chat_message_type_file) + fileName;
                else if (type == 3) {
                    relBody = mContext.getString(R.string.chat_message_type_photo) + fileName;
                } else if (type == 8)
                    relBody = mContext.getString(R.string.chat_message_type_voice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(name))
            relBody = name + ":\n" + relBody;
        return relBody;
    }

    /**
     * Returns true only when the message has no emoji replies and its whole body matches
     * EmojiUtil.patternFull with at most three matches of EmojiUtil.pattern. Three matches returns
     * true and four returns false.
     */
    public boolean isChangeMessageBackground(HistoryMsg.MessageItem messageItem) {
        long emojiLastSeq = messageItem.getEmojiLastSeq();
        // Reply emojis count only when emojiLastSeq is positive, so a stale emoji body with a zero
        // sequence does not block the change.
        boolean hasReplyEmoji = emojiLastSeq > 0 && MessageHelper.hasReplyEmoji(messageItem.getEmojiBody());
        if (hasReplyEmoji)
            return false;
        String msgBody = messageItem.getMsgBody();
        Matcher matcher2 = EmojiUtil.patternFull.matcher(msgBody);
        Matcher matcher = EmojiUtil.pattern.matcher(msgBody);
        boolean full = matcher2.matches();
        int count = 0;
        while (matcher.find())
            count++;
        if (!full || count > 3)
            return false;

        return true;
    }

    /**
     * Resolves a display name for an IM id. A non-positive id gives "", and an id missing from the
     * cache falls back to the session-based name or "". A cached account tries full name, then
     * fullname, then extension, and adds "－" plus the work status when isShowStatus is set and a
     * status exists.
     */
    public String chatUsername(long chatId, IMSession session, boolean isShowStatus) {
        if (chatId <= 0)
            return "";
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
        if (account == null) {
            if (session != null)
                return ChatHelper.chatUsername(mContext, session);
            return "";
        }
        String name = ContactHelper.fullName(mContext, account);
        String status = ContactHelper.getWorkStatus(mContext, account);
        if (TextUtils.isEmpty(name))
            name = account.getFullname();
        if (TextUtils.isEmpty(name))
            name = account.getExtension();
        if (!TextUtils.isEmpty(status) && isShowStatus)
            name += "－" + status;
        return name;
    }

    public String chatUsername(HistoryMsg.MessageItem item) {
        return chatUsername(item, true);
    }

    /**
     * Merged history and account 1 use the name stored on the item, account 0 resolves through the
     * contact cache with the stored name as fallback, and any other account asks ChatManager.
     */
    public String chatUsername(HistoryMsg.MessageItem item, boolean isShowStatus) {
        if (isMergeMessageHistory || sCurrentAccount == 1)
            return item.getName();
        else if (sCurrentAccount == 0) {
            String chatUsername = chatUsername(item.getFromToLong(), null, isShowStatus);
            if (TextUtils.isEmpty(chatUsername))
                chatUsername = item.getName();
            return chatUsername;
        }
        return ChatManager.newInstance().confUsername(item);
    }

    /**
     * Keeps only the sub-types systemNotificationMessage handles: 0 to 5, 7 to 11 and 102.
     * Anything else, for example 6, becomes -1007, which that method turns into the
     * unknown-message text.
     */
    public int systemMessageType(int subType) {
        if (subType != 0 && subType != 1 && subType != 2 && subType != 3 && subType != 4 && subType != 5
                && subType != 7 && subType != 8 && subType != 102 && subType != 9 && subType != 10
                && subType != 11) {
            L.i(TAG, "unknown system notify message ");
            subType = -1007;
        }
        return subType;
    }

    /**
     * Maps message types to view types. Types 22, 2, 7 and 4 pass through, 8 splits into 801 or
     * 802 by direction, 3 becomes 3 or 2 depending on the server API version, and every other
     * type, including 1, uses view type 1.
     */
    protected int itemViewType(HistoryMsg.MessageItem item) {
        int msgType = item.getMsgType();
        if (msgType == 22) {
            return 22;
        }
        if (msgType == 8) {
            return voiceMsgType(item);
        }
        if (msgType == 2) {
            return 2;
        }
        if (msgType == 7) {
            return 7;
        }
        if (msgType == 4) {
            return 4;
        }

        if (msgType == 3) {
            return imageMsgType();
        }

        return 1;
    }

    private int voiceMsgType(HistoryMsg.MessageItem item) {
        // Incoming voice messages use 801 and own ones 802; in merged or search-detail views every
        // voice message is 801 because isFrom is true there.
        return isFrom(item) ? 801 : 802;
    }

    protected boolean isFrom(HistoryMsg.MessageItem item) {
        // True for messages from someone else, and always true in merged history or search detail,
        // whoever sent them.
        return !ChatManager.newInstance().isMe(item.getFromToLong()) || isMergeMessageHistory || isSearchMessageDetail;
    }

    /**
     * Without account info the image is shown as view type 2; with info but no API version it is
     * 3; otherwise it is 3 only when the advertised maximum is at least 0.9, so a maximum of 0.8
     * gives 2.
     */
    private int imageMsgType() {
        IMInfoEntity imInfoEntity = IMSDK.instance(mContext).getInfo(sCurrentAccount);
        if (imInfoEntity != null) {
            IMInfoEntity.ApiVersionEntity apiVersionEntity = imInfoEntity.getApiVersion();
            if (apiVersionEntity != null) {
                double api20Max = apiVersionEntity.getMax();
                double api20 = 0.9;
                return api20 <= api20Max ? 3 : 2;
            }
            return 3;
        }
        return 2;
    }

    public SpannableStringBuilder systemNotificationMessage(IMSession session) {
        return systemNotificationMessage(session, null);
    }


    public SpannableStringBuilder systemNotificationMessage(HistoryMsg.MessageItem item) {
        return systemNotificationMessage(null, item);
    }

    /**
     * Builds the text of a group or system notice from either a session preview or a single
     * message, reading the same five facts from whichever is given, with the session used when
     * both are present. Group-only sub-types are handled first, then sub-types valid in any chat,
     * and session previews finally lose their spans.
     */
    public SpannableStringBuilder systemNotificationMessage(IMSession session, HistoryMsg.MessageItem item) {
        // With neither source there is nothing to describe, so an empty builder is returned.
        if (session == null && item == null)
            return new SpannableStringBuilder();
        long lastMsgFrom;
        int lastMsgSubType;
        String lastMsgBody;
        long lastMsgSeq;
        String chatGroupName;
        if (session != null) {
            boolean isGroup = ChatHelper.isChatGroup(session);
            lastMsgFrom = session.getLastMsgFrom();
            lastMsgSubType = session.getLastMsgSubType();
            lastMsgSeq = session.getLastMsgSeq();
            lastMsgBody = session.getLastMsgBody();
            // chatGroupName is the session's last message name for groups or the chat user's name
            // otherwise, and the item's resolved sender name in the item case; only the sub-type 3
            // branch uses it.
            chatGroupName = isGroup ? session.getLastMsgName() : ChatHelper.chatUserName(session);
        } else {
            lastMsgFrom = item.getFromToLong();
            lastMsgSubType = item.getMsgSubType();
            lastMsgSeq = item.getMsgSeq();
            lastMsgBody = item.getMsgBody();
            chatGroupName = chatUsername(item);
        }
        // From here on, any sub-type outside the handled set is -1007, which no group branch
        // matches.
        lastMsgSubType = systemMessageType(lastMsgSubType);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Sender name falls back to the name stored on the session or item when ChatHelper
        // resolves nothing.
        String name = ChatHelper.chatUsername(mContext, lastMsgFrom);
        if (TextUtils.isEmpty(name))
            name = session != null ? session.getLastMsgName() : item.getName();
        // Side effect: a session overwrites the adapter's chatType, so later calls with only an
        // item, and isChatGroup, see that session's type.
        if (session != null)
            chatType = session.getSessionType();

        if (chatType == 2) {
            boolean isItemDeleted = item != null && item.getDeleted() == 1;
            // Sub-type 0, or a sequence number of 1, shows the group creation text unless the item
            // is deleted; since this check comes first, a sub-type 1 message with sequence 1 also
            // shows as creation.
            if ((lastMsgSubType == 0 || lastMsgSeq == 1L) && !isItemDeleted) {
                String notify = String.format(mContext.getString(R.string.chat_message_notify_type_create_group), name);

                SpannableString spannableString = new SpannableString(notify);
                // Colour and click spans cover the first name.length() characters of the formatted
                // text, so they sit on the name only when the format string begins with it.
                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.append(spannableString);
            } else if (lastMsgSubType == 1) {
                // Invite notice: member account ids are turned into names, joined with commas, and
                // the trailing comma removed, so ids 11 and 12 named A and Bo give "A,Bo".
                MessageNotifyEntity messageNotify = messageNotify(lastMsgBody);
                List<String> sList = new ArrayList<>();
                for (MessageNotifyEntity.MemberListBean listBean : messageNotify.getMemberList()) {
                    sList.add(listBean.getAccount());
                }
                StringBuilder sb = new StringBuilder();
                for (String s : sList) {
                    sb.append(ChatHelper.chatUsername(mContext, Long.parseLong(s)));
                    sb.append(",");
                }
                String names = sb.toString();
                if (names.length() > 0)
                    names = names.substring(0, names.length() - 1);
                String notify = String.format(mContext.getString(R.string.chat_message_notify_type_invite_group), name, names);

                // The joined names are found by searching the formatted text; if they are not
                // found the spans start at 0.
                int start = Math.max(notify.indexOf(names), 0);
                SpannableString spannableString = new SpannableString(notify);

                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The whole names range is coloured at once here; the loop below adds one click
                // span per name and colours again only the current user's name.
                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), start, Math.min(names.length() + start, notify.length()), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                String[] invite = names.split(",");
                if (sList.size() > 0) {
                    for (int i = 0; i < invite.length; i++) {
                        int length = invite[i].length();
                        String s = sList.get(i);
                        // Each name after the first starts one character later to skip its comma;
                        // with names "A,Bo" starting at 10, A spans 10 to 11 and Bo spans 12 to
                        // 14.
                        int startSplit = start + (i == 0 ? 0 : 1);
                        ChatUserClickSpan clickSpan = new ChatUserClickSpan(mContext, Long.parseLong(s), isAccountUser);
                        spannableString.setSpan(clickSpan, startSplit, (start = startSplit + length), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        if (ChatManager.newInstance().isMe(Long.parseLong(s)))
                            spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), startSplit, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    }
                }

                spannableStringBuilder.append(spannableString);
                String detail;
                // A history value of -1 adds the all-history line, a positive count adds the count
                // line, and 0 adds nothing; the line goes after a newline.
                if (messageNotify.getViewChatHistory() == -1)
                    detail = mContext.getString(R.string.chat_message_view_history_all);
                else if (messageNotify.getViewChatHistory() > 0) {
                    detail = String.format(mContext.getString(R.string.chat_message_view_history_one), messageNotify.getViewChatHistory());
                } else {
                    detail = "";
                }
                if (!TextUtils.isEmpty(detail)) {
                    spannableStringBuilder.append("\n").append(detail);
                }
            } else if (lastMsgSubType == 2) {
                // Sub-type 2 gives the named leave text only when the current user's id appears in
                // the body's ownerList, for example ["5","9"] with user 9; everyone else sees the
                // generic members-updated text.
                if (ownerList(lastMsgBody).contains(ChatManager.newInstance().getUserId() + "")) {
                    Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                    UCMContactAccount account = accounts.get(lastMsgFrom);
                    name = ChatHelper.fullName(mContext, account);
                    String notify = String.format(mContext.getString(R.string.chat_message_notify_type_leave_group), name);

                    SpannableString spannableString = new SpannableString(notify);

                    spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(spannableString);
                } else {
                    String notify = mContext.getString(R.string.chat_message_notify_members_updated);
                    spannableStringBuilder.append(notify);
                }
            } else if (lastMsgSubType == 4) {
                // Sub-type 4 takes the new name from the body's groupName, or an empty string when
                // that key is absent.
                JSONObject jsonObject = JSON.toJSONObject(lastMsgBody);
                String changeName = jsonObject.optString("groupName");
                String notify = String.format(mContext.getString(R.string.chat_message_notify_type_change_group), name, changeName);
                SpannableString spannableString = new SpannableString(notify);
                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.append(spannableString);
            } else if (lastMsgSubType == 3) {
                boolean isMe = ChatManager.newInstance().isMe(lastMsgFrom);
                Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                UCMContactAccount contactAccount = accounts.get(lastMsgFrom);
                // Sub-type 3 names the sender from the contact cache when it is the current user,
                // otherwise uses chatGroupName.
                if (isMe)
                    name = ChatHelper.fullName(mContext, contactAccount);
                else
                    name = chatGroupName;
                String notify = String.format(mContext.getString(R.string.chat_message_notify_type_disband_group), name);
                SpannableString spannableString = new SpannableString(notify);
                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.append(spannableString);
            } else if (lastMsgSubType == 5) {
                // Sub-type 5 follows the same ownerList rule as sub-type 2; owners get the
                // detailed text with the sender and every removed member named and clickable.
                if (ownerList(lastMsgBody).contains(ChatManager.newInstance().getUserId() + "")) {
                    MessageNotifyEntity messageNotify = messageNotify(lastMsgBody);
                    List<String> sList = new ArrayList<>();
                    for (MessageNotifyEntity.MemberListBean listBean : messageNotify.getMemberList()) {
                        sList.add(listBean.getAccount());
                    }
                    StringBuilder sb = new StringBuilder();
                    if (sList.size() > 0) {
                        for (String s : sList) {
                            // Empty account ids are read as "0" so Long.parseLong gets a number;
                            // the same substitution is repeated in the span loop below.
                            s = TextUtils.isEmpty(s) ? "0" : s;
                            Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                            UCMContactAccount account = accounts.get(Long.parseLong(s));
                            sb.append(ChatHelper.fullName(mContext, account));
                            sb.append(",");
                        }
                    }

                    String names = sb.toString();
                    if (names.length() > 0)
                        names = names.substring(0, names.length() - 1);

                    Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                    UCMContactAccount account = accounts.get(lastMsgFrom);
                    name = ChatHelper.fullName(mContext, account);

                    String notify = String.format(mContext.getString(R.string.chat_message_notify_type_kick_out_group), name, names);
                    SpannableString spannableString = new SpannableString(notify);
                    // Unlike the invite branch, the sender's span is placed by searching for the
                    // name rather than assumed to start at 0.
                    int start = notify.indexOf(name);
                    spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), start, name.length() + start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), start, name.length() + start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    start = notify.indexOf(names);
                    spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), start, names.length() + start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    String[] invite = names.split(",");
                    if (sList.size() > 0) {
                        for (int i = 0; i < invite.length; i++) {
                            int length = invite[i].length();
                            String s = TextUtils.isEmpty(sList.get(i)) ? "0" : sList.get(i);
                            int startSplit = start + (i == 0 ? 0 : 1);
                            ChatUserClickSpan clickSpan = new ChatUserClickSpan(mContext, Long.parseLong(s), isAccountUser);
                            spannableString.setSpan(clickSpan, startSplit, (start = startSplit + length), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            if (ChatManager.newInstance().isMe(Long.parseLong(s)))
                                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), startSplit, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        }
                    }
                    spannableStringBuilder.append(spannableString);
                } else {
                    String notify = mContext.getString(R.string.chat_message_notify_members_updated);
                    spannableStringBuilder.append(notify);
                }
            } else if (lastMsgSubType == 102) {
                // Sub-type 102 names the current user from their own account, while the click span
                // still points at lastMsgFrom.
                UCMContactAccount account = ContactCache.newCache().getMeAccount();
                name = ChatHelper.fullName(mContext, account);
                String notify = String.format(mContext.getString(R.string.chat_message_notify_type_left_group), name);

                SpannableString spannableString = new SpannableString(notify);

                spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                spannableStringBuilder.append(spannableString);
            }
        }
        // Sub-type 7 can occur in any chat type. The current user sees either the self text or the
        // format filled with the "me" string, depending on whether a session is given. For others
        // the name comes from the contact cache for account 0 or from ChatManager, with the stored
        // name as fallback.
        if (lastMsgSubType == 7) {
            boolean isMe;
            if (session != null)
                isMe = ChatManager.newInstance().isMe(session.getLastMsgFrom());
            else
                isMe = ChatManager.newInstance().isMe(item.getFromToLong());

            if (isMe) {
                if (session == null)
                    spannableStringBuilder.append(mContext.getString(R.string.chat_message_delete_from_self));
                else {
                    String me = String.format(mContext.getString(R.string.chat_message_delete_from), mContext.getString(R.string.chat_me));
                    spannableStringBuilder.append(me);
                }
            } else {
                if (sCurrentAccount == 0) {
                    Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                    UCMContactAccount account = accounts.get(lastMsgFrom);
                    name = ContactHelper.fullName(mContext, account);
                } else
                    name = ChatManager.newInstance().confUsername(lastMsgFrom);
                if (TextUtils.isEmpty(name))
                    name = session != null ? session.getLastMsgName() : item.getName();
                SpannableString content = new SpannableString(String.format(mContext.getString(R.string.chat_message_delete_from), name));
                content.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                content.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.append(content);
            }
            // The re-edit link is added only for single-message rendering, only for the current
            // user's own message, and only when ChatHelper.reEditable allows it; it is separated
            // by one space.
            if (item != null) {
                boolean editable = ChatHelper.reEditable(item);
                L.i(TAG, "editable: %b, isMe: %b", editable, isMe);
                if (editable && isMe) {
                    SpannableString spannableString = new SpannableString(mContext.getString(R.string.chat_re_edit));
                    spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new ReEditMessageSpan(mContext, item, onChatMessageReEditListener), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(" ").append(spannableString);
                }
            }
        }
        // Sub-type 8 names the sender from the contact cache with colour and click spans, and
        // applies no empty-name fallback.
        if (lastMsgSubType == 8) {
            Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
            UCMContactAccount account = accounts.get(lastMsgFrom);
            name = ContactHelper.fullName(mContext, account);
            SpannableString content = new SpannableString(String.format(mContext.getString(R.string.chat_message_edited_from), name));
            content.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_4C9BE6)), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            content.setSpan(new ChatUserClickSpan(mContext, lastMsgFrom, isAccountUser), 0, name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.append(content);
        }

        if (lastMsgSubType == 11) {
            JSONObject jsonObject = JSON.toJSONObject(lastMsgBody);
            // Only a status of 1 shows the allow-invite text; a missing or other status shows the
            // not-allowed text.
            int status = jsonObject.optInt("status", 0);
            boolean allow = status == 1;
            spannableStringBuilder.append(mContext.getString(allow ? R.string.chat_allow_other_invite : R.string.chat_not_allow_other_invite));
        }

        // Emoji reply notices are built only for session previews. Sub-type 9 appends the notice
        // followed by the emoji drawn as an image span, sub-type 10 appends the removal notice,
        // and an unparsable body adds nothing.
        if (session != null && (lastMsgSubType == 9 || lastMsgSubType == 10)) {
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(session.getLastMsgFrom());
            String nickName = ChatManager.newInstance().isMe(session.getLastMsgFrom()) ? mContext.getString(R.string.chat_me) : ContactHelper.fullName(mContext, account);
            ChatEmojiReplyBean bean = JSONHelper.parseJson(session.getLastMsgBody(), ChatEmojiReplyBean.class);
            if (bean != null) {
                if (lastMsgSubType == 9) {
                    SpannableString spannableString = new SpannableString(bean.getEmoji());
                    int emojiRes = EmojiUtil.getEmojiRes(bean.getEmoji());
                    spannableString.setSpan(new ChatMsgEmojiSpan(mContext, EmojiUtil.matcherBitmap(mContext, emojiRes)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.append(String.format(mContext.getString(R.string.chat_message_notify_emoji_reply), nickName));
                    spannableStringBuilder.append(spannableString);
                } else {
                    spannableStringBuilder.append(String.format(mContext.getString(R.string.chat_message_notify_emoji_delete), nickName));
                }
            }
        }
        // Clears anything built so far and shows only the unknown-system-message text.
        if (lastMsgSubType == -1007) {
            spannableStringBuilder.clear();
            spannableStringBuilder.append(mContext.getString(R.string.chat_unknown_system_message));
        }

        // Session previews keep spans only for sub-types 9 and 10, so the emoji image stays while
        // names in every other preview lose their colour and click spans; single-message rendering
        // keeps all spans.
        if (session != null && !(lastMsgSubType == 9 || lastMsgSubType == 10))
            spannableStringBuilder.clearSpans();
        return spannableStringBuilder;
    }

    /**
     * Never returns null: a null parse result or any exception gives a new empty entity.
     */
    protected MessageNotifyEntity messageNotify(String msgBody) {
        try {
            MessageNotifyEntity entity = GsonUtil.fromJson(msgBody, new TypeToken<MessageNotifyEntity>() {
            }.getType());
            if (entity != null)
                return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new MessageNotifyEntity();
    }

    /**
     * Returns the ownerList values as strings, matched by callers against the user id plus ""; a
     * missing key or invalid JSON gives an empty list.
     */
    protected List<String> ownerList(String msgBody) {
        List<String> ownerList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(msgBody);

            JSONArray jsonArray = jsonObject.optJSONArray("ownerList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ownerList.add(jsonArray.optString(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ownerList;
    }

    /**
     * Trims first, so whitespace-only text counts as empty and gives a blank entity; text that
     * Gson cannot parse, such as a plain "report.pdf", becomes an entity whose file name is that
     * text.
     */
    protected FileMessageEntity dealFileMessage(String msgBody) {
        msgBody = msgBody.trim();
        FileMessageEntity entity;
        if (TextUtils.isEmpty(msgBody)) {
            entity = new FileMessageEntity();
            return entity;
        } else {
            try {
                entity = new Gson().fromJson(msgBody, FileMessageEntity.class);
            } catch (Exception e) {
                entity = new FileMessageEntity();
                entity.setFileName(msgBody);
            }
        }
        return entity;
    }

    /**
     * Session preview for file, photo and assistant-meeting messages. The grey label gets a "name:
     * " prefix in groups, except for type 7, which gets none. The file name is then added without
     * the grey span. For other types the label is empty.
     */
    protected SpannableStringBuilder dealFileDisplayName(IMSession session) {
        String notify = "";
        String prefix = "";
        boolean isGroup = ChatHelper.isChatGroup(session);
        if (isGroup) {
            long from = session.getLastMsgFrom();
            String name;
            if (ChatManager.newInstance().isMe(from)) {
                name = mContext.getString(R.string.chat_me);
            } else {
                Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                UCMContactAccount account = accounts.get(from);
                name = ChatHelper.fullName(mContext, account);
                if (TextUtils.isEmpty(name))
                    name = session.getLastMsgName();
            }
            prefix = name + ": ";
        }
        if (session.getLastMsgType() == 2) {
            notify = prefix + mContext.getString(R.string.chat_message_type_file);
        }
        if (session.getLastMsgType() == 3) {
            notify = prefix + mContext.getString(R.string.chat_message_type_photo);
        }
        if (session.getLastMsgType() == 7) {
            notify = mContext.getString(R.string.assistant_meeting_message_list_item);
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(notify);
        spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_7C828A)), 0, notify.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(spannableString);
        if (session.getLastMsgBody() == null) {
            return spannableStringBuilder;
        }
        // The body is parsed twice, once for the check and once for the text; both parses give the
        // same name.
        if (!TextUtils.isEmpty(dealFileMessage(session.getLastMsgBody()).getFileName())) {
            SpannableStringBuilder builder = SpannableStringBuilder.valueOf(dealFileMessage(session.getLastMsgBody()).getFileName());
            spannableStringBuilder.append(builder);
        }
        return spannableStringBuilder;
    }

    /**
     * A positive cid counts as a finished meeting: a type 7 session then shows the orange meeting
     * label, and otherwise the label is empty with a grey span over nothing. The grey meeting
     * title for the body's confType follows whenever one is found.
     */
    protected SpannableStringBuilder dealMeetingDisplayName(IMSession session, long cid) {
        boolean isMeetingDone = cid > 0;
        String notify = "";
        if (session.getLastMsgType() == 7 && isMeetingDone) {
            notify = mContext.getString(R.string.assistant_meeting_message_list_item);
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(notify);
        spannableString.setSpan(isMeetingDone ? new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_FF9F00)) : new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_7C828A)), 0, notify.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.append(spannableString);
        if (session.getLastMsgBody() == null) {
            return spannableStringBuilder;
        }
        // Any parse or lookup exception, including a null parse result, is swallowed and leaves
        // only the label.
        try {
            AssistantMeetingEntity assistantMeetingEntity = new Gson().fromJson(session.getLastMsgBody(), AssistantMeetingEntity.class);
            String meetingTitle = ChatHelper.getMeetingTitleFromType(assistantMeetingEntity.getConfType(), mContext);
            if (!TextUtils.isEmpty(meetingTitle)) {
                SpannableString spannableString1 = new SpannableString(meetingTitle);
                spannableString1.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, com.cynonex.ucm.R.color.color_7C828A)), 0, spannableString1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannableStringBuilder.append(spannableString1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableStringBuilder;
    }

    /**
     * Picks the checked icon when the item is in choiceMessages, compared with the item's equals.
     */
    protected int imageCheckRes(HistoryMsg.MessageItem item) {
        return choiceMessages.contains(item) ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_checkable;
    }

    /**
     * Only empties the selection; isMultiChoice is unchanged and no refresh is requested, so the
     * caller must redraw.
     */
    public void cancelMultiChoice() {
        choiceMessages.clear();
    }

    /**
     * Selected messages in the order they were chosen, added and removed only by
     * OnMultiChoiceClickImpl and cancelMultiChoice.
     */
    protected ArrayList<HistoryMsg.MessageItem> choiceMessages = new ArrayList<>();

    /**
     * Builds a one-avatar factory. The array from avatarImageColorRes must hold the background
     * colour, the text colour and the avatar text at indexes 0, 1 and 2, matching these casts. An
     * icon flag of 1 adds a picture URL, and external contacts get icon type -2.
     */
    protected CombinedFactory newCombinedFactory(UCMContactAccount account) {
        Object[] args = ContactHelper.avatarImageColorRes(mContext, account);
        CombinedFactory factory;
        List<Combined> combinedList = new ArrayList<>();
        Combined combined = new Combined();
        combined.setBackgroundColor((Integer) args[0]);
        combined.setTextColor((Integer) args[1]);
        combined.setAvatar((String) args[2]);
        if (account.getIcon() == 1) {
            combined.setAvatarURL(ContactHelper.avatarURL(mContext, account));
        }
        if (ContactHelper.isExternal(account))
            combined.setIconType(-2);
        combinedList.add(combined);
        factory = new CombinedFactoryImpl();
        factory.combinedArray = combinedList;
        return factory;
    }

    /**
     * Session type 3 gets one avatar with icon type 1. Other sessions use the cached group icon
     * ids, or, if none are cached, the ids parsed from the session's iconTitle JSON array. Entries
     * that are not numbers become 0, and a parse failure keeps whatever ids were read before it.
     */
    protected CombinedFactory newCombinedFactory(IMSession session) {
        CombinedFactory factory;

        int sessionType = session.getSessionType();
        if (sessionType == 3) {
            List<Combined> combinedList = new ArrayList<>();
            Combined combined = new Combined();
            combined.setIconType(1);
            combinedList.add(combined);
            factory = new CombinedFactoryImpl();
            factory.combinedArray = combinedList;
        } else {
            List<Integer> idArrays = new ArrayList<>();
            if (ChatManager.newInstance().getGroupConversationIcons().containsKey(session.getSessionId())) {
                List<Integer> ids = ChatManager.newInstance().getGroupConversationIcons().get(session.getSessionId());
                if (ids != null)
                    idArrays.addAll(ids);
            }
            if (idArrays.size() == 0 && !TextUtils.isEmpty(session.getIconTitle())) {
                try {
                    JSONArray jarr = new JSONArray(session.getIconTitle());
                    for (int i = 0, len = jarr.length(); i < len; i++) {
                        int id = jarr.optInt(i, 0);
                        idArrays.add(id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            factory = new CombinedFactoryImpl(mContext, session, idArrays);
        }
        return factory;
    }


    protected String getMergeMessageTitle(String sessionName) {
        // An empty or null session name falls back to the conference-history title; otherwise the
        // name is placed into the merge title format.
        return TextUtils.isEmpty(sessionName) ? mContext.getString(R.string.chat_conf_history) : String.format(mContext.getString(R.string.chat_merge_message_title), sessionName);
    }

    /**
     * Voice preview: the voice label, with the same "name: " group prefix rules as matchMessage,
     * and no colour spans.
     */
    protected SpannableStringBuilder voiceMessage(IMSession session) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (ChatHelper.isChatGroup(session)) {
            long from = session.getLastMsgFrom();
            String name;
            if (ChatManager.newInstance().isMe(from)) {
                name = mContext.getString(R.string.chat_me);
            } else {
                Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                UCMContactAccount account = accounts.get(from);
                name = ChatHelper.fullName(mContext, account);
                if (TextUtils.isEmpty(name))
                    name = session.getLastMsgName();
            }
            spannableStringBuilder.append(name + ": ");
        }
        spannableStringBuilder.append(mContext.getString(R.string.chat_message_type_voice));
        return spannableStringBuilder;
    }

    /**
     * Whitelist of types 1, 2, 3, 4, 5 and 7; anything else returns -100, so type 8 gives -100.
     */
    public int messageType(int messageType) {
        int defValue = -100;
        if ((messageType == 1)
                || (messageType == 3)
                || (messageType == 2)
                || (messageType == 7)
                || (messageType == 4)
                || (messageType == 5)) {
            defValue = messageType;
        }
        return defValue;
    }

    /**
     * The position is captured at bind time, so the view must be rebound when items move for the
     * reported position to stay current.
     */
    protected class OnItemClickImpl implements View.OnClickListener {

        public int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            L.d(TAG, "onItemClick ********** ");
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Forwards the action code, position and message given at bind time to
     * onChatFileOperateListener.
     */
    protected class OnFileOperateImpl implements View.OnClickListener {

        private final int mPosition;
        private final HistoryMsg.MessageItem mMessageItem;
        private final int mAction;

        public OnFileOperateImpl(int action, int position, HistoryMsg.MessageItem item) {
            mAction = action;
            mPosition = position;
            mMessageItem = item;
        }

        @Override
        public void onClick(View v) {
            if (onChatFileOperateListener != null)
                onChatFileOperateListener.onChatFile(mAction, mPosition, mMessageItem);
        }
    }

    protected class OnAvatarLongClickImpl implements View.OnLongClickListener {

        public long userId;
        public HistoryMsg.MessageItem item;

        public OnAvatarLongClickImpl(long userId, HistoryMsg.MessageItem item) {
            this.userId = userId;
            this.item = item;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true whether or not a listener is set, so the long press is always consumed
            // and no normal click follows it.
            if (onChatAvatarLongClickListener != null)
                onChatAvatarLongClickListener.onChatAvatarLongClick(v, userId, item);
            return true;
        }
    }


    /**
     * For non-account users, contact details open only when ChatHelper.isMeRealCrossDomainAccount
     * allows it, otherwise a toast is shown. Account users get nothing in merged history or search
     * detail, and the contact detail screen in every other case. The account comes from the
     * contact cache and may be null.
     */
    protected class onChatAvatarClickImpl implements View.OnClickListener {

        public long chatId;

        public onChatAvatarClickImpl(long chatId) {
            this.chatId = chatId;
        }

        @Override
        public void onClick(View v) {
            L.i(TAG, "chatId: %d", chatId);
            if (!isAccountUser) {
                if (ChatHelper.isMeRealCrossDomainAccount(mContext)) {
                    Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                    UCMContactAccount account = accounts.get(chatId);
                    ContactDetailActivity.startContactDetail(mContext, account);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.chat_user_no_detail), 0).show();
                    L.w(TAG, "this is anonymous account");
                }
            } else if (isMergeMessageHistory || isSearchMessageDetail) {
                L.w(TAG, "the message from merge history messages");
            } else {
                Map<Long, UCMContactAccount> accounts = ContactCache.newCache().getImAccounts();
                UCMContactAccount account = accounts.get(chatId);
                ContactDetailActivity.startContactDetail(mContext, account);
            }
        }
    }

    protected class onItemLongClickImpl implements View.OnLongClickListener {

        public int position;

        public onItemLongClickImpl(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            // Always consumes the long press, even when no listener is set.
            if (onItemLongClickListener != null)
                onItemLongClickListener.onItemLongClick(position);
            return true;
        }
    }

    protected class onImageClickImpl implements View.OnClickListener {

        private final HistoryMsg.MessageItem mMessage;
        private final FileMessageEntity mFileEntity;
        private final ReplyBodyEntity mReplyEntity;

        public onImageClickImpl(HistoryMsg.MessageItem message, FileMessageEntity fileEntity, ReplyBodyEntity entity) {
            mMessage = message;
            mFileEntity = fileEntity;
            mReplyEntity = entity;
        }

        public onImageClickImpl(HistoryMsg.MessageItem message, FileMessageEntity fileEntity) {
            mMessage = message;
            mFileEntity = fileEntity;
            mReplyEntity = null;
        }

        @Override
        public void onClick(View v) {

            // Clicks on a message in state 1 are ignored and never reach the listener.
            if (mMessage.getMsgState() == 1) {
                L.d(TAG, "file is uploading or downloading");
                return;
            }
            if (onImageClickListener != null)
                onImageClickListener.onImageClick(mMessage, mFileEntity, mReplyEntity);
        }
    }

    protected class OnMessageLongClickImpl implements View.OnLongClickListener {

        public View anchor;
        public int position;
        public String message;

        public OnMessageLongClickImpl(int position, String message) {
            this.position = position;
            this.message = message;
        }

        public OnMessageLongClickImpl(View anchor, int position, String message) {
            this.position = position;
            this.message = message;
            this.anchor = anchor;
        }

        @Override
        public boolean onLongClick(View v) {
            if (onChatMessageLongClickListener != null)
                onChatMessageLongClickListener.onMessageLongClick(anchor != null ? anchor : v, position, message);
            return true;
        }
    }

    protected class OnMessageReplyImpl implements View.OnClickListener {

        protected HistoryMsg.MessageItem item;
        protected boolean hasAtMe;

        public OnMessageReplyImpl(HistoryMsg.MessageItem item, boolean hasAtMe) {
            this.item = item;
            this.hasAtMe = hasAtMe;
        }

        @Override
        public void onClick(View v) {
            // Reply clicks reach the listener only when the item was bound with hasAtMe set.
            if (onChatMessageReplyListener != null && hasAtMe)
                onChatMessageReplyListener.onMessageReply(item);
        }
    }


    protected class OnAssistantClickImpl implements View.OnClickListener {

        protected HistoryMsg.MessageItem item;
        protected AssistantMeetingEntity entity;
        protected int action;

        public OnAssistantClickImpl(int action, HistoryMsg.MessageItem item, AssistantMeetingEntity entity) {
            this.item = item;
            this.entity = entity;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            // Passes the action code along with the message and its parsed meeting entity.
            if (onAssistantClickListener != null)
                onAssistantClickListener.onAssistantItemClick(action, item, entity);
        }
    }


    protected class OnMultiChoiceClickImpl implements View.OnClickListener {

        HistoryMsg.MessageItem item;

        public OnMultiChoiceClickImpl(HistoryMsg.MessageItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Toggles the item in choiceMessages only while multi-choice mode is on, then redraws
            // every row so each checkbox picks its icon again from imageCheckRes.
            if (!isMultiChoice)
                return;
            if (choiceMessages.contains(item))
                choiceMessages.remove(item);
            else
                choiceMessages.add(item);
            notifyDataSetChanged();
        }
    }

    protected class OnMessageResendImpl implements View.OnClickListener {

        HistoryMsg.MessageItem message;

        public OnMessageResendImpl(HistoryMsg.MessageItem item) {
            this.message = item;
        }

        @Override
        public void onClick(View v) {
            // Hands the stored message to the resend listener, if one is set.
            if (onChatMessageResendListener != null)
                onChatMessageResendListener.onMessageResend(message);
        }
    }

    protected class OnVoicePlayListenerImpl implements View.OnClickListener {
        int position;
        HistoryMsg.MessageItem item;

        public OnVoicePlayListenerImpl(int position, HistoryMsg.MessageItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Passes the bind-time position and message to the voice play listener, if one is set.
            if (onChatVoicePlayListener != null)
                onChatVoicePlayListener.onPlay(position, item);
        }
    }

    protected class OnVoiceSeekChangListenerImpl extends AbstractVoiceSeekBarChangeListenerImpl {

        public OnVoiceSeekChangListenerImpl(int position, HistoryMsg.MessageItem item) {
            super(position, item);
        }

        @Override
        public void onSeekChange(int position, int duration, HistoryMsg.MessageItem item) {
            // The base class's (position, duration, item) order is reordered to (position, item,
            // duration) for the listener.
            if (onChatVoiceSeekChangeListener != null)
                onChatVoiceSeekChangeListener.onSeek(position, item, duration);
        }
    }

    /**
     * Per-adapter formatter whose pattern holds only minutes and seconds, so any hour part of a
     * formatted time is dropped.
     */
    protected SimpleDateFormat mDurationFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
}
