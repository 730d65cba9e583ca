/*
 * Shows the user's saved (favorited) messages as one scrolling list: reminder items first, then
 * ordinary saved items fetched page by page. A page goes from loadFavoriteMessageList through
 * MessageSaveTask to textMessageSpannable, where each item is formatted in a BackgroundTask
 * runnable, and on to updateFavoriteMessageList, which merges it. The reminder list is first read
 * from RemindCache and later replaced or patched by reminder events. After each change the
 * displayed list mSavedItemList is rebuilt from those two source lists, and the reminder part is
 * capped at 20 rows unless expanded. The same list backs file downloads, voice playback, the
 * long-press menu, reminder edits sent as IM requests, and MessageBus events.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.bus.annotation.Subscribe;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.AddMsgFavorite;
import com.cynonex.im.sdk.entity.DeleteMsgFavoritePush;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg.MessageItem;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.entity.MsgFavoriteList.MsgFavoriteItem;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.FileMsgUtils;
import com.cynonex.remind.RemindCache;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.ui.chat.base.IMRequest;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatFileFavOperateListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatImageFavClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatMessageLongClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceFavMsgSeekChangeListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnChatVoiceFavPlayListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnHelpDeskIconCallback;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemChildClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.OnItemClickListener;
import com.cynonex.wave.ucm.ui.chat.listener.voice.OnVoiceItemPlayListener;
import com.cynonex.wave.ucm.ui.chat.recorder.IMMediaPlayer;
import com.cynonex.wave.ucm.ui.chat.task.BackgroundTask;
import com.cynonex.wave.ucm.ui.chat.task.MessageSaveTask;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatForwardActivity;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatSavedMessageAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.component.ChatCallComponent;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.ChatReminderLaterTimeDialog;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.MenuPopup;
import com.cynonex.wave.ucm.ui.chat.ui.dialog.URLLinkDialog;
import com.cynonex.wave.ucm.ui.chat.ui.swipe.SwipeLayoutManger;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.HelpDeskCache;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.chat.util.MessageHelper;
import com.cynonex.wave.ucm.ui.chat.util.VoicePlayImproveHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextMessageSpannableHelper;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpanned;
import com.cynonex.wave.ucm.ui.chat.util.text.TextSpannedFactory;
import com.cynonex.wavesdk.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The adapter and the voice helper call back into this fragment through the implemented listener
 * interfaces. Every position they pass is an index into mSavedItemList, so that list must match
 * what the adapter is showing whenever a callback arrives.
 */
public class ChatSavedMessageFragment extends ChatBaseFragment implements
        OnChatImageFavClickListener, OnChatFileFavOperateListener, OnChatVoiceFavPlayListener,
        OnVoiceItemPlayListener, OnItemClickListener, OnChatVoiceFavMsgSeekChangeListener,
        OnChatMessageLongClickListener, OnItemChildClickListener<MsgFavoriteItem>, OnHelpDeskIconCallback {


    public static final String TAG = "ChatSavedMessageFragment";

    SmartRefreshLayout mSmartRefreshLayout;
    LinearLayoutManager mMessageLayoutManager;
    ChatSavedMessageAdapter mSavedMessageAdapter;
    ProgressBar mProgressBar;
    ChatCallComponent mCallComponent;
    URLLinkDialog mLinkWindow;
    VoicePlayImproveHelper mVoicePlayHelper;
    RemindCache mRemindCache;
    RecyclerView mRecyclerView;
    MenuPopup mMenuPopup;
    TextView mNoMessagesTv;
    View mLoadFailedLayout;
    /**
     * mSavedItemList is the adapter's backing list, passed by reference in setupRecyclerView. It
     * is therefore always cleared and refilled in place, never reassigned. mNormalSavedItemList
     * holds the server pages in order, and mReminderItemList holds reminders sorted by remind
     * time, with those whose time is 0 at the end.
     */
    List<MsgFavoriteItem> mSavedItemList, mNormalSavedItemList, mReminderItemList;
    /**
     * Download parameters are added in downloadFile and removed in onFileTaskStatusUpdate once a
     * status other than IDLE or ON_GOING arrives. Matching relies on FileParameter's equals and
     * hashCode.
     */
    Set<FileParameter> mChatFileParameterSet = new HashSet<>();
    /**
     * -1 means no voice message is playing. onVoiceItemUpdate sets it, and onLayoutChanged reads
     * it to scroll back to the playing row after a rotation.
     */
    int mPlayingVoiceMsgPosition = -1;
    int mOrientation;
    /**
     * Set by onConfigurationChanged when the orientation really changes, and consumed once by the
     * next shrinking layout pass in onLayoutChanged.
     */
    boolean mOrientationChanged;
    /**
     * True while the pending load is a first-page request (lastFavoriteId 0).
     * updateFavoriteMessageList reads it to decide whether to replace the normal list or append to
     * it, and then resets it.
     */
    boolean isRefresh;
    boolean isLayoutChanged;
    TextPaint mTextPaint;
    TextSpanned mTextSpanned;
    /**
     * Text width that decides text collapsing: the screen width minus 125 dp. For example, if 125
     * dp converts to 375 px on a 1080 px wide screen, the limit is 705 px.
     */
    int mMaxTextWidth;
    /**
     * Item to scroll to and highlight. It stays pending until highlightedMessageItem finds it in
     * the displayed list.
     */
    MsgFavoriteItem mTargetSavedItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_message_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setup runs before setupRecyclerView because that method starts a load, and formatting
        // needs mMaxTextWidth and mTextPaint. findView must also run first so the views exist. The
        // bus registration made last here is undone in onDestroy.
        super.onViewCreated(view, savedInstanceState);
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
        // Guards against hide or show notifications while the fragment is detached, when mActivity
        // and the views cannot be used.
        if (!isAdded()) {
            return;
        }
        if (!hidden) {
            // Each time the fragment becomes visible again it reloads the first page. Hiding it
            // only pauses voice playback and keeps the lists.
            loadFavoriteMessageList(0);
        } else {
            pausePlayVoice();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses, so playback position survives; the full stop and release happen in
        // onDestroy.
        pausePlayVoice();
    }

    private void setup() {
        mMaxTextWidth = com.cynonex.wave.ucm.common.ScreenUtils.getScreenWidth(mActivity) - com.cynonex.wave.ucm.common.Common.dip2px(mActivity, 125);
        mTextPaint = new TextPaint();
        // The paint is never drawn with. favMessageCollapse uses it to measure text at the 15-size
        // dimension against mMaxTextWidth.
        mTextPaint.setTextSize(mActivity.getResources().getDimension(R.dimen.text_size_15));
    }

    private void findView(View view) {
        // Baseline orientation compared in onConfigurationChanged.
        mOrientation = getResources().getConfiguration().orientation;
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mSmartRefreshLayout = view.findViewById(R.id.smartRefreshLayout);
        mProgressBar = view.findViewById(R.id.progressBar);
        mNoMessagesTv = view.findViewById(R.id.tv_no_messages);
        mLoadFailedLayout = view.findViewById(R.id.layout_load_failed);
        view.findViewById(R.id.btn_reload).setOnClickListener(v -> {
            // Showing the spinner first makes the load callback treat this as an initial load, so
            // it hides the spinner and shows or hides the failure layout according to the result.
            showLoading();
            loadFavoriteMessageList(0);
        });
    }

    private void setupRecyclerView() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);
        Drawable dividerDrawable = ActivityCompat.getDrawable(mActivity, R.drawable.chat_fixed_message_decoration);
        // The divider drawable is applied only if the resource resolves; otherwise the decoration
        // keeps its default drawable.
        if (null != dividerDrawable) {
            dividerDrawable.setBounds(0, 0, dividerDrawable.getIntrinsicWidth(), dividerDrawable.getIntrinsicHeight());
            dividerItemDecoration.setDrawable(dividerDrawable);
        }
        // The three lists are created before the adapter, which receives mSavedItemList, and
        // before the first load, whose callback fills them.
        mReminderItemList = new ArrayList<>();
        mNormalSavedItemList = new ArrayList<>();
        mSavedItemList = new ArrayList<>();
        mMessageLayoutManager = new LinearLayoutManager(mActivity);
        mMessageLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mMessageLayoutManager);
        // With no item animator, the frequent full-range rebinds after a list rebuild happen
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mSavedMessageAdapter = new ChatSavedMessageAdapter(mActivity, mSavedItemList);
        mSavedMessageAdapter.setAccountUser(true);
        mSavedMessageAdapter.setOnImageClickListener(this);
        mSavedMessageAdapter.setOnChatFileOperateListener(this);
        mSavedMessageAdapter.setOnItemClickListener(this);
        mSavedMessageAdapter.setOnChatMessageLongClickListener(this);
        mSavedMessageAdapter.setOnChatVoiceSeekChangeListener(this);
        mSavedMessageAdapter.setOnChatVoicePlayListener(this);
        mSavedMessageAdapter.setOnItemChildClickListener(this);
        mRecyclerView.setAdapter(mSavedMessageAdapter);
        // Passes the new and old bottom edges to onLayoutChanged, which uses a shrinking bottom
        // plus the orientation flag to detect a rotation.
        mRecyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(bottom, oldBottom));
        showLoading();
        // Reminders are read from the cache synchronously before the first page is requested, so
        // the first merged list already starts with them.
        loadMsgReminderList();
        loadFavoriteMessageList(0);
    }

    private void loadMsgReminderList() {
        mRemindCache = RemindCache.instance(UCMConfig.instance().getAppContext());
        // Items with remind time 0 are collected in message-time order, removed from the list, and
        // appended after the timed ones. For example, A(remind 300), B(0, msg 50), C(remind 100)
        // and D(0, msg 20) end up ordered C, A, D, B.
        List<MsgFavoriteItem> reminderList = mRemindCache.getRemindList();
        // 无提醒时间的消息放在最下方
        List<MsgFavoriteItem> remindNoneList = reminderList.stream()
                .filter(m -> 0 == m.getRemindTs())
                .sorted(mMsgTimeComparator)
                .collect(Collectors.toList());
        // removeAll matches by equals, leaving only timed reminders to be sorted by remind time.
        reminderList.removeAll(remindNoneList);
        reminderList.sort(mReminderTimeComparator);
        mReminderItemList.clear();
        mReminderItemList.addAll(reminderList);
        mReminderItemList.addAll(remindNoneList);
    }


    private void setupSmartRefreshLayout() {
        // Pull-to-refresh always asks for the first page, which replaces the normal list in
        // updateFavoriteMessageList.
        mSmartRefreshLayout.setOnRefreshListener(refreshLayout -> loadFavoriteMessageList(0));
        mSmartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Paging continues from the favorite id of the last normal item. Reminder items are
            // not part of the paged sequence.
            if (!mNormalSavedItemList.isEmpty()) {
                //取最后一条普通收藏信息的id
                long lastFavoriteId = mNormalSavedItemList.get(mNormalSavedItemList.size() - 1).getFavoriteId();
                loadFavoriteMessageList(lastFavoriteId);
            } else {
                // With no normal items there is no id to page from, so the load-more footer is
                // just closed.
                mSmartRefreshLayout.finishLoadMore();
            }
        });
    }


    /**
     * 加载收藏消息列表
     *
     * @param lastFavoriteId 最后一条收藏id
     */
    private void loadFavoriteMessageList(long lastFavoriteId) {
        // The flag is shared by all loads, so a later call overwrites what an earlier pending one
        // set.
        isRefresh = lastFavoriteId == 0;
        MessageSaveTask.newTask().getSavedMessage(mActivity, lastFavoriteId, (success, items) -> {
            L.d(TAG, "onMessageFavoriteList success: %b, items size: %d", success, items.size());
            // Only loads started with the spinner visible (the first load or the reload button)
            // drive the spinner and the failure layout. Pull-to-refresh and paging failures only
            // close their indicator.
            if (isShowLoading()) {
                dismissLoading();
                showLoadFailed(success);
            }
            if (success) {
                // On success the refresh or load-more indicator is closed later, in
                // updateFavoriteMessageList, after formatting finishes.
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
     * isAdd true means the items are new favorites to put at the top (from onFavMessageAdd). false
     * means a fetched page to append, or to use as a replacement when isRefresh is set.
     */
    private void textMessageSpannable(List<MsgFavoriteItem> items, boolean isAdd) {
        // While no normal items are loaded yet, the reminders are formatted together with the
        // first page. The snapshot is a shallow ArrayList copy, so formatting changes the same
        // item objects that mReminderItemList holds.
        List<MsgFavoriteItem> reminderItems = mNormalSavedItemList.isEmpty() ? new ArrayList<>(mReminderItemList) : null;
        new BackgroundTask.Builder<List<MsgFavoriteItem>, List<MsgFavoriteItem>>().with(mActivity)
                .taskParameter(items)
                .taskRunnable(list -> {
                    // reminderItems was captured when the task was built, so later changes to
                    // mReminderItemList do not affect this run.
                    if (reminderItems != null) {
                        handleTextSpannable(reminderItems);
                    }
                    handleTextSpannable(list);
                    return list;
                })
                .taskCallback(list -> updateFavoriteMessageList(list, isAdd))
                .build().execute();
    }

    private void updateFavoriteMessageList(List<MsgFavoriteItem> items, boolean isAdd) {
        // A first-page result replaces the normal list rather than extending it. The flag is
        // cleared here so the next result is treated as a load-more unless a new refresh starts.
        if (isRefresh) {
            isRefresh = false;
            mNormalSavedItemList.clear();
            mSmartRefreshLayout.finishRefresh();
        } else {
            mSmartRefreshLayout.finishLoadMore();
        }
        if (isAdd) {
            // Prepending keeps new favorites at the top of the normal section, ahead of already
            // loaded pages.
            mNormalSavedItemList.addAll(0, items);
        } else {
            mNormalSavedItemList.addAll(items);
        }
        mSavedItemList.clear();
        // The displayed list is rebuilt as capped reminders followed by all normal items. For
        // example, 25 collapsed reminders and 10 normal items give 30 rows, while the adapter is
        // told the reminder count is 25.
        mSavedItemList.addAll(getReminderList());
        mSavedItemList.addAll(getSavedItemList());
        mSavedMessageAdapter.setHasMsgType(hasMsgType());
        mSavedMessageAdapter.setReminderMsgSize(mReminderItemList.size());
        mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedItemList.size());
        showNoData(mSavedItemList);
        // Broadcast-assistant items from this batch get their help-desk icons loaded;
        // onHelpDeskIcon refreshes their rows when an icon arrives.
        handleBroadcastOAMessage(items);
        // A target set before the list was ready is applied now that the list may contain it.
        highlightedMessageItem(mTargetSavedItem);
    }

    private List<MsgFavoriteItem> getReminderList() {
        // Returns the live reminder list when it is expanded or has at most 20 entries. Otherwise
        // it returns a copy of the first 20, so 23 collapsed reminders give rows 0 to 19.
        if (mSavedMessageAdapter.isRemindMsgExpand() || mReminderItemList.size() <= 20) {
            return mReminderItemList;
        }

        return new ArrayList<>(mReminderItemList.subList(0, 20));
    }

    private List<MsgFavoriteItem> getSavedItemList() {
        return mNormalSavedItemList;
    }

    /**
     * 对信息中的链接进行处理
     *
     * @param list 收藏信息列表
     */
    private void handleTextSpannable(List<MsgFavoriteItem> list) {
        for (MsgFavoriteItem item : list) {
            int type = item.getMsgType();
            // For these three message types, FileMsgUtils.handleFileMsg prepares the item's file
            // data for account 0 before the item is shown.
            if (2 == type
                    || 3 == type
                    || 8 == type) {
                FileMsgUtils.handleFileMsg(mActivity, 0, item);
            }
            //对预览内容处理链接
            if (!TextUtils.isEmpty(item.getUrlBrief())) {
                item.setURLLinks(ChatHelper.getURLLinks(item.getUrlBrief()));
            }
            //对文本消息 分析文本中存在的链接
            TextMessageSpannableHelper.textMsgSpannable(mActivity, 0, item, newTextSpanned());
            // Collapse is decided once here, from mMaxTextWidth and mTextPaint. Later changes to
            // the screen width do not re-run it.
            if (1 == type || 17 == type) {//文本信息、回复的文本信息 折叠处理
                com.cynonex.wave.ucm.ui.chat.util.MessageHelper.favMessageCollapse(item, mMaxTextWidth, mTextPaint);
            }
        }
    }

    private void handleBroadcastOAMessage(List<MsgFavoriteItem> list) {
        // Only broadcast-assistant messages need help-desk icons. An empty result still goes to
        // loadHelpDeskIcon.
        List<MsgFavoriteItem> broadcastList = list.stream()
                .filter(i -> ChatHelper.isChatBroadcastAssistantMessage(i))
                .collect(Collectors.toList());
        HelpDeskCache.newCache().addCallback(this);
        HelpDeskCache.newCache().loadHelpDeskIcon(mActivity, broadcastList);
    }

    private void notifyPluginIconChanged(MessageItem messageItem, String url) {
        if (messageItem instanceof MsgFavoriteItem) {
            // indexOf matches by equals, so the icon payload reaches the row holding an equal
            // item. Items not currently displayed are skipped.
            int index = mSavedItemList.indexOf(messageItem);
            if (index >= 0 && index < mSavedItemList.size()) {
                mSavedMessageAdapter.notifyItemChanged(index, "notify_broadcast_help_desk_icon_update");
            }
        }
    }

    /**
     * Synchronized so that concurrent formatting tasks cannot both see null and create two
     * instances. The first caller creates and configures the instance, and everyone reuses it
     * afterwards.
     */
    private synchronized TextSpanned newTextSpanned() {
        if (null == mTextSpanned) {
            mTextSpanned = TextSpannedFactory.newFactory().newSpanned(1);
            mTextSpanned.getAtUserStyle().setReadLabel(false);
            mTextSpanned.getAtUserStyle().setClickable(false);
            mTextSpanned.getAtUserStyle().setHighlight(false);
            mTextSpanned.setFavMessage(true);
        }
        return mTextSpanned;
    }

    @Deprecated
    private void textMessageLinkPreload(List<MsgFavoriteItem> list) {
        // When a link preview for an item finishes, only that item's row is rebound, with the
        // text-URL payload. The result is ignored if the item is no longer displayed.
        MessageHelper.preloadFavoriteTextMessageLinks(mActivity, list, item -> {
            int index = mSavedItemList.indexOf(item);
            if (index >= 0 && index < mSavedItemList.size()) {
                mSavedMessageAdapter.notifyItemChanged(index, "notify_text_message_url");
            }
            L.d_debug(TAG, "textMessageLinkPreload index: %d", index);
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        L.d(TAG, "onStop: ");
        // Clears the shared media player when the fragment is stopped; playback state held by the
        // voice helper is released only in onDestroy.
        IMMediaPlayer.newInstance().clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG, "onDestroy: ");
        // Playback is stopped and released before the bus and help-desk callbacks are removed, so
        // no later event reaches this destroyed fragment.
        stopPlayVoice();
        SwipeLayoutManger.newInstance().clear(getActivity());
        com.cynonex.bus.MessageBus.getDefault().unregister(this);
        HelpDeskCache.newCache().removeCallback(this);
        HelpDeskCache.newCache().clear();
        // Both source lists release their per-item spannables. The displayed list holds the same
        // objects, so it needs no separate pass.
        MessageHelper.destroyMessageSpannable(mReminderItemList);
        MessageHelper.destroyMessageSpannable(mNormalSavedItemList);
        if (mLinkWindow != null && mLinkWindow.isShowing()) {
            mLinkWindow.dismiss();
        }
        if (mCallComponent != null) {
            mCallComponent.destroy();
            mCallComponent = null;
        }
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
    }

    @Override
    public void onImageClick(MsgFavoriteItem item) {
        L.d(TAG, "onImageClick: ");
        String path = item.getFilePath();
        // A local file path that exists as a regular file opens the viewer at once. Otherwise a
        // download starts, and for file type 3 onFileTaskStatusUpdate opens the viewer when the
        // download succeeds.
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            showBigImage(ChatImageViewerData.createForFavorite(0, item));
        } else {
            downloadFile(item);
        }
    }

    @Override
    public void onChatFile(int operateStatus, int position, MsgFavoriteItem item) {
        L.d(TAG, "onChatFile: %d", operateStatus);
        String path = item.getFilePath();
        if (operateStatus == 2) {//打开文件
            L.i(TAG, "onChatFile: path: %s", path);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(mActivity, R.string.message_file_path_error, Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(path);
                // When the path is set but the file is missing or not a regular file, the entry
                // takes the else branch.
                if (file.isFile() && file.length() >= 0) {
                    FileUtil.openFileNew(path, mActivity);
                } else {
                    for (MessageItem msg : mSavedItemList) {//文件不在删除文件路径
                        // Every displayed entry equal to the item has its path cleared, so a later
                        // open tap reports the path error instead of looking for the missing file
                        // again.
                        if (msg.equals(item)) {
                            msg.setFilePath("");
                        }
                    }
                    Toast.makeText(mActivity, R.string.message_file_not_find, Toast.LENGTH_SHORT).show();
                    L.i(TAG, "onChatFile: path not exist: %s", path);
                }
            }
        } else if (operateStatus == 1) {//下载展示
            downloadFile(item);
        } else if (operateStatus == 3) {//取消下载
            FileTaskHelper.getInstance().cancelTask(0, item);
        }
    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter param) {
        super.onFileTaskStatusUpdate(param);
        // Only tasks for account 0 are handled; tasks for other accounts are ignored.
        if (param.getAccount() != 0) {
            return;
        }
        if (param.getStatus() != DownloadStatus.ON_GOING) {
            com.cynonex.im.sdk.common.IMLog.i(TAG, "onFileTaskStatusUpdate: " + param);
        }
        DownloadStatus status = param.getStatus();
        L.d_debug(TAG, "onFileTaskStatusUpdate: " + status);
        // The loop does not stop at the first match: every displayed row whose session id and file
        // id match the task is updated. Task state codes: 1 in progress, 3 canceled, 2 failed, 0
        // finished.
        for (int i = 0; i < mSavedItemList.size(); i++) {
            MsgFavoriteItem item = mSavedItemList.get(i);
            boolean running = isRunningTask(param, item);
            if (!running) {
                continue;
            }
            // Progress events rebind both the status and progress payloads, so the row switches to
            // its in-progress look and shows the new percentage.
            if (DownloadStatus.ON_GOING == status) {
                item.setTaskState(1);
                item.setFileProgress(param.getProgress());
                notifyAdapterItemChanged(i, "notify_chat_file_download_status");
                notifyAdapterItemChanged(i, "notify_chat_file_download_progress");
            } else if (DownloadStatus.CANCELED == status) {
                item.setTaskState(3);
                notifyAdapterItemChanged(i, "notify_chat_file_download_status");
            } else if (DownloadStatus.FAILED == status) {
                item.setTaskState(2);
                notifyAdapterItemChanged(i, "notify_chat_file_download_status");
            } else if (DownloadStatus.SUCCESS == status) {
                // File type 3 opens the image viewer, with the favorite id attached so the viewer
                // knows the source. File type 2 shows the saved path in a toast. The path and
                // state are stored for every type.
                if (param.getFileType() == 3) {
                    ChatImageViewerData data = ChatImageViewerData.create(param);
                    data.setFavoriteMsgId(item.getFavoriteId());
                    showBigImage(data);
                } else if (param.getFileType() == 2) {
                    Toast.makeText(mActivity,
                                    getResources().getString(R.string.message_file_download_success_hint) + param.getFilePath(),
                                    Toast.LENGTH_SHORT)
                            .show();
                }
                item.setFilePath(param.getFilePath());
                item.setTaskState(0);
                notifyAdapterItemChanged(i, "notify_chat_file_download_status");
            }
        }
        // After a terminal status (success, failure or cancel) the parameter is dropped from the
        // tracking set. IDLE and ON_GOING keep it there.
        if (status != DownloadStatus.IDLE && status != DownloadStatus.ON_GOING) {
            mChatFileParameterSet.remove(param);
        }
    }

    private void notifyAdapterItemChanged(int position, String remarks) {
        // RecyclerView throws IllegalStateException when notified during a layout pass, so updates
        // arriving then are dropped. The item state has already been changed and shows on the
        // row's next bind.
        if (!mRecyclerView.isComputingLayout()) {
            mSavedMessageAdapter.notifyItemChanged(position, remarks);
        }
    }

    private boolean isRunningTask(FileParameter parameter, MsgFavoriteItem item) {
        long sessionId = 0, fileId = 0;
        com.cynonex.im.sdk.entity.FileMessageEntity fileEntity = MessageBodyUtil.getFile(item);
        if (fileEntity != null) {
            // A positive URL session id takes precedence over the item's own session. For example,
            // with urlSessionId 0, item session 42 and file id 7, the item matches a task with
            // session 42 and file 7. An item without a file entity compares as session 0 and file
            // 0.
            sessionId = fileEntity.getUrlSessionId() > 0 ? fileEntity.getUrlSessionId() : item.getSessionId();
            fileId = fileEntity.getFileId();
        }
        return parameter.getSessionId() == sessionId && parameter.getFileId() == fileId;
    }

    private synchronized void downloadFile(MsgFavoriteItem item) {
        // The download parameter is built for account 0 from the favorite item and recorded in the
        // set after the download task is started.
        FileParameter param = FileParameterFactory.getDownloadInChatFav(mActivity, 0, item);
        com.cynonex.im.sdk.filetask.FileTaskHelper.getInstance().downloadFile(mActivity, param);
        mChatFileParameterSet.add(param);
    }

    private void showBigImage(ChatImageViewerData data) {
        com.cynonex.im.sdk.common.IMLog.i(TAG, "showImg: data: " + data);
        if (null == data) {
            return;
        }
        // If the image viewer activity is already alive, no second one is started.
        if (ActivityUtils.isAlive(mActivity, ChatImageViewerActivity.class)) {
            return;
        }
        data.setShowForward(true);
        ChatImageViewerActivity.showFavoriteImg(mActivity, data);
    }

    @Subscribe(action = "text_message_number_click")
    public void onTextMessageNumberClick(MessageExtra extra) {
        L.d(TAG, "onTextMessageNumberClick: %s", extra);
        L.d(TAG, "onTextMessageNumberClick: %s", extra);
        String number = extra.get("number", "");
        int account = extra.get("account", 0);
        // Only clicks for account 0 open the call prompt. The call component is created on first
        // use and kept until onDestroy.
        if (account == 0) {
            if (mCallComponent == null) {
                mCallComponent = new ChatCallComponent(mActivity);
            }
            mCallComponent.showNumberCall(0, number, "", true);
        }
    }

    @Subscribe(action = "text_message_link_click")
    public void onTextMessageURLLinkClick(MessageExtra extra) {
        String url = extra.get("url", "");
        int account = extra.get("account", 0);
        // Link clicks for other accounts are ignored.
        if (account == 0) {
            showLinkWindow(url);
        }
    }

    private void showLinkWindow(String url) {
        // Meeting links stop here without opening the dialog. Other URLs go to one reused
        // URLLinkDialog.
        if (com.cynonex.wave.ucm.common.Common.isMeetingLink(getActivity(), url)) {
            L.d(TAG, "showLinkWindow: the url is meeting link");
            return;
        }
        if (mLinkWindow == null) {
            mLinkWindow = URLLinkDialog.newInstance();
        }
        mLinkWindow.loadURLLink(getActivity(), url);
        L.d(TAG, "showLinkWindow: ");
    }

    @Override
    public void onPlay(int position, MsgFavoriteItem item) {
        // The helper is created on first play and given this fragment as its item listener. It
        // reads rows through getMessages and reports changes through onVoiceItemUpdate and
        // onDurationChanged.
        if (mVoicePlayHelper == null) {
            mVoicePlayHelper = new VoicePlayImproveHelper(mActivity);
            mVoicePlayHelper.setupItemPlayListener(this);
        }
        mVoicePlayHelper.playItemVoice(position, item);
    }

    @Override
    public List<MsgFavoriteItem> getMessages() {
        // Returns the live displayed list, so helper positions line up with adapter positions.
        return mSavedItemList;
    }

    @Override
    public void onVoiceItemUpdate(int position) {
        // Out-of-range positions are ignored. This can happen when the list was rebuilt between
        // the helper's event and this call.
        if (position >= 0 && position < mSavedItemList.size()) {
            if (mSavedItemList.get(position).getVoiceMsgState().isPlaying) {
                mPlayingVoiceMsgPosition = position;
            } else {
                mPlayingVoiceMsgPosition = -1;
            }
            // Posting defers the notify to the view's message queue, outside any layout pass in
            // progress, and the partial payload only rebinds the voice progress.
            mRecyclerView.post(() -> {
                if (isLayoutChanged) {
                    isLayoutChanged = false;
                    mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedItemList.size());
                } else {
                    mSavedMessageAdapter.notifyItemChanged(position, "MESSAGE_VOICE_PROGRESS");
                }
            });
        }
    }

    @Override
    public void onLoginSuccess(int account, boolean success) {
        super.onLoginSuccess(account, success);
        L.d(TAG, "onLoginSuccess account: %d, success: %b", account, success);
        // A successful login for account 0 reloads the first page. Other accounts and failed
        // logins change nothing.
        if (account == 0 && success) {
            loadFavoriteMessageList(0);
        }
    }

    @Override
    public void onFavMessageCancel(int account, DeleteMsgFavoritePush push) {
        super.onFavMessageCancel(account, push);
        if (push == null) {
            return;
        }
        // findFavMsg removes the item from its source list and returns its index in the shown
        // list. The shown list is then rebuilt from the sources, so all lists stay in step for
        // each id.
        for (Long favId : push.getFavoriteIds()) {
            int index = findFavMsg(favId);
            L.d_debug(TAG, "onFavMessageCancel: %d", index);
            int oldSize = mSavedItemList.size();
            mSavedItemList.clear();
            mSavedItemList.addAll(getReminderList());
            mSavedItemList.addAll(getSavedItemList());
            // A removal is announced only if the item was displayed and the list actually shrank.
            // For example, removing the 22nd of 25 collapsed reminders gives index -1, and the
            // size stays 20 reminder rows.
            if (index >= 0 && mSavedItemList.size() < oldSize) {
                mSavedMessageAdapter.notifyItemRemoved(index);
            }
            mSavedMessageAdapter.setHasMsgType(hasMsgType());
            mSavedMessageAdapter.setReminderMsgSize(mReminderItemList.size());
            mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedItemList.size());
        }
        // When the last displayed row is gone, a first-page load runs to fill the list again.
        if (mSavedItemList.isEmpty()) {
            loadFavoriteMessageList(0);
        }
    }

    @Override
    public void onFavMessageAdd(int account, AddMsgFavorite addMsgFavorite) {
        L.d(TAG, "onFavMessageAdd: %s", addMsgFavorite.getType());
        if (account == 0) {
            // Only items that pass isNormalFavMsg are added, and they go to the top of the normal
            // section because isAdd is true.
            List<MsgFavoriteItem> msgItems = addMsgFavorite.getMsg().stream()
                    .filter(i -> ChatHelper.isNormalFavMsg(i))
                    .collect(Collectors.toList());
            textMessageSpannable(msgItems, true);
        }
    }

    @Override
    public void onMessageReminderModify(int account, AddMsgFavorite addMsgFavorite) {
        super.onMessageReminderModify(account, addMsgFavorite);
        List<MsgFavoriteItem> items = addMsgFavorite.getMsg();
        new com.cynonex.wave.ucm.ui.chat.task.BackgroundTask.Builder<List<MsgFavoriteItem>, List<MsgFavoriteItem>>().with(mActivity)
                .taskParameter(items)
                .taskRunnable(list -> {
                    handleTextSpannable(list);
                    return list;
                })
                .taskCallback(list -> {
                    // After formatting, items with remind status 1 become reminders and all others
                    // become normal favorites.
                    List<MsgFavoriteItem> msgRemindList = list.stream().filter(i -> 1 == i.getRemindStatus()).collect(Collectors.toList());
                    list.removeAll(msgRemindList);
                    // 部分信息从提醒列表移除
                    mReminderItemList.removeAll(list);
                    for (MsgFavoriteItem i : msgRemindList) {
                        if (!mReminderItemList.contains(i)) {
                            mReminderItemList.add(0, i);
                        }
                    }
                    //部分信息从Normal类型移除
                    mNormalSavedItemList.removeAll(msgRemindList);
                    for (MsgFavoriteItem i : list) {
                        if (!mNormalSavedItemList.contains(i)) {
                            mNormalSavedItemList.add(0, i);
                        }
                    }
                    // the shown list is rebuilt from both, as updateReminderItemList does
                    mSavedItemList.clear();
                    mSavedItemList.addAll(getReminderList());
                    mSavedItemList.addAll(getSavedItemList());
                    mSavedMessageAdapter.setHasMsgType(hasMsgType());
                    mSavedMessageAdapter.setReminderMsgSize(mReminderItemList.size());
                    mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedItemList.size());
                })
                .build().execute();
    }

    @Override
    public void onMessageReminderList(int account, List<MsgFavoriteItem> items) {
        super.onMessageReminderList(account, items);
        // The copy is sorted and trimmed in updateReminderItemList, so the caller's list is left
        // unchanged.
        List<MsgFavoriteItem> reminderList = new ArrayList<>(items);
        new com.cynonex.wave.ucm.ui.chat.task.BackgroundTask.Builder<List<MsgFavoriteItem>, List<MsgFavoriteItem>>()
                .with(mActivity)
                .taskParameter(reminderList)
                .taskRunnable(list -> {
                    handleTextSpannable(list);
                    return list;
                })
                .taskCallback(this::updateReminderItemList)
                .build().execute();
    }

    private void updateReminderItemList(List<MsgFavoriteItem> items) {
        // 无提醒时间的消息放在最下方
        List<MsgFavoriteItem> remindNoneList = items.stream()
                .filter(m -> 0 == m.getRemindTs())
                .sorted(mMsgTimeComparator)
                .collect(Collectors.toList());
        items.removeAll(remindNoneList);
        items.sort(mReminderTimeComparator);
        mReminderItemList.clear();
        mReminderItemList.addAll(items);
        mReminderItemList.addAll(remindNoneList);
        mSavedItemList.clear();
        mSavedItemList.addAll(getReminderList());
        mSavedItemList.addAll(getSavedItemList());
        mSavedMessageAdapter.setHasMsgType(hasMsgType());
        mSavedMessageAdapter.setReminderMsgSize(mReminderItemList.size());
        mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedItemList.size());
    }

    /**
     * Items are ordered by remind time, earliest first, comparing the raw timestamps directly.
     */
    Comparator<MsgFavoriteItem> mReminderTimeComparator = (item, que) -> {
        return Long.compare(item.getRemindTs(), que.getRemindTs());
    };

    /**
     * Message time, ascending; used only to order reminders whose remind time is 0 at the end of
     * the list.
     */
    Comparator<MsgFavoriteItem> mMsgTimeComparator = Comparator.comparingLong(MsgFavoriteItem::getMsgTime);

    private void showNoData(List<MsgFavoriteItem> items) {
        // The empty-state text is shown only when reminders and normal items together give no
        // rows.
        mNoMessagesTv.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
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
        // Spinner visibility doubles as the marker of an initial or reload request, checked in the
        // load callback.
        return mProgressBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onUpdateFreeSelectTextView(TextView textView, View free) {

    }

    private int findFavMsg(long favoriteId) {
        // Each loop removes at most the first match and then breaks. Continuing a for-each after
        // remove would throw ConcurrentModificationException.
        for (MsgFavoriteItem item : mReminderItemList) {
            if (favoriteId == item.getFavoriteId()) {
                mReminderItemList.remove(item);
                break;
            }
        }
        for (MsgFavoriteItem item : mNormalSavedItemList) {
            if (favoriteId == item.getFavoriteId()) {
                mNormalSavedItemList.remove(item);
                break;
            }
        }
        // The index is looked up in the displayed list, which has not been rebuilt yet and so
        // still holds the item. It is -1 for an unknown id or a collapsed reminder beyond row 20.
        for (int i = 0; i < mSavedItemList.size(); i++) {
            MsgFavoriteItem item = mSavedItemList.get(i);
            if (favoriteId == item.getFavoriteId()) {
                return i;
            }
        }
        return -1;
    }

    private void cancelFavoriteMessage(MsgFavoriteItem item) {
        // Sends the cancel with no callback. No list changes here; the displayed list changes only
        // in onFavMessageCancel.
        MessageSaveTask.newTask().cancelSavedMessage(mActivity, item.getFavoriteId(), null);
    }

    private void checkFavoriteMsgToChat(MsgFavoriteItem item) {
        // Voice is paused before the bus event is posted to show the message in its chat history.
        pausePlayVoice();
        MessageBus.getDefault().post("view_fav_message_to_history", item);
    }

    @Override
    public void onItemClick(View view, int position) {
        MsgFavoriteItem item = mSavedItemList.get(position);
        // Only messages of type 5 respond to a row tap, by posting an event to show the merged
        // message detail.
        if (5 == item.getMsgType()) {
            MessageBus.getDefault().post("view_fav_merged_message_detail", item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change sets the flag. Other configuration changes leave it
        // unchanged.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            mOrientationChanged = true;
        }
    }

    private void onLayoutChanged(int bottom, int oldBottom) {
        // A rotation is taken as a layout whose bottom shrank while the orientation flag is set.
        // The flag is cleared so the scroll happens only once per rotation.
        if (bottom < oldBottom && mOrientationChanged) {
            mOrientationChanged = false;
            //横竖屏切换时，滚动到播放语音上次停顿的位置
            mRecyclerView.post(() -> {
                if (mPlayingVoiceMsgPosition < 0 || mPlayingVoiceMsgPosition >= mSavedItemList.size()) {
                    return;
                }
                int first = mMessageLayoutManager.findFirstVisibleItemPosition();
                int last = mMessageLayoutManager.findLastVisibleItemPosition();
                // The list scrolls only if the playing row is outside the visible range; a visible
                // row stays where it is.
                if (mPlayingVoiceMsgPosition < first || mPlayingVoiceMsgPosition > last) {
                    mRecyclerView.scrollToPosition(mPlayingVoiceMsgPosition);
                }
            });
        }
    }

    @Override
    public void onSeek(int position, MsgFavoriteItem item, int progress) {
        // Seeks are ignored until a first play has created the helper.
        if (mVoicePlayHelper != null) {
            mVoicePlayHelper.seekTo(position, progress, item);
        }
    }

    @Override
    public void onDurationChanged(int position, int duration) {
        if (position < 0 || position >= mSavedItemList.size()) {
            return;
        }
        // A voice state is created if the row has none, then the duration is stored in its
        // progress field and the row rebinds with the duration payload.
        if (mSavedItemList.get(position).getVoiceMsgState() == null) {
            mSavedItemList.get(position).setVoiceMsgState(new VoiceMsgState());
        }
        mSavedItemList.get(position).getVoiceMsgState().progress = duration;
        mRecyclerView.post(() -> {
            mSavedMessageAdapter.notifyItemChanged(position, "MESSAGE_VOICE_DURATION");
        });
    }

    private void pausePlayVoice() {
        if (mVoicePlayHelper != null) {
            // Pause only; the helper and its player stay usable for resuming.
            mVoicePlayHelper.pause();
        }
    }

    private void stopPlayVoice() {
        if (mVoicePlayHelper != null) {
            // Full teardown for onDestroy: stop, reset state, then release the player.
            mVoicePlayHelper.stop();
            mVoicePlayHelper.rest();
            mVoicePlayHelper.release();
        }
    }

    /**
     * Identifies the forward activity result, so onActivityResult shows the forwarded toast only
     * for a successful forward.
     */
    public static final int REQUEST_FORWARD_CODE = 10003;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_FORWARD_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            Toast.makeText(mActivity, mActivity.getString(R.string.chat_forwarded), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessageLongClick(View view, int position, String content) {
        L.d(TAG, "onMessageLongClick: ");
        // The row under the finger gets the menu, then its message sequence is marked so only that
        // row changes background.
        MsgFavoriteItem item = mSavedItemList.get(position);
        showLongPressMenu(view, item);
        notifyLongPressItemBackgroundChanged(item.getMsgSeq());
    }

    private void showLongPressMenu(View view, MsgFavoriteItem item) {
        if (mMenuPopup == null) {
            mMenuPopup = new MenuPopup(mActivity);
        }
        // The listener is set again on every long press, so it always acts on the current item.
        // Ids 6 and 8 both open the reminder time dialog; id 7 cancels the reminder with isCancel
        // true.
        mMenuPopup.setOnMenuClickListener((v, menuId) -> {
            if (1 == menuId) {
                copy(item);
            } else if (4 == menuId) {
                forwardMessage(item);
            } else if (3 == menuId) {
                cancelFavoriteMessage(item);
            } else if (6 == menuId) {
                showReminderTimeDialog(item);
            } else if (7 == menuId) {
                cancelMsgReminder(item.getFavoriteId(), item.getRemindStatus(), true);
            } else if (8 == menuId) {
                showReminderTimeDialog(item);
            }
        });
        // Dismissal clears the pressed-row background by passing -1, which matches no message
        // sequence.
        mMenuPopup.setOnDismissListener(() -> {
            mSavedMessageAdapter.onOptionMenuDismiss();
            notifyLongPressItemBackgroundChanged(-1);
        });
        //打开菜单
        mMenuPopup.showFavMessageMenu(item);
        mMenuPopup.show(view);
    }

    private void notifyLongPressItemBackgroundChanged(long msgSeq) {
        //修改长按消息的背景颜色
        mSavedMessageAdapter.setLongPressMsgSeq(msgSeq);
        // The whole range is rebound with the background payload, so the old and new highlighted
        // rows both update.
        mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedItemList.size(), "notify_saved_message_background");
    }

    private void forwardMessage(MsgFavoriteItem item) {
        ForwardExtra extra = ForwardExtra.newBuilder()
                .forwardedSource(1)
                .forwardedSessionId(item.getSessionId())
                .forwardedFavMessage(item)
                .build();
        // Started with REQUEST_FORWARD_CODE so the result comes back to onActivityResult.
        ChatForwardActivity.start(mActivity, extra, REQUEST_FORWARD_CODE);
    }


    private void cancelMsgReminder(long favoriteId, int remindStatus, boolean isCancel) {
        // Sends modifyMsgFavoriteRemind for account 0 with reminder time 0 and the given status.
        // The menu passes the item's current status with isCancel true, and the done button passes
        // status 0 with isCancel false.
        new IMRequest.Builder<AddMsgFavorite>()
                .with(mActivity)
                .account(0)
                .action("modifyMsgFavoriteRemind")
                .handleSocketDisconnected(true)
                .showErrorToast(true)
                .showFailedToast(true)
                .response(AddMsgFavorite.class)
                .onRequestCallback(() -> createRequest(favoriteId, 0, remindStatus))
                .onResponseCallback((success, response) -> handleCancelMsgReminderResponse(success, response, isCancel))
                .build().send();
    }

    private void handleCancelMsgReminderResponse(boolean success, IMRequest.Response<AddMsgFavorite> response, boolean isCancel) {
        if (success) {
            // Success text depends on isCancel. Failure only logs the response, or that it was
            // null.
            String text = mActivity.getString(isCancel ? R.string.chat_message_reminder_cancel_success :
                    R.string.chat_message_reminder_mark_done_success);
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        } else {
            if (response == null) {
                L.d(TAG, "handleCancelMsgReminderResponse: response is null");
            } else {
                L.d(TAG, "handleCancelMsgReminderResponse: response: %s", response);
            }
        }
        // Only the mark-done path reloads the first page, whatever the outcome; the cancel path
        // relies on reminder events to update the list.
        if (!isCancel) {
            loadFavoriteMessageList(0);
        }
    }


    private void showReminderTimeDialog(MsgFavoriteItem item) {
        ChatReminderLaterTimeDialog dialog = ChatReminderLaterTimeDialog.newInstance();
        // The item's current remind status goes along only to choose the success text; the request
        // itself always sends status 1.
        dialog.setOnReminderLaterTimeListener(reminderAt -> modifyMsgReminderTime(item.getFavoriteId(), item.getRemindStatus(), reminderAt));
        dialog.show(mActivity.getFragmentManager(), TAG);
    }

    private void addMessageReminder(MsgFavoriteItem item, long reminderAt) {
        // Asks MessageSaveTask to set a reminder for account 0 on the item's session at
        // reminderAt, and shows the setting-success toast in its completion callback.
        MessageSaveTask.newTask().reminderMessage(mActivity, 0, item.getSessionId(), item, reminderAt, () -> {
            String text = mActivity.getString(R.string.chat_message_reminder_setting_success);
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        });
    }

    private void modifyMsgReminderTime(long favoriteId, int remindStatus, long reminderAt) {
        // Sends modifyMsgFavoriteRemind for account 0 with the chosen time and status 1.
        new IMRequest.Builder<AddMsgFavorite>()
                .with(mActivity)
                .account(0)
                .action("modifyMsgFavoriteRemind")
                .handleSocketDisconnected(true)
                .showErrorToast(true)
                .showFailedToast(true)
                .response(AddMsgFavorite.class)
                .onRequestCallback(() -> createRequest(favoriteId, reminderAt, 1))
                .onResponseCallback((success, response) -> handleModifyMsgReminderResponse(success, remindStatus, response))
                .build().send();
    }

    private IMRequestEntity createRequest(long favoriteId, long reminderAt, int remindStatus) {
        // The request entity is built only when the builder calls onRequestCallback, always for
        // account 0.
        IMSDK im = IMSDK.instance(mActivity);
        return im.modifyMsgFavoriteRemind(0, favoriteId, reminderAt, remindStatus);
    }

    private void handleModifyMsgReminderResponse(boolean success, int remindStatus, IMRequest.Response<AddMsgFavorite> response) {
        if (success) {
            // A previous status of 0 gives the setting-success text; any other value gives the
            // time-modified text.
            String text = remindStatus == 0 ? mActivity.getString(R.string.chat_message_reminder_setting_success) :
                    mActivity.getString(R.string.chat_message_reminder_time_modify_success);
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        } else {
            if (response == null) {
                L.d(TAG, "handleModifyMsgReminderResponse: response is null");
                return;
            }
            L.d(TAG, "handleModifyMsgReminderResponse: " + response);
        }
    }

    @Override
    public void onMessageDismissMenu() {
        L.d(TAG, "onMessageDismissMenu: ");
        // The adapter asks for the menu to be dismissed when the message view no longer needs it.
        if (mMenuPopup != null) {
            mMenuPopup.dismiss();
        }
    }

    @Override
    public void onMessageHideMenu(boolean hide) {
        L.d(TAG, "onMessageHideMenu: ");
        if (mMenuPopup != null) {
            // The visibility flag goes straight to the popup, which hides or shows itself without
            // being dismissed.
            mMenuPopup.changeVisible(hide);
        }
    }

    @Override
    public void onSelectChanged(boolean isSelectMode, String selectString) {
        L.d(TAG, "onSelectChanged: ");
    }

    @Override
    public void onChildClick(View v, MsgFavoriteItem item, int position) {
        if (R.id.tv_msg_position == v.getId()) {
            checkFavoriteMsgToChat(item);
        } else if (R.id.layout_text_msg_expand == v.getId() || R.id.btn_text_msg_expand == v.getId()) {
            // Flips the collapse flag on the item itself and rebinds the whole row.
            mSavedItemList.get(position).setCollapse(!item.isCollapse());
            mSavedMessageAdapter.notifyItemChanged(position);
        } else if (R.id.tv_reminder_done == v.getId()) {
            // The done button sends status 0 with isCancel false, which triggers a first-page
            // reload after the response.
            cancelMsgReminder(item.getFavoriteId(), 0, false);
        } else if (R.id.tv_see_more == v.getId()) {
            // Only reminder items (status 1) toggle the expand state. For any other item the list
            // is rebuilt with the state unchanged and then scrolled to the last row.
            if (1 == item.getRemindStatus()) {
                boolean expand = mSavedMessageAdapter.isRemindMsgExpand();
                mSavedMessageAdapter.setRemindMsgExpand(!expand);
            }
            mSavedItemList.clear();
            mSavedItemList.addAll(getReminderList());
            mSavedItemList.addAll(getSavedItemList());
            mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedItemList.size());
            // After rebuilding, the list scrolls so the toggled section's boundary row is at the
            // top.
            int targetIndex = findIndex(item.getRemindStatus());
            if (targetIndex >= 0 && targetIndex < mSavedItemList.size()) {
                mMessageLayoutManager.scrollToPositionWithOffset(targetIndex, 0);
            }
        }
    }

    private int findIndex(int remindStatus) {
        if (1 == remindStatus) {
            // After expanding, -1 means no scroll. After collapsing, row 19 is the last of the 20
            // reminders shown. Any other status returns the last row of the list.
            if (mSavedMessageAdapter.isRemindMsgExpand()) {
                return -1;
            }
            return 19;
        }
        return mSavedItemList.size() - 1;
    }

    private void copy(MsgFavoriteItem item) {
        String content = item.getMsgBody();
        L.d_debug(TAG, "content: %s", content);
        ClipboardManager clipboard = (ClipboardManager) mActivity.getApplicationContext()
                .getSystemService(Activity.CLIPBOARD_SERVICE);
        // The message body is used as both the clip label and the copied text.
        ClipData clip = ClipData.newPlainText(content, content);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(mActivity, getString(R.string.chat_copy_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHelpDeskIcon(MessageItem messageItem, String iconUrl) {
        // The icon URL is not forwarded; the row rebinds with the help-desk icon payload and takes
        // the icon from its own data.
        notifyPluginIconChanged(messageItem, iconUrl);
    }

    @Subscribe(action = "view_message_reminder_list")
    public void onViewMessageReminderList(MsgFavoriteItem item) {
        L.d(TAG, "onViewMessageReminderList: ");
        // A bus request to show a reminder message scrolls to and highlights it right away,
        // without waiting for a list update.
        highlightedMessageItem(item);
    }

    private void highlightedMessageItem(MsgFavoriteItem item) {
        if (item == null) {
            return;
        }
        int index = findTargetIndex(item);
        if (index < 0) {
            L.d(TAG, "highlightedMessageItem: not found target msg item");
            return;
        }
        // The target row is scrolled to the top and given the saved-message background.
        mMessageLayoutManager.scrollToPositionWithOffset(index, 0);
        mSavedMessageAdapter.setSavedMsgSeq(item.getMsgSeq());
        mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedMessageAdapter.getItemCount(), "notify_saved_message_background");
        // After 3000 ms the highlight is cleared with -1. The Handler uses the looper of the
        // thread that created it.
        new Handler().postDelayed(() -> {
            mSavedMessageAdapter.setSavedMsgSeq(-1);
            mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedMessageAdapter.getItemCount(), "notify_saved_message_background");
        }, 3000);
        // The pending target is cleared only after a successful highlight. If the item is not
        // found it stays pending for the next list update.
        mTargetSavedItem = null;
    }

    private int findTargetIndex(MsgFavoriteItem item) {
        // Lookup uses equals. A collapsed reminder beyond row 20 is missing here and triggers
        // expansion.
        if (mSavedItemList.contains(item)) {
            return mSavedItemList.indexOf(item);
        }
        L.d(TAG, "findTargetIndex: the item list not contains target item, so need expand reminder list");
        //收缩的位置没有提醒信息，需要更新收藏列表展开提醒信息
        mSavedMessageAdapter.setRemindMsgExpand(true);
        mSavedItemList.clear();
        mSavedItemList.addAll(getReminderList());
        mSavedItemList.addAll(getSavedItemList());
        mSavedMessageAdapter.notifyItemRangeChanged(0, mSavedItemList.size());
        return mSavedItemList.indexOf(item);
    }

    public void setTargetSavedItem(MsgFavoriteItem item) {
        // May be called before data loads; the item is applied at the end of the next
        // updateFavoriteMessageList.
        mTargetSavedItem = item;
    }

    private boolean hasMsgType() {
        // True only when reminders exist and normal rows follow them. For example, 25 collapsed
        // reminders with no normal items give 20 rows against 20 visible reminders, so false; with
        // 3 normal items, 23 > 20 gives true.
        if (mReminderItemList.isEmpty()) {
            return false;
        }
        return mSavedItemList.size() > reminderListSize();
    }

    private int reminderListSize() {
        // Number of reminder rows actually displayed: all of them when expanded, otherwise at most
        // 20.
        if (mSavedMessageAdapter.isRemindMsgExpand()) {
            return mReminderItemList.size();
        }
        return Math.min(mReminderItemList.size(), 20);
    }
}
