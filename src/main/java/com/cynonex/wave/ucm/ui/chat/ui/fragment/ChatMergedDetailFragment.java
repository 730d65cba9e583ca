/*
 * Shows the messages bundled inside one merged (forwarded) chat message and loads them from the IM
 * SDK in pages of 20 as the user scrolls. The view setup reads the arguments into the session id
 * and forwarded sequence, and then builds the adapter, which sends the first page request. Each
 * result arrives in onMergedMessagesHistory, which drops system messages, builds text spans off
 * the view path and then appends the page in updateAdapter. File and image rows start downloads
 * through FileTaskHelper, and SDK task-status callbacks are matched back onto list items so their
 * state can be updated.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.ExtensionStatusList;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.JSON;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatFileMsgOperateListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatImageMsgClickListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.span.ChatMergeTitleSpan;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatAdapter;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableTask;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpanned;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMergedDetailFragment extends ChatBaseFragment implements OnChatImageMsgClickListener, OnChatFileMsgOperateListener {

    public static final String TAG = "ChatMergedDetailFragment";
    
    /**
     * Builds through the two-argument overload, then overwrites "lineIndex" with the given value.
     * Without that overwrite, "lineIndex" holds the account value that the other overload stores.
     */
    public static ChatMergedDetailFragment newInstance(int account, int lineIndex, HistoryMsg.MessageItem item) {
        ChatMergedDetailFragment fragment = newInstance(account, item);
        fragment.getArguments().putInt("lineIndex", lineIndex);
        return fragment;
    }

    public static ChatMergedDetailFragment newInstance(int account, HistoryMsg.MessageItem item) {
        
        // The item travels as a Serializable in the arguments, so findView gets back a copy of it
        // rather than the caller's object.
        ChatMergedDetailFragment chatMergedDetailFragment = new ChatMergedDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putInt("account", account);
        bundle.putInt("lineIndex", account);
        chatMergedDetailFragment.setArguments(bundle);
        return chatMergedDetailFragment;
    }
    
    
    SmartRefreshLayout mSmartRefreshLayout;
    RecyclerView recyclerView;
    ProgressBar mProgressBar;
    TextView mTitleTv;
    LinearLayoutManager mLayoutManager;
    private ChatAdapter chatAdapter;

    /**
     * Starts as the item's session id. For favorite items it is replaced by a positive
     * "mergeSessionId" from the body, and every fetch, download and image view uses this value.
     */
    long sessionId;
    /**
     * Sequence of the merged message itself. It is sent with every page request and download so
     * the server can resolve messages inside it.
     */
    long fwdMsgSeq;
    List<HistoryMsg.MessageItem> chatMessages = new ArrayList<>();
    /**
     * Paging cursor passed to getFwdMsg. It is 0 for the first request and afterwards holds the
     * sequence of the last message received.
     */
    long lastMsgSeq = 0L;
    /**
     * Set by the first load-more gesture and never reset. It decides whether results must close
     * the SmartRefreshLayout load-more state.
     */
    boolean loadMore = false;
    // Whether the last page came back shorter than the requested 20, counted before system
    // messages are filtered out.
    boolean lastPage = false;
    int sChatAccount = 0;
    int sLineIndex = 0;
    private HistoryMsg.MessageItem mMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_merged_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters here: findView fills sessionId and fwdMsgSeq from the arguments, and
        // setupRecyclerView hands them to the adapter and fires the first request.
        findView(view);
        setupRecyclerView();
        setupSmartRefreshLayout();
    }

    private void findView(View view) {
        mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mTitleTv = (TextView) view.findViewById(R.id.tv_title);
        
        view.findViewById(R.id.ib_back).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        
        view.findViewById(R.id.root_layout).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        
        Bundle arguments = getArguments();
        if (arguments != null) {
            HistoryMsg.MessageItem item = (HistoryMsg.MessageItem) arguments.getSerializable("item");

            sChatAccount = arguments.getInt("account", 0);
            sLineIndex = arguments.getInt("lineIndex", 0);
            
            if (item != null) {
                sessionId = item.getSessionId();
                fwdMsgSeq = item.getMsgSeq();
                mMessage = item;
                // Favorite entries wrap the merged message, so the session to read from is carried
                // in the body. A missing or non-positive "mergeSessionId" keeps the item's own
                // session id.
                if (item instanceof MsgFavoriteList.MsgFavoriteItem) {
                    JSONObject object = JSON.toJSONObject(item.getMsgBody());
                    long aLong = object.optLong("mergeSessionId", 0);
                    if (aLong > 0) {
                        sessionId = aLong;
                    }
                }
                
                setupTitle(item.getMsgBody());
            }
        }
    }
    
    private void setupTitle(String body) {
        try {
            JSONObject object = new JSONObject(body);
            String msgTitle = object.optString("title", "");
            int sessionType = object.optInt("sessionType");
            long userIdBigger = object.optLong("userIdBigger");
            String userNameBigger = object.optString("userNameBigger");
            String userNameSmaller = object.optString("userNameSmaller");

            L.d_debug(TAG, "sessionType: %d", sessionType);
            
            // The title width limit of 230dp is turned into pixels; for example, at a display
            // density of 2.0 it becomes 460 px, which ChatMergeTitleSpan receives as its maximum
            // width.
            int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, mActivity.getResources().getDisplayMetrics());
            SpannableString title;
            // sessionType 1 titles use two user names. When the current user has userIdBigger,
            // targetName is userNameBigger and sourceName is userNameSmaller, and when not, the
            // two names swap. Other session types use the body's "title" field. If the body is not
            // valid JSON, the exception is printed and the title view is left unchanged.
            if (sessionType == 1) {
                boolean me = ChatManager.newInstance().isMe(userIdBigger);
                String targetName = me ? userNameBigger : userNameSmaller;
                String sourceName = me ? userNameSmaller  :userNameBigger;
                String string = ChatHelper.getMergeMessageTitle(mActivity,    sourceName, targetName);
                title = new SpannableString(string);
                title.setSpan(new ChatMergeTitleSpan(mTitleTv, sourceName, targetName, maxWidth), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String string = ChatHelper.getMergeMessageTitle(mActivity, msgTitle);
                title = new SpannableString(string);
                title.setSpan(new ChatMergeTitleSpan(mTitleTv, msgTitle, maxWidth), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTitleTv.setText(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter wraps chatMessages directly, so updateAdapter and updateFileMessage change
        // that list in place and then send the matching notify calls.
        chatAdapter = new ChatAdapter(getActivity(), chatMessages);
        chatAdapter.setSessionType(2);
        chatAdapter.setAccountUser(true);
        chatAdapter.setOriginFwdMsg(fwdMsgSeq);
        chatAdapter.setOriginSessionId(sessionId);
        chatAdapter.setMergeMessageHistory(true);
        chatAdapter.setMeetingMergeMessageHistory(isMeetingMergeMessageHistory());
        chatAdapter.setOnImageClickListener(this);
        chatAdapter.setOnChatFileOperateListener(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(chatAdapter);
        loadData();
    }

    /**
     * The progress bar shows only while the list is still empty, so load-more requests use the
     * refresh footer instead. The result comes back asynchronously through
     * onMergedMessagesHistory, not as a return value.
     */
    private void loadData() {
        
        if (chatMessages.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        IMSDK.instance(getActivity()).getFwdMsg(sChatAccount, sessionId, fwdMsgSeq, lastMsgSeq, 20, false);
    }

    private void setupSmartRefreshLayout() {
        // Only pulling up is enabled, because pages are requested forward from lastMsgSeq.
        // Pull-to-refresh has nothing to reload.
        mSmartRefreshLayout.setEnableLoadMore(true);
        mSmartRefreshLayout.setEnableRefresh(false);
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMore = true;
            loadData();
        });
    }
    
    /**
     * Returns true only when the body parses, has sessionType 2 and has a non-empty "title". A
     * missing message, an empty body or invalid JSON all give false. For example, sessionType 2
     * with title "" gives false.
     */
    private boolean isMeetingMergeMessageHistory() {
        
        if (mMessage != null) {
            String body = mMessage.getMsgBody();
            if (TextUtils.isEmpty(body)) {
                return false;
            }
            try {
                JSONObject object = new JSONObject(body);
                String title = object.optString("title");
                int sessionType = object.optInt("sessionType");
                
                boolean meeting = sessionType == 2;
                if (TextUtils.isEmpty(title)) {
                    meeting = false;
                }
                
                
                L.d(TAG, "title: %s, sessionType: %d, has: %b", title, sessionType, meeting);
                
                return meeting;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        
        return false;
    }

    @Override
    public void onMergedMessagesHistory(int aAccountIdx, HistoryMsg aResult) {

        super.onMergedMessagesHistory(aAccountIdx, aResult);
        // Any non-zero error code only hides the progress bar and, during load-more, closes the
        // footer as failed. The cursor stays where it was, so the next pull asks for the same page
        // again.
        if (aResult.getErrorCode() == 0) {
            List<HistoryMsg.MessageItem> messageItems = aResult.getMsgList();
            lastPage = messageItems.size() < 20;

            // lastPage is taken before this call, and filterSystemMessage may also move the cursor
            // for the first page.
            filterSystemMessage(messageItems);

            // The page held only system messages, or nothing. No rows are added, and only the
            // loading indicators are settled.
            if (messageItems.isEmpty()) {
                mProgressBar.setVisibility(View.GONE);
                if (lastPage) {
                    mSmartRefreshLayout.setEnableLoadMore(false);
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                } else if (loadMore) {
                    mSmartRefreshLayout.finishLoadMore(true);
                }
                return;
            }

            // Spans are built by the task, and updateAdapter runs only from its callback, so rows
            // never appear before their text is ready.
            TextMessageSpannableTask.newTask().with(getAppCompatActivity()).account(sChatAccount)
                    .messages(messageItems).textSpanned(newTextSpanned())
                    .onTextMessagesSpannableCallback(this::updateAdapter).execute();
        } else {
            mProgressBar.setVisibility(View.GONE);
            if (loadMore) {
                mSmartRefreshLayout.finishLoadMore(false);
            }
        }
    }

    private TextSpanned mTextSpanned;
    
    /**
     * Built once and reused for every page, so the meeting flag is parsed only on the first call.
     * Mentions of users are shown neither clickable nor highlighted in this read-only view.
     */
    private TextSpanned newTextSpanned() {
        if (mTextSpanned == null) {
            mTextSpanned = TextSpannedFactory.newFactory().newSpanned(1);
            mTextSpanned.setMeetingMergeMessageHistory(isMeetingMergeMessageHistory());
            mTextSpanned.getAtUserStyle().setClickable(false);
            mTextSpanned.getAtUserStyle().setHighlight(false);
        }
        return mTextSpanned;
    }
    
    /**
     * Returns null when the host activity is not an AppCompatActivity, and that null is passed to
     * the span task unchanged.
     */
    private AppCompatActivity getAppCompatActivity() {
        if (mActivity instanceof AppCompatActivity) {
            return (AppCompatActivity) mActivity;
        }
        return null;
    }

    /**
     * Appends after the current rows and notifies only the inserted range. Taking start before
     * addAll gives the right index; for example, 20 existing rows plus 15 new ones inserts
     * positions 20 to 34.
     */
    private void updateAdapter(List<HistoryMsg.MessageItem> messageItems) {
        int start = chatMessages.size();
        chatMessages.addAll(messageItems);
        this.computeMessageShowDate();

        chatAdapter.notifyItemRangeInserted(start, messageItems.size());

        // The next getFwdMsg call continues after the last message now shown.
        lastMsgSeq = chatMessages.get(chatMessages.size() - 1).getMsgSeq();

        // A page shorter than the requested 20 is treated as the end of the history, and further
        // load-more is turned off. The count is taken before system messages are filtered out, so a
        // filtered full page keeps paging.
        if (lastPage) {
            mSmartRefreshLayout.setEnableLoadMore(false);
            mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
        }

        if (loadMore) {
            mSmartRefreshLayout.finishLoadMore(true);
        }
        mProgressBar.setVisibility(View.GONE);

        // Link previews are fetched only for the newly added page; earlier pages already had
        // theirs.
        this.textMsgURLLinkPreview(messageItems);
    }

    /**
     * Date headers are recomputed over the whole list, since an appended page can change which
     * message starts a new date. The first row is then forced to show its date. Only the visible
     * range is rebound, with a payload so rows refresh just their date part.
     */
    private void computeMessageShowDate() {
        MessageHelper.computeMessagesShowDate(chatMessages, IMSDK.instance(mActivity).getBeginSeq(0, sessionId));
        if (!chatMessages.isEmpty()) {
            HistoryMsg.MessageItem item = chatMessages.get(0);
            item.setDateTime(true);
        }

        int[] range = ViewUtil.calculateNotifyRange(recyclerView);
        chatAdapter.notifyItemRangeChanged(range[0], range[1], "notify_message_date_time");
    }

    private void textMsgURLLinkPreview(List<HistoryMsg.MessageItem> messageItems) {
        // The callback can run after the list has changed, so each item is looked up again by
        // indexOf. Items no longer present give -1 and are skipped.
        MessageHelper.preloadTextMessageUrlBrief(mActivity, messageItems, list -> {
            for (HistoryMsg.MessageItem item : list) {
                int indexOf = chatMessages.indexOf(item);
                if (indexOf >= 0 && indexOf < chatMessages.size()) {
                    chatAdapter.notifyItemChanged(indexOf, "notify_text_message_url");
                }
            }
        });
    }
    
    @Override
    public void onFileTaskStatusUpdate(FileParameter parameter) {
        super.onFileTaskStatusUpdate(parameter);
        this.updateFileMessage(parameter);
    }

    /**
     * Opens the viewer at once when the image file exists locally. Otherwise it starts a download,
     * and the SUCCESS branch of updateFileMessage opens the viewer for fileType 3.
     */
    @Override
    public void onImageClick(HistoryMsg.MessageItem item) {

        String filePath = item.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            boolean file = new File(filePath).isFile();
            if (file) {
                ChatImageViewerData data = ChatImageViewerData.create(sChatAccount, item);
                showImg(data);
                return;
            }
        }
        downloadFile(item);
    }

    private void showImg(ChatImageViewerData data) {
        IMLog.i(TAG, "showImg: data: " + data);
        if (data == null) {
            return;
        }

        // Returns without opening when a ChatImageViewerActivity is already alive. This keeps a
        // tap and a finished download from opening two viewers.
        boolean alive = ActivityUtils.isAlive(getActivity(), ChatImageViewerActivity.class);

        if (alive) {
            return;
        }
        
        // Marks the data as coming from a merged chat, with its sequence and session, so the
        // viewer can look up the image inside the merged message.
        data.setMergedChat(true);
        data.setMergedChatMsgSeq(fwdMsgSeq);
        data.setMergedChatSessionId(sessionId);

        ChatImageViewerActivity.showChatImg(getActivity(), sChatAccount, sessionId, data);
    }

    private synchronized void downloadFile(HistoryMsg.MessageItem item) {

        FileParameter downloadFileParam = FileParameterFactory.getDownloadInMerged(getActivity(), 
                sChatAccount, item, sessionId, fwdMsgSeq);

        FileTaskHelper.getInstance().downloadFile(getActivity(), downloadFileParam);
    }

    private void updateFileMessage(FileParameter task) {

        // Task callbacks arrive for every account and chat. Only tasks for this account and this
        // merged session go on to touch the list.
        if (task.getAccount() != sChatAccount) {
            return;
        }
        
        if (task.getMergedChatSessionId() != sessionId) {
            return;
        }
        
        int position = 0;
        boolean needUpdate = false;
        if (task.getStatus() != DownloadStatus.ON_GOING) {
            IMLog.i(TAG, "updateFileMessage: " + task);
        }

        switch (task.getStatus()) {

            case SUCCESS: {
                // Upload success clears the state of the first associated item only, and leaves
                // its file path unchanged.
                if (task.isUpload()) {

                    for (HistoryMsg.MessageItem item : chatMessages) {

                        if (task.associateWith(item)) {

                            item.setTaskState(0);
                            item.setUpload(false);
                            needUpdate = true;
                            IMLog.i(TAG, "updateFileMessage: success upload message: " + item);
                            break;
                        }
                    }
                } else {

                    // fileType 3 opens the image viewer, and fileType 2 shows a toast with the
                    // saved path. Both happen before the list scan.
                    if (task.getFileType() == 3) {
                        ChatImageViewerData data = ChatImageViewerData.create(task);
                        showImg(data);
                    } else if (task.getFileType() == 2) {
                        // show toast message
                        IMLog.i(TAG, "updateFileMessage: success download toast");
                        String hint = getResources().getString(R.string.message_file_download_success_hint) + task.getFilePath();
                        Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
                    }

                    for (HistoryMsg.MessageItem item : chatMessages) {
                        
                        L.d(TAG, "");
                        
                        // Download success updates every matching item in the same session, not
                        // just the first. Items can match through associateWith, or through the
                        // task's sequence equal to their own msgSeq or their relMsgSeq when
                        // positive.
                        if (task.getSessionId() != item.getSessionId()) {
                            continue;
                        }

                        if (task.associateWith(item)) {

                            L.i(TAG, "updateFileMessage: success download message0: " + item);
                            item.setTaskState(0);
                            item.setFilePath(task.getFilePath());
                            needUpdate = true;
                        } else {
                            boolean replaySeqEquals = item.getRelMsgSeq() > 0 && task.getMsgSeq() == item.getRelMsgSeq();
                            boolean seqEquals = item.getMsgSeq() > 0 && task.getMsgSeq() == item.getMsgSeq();
                            if (replaySeqEquals || seqEquals) {
                                L.i(TAG, "updateFileMessage: success download, replaySeqEquals=%b,seqEquals=%b  message1: %s", replaySeqEquals, seqEquals, item);
                                // A sequence-only match whose task state is 1, the value ON_GOING
                                // sets, is left as it is. Only associateWith matches are cleared
                                // while in that state.
                                if (item.getTaskState() == 1) {
                                    continue;
                                }
                                item.setTaskState(0);
                                item.setFilePath(task.getFilePath());
                                needUpdate = true;
                            }
                        }

                    }
                }

                if (needUpdate) {
                    IMLog.i(TAG, "updateFileMessage: updateAdapter");
                    // Several rows may have changed, so the whole list is rebound rather than
                    // tracking each position.
                    chatAdapter.notifyItemRangeChanged(0, chatAdapter.getItemCount());
                }
                break;
            }

            case FAILED: {
                for (HistoryMsg.MessageItem item : chatMessages) {

                    if (task.associateWith(item)) {

                        // State 2 marks the failed item, and only the first associated item is
                        // changed and rebound.
                        item.setTaskState(2);

                        position = chatMessages.indexOf(item);
                        chatAdapter.notifyItemChanged(position);
                        IMLog.i(TAG, "updateFileMessage: failed download message: " + item);

                        break;
                    }
                }

                break;
            }

            case CANCELED: {
                for (HistoryMsg.MessageItem item : chatMessages) {

                    if (task.associateWith(item)) {

                        // A canceled upload removes the row entirely, while a canceled download
                        // keeps it with state 3. The loop breaks right after remove, because going
                        // on iterating the modified list would throw
                        // ConcurrentModificationException.
                        if (task.isUpload()) {
                            int index = chatMessages.indexOf(item);
                            chatMessages.remove(index);
                            chatAdapter.notifyItemRemoved(index);
                            IMLog.i(TAG, "updateFileMessage: cancel upload message: " + item);
                        } else {
                            item.setTaskState(3);
                            position = chatMessages.indexOf(item);
                            chatAdapter.notifyItemChanged(position);
                            IMLog.i(TAG, "updateFileMessage: cancel download message: " + item);
                        }
                        break;
                    }
                }
                break;
            }

            case ON_GOING:
                // position counts the items scanned before the match, so it ends up as the matched
                // row's index. The Integer payload 1 lets the adapter rebind just the progress
                // part.
                for (HistoryMsg.MessageItem item : chatMessages) {

                    if (task.associateWith(item)) {

                        item.setTaskState(1);

                        item.setFileProgress(task.getProgress());

                        chatAdapter.notifyItemChanged(position, Integer.valueOf(1));

                        break;
                    }
                    position++;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onChatFile(int op, int position, HistoryMsg.MessageItem item) {
        
        String filePath = item.getFilePath();
        if (op == 2) {
            L.i(TAG, "onChatFile: path: %s", filePath);
            
            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(getActivity(), R.string.message_file_path_error, Toast.LENGTH_SHORT).show();
                return;
            }
            
            File file = new File(filePath);
            // When the stored path no longer points to a regular file, the item's path is cleared
            // and its row rebound before the toast. This lets the row reflect that the file is
            // gone.
            if (!file.exists() || !file.isFile() || file.length() < 0) {
                for (HistoryMsg.MessageItem messageItem : chatMessages) {
                    if (messageItem.equals(item)) {
                        messageItem.setFilePath("");
                        chatAdapter.notifyItemChanged(chatMessages.indexOf(messageItem));
                        break;
                    }
                }
                Toast.makeText(getActivity(), R.string.message_file_not_find, Toast.LENGTH_SHORT).show();
                return;
            }

            FileUtil.openFileNew(filePath, getActivity());

        } else if (op == 1) {

            if (item.isUpload()) {
                return;
            }

            downloadFile(item);

        } else if (op == 3) {

            FileTaskHelper.getInstance().cancelTask(sChatAccount, item);
        }
    }

    /**
     * Walks backwards so that removing index i never shifts the items still to be checked. Type 4
     * with sub-type 8, 9 or 10 is dropped. For the first page only, the cursor is taken from the
     * unfiltered last item, so paging moves on even when that item is filtered.
     */
    private void filterSystemMessage(List<HistoryMsg.MessageItem> messageItems) {

        if (chatMessages.isEmpty() && !messageItems.isEmpty()) {
            lastMsgSeq = messageItems.get(messageItems.size() - 1).getMsgSeq();
        }

        int size = messageItems.size();
        for (int i = size - 1; i >= 0; i--) {
            HistoryMsg.MessageItem item = messageItems.get(i);
            int msgType = item.getMsgType();
            int msgSubType = item.getMsgSubType();

            if (msgType == 4 && msgSubType == 8) {
                messageItems.remove(i);
            }

            if (msgType == 4
                    && (msgSubType == 9
                    || msgSubType == 10)) {
                messageItems.remove(i);
            }
        }
    }

    /**
     * Status changes rebind only the visible rows with a status payload. This is skipped for
     * meeting-history merged messages.
     */
    @Override
    public void onUpdateAccountStatus(int account, List<ExtensionStatusList.ContactStatusList> statusList) {
        super.onUpdateAccountStatus(account, statusList);
        if (!ChatHelper.isMeetingHistoryMergedMessage(mMessage)) {
            int[] range = ViewUtil.calculateNotifyRange(recyclerView);
            chatAdapter.notifyItemRangeChanged(range[0], range[1], "notify_status_changed");
        }
    }

    /**
     * Same rule as the status update, but the visible rows are fully rebound without a payload.
     */
    @Override
    public void onAccountsChanged() {
        super.onAccountsChanged();
        if (!ChatHelper.isMeetingHistoryMergedMessage(mMessage)) {
            int[] range = ViewUtil.calculateNotifyRange(recyclerView);
            chatAdapter.notifyItemRangeChanged(range[0], range[1]);
        }
    }
}
