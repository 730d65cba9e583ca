/*
 * Shows a chat session's history around one message picked from search results, highlights that
 * message for a few seconds, and pages older and newer messages on demand. newInstance stores the
 * message in the arguments; onViewCreated reads it, builds the adapter, sends the first page
 * request and then wires pull to refresh for older pages and load more for newer ones. Each
 * request goes out through IMSDK and waits in mRequestSet until getSearchDetail returns a result
 * with the same tid. Text is then prepared asynchronously and notifyAdapterChanged merges it into
 * chatMessages, the list that the adapter, file, voice and click callbacks all read and update in
 * place.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.FragmentTransaction;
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
import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.bean.ChatSearchMessageRequestInfo;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatFileMsgOperateListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatImageMsgClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceMsgPlayListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceMsgSeekChangeListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own listener for image, file, voice and item events from ChatAdapter, so every
 * adapter callback resolves positions against the same chatMessages list.
 */
public class ChatSearchMessageDetailFragment extends ChatBaseFragment implements OnChatImageMsgClickListener,
        OnChatFileMsgOperateListener, OnChatVoiceMsgPlayListener, OnChatVoiceMsgSeekChangeListener,
        OnVoiceItemPlayListener, OnItemClickListener {
    public static final String TAG = "ChatSearchMessageDetailFragment";

    /**
     * Page sizes: the first page asks for FIRST_ITEM_COUNT plus one (the aim message), and every
     * later page asks for ITEM_COUNT; ITEM_COUNT is also the threshold below which a load more
     * result is treated as the last page.
     */
    public static final int FIRST_ITEM_COUNT = 9;
    public static final int ITEM_COUNT = 20;

    /**
     * Account id passed to every SDK call, and compared against file and link events to ignore
     * those for other accounts.
     */
    private final int mChatAccount = 0;
    /**
     * Requests sent and not yet answered; a result is matched to its request only by tid, and a
     * request is removed once its result arrives.
     */
    private final Set<ChatSearchMessageRequestInfo> mRequestSet = new HashSet<>();
    /**
     * Backing list of the adapter; every insertion or removal here must be followed by the
     * matching notify call so positions stay consistent.
     */
    private final List<MessageItem> chatMessages = new ArrayList<>();

    /**
     * Main thread handler used only for the delayed highlight reset; onDestroy clears it so that
     * reset cannot run on a destroyed view.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Downloads started by a click in this fragment; a successful download found here opens the
     * image viewer or shows a toast, while downloads started elsewhere only update the list.
     */
    private final Set<FileParameter> mClickedFileSet = new HashSet<>();
    URLLinkDialog mLinkWindow;
    LinearLayoutManager mLayoutManager;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;

    private long mSessionId;
    /**
     * The searched message; its msgSeq anchors the first page and the highlight, and it is
     * inserted as a deleted placeholder if the server result lacks it.
     */
    private MessageItem mAimItem;
    private long mMsgSeq;
    /**
     * Lowest and highest msgSeq currently loaded; older pages are requested from mFirstMsgSeq and
     * newer pages from mLastMsgSeq.
     */
    private long mFirstMsgSeq;
    private long mLastMsgSeq;

    private VoicePlayImproveHelper mVoicePlayHelper;
    /**
     * Adapter position of the aim message; shifted when older messages are prepended so the
     * delayed highlight reset refreshes the right row.
     */
    private int mHighlightPosition;
    private ChatAdapter mAdapter;

    /**
     * The only way the aim message reaches the fragment: findView reads it back from the "item"
     * argument, and loading relies on it being set.
     */
    public static ChatSearchMessageDetailFragment newInstance(MessageItem messageItem){
        UCMLog.i(TAG, "newInstance: " + messageItem);
        ChatSearchMessageDetailFragment fragment = new ChatSearchMessageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", messageItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_merged_detail, container, false);
    }

    /**
     * Order matters: findView must read the arguments before setupRecyclerView, which passes
     * mMsgSeq and mSessionId to the adapter and starts the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        setupRecyclerView();
        setupSmartRefreshLayout();
        // Registered for the text link click subscription below; the matching unregister is in
        // onDestroy.
        MessageBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops voice playback when the fragment leaves the foreground.
        mVoicePlayHelper.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mVoicePlayHelper.release();
        MessageBus.getDefault().unregister(this);
    }

    /**
     * Besides binding views, initialises the seq bounds: all three start at the aim message's
     * msgSeq, so the first older and newer pages are measured from it.
     */
    private void findView(View view) {
        mRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mProgressBar = view.findViewById(R.id.progressBar);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(R.string.chat_conf_history);
        view.findViewById(R.id.ib_back).setOnClickListener(v -> mActivity.onBackPressed());

        Bundle bundle = getArguments();
        if (bundle != null) {
            mAimItem = (MessageItem) bundle.getSerializable("item");
            mSessionId = mAimItem.getSessionId();
            mFirstMsgSeq = mLastMsgSeq = mMsgSeq = mAimItem.getMsgSeq();
        }

        mVoicePlayHelper = new VoicePlayImproveHelper(getActivity());
        mVoicePlayHelper.setupItemPlayListener(this);
        mVoicePlayHelper.rest();
    }


    /**
     * Configures the shared ChatAdapter for this search detail view and passes the aim message's
     * seq and session so the adapter can treat that message as the origin.
     */
    private void setupRecyclerView() {
        mLayoutManager = new LinearLayoutManager(mActivity);
        mAdapter = new ChatAdapter(mActivity, chatMessages);
        mAdapter.setSearchMessageDetail(true);
        mAdapter.setSessionType(2);
        mAdapter.setAccountUser(true);
        mAdapter.setOriginFwdMsg(mMsgSeq);
        mAdapter.setOriginSessionId(mSessionId);
        mAdapter.setMergeMessageHistory(false);
        mAdapter.setOnImageClickListener(this);
        mAdapter.setOnChatFileOperateListener(this);
        mAdapter.setOnChatVoicePlayListener(this);
        mAdapter.setOnChatVoiceSeekChangeListener(this);
        mAdapter.setOnItemClickListener(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The first page is requested here, before setupSmartRefreshLayout registers the paging
        // listeners.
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

    /**
     * Hides the list behind the progress bar until the first result arrives; setting the last read
     * seq to the aim message is what highlights it until delayCancelHighlightItem resets it.
     */
    private void loadFirstPage() {
        UCMLog.i(TAG, "loadFirstPage: ");
        showLoading();
        mAdapter.setLastReadMsgSeq(mAimItem.getMsgSeq());
        doRealLoadData(ChatSearchMessageRequestInfo.newBuilder().firstPage(true)
                .direction(0).build());
    }

    /**
     * isUp maps to direction 2 (newer messages from mLastMsgSeq) and its absence to direction 1
     * (older messages from mFirstMsgSeq).
     */
    private void loadData(boolean isUp) {
        UCMLog.i(TAG, "loadData: " + isUp);
        int direction = isUp ? 2 : 1;
        doRealLoadData(ChatSearchMessageRequestInfo.newBuilder().firstPage(false)
                .direction(direction).build());
    }

    /**
     * Records the request, picks the anchor seq and page size from its direction, and fires the
     * SDK query; the answer comes back asynchronously through getSearchDetail with the request's
     * tid.
     */
    private void doRealLoadData(ChatSearchMessageRequestInfo requestInfo) {
        UCMLog.i(TAG, "doRealLoadData: " + requestInfo);
        mRequestSet.add(requestInfo);

        // Example: a first page asks for 9 + 1 = 10 messages around the aim seq, while a direction
        // 1 request asks for 20 messages from mFirstMsgSeq.
        int itemCount = requestInfo.isFirstPage() ? FIRST_ITEM_COUNT : ITEM_COUNT;
        long msgSeq;
        switch (requestInfo.getDirection()) {
            case 1:
                msgSeq = mFirstMsgSeq;
                break;
            case 2:
                msgSeq = mLastMsgSeq;
                break;
            default:
                // first page is loaded around the aim message, which counts as one extra item
                msgSeq = mAimItem.getMsgSeq();
                ++itemCount;
                break;
        }
        UCMLog.i(TAG, "doRealLoadData: account=" + mChatAccount + ", sessionId=" + mSessionId
                + ", msgSeq=" + msgSeq + ", count=" + itemCount);
        IMSDK.instance(mActivity).getSearchDetail(mChatAccount, mSessionId, requestInfo.getTid(),
                msgSeq, itemCount, requestInfo.getDirection());
    }

    private void setupSmartRefreshLayout() {
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(true);
        // Load more (pulling up at the bottom) fetches newer messages and refresh (pulling down at
        // the top) fetches older ones.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(true));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> loadData(false));
    }

    @Override
    public void getSearchDetail(int result, long tid, List<MessageItem> list) {
        ChatSearchMessageRequestInfo requestInfo = null;
        for (ChatSearchMessageRequestInfo temp : mRequestSet) {
            if (temp.getTid() == tid) {
                requestInfo = temp;
                break;
            }
        }
        UCMLog.i(TAG, "getSearchDetail: requestInfo=" + requestInfo);
        if (requestInfo == null) {
            return;
        }

        // Removed before processing so a repeated callback with the same tid is ignored.
        mRequestSet.remove(requestInfo);

        // On failure the request is dropped and the loading state of its direction is finished.
        if (result != 0) {
            if (requestInfo.getDirection() == 1) {
                mRefreshLayout.finishRefresh(0, false, null);
            } else if (requestInfo.getDirection() == 2) {
                mRefreshLayout.finishLoadMore(0, false, false);
            } else {
                showLoadSuccess();
            }
            return;
        }

        // Text messages are converted to spannables off the direct path; the list reaches
        // notifyAdapterChanged only through this callback, together with the captured request.
        ChatSearchMessageRequestInfo finalRequestInfo = requestInfo;
        TextMessageSpannableTask.newTask().with(mActivity)
                .account(mChatAccount)
                .messages(list)
                .onTextMessagesSpannableCallback(
                        messages -> notifyAdapterChanged(finalRequestInfo, messages))
                .execute();
    }

    /**
     * Merges a page into chatMessages according to the request direction, updates the seq bounds
     * and date headers, and ends the matching loading state.
     */
    private void notifyAdapterChanged(ChatSearchMessageRequestInfo requestInfo, List<MessageItem> list) {
        // Started before insertion, but its callback looks messages up in chatMessages by indexOf,
        // so it only refreshes rows that are present when it runs.
        textMsgURLLinkPreview(list);
        final int count = list.size();
        int startPosition;
        switch (requestInfo.getDirection()) {
            // Older messages go in front, so mFirstMsgSeq takes the first item's seq and existing
            // positions all shift by size.
            case 1:
                int size = list.size();
                if (size > 0) {
                    mFirstMsgSeq = list.get(0).getMsgSeq();
                }
                chatMessages.addAll(0, list);
                computeMessageShowDate();
                mAdapter.notifyItemRangeInserted(0, size);
                // Example: aim at position 4, 20 older messages prepended, highlight position
                // becomes 24.
                mHighlightPosition += size;
                mRefreshLayout.finishRefresh(0, true, null);
                break;
            case 2:
                // Newer messages are appended after the current end, so the insertion starts at
                // the old size and mLastMsgSeq takes the last item's seq.
                startPosition = chatMessages.size();
                int insertCount = list.size();
                if (insertCount > 0) {
                    mLastMsgSeq = list.get(insertCount -1).getMsgSeq();
                }
                chatMessages.addAll(list);

                computeMessageShowDate();
                mAdapter.notifyItemRangeInserted(startPosition, insertCount);
                // A page shorter than ITEM_COUNT ends load more; for example 12 returned messages
                // set no more data.
                mRefreshLayout.finishLoadMore(0, true, count < ITEM_COUNT);
                break;
            default:
                // First page: location counts the messages with a lower seq than the aim message,
                // stopping at the aim message itself or at the first larger seq.
                int location = 0;
                boolean existAimPosition = false;
                for (MessageItem item : list) {
                    if (item.getMsgSeq() == mAimItem.getMsgSeq()) {
                        existAimPosition = true;
                        break;
                    } else if (item.getMsgSeq() <= mAimItem.getMsgSeq()) {
                        ++location;
                    } else {
                        break;
                    }
                }

                // Decides whether newer pages remain by counting the messages after the aim one.
                // Example: 10 messages with the aim at index 4 give location 4 and 10 - 4 - 1 = 5
                // after it, which is below 9, so load more is disabled; if every message precedes
                // the aim seq, there is nothing newer.
                if (location < count) {
                    int imageCount = existAimPosition ? count - location - 1 : count - location;
                    mRefreshLayout.setNoMoreData(imageCount < FIRST_ITEM_COUNT);
                } else {
                    mRefreshLayout.setNoMoreData(true);
                }

                // Location and existAimPosition are recomputed with the same rule; location
                // becomes both the insertion index of the placeholder and the highlight position.
                existAimPosition = false;
                location = 0;
                for (MessageItem item : list) {
                    if (item.getMsgSeq() == mAimItem.getMsgSeq()) {
                        existAimPosition = true;
                        break;
                    } else if (item.getMsgSeq() <= mAimItem.getMsgSeq()) {
                        ++location;
                    } else {
                        break;
                    }
                }
                UCMLog.i(TAG, "getSearchDetail: existAimPosition=" + existAimPosition);
                // the aim message is missing from the result, show it as deleted in its place
                if (!existAimPosition) {
                    mAimItem.setIsDeleted();
                    mAimItem.setRelMsgSeq(0);
                    mAimItem.setRelMsgInfo(null);
                    // Mutates the list received from the text task, so that list must accept
                    // insertion.
                    list.add(location, mAimItem);
                }

                // The list is empty before the first page, so the whole result is inserted at
                // position 0 and the seq bounds are taken from its ends.
                int last = list.size();
                chatMessages.addAll(list);
                computeMessageShowDate();
                mAdapter.notifyItemRangeInserted(0, last);
                showLoadSuccess();
                if (last > 0) {
                    mFirstMsgSeq = list.get(0).getMsgSeq();
                    mLastMsgSeq = list.get(last - 1).getMsgSeq();
                }

                // Scrolls to the aim message and schedules the highlight to clear after three
                // seconds.
                mHighlightPosition = location;
                mRecyclerView.scrollToPosition(location);
                delayCancelHighlightItem();
                break;
        }
    }

    /**
     * Recomputes which messages show a date over the whole list, using the session's begin seq
     * from the SDK, then refreshes only the visible range with a date payload so other rows keep
     * their views.
     */
    private void computeMessageShowDate() {
        long firstSeq = IMSDK.instance(mActivity).getBeginSeq(mChatAccount, mSessionId);
        MessageHelper.computeMessagesShowDate(chatMessages, firstSeq);
        // range holds the start position and item count for the partial refresh.
        int[] range = ViewUtil.calculateNotifyRange(mRecyclerView);
        mAdapter.notifyItemRangeChanged(range[0], range[1], "notify_message_date_time");
    }

    /**
     * Preloads URL summaries for text messages; the callback refreshes each message's row by its
     * current index and skips messages that are no longer in chatMessages.
     */
    private void textMsgURLLinkPreview(List<MessageItem> list) {
        MessageHelper.preloadTextMessageUrlBrief(mActivity, list, messages -> {
            for (MessageItem msg : messages) {
                int index = chatMessages.indexOf(msg);
                if (index < 0 || index >= chatMessages.size()) {
                    continue;
                }
                mAdapter.notifyItemChanged(index, "notify_text_message_url");
            }
        });
    }

    /**
     * Clears the highlight by resetting the adapter's last read seq to -1 and refreshing only
     * mHighlightPosition; it runs on the main handler, so onDestroy's removeCallbacksAndMessages
     * cancels a pending reset.
     */
    public void delayCancelHighlightItem() {
        mHandler.postDelayed(() -> {
            mAdapter.setLastReadMsgSeq(-1);
            mAdapter.notifyItemChanged(mHighlightPosition);
        }, 3000);
    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {
        super.onFileTaskStatusUpdate(fileParameter);
        updateFileMessage(fileParameter);
    }

    /**
     * Opens the viewer when the image file exists locally; otherwise starts a download, and the
     * viewer opens when updateFileMessage sees that clicked download succeed.
     */
    @Override
    public void onImageClick(MessageItem messageItem) {
        String path = messageItem.getFilePath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            downloadFile(messageItem);
        } else {
            showImg(ChatImageViewerData.create(mChatAccount, messageItem));
        }
    }

    /**
     * Does nothing for null data or when an image viewer activity is already alive, which keeps
     * repeated clicks or download completions from stacking viewers.
     */
    private void showImg(ChatImageViewerData chatImageViewerData){
        IMLog.i(TAG, "showImg: data: "+ chatImageViewerData);
        if (chatImageViewerData == null) {
            return;
        }
        if (ActivityUtils.isAlive(mActivity, ChatImageViewerActivity.class)) {
            return;
        }

        chatImageViewerData.setMergedChat(false);
        ChatImageViewerActivity.showChatImg(mActivity, mChatAccount, mSessionId, chatImageViewerData);
    }

    /**
     * Builds the download parameter for the message and remembers it as clicked before handing it
     * to the shared FileTaskHelper, so a success report can be matched against mClickedFileSet.
     */
    private synchronized void downloadFile(MessageItem messageItem) {
        FileParameter parameter =
                FileParameterFactory.getDownloadInChat(getActivity(), mChatAccount, messageItem);
        mClickedFileSet.add(parameter);
        FileTaskHelper.getInstance().downloadFile(getActivity(), parameter);
    }

    /**
     * Applies a file task status change to chatMessages; events for another account or session are
     * ignored.
     */
    private void updateFileMessage(FileParameter fileParameter) {
        if (fileParameter.getAccount() != mChatAccount) {
            return;
        }
        if (fileParameter.getSessionId() != mSessionId) {
            return;
        }

        if (fileParameter.getStatus() != DownloadStatus.ON_GOING) {
            IMLog.i(TAG, "updateFileMessage: " + fileParameter);
        }

        boolean needNotify = false;
        int index;
        MessageItem message;
        DownloadStatus status = fileParameter.getStatus();
        switch (status) {
            // Marks the first associated message as in progress with the reported progress, using
            // payload 1 so only part of the row is rebound; index counts positions alongside the
            // loop.
            case ON_GOING:
                index = 0;
                for (MessageItem item : chatMessages) {
                    if (fileParameter.associateWith(item)) {
                        item.setTaskState(1);
                        item.setFileProgress(fileParameter.getProgress());
                        mAdapter.notifyItemChanged(index, 1);
                        break;
                    }
                    index++;
                }
                break;
            case CANCELED:
                // A cancelled upload removes the message from the list, while a cancelled download
                // keeps it with task state 3; the loop breaks after the first match, so the
                // removal does not disturb the iteration.
                Iterator<MessageItem> iterator = chatMessages.iterator();
                while (iterator.hasNext()) {
                    message = iterator.next();
                    if (fileParameter.associateWith(message)) {
                        if (fileParameter.isUpload()) {
                            index = chatMessages.indexOf(message);
                            chatMessages.remove(index);
                            mAdapter.notifyItemRemoved(index);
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
            case FAILED:
                for (MessageItem item : chatMessages) {
                    if (fileParameter.associateWith(item)) {
                        item.setTaskState(2);
                        mAdapter.notifyItemChanged(chatMessages.indexOf(item));
                        IMLog.i(TAG, "updateFileMessage: failed download message: " + item);
                        break;
                    }
                }
                break;
            case SUCCESS:
                // A finished upload clears the upload flag on the first associated message; the
                // whole list is refreshed later through needNotify.
                if (fileParameter.isUpload()) {
                    for (MessageItem item : chatMessages) {
                        if (fileParameter.associateWith(item)) {
                            item.setTaskState(0);
                            item.setUpload(false);
                            needNotify = true;
                            IMLog.i(TAG, "updateFileMessage: success upload message: " + item);
                            break;
                        }
                    }
                } else {
                    // Only downloads started by a click here trigger the follow-up: file type 3
                    // opens the image viewer and file type 2 shows a toast with the saved path.
                    if (mClickedFileSet.contains(fileParameter)) {
                        if (fileParameter.getFileType() == 3) {
                            showImg(ChatImageViewerData.create(fileParameter));
                        } else if (fileParameter.getFileType() == 2) {
                            Toast.makeText(getActivity(), getResources()
                                    .getString(R.string.message_file_download_success_hint) + fileParameter.getFilePath(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every message in the session that is associated with the file, or whose
                    // msgSeq or reply msgSeq equals the file's msgSeq, gets the downloaded path; a
                    // message matched only by seq is skipped while its own task state is 1.
                    for (MessageItem item : chatMessages) {
                        L.d(TAG, "");
                        long account = fileParameter.getSessionId();
                        if (account != item.getSessionId()) {
                            continue;
                        }
                        boolean replySeqEquals = item.getRelMsgSeq() > 0 && fileParameter.getMsgSeq() == item.getRelMsgSeq();
                        boolean seqEquals = item.getMsgSeq() > 0 && fileParameter.getMsgSeq() == item.getMsgSeq();
                        if (fileParameter.associateWith(item)) {
                            L.i(TAG, "updateFileMessage: success download message0: "
                                    + item);
                            needNotify = true;
                            item.setTaskState(0);
                            item.setFilePath(fileParameter.getFilePath());
                        } else if (replySeqEquals || seqEquals) {
                            L.i(TAG, "updateFileMessage: success download, " +
                                            "replaySeqEquals=%b,seqEquals=%b  message1: %s",
                                    replySeqEquals, seqEquals, item);
                            if (item.getTaskState() == 1) {
                                continue;
                            }
                            item.setTaskState(0);
                            item.setFilePath(fileParameter.getFilePath());
                            needNotify = true;
                        }
                    }
                }
                if (needNotify) {
                    IMLog.i(TAG, "updateFileMessage: updateAdapter");
                    // Refreshes every row because any number of messages may have picked up the
                    // new path.
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                }
                break;
            default:
                break;
        }
        // Any status other than IDLE and ON_GOING ends the clicked download's tracking, so a later
        // success of the same file does not open the viewer again.
        if (status != DownloadStatus.IDLE && status != DownloadStatus.ON_GOING) {
            mClickedFileSet.remove(fileParameter);
        }
    }

    @Override
    public void onChatFile(int operation, int pos, MessageItem message) {
        String path = message.getFilePath();
        if (operation == 2) {
            L.i(TAG, "onChatFile: path: %s", path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(getActivity(), R.string.message_file_path_error,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(path);
            // When the stored path no longer points to a file, the path is cleared on the matching
            // message and its row refreshed before the not found toast.
            if (!file.exists() || !file.isFile() || file.length() < 0) {
                for (MessageItem item : chatMessages) {
                    if (item.equals(message)) {
                        item.setFilePath("");
                        mAdapter.notifyItemChanged(chatMessages.indexOf(item));
                        break;
                    }
                }
                Toast.makeText(getActivity(), R.string.message_file_not_find,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            FileUtil.openFileNew(path, getActivity());
        } else if (operation == 1) {
            if (!message.isUpload()) {
                downloadFile(message);
            }
        } else if (operation == 3) {
            FileTaskHelper.getInstance().cancelTask(mChatAccount, message);
        }
    }

    /**
     * Filters a message list in place in two passes: the first removes type 4 messages with
     * subtype 8, 9 or 10, walking backwards so removals do not shift unvisited indexes.
     */
    private void filterSystemMessage(List<MessageItem> dataList) {
        for (int i = dataList.size() - 1; i >= 0; i--) {
            MessageItem item = dataList.get(i);
            int msgType = item.getMsgType();
            int msgSubType = item.getMsgSubType();
            if (msgType == 4 && msgSubType == 8) {
                dataList.remove(i);
            }
            if (msgType == 4 && (msgSubType == 9 || msgSubType == 10)) {
                dataList.remove(i);
            }
        }

        // The second pass removes type 4 subtype 7 messages that are not deleted, stepping i back
        // after each removal, and turns every deleted message into type 4 subtype 7 while keeping
        // its former type as the origin type.
        for (int i = 0; i < dataList.size(); i++) {
            MessageItem item = dataList.get(i) ;
            int msgType = item.getMsgType();
            int msgSubType = item.getMsgSubType();
            int deleted = item.getDeleted();
            if ((msgType == 4) && (msgSubType == 7) && (deleted != 1)) {
                dataList.remove(i--);
            }
            if (deleted == 1) {
                if (i >= 0) {
                    dataList.get(i).setOriginMsgType(msgType);
                    dataList.get(i).setMsgType(4);
                    dataList.get(i).setMsgSubType(7);
                }
            }
        }
    }

    @Override
    public void onPlay(int position, MessageItem item) {
        mVoicePlayHelper.playItemVoice(position, item);
    }

    @Override
    public void onSeek(int position, MessageItem item, int progress) {
        mVoicePlayHelper.seekTo(position, progress, item);
    }

    @Override
    public List<MessageItem> getMessages() {
        return chatMessages;
    }

    @Override
    public void onVoiceItemUpdate(int position) {
        if (position >= 0) {
            mAdapter.notifyItemChanged(position, "MESSAGE_VOICE_PROGRESS");
        }
    }

    @Override
    public void onDurationChanged(int position, int duration) {
        if (position < 0 || position >= chatMessages.size()) {
            return;
        }

        if (chatMessages.get(position).getVoiceMsgState() == null) {
            chatMessages.get(position).setVoiceMsgState(new VoiceMsgState());
        }
        chatMessages.get(position).getVoiceMsgState().progress = duration;

        mRecyclerView.post(
                () -> mAdapter.notifyItemChanged(position, "MESSAGE_VOICE_DURATION"));
    }

    /**
     * Bus subscription for link clicks in text messages; only clicks for this fragment's account
     * open the link dialog, which is created once and reused.
     */
    @Subscribe(action = "text_message_link_click")
    public void onTextMessageURLLinkClick(MessageExtra data) {
        L.d(TAG, "onTextMessageURLLinkClick: %s", data);
        String url = data.get("url", "");
        int account = data.get("account", 0);
        if (account == mChatAccount) {
            if (mLinkWindow == null) {
                mLinkWindow = URLLinkDialog.newInstance();
            }
            mLinkWindow.loadURLLink(getActivity(), url);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only messages of type 5 react to clicks: their detail fragment is added over this one in
        // container_dialog and put on the back stack so back returns here, and
        // commitAllowingStateLoss lets the commit go through even after the state is saved.
        MessageItem item = chatMessages.get(position);
        if (item.getMsgType() == 5) {
            ChatMergedDetailFragment fragment = ChatMergedDetailFragment.newInstance(mChatAccount, item);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container_dialog, fragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }
}
