/*
 * Shows the pinned messages of one chat session as a paged list and keeps that list in step with
 * live chat events. onViewCreated reads the session id, registers on MessageBus, builds the
 * RecyclerView and requests the first page from MessageFixedTask. Each batch is prepared on a
 * BackgroundTask (file info, URL links, text spans, shortened sender names) and then merged into
 * mFixedMessageList, the one list the adapter also reads. After that, onMessageReceived adds or
 * removes pins, onFileTaskStatusUpdate tracks downloads, VoicePlayImproveHelper drives voice
 * playback, and the long-press menu copies text or unpins it.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.FileMsgUtils;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatFileOperateListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatImageClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageLongClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoicePlayListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceSeekChangeListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.voice.OnVoiceItemPlayListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.model.MessageBus;
import com.cynonex.wave.ucm.ui.chat.model.MessageEvent;
import com.cynonex.wave.ucm.ui.chat.model.OnMessageEventListener;
import com.cynonex.wave.ucm.ui.chat.span.AtUserClickableSpan;
import com.cynonex.wave.ucm.ui.chat.span.AtUserReadSpan;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageFixedTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatFixedMessageAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatCallComponent;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.MenuPopup;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.URLLinkDialog;
import com.cynonex.wave.ucm.ui.chat.ui.swipe.SwipeLayoutManger;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.GsonUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.VoicePlayImproveHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles image, file, voice, long-press and bus-event callbacks for rows whose items are
 * FixMsgResult.FixMsgItem. Account 0 is hard-wired for downloads, file handling, login and task
 * updates.
 */
public class ChatFixedMessageFragment extends ChatBaseFragment
        implements OnChatImageClickListener<FixMsgResult.FixMsgItem>, OnChatFileOperateListener<FixMsgResult.FixMsgItem>,
        OnItemClickListener, OnChatVoiceSeekChangeListener<FixMsgResult.FixMsgItem>,
        OnChatVoicePlayListener<FixMsgResult.FixMsgItem>, OnMessageEventListener, OnVoiceItemPlayListener,
        OnChatMessageLongClickListener {

    public static final String TAG = "ChatFixedMessageFragment";

    /**
     * The adapter is built over the same list object as mFixedMessageList, so each change to that
     * list needs a matching adapter notify call on the main thread.
     */
    LinearLayoutManager mMessageLayoutManager;
    ChatFixedMessageAdapter mFixedMessageAdapter;

    RecyclerView mRecyclerView;
    SmartRefreshLayout mSmartRefreshLayout;
    ProgressBar mProgressBar;
    TextView mNoMessagesTv;
    TextView mNewMessageTv;
    View mLoadFailedLayout;

    /**
     * mOrientation is the last orientation seen. mOrientationChanged is set by
     * onConfigurationChanged and cleared by the next layout pass whose bottom edge shrinks.
     */
    int mOrientation;
    boolean mOrientationChanged;
    ChatCallComponent mCallComponent;
    URLLinkDialog mLinkWindow;
    MenuPopup mMenuPopup;

    /**
     * The id is stored under "sessionId", the key setup reads back. A fragment created without
     * these arguments keeps session id 0.
     */
    public static ChatFixedMessageFragment newInstance(long sessionId) {
        ChatFixedMessageFragment fragment = new ChatFixedMessageFragment();
        Bundle args = new Bundle();
        args.putLong("sessionId", sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    long mSessionId;
    /**
     * Index 0 holds the newest pin: a refresh loads from the newest, load-more appends older pins,
     * and pins that arrive live are inserted at 0.
     */
    List<FixMsgResult.FixMsgItem> mFixedMessageList;
    /**
     * Pins that were added while the list was scrolled away from the top. The new-messages banner
     * is visible only while this list is non-empty.
     */
    List<FixMsgResult.FixMsgItem> mNewFixedMessageList = new ArrayList<>();
    /**
     * mMaxTextWidth and mTextPaint are filled lazily and cached. Both are read from the background
     * preprocessing tasks.
     */
    int mMaxTextWidth;
    TextPaint mTextPaint;

    /**
     * Download requests started from this screen. An entry is removed once a status other than
     * IDLE or ON_GOING arrives for it.
     */
    Set<FileParameter> mChatFileParameterSet = new HashSet<>();
    VoicePlayImproveHelper mVoicePlayHelper;

    /**
     * Position of the voice row that is playing, or -1 when none is. The scroll check after a
     * rotation reads it.
     */
    int mPlayingVoiceMsgPosition = -1;
    /**
     * When true, the next voice update rebinds every row instead of sending only a progress
     * payload, and the flag is reset.
     */
    boolean isLayoutChanged;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_message_fixed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters here. setup must run before loadData so that mSessionId is set. findView
        // must run before the RecyclerView setup, which uses the views. showLoading must run
        // before loadData because the load callback checks the spinner's visibility to decide
        // whether to hide it and show the failure layout.
        super.onViewCreated(view, savedInstanceState);
        setup();
        findView(view);
        setupRecyclerView();
        setupSmartRefreshLayout();
        showLoading();
        loadData(0);
    }

    private void setup() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSessionId = bundle.getLong("sessionId", 0L);
        }
        // Needed for onEvent to receive number and link clicks. onDestroy unregisters it.
        MessageBus.getDefault().register(this);
    }

    private void findView(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        mProgressBar = view.findViewById(R.id.progressBar);
        mNoMessagesTv = view.findViewById(R.id.tv_no_messages);
        mNewMessageTv = view.findViewById(R.id.tv_new_messages_top);
        mLoadFailedLayout = view.findViewById(R.id.layout_load_failed);
        // Baseline orientation that onConfigurationChanged compares against.
        mOrientation = getResources().getConfiguration().orientation;

        mNewMessageTv.setOnClickListener(view1 -> smoothScrollToTop());
        // Showing the spinner again lets the reload callback hide or show the failure layout, just
        // as the first load does.
        view.findViewById(R.id.btn_reload).setOnClickListener(view1 -> {
            showLoading();
            loadData(0);
        });
    }

    private void setupRecyclerView() {
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable decorationDrawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_fixed_message_decoration);
        if (decorationDrawable != null) {
            // The divider drawable is drawn at its intrinsic size.
            decorationDrawable.setBounds(
                    0, 0, decorationDrawable.getIntrinsicWidth(), decorationDrawable.getIntrinsicHeight());
            dividerItemDecoration.setDrawable(decorationDrawable);
        }
        mFixedMessageList = new ArrayList<>();
        mFixedMessageAdapter = new ChatFixedMessageAdapter(mActivity, mFixedMessageList);
        mMessageLayoutManager = new LinearLayoutManager(mActivity);
        mMessageLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mMessageLayoutManager);
        // With no item animator, the many payload notifies redraw rows in place without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mFixedMessageAdapter.setAccountUser(true);
        mFixedMessageAdapter.setOnImageClickListener(this);
        mFixedMessageAdapter.setOnChatFileOperateListener(this);
        mFixedMessageAdapter.setOnItemClickListener(this);
        mFixedMessageAdapter.setOnChatVoiceSeekChangeListener(this);
        mFixedMessageAdapter.setOnChatVoicePlayListener(this);
        mFixedMessageAdapter.setOnChatMessageLongClickListener(this);
        mRecyclerView.setAdapter(mFixedMessageAdapter);
        // Gives the new and old bottom edges to onLayoutChanged, which uses a shrink after a
        // rotation to restore the playing voice row.
        mRecyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(bottom, oldBottom));
    }

    private void setupSmartRefreshLayout() {
        mSmartRefreshLayout.setEnableRefresh(true);
        // Pulling down reloads from the newest pin (cursor 0). Load-more pages older pins using
        // the id of the last row as its cursor.
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> loadData(0));
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!mFixedMessageList.isEmpty()) {
                // Example: if the last row has pin id 530, loadData(530) asks for pins older than
                // it. With an empty list there is no cursor, so the load-more indicator is simply
                // closed.
                long currFixedMsgId = mFixedMessageList.get(mFixedMessageList.size() - 1).getFixMsgId();
                loadData(currFixedMsgId);
            } else {
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * A fixMsgId of 0 means a refresh from the newest pin. Any other value means load older pins
     * after that id. Each request hands its own mode to textMessageSpannable.
     */
    private void loadData(long fixMsgId) {
        boolean refresh = 0 == fixMsgId;
        MessageFixedTask.newTask().getFixedMessages(mActivity, mSessionId, fixMsgId, fixedMessages -> {
            L.d(TAG, "onFixedMessageList: ");
            // Only a null result counts as failure. An empty list is a success and shows the
            // empty-state label.
            boolean isSuccess = fixedMessages != null;
            // The spinner is visible only during the first load or a reload-button tap. Only those
            // paths change the failure layout; refresh and load-more failures just close their
            // indicator.
            if (isShowLoading()) {
                dismissLoading();
                showLoadFailed(isSuccess);
            }
            if (isSuccess) {
                textMessageSpannable(fixedMessages, refresh);
            } else if (refresh) {
                mSmartRefreshLayout.finishRefresh();
            } else {
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Prepares a page off the main thread, then merges it in taskCallback. In refresh mode it
     * replaces the list, and in load-more mode it appends.
     */
    private void textMessageSpannable(List<FixMsgResult.FixMsgItem> dataList, boolean refresh) {
        new BackgroundTask.Builder<List<FixMsgResult.FixMsgItem>, List<FixMsgResult.FixMsgItem>>()
                .with(mActivity)
                .taskParameter(dataList)
                .taskRunnable(messages -> {
                    for (FixMsgResult.FixMsgItem fixMsgItem : messages) {
                        // Pages do not carry a session id, so it is stamped here for later
                        // matching and handling.
                        fixMsgItem.setSessionId(mSessionId);
                        int msgType = fixMsgItem.getMsgType();
                        // Items of message types 2, 3 and 8 go through FileMsgUtils.handleFileMsg
                        // for account 0 before they are displayed.
                        if (2 == msgType || 3 == msgType || 8 == msgType) {
                            FileMsgUtils.handleFileMsg(mActivity, 0, fixMsgItem);
                        }
                        // handle url link
                        String url = fixMsgItem.getUrlBrief();
                        if (!TextUtils.isEmpty(url)) {
                            fixMsgItem.setURLLinks(ChatHelper.getURLLinks(url));
                        }
                        // handle span message
                        TextMessageSpannableHelper.textMsgSpannable(mActivity, 0, fixMsgItem, TextSpannedFactory.newFactory().newSpanned(1));
                        // Shortens the sender name to the row width, measured with the row's own
                        // TextPaint. Both values are cached after the first call.
                        MessageHelper.fixedMessageUserNameEllipsis(mActivity, fixMsgItem, getMaxTextWidth(), getTextPaint());
                    }
                    return messages;
                })
                .taskCallback(list -> {
                    if (refresh) {
                        // The old rows are removed as one range before the list is cleared, so the
                        // adapter's count matches the now-empty list.
                        mFixedMessageAdapter.notifyItemRangeRemoved(0, mFixedMessageList.size());
                        mFixedMessageList.clear();
                        mSmartRefreshLayout.finishRefresh();
                        // A refresh rebuilds the list from the newest pin, so any pending new-pin
                        // banner no longer applies.
                        hideNewFixedMessageReminder();
                        // check read fixed message
                        if (!list.isEmpty()) {
                            FixMsgResult.FixMsgItem firstItem = list.get(0);
                            // The first item is the newest pin. Its id is reported as read if it
                            // is newer than the session's stored read id.
                            checkFixedMessageReadStatus(firstItem.getFixMsgId());
                        }
                    } else {
                        mSmartRefreshLayout.finishLoadMore();
                    }
                    // After a refresh clear this is 0. Example: with 20 rows, a load-more page of
                    // 10 is inserted at positions 20 to 29.
                    int positionStart = mFixedMessageList.size();
                    mFixedMessageList.addAll(list);
                    mFixedMessageAdapter.notifyItemRangeInserted(positionStart, list.size());
                    showNoData(mFixedMessageList);
                }).build().execute();
    }

    private int getMaxTextWidth() {
        if (mMaxTextWidth <= 0) {
            // Screen width minus a 16 margin on each side. It is recomputed only while the cached
            // value is 0 or less.
            mMaxTextWidth = Common.getScreenWidth(mActivity) - getResources().getDimensionPixelSize(R.dimen.margin_16) * 2;
        }
        return mMaxTextWidth;
    }

    private TextPaint getTextPaint() {
        if (mTextPaint == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
            // One item_chat_fixed row is inflated once, only to borrow the paint of its
            // session-name TextView, so text is measured in the row's real font.
            View itemView = layoutInflater.inflate(R.layout.item_chat_fixed, null, false);
            TextView textView = itemView.findViewById(R.id.tv_session_name);
            mTextPaint = textView.getPaint();
        }
        return mTextPaint;
    }

    /**
     * When link preloading finishes an item, its current index is looked up and only that row gets
     * the URL payload. An item no longer in the list gives -1 and is skipped.
     */
    private void textMessageLinkPreload(List<FixMsgResult.FixMsgItem> dataList) {
        MessageHelper.preloadFixedTextMessageLinks(mActivity, dataList, item -> {
            int index = mFixedMessageList.indexOf(item);
            if (index >= 0 && index < mFixedMessageList.size()) {
                mFixedMessageAdapter.notifyItemChanged(index, "notify_text_message_url");
            }
            L.d_debug(TAG, "textMessageLinkPreload index: %d", index);
        });
    }

    @Override
    public void onImageClick(FixMsgResult.FixMsgItem itemData) {
        L.d(TAG, "onImageClick: ");
        // Account 0 is used to build the viewer data for a local image.
        int account = 0;
        String path = itemData.getFilePath();
        // A path that is empty or no longer names a file triggers a download. A successful image
        // download (file type 3) opens the viewer from onFileTaskStatusUpdate.
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            showBigImage(ChatImageViewerData.create(account, itemData));
        } else {
            // download
            downloadFile(itemData);
        }
    }

    /**
     * Synchronized on the fragment. The parameter is kept in the set so later status updates match
     * this request.
     */
    private synchronized void downloadFile(FixMsgResult.FixMsgItem itemData) {
        FileParameter parameter = FileParameterFactory.getDownloadInChat(mActivity, 0, itemData);
        FileTaskHelper.getInstance().downloadFile(mActivity, parameter);
        mChatFileParameterSet.add(parameter);
    }

    private void showBigImage(ChatImageViewerData data) {
        IMLog.i(TAG, "showImg: data: " + data);
        if (null == data) {
            return;
        }
        // Only one image viewer at a time: nothing opens while ChatImageViewerActivity is already
        // alive. Null data is ignored.
        if (ActivityUtils.isAlive(mActivity, ChatImageViewerActivity.class)) {
            return;
        }
        ChatImageViewerActivity.showFavoriteImg(mActivity, data);
    }

    @Override
    public void onChatFile(int operateType, int position, FixMsgResult.FixMsgItem item) {
        L.d(TAG, "onChatFile: %d", operateType);
        String path = item.getFilePath();
        // Operate type 2 opens the local file, 1 starts a download and 3 cancels the task. Any
        // other type does nothing.
        if (operateType == 2) {
            L.i(TAG, "onChatFile: path: %s", path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(mActivity, R.string.message_file_path_error, Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(path);
                if (file.isFile() && file.length() >= 0) {
                    FileUtil.openFileNew(path, mActivity);
                } else {
                    // clear local path
                    for (HistoryMsg.MessageItem cache : mFixedMessageList) {
                        // Matches by equals, so every list entry equal to the tapped item loses
                        // its stale path.
                        if (cache.equals(item)) {
                            cache.setFilePath("");
                        }
                    }
                    Toast.makeText(mActivity, R.string.message_file_not_find, Toast.LENGTH_SHORT).show();
                    L.i(TAG, "onChatFile: path not exist: %s", path);
                }
            }
        } else if (operateType == 1) {
            downloadFile(item);
        } else if (operateType == 3) {
            FileTaskHelper.getInstance().cancelTask(0, item);
        }
    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter parameter) {
        super.onFileTaskStatusUpdate(parameter);
        // Only account 0 tasks apply to this list.
        if (parameter.getAccount() != 0) {
            return;
        }
        // Only non-progress statuses are written to the info log.
        if (parameter.getStatus() != DownloadStatus.ON_GOING) {
            IMLog.i(TAG, "onFileTaskStatusUpdate: " + parameter);
        }
        DownloadStatus status = parameter.getStatus();
        L.d_debug(TAG, "onFileTaskStatusUpdate: " + status);
        int size = mFixedMessageList.size();
        // The loop does not stop at the first match, so every row that parameter.associateWith
        // accepts is updated. Task states are set to 1 while downloading, 3 when cancelled, 2 on
        // failure and 0 when done.
        for (int i = 0; i < size; i++) {
            FixMsgResult.FixMsgItem item = mFixedMessageList.get(i);
            if (parameter.associateWith(item)) {
                if (DownloadStatus.ON_GOING == status) {
                    item.setTaskState(1);
                    item.setFileProgress(parameter.getProgress());
                    // A progress tick sends two payloads, one for the status view and one for the
                    // progress value.
                    notifyAdapterItemChanged(i, "notify_chat_file_download_status");
                    notifyAdapterItemChanged(i, "notify_chat_file_download_progress");
                } else if (DownloadStatus.CANCELED == status) {
                    item.setTaskState(3);
                    notifyAdapterItemChanged(i, "notify_chat_file_download_status");
                } else if (DownloadStatus.FAILED == status) {
                    item.setTaskState(2);
                    notifyAdapterItemChanged(i, "notify_chat_file_download_status");
                } else if (DownloadStatus.SUCCESS == status) {
                    // On success, file type 3 opens the image viewer and type 2 shows a toast with
                    // the saved path. Then the path is stored on the item so later taps open it
                    // directly.
                    if (parameter.getFileType() == 3) {
                        showBigImage(ChatImageViewerData.create(parameter));
                    } else if (parameter.getFileType() == 2) {
                        Toast.makeText(mActivity, getResources().getString(R.string.message_file_download_success_hint)
                                + parameter.getFilePath(), Toast.LENGTH_SHORT).show();
                    }
                    item.setFilePath(parameter.getFilePath());
                    item.setTaskState(0);
                    notifyAdapterItemChanged(i, "notify_chat_file_download_status");
                }
            }
        }
        // Any terminal status removes the request from the set. For example, FAILED removes it,
        // while ON_GOING and IDLE keep it.
        if (status != DownloadStatus.IDLE) {
            if (status != DownloadStatus.ON_GOING) {
                mChatFileParameterSet.remove(parameter);
            }
        }
    }

    private void notifyAdapterItemChanged(int position, String payload) {
        // RecyclerView throws if notified while computing layout. An update that arrives then is
        // dropped, not retried.
        if (!mRecyclerView.isComputingLayout()) {
            mFixedMessageAdapter.notifyItemChanged(position, payload);
        }
    }

    /**
     * Confirming the dialog sends the cancel request, and its callback removes the row. If the pin
     * is already gone (for example, deleted by an unpin event), indexOf returns -1 and nothing
     * changes.
     */
    private void cancelFixedMessage(FixMsgResult.FixMsgItem item) {
        DefaultDialog.Builder builder = new DefaultDialog.Builder(mActivity);
        builder.setMessage(mActivity.getString(R.string.chat_cancel_fix_message_dialog_message))
                .setMessageTextSize(16f)
                .setMessageTextColor(ActivityCompat.getColor(mActivity, R.color.color_333333))
                .setPositiveClickListener((view, i) ->
                        MessageFixedTask.newTask().cancelFixedMessage(mActivity, mSessionId, item.getFixMsgId(), () -> {
                            int index = mFixedMessageList.indexOf(item);
                            if (index < 0) {
                                return;
                            }
                            // Rows from the removed one to the end are rebound. Example: with 5
                            // rows and a match at index 1, 4 rows starting at 1 are refreshed.
                            int count = mFixedMessageList.size() - index;
                            L.d(TAG, "cancelFixedMessage index: %d, count: %d, size: %d", index, count, mFixedMessageList.size());
                            mFixedMessageAdapter.notifyItemRemoved(index);
                            mFixedMessageAdapter.notifyItemRangeChanged(index, count);
                            mFixedMessageList.remove(index);
                            showNoData(mFixedMessageList);
                        })).build().show();
    }

    private void showNoData(List<FixMsgResult.FixMsgItem> dataList) {
        // The "no messages" label shows only when the list is empty.
        mNoMessagesTv.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showLoadFailed(boolean isSuccess) {
        mLoadFailedLayout.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onSelectChanged(boolean isSelected, String messageId) {

    }

    @Override
    public void onUpdateFreeSelectTextView(TextView selectTextView, View viewContext) {

    }

    @Override
    public void onSeek(int currentProgress, FixMsgResult.FixMsgItem messageItem, int itemPosition) {
        // The helper is created lazily in onPlay, so a seek that arrives before any playback is
        // ignored.
        if (mVoicePlayHelper != null) {
            mVoicePlayHelper.seekTo(currentProgress, itemPosition, messageItem);
        }
    }

    @Override
    public void onDurationChanged(final int position, int progress) {
        // Out-of-range positions, such as after rows were removed, are ignored.
        if (position < 0 || position >= mFixedMessageList.size()) {
            return;
        }
        // The voice state is created on first use, so the progress write below never hits a null
        // state.
        if (mFixedMessageList.get(position).getVoiceMsgState() == null) {
            VoiceMsgState voiceMsgState = new VoiceMsgState();
            mFixedMessageList.get(position).setVoiceMsgState(voiceMsgState);
        }
        // update progress
        mFixedMessageList.get(position).getVoiceMsgState().progress = progress;
        // Posting the notify runs it later on the main thread, outside any layout pass in
        // progress.
        mRecyclerView.post(() -> mFixedMessageAdapter.notifyItemChanged(position, "MESSAGE_VOICE_DURATION"));
    }

    @Override
    public void onPlay(int position, FixMsgResult.FixMsgItem item) {
        // One helper is created and reused. The item listener is set again on every play.
        if (mVoicePlayHelper == null) {
            mVoicePlayHelper = new VoicePlayImproveHelper(mActivity);
        }
        mVoicePlayHelper.setupItemPlayListener(this);
        mVoicePlayHelper.playItemVoice(position, item);
    }

    @Override
    public void onEvent(MessageEvent event) {
        // Bus events are shared with other screens. Only number and link clicks tagged from
        // "ChatFixedMessageActivity" are handled here, and any other action is ignored.
        if ("text_message_number_click".equals(event.getAction())) {
            String from = (String) event.getExtra().get("from");
            String number = (String) event.getObj();
            L.d(TAG, "onEvent from: %s", from);
            if ("ChatFixedMessageActivity".equals(from)) {
                // The call component is created on first use and released in onDestroy.
                if (mCallComponent == null) {
                    mCallComponent = new ChatCallComponent(mActivity);
                }
                mCallComponent.showNumberCall(0, number, "", true);
            }
        }
        if ("text_message_link_click".equals(event.getAction())) {
            String from = (String) event.getExtra().get("from");
            String url = (String) event.getObj();
            L.d(TAG, "onEvent from: %s", from);
            if ("ChatFixedMessageActivity".equals(from)) {
                showLinkWindow(url);
            }
        }
    }

    private void showLinkWindow(String url) {
        // Meeting links return here without opening the link dialog.
        if (Common.isMeetingLink(getActivity(), url)) {
            L.d(TAG, "showLinkWindow: the url is meeting link");
            return;
        }
        // The dialog instance is created once and reused for later links.
        if (mLinkWindow == null) {
            mLinkWindow = URLLinkDialog.newInstance();
        }
        mLinkWindow.loadURLLink(getActivity(), url);
        L.d(TAG, "showLinkWindow: ");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change arms the scroll check in onLayoutChanged.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mOrientationChanged = true;
        }
    }

    private void onLayoutChanged(int bottom, int oldBottom) {
        // The check runs once per rotation, on the first layout whose bottom edge shrinks.
        // Example: if voice row 12 is playing and rows 3 to 8 are visible, the list scrolls to 12.
        // A visible row is left alone.
        if (bottom < oldBottom && mOrientationChanged) {
            mOrientationChanged = false;
            mRecyclerView.post(() -> {
                int position = mPlayingVoiceMsgPosition;
                if (position >= 0 && position < mFixedMessageList.size()) {
                    int firstVisibleItem = mMessageLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = mMessageLayoutManager.findLastVisibleItemPosition();
                    if (position < firstVisibleItem || position > lastVisibleItem) {
                        mRecyclerView.scrollToPosition(position);
                    }
                }
            });
        }
    }

    @Override
    public void onLoginSuccess(int account, boolean isSuccess) {
        super.onLoginSuccess(account, isSuccess);
        L.d(TAG, "onLoginSuccess account: %d, isSuccess: %b", account, isSuccess);
        // A successful account 0 login reloads the list from the newest pin.
        if (account == 0 && isSuccess) {
            loadData(0);
        }
    }

    @Override
    public void onMessageReceived(int account, HistoryMsg.MessageItem messageItem) {
        super.onMessageReceived(account, messageItem);
        long sessionId = messageItem.getSessionId();
        int messageType = messageItem.getMsgType();
        int messageSubType = messageItem.getMsgSubType();
        L.d(TAG, "onMessageReceived sessionId: %d, msgType: %d, msgSubType: %d",
                sessionId, messageType, messageSubType);
        // Only events for this session with message type 4 change the list.
        if (mSessionId == sessionId && 4 == messageType) {
            // a message was fixed
            if (27 == messageSubType) {
                String msgBody = messageItem.getMsgBody();
                // Both ids are read from the message body's JSON. A missing key gives 0, and for
                // the origin id that means no pin was replaced.
                long fixMsgId = getFixMsgId(msgBody);
                long originFixMsgId = getOriginFixMsgId(msgBody);
                // The new pin is fetched and prepended, reported as read when newer than the
                // stored read id, and any pin it replaced is removed from the list.
                getNewFixedMessage(fixMsgId);
                checkFixedMessageReadStatus(fixMsgId);
                checkOriginFixedMessage(originFixMsgId);
            }
            // a fixed message was canceled
            if (28 == messageSubType) {
                long fixMsgId = getFixMsgId(messageItem.getMsgBody());
                deleteFixedMessage(fixMsgId);
            }
            // fixed message permission changed
            if (29 == messageSubType) {
                // Every row is rebound with the permission payload.
                mFixedMessageAdapter.notifyItemRangeChanged(0, mFixedMessageAdapter.getItemCount(),
                        "notify_fixed_message_permission_changed");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses when the fragment leaves the foreground and is stopped and reset in
        // onStop.
        pausePlayVoice();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayVoice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down what this fragment created: the menu, swipe state, bus registration, link
        // dialog, call component and new-pin banner.
        dismissMenuPopup();
        SwipeLayoutManger.newInstance().clear(getActivity());
        MessageBus.getDefault().unregister(this);
        if (mLinkWindow != null && mLinkWindow.isShowing()) {
            mLinkWindow.dismiss();
        }
        if (mCallComponent != null) {
            mCallComponent.destroy();
            mCallComponent = null;
        }
        hideNewFixedMessageReminder();
    }

    @Override
    public List<? extends HistoryMsg.MessageItem> getMessages() {
        // Returns the live list itself, the same one the adapter displays.
        return mFixedMessageList;
    }

    @Override
    public void onVoiceItemUpdate(int position) {
        if (position < 0 || position >= mFixedMessageList.size()) {
            return;
        }
        // Tracks the playing row so that onLayoutChanged can scroll back to it after a rotation. A
        // non-playing update resets it to -1.
        if (mFixedMessageList.get(position).getVoiceMsgState().isPlaying) {
            mPlayingVoiceMsgPosition = position;
        } else {
            mPlayingVoiceMsgPosition = -1;
        }
        // Posted so the notify runs outside any layout pass.
        mRecyclerView.post(() -> {
            if (isLayoutChanged) {
                isLayoutChanged = false;
                mFixedMessageAdapter.notifyItemRangeChanged(0, mFixedMessageList.size());
            } else {
                mFixedMessageAdapter.notifyItemChanged(position, "MESSAGE_VOICE_PROGRESS");
            }
        });
    }

    private void pausePlayVoice() {
        if (mVoicePlayHelper != null) {
            mVoicePlayHelper.pause();
        }
    }

    private void stopPlayVoice() {
        if (mVoicePlayHelper != null) {
            mVoicePlayHelper.stop();
            // After stopping, the helper is reset so the next onPlay starts fresh.
            mVoicePlayHelper.rest();
        }
    }

    @Override
    public void onMessageLongClick(View view, int position, String messageId) {
        // The position is used as an index into the list, so it must match the adapter's current
        // rows.
        FixMsgResult.FixMsgItem item = mFixedMessageList.get(position);
        showMenu(view, item);
    }

    private void showMenu(View view, FixMsgResult.FixMsgItem item) {
        if (mMenuPopup == null) {
            mMenuPopup = new MenuPopup(mActivity);
        }
        // The click listener is set again on every show so it captures the item that was
        // long-pressed.
        mMenuPopup.setOnMenuClickListener((v, menuId) -> {
            L.d(TAG, "onMenuClick: %d", menuId);
            // 1: copy, 2: cancel the fixed message
            if (1 == menuId) {
                copy();
            } else if (2 == menuId) {
                cancelFixedMessage(item);
            }
        });
        // Closing the menu tells the adapter, which clears its option-menu state.
        mMenuPopup.setOnDismissListener(() -> mFixedMessageAdapter.onOptionMenuDismiss());
        mMenuPopup.showFixMessageMenu(item);
        mMenuPopup.show(view);
    }

    @Override
    public void onMessageDismissMenu() {
        dismissMenuPopup();
    }

    @Override
    public void onMessageHideMenu(boolean show) {
        if (mMenuPopup != null && mMenuPopup.isShowing()) {
            // Shows or hides the menu only while it is already open.
            mMenuPopup.changeVisible(show);
        }
    }

    private void dismissMenuPopup() {
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
    }

    private void copy() {
        // The adapter returns the selected text and closes the menu. Spans are then rewritten so
        // the clipboard holds plain send text.
        CharSequence content = mFixedMessageAdapter.copyAndDismiss();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        AtUserClickableSpan[] atUserClickSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(),
                AtUserClickableSpan.class);
        L.d_debug(TAG, "spans: %d", atUserClickSpans.length);
        for (AtUserClickableSpan atUserClickSpan : atUserClickSpans) {
            L.d_debug(TAG, "span: %s", atUserClickSpan.getSendAt());
            // Mentions of the current user keep their displayed text. Only mentions of other users
            // are rewritten.
            if (!atUserClickSpan.getAtUserId().equals(String.valueOf(ChatManager.newInstance().getUserId()))) {
                int start = spannableStringBuilder.getSpanStart(atUserClickSpan);
                int end = spannableStringBuilder.getSpanEnd(atUserClickSpan);
                CharSequence currAtMessage = spannableStringBuilder.subSequence(start, end);
                // The rewrite happens only if the span still covers exactly the shown mention
                // text.
                if (TextUtils.equals(atUserClickSpan.getShowAt(), currAtMessage)) {
                    String needDeleteMessage = spannableStringBuilder.toString();
                    // One trailing space is removed along with the mention. Example: in "@Ann hi"
                    // the span is 0 to 4 and char 4 is a space, so 0 to 5 is replaced by the send
                    // form. Math.min stops the substring at the end of the text when the mention
                    // comes last.
                    int nextEnd = end + 1;
                    String nextChar = needDeleteMessage.substring(end, Math.min(nextEnd, spannableStringBuilder.length()));
                    if (" ".equals(nextChar)) {
                        end = nextEnd;
                    }
                    spannableStringBuilder.replace(start, end, atUserClickSpan.getSendAt());
                }
            }
        }
        AtUserReadSpan[] atUserReadSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(),
                AtUserReadSpan.class);
        for (AtUserReadSpan readSpan : atUserReadSpans) {
            int start = spannableStringBuilder.getSpanStart(readSpan);
            int end = spannableStringBuilder.getSpanEnd(readSpan);
            // Read-marker spans are removed along with the text they cover.
            spannableStringBuilder.replace(start, end, "");
        }
        CharSequence realContent = spannableStringBuilder.toString();
        L.d_debug(TAG, "content: %s", realContent);
        ClipboardManager cmb = (ClipboardManager) mActivity.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The plain copied text is used both as the clip label and as its content.
        cmb.setPrimaryClip(ClipData.newPlainText(realContent, realContent));
        Toast.makeText(mActivity, getString(R.string.chat_copy_successfully), Toast.LENGTH_SHORT).show();
    }

    private void showNewFixedMessageReminder() {
        L.d(TAG, "showNewFixedMessageReminder: %d", mNewFixedMessageList.size());
        // The banner is visible only while at least one pending new pin remains.
        boolean visible = mNewFixedMessageList.size() > 0;
        mNewMessageTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideNewFixedMessageReminder() {
        L.d(TAG, "hideNewFixedMessageReminder: ");
        mNewMessageTv.setVisibility(View.GONE);
        // Clearing the pending list keeps a later showNewFixedMessageReminder from showing old
        // pins.
        mNewFixedMessageList.clear();
    }

    private void deleteFixedMessage(long fixMsgId) {
        L.d(TAG, "deleteFixedMessage: %d", fixMsgId);
        FixMsgResult.FixMsgItem canceledItem = null;
        // The search runs from the end and removes only the first match it finds.
        for (int i = mFixedMessageList.size()-1; i >= 0; --i) {
            FixMsgResult.FixMsgItem item = mFixedMessageList.get(i);
            if (item.getFixMsgId() == fixMsgId) {
                mFixedMessageAdapter.notifyItemRemoved(i);
                canceledItem = mFixedMessageList.remove(i);
                break;
            }
        }
        if (canceledItem != null) {
            // If the unpinned item was still pending, it leaves the banner's list too, and the
            // banner hides once that list is empty.
            mNewFixedMessageList.remove(canceledItem);
            showNewFixedMessageReminder();
        }
        // Every row is rebound because positions after the removed row have shifted.
        mFixedMessageAdapter.notifyItemRangeChanged(0, mFixedMessageAdapter.getItemCount());
        showNoData(mFixedMessageList);
    }

    private void getNewFixedMessage(long fixMsgId) {
        MessageFixedTask.newTask().getFixedMessage(mActivity, mSessionId, fixMsgId, list -> {
            // A null list (a failed fetch) is ignored.
            if (list != null) {
                L.d(TAG, "getNewFixedMessage: %d", list.size());
                addNewFixedMessage(list);
            }
        });
    }

    /**
     * Prepares items the same way textMessageSpannable does, but inserts them at the top of the
     * list.
     */
    private void addNewFixedMessage(List<FixMsgResult.FixMsgItem> dataList) {
        new BackgroundTask.Builder<List<FixMsgResult.FixMsgItem>, List<FixMsgResult.FixMsgItem>>()
                .with(mActivity)
                .taskParameter(dataList)
                .taskRunnable(messages -> {
                    for (FixMsgResult.FixMsgItem fixMsgItem : messages) {
                        fixMsgItem.setSessionId(mSessionId);
                        int msgType = fixMsgItem.getMsgType();
                        if (2 == msgType || 3 == msgType || 8 == msgType) {
                            FileMsgUtils.handleFileMsg(mActivity, 0, fixMsgItem);
                        }
                        // handle url link
                        String url = fixMsgItem.getUrlBrief();
                        if (!TextUtils.isEmpty(url)) {
                            fixMsgItem.setURLLinks(ChatHelper.getURLLinks(url));
                        }
                        // handle span message
                        TextMessageSpannableHelper.textMsgSpannable(mActivity, 0, fixMsgItem, TextSpannedFactory.newFactory().newSpanned(1));
                        MessageHelper.fixedMessageUserNameEllipsis(mActivity, fixMsgItem, getMaxTextWidth(), getTextPaint());
                    }
                    return messages;
                })
                .taskCallback(list -> {
                    L.d(TAG, "addNewFixedMessage onPostExecute: ");
                    // canScrollVertically(-1) is true when the list is scrolled down from the top.
                    // In that case the new pins are queued for the banner instead of moving the
                    // view.
                    boolean scrollVertically = mRecyclerView.canScrollVertically(-1);
                    L.d(TAG, "addNewFixedMessage scroll vertically: %b", scrollVertically);
                    mFixedMessageList.addAll(0, list);
                    mFixedMessageAdapter.notifyItemRangeInserted(0, list.size());
                    // All rows are rebound after the insert because every old position moved down
                    // by list.size().
                    mFixedMessageAdapter.notifyItemRangeChanged(0, mFixedMessageList.size());
                    if (scrollVertically) {
                        mNewFixedMessageList.addAll(list);
                        showNewFixedMessageReminder();
                    } else {
                        // When the list is already at the top, it jumps to the new pin and any
                        // banner is cleared.
                        smoothScrollToTop();
                    }
                    showNoData(mFixedMessageList);
                }).build().execute();
    }

    private long getFixMsgId(String msgBody) {
        JSONObject bufferJson = GsonUtil.json(msgBody);
        // optLong returns 0 when the key is missing.
        return bufferJson.optLong("fixMsgId", 0);
    }

    private long getOriginFixMsgId(String msgBody) {
        JSONObject bufferJson = GsonUtil.json(msgBody);
        return bufferJson.optLong("originFixMsgId", 0);
    }

    private void smoothScrollToTop() {
        L.d(TAG, "smoothScrollToTop: ");
        // Puts row 0 at the top edge at once, then clears the pending banner.
        mMessageLayoutManager.scrollToPositionWithOffset(0, 0);
        hideNewFixedMessageReminder();
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    private boolean isShowLoading() {
        // Spinner visibility doubles as the "first load pending" flag that the loadData callback
        // checks.
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    private void checkFixedMessageReadStatus(long fixMsgId) {
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        // Without a cached session the read id is taken as 0, so any positive pin id is reported.
        // Example: with read id 40, pin 42 is reported, while pin 42 with read id 42 sends
        // nothing.
        long readFixMsgId = session != null ? session.getReadFixMsgId() : 0;
        L.d(TAG, "checkFixedMessageReadStatus fixMsgId: %d, readFixMsgId: %d", fixMsgId, readFixMsgId);
        if (readFixMsgId < fixMsgId) {
            MessageFixedTask.newTask().readFixedMessage(mActivity, mSessionId, fixMsgId);
        }
    }

    /**
     * 0 means no pin was replaced. The removed row is notified, and all rows are rebound because
     * positions shift.
     */
    private void checkOriginFixedMessage(long originFixMsgId) {
        L.d(TAG, "checkOriginFixedMessage: %d", originFixMsgId);
        if (originFixMsgId > 0) {
            // The forward scan removes the first row with the replaced pin's id and stops.
            for (int i = 0; i < mFixedMessageList.size(); i++) {
                if (originFixMsgId == mFixedMessageList.get(i).getFixMsgId()) {
                    mFixedMessageList.remove(i);
                    mFixedMessageAdapter.notifyItemRemoved(i);
                    break;
                }
            }
            mFixedMessageAdapter.notifyItemRangeChanged(0, mFixedMessageAdapter.getItemCount());
        }
    }
}
