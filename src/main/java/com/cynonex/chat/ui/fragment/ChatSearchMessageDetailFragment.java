/*
 * Shows a window of chat history around one message picked from search results, fetching pages
 * from the IM SDK and merging the asynchronous replies into one list that the adapter renders. The
 * first load asks for a page anchored at the target's sequence. Pull-to-refresh then extends the
 * window earlier and load-more extends it later, with mFirstMsgSeq and mLastMsgSeq tracking its
 * bounds. Each request is kept in a set and matched by tid when getSearchDetail delivers results.
 * File task callbacks update progress, paths and task state of matching items in the same list,
 * and voice playback is delegated to a helper that reads that list through getMessages.
 */
package com.cynonex.chat.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.chat.bean.ChatImageViewerData;
import com.cynonex.chat.bean.ChatSearchMessageRequestInfo;
import com.cynonex.chat.listener.OnChatFileOperateListener;
import com.cynonex.chat.listener.OnChatVoiceItemPlayListener;
import com.cynonex.chat.listener.OnChatVoicePlayListener;
import com.cynonex.chat.listener.OnChatVoiceSeekChangeListener;
import com.cynonex.chat.listener.OnImageClickListener;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.chat.ui.adapter.ChatAdapter;
import com.cynonex.chat.util.FileParameterFactory;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.L;
import com.cynonex.chat.util.VoicePlayImproveHelper;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.fileload.MediaFileUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类 描 述：搜索消息的详情页
 */
public class ChatSearchMessageDetailFragment extends ChatBaseFragment
        implements OnImageClickListener, OnChatFileOperateListener, OnChatVoicePlayListener, OnChatVoiceSeekChangeListener,
        OnChatVoiceItemPlayListener {

    public static final String TAG = "ChatSearchMessageDetailFragment";

    /**
     * Page size for the first load; doRealLoadData adds one to it, so 10 are requested. It is also
     * the threshold below which getSearchDetail decides no later messages remain.
     */
    public static final int FIRST_ITEM_COUNT = 9;
    /**
     * Page size for refresh and load-more; a load-more returning fewer than this marks the list as
     * having no more data.
     */
    public static final int ITEM_COUNT = 20;

    /**
     * Fixed account id sent with every SDK request and used to drop callbacks and file updates
     * meant for other accounts.
     */
    private final int mChatAccount = 0;
    private long mSessionId;

    /**
     * The adapter is constructed with this same list, so every mutation here must be followed by a
     * matching notify call; getMessages also hands it to the voice helper.
     */
    private final List<HistoryMsg.MessageItem> chatMessages = new ArrayList<>();
    /**
     * Requests sent but not yet answered; getSearchDetail finds the one whose tid matches a reply
     * and removes it, and replies with no match are ignored.
     */
    private final Set<ChatSearchMessageRequestInfo> mRequestSet = new HashSet<>();
    /**
     * Main-looper handler used for the delayed highlight reset; its pending callbacks are cleared
     * in onDestroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * File parameters for downloads started from this screen; only these open the image viewer or
     * show a toast on success, and each is removed once its task reaches a final status.
     */
    private final Set<FileParameter> mClickedFileSet = new HashSet<>();

    private ChatAdapter mAdapter;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private VoicePlayImproveHelper mVoicePlayHelper;

    /**
     * The searched message; its sequence anchors the first page, and it is inserted as deleted if
     * the server result lacks it.
     */
    private HistoryMsg.MessageItem mAimItem;

    /**
     * Sequence of the first item in the list; refresh requests start here.
     */
    private long mFirstMsgSeq;
    /**
     * Sequence of the last item in the list; load-more requests start here.
     */
    private long mLastMsgSeq;
    private long mMsgSeq;
    /**
     * Adapter position of the target message; it is shifted when older messages are prepended so
     * the delayed reset redraws the right row.
     */
    private int mHighlightPosition;

    public ChatSearchMessageDetailFragment() {
    }

    /**
     * The item is stored under the key "item" and read back in findView, which seeds the session
     * id and all three sequence fields from it.
     */
    public static ChatSearchMessageDetailFragment newInstance(HistoryMsg.MessageItem item) {
        UCMLog.i(TAG, "newInstance: " + item);
        ChatSearchMessageDetailFragment fragment = new ChatSearchMessageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_merged_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(view);

        setupRecyclerView();
        setupSmartRefreshLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice playback when the screen leaves the foreground.
        mVoicePlayHelper.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending highlight reset so it cannot touch the adapter after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mVoicePlayHelper.release();
    }

    private void findView(View view) {
        mRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mProgressBar = view.findViewById(R.id.progressBar);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.chat_conf_history);

        view.findViewById(R.id.ib_back).setOnClickListener(v -> mActivity.onBackPressed());

        // All three sequence fields start at the target's sequence, so the first refresh or
        // load-more extends from it until the first page reply overwrites them.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mAimItem = (HistoryMsg.MessageItem) arguments.getSerializable("item");
            mSessionId = mAimItem.getSessionId();
            long msgSeq = mAimItem.getMsgSeq();
            mFirstMsgSeq = msgSeq;
            mLastMsgSeq = msgSeq;
            mMsgSeq = msgSeq;
        }

        // 语音消息
        mVoicePlayHelper = new VoicePlayImproveHelper(getActivity());
        // Registers this fragment as item listener so the helper can read the message list and ask
        // for row updates.
        mVoicePlayHelper.setupItemPlayListener(this);
    }

    private void setupRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);

        // findView runs before this in onViewCreated, so mMsgSeq and mSessionId passed below are
        // already set from the arguments.
        mAdapter = new ChatAdapter(mActivity, chatMessages);
        mAdapter.setSearchMessageDetail(true);
        mAdapter.setChatType(2);
        mAdapter.setAccountUser(true);
        mAdapter.setOriginFwdMsg(mMsgSeq);
        mAdapter.setOriginSessionId(mSessionId);
        mAdapter.setMergeMessageHistory(false);
        mAdapter.setOnImageClickListener(this);
        mAdapter.setOnChatFileOperateListener(ChatSearchMessageDetailFragment.this);
        mAdapter.setOnChatVoicePlayListener(ChatSearchMessageDetailFragment.this);
        mAdapter.setOnChatVoiceSeekChangeListener(ChatSearchMessageDetailFragment.this);

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        // Must run after the adapter exists, because loadFirstPage sets the adapter's last-read
        // sequence and the reply inserts into it.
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

        // The target's sequence is given to the adapter as last-read sequence;
        // delayCancelHighlightItem later resets it to -1.
        mAdapter.setLastReadMsgSeq(mAimItem.getMsgSeq());
        doRealLoadData(ChatSearchMessageRequestInfo.newBuilder()
                .firstPage(true)
                .direction(0)
                .build());
    }

    /**
     * Load-more uses direction 2 (append after mLastMsgSeq) and refresh uses direction 1 (prepend
     * before mFirstMsgSeq); both ask for ITEM_COUNT messages.
     */
    private void loadData(boolean loadMore) {
        UCMLog.i(TAG, "loadData: " + loadMore);
        int direction;
        if (loadMore) {
            direction = 2;
        } else {
            direction = 1;
        }
        doRealLoadData(ChatSearchMessageRequestInfo.newBuilder()
                .firstPage(false)
                .direction(direction)
                .build());
    }

    /**
     * Adds the request to mRequestSet before calling the SDK so the asynchronous reply can be
     * matched by its tid in getSearchDetail.
     */
    private void doRealLoadData(ChatSearchMessageRequestInfo info) {
        UCMLog.i(TAG, "doRealLoadData: " + info);
        mRequestSet.add(info);
        int count = info.isFirstPage() ? FIRST_ITEM_COUNT : ITEM_COUNT;
        long msgSeq;
        switch (info.getDirection()) {
            case 1:
                msgSeq = mFirstMsgSeq;
                break;
            case 2:
                msgSeq = mLastMsgSeq;
                break;
            default:
                // Direction 0 is the first page: 9 plus 1 gives 10, one more than
                // FIRST_ITEM_COUNT, and getSearchDetail subtracts the target itself when it counts
                // later messages.
                count += 1;
                msgSeq = mAimItem.getMsgSeq();
                break;
        }

        UCMLog.i(TAG, "doRealLoadData: account=" + mChatAccount + ", sessionId=" + mSessionId
                + ", msgSeq=" + msgSeq + ", count=" + count);

        IMSDK.instance(mActivity)
                .getSearchDetail(mChatAccount, mSessionId, info.getTid(), msgSeq, count, info.getDirection());
    }

    private void setupSmartRefreshLayout() {
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);
        // Both listeners route through loadData, and their results close the refresh or load-more
        // state in getSearchDetail.
        mRefreshLayout.setOnLoadMoreListener(layout -> loadData(true));
        mRefreshLayout.setOnRefreshListener(layout -> loadData(false));
    }

    @Override
    public void getSearchDetail(int account, long tid, List<HistoryMsg.MessageItem> itemList) {
        // Replies for other accounts are ignored.
        if (account != mChatAccount) {
            return;
        }

        ChatSearchMessageRequestInfo requestInfo = null;
        for (ChatSearchMessageRequestInfo item : mRequestSet) {
            if (item.getTid() == tid) {
                requestInfo = item;
                break;
            }
        }
        UCMLog.i(TAG, "getSearchDetail: requestInfo=" + requestInfo);
        // No pending request has this tid, either because it was already handled or was not sent
        // from here, so the reply is dropped.
        if (requestInfo == null) {
            return;
        }
        // Removing the request makes a repeated reply with the same tid fall into the ignored case
        // above.
        mRequestSet.remove(requestInfo);

        int addCount = itemList.size();
        switch (requestInfo.getDirection()) {
            // Earlier messages are prepended, so the highlighted position moves by the number
            // added, for example from 4 to 24 after 20 older items arrive.
            case 1: {
                if (addCount > 0) {
                    mFirstMsgSeq = itemList.get(0).getMsgSeq();
                }
                chatMessages.addAll(0, itemList);
                mAdapter.notifyItemRangeInserted(0, addCount);
                mHighlightPosition += addCount;
                mRefreshLayout.finishRefresh(0, true, null);
            }
            return;
            // Later messages are appended after the old size; for example 12 results against
            // ITEM_COUNT 20 mark load-more as having no more data.
            case 2: {
                if (addCount > 0) {
                    mLastMsgSeq = itemList.get(addCount - 1).getMsgSeq();
                }
                int oldSize = chatMessages.size();
                chatMessages.addAll(itemList);
                mAdapter.notifyItemRangeInserted(oldSize, addCount);
                mRefreshLayout.finishLoadMore(0, true, addCount < ITEM_COUNT);
            }
            return;
        }

        // First page: count leading items with sequence at most the target's, stopping at the
        // target or the first larger one. For sequences 5,6,8 with target 7 this gives 2 and no
        // match; with 5,6,7,8 it gives 2 and a match.
        int startPosition = 0;
        boolean exist = false;
        for (HistoryMsg.MessageItem messageItem : itemList) {
            if (messageItem.getMsgSeq() == mAimItem.getMsgSeq()) {
                exist = true;
                break;
            }
            if (messageItem.getMsgSeq() <= mAimItem.getMsgSeq()) {
                startPosition++;
            } else {
                break;
            }
        }

        // lessCount is the number of messages after the target; with 10 results, startPosition 4
        // and the target present it is 5, below 9, so load-more is disabled.
        int lessCount;
        if (startPosition < addCount) {
            if (exist) {
                lessCount = addCount - startPosition - 1;
            } else {
                lessCount = addCount - startPosition;
            }
            mRefreshLayout.setNoMoreData(lessCount < FIRST_ITEM_COUNT);
        } else {
            // Reached when no item follows the target, including an empty result, so nothing later
            // can be loaded.
            mRefreshLayout.setNoMoreData(true);
        }

        // Recomputes the same position and match flag from the list, which has not changed since
        // the first scan.
        startPosition = 0;
        exist = false;
        for (HistoryMsg.MessageItem messageItem : itemList) {
            if (messageItem.getMsgSeq() == mAimItem.getMsgSeq()) {
                exist = true;
                break;
            }
            if (messageItem.getMsgSeq() <= mAimItem.getMsgSeq()) {
                startPosition++;
            } else {
                break;
            }
        }
        UCMLog.i(TAG, "getSearchDetail: existAimPosition=" + exist);
        // A target absent from the result is marked deleted and inserted where its sequence falls,
        // so with 5,6,8 and target 7 it goes to index 2 and is always shown.
        if (!exist) {
            mAimItem.setIsDeleted();
            itemList.add(startPosition, mAimItem);
        }

        // Counts the inserted target too, so this is at least 1 here.
        int oldSize = itemList.size();

        chatMessages.addAll(itemList);

        // The range starts at 0, which lines up with the append only when the list was empty
        // before this reply.
        mAdapter.notifyItemRangeInserted(0, oldSize);
        showLoadSuccess();

        // The bounds come from the ends of the merged list and feed later refresh and load-more
        // requests.
        if (oldSize > 0) {
            mFirstMsgSeq = itemList.get(0).getMsgSeq();
            mLastMsgSeq = itemList.get(oldSize - 1).getMsgSeq();
        }
        // Scrolls to the target and schedules the reset of the adapter's last-read sequence.
        mHighlightPosition = startPosition;
        mRecyclerView.scrollToPosition(mHighlightPosition);
        delayCancelHighlightItem();
    }

    /**
     * After 3000 ms the adapter's last-read sequence is set to -1 and only the row at
     * mHighlightPosition is redrawn.
     */
    public void delayCancelHighlightItem() {
        mHandler.postDelayed(() -> {
            mAdapter.setLastReadMsgSeq(-1);
            mAdapter.notifyItemChanged(mHighlightPosition);
        }, 3000);
    }

    /**
     * Runs the base handling first, then applies the status to the items shown here.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {
        super.onFileTaskStatusUpdate(fileParameter);
        updateFileMessage(fileParameter);
    }

    /**
     * An existing local file opens the viewer at once; otherwise a download starts, and
     * updateFileMessage opens the viewer when it succeeds.
     */
    @Override
    public void onImageClick(HistoryMsg.MessageItem item, FileMessageEntity fileMessageEntity, ReplyBodyEntity replyBodyEntity) {
        String filePath = item.getFilePath();
        if ((filePath != null && !filePath.equals("")) && new File(filePath).isFile()) {
            ChatImageViewerData data = ChatImageViewerData.create(
                    mChatAccount, item, fileMessageEntity, replyBodyEntity, filePath);
            showImg(data);
        } else {
            downloadFile(item, fileMessageEntity, replyBodyEntity);
        }
    }

    private void showImg(ChatImageViewerData data) {
        IMLog.i(TAG, "showImg: data: " + data);
        // Does nothing while the image viewer activity is already alive, so a second click or a
        // download finishing does not open another one.
        if (ActivityUtils.isAlive(mActivity, ChatImageViewerActivity.class)) {
            return;
        }
        data.setMergedChat(false);
        ChatImageViewerActivity.start(mActivity, mChatAccount, data);
    }

    /**
     * The parameter is recorded before the download starts so that its success callback is
     * recognised as started from this screen.
     */
    private synchronized void downloadFile(HistoryMsg.MessageItem item, FileMessageEntity fileMessageEntity, ReplyBodyEntity replyBodyEntity) {
        FileParameter fileParameter = FileParameterFactory.getDownloadInChat(getActivity(), mChatAccount, item, fileMessageEntity, replyBodyEntity);
        mClickedFileSet.add(fileParameter);
        FileTaskHelper.getInstance().downloadFile(getActivity(), fileParameter);
    }

    /**
     * Only updates for this account and session are applied to the list.
     */
    private void updateFileMessage(FileParameter fileParameter) {
        if (fileParameter.getAccount() != mChatAccount) {
            return;
        }
        if (fileParameter.getSessionId() != mSessionId) {
            return;
        }

        // Logs every status except progress ticks.
        if (fileParameter.getStatus() != DownloadStatus.ON_GOING) {
            IMLog.i(TAG, "updateFileMessage: " + fileParameter);
        }
        int changedPosition = -1;

        DownloadStatus status = fileParameter.getStatus();
        switch (status) {
            // Progress: the first associated item gets task state 1 and the new progress, redrawn
            // with partial payload 1.
            case ON_GOING: {
                int position = 0;
                HistoryMsg.MessageItem updateItem = null;
                for (HistoryMsg.MessageItem item : chatMessages) {
                    if (fileParameter.associateWith(item)) {
                        updateItem = item;
                        changedPosition = position;
                        break;
                    }
                    position++;
                }
                if (updateItem != null) {
                    updateItem.setTaskState(1);
                    updateItem.setFileProgress(fileParameter.getProgress());
                    mAdapter.notifyItemChanged(changedPosition, 1);
                }
            }
            break;
            case SUCCESS: {
                boolean shouldUpdate = false;
                // Upload finished: the first associated item returns to task state 0 and leaves
                // the uploading state.
                if (fileParameter.isUpload()) {
                    // 上传成功
                    for (HistoryMsg.MessageItem item : chatMessages) {
                        if (fileParameter.associateWith(item)) {
                            item.setTaskState(0);
                            item.setUpload(false);
                            IMLog.i(TAG, "updateFileMessage: success upload message: " + item);
                            shouldUpdate = true;
                            break;
                        }
                    }
                } else {
                    // 下载成功
                    String filePath = fileParameter.getFilePath();
                    // A downloaded image opens the viewer, and other files show a toast with the
                    // saved path, but only for downloads started here; file type 8 gets no toast.
                    if (MediaFileUtil.isImageFileType(filePath)) {
                        if (mClickedFileSet.contains(fileParameter)) {
                            ChatImageViewerData data = ChatImageViewerData.create(fileParameter);
                            showImg(data);
                        }
                    } else {
                        IMLog.i(TAG, "updateFileMessage: success download toast");
                        if (mClickedFileSet.contains(fileParameter) && fileParameter.getFileType() != 8) {
                            Toast.makeText(mActivity,
                                    getResources().getString(com.cynonex.ucm.R.string.message_file_download_success_hint)
                                            + fileParameter.getFilePath(),
                                    0).show();
                        }
                    }

                    // Every item in the same session gets the new path if it is associated with
                    // the task or its reply or own sequence matches the task's; sequences of 0 or
                    // less never match.
                    for (HistoryMsg.MessageItem item : chatMessages) {
                        L.d(TAG, "");
                        if (fileParameter.getSessionId() != item.getSessionId()) {
                            continue;
                        }
                        if (fileParameter.associateWith(item)) {
                            L.i(TAG, "updateFileMessage: success download message0: " + item);
                            item.setTaskState(0);
                            item.setFilePath(fileParameter.getFilePath());
                            shouldUpdate = true;
                            continue;
                        } else {
                            boolean replaySeqEquals = item.getRelMsgSeq() > 0 && fileParameter.getMsgSeq() == item.getRelMsgSeq();
                            boolean seqEquals = item.getMsgSeq() > 0 && fileParameter.getMsgSeq() == item.getMsgSeq();
                            if (replaySeqEquals || seqEquals) {
                                L.i(TAG, "updateFileMessage: success download" + ", replaySeqEquals=%b" + ",seqEquals=%b" + "  message1: %s", replaySeqEquals, seqEquals, item);
                                // Items whose task state is 1 (in progress) keep their state and
                                // path when matched only by sequence.
                                if (item.getTaskState() != 1) {
                                    item.setTaskState(0);
                                    item.setFilePath(fileParameter.getFilePath());
                                    shouldUpdate = true;
                                }
                                continue;
                            }
                        }
                    }
                }

                // Several rows may change, so the whole range is redrawn.
                if (shouldUpdate) {
                    IMLog.i(TAG, "updateFileMessage: updateAdapter");
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                }
            }
            break;
            // Failed task: the first associated item gets task state 2 and is redrawn.
            case FAILED: {
                HistoryMsg.MessageItem updateItem = null;
                for (HistoryMsg.MessageItem item : chatMessages) {
                    if (fileParameter.associateWith(item)) {
                        updateItem = item;
                        break;
                    }
                }
                if (updateItem != null) {
                    updateItem.setTaskState(2);
                    mAdapter.notifyItemChanged(chatMessages.indexOf(updateItem));
                    IMLog.i(TAG, "updateFileMessage: failed download message: " + updateItem);
                }
            }
            break;
            // A canceled upload removes its message row, while a canceled download keeps the row
            // with task state 3.
            case CANCELED: {
                HistoryMsg.MessageItem updateItem = null;
                for (HistoryMsg.MessageItem item : chatMessages) {
                    if (fileParameter.associateWith(item)) {
                        updateItem = item;
                        break;
                    }
                }
                if (updateItem != null) {
                    if (fileParameter.isUpload()) {
                        changedPosition = chatMessages.indexOf(updateItem);
                        chatMessages.remove(changedPosition);
                        mAdapter.notifyItemRemoved(changedPosition);
                        IMLog.i(TAG, "updateFileMessage: cancel upload message: " + updateItem);
                    } else {
                        updateItem.setTaskState(3);
                        mAdapter.notifyItemChanged(chatMessages.indexOf(updateItem));
                        IMLog.i(TAG, "updateFileMessage: cancel download message: " + updateItem);
                    }
                }
            }
            break;
            default:
                break;
        }

        // Any status other than IDLE or ON_GOING ends the task, so it is removed from the clicked
        // set and a later success will not open a viewer or show a toast.
        if (status != DownloadStatus.IDLE && status != DownloadStatus.ON_GOING) {
            mClickedFileSet.remove(fileParameter);
        }
    }

    /**
     * Event 2 opens a local file, event 1 downloads unless the item is uploading, and event 3
     * cancels the item's task.
     */
    @Override
    public void onChatFile(int eventType, int currentTaskStatus, HistoryMsg.MessageItem item) {
        String filePath = item.getFilePath();
        if (eventType == 2) {
            L.i(TAG, "onChatFile: path: %s", filePath);
            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(getActivity(), com.cynonex.ucm.R.string.message_file_path_error, 0).show();
                return;
            }

            File file = new File(filePath);
            // An existing regular file is opened directly.
            if (file.exists() && file.isFile() && file.length() >= 0) {
                // 文件已经下载
                FileUtil.openFileNew(filePath, getActivity());
                return;
            }

            // The file is missing, so the matching item's stored path is cleared and redrawn
            // before the not-found toast.
            for (HistoryMsg.MessageItem msgItem : chatMessages) {
                if (msgItem.equals(item)) {
                    msgItem.setFilePath("");
                    mAdapter.notifyItemChanged(chatMessages.indexOf(msgItem));
                    break;
                }
            }
            Toast.makeText(getActivity(), com.cynonex.ucm.R.string.message_file_not_find, 0).show();
        } else if (eventType == 1) {// 下载
            if (!item.isUpload()) {
                downloadFile(item, null, null);
            }
        } else if (eventType == 3) {// 取消
            FileTaskHelper.getInstance().cancelTask(mChatAccount, item);
        }
    }

    /**
     * Removes system messages of type 4 with subtype 8, 9 or 10, and subtype-7 ones not marked
     * deleted. Deleted messages are shown as type 4 subtype 7 with their original type saved. The
     * first pass runs backwards so removals do not shift unvisited indices; the second steps back
     * after a removal, and the i >= 0 guard covers removing index 0.
     */
    private void filterSystemMessage(List<HistoryMsg.MessageItem> itemList) {
        // 移除类型 4、子类型 8/9/10 的系统消息
        for (int i = itemList.size() - 1; i >= 0; i--) {
            HistoryMsg.MessageItem messageItem = itemList.get(i);
            int msgType = messageItem.getMsgType();
            int msgSubType = messageItem.getMsgSubType();

            if (msgType == 4 && msgSubType == 8) {
                itemList.remove(i);
            }

            if (msgType == 4 && (msgSubType == 9 || msgSubType == 10)) {
                itemList.remove(i);
            }
        }

        // 移除未删除的子类型 7 消息，已删除的消息改为类型 4、子类型 7 显示
        for (int i = 0; i < itemList.size(); i++) {
            HistoryMsg.MessageItem messageItem = itemList.get(i);

            int msgType = messageItem.getMsgType();
            int msgSubType = messageItem.getMsgSubType();
            int deleted = messageItem.getDeleted();

            if (msgType == 4 && msgSubType == 7 && deleted != 1) {
                itemList.remove(i);
                i--;
            }

            if (deleted == 1 && i >= 0) {
                itemList.get(i).setOriginMsgType(msgType);
                itemList.get(i).setMsgType(4);
                itemList.get(i).setMsgSubType(7);
            }
        }
    }

    @Override
    public VoiceMsgState getVoiceState() {
        return null;
    }

    @Override
    public void onVoiceRecordPlay(VoiceMsgState state) {
    }

    @Override
    public void onSeek(int position, HistoryMsg.MessageItem item, int progress) {
    }

    /**
     * Playback is delegated to the helper with the adapter position, which reports row changes
     * back through onVoiceItemUpdate.
     */
    @Override
    public void onPlay(int position, HistoryMsg.MessageItem item) {
        mVoicePlayHelper.playItemVoice(position, item);
    }

    /**
     * Returns the live list, not a copy, so the helper sees the same positions the adapter uses.
     */
    @Override
    public List<HistoryMsg.MessageItem> getMessages() {
        return chatMessages;
    }

    /**
     * Negative positions are ignored; valid ones get a partial redraw with payload 8.
     */
    @Override
    public void onVoiceItemUpdate(int position) {
        if (position >= 0) {
            mAdapter.notifyItemChanged(position, 8);
        }
    }

    @Override
    public String getVoiceFile() {
        return "";
    }
}
