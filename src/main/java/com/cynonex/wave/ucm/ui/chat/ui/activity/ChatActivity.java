/*
 * Shows one conversation and keeps a single list, mMessages, that the adapter draws and that every
 * path below edits in place. readExtra resets all per-chat state from the IntentExtra, asks for
 * the unread state and the newest page, and restores the draft. It runs on create and again on
 * each new intent. History requests are tagged with a transaction id, and onMessageHistory accepts
 * only the answer carrying the current one; scrolling near the top pages further back. Received,
 * answered, failed and locally sent messages all pass through addOrUpdate, which spans them before
 * merging them by seq or transaction id. File transfer status updates the rows they belong to.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.contact.entity.ContactsTimeZone;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.InputtingEntity;
import com.cynonex.im.sdk.entity.LivechatConfEntity;
import com.cynonex.im.sdk.entity.NextNodeEntity;
import com.cynonex.im.sdk.entity.NodeEntity;
import com.cynonex.im.sdk.entity.PollListEntity;
import com.cynonex.im.sdk.entity.SessionHasRead;
import com.cynonex.im.sdk.entity.UnreadStatus;
import com.cynonex.im.sdk.entity.VoteEntity;
import com.cynonex.im.sdk.enums.MessageType;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.ChatBundle;
import com.cynonex.wave.ucm.ui.chat.bean.ChatDraft;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.bean.IntentExtra;
import com.cynonex.wave.ucm.ui.chat.bean.MessageFilter;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardedSources;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatFileMsgOperateListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatImageMsgClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageLongClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageReplyListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageResendListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceMsgPlayListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceMsgSeekChangeListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.impl.OnLayoutChangedListenerImpl;
import com.cynonex.wave.ucm.ui.chat.listener.impl.OnScrollListenerImpl;
import com.cynonex.wave.ucm.ui.chat.listener.voice.OnVoiceItemPlayListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.recorder.IMAudioRecorder;
import com.cynonex.wave.ucm.ui.chat.recorder.OnResultListener;
import com.cynonex.wave.ucm.ui.chat.recorder.RecordResult;
import com.cynonex.wave.ucm.ui.chat.task.FileUriReadTask;
import com.cynonex.wave.ucm.ui.chat.task.LivechatMeetingTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageFavoriteTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageFixedTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageSaveTask;
import com.cynonex.wave.ucm.ui.chat.task.SessionMembersTask;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatCallComponent;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatForwardComponent;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatReplyComponent;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatSendComponent;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatLivechatEndDialog;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatMenuPopup;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatNoticeDetailDialog;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatReminderLaterTimeDialog;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.TextOptionsMenu;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatMessageReadStatusFragment;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMExpandEmoji;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInput;
import com.cynonex.wave.ucm.ui.chat.ui.widget.IMMessageInputExpand;
import com.cynonex.wave.ucm.ui.chat.ui.widget.VoiceButton;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.send.FileMessage;
import com.cynonex.wave.ucm.ui.chat.send.FileMessageTask;
import com.cynonex.wave.ucm.ui.chat.send.Message;
import com.cynonex.wave.ucm.ui.chat.send.TextMessage;
import com.cynonex.wave.ucm.ui.chat.send.TextMessageTask;
import com.cynonex.wave.ucm.ui.chat.send.VoiceMessage;
import com.cynonex.wave.ucm.ui.chat.send.VoiceMessageTask;
import com.cynonex.wave.ucm.ui.chat.span.CenterAlignImageSpan;
import com.cynonex.wave.ucm.ui.chat.util.ChatAssistantHelper;
import com.cynonex.wave.ucm.ui.chat.util.ChatDraftUtil;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.ChatInputTask;
import com.cynonex.wave.ucm.ui.chat.util.EmojiUtil;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.manager.VoteCache;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatVotingListDialog;
import com.cynonex.im.sdk.entity.SessionLasSeq;
import com.cynonex.wave.ucm.ui.chat.util.MessageInputUtil;
import com.cynonex.wave.ucm.ui.chat.util.VoicePlayImproveHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableTask;
import com.cynonex.wave.ucm.ui.vote.VoteFragment;
import com.cynonex.wavesdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A conversation: its messages, paged from the server as the list scrolls, and the input to send
 * text and emoji, with reply, forward (one message or several), copy, pin, favourite, save and
 * recall from the message menu.
 */
public class ChatActivity extends ChatBaseActivity implements OnItemClickListener,
        OnChatMessageLongClickListener, OnChatMessageReplyListener, OnChatMessageResendListener,
        TextOptionsMenu.OnOptionMenuItemClickListener, ChatReplyComponent.OnItemReplyMessageListener,
        ChatForwardComponent.ForwardMultiMessageCallback, OnChatImageMsgClickListener, OnChatFileMsgOperateListener,
        OnChatVoiceMsgPlayListener, OnChatVoiceMsgSeekChangeListener, OnVoiceItemPlayListener {
    public static final String TAG = "ChatActivity";
    /**
     * Key under which toChat stores the IntentExtra and readExtra reads it back.
     */
    protected static final String ARGS = "args";
    /**
     * Number of messages asked for in each history request, for the first page and for each older
     * page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request codes handled in onActivityResult; that method also answers 555 (meeting members)
     * and 10003 (forward).
     */
    private static final int REQUEST_PICK_FILE = 10010;
    private static final int REQUEST_AT = 1050;
    private static final int REQUEST_TRANSFER = 1051;
    private static final Pattern AT_ID = Pattern.compile("「@([^:」]*):");

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK on
     * Android, so the flag is added only in that case.
     */
    public static void toChat(Context context, IntentExtra extra) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ARGS, extra);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void toChat(Context context, ChatBundle bundle) {
        // Copies the bundle's fields one by one into an IntentExtra and opens the chat through the
        // overload above.
        toChat(context, new IntentExtra()
                .setAccount(bundle.getAccount())
                .setAccountIndex(bundle.getAccountIndex())
                .setSessionId(bundle.getSessionId())
                .setLastMsgSeq(bundle.getLastMsgSeq())
                .setUserId(bundle.getUserId())
                .setShowInput(bundle.isShowInput())
                .setCheckMsgSeq(bundle.isCheckMsgSeq())
                .setE2ee(bundle.isE2ee())
                .setSessionName(bundle.getSessionName())
                .setSessionType(bundle.getSessionType())
                .setForwardConfHistory(bundle.isForwardConfHistory())
                .setUuid(bundle.getUuid())
                .setFromNotificationClicked(bundle.isFromNotificationClicked())
                .setFromFav(bundle.isFromFav())
                .setTargetMsgSeq(bundle.getTargetMsgSeq())
                .setFromFirebaseService(bundle.isFromFirebaseService())
                .setHidden(bundle.isHidden()));
    }

    /**
     * A system notice (type 4) telling that a message was recalled (sub type 7).
     */
    public static boolean isDeletedMsg(HistoryMsg.MessageItem item) {
        // Null-safe: a null item counts as not recalled.
        return item != null && item.getMsgType() == 4 && item.getMsgSubType() == 7;
    }

    private IntentExtra mExtra;
    /**
     * mAccount, mSessionId and mSessionType are set only in readExtra. mSessionType 1 is treated
     * as a one-to-one chat when mChatUserId is chosen.
     */
    private int mAccount;
    private long mSessionId;
    private int mSessionType;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ChatAdapter mAdapter;
    /**
     * The adapter gets this same list in findView, so an index here is used as the adapter
     * position in every notify call. It runs oldest first: older pages go to the front and new
     * messages to the end.
     */
    private final ArrayList<HistoryMsg.MessageItem> mMessages = new ArrayList<>();
    private TextView mTitleTv;
    private IMMessageInput mMessageInput;
    /** The strip above the input; in a meeting's chat its chip says a poll is going. */
    private IMMessageInputExpand mInputExpand;
    private IMExpandEmoji mEmojiBoard;

    private ChatSendComponent mSendComponent;
    private ChatReplyComponent mReplyComponent;
    private ChatForwardComponent mForwardComponent;
    private ChatCallComponent mCallComponent;
    private TextOptionsMenu mOptionsMenu;
    private OnScrollListenerImpl mScrollListener;
    private OnLayoutChangedListenerImpl mLayoutChangedListener;
    /** Reports the user's typing in this chat and times out the other side's. */
    private ChatInputTask mInputTask;
    /** The title that "typing" stands in for while the other side types. */
    private CharSequence mTitleBeforeTyping;
    /** The newest unread message that mentions the user when the chat opened (0: none), jumped to once shown. */
    private long mAtMeSeq;
    /** The other user of a one-to-one chat (0 in a group), whose local time shows above the input. */
    private long mChatUserId;
    /** How far the other user of a one-to-one chat has read (read receipts), for the read marks. */
    private long mOtherReadSeq;

    /**
     * The message the next sent text replies to, or null. It is restored from the draft and saved
     * back with it in onPause.
     */
    private HistoryMsg.MessageItem mRepliedMessage;
    /** The sent message being edited while the input is in its edit mode. */
    private HistoryMsg.MessageItem mEditMessage;
    /**
     * The pending history request and whether it pages back (older) or is the first page.
     */
    private long mHistoryTid = -1;
    /**
     * mLoadingOlder tells whether the pending request pages back, and onMessageHistory reads it.
     * mNoMoreOlder becomes true once an older page comes back empty, which stops the auto-load at
     * the top.
     */
    private boolean mLoadingOlder;
    private boolean mNoMoreOlder;
    /**
     * Whether the list follows the newest message. A new message or a shrinking layout scrolls
     * down only while it is true. Scrolling, sending and jumping to a mention change it.
     */
    private boolean mStickToBottom = true;
    /**
     * Registered with the recorder in findView and removed in onDestroy, so recordings finished in
     * this activity are sent to its current session.
     */
    private final OnResultListener mRecordListener = new OnResultListener() {
        @Override
        public void onRecord(int result, File file) {
            // Only a successful recording with a file is sent; any other result is dropped without
            // a message.
            if (result == RecordResult.SUCCESS && file != null) {
                // VoiceMessageTask adds the sender's own voice message before the upload starts,
                // as FileMessageTask does in sendFile.
                mStickToBottom = true;
                // The task's result goes to onSendResult, which feeds the new message to
                // addOrUpdate.
                new VoiceMessageTask(VoiceMessage.newVoiceMessage().setAccount(mAccount).setSessionId(mSessionId)
                        .setFilePath(file.getAbsolutePath()).setOnMessageResultCallback(ChatActivity.this::onSendResult)
                        .build()).sendMessage(ChatActivity.this);
            }
        }

        @Override
        public void onRecordFailed(Exception e) {
            // A failed recording is only logged; the user sees no message here.
            L.e(TAG, "onRecordFailed: %s", e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setImmersionMode();
        // The send and call components are created before findView and readExtra, both of which
        // use them.
        mSendComponent = new ChatSendComponent(this);
        mCallComponent = new ChatCallComponent(this);
        // findView must run before readExtra. readExtra calls methods on mReplyComponent,
        // mAdapter, mTitleTv and mMessageInput, which findView creates.
        findView();
        readExtra(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. readExtra then reloads this activity's
        // views for the session it names.
        setIntent(intent);
        readExtra(intent);
    }

    private void findView() {
        mTitleTv = findViewById(R.id.tv_title);
        // Back goes through onBackPressed, so multi-choice and the live chat end dialog are closed
        // first.
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_detail).setOnClickListener(v -> openDetail());
        findViewById(R.id.btn_call).setOnClickListener(v -> {
            // Live chats place their calls as meetings, not through ChatCallComponent.
            if (isLivechat()) {
                // a live chat's call is a meeting with the visitor, whose join card goes to the chat
                new LivechatMeetingTask(this).startMeeting(this, mSessionId);
                return;
            }
            // The user id is 0 when no extra has been read yet.
            mCallComponent.doCall(mSessionType, mSessionId, mExtra == null ? 0 : mExtra.getUserId());
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation against the input rather than at the
        // top of the screen.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Shares mMessages with the adapter, so list changes must be followed by a notify call.
        mAdapter = new ChatAdapter(this, mMessages);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnChatMessageLongClickListener(this);
        mAdapter.setOnChatMessageReplyListener(this);
        mAdapter.setOnChatMessageResendListener(this);
        // Touching a row takes focus from the input.
        mAdapter.setOnChatItemTouchListener(view -> mMessageInput.clearFocus());
        mAdapter.setOnImageClickListener(this);
        mAdapter.setOnChatFileOperateListener(this);
        mAdapter.setOnChatVoicePlayListener(this);
        mAdapter.setOnChatVoiceSeekChangeListener(this);
        mAdapter.setOnChatVoteClickListener(this::openVote);
        mAdapter.setOnItemChildClickListener(this::onItemChildClick);
        mAdapter.setOnLivechatNodeClickListener(this::onLivechatNodeClick);
        // a meeting card's Detail, Join and host name
        mAdapter.setOnAssistantClickListener((action, item, entity) -> new ChatAssistantHelper(this).join(action, entity));
        // The helper plays voice messages. It reports back through this activity's
        // OnVoiceItemPlayListener methods, getMessages and onVoiceItemUpdate.
        mVoicePlayHelper = new VoicePlayImproveHelper(this);
        mVoicePlayHelper.setupItemPlayListener(this);
        mVoicePlayHelper.rest();
        mRecyclerView.setAdapter(mAdapter);
        // Both listeners get this activity and are cleared and removed in onDestroy.
        mScrollListener = new OnScrollListenerImpl(this);
        mRecyclerView.addOnScrollListener(mScrollListener);
        mLayoutChangedListener = new OnLayoutChangedListenerImpl(this);
        mRecyclerView.addOnLayoutChangeListener(mLayoutChangedListener);

        mInputExpand = findViewById(R.id.message_input_expand);
        // Poll type 1 is the vote list and type 2 the questionnaire list, the same two types
        // updatePollChip counts. mExtra is read on click, after readExtra has set it.
        mInputExpand.setOnVoteShortcutClickListener(v -> ChatVotingListDialog.newInstance(mAccount, mExtra.getLineId(),
                mSessionId, 1, VoteCache.newCache().getGoingPollList(mAccount, 1)).show(getSupportFragmentManager(), ChatVotingListDialog.TAG));
        mInputExpand.setOnQaShortcutClickListener(v -> ChatVotingListDialog.newInstance(mAccount, mExtra.getLineId(),
                mSessionId, 2, VoteCache.newCache().getGoingPollList(mAccount, 2)).show(getSupportFragmentManager(), ChatVotingListDialog.TAG));
        mMessageInput = findViewById(R.id.message_input);
        // The send button shows the voice icon while the box is empty and the keyboard icon in
        // voice mode: then a tap switches the mode instead of sending.
        mMessageInput.setOnSendClickListener(v -> {
            // Order matters: voice mode is left first. An empty box, which shows the voice icon,
            // enters voice mode. Only otherwise is the text sent.
            if (mMessageInput.getMode() == IMMessageInput.Mode.VOICE) {
                mMessageInput.setMode(IMMessageInput.Mode.NORMAL);
            } else if (sendButtonResource() == R.mipmap.ic_chat_menu_voice) {
                mMessageInput.setMode(IMMessageInput.Mode.VOICE);
            } else {
                sendText();
            }
            // The icon is recomputed after every tap because the mode or the box may have changed.
            updateSendButton();
        });
        mMessageInput.setOnEditOkClickListener(v -> sendEdit());
        mMessageInput.setOnEditCancelClickListener(v -> exitEdit());
        mMessageInput.getMessageEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A typed "@" in a group opens the member picker.
                if (count == 1 && s.charAt(start) == '@' && ChatHelper.isChatGroup(mSessionId)) {
                    // The pick comes back in onActivityResult as REQUEST_AT, where insertAt
                    // replaces this "@" with the mention. The check above fires only when exactly
                    // one character, an "@", was inserted in a group chat.
                    ChatGroupAtActivity.start(ChatActivity.this, mAccount, mSessionId, REQUEST_AT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is attached here, before readExtra creates mInputTask, hence the
                // null check. Each change refreshes the typing time the task reports.
                if (mInputTask != null) {
                    mInputTask.updateLastInputTime(System.currentTimeMillis());
                }
                updateSendButton();
                // The edit mode's OK button follows the same test that sendEdit applies.
                mMessageInput.setEditOkButtonEnabled(MessageInputUtil.isSendEditEnabled(s));
            }
        });
        // The expand button opens the system file picker.
        mMessageInput.setOnExpandClickListener(v -> pickFiles());
        mMessageInput.setOnVoiceClickListener(new VoiceButton.OnVoiceClickListener() {
            @Override
            public void onShort() {
                // A press shorter than the voice button accepts shows only a toast; nothing is
                // recorded.
                Toast.makeText(ChatActivity.this, getString(R.string.chat_voice_too_short), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                mMessageInput.setStartRecording(true);
                // Starting and stopping the shared recorder here delivers the file to
                // mRecordListener.
                IMAudioRecorder.newInstance().startRecord(ChatActivity.this);
            }

            @Override
            public void onStop() {
                IMAudioRecorder.newInstance().stopRecord();
                mMessageInput.setStartRecording(false);
            }

            @Override
            public void onTimer(long value) {
            }
        });
        IMAudioRecorder.newInstance().addResultListener(mRecordListener);
        mEmojiBoard = findViewById(R.id.emoji_board);
        // The emoji board starts hidden, and the emoji button toggles it.
        mEmojiBoard.setVisibility(View.GONE);
        mMessageInput.setOnEmojiClickListener(v ->
                mEmojiBoard.setVisibility(mEmojiBoard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        mEmojiBoard.setOnEmojiItemClickListener(emoji -> {
            Editable text = mMessageInput.getMessageEditText().getText();
            // getSelectionStart returns -1 when the box has no cursor, so the emoji then goes at
            // the start.
            int start = Math.max(mMessageInput.getMessageEditText().getSelectionStart(), 0);
            if (text != null) text.insert(start, emoji.getEmojiChar());
        });
        mEmojiBoard.setOnDeleteClickListener(() -> {
            // A key down and key up pair makes the EditText delete at the cursor as a hardware
            // backspace would.
            mMessageInput.getMessageEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            mMessageInput.getMessageEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        });

        // mAccount is still 0 here. readExtra replaces this component with one built for the real
        // account.
        mReplyComponent = new ChatReplyComponent(this, mAccount);
        mReplyComponent.setOnItemReplyMessageListener(this);
        mForwardComponent = new ChatForwardComponent(this);
        mForwardComponent.addForwardMultiMessageCallback(this);
        // The menu's emoji row is a quick reaction to the message, as the reactions dialog sends one.
        mOptionsMenu = new TextOptionsMenu(this, this, (item, emoji) -> IMSDK.instance(this).sendEmoji(mAccount,
                mSessionId, item.getSessionId(), item.getMsgSeq(), ChatManager.newInstance().senderName(this), emoji.getEmojiChar()));
    }

    private void readExtra(Intent intent) {
        // A missing extra means there is no session to show, so the activity closes.
        IntentExtra extra = intent.getParcelableExtra(ARGS);
        if (extra == null) {
            L.e(TAG, "readExtra: no session");
            finish();
            return;
        }
        mExtra = extra;
        mAccount = extra.getAccount();
        // Publishes the account in the static sChatAccount used beyond this activity.
        sChatAccount = mAccount;
        // The reply component is built with an account, so it is destroyed and rebuilt for each
        // new extra.
        mReplyComponent.onDestroy();
        mReplyComponent = new ChatReplyComponent(this, mAccount);
        mReplyComponent.setOnItemReplyMessageListener(this);
        mSessionId = extra.getSessionId();
        // Polls are voted in the chat they were posted in.
        mAdapter.setOriginSessionId(mSessionId);
        // The cached session, when present, overrides the extra's session type.
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        mSessionType = session != null ? session.getSessionType() : extra.getSessionType();
        if (mInputTask != null) {
            // The previous session's timer is stopped before its task is replaced.
            mInputTask.stopScheduleTimer();
        }
        // The callback gets the users typing; an empty set restores the title.
        mInputTask = new ChatInputTask(this, mSessionId, users -> showTyping(!users.isEmpty()));
        // Cleared so the next "typing" saves the new session's title, not the old one.
        mTitleBeforeTyping = null;
        mInputTask.setInputEnabled(true);
        String name = extra.getSessionName();
        // Name fallback order: the extra's name, then the session's user name, then the assistant
        // label.
        if (TextUtils.isEmpty(name) && session != null) {
            name = ChatHelper.chatUsername(this, session);
        }
        boolean assistant = ChatHelper.isChatMeetingAssistant(session) || ChatHelper.isChatBroadcastAssistant(session);
        // The label is used only when both earlier sources gave no name.
        if (TextUtils.isEmpty(name) && assistant) {
            // the assistants are named as the chat list names them
            name = getString(ChatHelper.isChatMeetingAssistant(session) ? R.string.assistant_meeting : R.string.chat_broadcast_assistant);
        }
        mTitleTv.setText(name);
        if (extra.isE2ee()) {
            // an encrypted chat: the lock before its name, and its texts ciphered
            SpannableString lock = new SpannableString("  " + name);
            lock.setSpan(new CenterAlignImageSpan(this, R.mipmap.ic_chat_e2ee_lock), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitleTv.setText(lock);
        }
        // A user id switches the send component to encrypted sending; 0 sends plain text.
        mSendComponent.setE2ee(extra.isE2ee() ? extra.getUserId() : 0);
        setTitleNoMaxWidth(mTitleTv);

        mAdapter.setCurrentAccount(mAccount);
        mAdapter.setSessionType(mSessionType);
        mAdapter.setChatUser(extra.getUserId());
        // With no target seq, -1 is passed.
        mAdapter.setLastReadMsgSeq(extra.getTargetMsgSeq() > 0 ? extra.getTargetMsgSeq() : -1);
        mAdapter.setShowMsgReadStatus(true);
        // Read receipts restart for the new session; onMessageReadReceipt only raises this value.
        mOtherReadSeq = 0;
        // nobody writes to an assistant
        mMessageInput.setVisibility(assistant ? View.GONE : View.VISIBLE);
        // updateLivechat below may hide the input again for live chats that are waiting or closed.
        mAdapter.setLiveChat(ChatHelper.isChatLiveChat(session) || ChatHelper.isUserLiveChat(session));
        updateLivechat();
        updateSendButton();

        // Messages of the previous session are dropped before the first page is asked for.
        mMessages.clear();
        mAdapter.notifyDataSetChanged();
        mNoMoreOlder = false;
        // What is unread is asked before the history, whose showing marks the chat read.
        mAtMeSeq = 0;
        mAdapter.setFirstUnreadSeq(0);
        mAdapter.setNewAtMeMsgSeq(0);
        IMSDK.instance(this).getUnread(mAccount, Collections.singletonList(String.valueOf(mSessionId)), false);
        // A one-to-one chat shows the other user's local time when their zone is not the user's.
        mInputExpand.hideLocalTime();
        // Only session type 1 has another user. The extra's user id wins over the id read from the
        // session; group chats get 0.
        mChatUserId = mSessionType == 1 ? (extra.getUserId() > 0 ? extra.getUserId() : ChatHelper.chatId(session)) : 0;
        if (mChatUserId > 0) {
            // The answer arrives in onContactsTimezoneList.
            IMSDK.instance(this).getContactsTimezone(mAccount, MapUtils.getTransactionid(),
                    Collections.singletonList(String.valueOf(mChatUserId)));
        }
        // A seq of 0 asks for the newest page, not an older one.
        loadHistory(0, false);
        updatePollChip();
        if (ChatHelper.isChatGroup(session)) {
            // The owner pins even while the members may not.
            SessionMembersTask.newTask().isGroupOwner(this, mAccount, mSessionId);
        }
        restoreDraft();
    }

    /** The text (and the reply) left in this chat's box when the user last left it. */
    private void restoreDraft() {
        // Runs after mInputTask exists, because it calls setSend on it.
        ChatDraft draft = ChatDraftUtil.getDraft(this, mAccount, mSessionId);
        mInputTask.setSend(true);
        // With no draft the box is emptied, so the previous chat's text never carries over.
        mMessageInput.getMessageEditText().setText(draft == null ? "" : draft.getDraft());
        if (draft != null && draft.getReplyItem() != null) {
            mRepliedMessage = draft.getReplyItem();
            // A saved reply shows its board again and becomes the target of the next send.
            mReplyComponent.show(mRepliedMessage, mRepliedMessage);
        } else {
            // With no draft reply, any reply left from the previous chat is cleared.
            cancelReply();
            mReplyComponent.hide();
        }
    }

    /**
     * A live chat waiting for an agent shows the Receive tip in place of the input; one that has
     * ended, is processed or is another agent's shows no input.
     */
    private void updateLivechat() {
        // Other chats keep the input visibility readExtra or exitMultiChoice gave them.
        if (!isLivechat()) return;
        boolean waiting = isLivechatWaiting();
        // The input is hidden when the chat is waiting or closed; in the waiting case the expand
        // strip shows the Receive text instead.
        mMessageInput.setVisibility(waiting || isLivechatClosed() ? View.GONE : View.VISIBLE);
        if (waiting) {
            mInputExpand.showLivechat(MessageInputUtil.getLivechatReceiverText(this, mSessionId, mInputExpand.getLivechatPaint()));
        } else {
            mInputExpand.hideLivechat();
        }
    }

    /** Whether this is a live chat, an agents' or the user's own (a visitor's). */
    private boolean isLivechat() {
        // Checks both live chat kinds.
        return ChatHelper.isChatLiveChat(mSessionId) || ChatHelper.isUserLiveChat(mSessionId);
    }

    private boolean isLivechatWaiting() {
        // Waiting means an agents' live chat that no one has received yet.
        return ChatHelper.isChatLiveChat(mSessionId) && ChatHelper.isLiveChatNotReceiver(mSessionId);
    }

    private boolean isLivechatClosed() {
        // Closed means ended, processed or received by another agent.
        return ChatHelper.isLivechatEnd(mSessionId) || ChatHelper.isLivechatProcessed(mSessionId)
                || ChatHelper.isLivechatReceiverByOthers(mSessionId);
    }

    /**
     * The menu of a live chat the user holds, under the detail button: End opens the end dialog,
     * Transfer the colleagues to hand it to.
     */
    private void showLivechatMenu(View anchor) {
        List<ChatMenuPopup.MenuBean> entries = new ArrayList<>();
        // Entry ids 1 (End) and 2 (Transfer) are the ones the click listener below tests.
        entries.add(new ChatMenuPopup.MenuBean(1, getString(R.string.chat_live_chat_end), R.mipmap.p2p_btn_end));
        entries.add(new ChatMenuPopup.MenuBean(2, getString(R.string.chat_live_chat_transfer), R.mipmap.p2p_btn_transfer));
        ChatMenuPopup popup = new ChatMenuPopup(this, entries);
        popup.setOnMenuItemClickListener((v, entry) -> {
            if (entry.getId() == 1) {
                // The dialog is added over the content under its tag, which lets onBackPressed
                // find and remove it.
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, ChatLivechatEndDialog.newInstance(mSessionId), ChatLivechatEndDialog.TAG).commit();
            } else if (entry.getId() == 2) {
                ChatForwardActivity.start(this, ForwardExtra.newBuilder().forwardedSource(ForwardedSources.SOURCE_LIVE_CHAT_TRANSFER)
                        .forwardedSessionId(mSessionId).build(), REQUEST_TRANSFER);
            }
        });
        // A negative offset of 14dp lifts the popup toward the button.
        popup.showAsDropDown(anchor, 0, EmojiUtil.dip2px(this, -14));
    }

    /** Shows the poll chip while a poll of the chat's is open, the questionnaire chip while a questionnaire is (its state came with the chat's session), with the open polls counted. */
    private void updatePollChip() {
        // Status 0 shows both chips, 1 only the poll chip, 2 only the questionnaire chip, and a
        // negative value hides the whole shortcut. For example, status 2 hides the vote chip and
        // shows the questionnaire chip with the number of open questionnaires.
        int status = MessageHelper.pollStatus(this, mAccount, mSessionId);
        if (status == 0 || status == 1) {
            mInputExpand.showVoteShortcut(VoteCache.newCache().getGoingPollList(mAccount, 1).size());
        } else {
            mInputExpand.hideVoteShortcut();
        }
        if (status == 0 || status == 2) {
            mInputExpand.showQaShortcut(VoteCache.newCache().getGoingPollList(mAccount, 2).size());
        } else {
            mInputExpand.hideQaShortcut();
        }
        if (status < 0) {
            mInputExpand.hideShortcut();
        }
    }

    @Override
    public void onPollStatusUpdate(int requestId, Map<Long, SessionLasSeq.SessionLastList> listMap) {
        // These callbacks carry the account as the request id; other accounts and sessions are
        // ignored.
        if (requestId == mAccount && listMap.containsKey(mSessionId)) {
            updatePollChip();
        }
    }

    /** The open polls' counts and the cards' buttons read the polls that came. */
    @Override
    public void onPollList(int requestId, PollListEntity entity) {
        // Redraws all rows because poll cards read the poll list when they bind.
        if (requestId == mAccount) {
            updatePollChip();
            mAdapter.notifyDataSetChanged();
        }
    }

    /** The chat's unread messages: "New messages" above the first, and the newest that mentions the user highlighted and jumped to. */
    @Override
    public void onSessionUnread(int requestId, Map<Long, UnreadStatus.UnreadList> unreadStatusMap) {
        // The guard below acts only while the first page is pending. mHistoryTid is a transaction
        // id from loadHistory until onMessageHistory sets it back to -1. After that, a count means
        // a new arrival, which readLatest marks read.
        UnreadStatus.UnreadList unread = unreadStatusMap.get(mSessionId);
        // Once the newest page has come, a count is of a message arriving, which the chat reads as it shows it.
        if (requestId != mAccount || unread == null || unread.getUnreadCount() <= 0 || mHistoryTid < 0 || mLoadingOlder) return;
        // For example, a last read seq of 40 puts "New messages" above seq 41.
        mAdapter.setFirstUnreadSeq(unread.getLastReadSeq() + 1);
        // A mention at or before the last read seq has already been read, so it is not
        // highlighted.
        if (unread.getAtMsgSeq() > unread.getLastReadSeq()) {
            mAtMeSeq = unread.getAtMsgSeq();
            mAdapter.setNewAtMeMsgSeq(mAtMeSeq);
        }
        mAdapter.notifyDataSetChanged();
        // Jumps now if the message is already loaded; otherwise onMessageHistory tries again once
        // the first page is in.
        jumpToAtMe();
    }

    private void jumpToAtMe() {
        // Scans oldest first. Clearing mAtMeSeq on a match stops the loop, so each mention is
        // jumped to once.
        for (int i = 0; mAtMeSeq > 0 && i < mMessages.size(); i++) {
            if (mMessages.get(i).getMsgSeq() == mAtMeSeq) {
                // Turned off so later arrivals do not pull the list away from the mention.
                mStickToBottom = false;
                // Offset 0 puts the mentioned message at the top of the list.
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                mAtMeSeq = 0;
            }
        }
    }

    @Override
    public void onContactsTimezoneList(int requestId, int status, List<ContactsTimeZone> contactsTimeZones) {
        // The time is shown only for the chat's own user and only when a zone is cached that
        // differs from the device's.
        UCMContactAccount user = ContactCache.newCache().getImAccounts().get(mChatUserId);
        if (requestId == mAccount && mChatUserId > 0 && user != null && ContactCache.newCache().getContactsTimezone().containsKey(mChatUserId)
                && !ContactHelper.isLocalTimezone(user)) {
            mInputExpand.showLocalTime(MessageInputUtil.getLocalTimeText(this, mChatUserId, mInputExpand.getLocalTimePaint()));
        }
    }

    /** The other user read up to lastReadSeq: the user's message there shows the read mark. */
    @Override
    public void onMessageReadReceipt(int requestId, SessionHasRead response) {
        // Only a later seq for this session counts, so a late receipt never lowers the mark.
        if (requestId == mAccount && response.getSessionId() == mSessionId && response.getLastReadSeq() > mOtherReadSeq) {
            mOtherReadSeq = response.getLastReadSeq();
            updateReadMarks();
        }
    }

    /** The marks go on the user's last message the other has read and the user's last sent one. */
    private void updateReadMarks() {
        // The loop reads mMessages oldest first. lastSent ends as the newest own message with a
        // seq. lastRead ends as the newest own message the other has read. With own seqs 5, 8 and
        // 12 and a read seq of 10, this gives 8 and 12. Pending messages, whose seq is 0, are
        // skipped.
        long lastRead = 0;
        long lastSent = 0;
        for (HistoryMsg.MessageItem item : mMessages) {
            if (ChatManager.newInstance().isMe(item.getFromToLong()) && item.getMsgSeq() > 0) {
                lastSent = item.getMsgSeq();
                lastRead = item.getMsgSeq() <= mOtherReadSeq ? item.getMsgSeq() : lastRead;
            }
        }
        mAdapter.setMsgReadSeq(lastRead, lastSent);
        mAdapter.notifyDataSetChanged();
    }

    /** The other side's typing (a push; the answer to the user's own is not): "typing" in the title until it stops. */
    @Override
    public void onInputting(int requestId, InputtingEntity entity) {
        // Only pushes from the other side show "typing"; the answer to the user's own report does
        // not.
        if (requestId == mAccount && entity.getSessionId() == mSessionId && "push".equals(entity.getType())) {
            mInputTask.updateLastInputtingTime(entity.getSessionId(), System.currentTimeMillis());
            showTyping(true);
        }
    }

    private void showTyping(boolean typing) {
        // The title is saved only once, so repeated pushes cannot overwrite it with "typing";
        // stopping restores it and clears the copy.
        if (typing && mTitleBeforeTyping == null) {
            mTitleBeforeTyping = mTitleTv.getText();
            mTitleTv.setText(R.string.chat_typing);
        } else if (!typing && mTitleBeforeTyping != null) {
            mTitleTv.setText(mTitleBeforeTyping);
            mTitleBeforeTyping = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this session as the one open; onPause clears it with -1.
        ChatManager.newInstance().updateConversation(mAccount, mSessionId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatManager.newInstance().updateConversationId(-1);
        // Voice playback stops when the chat leaves the screen.
        mVoicePlayHelper.pause();
        // The draft is not saved during an edit, so the edited message's text never becomes a
        // draft. Leaving the box empty saves an empty draft.
        if (mEditMessage == null) {
            CharSequence text = mMessageInput.getMessageEditText().getText();
            ChatDraftUtil.updateDraft(mAccount, mSessionId, 1, text == null ? "" : text.toString(), mRepliedMessage);
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners, timers, components, the recorder listener and the player are released before
        // the base class is destroyed.
        mScrollListener.clear();
        mLayoutChangedListener.clear();
        mRecyclerView.removeOnScrollListener(mScrollListener);
        mRecyclerView.removeOnLayoutChangeListener(mLayoutChangedListener);
        mOptionsMenu.dismiss();
        if (mInputTask != null) {
            mInputTask.stopScheduleTimer();
        }
        mReplyComponent.onDestroy();
        mForwardComponent.removeForwardMultiMessageCallback();
        mSendComponent.onDestroy();
        mCallComponent.destroy();
        IMAudioRecorder.newInstance().removeResultListener(mRecordListener);
        mVoicePlayHelper.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-choice, then closes the live chat end dialog, and only then
        // leaves the chat.
        if (mAdapter.isMultiChoice()) {
            exitMultiChoice();
            return;
        }
        // the live chat's end dialog closes by a back press
        android.app.Fragment end = getFragmentManager().findFragmentByTag(ChatLivechatEndDialog.TAG);
        // commitAllowingStateLoss lets the removal go through even after the state has been saved.
        if (end != null) {
            getFragmentManager().beginTransaction().remove(end).commitAllowingStateLoss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * A button inside a message's card, by its id (each kind of card adds its branch): a live
     * chat's join card joins its meeting, or copies its link; a visitor's call request is answered;
     * a notice's detail button opens its detail.
     */
    private void onItemChildClick(View v, HistoryMsg.MessageItem item, int position) {
        int id = v.getId();
        // The same button serves two card types: type 19 carries a meeting to join, and type 20 is
        // a visitor's call request answered by its sender.
        if (id == R.id.btn_live_chat_accept_call && item.getMsgType() == 19) {
            LivechatConfEntity conf = MessageBodyUtil.getLivechatConf(item);
            if (conf != null) {
                new LivechatMeetingTask(this).joinMeeting(conf.getConfUrl());
            }
        } else if (id == R.id.btn_live_chat_accept_call && item.getMsgType() == 20) {
            IMSDK.instance(this).answerLivechatVisitorCall(mAccount, item.getFrom());
        } else if (id == R.id.tv_detail_btn) {
            // a plugin notice's detail button opens the notice's detail
            ChatNoticeDetailDialog.newInstance(item).show(getFragmentManager(), ChatNoticeDetailDialog.TAG);
        } else if (id == R.id.ib_call_link_copy) {
            // Nothing is copied when the card has no meeting data or no clipboard is available.
            LivechatConfEntity conf = MessageBodyUtil.getLivechatConf(item);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (conf != null && clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("link", conf.getConfUrl()));
                Toast.makeText(this, getString(R.string.chat_link_copied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** A robot's choice picked in a live chat goes to the chat as its next node (type 18). */
    private void onLivechatNodeClick(NodeEntity node) {
        // Only the picked node's name is sent, as the body of a type 18 message with no mentions.
        NextNodeEntity next = new NextNodeEntity();
        next.setName(node.getName());
        IMSDK.instance(this).sendMessage(mAccount, mSessionId, 18, new ArrayList<>(), GsonUtil.toJson(next), "", "", "");
    }

    /**
     * A poll's card opens the poll page at that poll: to vote, or at its result once it has ended or
     * for its creator, whose menu fills it in (menu ids 18, 20).
     */
    private void openVote(int position, HistoryMsg.MessageItem item, VoteEntity vote) {
        // The poll opens at its result when it has ended (vote or questionnaire end) or when the
        // user sent it; otherwise it opens for voting.
        openPoll(vote, item.getMsgType() == MessageType.MESSAGE_VOTE_END || item.getMsgType() == MessageType.MESSAGE_QUESTIONNAIRE_END
                || ChatManager.newInstance().isMe(item.getFromToLong()));
    }

    private void openPoll(VoteEntity vote, boolean toDetail) {
        // The page takes the extra's line id and the account, and shows the poll in this session.
        VoteFragment fragment = VoteFragment.setup(mExtra.getLineId(), mAccount);
        fragment.openVotingWithSession(vote.getPollId(), mSessionId, vote.getPollType(), toDetail);
        fragment.show(getFragmentManager(), VoteFragment.VOTE_FRAGMENT_TAG);
    }

    private void openDetail() {
        // The user's own active live chat gets the End/Transfer menu instead of the detail page.
        if (isLivechat() && !isLivechatWaiting() && !isLivechatClosed()) {
            showLivechatMenu(findViewById(R.id.btn_detail));
            return;
        }
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        // Falls back to the title text when the session is not cached, and to 0 for its pin and
        // do-not-disturb flags.
        ChatDetailActivity.start(this, mExtra == null ? 0 : mExtra.getUserId(), mSessionId, mSessionType,
                session != null ? session.getGroupName() : mTitleTv.getText().toString(), 0,
                session != null ? session.getSessionOnTop() : 0, session != null ? session.getDnd() : 0);
    }

    // ---------------------------------------------------------------- history

    /**
     * Asks the server for a page of messages before msgSeq (0: the newest ones).
     */
    private void loadHistory(long msgSeq, boolean older) {
        // A new transaction id makes any earlier pending answer stale, since onMessageHistory
        // compares the two.
        mHistoryTid = MapUtils.getTransactionid();
        mLoadingOlder = older;
        IMSDK.instance(this).getHistoryMsg(mAccount, mHistoryTid, mSessionId, PAGE_SIZE, msgSeq, true);
    }

    @Override
    public void onMessageHistory(int requestId, long tid, List<HistoryMsg.MessageItem> list) {
        // Answers to older or foreign requests are dropped.
        if (tid != mHistoryTid) return;
        // Cleared right away so scrolling may ask for the next page.
        mHistoryTid = -1;
        // Captured now because the spanning callback runs later, and by then mLoadingOlder may
        // belong to another request.
        final boolean older = mLoadingOlder;
        List<HistoryMsg.MessageItem> page = new ArrayList<>();
        for (HistoryMsg.MessageItem item : list) {
            // Messages of other sessions and messages already shown (by equals) are left out.
            if (item.getSessionId() == mSessionId && !mMessages.contains(item)) {
                page.add(item);
            }
        }
        // An empty older page ends paging back. An empty first page leaves the flag as it was.
        if (page.isEmpty()) {
            mNoMoreOlder = older || mNoMoreOlder;
            return;
        }
        // Text is spanned before the page is merged, so rows bind with their finished text.
        spannable(page, spanned -> {
            // Recall and edit notices update the messages they name instead of showing.
            List<HistoryMsg.MessageItem> items = MessageHelper.computeVisibleMessages(mAccount, mMessages, spanned).getShowMessages();
            // Older messages go to the front, and only the inserted range is notified.
            if (older) {
                mMessages.addAll(0, items);
                mAdapter.notifyItemRangeInserted(0, items.size());
            } else {
                // A message that came while the page was read stays, after it.
                List<HistoryMsg.MessageItem> live = new ArrayList<>(mMessages);
                live.removeAll(items);
                mMessages.clear();
                mMessages.addAll(items);
                mMessages.addAll(live);
                mAdapter.notifyDataSetChanged();
                // Only the first page scrolls down, jumps to a mention and marks the chat read;
                // older pages leave the scroll position alone.
                scrollToBottom();
                jumpToAtMe();
                readLatest();
            }
            // Date separators and read marks are recomputed after every merge.
            computeShowDate();
            updateReadMarks();
        });
    }

    private void spannable(List<HistoryMsg.MessageItem> messages, TextMessageSpannableTask.OnTextMessagesSpannableCallback callback) {
        TextMessageSpannableTask.newTask().with(this)
                .account(mAccount)
                .messages(messages)
                .onTextMessagesSpannableCallback(callback)
                .execute();
    }

    private void computeShowDate() {
        // Date rows depend on the session's begin seq as well as on the list itself.
        MessageHelper.computeMessagesShowDate(mMessages, IMSDK.instance(this).getBeginSeq(mAccount, mSessionId));
    }

    public void checkAutoLoadPreviousHistoryMessages() {
        // No request while one is pending (mHistoryTid holds its transaction id), after the oldest
        // page, or before any message is shown.
        if (mHistoryTid > 0 || mNoMoreOlder || mMessages.isEmpty()) return;
        // Within two rows of the top, the page before the oldest shown seq is asked for.
        if (mLayoutManager.findFirstVisibleItemPosition() <= 2) {
            loadHistory(mMessages.get(0).getMsgSeq(), true);
        }
    }

    /**
     * The newest messages are loaded first and new ones arrive as they come, so there is no later
     * page to fetch; reaching the bottom marks the chat read.
     */
    public void checkAutoLoadNextHistoryMessages() {
        // Within two rows of the end, the chat is marked read up to its last message.
        if (mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 2) {
            readLatest();
        }
    }

    public void checkUnreadAtMessageHighlight() {
        // Following stays on while the view is within two rows of the end.
        mStickToBottom = mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 2;
    }

    public void onRecyclerScrollStateChanged(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // Dragging closes the message menu.
            mOptionsMenu.dismiss();
        }
    }

    /**
     * The keyboard opening shrinks the list: keep the newest message in sight.
     */
    public void onLayoutChanged(int bottom, int oldBottom) {
        // Only a shrink, such as the keyboard opening, scrolls down, and only while following the
        // newest message.
        if (bottom < oldBottom && mStickToBottom) {
            // Posted so the scroll runs after the layout pass that caused the change.
            mRecyclerView.post(this::scrollToBottom);
        }
    }

    private void scrollToBottom() {
        if (!mMessages.isEmpty()) {
            // An empty list is not scrolled.
            mRecyclerView.scrollToPosition(mMessages.size() - 1);
        }
    }

    private void readLatest() {
        // With no messages there is no seq to report.
        if (mMessages.isEmpty()) return;
        HistoryMsg.MessageItem last = mMessages.get(mMessages.size() - 1);
        // Marks read up to the newest loaded message.
        IMSDK.instance(this).readMessage(mAccount, mSessionId, last.getMsgSeq(), last.getMsgReadInfo());
    }

    // ---------------------------------------------------------------- live messages

    @Override
    public void onMessageReceived(int requestId, HistoryMsg.MessageItem msg) {
        // Received, answered and failed messages all take the same merge path.
        super.onMessageReceived(requestId, msg);
        addOrUpdate(msg);
    }

    @Override
    public void onMessageResponse(int requestId, HistoryMsg.MessageItem msg) {
        super.onMessageResponse(requestId, msg);
        addOrUpdate(msg);
    }

    @Override
    public void onMessageFailed(int requestId, HistoryMsg.MessageItem msg) {
        super.onMessageFailed(requestId, msg);
        addOrUpdate(msg);
    }

    private void addOrUpdate(HistoryMsg.MessageItem msg) {
        // Messages of other sessions are ignored.
        if (msg == null || msg.getSessionId() != mSessionId) return;
        // A type 4 notice is re-checked against the live chat state, which may show or hide the
        // input.
        if (msg.getMsgType() == 4) {
            // a live chat's notice (received, transferred, ended) changed its state
            updateLivechat();
        }
        // The message is wrapped in a list because the spanning task and the filter work on lists.
        List<HistoryMsg.MessageItem> one = new ArrayList<>();
        one.add(msg);
        spannable(one, spanned -> {
            // The filter splits the message into system effects, texts changed by an edit, and
            // messages to show.
            MessageFilter filter = MessageHelper.computeVisibleMessages(mAccount, mMessages, spanned);
            // A system message changed existing rows, so everything is redrawn.
            if (!filter.getSystemMessages().isEmpty()) {
                mAdapter.notifyDataSetChanged();
            }
            // An edit notice gave the message it names a new text, to be spanned again.
            if (!filter.getNewTextMessages().isEmpty()) {
                // Edited texts are spanned again and redrawn when done.
                spannable(filter.getNewTextMessages(), edited -> mAdapter.notifyDataSetChanged());
            }
            for (HistoryMsg.MessageItem item : filter.getShowMessages()) {
                // A match replaces the row in place. For example, a sent message first shown under
                // its transaction id is replaced when the answer brings its seq.
                int index = indexOf(item);
                if (index >= 0) {
                    mMessages.set(index, item);
                    mAdapter.notifyItemChanged(index);
                } else {
                    // An unmatched message is appended as the newest.
                    mMessages.add(item);
                    mAdapter.notifyItemInserted(mMessages.size() - 1);
                    computeShowDate();
                    // Scrolls down for the user's own messages even when not following, and for
                    // others' only while following.
                    if (mStickToBottom || ChatManager.newInstance().isMe(item.getFromToLong())) {
                        scrollToBottom();
                    }
                }
            }
            // Read marks and the read position follow every merge.
            updateReadMarks();
            readLatest();
        });
    }

    /**
     * The message with the same seq, or the same transaction while it is still being sent.
     */
    private int indexOf(HistoryMsg.MessageItem item) {
        // Searches from the newest end; recent messages are the usual matches.
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            HistoryMsg.MessageItem m = mMessages.get(i);
            // A seq or tid of 0 never matches, so two pending messages without a seq are not
            // confused by seq alone.
            if ((item.getMsgSeq() > 0 && m.getMsgSeq() == item.getMsgSeq())
                    || (item.getTid() > 0 && m.getTid() == item.getTid())) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- sending

    private void sendText() {
        CharSequence text = mMessageInput.getMessageEditText().getText();
        // The body is trimmed, and a blank box sends nothing.
        String body = text == null ? "" : text.toString().trim();
        if (TextUtils.isEmpty(body)) return;
        List<String> mentions = new ArrayList<>();
        // Ids are collected only when the body holds a mention, using the id in each "「@id:name」".
        // A mention of all gives the id "all".
        if (EmojiUtil.PATTERN_AT.matcher(body).find()) {
            Matcher matcher = AT_ID.matcher(body);
            while (matcher.find()) {
                mentions.add(matcher.group(1));
            }
        }
        // A reply goes straight to the SDK with the replied seq and this session, then the reply
        // board is cleared.
        if (mRepliedMessage != null) {
            IMSDK.instance(this).sendMessage(mAccount, mSessionId, 1, mentions, body, "", "", "",
                    mRepliedMessage.getMsgSeq(), mSessionId, "");
            cancelReply();
            mReplyComponent.hide();
        } else if (!mentions.isEmpty()) {
            // Mentions without a reply also go straight to the SDK.
            IMSDK.instance(this).sendMessage(mAccount, mSessionId, 1, mentions, body, "", "", "");
        } else {
            // Plain text goes through the send component, which encrypts it when readExtra
            // switched it to encrypted sending.
            mSendComponent.send(mSessionId, body);
        }
        mInputTask.setSend(true);
        mInputTask.resetInputLastTime();
        // Clearing the box runs the text watcher, which updates the send button.
        mMessageInput.getMessageEditText().setText("");
        // The user's own message should be seen, so following is turned back on.
        mStickToBottom = true;
    }

    private int sendButtonResource() {
        // The icon depends on the account, the session type, the box's text and whether voice mode
        // is on.
        return MessageInputUtil.getSendButtonResource(mAccount, mSessionType, mMessageInput.getMessageEditText().getText(),
                mMessageInput.getMode() == IMMessageInput.Mode.VOICE);
    }

    private void updateSendButton() {
        mMessageInput.setSendButtonResource(sendButtonResource());
    }

    /** The input's edit mode, holding the text of the sent message. */
    private void startEdit(HistoryMsg.MessageItem item) {
        // Set before the text is placed, so onPause sees the edit and does not save the text as a
        // draft.
        mEditMessage = item;
        mMessageInput.setMode(IMMessageInput.Mode.EDIT);
        // The sent message's text fills the box for editing.
        mMessageInput.getMessageEditText().setText(MessageInputUtil.getReEditText(this, item, ""));
    }

    /** The edited text replaces the message's on the server, which tells the members. */
    private void sendEdit() {
        CharSequence text = mMessageInput.getMessageEditText().getText();
        // Sends only text that passes the edit check; either way the input leaves edit mode.
        if (mEditMessage != null && MessageInputUtil.isSendEditEnabled(text)) {
            new TextMessageTask(TextMessage.newTextMessage().setAccount(mAccount).setSessionId(mSessionId)
                    .setEditMsg(true).setEditMessage(mEditMessage).setEditText(text.toString().trim())
                    .setOnMessageResultCallback(this::onSendResult).build()).sendMessage(this);
        }
        exitEdit();
    }

    private void exitEdit() {
        // Leaving edit mode drops the message and its text, and restores the previous mode.
        mEditMessage = null;
        mMessageInput.getMessageEditText().setText("");
        mMessageInput.restoreMode();
        updateSendButton();
    }

    /**
     * Pictures and files go out as file messages; a picture is sent as an image.
     */
    private void pickFiles() {
        // Any type, several at once; the result returns as REQUEST_PICK_FILE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /**
     * Replaces the "@" just typed with the picked member as "「@id:name」", the form a message
     * carries a mention in.
     */
    private void insertAt(UCMContactAccount contact) {
        // A null pick inserts nothing.
        if (contact == null) return;
        // An account of type "ALL" is the mention of all members; it carries the id "all" and the
        // localized label.
        boolean isAtAll = "ALL".equals(contact.getAccount_type());
        String name = isAtAll ? getString(R.string.chat_group_at_all) : ChatHelper.fullName(this, contact);
        String id = isAtAll ? "all" : String.valueOf(contact.getUser_id());
        Editable text = mMessageInput.getMessageEditText().getText();
        int start = mMessageInput.getMessageEditText().getSelectionStart();
        // Nothing is replaced when the cursor is at the start or the box has no text.
        if (text == null || start < 1) return;
        // Replaces the one character before the cursor with the mention and a space. For example,
        // "hi @" with the cursor at 4 becomes "hi " plus the mention.
        text.replace(start - 1, start, String.format(EmojiUtil.AT_TEMPLATE, id, name) + " ");
    }

    private void sendFile(File file) {
        // The user's own file should be seen, so following is turned on.
        mStickToBottom = true;
        new FileMessageTask(FileMessage.newFileMessage().setAccount(mAccount).setSessionId(mSessionId)
                .setFilePath(file.getAbsolutePath()).setOnMessageResultCallback(this::onSendResult)
                .build()).sendMessage(this);
    }

    /** A file message shows at once, marked as uploading, before its upload starts. */
    private void onSendResult(Message.Result result) {
        // A resent message is already in the list, so only new ones are merged.
        if (!result.isResend()) {
            addOrUpdate(result.getNewMessage());
        }
    }

    // ---------------------------------------------------------------- list callbacks

    @Override
    public void onItemClick(View view, int position) {
        if (mAdapter.isMultiChoice()) {
            // In multi-choice, a tap refreshes whether forward is enabled.
            mForwardComponent.resetForwardEnabled();
        }
    }

    @Override
    public void onMessageLongClick(View v, int position, String seq) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= mMessages.size()) return;
        mOptionsMenu.show(mAccount, v, mMessages.get(position));
    }

    @Override
    public void onSelectChanged(boolean isSelectedMode, String seq) {
        // The menu changes with free text selection in the row.
        mOptionsMenu.changeSelectedContent(isSelectedMode);
    }

    @Override
    public void onMessageHideMenu(boolean isHiddenMenu) {
        // The menu hides or shows while the row asks.
        mOptionsMenu.changeHide(isHiddenMenu);
    }

    @Override
    public void onUpdateFreeSelectTextView(TextView commentTextView, View itemView) {
    }

    @Override
    public void onMessageDismissMenu() {
        // The row asked for the menu to close.
        mOptionsMenu.dismiss();
    }

    @Override
    public void onMessageReply(HistoryMsg.MessageItem item) {
        // Scrolls only when the message is loaded.
        int index = indexOf(item);
        if (index >= 0) mRecyclerView.scrollToPosition(index);
    }

    /** "Remind me later": the time picked saves the message with its reminder. */
    private void remindLater(HistoryMsg.MessageItem item) {
        // Saving with the reminder runs only once a time has been picked, and a toast confirms it.
        ChatReminderLaterTimeDialog dialog = ChatReminderLaterTimeDialog.newInstance();
        dialog.setOnReminderLaterTimeListener(at -> MessageSaveTask.newTask().reminderMessage(this, mAccount, mSessionId, item, at,
                () -> Toast.makeText(this, getString(R.string.chat_message_reminder_setting_success), Toast.LENGTH_SHORT).show()));
        dialog.show(getFragmentManager(), TAG);
    }

    @Override
    public void onMessageResend(HistoryMsg.MessageItem item) {
        // The failed message's body is sent again through the send component.
        mSendComponent.send(mSessionId, item.getMsgBody());
    }

    /**
     * Message menu: copy, forward, reply, re-edit, recall, multi-select, favourite, pin, save; the
     * sender's fill-in of a poll or questionnaire, a questionnaire's link.
     */
    @Override
    public void onMenuClick(View anchor, int itemId, HistoryMsg.MessageItem item) {
        // The menu closes before any action runs.
        mOptionsMenu.dismiss();
        switch (itemId) {
            case 11:
                copy(item);
                break;
            case 12:
                // Forwarded with request code 10003; its result leaves multi-choice in
                // onActivityResult.
                ChatForwardActivity.start(this, mSessionId, 10003, single(item), 1);
                break;
            case 13:
                // The replied message goes out with the next sendText.
                mRepliedMessage = item;
                mReplyComponent.show(item, item);
                break;
            case 14:
                startEdit(item);
                break;
            case 16:
                // Removes the message on the server by its seq.
                IMSDK.instance(this).deleteMsg(mAccount, mSessionId, item.getMsgSeq());
                break;
            case 17:
                enterMultiChoice(item);
                break;
            case 18:
            case 20:
                // Both ids open the poll for voting, not at its detail.
                openPoll(MessageBodyUtil.getVote(item), false);
                break;
            case 19:
                // The page's detail of the questionnaire, whose link the page copies (VoteView's copyLink).
                openPoll(MessageBodyUtil.getVote(item), true);
                break;
            case 21:
                // Adds the message to favourites and confirms with a toast.
                MessageFavoriteTask.newTask().addMessageFavorite(this, mSessionType, mSessionId, item,
                        () -> Toast.makeText(this, getString(R.string.chat_message_favorite_success), Toast.LENGTH_SHORT).show());
                break;
            case 22:
                // "Read by": who of the group read the user's message, over the chat.
                getFragmentManager().beginTransaction().add(android.R.id.content, ChatMessageReadStatusFragment.newInstance(mAccount, item),
                        ChatMessageReadStatusFragment.TAG).addToBackStack(ChatMessageReadStatusFragment.TAG).commit();
                break;
            case 23:
                // Pins the message in this session.
                MessageFixedTask.newTask().fixedMessage(this, mSessionId, item);
                break;
            case 24:
                remindLater(item);
                break;
            default:
                // Ids without a case are only logged.
                L.d(TAG, "onMenuClick: %d", itemId);
                break;
        }
    }

    private ArrayList<HistoryMsg.MessageItem> single(HistoryMsg.MessageItem item) {
        // Forwarding takes a list, even for a single message.
        ArrayList<HistoryMsg.MessageItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private void copy(HistoryMsg.MessageItem item) {
        // Text selected in the row wins; with nothing selected, the whole body is copied.
        CharSequence selected = mAdapter.copyAndDismiss();
        String text = TextUtils.isEmpty(selected) ? item.getMsgBody() : selected.toString();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
        }
    }

    private void enterMultiChoice(HistoryMsg.MessageItem item) {
        // The long-pressed message starts out chosen, and the input is hidden while choosing.
        mAdapter.setMultiChoice(true);
        mForwardComponent.forward(item);
        int index = indexOf(item);
        if (index >= 0) {
            mAdapter.toggleChoice(index);
        }
        mAdapter.notifyDataSetChanged();
        mMessageInput.setVisibility(View.GONE);
    }

    private void exitMultiChoice() {
        // The input comes back under the same rules as readExtra: hidden for assistants, then the
        // live chat state applies.
        mAdapter.setMultiChoice(false);
        mAdapter.notifyDataSetChanged();
        findViewById(R.id.layout_forward).setVisibility(View.GONE);
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        boolean assistant = ChatHelper.isChatMeetingAssistant(session) || ChatHelper.isChatBroadcastAssistant(session);
        mMessageInput.setVisibility(assistant ? View.GONE : View.VISIBLE);
        updateLivechat();
    }

    @Override
    public ArrayList<HistoryMsg.MessageItem> getForwardMessages() {
        // A copy, so later choice changes do not alter what was handed out.
        return new ArrayList<>(mAdapter.getChoiceMessages());
    }

    // ---------------------------------------------------------------- pictures, files and voice

    private VoicePlayImproveHelper mVoicePlayHelper;
    /**
     * Downloads the user asked for by a tap: only these open the viewer or tell where the file went.
     */
    private final Set<FileParameter> mClickedFileSet = new HashSet<>();

    @Override
    public void onFileTaskStatusUpdate(FileParameter task) {
        // Every transfer update reaches the rows after the base class has handled it.
        super.onFileTaskStatusUpdate(task);
        updateFileMessage(task);
    }

    @Override
    public void onImageClick(HistoryMsg.MessageItem message) {
        // A missing or deleted local file is downloaded first; success then opens the viewer
        // through mClickedFileSet.
        String filePath = message.getFilePath();
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            downloadFile(message);
        } else {
            showImg(ChatImageViewerData.create(mAccount, message));
        }
    }

    private void showImg(ChatImageViewerData data) {
        L.i(TAG, "showImg: data: %s", data);
        // Nothing opens when there is no data or a viewer is already showing.
        if (data == null || ActivityUtils.isAlive(this, ChatImageViewerActivity.class)) return;
        data.setMergedChat(false);
        ChatImageViewerActivity.showChatImg(this, mAccount, mSessionId, data);
    }

    private synchronized void downloadFile(HistoryMsg.MessageItem message) {
        // Recorded before the download starts, so its success is recognised as a tap's.
        FileParameter fileParameter = FileParameterFactory.getDownloadInChat(this, mAccount, message);
        mClickedFileSet.add(fileParameter);
        FileTaskHelper.getInstance().downloadFile(this, fileParameter);
    }

    private void updateFileMessage(final FileParameter task) {
        // Transfers of other accounts or sessions are ignored.
        if (task.getAccount() != mAccount || task.getSessionId() != mSessionId) return;
        boolean needUpdate = false;
        DownloadStatus status = task.getStatus();
        switch (status) {
            case ON_GOING:
                for (int position = 0; position < mMessages.size(); position++) {
                    HistoryMsg.MessageItem message = mMessages.get(position);
                    // Only the first matching row shows progress. The payload 1 asks the adapter
                    // for a partial update.
                    if (task.associateWith(message)) {
                        message.setTaskState(1);
                        message.setFileProgress(task.getProgress());
                        mAdapter.notifyItemChanged(position, Integer.valueOf(1));
                        break;
                    }
                }
                break;
            case FAILED:
            case CANCELED:
                for (HistoryMsg.MessageItem message : mMessages) {
                    if (task.associateWith(message)) {
                        int index = mMessages.indexOf(message);
                        // A cancelled upload removes its row. A failed transfer is marked with
                        // state 2 and a cancelled download with state 3.
                        if (status == DownloadStatus.CANCELED && task.isUpload()) {
                            mMessages.remove(index);
                            mAdapter.notifyItemRemoved(index);
                        } else {
                            message.setTaskState(status == DownloadStatus.FAILED ? 2 : 3);
                            mAdapter.notifyItemChanged(index);
                        }
                        break;
                    }
                }
                break;
            case SUCCESS:
                // A finished upload clears the first matching row's state and upload flag.
                if (task.isUpload()) {
                    for (HistoryMsg.MessageItem message : mMessages) {
                        if (task.associateWith(message)) {
                            message.setTaskState(0);
                            message.setUpload(false);
                            needUpdate = true;
                            break;
                        }
                    }
                } else {
                    // Only tapped downloads react: a picture (type 3) opens the viewer, and a file
                    // (type 2) shows where it was saved.
                    if (mClickedFileSet.contains(task)) {
                        if (task.getFileType() == 3) {
                            showImg(ChatImageViewerData.create(task));
                        } else if (task.getFileType() == 2) {
                            Toast.makeText(this, getString(R.string.message_file_download_success_hint) + task.getFilePath(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Rows with the same seq, or replying to it, get the downloaded path too,
                    // unless they have a transfer of their own going.
                    for (HistoryMsg.MessageItem message : mMessages) {
                        // Rows of other sessions are skipped.
                        if (task.getSessionId() != message.getSessionId()) continue;
                        boolean replySeqEquals = message.getRelMsgSeq() > 0 && task.getMsgSeq() == message.getRelMsgSeq();
                        boolean seqEquals = message.getMsgSeq() > 0 && task.getMsgSeq() == message.getMsgSeq();
                        // Rows with a transfer in progress (state 1) take the path only when the
                        // task itself matches them.
                        if (task.associateWith(message) || ((replySeqEquals || seqEquals) && message.getTaskState() != 1)) {
                            message.setTaskState(0);
                            message.setFilePath(task.getFilePath());
                            needUpdate = true;
                        }
                    }
                }
                if (needUpdate) {
                    // All rows are redrawn once, after the loop.
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                }
                break;
        }
        // A finished, failed or cancelled transfer leaves the click set; idle and ongoing ones
        // stay.
        if (status != DownloadStatus.IDLE && status != DownloadStatus.ON_GOING) {
            mClickedFileSet.remove(task);
        }
    }

    /**
     * 2 opens the downloaded file, 1 downloads it (not while it is being uploaded), 3 cancels.
     */
    @Override
    public void onChatFile(int operateType, int position, HistoryMsg.MessageItem message) {
        String path = message.getFilePath();
        // Type 2 opens the local file, 1 downloads it and 3 cancels the transfer.
        if (operateType == 2) {
            // An empty path only shows an error.
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(this, R.string.message_file_path_error, Toast.LENGTH_SHORT).show();
            } else if (new File(path).isFile()) {
                FileUtil.openFileNew(path, this);
            } else {
                // Gone from the disk: the next tap downloads it again.
                message.setFilePath("");
                // The cleared path makes the row show its download state again.
                mAdapter.notifyItemChanged(mMessages.indexOf(message));
                Toast.makeText(this, R.string.message_file_not_find, Toast.LENGTH_SHORT).show();
            }
        } else if (operateType == 1) {
            // A message still uploading is not downloaded.
            if (!message.isUpload()) {
                downloadFile(message);
            }
        } else if (operateType == 3) {
            FileTaskHelper.getInstance().cancelTask(mAccount, message);
        }
    }

    @Override
    public void onPlay(int position, HistoryMsg.MessageItem message) {
        // Playback and seeking are handled by the voice helper.
        mVoicePlayHelper.playItemVoice(position, message);
    }

    @Override
    public void onSeek(int position, HistoryMsg.MessageItem message, int progress) {
        mVoicePlayHelper.seekTo(position, progress, message);
    }

    @Override
    public void onDurationChanged(int position, int progress) {
        // Positions outside the list are ignored.
        if (position >= 0 && position < mMessages.size()) {
            // The voice state is created on first use, then its progress is set.
            if (mMessages.get(position).getVoiceMsgState() == null) {
                mMessages.get(position).setVoiceMsgState(new VoiceMsgState());
            }
            mMessages.get(position).getVoiceMsgState().progress = progress;
            // Posted because the notify may come while the list is laying out; the payload redraws
            // only the duration.
            mRecyclerView.post(() -> mAdapter.notifyItemChanged(position, "MESSAGE_VOICE_DURATION"));
        }
    }

    @Override
    public List<HistoryMsg.MessageItem> getMessages() {
        // Hands out the live list itself, not a copy.
        return mMessages;
    }

    @Override
    public void onVoiceItemUpdate(int position) {
        // A negative position means no row to update.
        if (position >= 0) {
            mAdapter.notifyItemChanged(position, "MESSAGE_VOICE_PROGRESS");
        }
    }

    // ---------------------------------------------------------------- reply board

    @Override
    public void onItemReply(HistoryMsg.MessageItem messageItem) {
        // A tap on the reply board scrolls to the replied message.
        onMessageReply(messageItem);
    }

    @Override
    public boolean isVoteEnabled() {
        // The reply board offers no vote here.
        return false;
    }

    @Override
    public void cancelReply() {
        // Dropping the replied message makes the next send a plain message.
        mRepliedMessage = null;
    }

    @Override
    protected boolean finishWhenDisbandGroup(HistoryMsg.MessageItem msgItem) {
        // Only a disbanded group matching this session closes the chat.
        return msgItem.getSessionId() == mSessionId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked member is placed where the "@" was typed.
        if (requestCode == REQUEST_AT && resultCode == RESULT_OK && data != null) {
            insertAt(data.getParcelableExtra("account"));
            return;
        }
        if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null) {
            // The picked files are read and each is handed to sendFile.
            FileUriReadTask task = new FileUriReadTask();
            task.setOnFileUriReadCallback(this::sendFile);
            task.start(this, data);
            return;
        }
        if (requestCode == 555 && resultCode == RESULT_OK) {
            // the members picked for the group's meeting (ChatCallComponent asked for them)
            mCallComponent.startMeeting(mSessionId);
            // Starts the meeting for the members just picked.
            return;
        }
        // After a forward, multi-choice is left whatever the result.
        if (requestCode == 10003 && mAdapter.isMultiChoice()) {
            exitMultiChoice();
        }
    }
}
