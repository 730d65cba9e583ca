/*
 * Shows the pinned messages of one chat session as a paged list with pull-to-refresh and
 * load-more, and keeps that list in step with live events. loadData asks MessageFixedTask for a
 * page, textMessageSpannable prepares the items on a BackgroundTask, and its callback merges them
 * into mFixedMessageList, which the adapter shares, followed by the matching notify call.
 * onMessageReceived prepends newly pinned items, removes deleted or replaced ones and redraws on
 * permission changes, while mNewFixedMessageList drives the "new messages" reminder. The fragment
 * also handles file downloads through FileTaskHelper, voice playback through
 * VoicePlayImproveHelper, and a long-press menu for copying or unpinning. setup registers on
 * MessageBus and onDestroy unregisters.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.base.dialog.DefaultDialog;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.bus.annotation.Subscribe;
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
import com.cynonex.wave.ucm.ui.chat.manager.SessionCache;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageFixedTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatPinnedMessageAdapter;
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
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpanned;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the image, file, voice, seek, long-press and item listener that setupRecyclerView hands
 * to the adapter, so every item interaction routes back into this fragment.
 */
public class ChatPinnedMessageFragment extends ChatBaseFragment implements OnChatImageClickListener<FixMsgResult.FixMsgItem>,
        OnChatFileOperateListener<FixMsgResult.FixMsgItem>, OnItemClickListener,
        OnChatVoiceSeekChangeListener<FixMsgResult.FixMsgItem>,
        OnChatVoicePlayListener<FixMsgResult.FixMsgItem>, OnVoiceItemPlayListener, OnChatMessageLongClickListener {

    public static final String TAG = "ChatPinnedMessageFragment";
    /**
     * Read from the "sessionId" argument, defaulting to 0; passed to every MessageFixedTask call
     * and used to ignore messages from other sessions.
     */
    long mSessionId;
    RecyclerView mRecyclerView;
    /**
     * The same list instance the adapter was built with, so every change here must be followed by
     * a notify call; pages are appended at the end and live pinned items are inserted at index 0.
     */
    List<FixMsgResult.FixMsgItem> mFixedMessageList;
    ChatPinnedMessageAdapter mFixedMessageAdapter;
    LinearLayoutManager mMessageLayoutManager;
    ProgressBar mProgressBar;
    View mLoadFailedLayout;
    URLLinkDialog mLinkWindow;
    ChatCallComponent mCallComponent;

    TextView mNewMessageTv;
    MenuPopup mMenuPopup;
    /**
     * Items inserted at the top while the list was scrolled away from it; a non-empty list makes
     * the reminder view visible.
     */
    List<FixMsgResult.FixMsgItem> mNewFixedMessageList = new ArrayList<>();
    SmartRefreshLayout mSmartRefreshLayout;
    /**
     * Download parameters started here; each one is removed when its status becomes neither IDLE
     * nor ON_GOING.
     */
    Set<FileParameter> mChatFileParameterSet = new HashSet<>();
    /**
     * Zero means not yet computed; see getMaxTextWidth.
     */
    int mMaxTextWidth;
    TextView mNoMessagesTv;
    TextSpanned mTextSpanned;
    VoicePlayImproveHelper mVoicePlayHelper;
    /**
     * Adapter position of the voice item currently playing, or -1 when none; set by
     * onVoiceItemUpdate and read by onLayoutChanged.
     */
    int mPlayingVoiceMsgPosition = -1;
    TextPaint mTextPaint;
    /**
     * mOrientation holds the last seen orientation, and mOrientationChanged stays true from a
     * rotation until the next shrinking layout pass consumes it.
     */
    int mOrientation;
    boolean mOrientationChanged;
    boolean isLayoutChanged;

    /**
     * The id is stored under "sessionId", the key setup() reads back when the view is created.
     */
    public static ChatPinnedMessageFragment newInstance(long sessionId) {
        ChatPinnedMessageFragment fragment = new ChatPinnedMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("sessionId", sessionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_chat_message_fixed, viewGroup, false);
    }

    /**
     * The order matters: findView must run before setupRecyclerView and showLoading because they
     * use the views it looks up, and showLoading must precede loadData(0) so that the callback
     * sees the progress bar visible and updates the loading and failure views.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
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
            mSessionId = bundle.getLong("sessionId", 0);
        }
        // Enables the @Subscribe handlers for number and link clicks; the matching unregister is
        // in onDestroy.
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

        mNewMessageTv.setOnClickListener(v -> smoothScrollToTop());
        // Shows the progress bar again so the reload's callback also hides it and updates the
        // failure layout.
        view.findViewById(R.id.btn_reload).setOnClickListener(v -> {
            showLoading();
            loadData(0);
        });

        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.mipmap.chat_no_pinned_messages);
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds already set on the drawable, so the
            // intrinsic size is applied first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mNoMessagesTv.setCompoundDrawables(null, drawable, null, null);
        }
    }

    private void setupRecyclerView() {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_fixed_message_decoration);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            itemDecoration.setDrawable(drawable);
        }

        // The adapter keeps this list reference, so the list is never reassigned afterwards, only
        // mutated.
        mFixedMessageList = new ArrayList<>();
        mFixedMessageAdapter = new ChatPinnedMessageAdapter(mActivity, mFixedMessageList);
        mMessageLayoutManager = new LinearLayoutManager(mActivity);
        mMessageLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mMessageLayoutManager);
        // With no item animator, inserts, removals and the frequent payload updates for progress
        // are applied without animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(itemDecoration);
        mFixedMessageAdapter.setAccountUser(true);
        mFixedMessageAdapter.setOnImageClickListener(this);
        mFixedMessageAdapter.setOnChatFileOperateListener(this);
        mFixedMessageAdapter.setOnItemClickListener(this);
        mFixedMessageAdapter.setOnChatVoiceSeekChangeListener(this);
        mFixedMessageAdapter.setOnChatVoicePlayListener(this);
        mFixedMessageAdapter.setOnChatMessageLongClickListener(this);
        mRecyclerView.setAdapter(mFixedMessageAdapter);
        // Forwards only the new bottom and the old bottom of the RecyclerView to onLayoutChanged.
        mRecyclerView.addOnLayoutChangeListener((view, i, i1, i2, i3, i4, i5, i6, i7) -> onLayoutChanged(i3, i7));
    }

    private void setupSmartRefreshLayout() {
        mSmartRefreshLayout.setEnableRefresh(true);
        mSmartRefreshLayout.setOnRefreshListener((RefreshLayout refreshLayout) -> {
            loadData(0);
        });
        // The last item's fixMsgId is the cursor for the next page; with an empty list there is no
        // cursor, and 0 would mean a refresh, so the indicator is simply closed.
        mSmartRefreshLayout.setOnLoadMoreListener((RefreshLayout refreshLayout) -> {
            if (!mFixedMessageList.isEmpty()) {
                loadData(mFixedMessageList.get(mFixedMessageList.size() - 1).getFixMsgId());
            } else {
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * A fixMsgId of 0 means a full refresh, any other value means "load the page after this id".
     * Each request hands its own mode to textMessageSpannable(), which decides whether to replace
     * or append.
     */
    private void loadData(long fixMsgId) {
        // Captured by the callback, which may arrive after further requests have started.
        boolean refresh = fixMsgId == 0;
        MessageFixedTask.newTask().getFixedMessages(mActivity, mSessionId, fixMsgId, result -> {
            L.d(TAG, "onFixedMessageList: ");
            boolean isSuccessful = result != null;
            // The progress bar is only shown for the first load and the reload button, so a
            // pull-to-refresh leaves the failure layout untouched.
            if (isShowLoading()) {
                dismissLoading();
                showLoadFailed(isSuccessful);
            }
            if (isSuccessful) {
                textMessageSpannable(result, refresh);
            } else {
                // On failure only the indicator that started this request is closed; the list
                // keeps its contents.
                if (refresh) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Prepares file, link and text spans of the items in the background, then shows them.
     */
    private void textMessageSpannable(List<FixMsgResult.FixMsgItem> msgItemList, boolean refresh) {
        // The runnable does the per-item preparation off the main thread, and the callback mutates
        // the list and adapter afterwards.
        new BackgroundTask.Builder<List<FixMsgResult.FixMsgItem>, List<FixMsgResult.FixMsgItem>>()
                .with(mActivity)
                .taskParameter(msgItemList)
                .taskRunnable((items) -> {
                    // Each item gets the session id, file handling for message types 2, 3 and 8,
                    // link parsing when a URL brief exists, text spans and an ellipsized user
                    // name.
                    for (FixMsgResult.FixMsgItem item : items) {
                        item.setSessionId(mSessionId);
                        int msgType = item.getMsgType();
                        if (2 == msgType ||
                                3 == msgType
                                || 8 == msgType
                        ) {
                            FileMsgUtils.handleFileMsg(mActivity, 0, item);
                        }
                        if(!TextUtils.isEmpty(item.getUrlBrief())){
                            item.setURLLinks(ChatHelper.getURLLinks(item.getUrlBrief()));
                        }
                        // All items share one TextSpanned from the synchronized newTextSpanned.
                        TextMessageSpannableHelper.textMsgSpannable(mActivity, 0, item, newTextSpanned());
                        MessageHelper.fixedMessageUserNameEllipsis(mActivity, item, getMaxTextWidth(), getTextPaint());
                    }
                    return items;
                }).taskCallback((items) -> {
            // For a refresh, the old range is removed before the list is cleared; for example, 5
            // old items give notifyItemRangeRemoved(0, 5), then the append below inserts at 0.
            if (refresh) {
                mFixedMessageAdapter.notifyItemRangeRemoved(0, mFixedMessageList.size());
                mFixedMessageList.clear();
                mSmartRefreshLayout.finishRefresh();
                // The list is rebuilt, so pending reminder items no longer apply.
                hideNewFixedMessageReminder();
                if (!items.isEmpty()) {
                    // Only the first item of a refreshed page is checked against the session's
                    // read marker.
                    checkFixedMessageReadStatus(items.get(0).getFixMsgId());
                }
            } else {
                mSmartRefreshLayout.finishLoadMore();
            }

            // The size is taken before adding; for example, 20 items plus a page of 20 yields
            // notifyItemRangeInserted(20, 20).
            final int size = mFixedMessageList.size();
            mFixedMessageList.addAll(items);
            mFixedMessageAdapter.notifyItemRangeInserted(size, items.size());
            showNoData(mFixedMessageList);
        }).build().execute();
    }

    /**
     * Screen width minus twice the margin_16 dimension, computed once and cached; for example,
     * 1080 px minus 2 × 48 px gives 984.
     */
    private int getMaxTextWidth() {
        if (mMaxTextWidth <= 0) {
            mMaxTextWidth = Common.getScreenWidth(mActivity) - (getResources().getDimensionPixelSize(R.dimen.margin_16) * 2);
        }
        return mMaxTextWidth;
    }

    /**
     * Inflates the item layout once to reuse the paint of tv_session_name, so name ellipsis is
     * measured with the same paint the item uses.
     */
    private TextPaint getTextPaint() {
        if (mTextPaint == null) {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_chat_fixed, null, false);
            TextView textView = itemView.findViewById(R.id.tv_session_name);
            mTextPaint = textView.getPaint();
        }
        return mTextPaint;
    }

    /**
     * Preload text message link
     */
    private void  textMessageLinkPreload(List<FixMsgResult.FixMsgItem> result) {
        // Items are located by indexOf, which relies on equals, and only that row is redrawn with
        // the URL payload; an item no longer in the list gives -1 and is skipped.
        MessageHelper.preloadFixedTextMessageLinks(mActivity, result, fixMsgItem -> {
            int index = mFixedMessageList.indexOf(fixMsgItem);
            if (index >= 0 && index < mFixedMessageList.size()) {
                mFixedMessageAdapter.notifyItemChanged(index, "notify_text_message_url");
            }
            L.d_debug(TAG, "textMessageLinkPreload index: %d", index);
        });
    }

    @Override
    public void onImageClick(FixMsgResult.FixMsgItem messageItem) {
        L.d(TAG, "onImageClick: ");
        String filePath = messageItem.getFilePath();
        if (!TextUtils.isEmpty(filePath) && new File(filePath).isFile()) {
            showBigImage(ChatImageViewerData.create(0, messageItem));
        } else {
            downloadFile(messageItem);
        }
    }

    /**
     * Builds the download parameter for account 0, starts it and records it in
     * mChatFileParameterSet.
     */
    private synchronized void downloadFile(FixMsgResult.FixMsgItem messageItem) {
        FileParameter fileParameter = FileParameterFactory.getDownloadInChat(mActivity, 0, messageItem);
        FileTaskHelper.getInstance().downloadFile(mActivity, fileParameter);
        mChatFileParameterSet.add(fileParameter);
    }

    private void showBigImage(ChatImageViewerData data) {
        IMLog.i(TAG, "showImg: data: " + data);
        if (data == null) {
            return;
        }

        // Does not open a second viewer while one is already alive.
        if (ActivityUtils.isAlive(mActivity, ChatImageViewerActivity.class)) {
            return;
        }

        ChatImageViewerActivity.showFavoriteImg(mActivity, data);
    }

    @Override
    public void onChatFile(int clickType, int position, FixMsgResult.FixMsgItem messageItem) {
        L.d(TAG, "onChatFile: %d", clickType);
        String path = messageItem.getFilePath();
        if (clickType == 2) {
            L.i(TAG, "onChatFile: path: %s", path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(mActivity, R.string.message_file_path_error, Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(path);
                if (!file.isFile() || file.length() < 0) {
                    // The file is gone, so clear the path to offer the download again
                    for (HistoryMsg.MessageItem fixedMessageItem : mFixedMessageList) {
                        if (fixedMessageItem.equals(messageItem)) {
                            fixedMessageItem.setFilePath("");

                        }
                    }
                    Toast.makeText(mActivity, R.string.message_file_not_find, Toast.LENGTH_SHORT).show();
                    L.i(TAG, "onChatFile: path not exist: %s", path);
                } else {
                    FileUtil.openFileNew(path, mActivity);
                }
            }
        } else if (clickType == 1) {
            downloadFile(messageItem);
        } else if (clickType == 3) {
            FileTaskHelper.getInstance().cancelTask(0, messageItem);
        }
    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter fileParameter) {
        super.onFileTaskStatusUpdate(fileParameter);
        if (fileParameter.getAccount() != 0) {
            return;
        }


        // Ongoing progress updates are frequent, so only the other statuses are logged at info
        // level.
        if (fileParameter.getStatus() != DownloadStatus.ON_GOING) {
            IMLog.i(TAG, "onFileTaskStatusUpdate: " + fileParameter);
        }
        DownloadStatus status = fileParameter.getStatus();
        L.d_debug(TAG, "onFileTaskStatusUpdate: " + status);
        for (int index = 0; index < mFixedMessageList.size(); index++) {
            FixMsgResult.FixMsgItem messageItem = mFixedMessageList.get(index);
            if (fileParameter.associateWith(messageItem)) {
                // Ongoing maps to task state 1 and refreshes both the status and progress
                // payloads; canceled maps to 3, failed to 2 and success to 0.
                if (DownloadStatus.ON_GOING == status) {
                    messageItem.setTaskState(1);
                    messageItem.setFileProgress(fileParameter.getProgress());
                    notifyAdapterItemChanged(index, "notify_chat_file_download_status");
                    notifyAdapterItemChanged(index, "notify_chat_file_download_progress");
                } else if (DownloadStatus.CANCELED == status) {
                    messageItem.setTaskState(3);
                    notifyAdapterItemChanged(index, "notify_chat_file_download_status");
                } else if (DownloadStatus.FAILED == status) {
                    messageItem.setTaskState(2);
                    notifyAdapterItemChanged(index, "notify_chat_file_download_status");
                } else if (DownloadStatus.SUCCESS == status) {
                    // On success, file type 3 opens the image viewer and file type 2 shows a toast
                    // with the saved path, before the item is updated.
                    if (fileParameter.getFileType() == 3) {
                        showBigImage(ChatImageViewerData.create(fileParameter));
                    } else if (fileParameter.getFileType() == 2) {
                        Toast.makeText(mActivity, getResources().getString(R.string.message_file_download_success_hint) + fileParameter.getFilePath(), Toast.LENGTH_SHORT).show();
                    }

                    // Storing the path makes the next tap open the local file in onImageClick or
                    // onChatFile.
                    messageItem.setFilePath(fileParameter.getFilePath());
                    messageItem.setTaskState(0);
                    notifyAdapterItemChanged(index, "notify_chat_file_download_status");
                }
            }

        }
        // Terminal statuses end tracking; IDLE and ON_GOING keep the parameter in the set.
        if (status != DownloadStatus.IDLE && status != DownloadStatus.ON_GOING) {
            mChatFileParameterSet.remove(fileParameter);
        }
    }

    /**
     * Skips the item update while the RecyclerView is computing its layout.
     */
    private void notifyAdapterItemChanged(int position, String payload) {
        // RecyclerView throws if notified while computing layout, so in that case the update is
        // dropped and not retried.
        if (!mRecyclerView.isComputingLayout()) {
            mFixedMessageAdapter.notifyItemChanged(position, payload);
        }
    }

    private void cancelFixedMessage(FixMsgResult.FixMsgItem msgItem) {
        // The unpin task runs only after the dialog's positive button is pressed.
        new DefaultDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.chat_cancel_fix_message_dialog_message))
                .setMessageTextSize(16)
                .setMessageTextColor(ActivityCompat.getColor(mActivity, R.color.color_333333))
                .setPositiveClickListener((view, which) -> {
                    MessageFixedTask.newTask().cancelFixedMessage(mActivity, mSessionId, msgItem.getFixMsgId(), () -> {
                        // The item is located again in the callback because the list may have
                        // changed since the dialog opened; if it is gone, nothing happens.
                        int index = mFixedMessageList.indexOf(msgItem);
                        if (index < 0) {
                            return;
                        }
                        // Counts the rows from the removed position to the end so they are
                        // rebound; for example, size 10 and index 3 give count 7.
                        int count = mFixedMessageList.size() - index;
                        L.d(TAG, "cancelFixedMessage index: %d, count: %d, size: %d", index, count, mFixedMessageList.size());
                        mFixedMessageAdapter.notifyItemRemoved(index);
                        mFixedMessageAdapter.notifyItemRangeChanged(index, count);
                        mFixedMessageList.remove(index);
                        showNoData(mFixedMessageList);
                    });
                }).build().show();
    }

    /**
     * Shows the empty-state view only when the list has no items.
     */
    private void showNoData(List<FixMsgResult.FixMsgItem> list) {
        mNoMessagesTv.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showLoadFailed(boolean isSuccessful) {
        mLoadFailedLayout.setVisibility(isSuccessful ? View.GONE : View.VISIBLE);
    }

    /**
     * Item clicks, selection changes and free-select text updates have no effect in this list.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onSelectChanged(boolean isEnabled, String selectedData) {

    }

    @Override
    public void onUpdateFreeSelectTextView(TextView textView, View clickDismissView) {

    }

    /**
     * Does nothing until onPlay has created the helper.
     */
    @Override
    public void onSeek(int position, FixMsgResult.FixMsgItem messageItem, int progress) {
        if (mVoicePlayHelper != null) {
            mVoicePlayHelper.seekTo(position, progress, messageItem);
        }
    }

    /**
     * Creates the voice state on first use, stores msc as its progress, and posts the redraw so it
     * runs outside the current layout pass; out-of-range positions are ignored.
     */
    @Override
    public void onDurationChanged(int position, int msc) {
        if (position >= 0 && position < mFixedMessageList.size()) {
            if (mFixedMessageList.get(position).getVoiceMsgState() == null) {
                mFixedMessageList.get(position).setVoiceMsgState(new VoiceMsgState());
            }
            mFixedMessageList.get(position).getVoiceMsgState().progress = msc;
            mRecyclerView.post(() -> mFixedMessageAdapter.notifyItemChanged(position, "MESSAGE_VOICE_DURATION"));
        }
    }

    /**
     * The helper is created lazily and reused; the item listener is set again before each play.
     */
    @Override
    public void onPlay(int position, FixMsgResult.FixMsgItem messageItem) {
        if (mVoicePlayHelper == null) {
            mVoicePlayHelper = new VoicePlayImproveHelper(mActivity);
        }

        mVoicePlayHelper.setupItemPlayListener(this);
        mVoicePlayHelper.playItemVoice(position, messageItem);
    }

    /**
     * Handled only for account 0; the call component is created on first use and destroyed in
     * onDestroy.
     */
    @Subscribe(action = "text_message_number_click")
    public void onTextMessageNumberClick(MessageExtra data) {
        L.d(TAG, "onTextMessageNumberClick: %s", data);
        L.d(TAG, "onTextMessageNumberClick: %s", data);
        String number = data.get("number", "");
        int account = data.get("account", 0);
        if (account == 0) {
            if (mCallComponent == null) {
                mCallComponent = new ChatCallComponent(mActivity);
            }
            mCallComponent.showNumberCall(0, number, "", true);
        }
    }

    /**
     * Only links reported for account 0 open the link window.
     */
    @Subscribe(action = "text_message_link_click")
    public void onTextMessageURLLinkClick(MessageExtra data) {
        String url = data.get("url", "");
        int account = data.get("account", 0);
        if (account == 0) {
            showLinkWindow(url);
        }
    }

    /**
     * Meeting links return without showing the dialog; otherwise one URLLinkDialog instance is
     * reused to load each URL.
     */
    private void showLinkWindow(String url) {
        if (Common.isMeetingLink(getActivity(), url)) {
            L.d(TAG, "showLinkWindow: the url is meeting link");
            return;
        }

        if (mLinkWindow == null) {
            mLinkWindow = URLLinkDialog.newInstance();
        }
        mLinkWindow.loadURLLink(getActivity(), url);
        L.d(TAG, "showLinkWindow: ");
    }

    /**
     * Only records that the orientation changed; the scroll adjustment waits for the layout pass
     * in onLayoutChanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mOrientationChanged = true;
        }
    }

    /**
     * After a rotation, the first layout where the bottom shrinks brings the playing voice item
     * back into view; for example, playing position 12 with visible rows 0 to 7 scrolls to 12,
     * while 5 would not scroll.
     */
    private void onLayoutChanged(int bottom, int oldBottom) {
        if (bottom < oldBottom && mOrientationChanged) {
            mOrientationChanged = false;
            // Posting lets the layout manager report visible positions from the new layout.
            mRecyclerView.post(() -> {
                int position = mPlayingVoiceMsgPosition;
                if (position >= 0 && position < mFixedMessageList.size()) {
                    int firstPosition = mMessageLayoutManager.findFirstVisibleItemPosition();
                    int lastPosition = mMessageLayoutManager.findLastVisibleItemPosition();
                    if (position < firstPosition || position > lastPosition) {
                        mRecyclerView.scrollToPosition(position);
                    }
                }
            });
        }
    }

    /**
     * A successful login for account 0 reloads the first page without showing the progress bar.
     */
    @Override
    public void onLoginSuccess(int account, boolean isSuccess) {
        super.onLoginSuccess(account, isSuccess);
        L.d(TAG, "onLoginSuccess account: %d, isSuccess: %b", account, isSuccess);
        if (account == 0 && isSuccess) {
            loadData(0);
        }
    }

    /**
     * Only type 4 messages for this session are handled, and their body is JSON carrying fixMsgId
     * and originFixMsgId.
     */
    @Override
    public void onMessageReceived(int account, HistoryMsg.MessageItem messageItem) {
        super.onMessageReceived(account, messageItem);
        long sessionId = messageItem.getSessionId();
        int msgType = messageItem.getMsgType();
        int msgSubType = messageItem.getMsgSubType();
        L.d(TAG, "onMessageReceived sessionId: %d, msgType: %d, msgSubType: %d",
                sessionId, msgType, msgSubType);
        if (mSessionId != sessionId) {
            return;
        }
        if (4 == msgType) {
            if (27 == msgSubType) {
                long fixMsgId = getFixMsgId(messageItem.getMsgBody());
                long originFixMsgId = getOriginFixMsgId(messageItem.getMsgBody());
                // The new item is fetched asynchronously while the read marker and the replaced
                // origin item are handled right away.
                getNewFixedMessage(fixMsgId);
                checkFixedMessageReadStatus(fixMsgId);
                checkOriginFixedMessage(originFixMsgId);
            }

            if (28 == msgSubType) {
                deleteFixedMessage(getFixMsgId(messageItem.getMsgBody()));
            }

            if (29 == msgSubType) {
                // Redraws every row with the permission payload.
                mFixedMessageAdapter.notifyItemRangeChanged(
                        0,
                        mFixedMessageAdapter.getItemCount(),
                        "notify_fixed_message_permission_changed"
                );
            }
        }
    }

    /**
     * A pause only pauses playback; onStop stops it and resets the helper.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayVoice();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayVoice();
    }

    /**
     * Closes the popup, clears swipe state, unregisters from the bus, dismisses the link dialog,
     * releases the call component and clears the reminder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * Returns the live backing list, so callers see later changes.
     */
    @Override
    public List<? extends HistoryMsg.MessageItem> getMessages() {
        return mFixedMessageList;
    }

    /**
     * Records whether this position is now playing, which is used after rotation, then posts a
     * redraw; when isLayoutChanged is set, all rows are redrawn once and the flag is cleared.
     */
    @Override
    public void onVoiceItemUpdate(int position) {
        if (position < 0 || position >= mFixedMessageList.size()) {
            return;
        }

        if (mFixedMessageList.get(position).getVoiceMsgState().isPlaying) {
            mPlayingVoiceMsgPosition = position;
        } else {
            mPlayingVoiceMsgPosition = -1;
        }
        mRecyclerView.post(() -> {
            if (isLayoutChanged) {
                isLayoutChanged = false;
                mFixedMessageAdapter.notifyItemRangeChanged(0, mFixedMessageList.size());
                return;
            }
            mFixedMessageAdapter.notifyItemChanged(position, "MESSAGE_VOICE_PROGRESS");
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
            mVoicePlayHelper.rest();
        }
    }

    /**
     * Highlights the pressed row by its msgSeq and then opens the menu for that item.
     */
    @Override
    public void onMessageLongClick(View view, int position, String selectedData) {
        FixMsgResult.FixMsgItem item = mFixedMessageList.get(position);
        notifyLongPressItemBackgroundChanged(item.getMsgSeq());
        showMenu(view, item);
    }

    /**
     * The popup is reused, but its click listener is replaced on each show so it acts on the
     * current item: key 1 copies and key 2 asks to unpin.
     */
    private void showMenu(View view, FixMsgResult.FixMsgItem item) {
        if (mMenuPopup == null) {
            mMenuPopup = new MenuPopup(mActivity);
        }

        mMenuPopup.setOnMenuClickListener((v, menuKey) -> {
            L.d(TAG, "onMenuClick: %d", menuKey);
            if (1 == menuKey) {
                copy(item);
            } else if (2 == menuKey) {
                cancelFixedMessage(item);
            }
        });

        // Lets the adapter reset its menu-related state when the popup closes.
        mMenuPopup.setOnDismissListener(
                () -> mFixedMessageAdapter.onOptionMenuDismiss()
        );

        mMenuPopup.showFixMessageMenu(item);
        mMenuPopup.show(view);
    }

    /**
     * A msgSeq of -1 clears the long-press highlight.
     */
    @Override
    public void onMessageDismissMenu() {
        dismissMenuPopup();
        notifyLongPressItemBackgroundChanged(-1);
    }

    /**
     * Stores the sequence in the adapter and redraws every row with the background payload.
     */
    private void notifyLongPressItemBackgroundChanged(long msgSeq) {
        mFixedMessageAdapter.setLongPressMsgSeq(msgSeq);
        mFixedMessageAdapter.notifyItemRangeChanged(
                0,
                mFixedMessageList.size(),
                "notify_saved_message_background"
        );
    }

    /**
     * Only changes visibility while the popup is showing.
     */
    @Override
    public void onMessageHideMenu(boolean hide) {
        if (mMenuPopup != null && mMenuPopup.isShowing()) {
            mMenuPopup.changeVisible(hide);
        }
    }

    private void dismissMenuPopup() {
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
    }

    /**
     * Copies the raw message body as plain text, using the body as the clip label too.
     */
    private void copy(FixMsgResult.FixMsgItem item) {
        String content = item.getMsgBody();
        L.d_debug(TAG, "content: %s", content);
        ClipboardManager cmb = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(content, content);
        cmb.setPrimaryClip(clipData);
        Toast.makeText(mActivity, getString(R.string.chat_copy_successfully), Toast.LENGTH_SHORT).show();
    }

    private void showNewFixedMessageReminder() {
        L.d(TAG, "showNewFixedMessageReminder: %d", mNewFixedMessageList.size());
        // The reminder is visible exactly while mNewFixedMessageList has items.
        boolean isVisible = !mNewFixedMessageList.isEmpty();
        mNewMessageTv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void hideNewFixedMessageReminder() {
        L.d(TAG, "hideNewFixedMessageReminder: ");
        mNewMessageTv.setVisibility(View.GONE);
        // Clearing the pending list keeps it in step with the hidden reminder.
        mNewFixedMessageList.clear();
    }

    /**
     * Searches from the end and removes the first match, notifying before the removal at the same
     * index; the removed item is also taken out of the pending list so the reminder can hide.
     */
    private void deleteFixedMessage(long fixMsgId) {
        L.d(TAG, "deleteFixedMessage: %d", fixMsgId);
        FixMsgResult.FixMsgItem messageItem = null;
        for (int index = mFixedMessageList.size() - 1; index >= 0; index--) {
            FixMsgResult.FixMsgItem fixMsgItem = mFixedMessageList.get(index);
            if (fixMsgItem.getFixMsgId() == fixMsgId) {
                mFixedMessageAdapter.notifyItemRemoved(index);
                messageItem = mFixedMessageList.remove(index);
                break;
            }
        }

        if (messageItem != null) {
            mNewFixedMessageList.remove(messageItem);
            showNewFixedMessageReminder();
        }
        // Every remaining row is rebound, even when no id matched.
        mFixedMessageAdapter.notifyItemRangeChanged(0, mFixedMessageAdapter.getItemCount());
        showNoData(mFixedMessageList);
    }

    /**
     * A null result is ignored; the list is only changed in addNewFixedMessage.
     */
    private void getNewFixedMessage(long fixMsgId) {
        MessageFixedTask.newTask().getFixedMessage(mActivity, mSessionId, fixMsgId, result -> {
            if (result != null) {
                L.d(TAG, "getNewFixedMessage: %d", result.size());
                addNewFixedMessage(result);
            }
        });
    }

    /**
     * Items are prepared the same way as in textMessageSpannable, then inserted at the top.
     */
    private void addNewFixedMessage(List<FixMsgResult.FixMsgItem> list) {
        new BackgroundTask.Builder<List<FixMsgResult.FixMsgItem>, List<FixMsgResult.FixMsgItem>>()
                .with(mActivity)
                .taskParameter(list)
                .taskRunnable((items) -> {
                    for (FixMsgResult.FixMsgItem item : items) {
                        item.setSessionId(mSessionId);
                        int msgType = item.getMsgType();
                        if (2 == msgType ||
                                3 == msgType
                                || 8 == msgType
                        ) {
                            FileMsgUtils.handleFileMsg(mActivity, 0, item);
                        }
                        if(!TextUtils.isEmpty(item.getUrlBrief())){
                            item.setURLLinks(ChatHelper.getURLLinks(item.getUrlBrief()));
                        }
                        TextMessageSpannableHelper.textMsgSpannable(mActivity, 0, item, newTextSpanned());
                        MessageHelper.fixedMessageUserNameEllipsis(mActivity, item, getMaxTextWidth(), getTextPaint());

                    }
                    return items;
                }).taskCallback((items) -> {
            L.d(TAG, "addNewFixedMessage onPostExecute: ");
            // Read before inserting, so it tells whether the user was already scrolled away from
            // the top; for example, at the top the view jumps to row 0, and otherwise the items
            // are recorded and the reminder is shown.
            boolean canScrollUp = mRecyclerView.canScrollVertically(-1);
            L.d(TAG, "addNewFixedMessage scroll vertically: %b", canScrollUp);
            mFixedMessageList.addAll(0, items);
            mFixedMessageAdapter.notifyItemRangeInserted(0, items.size());
            // All rows are rebound after the insert, not only the new ones.
            mFixedMessageAdapter.notifyItemRangeChanged(0, mFixedMessageList.size());

            if (canScrollUp) {
                mNewFixedMessageList.addAll(items);
                showNewFixedMessageReminder();
            } else {
                smoothScrollToTop();
            }
            showNoData(mFixedMessageList);
        }).build().execute();
    }

    /**
     * Synchronized because background tasks call it; one instance is created with factory type 1
     * and has at-user read labels, clicks and highlighting turned off.
     */
    private synchronized TextSpanned newTextSpanned() {
        if (mTextSpanned == null) {
            mTextSpanned = TextSpannedFactory.newFactory().newSpanned(1);
            mTextSpanned.getAtUserStyle().setReadLabel(false);
            mTextSpanned.getAtUserStyle().setClickable(false);
            mTextSpanned.getAtUserStyle().setHighlight(false);
        }
        return mTextSpanned;
    }

    /**
     * optLong returns 0 when the key is missing or not a number, and 0 is skipped by
     * checkOriginFixedMessage.
     */
    private long getFixMsgId(String body) {
        JSONObject jsonObject = GsonUtil.json(body);
        return jsonObject.optLong("fixMsgId", 0);
    }

    private long getOriginFixMsgId(String body) {
        JSONObject jsonObject = GsonUtil.json(body);
        return jsonObject.optLong("originFixMsgId", 0);
    }

    /**
     * Jumps to row 0 with zero offset without animation and then clears the reminder.
     */
    private void smoothScrollToTop() {
        L.d(TAG, "smoothScrollToTop: ");
        mMessageLayoutManager.scrollToPositionWithOffset(0, 0);
        hideNewFixedMessageReminder();
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The progress bar's visibility serves as the flag for whether the current load was started
     * with a loading view.
     */
    private boolean isShowLoading() {
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses 0 as the read marker when the session is not cached, and sends a read only for a larger
     * id; for example, a marker of 40 with id 45 sends it, while 45 with 45 does not.
     */
    private void checkFixedMessageReadStatus(long fixMsgId) {
        long readFixMsgId = 0;
        IMSession session = SessionCache.newCache().getSession(mSessionId);
        if (session != null) {
            readFixMsgId = session.getReadFixMsgId();
        }
        L.d(TAG, "checkFixedMessageReadStatus fixMsgId: %d, readFixMsgId: %d", fixMsgId, readFixMsgId);
        if (readFixMsgId < fixMsgId) {
            MessageFixedTask.newTask().readFixedMessage(mActivity, mSessionId, fixMsgId);
        }
    }

    /**
     * Ids of 0 or less are skipped; otherwise the first matching item is removed and every row is
     * rebound.
     */
    private void checkOriginFixedMessage(long originFixMsgId) {
        L.d(TAG, "checkOriginFixedMessage: %d", originFixMsgId);
        if (originFixMsgId > 0) {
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
