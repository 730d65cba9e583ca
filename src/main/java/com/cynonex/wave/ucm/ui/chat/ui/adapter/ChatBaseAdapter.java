/*
 * Provides the shared base for the chat RecyclerView adapters. Subclasses bind the rows, while
 * this class keeps the row list, the callbacks that screens register, and the conversation state
 * that the screens push in through setters. itemViewType packs a message's type and side into one
 * row-type int. The text helpers turn JSON message bodies, reply quotes, emoji replies and system
 * notices into spannable strings, resolving names through the contact cache and falling back to
 * names carried by the message or session. Per-row click handlers are inner classes that read the
 * adapter's flags at click time and forward to whichever listener is set; free text selection runs
 * through one lazily created SelectableTextHelper whose callbacks come back here.
 */
package com.cynonex.wave.ucm.ui.chat.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.AssistantMeetingEntity;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MessageNotifyEntity;
import com.cynonex.im.sdk.entity.NodeEntity;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.ChatEmojiReplyBean;
import com.cynonex.wave.ucm.ui.chat.factory.CombinedFactoryImpl;
import com.cynonex.wave.ucm.ui.chat.listener.OnAssistantClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatAddE2eeKeyListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatAvatarLongClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatE2eeSecretResetListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatFileOperateListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatImageClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatItemTouchListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageEmojiReplyClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageLongClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageReplyListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageResendListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoicePlayListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceSeekChangeListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoteClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemChildClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemLongClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.span.ChatEmojiReplyClickSpan;
import com.cynonex.wave.ucm.ui.chat.span.ChatEmojiReplySpan;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.impl.AbstractVoiceSeekBarChangeListenerImpl;
import com.cynonex.wave.ucm.ui.chat.ui.widget.combined.CombinedFactory;
import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.OnSelectableTextListener;
import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.selectabletextview.SelectableTextView;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.contact.ContactDetailActivity;
import com.cynonex.wavesdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the chat lists: holds the data, the listeners the screens set, the state of the
 * conversation (account, flags, read and reply markers, multi-choice), the free text selection
 * of a message, and the texts shared by the lists (names, system notices, previews).
 */
public abstract class ChatBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnSelectableTextListener {
    /**
     * Log tag used by the parsing, member-name and link-opening helpers below when they log a
     * caught exception; subclasses can use it as well.
     */
    protected static final String TAG = "ChatBaseAdapter";

    /**
     * Used for inflating, resource strings, colours, toasts, the clipboard and starting
     * activities; link opening adds FLAG_ACTIVITY_NEW_TASK, so a context that is not an Activity
     * also works there.
     */
    protected Context mContext;
    /**
     * The caller's list is held by reference, not copied, so later changes the caller makes show
     * up in getItemCount and toggleChoice; null is allowed and both treat it as an empty list.
     */
    protected List<T> mData;
    protected LayoutInflater mInflater;
    /**
     * Non-null only between attach and detach, so any subclass code reading it must allow for
     * null.
     */
    protected RecyclerView mRecyclerView;

    /**
     * Listeners start null and are set by the screen; every call to a listener in this class is
     * guarded by a null check, so an unset listener makes its gesture do nothing (row clicks still
     * toggle choice in multi-choice mode).
     */
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    protected OnChatMessageLongClickListener onChatMessageLongClickListener;
    protected OnChatMessageClickListener onChatMessageClickListener;
    protected OnChatFileOperateListener<T> onChatFileOperateListener;
    protected OnChatImageClickListener<T> onImageClickListener;
    protected OnChatVoicePlayListener<T> onChatVoicePlayListener;
    protected OnChatVoiceSeekChangeListener<T> onChatVoiceSeekChangeListener;
    protected OnItemChildClickListener<T> onItemChildClickListener;
    protected OnChatAvatarLongClickListener onChatAvatarLongClickListener;
    protected OnChatMessageReplyListener onChatMessageReplyListener;
    protected OnChatMessageResendListener onChatMessageResendListener;
    protected OnChatMessageEmojiReplyClickListener onChatMessageEmojiReplyClickListener;
    protected OnAssistantClickListener onAssistantClickListener;
    protected OnChatItemTouchListener onChatItemTouchListener;
    protected OnChatVoteClickListener onChatVoteClickListener;
    protected OnChatAddE2eeKeyListener onChatAddE2eeKeyListener;
    protected OnChatE2eeSecretResetListener onChatE2eeSecretResetListener;
    protected OnLivechatNodeClickListener onLivechatNodeClickListener;

    /**
     * 0: the user's own account (contacts from the contact cache); 1: a visitor account whose
     * names come with the messages; other values: a meeting chat.
     */
    protected int sCurrentAccount;
    /**
     * Starts true; when a screen sets it false, avatar clicks show a "no detail" toast instead of
     * opening the contact, unless ChatHelper reports a real cross-domain account.
     */
    protected boolean isAccountUser = true;
    /**
     * Read by the handlers at click time: while true, row clicks toggle the choice, message and
     * text long clicks are left unconsumed, and vote, node, link and avatar clicks are ignored.
     */
    protected boolean isMultiChoice;
    /**
     * When true, isFrom lays every message out as incoming, chatUsername returns the name carried
     * by the message, and avatar clicks do nothing.
     */
    protected boolean isMergeMessageHistory;
    protected boolean isMeetingMergeMessageHistory;
    /**
     * Like merged history, this makes every message lay out as incoming and disables avatar
     * clicks.
     */
    protected boolean isSearchMessageDetail;
    /**
     * In a live chat, tapping the avatar of anyone other than this user opens the visitor details
     * for the message's sender instead of a contact.
     */
    protected boolean isLiveChat;
    protected int sessionType;
    /**
     * This class stores chatUser, sessionType and the origin ids but does not read them; they are
     * kept for subclasses.
     */
    protected long chatUser;
    protected long originSessionId;
    protected long originFwdMsg;

    /**
     * Highlighted rows: the last read message, the replied-to one, the newest @me, the first new
     * message and the message being edited; -1 marks none.
     */
    protected long lastReadMsgSeq = -1;
    protected long replyMsgSeq = -1;
    protected long newAtMeMsgSeq = -1;
    protected long newMsgSeq = -1;
    protected long editMsgSeq = -1;
    /**
     * Sequence of the message the screen reports as long-pressed through setLongPressMsgSeq; -1
     * when none.
     */
    protected long mLongPressMsgSeq = -1;

    /**
     * Read receipts: the last message the other side read, the last one this user sent, and the
     * first unread one, which gets the "new messages" divider.
     */
    protected long mLastReadSeq = -1;
    protected long mLastSendSeq = -1;
    protected long mFirstUnreadSeq = -1;

    /**
     * For each meeting assistant conference id, the highest message seq seen.
     */
    protected Map<String, Long> meetingMap = new HashMap<>();

    /**
     * Messages chosen in multi-choice mode.
     */
    protected final List<HistoryMsg.MessageItem> choiceMessages = new ArrayList<>();

    /**
     * The row whose text is being selected, or -1.
     */
    protected int mInSelectingPos = -1;
    private SelectableTextHelper mSelectableTextHelper;

    /**
     * True while the user drags a voice seek bar, so playback does not move the thumb under the
     * finger.
     */
    protected boolean isFromUser;

    /**
     * Formats voice durations as two-digit minutes and seconds in the device locale;
     * SimpleDateFormat is not thread-safe, so keep its use on the UI thread.
     */
    protected SimpleDateFormat mDurationFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

    /**
     * The inflater is derived once from the given context, so rows are inflated with that
     * context's theme.
     */
    public ChatBaseAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the list so subclasses can reach it while the adapter is attached.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the reference on detach, so the adapter does not hold on to a RecyclerView it no
        // longer serves.
        mRecyclerView = null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before the data arrives.
        return mData == null ? 0 : mData.size();
    }

    // ---------------------------------------------------------------- listeners

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Each setter replaces the previous listener; passing null turns the matching gesture back
        // into a no-op.
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnChatMessageLongClickListener(OnChatMessageLongClickListener listener) {
        this.onChatMessageLongClickListener = listener;
    }

    public void setOnChatMessageClickListener(OnChatMessageClickListener listener) {
        this.onChatMessageClickListener = listener;
    }

    public void setOnChatFileOperateListener(OnChatFileOperateListener<T> listener) {
        this.onChatFileOperateListener = listener;
    }

    public void setOnImageClickListener(OnChatImageClickListener<T> listener) {
        this.onImageClickListener = listener;
    }

    public void setOnChatVoicePlayListener(OnChatVoicePlayListener<T> listener) {
        this.onChatVoicePlayListener = listener;
    }

    public void setOnChatVoiceSeekChangeListener(OnChatVoiceSeekChangeListener<T> listener) {
        this.onChatVoiceSeekChangeListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener<T> listener) {
        this.onItemChildClickListener = listener;
    }

    public void setOnChatAvatarLongClickListener(OnChatAvatarLongClickListener listener) {
        this.onChatAvatarLongClickListener = listener;
    }

    public void setOnChatMessageReplyListener(OnChatMessageReplyListener listener) {
        this.onChatMessageReplyListener = listener;
    }

    public void setOnChatMessageResendListener(OnChatMessageResendListener listener) {
        this.onChatMessageResendListener = listener;
    }

    public void setOnChatMessageEmojiReplyClickListener(OnChatMessageEmojiReplyClickListener listener) {
        this.onChatMessageEmojiReplyClickListener = listener;
    }

    public void setOnAssistantClickListener(OnAssistantClickListener listener) {
        this.onAssistantClickListener = listener;
    }

    public void setOnChatItemTouchListener(OnChatItemTouchListener listener) {
        this.onChatItemTouchListener = listener;
    }

    public void setOnChatVoteClickListener(OnChatVoteClickListener listener) {
        this.onChatVoteClickListener = listener;
    }

    public void setOnChatAddE2eeKeyListener(OnChatAddE2eeKeyListener listener) {
        this.onChatAddE2eeKeyListener = listener;
    }

    public void setOnChatE2eeSecretResetListener(OnChatE2eeSecretResetListener listener) {
        this.onChatE2eeSecretResetListener = listener;
    }

    public void setOnLivechatNodeClickListener(OnLivechatNodeClickListener listener) {
        this.onLivechatNodeClickListener = listener;
    }

    /**
     * A live chat robot offers nodes to pick from; the screen sends the picked one.
     */
    public interface OnLivechatNodeClickListener {
        /**
         * Receives the node itself rather than a row position, so the screen does not have to look
         * the node up again.
         */
        void onLivechatNodeClick(NodeEntity node);
    }

    // ---------------------------------------------------------------- state

    public void setCurrentAccount(int currentAccount) {
        // Read at call time by relMsgBody, chatUsername and systemNotificationMessage, so set it
        // before rows are bound or refresh the rows after changing it.
        this.sCurrentAccount = currentAccount;
    }

    public void setAccountUser(boolean accountUser) {
        this.isAccountUser = accountUser;
    }

    public void setChatUser(long chatUser) {
        this.chatUser = chatUser;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setLiveChat(boolean liveChat) {
        this.isLiveChat = liveChat;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.isMultiChoice = multiChoice;
        // Leaving multi-choice mode drops every choice, while entering it keeps the existing list;
        // nothing is notified here, so the caller must refresh the rows to show or hide the check
        // boxes.
        if (!multiChoice) {
            choiceMessages.clear();
        }
    }

    public boolean isMultiChoice() {
        return isMultiChoice;
    }

    public void setMergeMessageHistory(boolean mergeMessageHistory) {
        this.isMergeMessageHistory = mergeMessageHistory;
    }

    public void setMeetingMergeMessageHistory(boolean meetingMergeMessageHistory) {
        this.isMeetingMergeMessageHistory = meetingMergeMessageHistory;
    }

    public void setSearchMessageDetail(boolean searchMessageDetail) {
        this.isSearchMessageDetail = searchMessageDetail;
    }

    public void setOriginSessionId(long originSessionId) {
        this.originSessionId = originSessionId;
    }

    public void setOriginFwdMsg(long originFwdMsg) {
        this.originFwdMsg = originFwdMsg;
    }

    /**
     * The marker setters below only store their values; the caller must refresh the affected rows
     * for a change to appear.
     */
    public void setLastReadMsgSeq(long lastReadMsgSeq) {
        this.lastReadMsgSeq = lastReadMsgSeq;
    }

    public void setReplyMsgSeq(long replyMsgSeq) {
        this.replyMsgSeq = replyMsgSeq;
    }

    public void setNewAtMeMsgSeq(long newAtMeMsgSeq) {
        this.newAtMeMsgSeq = newAtMeMsgSeq;
    }

    public void setNewMsgSeq(long newMsgSeq) {
        this.newMsgSeq = newMsgSeq;
    }

    public void setEditMsgSeq(long editMsgSeq) {
        this.editMsgSeq = editMsgSeq;
    }

    public void setLongPressMsgSeq(long longPressMsgSeq) {
        this.mLongPressMsgSeq = longPressMsgSeq;
    }

    public void setMsgReadSeq(long lastReadSeq, long lastSendSeq) {
        // The read and send markers are set together so the receipt state for a row is never read
        // half updated.
        this.mLastReadSeq = lastReadSeq;
        this.mLastSendSeq = lastSendSeq;
    }

    public void setFirstUnreadSeq(long firstUnreadSeq) {
        this.mFirstUnreadSeq = firstUnreadSeq;
    }

    // ---------------------------------------------------------------- multi-choice

    public boolean isChecked(HistoryMsg.MessageItem item) {
        // Membership uses MessageItem.equals, so an equal item from a reloaded list counts as
        // chosen.
        return choiceMessages.contains(item);
    }

    /**
     * System notices, meeting assistant cards, encryption notices and deleted messages cannot be
     * chosen.
     */
    public boolean enableMultiChoose(HistoryMsg.MessageItem item) {
        int msgType = item.getMsgType();
        // For example, a text message (type 1) that is not deleted can be chosen, while a deleted
        // message of any type, or any type 4, 7, 22 or 23 message, cannot.
        return !item.isDeleted() && msgType != 4 && msgType != 7 && msgType != 22 && msgType != 23;
    }

    public List<HistoryMsg.MessageItem> getChoiceMessages() {
        // Returns a copy, so the caller can keep or iterate it while further toggles change the
        // live list.
        return new ArrayList<>(choiceMessages);
    }

    public void cancelMultiChoice() {
        // Unlike setMultiChoice(false), this clears the choices but leaves the mode on, and it
        // notifies no rows.
        choiceMessages.clear();
    }

    public void toggleChoice(int position) {
        // Ignores positions outside the list, including any position at all when the list is null.
        if (position < 0 || position >= getDataSize()) return;
        Object data = mData.get(position);
        // Rows whose data is not a MessageItem cannot be chosen and are skipped without a refresh.
        if (!(data instanceof HistoryMsg.MessageItem)) return;
        HistoryMsg.MessageItem item = (HistoryMsg.MessageItem) data;
        if (!enableMultiChoose(item)) return;
        // remove returns false when the item was not chosen, so this single call toggles it: a
        // chosen item is removed, an unchosen one is added.
        if (!choiceMessages.remove(item)) {
            choiceMessages.add(item);
        }
        // Rebinds only this row so its check state follows the change.
        notifyItemChanged(position);
    }

    private int getDataSize() {
        // Same null-safe size as getItemCount, but private, so overriding getItemCount in a
        // subclass does not change the bounds check in toggleChoice.
        return mData == null ? 0 : mData.size();
    }

    // ---------------------------------------------------------------- text selection

    protected SelectableTextHelper getHelper() {
        // Created on the first text selection and registered with this adapter as its listener, so
        // the selection callbacks below come back through this class.
        if (mSelectableTextHelper == null) {
            mSelectableTextHelper = new SelectableTextHelper(mContext);
            mSelectableTextHelper.setListener(this);
        }
        return mSelectableTextHelper;
    }

    /**
     * Called when the message menu closes: the selection goes with it.
     */
    public void onOptionMenuDismiss() {
        if (mSelectableTextHelper != null) {
            // The helper is still null if no selection has ever started, so there is nothing to
            // dismiss then.
            mSelectableTextHelper.dismissAll();
        }
        // Clearing the position tells the subclasses that no row is selecting text any more.
        mInSelectingPos = -1;
    }

    /**
     * The selected text, ending the selection.
     */
    public CharSequence copyAndDismiss() {
        // Yields an empty string when no selection was ever started; either way the selecting row
        // is reset.
        CharSequence content = mSelectableTextHelper == null ? "" : mSelectableTextHelper.getSelectionContentAndDismiss();
        mInSelectingPos = -1;
        return content;
    }

    @Override
    public void onSelectChanged(boolean hasSelect, String selectStr) {
        // Relays the selection change to the message long-click listener, so the screen can enable
        // or update its copy action.
        if (onChatMessageLongClickListener != null) {
            onChatMessageLongClickListener.onSelectChanged(hasSelect, selectStr);
        }
    }

    @Override
    public void onUpdateTextView(TextView tvContent, View option) {
        // Relays the text view and option view that the selection is anchored to, so the screen
        // can place its menu.
        if (onChatMessageLongClickListener != null) {
            onChatMessageLongClickListener.onUpdateFreeSelectTextView(tvContent, option);
        }
    }

    /**
     * The lists that offer text selection show their menu for the row at mInSelectingPos.
     */
    @Override
    public void onShowOptionMenu() {
    }

    @Override
    public void onHideChangedOptionMenu(boolean rePosition) {
        // rePosition comes from the helper and is passed on unchanged, so the screen decides
        // whether to move its menu.
        if (onChatMessageLongClickListener != null) {
            onChatMessageLongClickListener.onMessageHideMenu(rePosition);
        }
    }

    @Override
    public void onDismissOptionMenu() {
        // Relays the dismissal so the screen can close its menu.
        if (onChatMessageLongClickListener != null) {
            onChatMessageLongClickListener.onMessageDismissMenu();
        }
    }

    // ---------------------------------------------------------------- messages

    protected boolean isFrom(HistoryMsg.MessageItem item) {
        // In merged-history and search-detail views every message is laid out as incoming.
        return !ChatManager.newInstance().isMe(item.getFromToLong()) || isMergeMessageHistory || isSearchMessageDetail;
    }

    /**
     * Row type of a message: its msgType * 100 plus 1 when it came from someone else or 2 when
     * this user sent it (e.g. 101 / 102 for text); a text that quotes a message is 103 / 104.
     * System notices (4), e2ee notices (23), broadcasts (17) and meeting cards (7) have one row
     * type each, the conference history divider (22) is -1002, an unknown type is -101 / -102.
     */
    protected int itemViewType(HistoryMsg.MessageItem item) {
        int msgType = item.getMsgType();
        // side is 1 for a message laid out as incoming and 2 for this user's own message; it is
        // added to the type codes below.
        int side = isFrom(item) ? 1 : 2;
        switch (msgType) {
            // These four types return their own number as the row type, so both sides share one
            // layout.
            case 4:
            case 7:
            case 17:
            case 23:
                return msgType;
            case 22:
                return -1002;
            case 1:
                // A text with no quote gives 101 or 102; with a non-empty relMsgInfo it gives 103
                // or 104, for example 104 for this user's reply to a message.
                return TextUtils.isEmpty(item.getRelMsgInfo()) ? 100 + side : 102 + side;
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 26:
                // For example, a type 2 message sent by this user gives 202, and a type 26 message
                // from someone else gives 2601.
                return msgType * 100 + side;
            default:
                // Any other type gives -101 when incoming or -102 when it is this user's own, for
                // example type 99 from this user gives -102.
                return -100 - side;
        }
    }

    /**
     * The type unchanged for 1, 2, 3, 4, 5 or 7, -100 for anything else.
     */
    public int messageType(int messageType) {
        // For example, 5 returns 5 and 6 returns -100.
        if (messageType == 1 || messageType == 2 || messageType == 3 || messageType == 4
                || messageType == 5 || messageType == 7) {
            return messageType;
        }
        return -100;
    }

    protected boolean isFileExist(String filePath) {
        // A null or empty path is false without touching the file system.
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * True for a message of at most three emoji and nothing else, without emoji replies: it is
     * shown without a bubble.
     */
    public boolean isChangeMessageBackground(HistoryMsg.MessageItem messageItem) {
        // A message that has emoji replies keeps its bubble even if its body is emoji only; both a
        // positive emojiLastSeq and a non-empty emojiBody are needed to count as having replies.
        boolean hasReplyEmoji = messageItem.getEmojiLastSeq() > 0 && !TextUtils.isEmpty(messageItem.getEmojiBody());
        if (hasReplyEmoji) return false;
        String msgBody = messageItem.getMsgBody();
        // matches() requires the whole body to fit the pattern, so an emoji followed by a single
        // letter keeps the bubble; a null body also keeps it.
        return msgBody != null && EmojiUtil.PATTERN_EMOJI_FULL.matcher(msgBody).matches();
    }

    /**
     * Message text with emoji drawn as images.
     */
    public SpannableStringBuilder matchMessage(String msgBody) {
        // A null body becomes an empty builder, so the emoji pass and the callers never see null.
        SpannableStringBuilder builder = new SpannableStringBuilder(msgBody == null ? "" : msgBody);
        // Replaces the emoji codes in the builder itself, so the same builder is returned.
        com.cynonex.wave.ucm.ui.chat.util.MessageHelper.matchEmoji(mContext, builder, false);
        return builder;
    }

    /**
     * The emoji replies under a message as chips, one per emoji, each with its count.
     */
    public SpannableStringBuilder matchEmojiReplyMessage(HistoryMsg.MessageItem messageItem) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String emojiBody = messageItem.getEmojiBody();
        // Returns an empty builder when there are no replies, so the caller can check its length
        // to hide the chip row.
        if (TextUtils.isEmpty(emojiBody)) return builder;
        // A body that fails to parse, or has no emoji list, also yields an empty builder.
        ChatEmojiReplyBean bean = GsonUtil.fromJson(emojiBody, ChatEmojiReplyBean.class);
        if (bean == null || bean.getEmojiInfo() == null) return builder;
        // This user's id, used to mark the chips this user has already reacted with.
        long me = ChatManager.newInstance().getUserId();
        // Whether the reacted-to message was sent by this user; it is passed to every chip span.
        boolean isMe = ChatManager.newInstance().isMe(bean.getRelMsgFrom());
        List<ChatEmojiReplyBean.EmojiInfoBean> infoList = bean.getEmojiInfo();
        for (int i = 0; i < infoList.size(); i++) {
            ChatEmojiReplyBean.EmojiInfoBean info = infoList.get(i);
            String emoji = info.getName();
            List<Long> users = info.getUserId();
            // A null user list counts as zero reactors and never as clicked.
            int count = users == null ? 0 : users.size();
            boolean isClicked = users != null && users.contains(me);
            // Chip text is the emoji name followed by the count, for example name "smile" with
            // three users gives "smile3".
            String content = emoji + count;
            SpannableString spannable = new SpannableString(content);
            // Two spans cover the same range: one draws the chip, with its index i, clicked state
            // and owner flag, and the other sends taps to the emoji-reply listener, which may
            // still be null here.
            spannable.setSpan(new ChatEmojiReplySpan(mContext, emoji, content, i, isClicked, isMe, messageItem), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ChatEmojiReplyClickSpan(messageItem, emoji, onChatMessageEmojiReplyClickListener), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spannable);
        }
        return builder;
    }

    /**
     * The quoted part of a reply: "name:\n" and the quoted text, or a label for a file, photo or
     * voice message.
     */
    public String relMsgBody(HistoryMsg.MessageItem item) {
        String relMsg = item.getRelMsgInfo();
        // A null or empty relMsgInfo is returned as is, so a null quote stays null for the caller.
        if (TextUtils.isEmpty(relMsg)) return relMsg;
        String relBody = "";
        String name = "";
        try {
            JSONObject jsonObject = new JSONObject(relMsg);
            // A missing type reads as 0, which matches no branch below and leaves only the name.
            int type = jsonObject.optInt("type");
            String from = jsonObject.optString("from");
            name = jsonObject.optString("name");
            // An empty from becomes 0; a non-numeric one throws, and because name was already read
            // from the JSON the result is then "name:\n" with no body.
            long lFrom = TextUtils.isEmpty(from) ? 0L : Long.parseLong(from);
            // For the user's own account, the name embedded in the quote is replaced by the
            // contact cache's full name when the sender is known there.
            if (sCurrentAccount == 0) {
                UCMContactAccount account = ContactCache.newCache().getImAccounts().get(lFrom);
                if (account != null) name = ContactHelper.fullName(mContext, account);
            }
            String msgBody = jsonObject.optString("msgBody");
            // Type 1 quotes the text verbatim; any other type takes the label path below.
            if (type == 1) {
                relBody = msgBody;
            } else {
                // The file name sits in a nested JSON body; a body that is not JSON gives no file
                // name.
                String fileName = GsonUtil.isJson(msgBody) ? new JSONObject(msgBody).optString("fileName") : "";
                if (type == 2) {
                    relBody = MessageHelper.msgLabel(mContext, 2) + fileName;
                } else if (type == 3) {
                    relBody = MessageHelper.msgLabel(mContext, 3) + fileName;
                } else if (type == 8) {
                    // Type 8 shows only its label, with no file name; types other than 1, 2, 3 and
                    // 8 leave the body empty.
                    relBody = MessageHelper.msgLabel(mContext, 8, false);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // On a parse failure, whatever name and body were set so far are kept and the failure
            // is only logged.
            L.e(TAG, "relMsgBody: %s", e);
        }
        // For example, name "N" and text "hi" give "N:\nhi"; with an empty name the bare body is
        // returned.
        if (!TextUtils.isEmpty(name)) relBody = name + ":\n" + relBody;
        return relBody;
    }

    // ---------------------------------------------------------------- names

    /**
     * Display name of a chat id: the contact's full name, else its full name field or extension,
     * with the work status after "－" when asked; the session's name when the id is unknown.
     */
    public String chatUsername(long chatId, IMSession session, boolean isShowStatus) {
        // A non-positive id is never looked up; the session's name is used instead, or an empty
        // string without a session.
        if (chatId <= 0) {
            return session != null ? ChatHelper.chatUsername(mContext, session) : "";
        }
        // An id missing from the contact cache falls back the same way as a non-positive one.
        UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
        if (account == null) {
            return session != null ? ChatHelper.chatUsername(mContext, session) : "";
        }
        String name = ContactHelper.fullName(mContext, account);
        // Falls back to the account's fullname field and then to its extension when the formatted
        // name is empty.
        if (TextUtils.isEmpty(name)) name = account.getFullname();
        if (TextUtils.isEmpty(name)) name = account.getExtension();
        String status = ContactHelper.getWorkStatus(mContext, account);
        // For example, name "X" with status "Busy" and isShowStatus true gives "X－Busy"; an empty
        // status leaves the name alone.
        if (isShowStatus && !TextUtils.isEmpty(status)) name += "－" + status;
        return name;
    }

    public String chatUsername(HistoryMsg.MessageItem item) {
        // Shows the work status by default.
        return chatUsername(item, true);
    }

    public String chatUsername(HistoryMsg.MessageItem item, boolean isShowStatus) {
        // In merged history and for a visitor account, names come with the messages, so the cache
        // is not consulted.
        if (isMergeMessageHistory || sCurrentAccount == 1) {
            return item.getName();
        } else if (sCurrentAccount == 0) {
            // No session is passed, so an unknown sender gives an empty string and the name
            // carried by the message is used instead.
            String name = chatUsername(item.getFromToLong(), null, isShowStatus);
            return TextUtils.isEmpty(name) ? item.getName() : name;
        }
        // Any other account value is treated as a meeting chat, where ChatManager resolves the
        // name from the message.
        return ChatManager.newInstance().confUsername(item);
    }

    private String senderName(long from, String fallback) {
        // This user's own messages are named with the "me" string rather than their contact name.
        if (ChatManager.newInstance().isMe(from)) {
            return mContext.getString(R.string.chat_me);
        }
        String name = ChatHelper.fullName(mContext, ContactCache.newCache().getImAccounts().get(from));
        // An empty cache name falls back to the given name, and a null fallback becomes an empty
        // string, so the result is never null.
        return TextUtils.isEmpty(name) ? (fallback == null ? "" : fallback) : name;
    }

    // ---------------------------------------------------------------- avatars

    protected CombinedFactory newCombinedFactory(UCMContactAccount account) {
        // A new factory is created on every call; callers that need it again must keep their own
        // reference.
        return new CombinedFactoryImpl(mContext, account);
    }

    protected CombinedFactory newCombinedFactory(IMSession session) {
        return new CombinedFactoryImpl(mContext, session);
    }

    // ---------------------------------------------------------------- session previews

    /**
     * Preview of a file, photo or meeting message: "name: " in groups, the type label in grey,
     * then the file name.
     */
    protected SpannableStringBuilder dealFileDisplayName(IMSession session) {
        // Only groups get a sender prefix, for example the "me" string followed by ": " when this
        // user sent the last message.
        String prefix = ChatHelper.isChatGroup(session)
                ? senderName(session.getLastMsgFrom(), session.getLastMsgName()) + ": " : "";
        String notify = "";
        int lastMsgType = session.getLastMsgType();
        if (lastMsgType == 2) {
            notify = prefix + MessageHelper.msgLabel(mContext, 2);
        } else if (lastMsgType == 3) {
            notify = prefix + MessageHelper.msgLabel(mContext, 3);
        } else if (lastMsgType == 7) {
            // A type 7 preview uses a fixed string without the sender prefix; any type other than
            // 2, 3 or 7 leaves the grey label empty.
            notify = mContext.getString(R.string.assistant_meeting_message_list_item);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString label = new SpannableString(notify);
        // The label is grey and the file name after it keeps the default colour.
        label.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.color_7C828A)), 0, notify.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(label);
        String body = session.getLastMsgBody();
        // A null body ends the preview after the label.
        if (body == null) return builder;
        // A JSON body is read as a file entity for its file name; a plain body is used trimmed,
        // for example "  a.pdf " becomes "a.pdf".
        FileMessageEntity entity = GsonUtil.isJson(body) ? GsonUtil.fromJson(body, FileMessageEntity.class) : null;
        // If the JSON parse yields no entity, the trimmed raw body is shown instead.
        String fileName = entity != null ? entity.getFileName() : body.trim();
        if (!TextUtils.isEmpty(fileName)) builder.append(fileName);
        return builder;
    }

    public SpannableStringBuilder systemNotificationMessage(IMSession session) {
        // Session overload, used for list previews, whose spans are cleared at the end.
        return systemNotificationMessage(session, null);
    }

    public SpannableStringBuilder systemNotificationMessage(HistoryMsg.MessageItem item) {
        // Message overload, used for rows in the chat, whose name spans are kept.
        return systemNotificationMessage(null, item);
    }

    /**
     * The sub types this method recognises; any other sub type shows the "unknown system message"
     * text.
     */
    private static final int[] SYSTEM_SUB_TYPES = {0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 20, 21, 22, 23, 29, 102};

    /**
     * Text of a system message, from a session (list preview) or a message: group created,
     * members invited, left or removed, group renamed or disbanded, a message recalled or edited,
     * an emoji reply, the invite or pin permission changed. Names are coloured in a message; a
     * session preview is plain.
     */
    public SpannableStringBuilder systemNotificationMessage(IMSession session, HistoryMsg.MessageItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // With neither source there is nothing to describe.
        if (session == null && item == null) return builder;
        long from;
        int subType;
        String body;
        long seq;
        String fallbackName;
        boolean isGroup;
        // When both a session and a message are given, the session's fields are used.
        if (session != null) {
            from = session.getLastMsgFrom();
            subType = session.getLastMsgSubType();
            body = session.getLastMsgBody();
            seq = session.getLastMsgSeq();
            fallbackName = session.getLastMsgName();
            isGroup = ChatHelper.isChatGroup(session);
        } else {
            from = item.getFromToLong();
            subType = item.getMsgSubType();
            body = item.getMsgBody();
            seq = item.getMsgSeq();
            fallbackName = item.getName();
            isGroup = ChatHelper.isChatGroup(item.getSessionId());
        }
        boolean known = false;
        // The loop has no break, so the whole array is always scanned; known only tells whether a
        // match was found.
        for (int t : SYSTEM_SUB_TYPES) {
            if (t == subType) known = true;
        }
        if (!known) {
            builder.append(mContext.getString(R.string.chat_unknown_system_message));
            return builder;
        }
        // Resolved once and reused by most branches below; it is the "me" string for this user's
        // own notices.
        String name = senderName(from, fallbackName);
        // String form of this user's id, compared with the owner ids in the body, which are read
        // as strings.
        String myId = String.valueOf(ChatManager.newInstance().getUserId());

        // In a group, sequence 1 shows the creation text whatever its sub type, for example a sub
        // type 1 notice with seq 1; a recognised sub type 0 outside a group matches no branch and
        // yields an empty builder.
        if (isGroup && (subType == 0 || seq == 1L) && (item == null || !item.isDeleted())) {
            appendNamed(builder, mContext.getString(R.string.chat_message_notify_type_create_group, name), name);
        } else if (subType == 1) {
            // Invite text names both the inviter and the comma-joined invited members, and colours
            // each.
            String names = memberNames(body);
            appendNamed(builder, mContext.getString(R.string.chat_message_notify_type_invite_group, name, names), name, names);
        } else if (subType == 2) {
            // The leave text appears only when this user's id is in the body's owner list;
            // otherwise a generic "members updated" text is shown.
            if (ownerList(body).contains(myId)) {
                appendNamed(builder, mContext.getString(R.string.chat_message_notify_type_leave_group, name), name);
            } else {
                builder.append(mContext.getString(R.string.chat_message_notify_members_updated));
            }
        } else if (subType == 3) {
            // The disbander is named with the "me" string when this user disbanded the group; in a
            // preview from someone else, the session's name is used.
            String who = ChatManager.newInstance().isMe(from) ? name
                    : (session != null ? ChatHelper.chatUsername(mContext, session) : name);
            appendNamed(builder, mContext.getString(R.string.chat_message_notify_type_disband_group, who), who);
        } else if (subType == 4) {
            // The new group name comes from the JSON body; a body that is not JSON gives an empty
            // name.
            String groupName = GsonUtil.isJson(body) ? GsonUtil.json(body).optString("groupName") : "";
            appendNamed(builder, mContext.getString(R.string.chat_message_notify_type_change_group, name, groupName), name);
        } else if (subType == 5) {
            if (ownerList(body).contains(myId)) {
                String names = memberNames(body);
                appendNamed(builder, mContext.getString(R.string.chat_message_notify_type_kick_out_group, name, names), name, names);
            } else {
                builder.append(mContext.getString(R.string.chat_message_notify_members_updated));
            }
        } else if (subType == 102) {
            // Sub type 102 names this user through the contact cache's own account, not the
            // sender.
            String me = ChatHelper.fullName(mContext, ContactCache.newCache().getMeAccount());
            appendNamed(builder, mContext.getString(R.string.chat_message_notify_type_left_group, me), me);
        } else if (subType == 7) {
            if (ChatManager.newInstance().isMe(from)) {
                // This user's own recall reads differently in a message row and in a session
                // preview, where the "me" string fills the name.
                builder.append(session == null ? mContext.getString(R.string.chat_message_delete_from_self)
                        : mContext.getString(R.string.chat_message_delete_from, mContext.getString(R.string.chat_me)));
            } else {
                // Another sender's name comes from the contact cache for account 0 and from the
                // meeting name otherwise, then falls back to the name carried by the session or
                // message.
                String who = sCurrentAccount == 0 ? name : ChatManager.newInstance().confUsername(from);
                if (TextUtils.isEmpty(who)) who = fallbackName == null ? "" : fallbackName;
                appendNamed(builder, mContext.getString(R.string.chat_message_delete_from, who), who);
            }
        } else if (subType == 8) {
            appendNamed(builder, mContext.getString(R.string.chat_message_edited_from, name), name);
        } else if (subType == 11) {
            // Only a JSON body with status 1 means allowed; a missing status or a non-JSON body
            // means not allowed.
            boolean allow = GsonUtil.isJson(body) && GsonUtil.json(body).optInt("status", 0) == 1;
            builder.append(mContext.getString(allow ? R.string.chat_allow_other_invite : R.string.chat_not_allow_other_invite));
        } else if (subType == 29) {
            boolean allow = GsonUtil.isJson(body) && GsonUtil.json(body).optInt("status", 0) == 1;
            builder.append(mContext.getString(allow ? R.string.chat_allow_other_pin : R.string.chat_not_allow_other_pin));
        } else if (subType == 20) {
            appendNamed(builder, mContext.getString(R.string.chat_live_chat_notify_received, name), name);
        } else if (subType == 21) {
            // The transfer target id comes from the body's "to" field and is 0 when missing; it is
            // then named like any sender.
            long to = GsonUtil.isJson(body) ? GsonUtil.json(body).optLong("to") : 0;
            String toName = senderName(to, "");
            appendNamed(builder, mContext.getString(R.string.chat_live_chat_notify_transferred, name, toName), name, toName);
        } else if (subType == 22) {
            builder.append(mContext.getString(R.string.chat_live_chat_notify_ended));
        } else if (subType == 23) {
            appendNamed(builder, mContext.getString(R.string.chat_live_chat_notify_processed, name), name);
        } else if (subType == 9 || subType == 10) {
            // A body that fails to parse leaves the builder empty; sub type 9 appends the emoji
            // after the text, and sub type 10 shows only the removal text.
            ChatEmojiReplyBean bean = GsonUtil.fromJson(body, ChatEmojiReplyBean.class);
            if (bean != null) {
                if (subType == 9) {
                    builder.append(mContext.getString(R.string.chat_message_notify_emoji_reply, name));
                    builder.append(bean.getEmoji() == null ? "" : bean.getEmoji());
                } else {
                    builder.append(mContext.getString(R.string.chat_message_notify_emoji_delete, name));
                }
            }
        }
        if (session != null) {
            // Previews drop every span, so the coloured names from appendNamed show as plain text
            // in the session list.
            builder.clearSpans();
        }
        return builder;
    }

    /**
     * Appends text with each of the given names coloured where it first appears.
     */
    private void appendNamed(SpannableStringBuilder builder, String text, String... names) {
        // The names are searched in the already formatted text, so they must appear there verbatim
        // to be coloured.
        SpannableString spannable = new SpannableString(text);
        int color = ActivityCompat.getColor(mContext, R.color.color_4C9BE6);
        for (String name : names) {
            // Empty names are skipped, since an empty string would match at index 0.
            if (TextUtils.isEmpty(name)) continue;
            // Only the first occurrence is coloured, so a name that also occurs earlier in the
            // text colours that earlier spot.
            int start = text.indexOf(name);
            if (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        builder.append(spannable);
    }

    private String memberNames(String body) {
        StringBuilder sb = new StringBuilder();
        // A body that fails to parse, or has no member list, yields an empty string.
        MessageNotifyEntity entity = GsonUtil.fromJson(body, MessageNotifyEntity.class);
        if (entity != null && entity.getMemberList() != null) {
            for (MessageNotifyEntity.MemberListBean member : entity.getMemberList()) {
                String account = member.getAccount();
                long id = 0;
                try {
                    // A non-numeric account is logged and leaves the id at 0, and the member's own
                    // name is then passed as the fallback.
                    id = TextUtils.isEmpty(account) ? 0 : Long.parseLong(account);
                } catch (NumberFormatException e) {
                    L.e(TAG, "memberNames: %s", e);
                }
                // Names are joined with a comma and no space, for example "A,B".
                if (sb.length() > 0) sb.append(",");
                sb.append(senderName(id, member.getName()));
            }
        }
        return sb.toString();
    }

    private List<String> ownerList(String body) {
        List<String> owners = new ArrayList<>();
        try {
            // Owner ids are read as strings, so numeric entries become their decimal text and can
            // be compared with myId.
            JSONArray array = new JSONObject(body).optJSONArray("ownerList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    owners.add(array.optString(i));
                }
            }
        } catch (JSONException | NullPointerException e) {
            L.e(TAG, "ownerList: %s", e);
        }
        return owners;
    }

    // ---------------------------------------------------------------- click handlers

    /**
     * Reports a click on a row; in multi-choice mode it also chooses or unchooses the message.
     */
    protected class OnItemClickImpl implements View.OnClickListener {
        /**
         * The position is fixed when the handler is created, so the row must be rebound if its
         * position changes.
         */
        public int position;

        public OnItemClickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The choice is toggled before the listener runs, so the listener already sees the new
            // state.
            if (isMultiChoice) {
                toggleChoice(position);
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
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
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(v, position);
            }
            // Returns true even without a listener, so the long press never also fires a click.
            return true;
        }
    }

    protected class OnFileOperateImpl implements View.OnClickListener {
        private final int mAction;
        private final int mPosition;
        private final T mItem;

        public OnFileOperateImpl(int action, int position, T item) {
            this.mAction = action;
            this.mPosition = position;
            this.mItem = item;
        }

        @Override
        public void onClick(View v) {
            // The action code, position and item are captured at bind time and passed through
            // unchanged.
            if (onChatFileOperateListener != null) {
                onChatFileOperateListener.onChatFile(mAction, mPosition, mItem);
            }
        }
    }

    protected class OnImageClickImpl implements View.OnClickListener {
        private final T mItem;

        public OnImageClickImpl(T item) {
            this.mItem = item;
        }

        @Override
        public void onClick(View v) {
            if (onImageClickListener != null) {
                // Passes the bound item as captured, so the listener gets the data of that row.
                onImageClickListener.onImageClick(mItem);
            }
        }
    }

    protected class OnItemChildViewClickImpl implements View.OnClickListener {
        private final T mItem;
        private final int mPosition;

        public OnItemChildViewClickImpl(T item, int position) {
            this.mItem = item;
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemChildClickListener != null) {
                // Passes the clicked child view as well, so one listener can tell the children of
                // a row apart.
                onItemChildClickListener.onChildClick(v, mItem, mPosition);
            }
        }
    }

    /**
     * Long click on a message: reports the anchor (the bubble when given) for the message menu.
     */
    protected class OnMessageLongClickImpl implements View.OnLongClickListener {
        public View anchor;
        public int position;
        public String message;

        public OnMessageLongClickImpl(int position, String message) {
            this(null, position, message);
        }

        public OnMessageLongClickImpl(View anchor, int position, String message) {
            this.anchor = anchor;
            this.position = position;
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so in multi-choice mode the click
            // still fires on release and toggles the row.
            if (isMultiChoice) return false;
            if (onChatMessageLongClickListener != null) {
                // Falls back to the pressed view when no anchor was given.
                onChatMessageLongClickListener.onMessageLongClick(anchor != null ? anchor : v, position, message);
            }
            return true;
        }
    }

    protected class OnSeekBarLongClickImpl extends OnMessageLongClickImpl {
        /**
         * Same behaviour as its parent; the separate type lets seek bar long clicks be told apart.
         */
        public OnSeekBarLongClickImpl(View anchor, int position, String message) {
            super(anchor, position, message);
        }
    }

    /**
     * Long click on a text message: starts selecting its text, which shows the message menu; with
     * selectable false only the menu is shown.
     */
    protected class OnSelectableTextViewLongClickImpl implements View.OnLongClickListener {
        private final SelectableTextView mTextView;
        private final int mPosition;
        private final boolean mSelectable;

        public OnSelectableTextViewLongClickImpl(SelectableTextView textView, int position) {
            this(textView, position, true);
        }

        public OnSelectableTextViewLongClickImpl(SelectableTextView textView, int position, boolean selectable) {
            this.mTextView = textView;
            this.mPosition = position;
            this.mSelectable = selectable;
        }

        @Override
        public boolean onLongClick(View v) {
            if (isMultiChoice) return false;
            // Any earlier selection is closed first, so only one row selects text at a time.
            if (mSelectableTextHelper != null) {
                mSelectableTextHelper.dismissAll();
            }
            // The row is recorded before the menu or selection shows, so onShowOptionMenu and the
            // helper callbacks can find it.
            mInSelectingPos = mPosition;
            if (!mSelectable) {
                // In the base class onShowOptionMenu does nothing; subclasses that offer the menu
                // supply it.
                onShowOptionMenu();
                return true;
            }
            SelectableTextHelper helper = getHelper();
            // The helper is pointed at this row's text view, with the long-pressed view as the
            // second argument, before startShow.
            helper.updateTextView(mTextView, v);
            helper.startShow();
            return true;
        }
    }

    protected class onChatAvatarClickImpl implements View.OnClickListener {
        public long chatId;
        /** The message whose avatar this is; in a live chat, a visitor's opens the visitor's details. */
        public HistoryMsg.MessageItem item;

        public onChatAvatarClickImpl(long chatId) {
            this.chatId = chatId;
        }

        public onChatAvatarClickImpl(HistoryMsg.MessageItem item, long chatId) {
            this.item = item;
            this.chatId = chatId;
        }

        @Override
        public void onClick(View v) {
            // Avatars are inert while choosing messages and in merged-history or search-detail
            // views.
            if (isMultiChoice || isMergeMessageHistory || isSearchMessageDetail) {
                return;
            }
            // Only a live chat avatar of someone other than this user, with a message bound, opens
            // the visitor details, keyed by the message's sender.
            if (isLiveChat && item != null && !ChatManager.newInstance().isMe(chatId)) {
                ContactDetailActivity.showLiveChat(mContext, item.getFrom());
                return;
            }
            // A non-account user sees a toast instead of contact details unless ChatHelper reports
            // a real cross-domain account.
            if (!isAccountUser && !ChatHelper.isMeRealCrossDomainAccount(mContext)) {
                Toast.makeText(mContext, mContext.getString(R.string.chat_user_no_detail), Toast.LENGTH_SHORT).show();
                return;
            }
            UCMContactAccount account = ContactCache.newCache().getImAccounts().get(chatId);
            // An id missing from the contact cache makes the tap do nothing.
            if (account != null) {
                ContactDetailActivity.startContactDetail(mContext, account);
            }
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
            if (onChatAvatarLongClickListener != null) {
                onChatAvatarLongClickListener.onChatAvatarLongClick(v, userId, item);
            }
            // Returns true even without a listener, so the avatar's click does not also fire.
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
            if (onChatMessageReplyListener != null) {
                // Only the message is reported; the hasAtMe flag is stored for subclasses but not
                // passed here.
                onChatMessageReplyListener.onMessageReply(item);
            }
        }
    }

    protected class OnAssistantClickImpl implements View.OnClickListener {
        protected int action;
        protected HistoryMsg.MessageItem item;
        protected AssistantMeetingEntity entity;

        public OnAssistantClickImpl(int action, HistoryMsg.MessageItem item, AssistantMeetingEntity entity) {
            this.action = action;
            this.item = item;
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            if (onAssistantClickListener != null) {
                // The action code tells the listener which part of the meeting card was tapped,
                // and the parsed entity saves it from re-parsing the body.
                onAssistantClickListener.onAssistantItemClick(action, item, entity);
            }
        }
    }

    protected class OnMessageResendImpl implements View.OnClickListener {
        protected HistoryMsg.MessageItem item;

        public OnMessageResendImpl(HistoryMsg.MessageItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (onChatMessageResendListener != null) {
                // Reports the message so the screen can send it again.
                onChatMessageResendListener.onMessageResend(item);
            }
        }
    }

    protected class OnVoicePlayListenerImpl implements View.OnClickListener {
        private final int mPosition;
        private final T mItem;

        public OnVoicePlayListenerImpl(int position, T item) {
            this.mPosition = position;
            this.mItem = item;
        }

        @Override
        public void onClick(View v) {
            if (onChatVoicePlayListener != null) {
                // Passes the row position too, so the screen can refresh that row as playback
                // state changes.
                onChatVoicePlayListener.onPlay(mPosition, mItem);
            }
        }
    }

    protected class OnVoiceSeekChangListenerImpl extends AbstractVoiceSeekBarChangeListenerImpl {
        private final T mItem;

        public OnVoiceSeekChangListenerImpl(int position, T item) {
            // A row item that is not a MessageItem reaches the superclass as null, while the typed
            // item is kept here for the listener.
            super(position, item instanceof HistoryMsg.MessageItem ? (HistoryMsg.MessageItem) item : null);
            this.mItem = item;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            super.onStartTrackingTouch(seekBar);
            // The flag is raised after the superclass has handled the touch start, and it stays up
            // until the drag ends.
            isFromUser = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The flag is cleared before the superclass handles the stop, so anything run from
            // that handling already sees the drag as finished.
            isFromUser = false;
            super.onStopTrackingTouch(seekBar);
        }

        @Override
        protected void onSeekChange(int position, int progress, HistoryMsg.MessageItem messageItem) {
            if (onChatVoiceSeekChangeListener != null) {
                // The listener gets the typed item captured here, not the superclass's messageItem
                // argument.
                onChatVoiceSeekChangeListener.onSeek(position, mItem, progress);
            }
        }
    }

    /**
     * A touch on an empty part of the list, e.g. to hide the keyboard.
     */
    protected class OnChatItemTouchImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (onChatItemTouchListener != null) {
                // Forwards the view that was touched.
                onChatItemTouchListener.onItemTouch(v);
            }
        }
    }

    protected class OnChatItemVoteClickImpl implements View.OnClickListener {
        private final int mPosition;
        private final HistoryMsg.MessageItem mItem;
        private final VoteEntity mVote;

        public OnChatItemVoteClickImpl(int position, HistoryMsg.MessageItem item, VoteEntity vote) {
            this.mPosition = position;
            this.mItem = item;
            this.mVote = vote;
        }

        @Override
        public void onClick(View v) {
            // Votes cannot be cast while choosing messages.
            if (isMultiChoice) return;
            if (onChatVoteClickListener != null) {
                onChatVoteClickListener.onChatVote(mPosition, mItem, mVote);
            }
        }
    }

    protected class OnAddE2eeKeyImpl implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (onChatAddE2eeKeyListener != null) {
                onChatAddE2eeKeyListener.onAddE2eeKey();
            }
        }
    }

    protected class OnLivechatNodeClickImpl implements View.OnClickListener {
        private final NodeEntity mNode;

        public OnLivechatNodeClickImpl(NodeEntity node) {
            this.mNode = node;
        }

        @Override
        public void onClick(View v) {
            // Robot nodes cannot be picked while choosing messages.
            if (isMultiChoice) return;
            if (onLivechatNodeClickListener != null) {
                onLivechatNodeClickListener.onLivechatNodeClick(mNode);
            }
        }
    }

    /**
     * Opens the link of a URL preview card.
     */
    protected class OnTextMessageURLPreviewClickImpl implements View.OnClickListener {
        private final String mUrl;

        public OnTextMessageURLPreviewClickImpl(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View v) {
            // Ignored in multi-choice mode and for an empty URL.
            if (isMultiChoice || TextUtils.isEmpty(mUrl)) return;
            if (onChatMessageClickListener != null) {
                // When the screen supplies a listener, it handles the link and the default opening
                // is skipped.
                onChatMessageClickListener.onChatMessageLinkClick(mUrl);
                return;
            }
            String url = mUrl.contains("://") ? mUrl : "http://" + mUrl;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the start work from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                // A failure, such as no app able to open the link, is logged and the tap does
                // nothing.
                L.e(TAG, "open url: %s", e);
            }
        }
    }

    /**
     * Copies the link of a URL preview card.
     */
    protected class OnTextMessageURLPreviewCopyClickImpl implements View.OnClickListener {
        private final String mUrl;

        public OnTextMessageURLPreviewCopyClickImpl(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The "copied" toast appears only when the clipboard service exists; the clip is
            // labelled "url".
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("url", mUrl));
                Toast.makeText(mContext, mContext.getString(R.string.chat_link_copied), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
