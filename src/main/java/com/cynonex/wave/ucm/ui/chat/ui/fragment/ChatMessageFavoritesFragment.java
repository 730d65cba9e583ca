/*
 * Shows the account's favorited chat messages in a paged, pull-to-refresh list and handles what
 * the user does with them: opening or downloading files, viewing images, playing and seeking voice
 * items, copying, forwarding, unfavoriting, and jumping to the original chat. Pages are fetched by
 * favorite id and prepared on a background task, which resolves file info, URL links, text spans
 * and collapse state. The prepare callback then appends the page, or inserts newly added favorites
 * at the top, and a refresh clears the old rows in that same callback. mFavoriteItemList is the
 * list handed to the adapter, so list changes are paired with adapter notify calls. Download
 * progress, removal pushes and link or number taps arrive through base-class callbacks and
 * MessageBus events, so the bus is registered in onViewCreated and unregistered in onDestroy.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.DeleteMsgFavoritePush;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.FileMsgUtils;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatFileFavOperateListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatImageFavClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageLongClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceFavMsgSeekChangeListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceFavPlayListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemChildClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.voice.OnVoiceItemPlayListener;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.model.MessageBus;
import com.cynonex.wave.ucm.ui.chat.model.MessageEvent;
import com.cynonex.wave.ucm.ui.chat.model.OnMessageEventListener;
import com.cynonex.wave.ucm.ui.chat.span.AtUserClickableSpan;
import com.cynonex.wave.ucm.ui.chat.span.AtUserReadSpan;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageFavoriteTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatMessageFavoriteAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatCallComponent;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.MenuPopup;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.URLLinkDialog;
import com.cynonex.wave.ucm.ui.chat.ui.swipe.SwipeLayoutManger;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.VoicePlayImproveHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 收藏消息界面
 */
public class ChatMessageFavoritesFragment extends ChatBaseFragment
        implements OnChatImageFavClickListener,
        OnChatFileFavOperateListener, OnMessageEventListener, OnChatVoiceFavPlayListener,
        OnVoiceItemPlayListener, OnItemClickListener, OnChatVoiceFavMsgSeekChangeListener,
        OnChatMessageLongClickListener, OnItemChildClickListener<MsgFavoriteList.MsgFavoriteItem> {

    /**
     * Passed to ChatForwardActivity.start from the long-press menu and matched in onActivityResult
     * to show the forwarded toast.
     */
    public static final int REQUEST_FORWARD_CODE = 10003;
    public static final String TAG = "ChatMessageFavoritesFragment";

    View mLoadFailedLayout;
    TextView mNoMessagesTv;
    ProgressBar mProgressBar;
    RecyclerView mRecyclerView;
    SmartRefreshLayout mSmartRefreshLayout;

    ChatCallComponent mCallComponent;

    /**
     * Orientation last seen: findView records it, and onConfigurationChanged compares against it
     * to decide whether to set mOrientationChanged.
     */
    int mOrientation;
    /**
     * When true, the next voice update refreshes every row instead of one, then resets it to
     * false.
     */
    boolean isLayoutChanged;
    ChatMessageFavoriteAdapter mFavAdapter; // 适配器
    LinearLayoutManager mMessageLayoutManager;
    /**
     * Created in setupRecyclerView and shared with the adapter. A refresh clears it, load-more
     * appends to it, and pushed favorites go in at index 0.
     */
    List<MsgFavoriteList.MsgFavoriteItem> mFavoriteItemList; // 消息数据集合

    /**
     * Computed once in setup from the screen width minus 125dp, so it is not recomputed after
     * rotation.
     */
    int mMaxTextWidth; // 文本消息的最大宽度，决定是否展开的依据
    TextPaint mTextPaint; // 文本宽度计算画笔

    MenuPopup mMenuPopup;
    URLLinkDialog mLinkWindow;
    /**
     * Set by loadData, true when favoriteId is 0. The async callbacks read it to choose
     * finishRefresh or finishLoadMore and to decide whether to clear the list, and the prepare
     * callback resets it once the clear is done.
     */
    boolean isRefresh; // 加载数据时，是否是刷新
    /**
     * Set only when the orientation really changes, and consumed by onLayoutChanged on the next
     * layout where the bottom edge shrinks.
     */
    boolean mOrientationChanged; // 横竖屏切换
    /**
     * -1 means no item is playing. Kept in step by onVoiceItemUpdate so the playing row can be
     * scrolled back into view after rotation.
     */
    int mPlayingVoiceMsgPosition = -1; // 当前播放语音消息的 position
    /**
     * Created lazily on the first onPlay. Pause, stop and seek do nothing while it is still null.
     */
    VoicePlayImproveHelper mVoicePlayHelper;

    // 已发起下载的文件任务参数
    Set<FileParameter> mChatFileParameterSet = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chat_message_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup only needs mActivity. findView must run before setupRecyclerView and
        // setupSmartRefreshLayout, which use the views it looks up, and setupRecyclerView also
        // starts the first page load.
        setup();
        findView(view);
        setupRecyclerView();
        setupSmartRefreshLayout();
        MessageBus.getDefault().register(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.d_debug(TAG, "onHiddenChanged: ");
        // Runs only while attached. Becoming visible reloads from the first page, which replaces
        // the list in the prepare callback; hiding pauses any playing voice.
        if (isAdded()) {
            if (!hidden) {
                loadData(0);
            } else {
                pausePlayVoice();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayVoice(); // 语音消息暂停
    }

    private void setup() {
        // The text width limit used for collapse measuring leaves 125dp for the rest of the row.
        mMaxTextWidth = ScreenUtils.getScreenWidth(mActivity) - Common.dip2px(mActivity, 125.0F);
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(mActivity.getResources().getDimension(R.dimen.text_size_15));
    }

    private void findView(View view) {
        // Baseline orientation; without it the first configuration change could not be told apart
        // from a rotation.
        mOrientation = getResources().getConfiguration().orientation;

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);

        mProgressBar = view.findViewById(R.id.progressBar);
        mNoMessagesTv = view.findViewById(R.id.tv_no_messages);
        mLoadFailedLayout = view.findViewById(R.id.layout_load_failed);

        // The progress bar is shown first so that loadData's callback sees isShowLoading(), hides
        // the bar again and toggles the load-failed layout from the result.
        view.findViewById(R.id.btn_reload).setOnClickListener(v -> {
            showLoading();
            loadData(0);
        });
    }

    private void setupRecyclerView() {
        // item间的分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, RecyclerView.VERTICAL);
        // getDrawable may return null; in that case the decoration keeps its default divider.
        // Otherwise the bounds are set from the drawable's intrinsic size.
        Drawable messageDecoration = ActivityCompat.getDrawable(
                mActivity, R.drawable.chat_fixed_message_decoration);
        if (messageDecoration != null) {
            messageDecoration.setBounds(0, 0, messageDecoration.getIntrinsicWidth(), messageDecoration.getIntrinsicHeight());
            dividerItemDecoration.setDrawable(messageDecoration);
        }

        // Must exist before the adapter is built and before the load-more listener reads it.
        mFavoriteItemList = new ArrayList<>();
        // 消息列表
        mMessageLayoutManager = new LinearLayoutManager(mActivity);
        mMessageLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mMessageLayoutManager);
        // With no item animator, the frequent payload notifies for download and voice progress
        // redraw rows in place without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // 消息适配器
        mFavAdapter = new ChatMessageFavoriteAdapter(mActivity, mFavoriteItemList);
        mFavAdapter.setAccountUser(true);
        mFavAdapter.setOnImageClickListener(this);
        mFavAdapter.setOnChatFileOperateListener(this);
        mFavAdapter.setOnItemClickListener(this); // 合并转发列表条目点击
        mFavAdapter.setOnChatMessageLongClickListener(this);
        mFavAdapter.setOnChatVoiceSeekChangeListener(this);
        mFavAdapter.setOnChatVoicePlayListener(this);
        mFavAdapter.setOnItemChildClickListener(this);
        mRecyclerView.setAdapter(mFavAdapter);

        // 布局变化监听
        mRecyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            onLayoutChanged(bottom, oldBottom);
        });

        // The initial load shows the progress bar so its callback can hide it and show the
        // load-failed layout on failure.
        showLoading();
        loadData(0);
    }

    private void setupSmartRefreshLayout() {
        // Pull-to-refresh asks for the first page, id 0, which the prepare callback treats as a
        // full replace.
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> loadData(0));
        // Load-more passes the last row's favoriteId as the paging cursor. With an empty list
        // there is no cursor, so the footer is finished at once instead of spinning.
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            if (!mFavoriteItemList.isEmpty()) {
                loadData(mFavoriteItemList.get(mFavoriteItemList.size() - 1).getFavoriteId());
            } else {
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(long favoriteId) {
        // 0 means the first page (a refresh); any other value is the favoriteId of the last shown
        // row to page after.
        isRefresh = favoriteId == 0;
        MessageFavoriteTask.newTask().getMessageFavorite(
                mActivity, favoriteId, (success, items) -> {
            L.d(TAG, "onMessageFavoriteList success: %b, items size: %d", success, items.size());
            // The result toggles the load-failed layout only while the progress bar is showing,
            // meaning the first load or the reload button. A failed pull-refresh or load-more only
            // ends its spinner.
            if (isShowLoading()) {
                dismissLoading();
                showLoadFailed(success);
            }

            // On success the list is not touched here: the prepare callback clears, appends and
            // ends the spinner after the background work.
            if (success) {
                textMessageSpannable(items, false);
            } else {
                if (isRefresh) {
                    mSmartRefreshLayout.finishRefresh();
                } else {
                    mSmartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Prepares items on a background task, then merges them into the list on the callback. isAdd
     * is true for pushed favorites inserted at the top and false for loaded pages.
     */
    private void textMessageSpannable(List<MsgFavoriteList.MsgFavoriteItem> items, boolean isAdd) {
        BackgroundTask.Builder<List<MsgFavoriteList.MsgFavoriteItem>, List<MsgFavoriteList.MsgFavoriteItem>> builder = new BackgroundTask.Builder<>();
        BackgroundTask.Builder<List<MsgFavoriteList.MsgFavoriteItem>, List<MsgFavoriteList.MsgFavoriteItem>> helper = builder
                .with(mActivity)
                .taskParameter(items)
                .taskRunnable((List<MsgFavoriteList.MsgFavoriteItem> arg) -> {
                    // Items are changed in place and the same list is returned to the callback.
                    for (MsgFavoriteList.MsgFavoriteItem item : arg) {
                        int msgType = item.getMsgType();
                        // 文件类消息先处理，以免被渲染成 url link
                        if (2 == msgType
                                || 3 == msgType
                                || 8 == msgType) {
                            // Uses account 0, as do the other file and task calls in this class.
                            FileMsgUtils.handleFileMsg(mActivity, 0, item);
                        }

                        // Links are taken from the item's URL brief only when one is present.
                        if (!TextUtils.isEmpty(item.getUrlBrief())) {
                            item.setURLLinks(ChatHelper.getURLLinks(item.getUrlBrief()));
                        }

                        // Builds the display spans in favorite mode for account 0 after the file
                        // handling above.
                        TextMessageSpannableHelper.textMsgSpannable(mActivity, 0,
                                item, TextSpannedFactory.newFactory().newSpanned(1).setFavMessage(true));

                        // Only types 1 and 17 get a collapse state, measured against mMaxTextWidth
                        // with mTextPaint so long text can start collapsed.
                        if (1 == msgType || 17 == msgType) {
                            MessageHelper.favMessageCollapse(item, mMaxTextWidth, mTextPaint);
                        }
                    }
                    return arg;
                }).taskCallback(arg -> {
                    // Only a loaded first page clears the list. The removed range uses the size
                    // read before clear(): with 20 rows shown, rows 0..19 are removed, and the new
                    // page is then appended at position 0.
                    if (!isAdd && isRefresh) {
                        isRefresh = false;
                        mFavAdapter.notifyItemRangeRemoved(0, mFavoriteItemList.size());
                        mFavoriteItemList.clear();
                        mSmartRefreshLayout.finishRefresh();
                    } else {
                        mSmartRefreshLayout.finishLoadMore();
                    }

                    if (isAdd) {
                        mFavoriteItemList.addAll(0, arg);
                        mFavAdapter.notifyItemRangeInserted(0, arg.size());
                    } else {
                        // The start position is taken before addAll: with 20 rows and a page of
                        // 10, rows 20..29 are reported as inserted.
                        int position = mFavoriteItemList.size();
                        mFavoriteItemList.addAll(arg);
                        mFavAdapter.notifyItemRangeInserted(position, arg.size());
                    }

                    // The empty hint follows the merged list, so a refresh that returns no items
                    // shows it.
                    showNoData(mFavoriteItemList);
                });
        helper.build().execute();
    }

    /**
     * 预加载文本消息中的链接
     */
    @Deprecated
    private void textMessageLinkPreload(List<MsgFavoriteList.MsgFavoriteItem> items) {
        // The callback looks the item up again, since the list may have changed meanwhile. Only a
        // row still present gets the URL payload refresh.
        MessageHelper.preloadFavoriteTextMessageLinks(mActivity, items, item -> {
            int index = mFavoriteItemList.indexOf(item);
            if (index >= 0 && index < mFavoriteItemList.size()) {
                mFavAdapter.notifyItemChanged(index, "notify_text_message_url");
            }
            L.d_debug(TAG, "textMessageLinkPreload index: %d", index);
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        L.d(TAG, "onStop: ");
        // onPause only pauses, while onStop also stops and resets the helper, so playback does not
        // resume where it left off.
        stopPlayVoice(); // 语音消息停止
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG, "onDestroy: ");
        // Clears swipe state kept for the hosting activity.
        SwipeLayoutManger.newInstance().clear(getActivity());
        // Matches the registration in onViewCreated, so no more bus events reach this fragment.
        MessageBus.getDefault().unregister(this);

        if (mLinkWindow != null && mLinkWindow.isShowing()) {
            mLinkWindow.dismiss();
        }

        // The call component is created lazily in onEvent; destroying and nulling it here lets a
        // later event build a fresh one.
        if (mCallComponent != null) {
            mCallComponent.destroy();
            mCallComponent = null;
        }

        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
    }

    @Override
    public void onImageClick(MsgFavoriteList.MsgFavoriteItem item) {
        L.d(TAG, "onImageClick: ");
        String path = item.getFilePath();
        // The image counts as present only if the path is non-empty and names a regular file.
        boolean exist = !TextUtils.isEmpty(path) && new File(path).isFile();
        // 文件不存在，首先先下载
        if (!exist) {
            // The download result comes later through onFileTaskStatusUpdate, which opens the
            // viewer itself on SUCCESS when the file type is 3.
            downloadFile(item);
        } else {
            showBigImage(ChatImageViewerData.createForFavorite(0, item));
        }
    }

    @Override
    public void onChatFile(int action, int position, MsgFavoriteList.MsgFavoriteItem item) {
        L.d(TAG, "onChatFile: %d", action);
        String path = item.getFilePath();
        if (action == 2) {
            L.i(TAG, "onChatFile: path: %s", path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(mActivity, R.string.message_file_path_error, Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(path);
                // If the file is gone, the stored path is cleared on each matching list entry (by
                // equals) so the entry no longer points at it, and the user is told.
                if (file.isFile() && file.length() >= 0) {
                    FileUtil.openFileNew(path, mActivity);
                } else {
                    for (HistoryMsg.MessageItem msgItem : mFavoriteItemList) {
                        if (msgItem.equals(item)) {
                            msgItem.setFilePath("");
                        }
                    }
                    Toast.makeText(mActivity, R.string.message_file_not_find, Toast.LENGTH_SHORT).show();
                    L.i(TAG, "onChatFile: path not exist: %s", path);
                }
            }
        } else if (action == 1) {
            downloadFile(item);
        } else if (action == 3) {
            // The cancel outcome comes back as a CANCELED status in onFileTaskStatusUpdate, which
            // marks the row.
            FileTaskHelper.getInstance().cancelTask(0, item);
        }
    }

    /**
     * 文件下载任务状态更新，同步到对应的收藏消息
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter parameter) {
        super.onFileTaskStatusUpdate(parameter);
        // Only tasks for account 0 belong to this list.
        if (parameter.getAccount() != 0) {
            return;
        }
        // Only non-progress statuses are logged at info level; progress ticks go to the debug log
        // below.
        if (parameter.getStatus() != DownloadStatus.ON_GOING) {
            IMLog.i(TAG, "onFileTaskStatusUpdate: " + parameter);
        }
        DownloadStatus status = parameter.getStatus();
        L.d_debug(TAG, "onFileTaskStatusUpdate: " + status);
        // Every item is checked, since more than one favorite can match the same session and file
        // id, and each match is updated.
        for (int index = 0; index < mFavoriteItemList.size(); index++) {
            MsgFavoriteList.MsgFavoriteItem item = mFavoriteItemList.get(index);
            if (isRunningTask(parameter, item)) {
                // The task states set here are 1 for running, 3 for canceled, 2 for failed and 0
                // for finished.
                if (DownloadStatus.ON_GOING == status) {
                    item.setTaskState(1);
                    item.setFileProgress(parameter.getProgress());
                    notifyAdapterItemChanged(index, "notify_chat_file_download_status");
                    // Progress updates both the status and progress parts of the row.
                    notifyAdapterItemChanged(index, "notify_chat_file_download_progress");
                } else if (DownloadStatus.CANCELED == status) {
                    item.setTaskState(3);
                    notifyAdapterItemChanged(index, "notify_chat_file_download_status");
                } else if (DownloadStatus.FAILED == status) {
                    item.setTaskState(2);
                    notifyAdapterItemChanged(index, "notify_chat_file_download_status");
                } else if (DownloadStatus.SUCCESS == status) {
                    // On success, file type 3 opens the viewer tagged with the favorite id, file
                    // type 2 shows a toast with the saved path, and other types only update the
                    // row.
                    if (parameter.getFileType() == 3) {
                        ChatImageViewerData data = ChatImageViewerData.create(parameter);
                        data.setFavoriteMsgId(item.getFavoriteId());
                        showBigImage(data);
                    } else if (parameter.getFileType() == 2) {
                        Toast.makeText(mActivity,
                                        getResources().getString(R.string.message_file_download_success_hint)
                                                + parameter.getFilePath(), Toast.LENGTH_SHORT)
                                .show();
                    }
                    // Storing the path lets the next tap open the file directly instead of
                    // downloading it again.
                    item.setFilePath(parameter.getFilePath());
                    item.setTaskState(0);
                    notifyAdapterItemChanged(index, "notify_chat_file_download_status");
                }
            }
        }

        // The parameter stays in the set only while IDLE or ON_GOING. This runs even when no row
        // matched.
        if (status != DownloadStatus.IDLE && status != DownloadStatus.ON_GOING) {
            mChatFileParameterSet.remove(parameter);
        }
    }

    private void notifyAdapterItemChanged(int position, String payload) {
        // RecyclerView throws IllegalStateException if notified during a layout pass, so the
        // notify is skipped then. The item's fields are already updated and show on its next bind.
        if (!mRecyclerView.isComputingLayout()) {
            mFavAdapter.notifyItemChanged(position, payload);
        }
    }

    /**
     * 确定是否是下载任务
     */
    private boolean isRunningTask(FileParameter parameter, MsgFavoriteList.MsgFavoriteItem item) {
        // The session id is the entity's URL session id when positive, otherwise the item's own
        // session id. Without a file entity, both ids are 0, so only a task with session 0 and
        // file 0 matches.
        FileMessageEntity entity = MessageBodyUtil.getFile(item);
        long sessionId = entity == null ? 0 : (entity.getUrlSessionId() > 0 ? entity.getUrlSessionId() : item.getSessionId());
        long fileId = entity == null ? 0 : entity.getFileId();
        return parameter.getSessionId() == sessionId && parameter.getFileId() == fileId;
    }

    /**
     * 下载文件
     */
    private synchronized void downloadFile(MsgFavoriteList.MsgFavoriteItem item) {
        // 根据消息获取对应下载参数。
        FileParameter parameter = FileParameterFactory.getDownloadInChatFav(mActivity, 0, item);
        FileTaskHelper.getInstance().downloadFile(mActivity, parameter);
        mChatFileParameterSet.add(parameter);
    }

    /**
     * 展示大图界面
     */
    private void showBigImage(ChatImageViewerData data) {
        IMLog.i(TAG, "showImg: data: " + data);
        if (data == null) {
            return;
        }

        // Opens the viewer only when one is not already alive, so a tap and a later download
        // SUCCESS do not stack two viewers. Forwarding is enabled for favorite images.
        if (!ActivityUtils.isAlive(mActivity, ChatImageViewerActivity.class)) {
            data.setShowForward(true);
            ChatImageViewerActivity.showFavoriteImg(mActivity, data);
        }
    }

    @Override
    public void onEvent(MessageEvent event) {
        // A number tap is handled only when its extra says it came from HomeActivity, and opens
        // the call chooser for account 0.
        if ("text_message_number_click".equals(event.getAction())) {
            String from = (String) event.getExtra().get("from");
            String number = (String) event.getObj();
            L.d(TAG, "onEvent from: %s", from);
            if ("HomeActivity".equals(from)) {
                if (mCallComponent == null) {
                    mCallComponent = new ChatCallComponent(mActivity);
                }
                mCallComponent.showNumberCall(0, number, "", true);
            }
        }

        // A link tap is handled only when it came from ChatMessageFavoriteActivity.
        if ("text_message_link_click".equals(event.getAction())) {
            String from = (String) event.getExtra().get("from");
            String link = (String) event.getObj();
            L.d(TAG, "onEvent from: %s", from);
            if ("ChatMessageFavoriteActivity".equals(from)) {
                showLinkWindow(link);
            }
        }
    }

    private void showLinkWindow(String link) {
        // Meeting links are not shown in the link dialog; this method returns early for them.
        if (Common.isMeetingLink(getActivity(), link)) {
            L.d(TAG, "showLinkWindow: the url is meeting link");
            return;
        }

        // One dialog instance is reused for every link and dismissed in onDestroy.
        if (mLinkWindow == null) {
            mLinkWindow = URLLinkDialog.newInstance();
        }
        mLinkWindow.loadURLLink(getActivity(), link);
        L.d(TAG, "showLinkWindow: ");
    }

    /**
     * 语音消息：播放
     */
    @Override
    public void onPlay(int position, MsgFavoriteList.MsgFavoriteItem item) {
        // The helper reports back through this fragment's OnVoiceItemPlayListener methods and
        // reads rows through getMessages.
        if (mVoicePlayHelper == null) {
            mVoicePlayHelper = new VoicePlayImproveHelper(mActivity);
            mVoicePlayHelper.setupItemPlayListener(this);
        }
        mVoicePlayHelper.playItemVoice(position, item);
    }

    @Override
    public List<MsgFavoriteList.MsgFavoriteItem> getMessages() {
        // Returns the live list itself, so positions the helper uses line up with the adapter
        // rows.
        return mFavoriteItemList;
    }

    /**
     * 单条语音播放状态、播放进度回调
     */
    @Override
    public void onVoiceItemUpdate(int position) {
        // Positions outside the current list (for example after rows were removed) are ignored.
        if (position < 0 || position >= mFavoriteItemList.size()) {
            return;
        }

        // 记录正在播放语音消息的 position，屏幕旋转后滚动定位要用
        MsgFavoriteList.MsgFavoriteItem item = mFavoriteItemList.get(position);
        if (item.getVoiceMsgState().isPlaying) {
            mPlayingVoiceMsgPosition = position;
        } else {
            mPlayingVoiceMsgPosition = -1;
        }

        // Posting defers the notify until the RecyclerView is free to take it.
        mRecyclerView.post(() -> {
            if (isLayoutChanged) {
                // 布局变化后刷新全部条目
                isLayoutChanged = false;
                mFavAdapter.notifyItemRangeChanged(0, mFavoriteItemList.size());
            } else {
                // 只刷新语音进度
                mFavAdapter.notifyItemChanged(position, "MESSAGE_VOICE_PROGRESS");
            }
        });
    }

    @Override
    public void onUpdateFreeSelectTextView(TextView textView, View itemView) {}

    @Override
    public void onLoginSuccess(int account, boolean success) {
        super.onLoginSuccess(account, success);
        L.d(TAG, "onLoginSuccess account: %d, success: %b", account, success);
        // A successful login for account 0 reloads the first page, replacing the list.
        if (account == 0 && success) {
            loadData(0);
        }
    }

    @Override
    public void onFavMessageCancel(int account, DeleteMsgFavoritePush data) {
        super.onFavMessageCancel(account, data);
        // 取消收藏后，列表中移除对应消息
        if (data != null) {
            // Each id is looked up again after earlier removals, so shifted indices stay correct.
            // After a removal, the remaining rows are rebound because their positions changed.
            for (Long favoriteId : data.getFavoriteIds()) {
                int index = findFavMsg(favoriteId);
                L.d_debug(TAG, "onFavMessageCancel: %d", index);
                if (index >= 0 && index < mFavoriteItemList.size()) {
                    mFavoriteItemList.remove(index);
                    mFavAdapter.notifyItemRemoved(index);
                    mFavAdapter.notifyItemRangeChanged(0, mFavoriteItemList.size());
                }
            }
            // The empty hint is updated once after all removals.
            showNoData(mFavoriteItemList);
        }
    }

    @Override
    public void onFavMessageAdd(int account, AddMsgFavorite data) {
        L.d(TAG, "onFavMessageAdd: %s", data.getType());
        // Added favorites are prepared the same way as a loaded page and inserted at the top. A
        // pending refresh is left to clear the list in its own callback.
        if (account == 0) {
            textMessageSpannable(data.getMsg(), true);
        }
    }

    private void showNoData(List<MsgFavoriteList.MsgFavoriteItem> data) {
        // The hint is visible exactly when the list is empty.
        mNoMessagesTv.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showLoadFailed(boolean success) {
        mLoadFailedLayout.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    private boolean isShowLoading() {
        // Doubles as the "first or reload load pending" flag checked in loadData's callback.
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Linear scan returning the first row with this favoriteId, or -1 if none matches.
     */
    private int findFavMsg(long favoriteId) {
        for (int i = 0; i < mFavoriteItemList.size(); i++) {
            MsgFavoriteList.MsgFavoriteItem item = mFavoriteItemList.get(i);
            if (favoriteId == item.getFavoriteId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 取消收藏消息
     */
    private void cancelFavoriteMessage(MsgFavoriteList.MsgFavoriteItem item) {
        // No callback is given, so the row is not removed here; onFavMessageCancel removes rows
        // when a cancel push arrives.
        MessageFavoriteTask.newTask().cancelMessageFavorite(mActivity, item.getFavoriteId(), null);
    }

    /**
     * 定位到历史会话消息
     */
    private void checkFavoriteMsgToChat(MsgFavoriteList.MsgFavoriteItem item) {
        // Voice is paused before the jump so playback does not continue once the history view
        // takes over.
        pausePlayVoice(); // 语音消息暂停
        MessageEvent event = new MessageEvent("view_fav_message_to_history");
        event.setObj(item);
        MessageBus.getDefault().post(event);
    }

    /**
     * item单击，用于合并消息详情点击处理
     */
    @Override
    public void onItemClick(View view, int position) {
        MsgFavoriteList.MsgFavoriteItem item = mFavoriteItemList.get(position);
        // Only type 5 rows post the detail event; clicks on other types do nothing here.
        if (5 == item.getMsgType()) {
            MessageEvent event = new MessageEvent("view_fav_merged_message_detail");
            event.setObj(item);
            MessageBus.getDefault().post(event);
        }
    }

    /**
     * 屏幕方向变化时做标记
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change sets the flag; other configuration changes leave it
        // alone.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mOrientationChanged = true;
        }
    }

    private void onLayoutChanged(int viewBottom, int oldViewBottom) {
        // 布局改变导致边界改变，且屏幕已旋转，滚动到播放条目位置
        if (viewBottom < oldViewBottom && mOrientationChanged) {
            mOrientationChanged = false;
            mRecyclerView.post(() -> {
                if (mPlayingVoiceMsgPosition >= 0 && mPlayingVoiceMsgPosition < mFavoriteItemList.size()) {
                    // 播放条目在可见范围内时不需要滚动
                    int first = mMessageLayoutManager.findFirstVisibleItemPosition();
                    int last = mMessageLayoutManager.findLastVisibleItemPosition();
                    // Inclusive range check: with rows 3..9 visible and row 5 playing, no scroll
                    // happens.
                    if (mPlayingVoiceMsgPosition >= first && mPlayingVoiceMsgPosition <= last) {
                        return;
                    }
                    mRecyclerView.scrollToPosition(mPlayingVoiceMsgPosition);
                }
            });
        }
    }

    /**
     * 语音消息拖动
     */
    @Override
    public void onSeek(int position, MsgFavoriteList.MsgFavoriteItem item, int progress) {
        // Seeking does nothing until something has been played and the helper exists.
        if (mVoicePlayHelper != null) {
            mVoicePlayHelper.seekTo(position, progress, item);
        }
    }

    @Override
    public void onDurationChanged(int position, int progress) {
        if (position < 0 || position >= mFavoriteItemList.size()) {
            return;
        }

        // The state is created on demand so the progress can be stored for rows that have not
        // played yet.
        if (mFavoriteItemList.get(position).getVoiceMsgState() == null) {
            mFavoriteItemList.get(position).setVoiceMsgState(new VoiceMsgState());
        }
        mFavoriteItemList.get(position).getVoiceMsgState().progress = progress;
        mRecyclerView.post(() -> {
            mFavAdapter.notifyItemChanged(position, "MESSAGE_VOICE_DURATION");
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
            // After stop the helper is also reset, so the next play starts from a clean state.
            mVoicePlayHelper.rest();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_FORWARD_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            // 转发成功提示
            Toast.makeText(mActivity, mActivity.getString(R.string.chat_forwarded), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessageLongClick(View v, int position, String conversationId) {
        L.d(TAG, "onMessageLongClick: ");
        // The position comes from the adapter and is read straight from the shared list.
        showLongPressMenu(v, mFavoriteItemList.get(position));
    }

    private void showLongPressMenu(View v, MsgFavoriteList.MsgFavoriteItem item) {
        if (mMenuPopup == null) {
            mMenuPopup = new MenuPopup(mActivity);
        }
        // The listener is set again on each show because the popup is reused and must act on the
        // item just pressed. Menu id 1 copies, 4 forwards and 3 unfavorites.
        mMenuPopup.setOnMenuClickListener((view, menuId) -> {
            if (1 == menuId) {
                copy();
            } else if (4 == menuId) {
                ChatForwardActivity.start(mActivity, item.getMsgBody(),
                        REQUEST_FORWARD_CODE, item, item.getFavoriteId());
            } else if (3 == menuId) {
                cancelFavoriteMessage(item);
            }
        });
        // Lets the adapter clear its own menu or selection state once the popup closes.
        mMenuPopup.setOnDismissListener(() -> {
            mFavAdapter.onOptionMenuDismiss();
        });
        // The menu entries are set for this item before the popup is shown at the pressed view.
        mMenuPopup.showFavMessageMenu(item);
        mMenuPopup.show(v);
    }

    @Override
    public void onMessageDismissMenu() {
        L.d(TAG, "onMessageDismissMenu: ");
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
    }

    @Override
    public void onMessageHideMenu(boolean hidden) {
        L.d(TAG, "onMessageHideMenu: ");
        if (mMenuPopup != null) {
            mMenuPopup.changeVisible(hidden);
        }
    }

    @Override
    public void onSelectChanged(boolean canCopy, String copyContent) {
        // 自由选择消息文本回调
        L.d(TAG, "onSelectChanged: ");
    }

    /**
     * 消息 item 内部点击事件
     */
    @Override
    public void onChildClick(View view, MsgFavoriteList.MsgFavoriteItem item, int position) {
        // The position view jumps to the original chat. Either expand control flips the collapse
        // flag and rebinds the whole row.
        if (R.id.tv_msg_position == view.getId()) {
            checkFavoriteMsgToChat(item);
        } else if (R.id.layout_text_msg_expand == view.getId()
                || R.id.btn_text_msg_expand == view.getId()) {
            mFavoriteItemList.get(position).setCollapse(!item.isCollapse());
            mFavAdapter.notifyItemChanged(position);
        }
    }

    private void copy() {
        // The adapter returns the selected text and closes its selection. Copying it into a
        // builder keeps its spans so mentions can be rewritten.
        CharSequence text = mFavAdapter.copyAndDismiss();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        AtUserClickableSpan[] spans = builder.getSpans(0, builder.length(), AtUserClickableSpan.class);
        L.d_debug(TAG, "spans: %d", spans.length);
        for (AtUserClickableSpan span : spans) {
            L.d_debug(TAG, "span: %s", span.getSendAt());
            // Mentions of other users are rewritten to their send form, while mentions of the
            // current user are left as shown.
            if (!span.getAtUserId().equals(String.valueOf(ChatManager.newInstance().getUserId()))) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                // 替换 @ 文本时连同其后的空格一起替换
                if (TextUtils.equals(span.getShowAt(), builder.subSequence(start, end))) {
                    String content = builder.toString();
                    int next = end + 1;
                    if (" ".equals(
                            content.substring(end, Math.min(next, builder.length())))) {
                        end = next;
                    }
                    builder.replace(start, end, span.getSendAt());
                }
            }
        }

        // Read markers are removed entirely, leaving only the message text.
        AtUserReadSpan[] readSpans = builder.getSpans(0, builder.length(), AtUserReadSpan.class);
        for (AtUserReadSpan readSpan : readSpans) {
            builder.replace(builder.getSpanStart(readSpan), builder.getSpanEnd(readSpan), "");
        }

        String label = builder.toString();
        L.d_debug(TAG, "content: %s", label);
        ClipboardManager clipboardManager = (ClipboardManager)
                mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The final plain string is used both as the clip label and as its text.
        ClipData clipData = ClipData.newPlainText(label, label);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(mActivity,
                getString(R.string.chat_copy_successfully), Toast.LENGTH_SHORT).show();
    }
}
