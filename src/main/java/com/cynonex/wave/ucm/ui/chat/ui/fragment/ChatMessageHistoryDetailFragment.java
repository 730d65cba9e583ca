/*
 * Shows one chat session's message history centred on a single target message handed in through
 * the fragment arguments, and lets the user page outward from it in both directions. Each page
 * request is recorded in a request set and sent to the IM SDK; the asynchronous onMessageHistory
 * callback matches the reply to its request by tid, prepares text spans, and merges the page into
 * the shared chatMessages list that backs the ChatAdapter. The first page scrolls to the target
 * row and highlights it for three seconds. File download status callbacks, image and file taps,
 * voice playback and URL link clicks from the message bus all update or read that same list by
 * adapter position.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.base.BaseChatMessageLinkPreviewCallback;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.bean.ChatSearchMessageRequestInfo;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatFileMsgOperateListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatImageMsgClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceMsgPlayListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceMsgSeekChangeListener;
import com.cynonex.wave.ucm.ui.chat.listener.voice.OnVoiceItemPlayListener;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.URLLinkDialog;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.ViewUtil;
import com.cynonex.wave.ucm.ui.chat.util.VoicePlayImproveHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableTask;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own listener for image taps, file operations, voice play and seek, and voice item
 * progress, so every adapter callback lands back on chatMessages.
 */
public class ChatMessageHistoryDetailFragment extends ChatBaseFragment implements OnChatImageMsgClickListener,
        OnChatFileMsgOperateListener,OnChatVoiceMsgPlayListener,OnChatVoiceMsgSeekChangeListener, OnVoiceItemPlayListener {

    public static final String TAG = "ChatMessageHistoryDetailFragment";

    /**
     * Page size sent with every history request; a direction-2 reply shorter than this ends
     * load-more.
     */
    public static final int ITEM_COUNT = 20;

    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;

    private ProgressBar mProgressBar;

    LinearLayoutManager mLayoutManager;

    private ChatAdapter mAdapter;

    /**
     * Backing list handed to the ChatAdapter and returned by getMessages, so positions here are
     * adapter positions and every change must be followed by a matching notify call.
     */
    private final List<HistoryMsg.MessageItem> chatMessages = new ArrayList<>();

    private long mSessionId;

    /**
     * Target message from the arguments; the first page is positioned around its msgSeq and it is
     * inserted as a deleted placeholder if the server page lacks it.
     */
    private HistoryMsg.MessageItem mAimItem;

    /**
     * Lowest msgSeq loaded so far, the anchor for direction-1 requests whose results are
     * prepended.
     */
    private long mFirstMsgSeq;

    /**
     * Highest msgSeq loaded so far, the anchor for direction-2 (load-more) requests whose results
     * are appended.
     */
    private long mLastMsgSeq;

    /**
     * Only passed to the adapter as the origin forward message seq.
     */
    private long mMsgSeq;

    /**
     * Adapter position of the highlighted target row; it is shifted when rows are prepended so the
     * delayed un-highlight refreshes the right row.
     */
    private int mHighlightPosition;

    /**
     * Fixed account index; callbacks, file tasks and bus events for any other account are ignored.
     */
    private final int mChatAccount = 0;

    /**
     * The message is stored as a Serializable under "item", which findView reads back; the
     * fragment expects this argument to be present.
     */
    public static ChatMessageHistoryDetailFragment newInstance(HistoryMsg.MessageItem chatMessage) {
        UCMLog.i(TAG, "newInstance: " + chatMessage);
        ChatMessageHistoryDetailFragment fragment = new ChatMessageHistoryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", chatMessage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_merged_detail, container, false);
    }

    /**
     * findView must run before setupRecyclerView, because the adapter setup and loadFirstPage read
     * mSessionId, mMsgSeq and mAimItem, which findView fills from the arguments.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);

        setupRecyclerView();
        setupSmartRefreshLayout();

        // Registers for @Subscribe bus actions such as link clicks; paired with unregister in
        // onDestroy.
        MessageBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVoicePlayHelper.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending three-second un-highlight so it cannot touch the adapter after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        mVoicePlayHelper.release();
        MessageBus.getDefault().unregister(this);
    }

    private void findView(View view) {
        mRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mProgressBar = view.findViewById(R.id.progressBar);
        TextView ftTitle = view.findViewById(R.id.tv_title);
        ftTitle.setText(R.string.chat_message_favorite_title);

        View backIcon = view.findViewById(R.id.ib_back);
        backIcon.setOnClickListener(v-> mActivity.onBackPressed());

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            mAimItem = (HistoryMsg.MessageItem) arguments.getSerializable("item");
            // Seeds all three sequence bounds with the target's seq until the first page replaces
            // the first and last bounds.
            mSessionId = mAimItem.getSessionId();
            mFirstMsgSeq = mLastMsgSeq = mMsgSeq = mAimItem.getMsgSeq();

        }
        // Created here rather than in setupRecyclerView so playback callbacks are wired before any
        // voice row can be played.
        mVoicePlayHelper = new VoicePlayImproveHelper(getActivity());
        mVoicePlayHelper.setupItemPlayListener(this);
        mVoicePlayHelper.rest();
    }

    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(mActivity);

        mAdapter = new ChatAdapter(mActivity, chatMessages);
        mAdapter.setSearchMessageDetail(true);
        mAdapter.setSessionType(2);
        mAdapter.setAccountUser(true);
        // Ties the adapter to the target message and session; the session type is fixed at 2 here.
        mAdapter.setOriginFwdMsg(mMsgSeq);
        mAdapter.setOriginSessionId(mSessionId);
        mAdapter.setMergeMessageHistory(false);
        mAdapter.setOnImageClickListener(this);
        mAdapter.setOnChatFileOperateListener(this);
        mAdapter.setOnChatVoicePlayListener(this);
        mAdapter.setOnChatVoiceSeekChangeListener(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Issues the first request at once, so the adapter must already be attached when the reply
        // arrives.
        loadFirstPage();
    }

    private void showLoadSuccess() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void loadFirstPage() {
        UCMLog.i(TAG, "loadFirstPage: ");
        showLoading();
        // Marks the target seq on the adapter so its row is drawn highlighted;
        // delayCancelHighlightItem later resets this to -1.
        mAdapter.setLastReadMsgSeq(mAimItem.getMsgSeq());
        doRealLoadData(ChatSearchMessageRequestInfo.newBuilder().firstPage(true).direction(0).build());
    }

    private void loadData(boolean isRefresh) {
        UCMLog.i(TAG, "loadData: " + isRefresh);
        // Load-more (isRefresh true) maps to direction 2 and pull-to-refresh maps to direction 1;
        // the parameter name is the reverse of the gesture that calls it.
        int direction = !isRefresh ? 1 : 2;
        doRealLoadData(ChatSearchMessageRequestInfo.newBuilder().firstPage(false).direction(direction).build());
    }

    private void doRealLoadData(ChatSearchMessageRequestInfo requestInfo) {
        UCMLog.i(TAG, "doRealLoadData: " + requestInfo);
        // Recorded before sending so onMessageHistory can find this request by tid when the reply
        // arrives.
        mRequestSet.add(requestInfo);

        long msgSeq = 0;
        switch (requestInfo.getDirection()) {
            default:
                // first page: start around the aimed message, or from the latest one when it is near the end
                long lastSeq = MessageManager.instance(mActivity).getSessionLastSeq(mChatAccount, mSessionId);
                // Asks for up to ten messages past the target, capped at the session's last seq;
                // e.g. lastSeq 100 and target 95 give min(100, 105) = 100, while target 50 gives
                // 60.
                msgSeq = Math.min(lastSeq, mAimItem.getMsgSeq() + 10);
                L.d(TAG, "doRealLoadData lastSeq: %d, msgSeq: %d", lastSeq, msgSeq);
                // When the cap was hit (100 in the example above) the request is sent with seq 0
                // instead of lastSeq.
                msgSeq = (msgSeq == lastSeq) ? 0 : msgSeq;
                break;
            case 1:
                msgSeq = mFirstMsgSeq;
                break;
            case 2:
                msgSeq = mLastMsgSeq;
                break;
        }

        // Direction 0 and 1 send forward = true; only direction 2 sends false.
        boolean forward = 2 != requestInfo.getDirection();
        IMSDK.instance(mActivity).getHistoryMsg(mChatAccount, requestInfo.getTid(), mSessionId, ITEM_COUNT, msgSeq, forward);
    }

    private void setupSmartRefreshLayout() {
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);
        // Load-more drives direction 2, appending after mLastMsgSeq; refresh drives direction 1,
        // prepending before mFirstMsgSeq.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(true));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> loadData(false));
    }
    /**
     * Outstanding requests; lookup is a linear scan by tid, and each entry is removed once its
     * reply is handled.
     */
    private final Set<ChatSearchMessageRequestInfo> mRequestSet = new HashSet<>();

    @Override
    public void onMessageHistory(int account, long tid, List<HistoryMsg.MessageItem> messages) {
        super.onMessageHistory(account, tid, messages);
        L.d_debug(TAG, "onMessageHistory: ");
        // Replies for other accounts or for tids this fragment did not request are ignored.
        if (account != mChatAccount) return;
        ChatSearchMessageRequestInfo requestInfo = null;
        for (ChatSearchMessageRequestInfo info : mRequestSet) {
            if (info.getTid() == tid) {
                requestInfo = info;
                break;
            }
        }

        UCMLog.i(TAG, "getSearchDetail: requestInfo=" + requestInfo);

        if (requestInfo == null) return;

        // Removed before processing so a repeated callback with the same tid finds nothing and is
        // dropped.
        mRequestSet.remove(requestInfo);
        ChatSearchMessageRequestInfo finalRequestInfo = requestInfo;
        // Text spans are built first; the page is merged into the list only in this task's
        // callback.
        TextMessageSpannableTask.newTask().with(mActivity)
                .account(mChatAccount)
                .messages(messages)
                .onTextMessagesSpannableCallback(finalResultMessages -> notifyAdapterChanged(finalRequestInfo, finalResultMessages))
                .execute();
    }

    private void notifyAdapterChanged(ChatSearchMessageRequestInfo requestInfo, List<HistoryMsg.MessageItem> messages) {
        // Page size before system messages are removed; direction 2 uses it to decide whether more
        // data exists.
        final int itemCount = messages.size();
        // 过滤列表中的系统消息
        filterSystemMessage(messages);
        // 对消息列表中的文本消息进行URL预览加载
        textMsgURLLinkPreview(messages);

        int insertItemCount = 0;
        // Direction 0 (first page) falls to the default branch; 2 appends and 1 prepends.
        switch (requestInfo.getDirection()) {
            default:
                boolean existAimPosition = false;
                int aimPosition = 0;
                // Counts messages with a smaller seq until the target or a larger seq is met,
                // assuming ascending order; e.g. seqs 40, 42, 45, 47 with target 46 stop at 47
                // with aimPosition 3.
                for (HistoryMsg.MessageItem item : messages) {
                    if (item.getMsgSeq() == mAimItem.getMsgSeq()) {
                        existAimPosition = true;
                        break;
                    } else if (item.getMsgSeq() > mAimItem.getMsgSeq()) {
                        break;
                    } else {
                        aimPosition++;
                    }
                }

                UCMLog.i(TAG, "getSearchDetail: existAimPosition=" +existAimPosition);

                // With the example above, the target is inserted at index 3 giving 40, 42, 45, 46,
                // 47, so the list keeps its order.
                if (existAimPosition == false){
                    HistoryMsg.MessageItem aimItem = mAimItem;
                    // This mutates mAimItem itself, marking it deleted and clearing its reply link
                    // before it is shown as a placeholder.
                    aimItem.setIsDeleted();
                    aimItem.setRelMsgSeq(0);
                    aimItem.setRelMsgInfo(null);
                    messages.add(aimPosition, aimItem);
                }

                insertItemCount = messages.size();
                // The list is empty before the first page, so inserting at position 0 matches
                // appending here.
                chatMessages.addAll(messages);

                computeMessageShowDate();
                mAdapter.notifyItemRangeInserted(0, insertItemCount);
                showLoadSuccess();

                if (insertItemCount > 0) {
                    // Bounds come from this page including any inserted placeholder, so later
                    // directional requests start from its edges.
                    mFirstMsgSeq = messages.get(0).getMsgSeq();
                    mLastMsgSeq = messages.get(insertItemCount - 1).getMsgSeq();
                }
                mHighlightPosition = aimPosition;

                // aimPosition equals the target's index in chatMessages, since the list held
                // nothing before this page.
                mRecyclerView.scrollToPosition(aimPosition);
                delayCancelHighlightItem();
                break;
            case 2:
                insertItemCount = messages.size();
                if(insertItemCount > 0){
                    // itemCount is read before filtering and insertItemCount after it, so the
                    // filtered size gives the last index.
                    mLastMsgSeq = messages.get(insertItemCount - 1).getMsgSeq();
                }
                // Size before appending is the start position of the new rows for the insert
                // notification.
                final int size = chatMessages.size();
                chatMessages.addAll(messages);
                computeMessageShowDate();
                mAdapter.notifyItemRangeInserted(size, insertItemCount);
                // A page of ITEM_COUNT keeps the footer active; any shorter page, counted before
                // system messages are removed, marks the end with no more data.
                mRefreshLayout.finishLoadMore(0, true, itemCount < ITEM_COUNT);
                break;
            case 1:
                insertItemCount = messages.size();
                if(insertItemCount > 0){
                    mFirstMsgSeq = messages.get(0).getMsgSeq();
                }
                // Prepends shift every existing row down by the number inserted, which is why
                // mHighlightPosition moves by the same amount; e.g. highlight 3 with 20 new rows
                // becomes 23.
                chatMessages.addAll(0, messages);
                computeMessageShowDate();
                mAdapter.notifyItemRangeInserted(0, insertItemCount);
                mHighlightPosition = mHighlightPosition + insertItemCount;
                // Unlike load-more, refresh never marks the end of data, so pull-to-refresh stays
                // available.
                mRefreshLayout.finishRefresh(0, true, null);
                break;
        }
    }

    /**
     * Removes system messages (message type 4) from the list.
     * @param messages 消息列表
     */
    private void filterSystemMessage(List<HistoryMsg.MessageItem> messages) {
        // Walks from the end so remove(i) only shifts elements already visited.
        for(int i = messages.size() - 1; i >= 0; i--){
            final HistoryMsg.MessageItem message = messages.get(i);
            if(4 == message.getMsgType()){
                messages.remove(i);
            }
        }
    }

    private void computeMessageShowDate() {
        // Show-date flags are recomputed over the whole list because a prepended or appended page
        // changes which neighbours each message is compared with.
        long beginSeq = IMSDK.instance(mActivity).getBeginSeq(mChatAccount, mSessionId);
        MessageHelper.computeMessagesShowDate(chatMessages, beginSeq);
        // Only the visible range is refreshed, with a payload so rows redraw just their date.
        int[] notifyRange = ViewUtil.calculateNotifyRange(mRecyclerView);
        mAdapter.notifyItemRangeChanged(notifyRange[0], notifyRange[1], "notify_message_date_time");
    }

    private void textMsgURLLinkPreview(List<HistoryMsg.MessageItem> batch){
        MessageHelper.preloadTextMessageLinks(mActivity, batch, new BaseChatMessageLinkPreviewCallback() {
            @Override
            public void onSuccessPreloadLink(HistoryMsg.MessageItem message) {
                super.onSuccessPreloadLink(message);
                // A negative index means the message is not in chatMessages at callback time, so
                // there is no row to refresh.
                int position = chatMessages.indexOf(message);
                if (position < 0 || position >= chatMessages.size())
                    return;

                mAdapter.notifyItemChanged(position, "notify_text_message_url");
            }
        });
    }

    /**
     * Bound to the main looper so the delayed adapter update runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void delayCancelHighlightItem() {
        // After three seconds clears the highlight seq and redraws the row at mHighlightPosition.
        mHandler.postDelayed(() -> {
            mAdapter.setLastReadMsgSeq(-1);
            mAdapter.notifyItemChanged(mHighlightPosition);
        }, 3 * 1000);
    }

    /**
     * File tasks the user started by tapping; a matching SUCCESS opens or announces the file, and
     * entries are dropped once a task leaves IDLE and ON_GOING. Membership uses FileParameter's
     * equals and hashCode.
     */
    private final Set<FileParameter> mClickedFileSet = new HashSet<>();

    @Override
    public void onFileTaskStatusUpdate(FileParameter task) {
        super.onFileTaskStatusUpdate(task);
        updateFileMessage(task);
    }

    @Override
    public void onImageClick(HistoryMsg.MessageItem message) {
        String filePath = message.getFilePath();
        // A missing or non-file path triggers a download; the viewer then opens from
        // updateFileMessage when that clicked download succeeds.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            downloadFile(message);
        } else {
            showImg(ChatImageViewerData.create(mChatAccount, message));
        }
    }

    private void showImg(ChatImageViewerData data) {
        IMLog.i(TAG, "showImg: data: " + data);
        if (data == null) return;

        // Skips opening if the image viewer activity is already alive, so repeated taps or
        // completions do not stack viewers.
        if(ActivityUtils.isAlive(mActivity, ChatImageViewerActivity.class)){
            return;
        }

        data.setMergedChat(false);
        ChatImageViewerActivity.showChatImg(mActivity, mChatAccount, mSessionId, data);
    }

    private synchronized void downloadFile(HistoryMsg.MessageItem message) {

        FileParameter fileParameter = FileParameterFactory.getDownloadInChat(getActivity(), mChatAccount, message);
        // Recorded before starting the download so the SUCCESS callback can tell a user-requested
        // download from others.
        mClickedFileSet.add(fileParameter);

        FileTaskHelper.getInstance().downloadFile(getActivity(), fileParameter);
    }

    private void updateFileMessage(final FileParameter task) {
        // Only tasks for this account and session affect rows here.
        if (task.getAccount() != mChatAccount) return;
        if(task.getSessionId() != mSessionId) return;

        if (task.getStatus() != DownloadStatus.ON_GOING) {
            IMLog.i(TAG, "updateFileMessage: " + task);
        }

        boolean needUpdate = false;
        DownloadStatus status = task.getStatus();
        int position;
        switch (status) {
            case ON_GOING:

                // Position is counted by hand to give the adapter index of the first associated
                // message.
                position = 0;
                for (HistoryMsg.MessageItem message : chatMessages) {
                    if (task.associateWith(message)) {
                        message.setTaskState(1);
                        message.setFileProgress(task.getProgress());
                        // Payload 1 requests a partial progress redraw rather than a full rebind.
                        mAdapter.notifyItemChanged(position, Integer.valueOf(1));
                        break;
                    }
                    position++;
                }

                break;
            case FAILED:
                for (HistoryMsg.MessageItem message : chatMessages) {
                    if (task.associateWith(message)) {
                        message.setTaskState(2);
                        mAdapter.notifyItemChanged(chatMessages.indexOf(message));
                        IMLog.i(TAG, "updateFileMessage: failed download message: " + message);

                        break;
                    }
                }
                break;
            case CANCELED:
                for (HistoryMsg.MessageItem message : chatMessages) {
                    if (task.associateWith(message)) {
                        // A canceled upload removes its row; the loop breaks right after removal,
                        // so the for-each iterator is never advanced over the modified list.
                        if (task.isUpload()) {
                            int indexOf = chatMessages.indexOf(message);

                            chatMessages.remove(indexOf);
                            mAdapter.notifyItemRemoved(indexOf);
                            IMLog.i(TAG, "updateFileMessage: cancel upload message: " + message);
                        } else {
                            message.setTaskState(3);
                            mAdapter.notifyItemChanged(chatMessages.indexOf(message));
                            IMLog.i(TAG, "updateFileMessage: cancel download message: " + message);
                        }

                        break;
                    }
                }
                break;
            case SUCCESS:
                // Upload success marks the matching row done but defers the redraw to the
                // full-range notify below.
                if (task.isUpload()) {
                    for (HistoryMsg.MessageItem message : chatMessages) {
                        if (task.associateWith(message)) {
                            message.setTaskState(0);
                            message.setUpload(false);
                            IMLog.i(TAG, "updateFileMessage: success upload message: " + message);
                            needUpdate = true;
                            break;
                        }
                    }
                } else {
                    // User-initiated downloads react once: file type 3 opens the image viewer,
                    // file type 2 shows a toast with the saved path.
                    if (mClickedFileSet.contains(task)) {
                        if (task.getFileType() == 3) {
                            showImg(ChatImageViewerData.create(task));
                        } else if(task.getFileType() == 2){
                            Toast.makeText(getActivity(), getResources().getString(R.string.message_file_download_success_hint) + task.getFilePath(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // No break here, so every message in the session tied to this file, directly
                    // or by reply seq or own seq, gets the downloaded path.
                    for (HistoryMsg.MessageItem message : chatMessages) {
                        L.d(TAG, "");
                        if (task.getSessionId() == message.getSessionId()) {
                            boolean isCurrentFile = task.associateWith(message);
                            // Seq matches count only when positive, so messages with a zero reply
                            // seq or zero seq are not matched by seq.
                            boolean replySeqEquals = message.getRelMsgSeq() > 0 && task.getMsgSeq() == message.getRelMsgSeq();
                            boolean seqEquals = message.getMsgSeq() > 0 && task.getMsgSeq() == message.getMsgSeq();
                            // conform that the current task is associate with the message
                            if (isCurrentFile) {
                                L.i(TAG, "updateFileMessage: success download message0: " + message);
                                message.setTaskState(0);
                                message.setFilePath(task.getFilePath());
                                needUpdate = true;
                            } else if (replySeqEquals || seqEquals) {
                                L.i(TAG, "updateFileMessage: success download, " +
                                        "replaySeqEquals=%b,seqEquals=%b  message1: %s", replySeqEquals, seqEquals, message);
                                // A message with its own download in progress (task state 1) is
                                // left alone so its progress display is not overwritten.
                                if (message.getTaskState() == 1) {
                                    continue;
                                }
                                message.setTaskState(0);
                                message.setFilePath(task.getFilePath());
                                needUpdate = true;
                            }
                        }
                    }
                }
                // One full-range notify covers any number of rows changed above.
                if (needUpdate) {
                    IMLog.i(TAG, "updateFileMessage: updateAdapter");
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                }
                break;
        }

        // Finished, failed and canceled tasks are removed from the clicked set; IDLE and ON_GOING
        // keep them.
        if ((status != DownloadStatus.IDLE && status != DownloadStatus.ON_GOING)) {
            mClickedFileSet.remove(task);
        }
    }

    @Override
    public void onChatFile(int operateType, int position, HistoryMsg.MessageItem message) {
        String path = message.getFilePath();
        // Operate type 2 opens the local file, 1 downloads unless the message is an upload, 3
        // cancels its task.
        if (operateType == 2) {
            L.i(TAG, "onChatFile: path: %s", path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(getActivity(), R.string.message_file_path_error, Toast.LENGTH_SHORT).show();
                return;
            }

            File file = new File(path);
            // length() is never negative, so this test passes for any existing regular file,
            // including an empty one.
            if (file.exists() && file.isFile() && file.length() >= 0) {
                FileUtil.openFileNew(path, getActivity());
            } else {
                // When the file is gone, the stored path of the equal message is cleared and its
                // row redrawn so it no longer points at the missing file.
                for (HistoryMsg.MessageItem chatMessage : chatMessages) {
                    if (chatMessage.equals(message)) {
                        chatMessage.setFilePath("");
                        mAdapter.notifyItemChanged(chatMessages.indexOf(chatMessage));
                        break;
                    }
                }
                Toast.makeText(getActivity(), R.string.message_file_not_find, Toast.LENGTH_SHORT).show();
            }

            return;
        }

        if (operateType == 1) {
            if (!message.isUpload()) {
                downloadFile(message);
            }
        } else if (operateType == 3) {
            FileTaskHelper.getInstance().cancelTask(mChatAccount, message);
        }
    }

    // CHAT VOICE PLAY
    private VoicePlayImproveHelper mVoicePlayHelper;

    @Override
    public void onPlay(int position, HistoryMsg.MessageItem message) {
        mVoicePlayHelper.playItemVoice(position, message);
    }

    @Override
    public void onSeek(int position, HistoryMsg.MessageItem message, int progress) {
        mVoicePlayHelper.seekTo(position, progress, message);
    }

    @Override
    public void onDurationChanged(int position, int progress) {
        // Ignores positions outside the current list, which can happen after rows are removed or
        // during a reload.
        if (position >= 0 && position < chatMessages.size()) {
            // The voice state is created lazily the first time a duration update reaches a message
            // without one.
            if (chatMessages.get(position).getVoiceMsgState() == null) {
                chatMessages.get(position).setVoiceMsgState(new VoiceMsgState());
            }
            chatMessages.get(position).getVoiceMsgState().progress = progress;
            // Posted through the RecyclerView so the notify runs later on its UI thread instead of
            // inside the helper's callback.
            mRecyclerView.post(() -> {
                mAdapter.notifyItemChanged(position, "MESSAGE_VOICE_DURATION");
            });
        }
    }

    @Override
    public List<HistoryMsg.MessageItem> getMessages() {
        return chatMessages;
    }

    @Override
    public void onVoiceItemUpdate(int position) {
        // A negative position means there is no row to refresh.
        if(position >= 0){
            mAdapter.notifyItemChanged(position, "MESSAGE_VOICE_PROGRESS");
        }
    }

    /**
     * Created on the first link click and reused for later ones.
     */
    URLLinkDialog mLinkWindow;

    @Subscribe(action = "text_message_link_click")
    public void onTextMessageURLLinkClick(MessageExtra extra) {
        L.d(TAG, "onTextMessageURLLinkClick: %s", extra);

        // Missing keys default to an empty url and account 0; account 0 equals mChatAccount, so an
        // event without an account is still handled.
        String url = extra.get("url", "");
        int account = extra.get("account", 0);
        if(account == mChatAccount) {
            if(mLinkWindow == null)
                mLinkWindow = URLLinkDialog.newInstance();
            mLinkWindow.loadURLLink(getActivity(), url);
        }
    }
}
