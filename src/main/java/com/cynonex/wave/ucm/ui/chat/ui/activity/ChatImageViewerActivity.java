/*
 * Shows a full-screen, swipeable viewer for chat images, avatars, meeting images and favorite
 * images, with download, rotate and forward buttons. The static show methods pack a mode and data
 * into Intent extras, and onCreate reads them through parseIntent and builds the first page list
 * for the adapter. In chat-image mode, when ChatHelper.isFP8 holds, more images are requested from
 * IMSDK.getImageList and each reply reaches onChatImageList, which matches it by tid against
 * mRequestingList and merges it at one end of the adapter's list. mHandler hides the buttons five
 * seconds after the last touch and reports save results on the main thread. Incoming session
 * messages can append new images or mark shown images as deleted.
 */
package com.cynonex.wave.ucm.ui.chat.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.cynonex.bus.MessageBus;
import com.cynonex.bus.MessageExtra;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.ImageUtils;
import com.cynonex.wave.ucm.common.MediaUtils;
import com.cynonex.wave.ucm.common.PermissionManage;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerRequestInfo;
import com.cynonex.wave.ucm.ui.chat.enums.ChatImageViewerStatus;
import com.cynonex.wave.ucm.ui.chat.forward.ForwardExtra;
import com.cynonex.wave.ucm.ui.chat.ui.adapter.ChatImageViewerAdapter;
import com.cynonex.wave.ucm.ui.chat.ui.fragment.ChatImageViewerSubFragment;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;

import java.io.File;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own page-change listener, registered only in chat-image mode, and as the click
 * listener for the download, forward and rotate buttons.
 */
public class ChatImageViewerActivity extends ChatBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = "ChatImageViewerActivity";
    /**
     * Page size passed to getImageList; a directional reply with fewer items than this marks that
     * end of the list as exhausted, and a direction 0 reply compares each side of the current
     * image against PAGE_COUNT - 1.
     */
    private static final int PAGE_COUNT = 5;
    /**
     * Values of the "showMode" extra; parseIntent falls back to SHOW_MODE_CHAT_IMG when the extra
     * is missing.
     */
    public static final int SHOW_MODE_CHAT_IMG = 1;
    public static final int SHOW_MODE_AVATAR = 2;
    public static final int SHOW_MODE_MEETING_IMG = 3;
    public static final int SHOW_MODE_FAVORITE_IMG = 4;
    public static final int SHOW_MODE_GROUP_AVATAR = 5;


    /**
     * The msg.what codes handled by mHandler.
     */
    public static final int MSG_SAVE_IMAGE_FAIL = 1;
    public static final int MSG_HIDE_BUTTON = 2;
    public static final int MSG_SAVE_IMAGE_SUCCESS = 3;
    public static final int MSG_DISMISS_FORWARD_SUCCESS_DIALOG = 4;

    public static void showChatImg(Context context, int account, long sessionId, ChatImageViewerData data) {
        // Wraps the single item in a one-element list and opens it at index 0.
        showChatImg(context, account, sessionId, new ArrayList<>(Collections.singleton(data)), 0);
    }

    /**
     * data must not be null, because its size is logged first, and currentIndex must be a valid
     * position in it, because getInitIndexData reads that position directly. A context that is not
     * an Activity gets FLAG_ACTIVITY_NEW_TASK, which startActivity needs outside an activity.
     */
    public static void showChatImg(Context context, int account, long sessionId, ArrayList<ChatImageViewerData> data, int currentIndex) {
        IMLog.i(TAG, "showChatImg: account = " + account + ", data.size = " + data.size() + ", currentIndex = " + currentIndex + ", sessionId = " + sessionId);
        Intent intent = new Intent(context, ChatImageViewerActivity.class);
        intent.putExtra("list", data);
        intent.putExtra("index", currentIndex);
        intent.putExtra("chatAccount", account);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("showMode", SHOW_MODE_CHAT_IMG);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showAvatar(Context context, UCMContactAccount account) {
        IMLog.i(TAG, "showAvatar: account is null = " + (account == null));
        Intent intent = new Intent(context, ChatImageViewerActivity.class);
        intent.putExtra("showMode", SHOW_MODE_AVATAR);
        // A null account falls back to the user's own account from ContactCache, so the avatar URL
        // is always resolved from some account.
        intent.putExtra("imgUrl", ContactHelper.avatarURL(context, account == null ? ContactCache.newCache().getMeAccount() : account, false));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Passes the URL through unchanged; onCreate wraps it in a single IDLE item named avatar.jpg.
     */
    public static void showGroupAvatar(Context context, String imgUrl) {
        Intent intent = new Intent(context, ChatImageViewerActivity.class);
        intent.putExtra("showMode", SHOW_MODE_GROUP_AVATAR);
        intent.putExtra("imgUrl", imgUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showMeetingImg(Context context, String imgUrl) {
        IMLog.i(TAG, "showMeetingImg: ");
        Intent intent = new Intent(context, ChatImageViewerActivity.class);
        intent.putExtra("showMode", SHOW_MODE_MEETING_IMG);
        intent.putExtra("imgUrl", imgUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * No "index" extra is set, so mInitIndex defaults to 0, which is the only item in the list.
     */
    public static void showFavoriteImg(Context context, ChatImageViewerData data) {
        IMLog.i(TAG, "showMeetingImg: ");
        Intent intent = new Intent(context, ChatImageViewerActivity.class);
        intent.putExtra("showMode", SHOW_MODE_FAVORITE_IMG);
        ArrayList<ChatImageViewerData> list = new ArrayList<>();
        list.add(data);
        intent.putExtra("list", list);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    private ViewPager mViewPager;
    private View mCloseButton;
    private View mDownloadButton;
    private View mRotateButton;
    private View mForwardButton;
    private ViewGroup mForwardSuccessLayout;
    private ChatImageViewerAdapter mAdapter;
    /**
     * Launch list from the Intent, null in the avatar and meeting modes; paging never replaces it,
     * because merged pages live only in the adapter, so getInitIndexData keeps pointing at the
     * launch item.
     */
    private List<ChatImageViewerData> mDataList;
    private int mShowMode;
    /**
     * Set by the hide timer; hides every button, including close.
     */
    private boolean mHideAllActionButton;
    /**
     * Hides only the download, rotate and forward buttons while the current image has not reached
     * SUCCESS; close stays visible.
     */
    private boolean mHideImgActionButton;

    private int mInitIndex;

    /**
     * In-flight image-list requests; a duplicate equal to a pending entry is rejected by add, and
     * an entry is removed only when onChatImageList receives a reply carrying its tid.
     */
    private final Set<ChatImageViewerRequestInfo> mRequestingList = new HashSet<>();

    /**
     * value = true -> 列表末尾之后没有更多数据
     * value = false -> 列表末尾之后还有更多数据
     */
    private boolean mBackwardNoMoreData;

    /**
     * value = true -> 列表开头之前没有更多数据
     * value = false -> 列表开头之前还有更多数据
     */
    private boolean mForwardNoMoreData;
    /**
     * Last tid issued, so that a second request in the same millisecond gets a different tid, for
     * example 1000 and then 1001.
     */
    private long mLastTid;
    /**
     * Session from the Intent, 0 when absent; a positive value takes precedence over the session
     * stored in the data items.
     */
    private long mSessionId;
    /**
     * These three flags depend on the show mode and are fixed in onCreate;
     * updateImgActionButtonShowStatus applies them only when nothing is hidden.
     */
    private boolean mCanShowForwardButton;
    private boolean mCanShowDownloadButton;
    private boolean mCanShowRotateButton;


    /**
     * Bound to the main looper, so the save worker thread can post results here and the Toasts and
     * view changes run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            // super runs any callback or handleMessage first; the switch below then acts on
            // msg.what.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_IMAGE_SUCCESS:
                    UCMLog.i(TAG, "dispatchMessage: MSG_SAVE_IMAGE_SUCCESS, obj=" + msg.obj);
                    File file = (File) msg.obj;
                    // Below Android 14 the file was copied straight into DCIM, so a media scan is
                    // requested. From Android 14 on, MediaUtils.saveInMedia stores it and the
                    // success message carries a null file.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && file != null) {
                        ImageUtils.scanImg(ChatImageViewerActivity.this, file);
                    }
                    Toast.makeText(ChatImageViewerActivity.this.getApplicationContext(), getResources().getString(R.string.chat_save_image_to_dcim), Toast.LENGTH_SHORT).show();
                    break;

                case MSG_SAVE_IMAGE_FAIL:
                    UCMLog.i(TAG, "dispatchMessage: MSG_SAVE_IMAGE_FAIL");
                    Toast.makeText(ChatImageViewerActivity.this.getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_HIDE_BUTTON:
                    //隐藏大部分按钮
                    mHideAllActionButton = true;
                    // mHideAllActionButton hides the close button too, so after the timer nothing
                    // is visible until the next touch.
                    updateImgActionButtonShowStatus();
                    break;

                case MSG_DISMISS_FORWARD_SUCCESS_DIALOG:
                    // Guards against touching the layout once the activity is destroyed.
                    if (ActivityUtils.isNotDestroyed(ChatImageViewerActivity.this)) {
                        mForwardSuccessLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: parseIntent must run before the mode-dependent flags are read, and
        // all four buttons must be found before startHideButtonMsg, because
        // updateImgActionButtonShowStatus sets the visibility of each one.
        setContentView(R.layout.activity_chat_image_viewer);

        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Fullscreen with a translucent status bar; from Android P the content also extends
            // into the display cutout on short edges.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            }
        }

        parseIntent(getIntent());
        mForwardSuccessLayout = findViewById(R.id.forward_success_layout);
        mForwardSuccessLayout.setVisibility(View.GONE);
        mDownloadButton = findViewById(R.id.download_button);
        // Download is hidden only for meeting images, and rotate is offered only for chat and
        // favorite images.
        mCanShowDownloadButton = mShowMode != SHOW_MODE_MEETING_IMG;
        mDownloadButton.setOnClickListener(this);
        mRotateButton = findViewById(R.id.rotate_button);
        mCanShowRotateButton = mShowMode == SHOW_MODE_CHAT_IMG || mShowMode == SHOW_MODE_FAVORITE_IMG;
        mRotateButton.setOnClickListener(this);
        mForwardButton = findViewById(R.id.forward_button);
        if (mShowMode == SHOW_MODE_CHAT_IMG) {
            ChatImageViewerData initIndexData = getInitIndexData();
            // In chat mode, forward needs the merged-chat check to pass, sChatAccount other than 1
            // and an e2ee value other than 1 on the launch item; in favorite mode the item's own
            // flag decides.
            mCanShowForwardButton = isForwardMergedImageEnable(initIndexData)
                    && sChatAccount != 1
                    && initIndexData.getE2ee() != 1;
        } else if (mShowMode == SHOW_MODE_FAVORITE_IMG) {
            mCanShowForwardButton = getInitIndexData().isShowForward();
        } else {
            mCanShowForwardButton = false;
        }
        mForwardButton.setOnClickListener(this);
        mCloseButton = findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(v -> onBackPressed());
        // The translucent status bar overlaps the layout, so the close button gets 12dp plus the
        // status-bar height as top padding.
        setupCloseButtonPadding();
        // Chat mode starts with the image buttons visible. The other modes keep them hidden until
        // a SUCCESS status arrives through updateImgStatus, onPageSelected or
        // onImgDownloadSuccess.
        mHideImgActionButton = mShowMode != SHOW_MODE_CHAT_IMG;
        // Shows the buttons now and arms the five-second hide timer.
        startHideButtonMsg();
        mViewPager = findViewById(R.id.view_pager);

        List<ChatImageViewerData> list = new ArrayList<>();
        // Builds the first page list: a single IDLE item from mImgUrl for the avatar and meeting
        // modes, the favorite list as given, and in chat mode the whole list when isFP8 holds,
        // otherwise only the launch item.
        switch (mShowMode) {
            case SHOW_MODE_AVATAR:
            case SHOW_MODE_MEETING_IMG:
                list.add(ChatImageViewerData.newBuilder().avatarUrl(mImgUrl)
                        .fileName("avatar.jpg")
                        .status(ChatImageViewerStatus.IDLE)
                        .build());
                break;

            case SHOW_MODE_FAVORITE_IMG:
                list.addAll(mDataList);
                break;

            case SHOW_MODE_GROUP_AVATAR:
                list.add(ChatImageViewerData.newBuilder().avatarUrl(mImgUrl)
                        .fileName("avatar.jpg")
                        .status(ChatImageViewerStatus.IDLE)
                        .build());
                break;

            default:
                if (ChatHelper.isFP8(this, sChatAccount)) {
                    list.addAll(mDataList);
                } else {
                    // With only the launch item in the list, position 0 already shows it, which is
                    // why setCurrentItem and paging below also depend on isFP8.
                    list.add(mDataList.get(mInitIndex));
                }
                break;
        }


        // Uses the platform fragment manager, not the support one.
        mAdapter = new ChatImageViewerAdapter(getFragmentManager());
        mAdapter.setDataList(list);
        mViewPager.setAdapter(mAdapter);

        if (mShowMode == SHOW_MODE_CHAT_IMG) {
            if (ChatHelper.isFP8(this, sChatAccount)) {
                // Called before the page listener is added, so onPageSelected does not fire for
                // the initial position.
                mViewPager.setCurrentItem(mInitIndex, false);
            }
            // Keeps two pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(2);
            // The listener is added only in chat mode, so only chat mode refreshes buttons on
            // swipe and pages in more images.
            mViewPager.addOnPageChangeListener(this);

            if (ChatHelper.isFP8(this, sChatAccount)) {
                loadFirstMoreData();
            }
        }
    }

    /**
     * Images from a merged chat can be forwarded only when ChatHelper.isFP14 holds; any other
     * image passes this check.
     */
    private boolean isForwardMergedImageEnable(ChatImageViewerData initIndexData) {
        if (initIndexData.isMergedChat()) {
            return ChatHelper.isFP14(this);
        }
        return true;
    }

    private void setupCloseButtonPadding() {
        int dp12 = getResources().getDimensionPixelSize(R.dimen.size_12);
        mCloseButton.setPaddingRelative(
                mCloseButton.getPaddingStart(),
                dp12 + ScreenUtils.getStatusBarHeight(this),
                mCloseButton.getPaddingEnd(),
                mCloseButton.getPaddingBottom());
    }

    private void loadFirstMoreData() {
        // A list holding a single reply item is never paged.
        boolean isReply = mDataList.size() == 1 && mDataList.get(0).isReply();
        UCMLog.i(TAG, "loadFirstMoreData: isReply: " + isReply);
        if (isReply) {
            return;
        }


        // With several items, both ends are extended at once: for three items, direction 1 is
        // anchored on item 0 and direction 2 on item 2. A single item instead gets one direction 0
        // request around the launch item.
        if (mDataList.size() > 1) {
            loadMoreData(1, mDataList.get(0));
            loadMoreData(2, mDataList.get(mDataList.size() - 1));
        } else {
            loadMoreData(0, getInitIndexData());
        }
    }

    /**
     * @param direction 0 = 初次加载, 1 = 向列表开头加载, 2 = 向列表末尾加载
     */
    private void loadMoreData(int direction, ChatImageViewerData data) {
        // Items with fileId 0 or less are not paged, because the request is keyed by fileId.
        UCMLog.i(TAG, "loadMoreData: direction=" + direction + ", fileId=" + data.getFileId());
        if (data.getFileId() <= 0) {
            return;
        }

        // The tid pairs each reply with its request; it is bumped by one when it equals the
        // previous tid.
        long tid = System.currentTimeMillis();
        if (tid == mLastTid) {
            tid++;
        }
        mLastTid = tid;

        long sessionId;
        // Merged-chat items page within their merged session; other items use the Intent session
        // when positive, otherwise their own.
        if (data.isMergedChat()) {
            sessionId = data.getMergedChatSessionId();
        } else {
            sessionId = mSessionId > 0 ? mSessionId : data.getSessionId();
        }

        ChatImageViewerRequestInfo requestInfo = ChatImageViewerRequestInfo.newBuilder()
                .account(sChatAccount)
                .tid(tid)
                .direction(direction)
                .fileId(data.getFileId())
                .sessionId(sessionId)
                .mergedChatMsgSeq(data.getMergedChatMsgSeq())
                .build();

        // Rejects a request equal to one still pending, so repeated swipes near an end do not
        // stack identical requests.
        if (!mRequestingList.add(requestInfo)) {
            UCMLog.i(TAG, "loadMoreData: ignore requestInfo=" + requestInfo);
            return;
        }

        UCMLog.i(TAG, "loadMoreData: add requestInfo=" + requestInfo);

        // The reply is handled in onChatImageList, which finds this request again by its tid.
        IMSDK.instance(this)
                .getImageList(requestInfo.getAccount(),
                        requestInfo.getSessionId(),
                        requestInfo.getTid(),
                        requestInfo.getFileId(),
                        PAGE_COUNT,
                        requestInfo.getDirection(),
                        requestInfo.getMergedChatMsgSeq());
    }

    @Override
    public void onChatImageList(int account, ImageListEntity entity) {
        // Replies are ignored outside chat mode and, below, when no pending request has their tid.
        if (mShowMode != SHOW_MODE_CHAT_IMG) {
            return;
        }

        ChatImageViewerRequestInfo requestInfo = null;
        for (ChatImageViewerRequestInfo info : mRequestingList) {
            if (info.getTid() == entity.getTid()) {
                requestInfo = info;
                break;
            }
        }

        if (requestInfo == null)  {
            UCMLog.i(TAG, "onChatImageList: null");
            return;
        }

        UCMLog.i(TAG, "onChatImageList: " + requestInfo);

        // Removing the entry lets the same anchor be requested again later.
        mRequestingList.remove(requestInfo);

        // An empty reply closes the end that was asked for, or both ends for direction 0, so that
        // end is not requested again.
        if (entity.getImageList().isEmpty()) {
            if (requestInfo.getDirection() != 2) {
                mForwardNoMoreData = true;
            }
            if (requestInfo.getDirection() != 1) {
                mBackwardNoMoreData = true;
            }
            return;
        }

        // Each case builds the new full list and the position that keeps the same image on screen
        // after the swap.
        final List<ChatImageViewerData> list = new ArrayList<>();
        final int currentIndex;
        ChatImageViewerData currentData = mAdapter.getItemData(mViewPager.getCurrentItem());
        UCMLog.i(TAG, "onChatImageList: currentData=" + currentData);
        switch (requestInfo.getDirection()) {
            case 2: {
                // Appending leaves every existing position unchanged.
                currentIndex = mViewPager.getCurrentItem();
                list.addAll(mAdapter.getDataList());
                for (ImageListEntity.ImageBean bean : entity.getImageList()) {
                    // The reply may include the anchor image, which is already the last item, so
                    // the anchor's fileId and null beans are skipped.
                    if (bean == null || bean.getFileId() == requestInfo.getFileId()) {
                        continue;
                    }

                    list.add(ChatImageViewerData.create(getInitIndexData(), bean));
                }

                // The count includes the skipped anchor and nulls: with PAGE_COUNT 5, a reply of 3
                // beans closes this end.
                if (entity.getImageList().size() < PAGE_COUNT) {
                    mBackwardNoMoreData = true;
                    UCMLog.i(TAG, "onChatImageList: setBackwardNoMoreData");
                }

                break;
            }

            case 1: {
                for (ImageListEntity.ImageBean bean : entity.getImageList()) {
                    if (bean == null || bean.getFileId() == requestInfo.getFileId()) {
                        continue;
                    }

                    list.add(ChatImageViewerData.create(getInitIndexData(), bean));
                }

                // Prepending shifts every position by the number of items added: at position 0
                // with 4 new items, the same image is now at 4.
                currentIndex = mViewPager.getCurrentItem() + list.size();
                list.addAll(mAdapter.getDataList());

                if (entity.getImageList().size() < PAGE_COUNT) {
                    mForwardNoMoreData = true;
                    UCMLog.i(TAG, "onChatImageList: setForwardNoMoreData");
                }

                break;
            }

            default: {
                int index = 0;
                // For direction 0 the reply is the whole window around the current image; the
                // existing object for that image is reused so its state carries over, and its
                // position becomes the new current index, or 0 if it is absent.
                int initIndex = 0;
                for (ImageListEntity.ImageBean bean : entity.getImageList()) {
                    if (bean == null) {
                        continue;
                    }
                    if (currentData != null && bean.getFileId() == currentData.getFileId()) {
                        list.add(currentData);
                        initIndex = index;
                    } else {
                        list.add(ChatImageViewerData.create(getInitIndexData(), bean));
                    }
                    index++;
                }

                currentIndex = initIndex;
                // Each side is judged against PAGE_COUNT - 1: for 9 items with the current one at
                // 4, there are 4 before and 4 after, so both ends stay open; at position 2 the
                // start is closed.
                int backwardCount = list.size() - initIndex - 1;
                if (initIndex < PAGE_COUNT - 1) {
                    mForwardNoMoreData = true;
                    UCMLog.i(TAG, "onChatImageList: setForwardNoMoreData");
                }

                if (backwardCount < PAGE_COUNT - 1) {
                    mBackwardNoMoreData = true;
                    UCMLog.i(TAG, "onChatImageList: setBackwardNoMoreData");
                }

                break;
            }
        }

        // After replacing the list, the current item is set without animation so the visible image
        // does not jump.
        mAdapter.setDataList(list);

        UCMLog.i(TAG, "onChatImageList: currentIndex=" + currentIndex);
        mViewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * Clears only the per-image hide; the timer's hide-all still wins in
     * updateImgActionButtonShowStatus.
     */
    public void onImgDownloadSuccess() {
        mHideImgActionButton = false;
        updateImgActionButtonShowStatus();
    }

    private void updateImgActionButtonShowStatus() {
        // Hide-all removes every button, while the per-image hide removes the three action buttons
        // but keeps close.
        if (mHideAllActionButton || mHideImgActionButton) {
            mDownloadButton.setVisibility(View.GONE);
            mRotateButton.setVisibility(View.GONE);
            mForwardButton.setVisibility(View.GONE);
            mCloseButton.setVisibility(mHideAllActionButton ? View.GONE : View.VISIBLE);
        } else {
            mCloseButton.setVisibility(View.VISIBLE);
            mDownloadButton.setVisibility(mCanShowDownloadButton ? View.VISIBLE : View.GONE);
            mRotateButton.setVisibility(mCanShowRotateButton ? View.VISIBLE : View.GONE);
            mForwardButton.setVisibility(mCanShowForwardButton ? View.VISIBLE : View.GONE);
        }
    }

    public void onClickImg() {
    }

    /**
     * Unlike loadMoreData, this ignores the merged-chat session: it returns the Intent session
     * when positive, otherwise the launch item's session.
     */
    private long getSessionId() {
        if (mSessionId > 0) {
            return mSessionId;
        }

        return getInitIndexData().getSessionId();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter info) {
        super.onFileTaskStatusUpdate(info);
        if (mShowMode != SHOW_MODE_CHAT_IMG) {
            return;
        }

        if (info.getStatus() != DownloadStatus.SUCCESS) {
            return;
        }

        ChatImageViewerData data = getInitIndexData();
        if (info.getAccount() != data.getAccount()) {
            return;
        }

        ChatImageViewerData itemData = mAdapter.getItemData(mViewPager.getCurrentItem());
        if (itemData != null && info.getFileId() != itemData.getFileId()) {
            return;
        }

        onImgDownloadSuccess();
    }

    @Override
    public void onMessageReceived(int account, HistoryMsg.MessageItem item) {
        // Only messages for this account and session are handled; each one is reposted on
        // MessageBus under "onMessageReceived" with the account and the message.
        super.onMessageReceived(account, item);
        if (mShowMode != SHOW_MODE_CHAT_IMG) {
            return;
        }

        if (account != sChatAccount) {
            return;
        }

        if (item.getSessionId() != getSessionId()) {
            return;
        }

        MessageBus.getDefault().post("onMessageReceived", MessageExtra.newExtra()
                .put("account", sChatAccount)
                .put("message", item)
                .build());

        // 消息删除通知
        if (item.getMsgType() == 4
                && item.getMsgSubType() == 7
                && item.getErrorCode() == 0) {
            // A deletion is matched to the shown item whose msgSeq equals the message's relMsgSeq.
            // Only the first match is marked DELETE and given the sender id, and its cached
            // fragment, if any, is told. If it is the current page, the image buttons are hidden.
            if (account != getInitIndexData().getAccount()) {
                return;
            }

            if (item.getSessionId() != getSessionId()) {
                return;
            }

            UCMLog.i(TAG, "onMessageReceived: " + item);


            int position = 0;
            for (ChatImageViewerData initIndexData : mAdapter.getDataList()) {
                if (item.getRelMsgSeq() == initIndexData.getMsgSeq()) {
                    ChatImageViewerSubFragment fragment = mAdapter.getCachedFragmentByPosition(position);
                    initIndexData.setStatus(ChatImageViewerStatus.DELETE);
                    initIndexData.setUserId(item.getFromToLong());

                    if (fragment != null) {
                        fragment.onMessageDelete(item.getFromToLong());
                    }

                    if (position == mViewPager.getCurrentItem()) {
                        mHideImgActionButton = true;
                        updateImgActionButtonShowStatus();
                    }
                    break;
                } else {
                    position++;
                }
            }

            return;
        }

        //只处理图片消息
        if (item.getMsgType() != 3) {
            return;
        }

        handleImageMsg(item);
    }

    private void handleImageMsg(HistoryMsg.MessageItem item) {
        // A new image is appended only when the list already reaches its end; while more data
        // remains there, it is left for paging in that direction.
        if (!mBackwardNoMoreData) {
            UCMLog.i(TAG, "handleImageMsg: backward no more data");
            return;
        }

        final int currentItem = mViewPager.getCurrentItem();
        ChatImageViewerData data = ChatImageViewerData.create(sChatAccount, item);
        // Messages that do not yield image data are skipped, as are images whose fileId is already
        // in the list.
        if (data == null) {
            UCMLog.i(TAG, "handleImageMsg: data is null");
            return;
        }

        for (ChatImageViewerData d : mAdapter.getDataList()) {
            if (d.getFileId() == data.getFileId()) {
                UCMLog.i(TAG, "handleImageMsg: fileId duplicate: " + data.getFileId());
                return;
            }
        }

        List<ChatImageViewerData> list = new ArrayList<>(mAdapter.getDataList());
        list.add(data);
        // Restores the position captured before the list swap, so appending does not move the
        // visible page.
        mAdapter.setDataList(list);
        UCMLog.i(TAG, "onMessageReceived: currentIndex=" + currentItem);
        mViewPager.setCurrentItem(currentItem, false);
    }

    private ChatImageViewerData getInitIndexData() {
        // Throws if mDataList is null or mInitIndex is out of range. It is reached only in
        // chat-image and favorite modes, where the list extra is set.
        return mDataList.get(mInitIndex);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch shows the buttons again and restarts the hide timer.
        startHideButtonMsg();
        return super.dispatchTouchEvent(ev);
    }

    private void startHideButtonMsg() {
        // Any pending hide is cancelled before a new one is scheduled, so only the last touch
        // counts and the buttons hide 5000 ms after it.
        mHideAllActionButton = false;
        updateImgActionButtonShowStatus();
        mHandler.removeMessages(MSG_HIDE_BUTTON);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BUTTON, 5 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending hide, dismiss and save messages so none reach the views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Set only by the avatar, group-avatar and meeting launchers; null otherwise.
     */
    private String mImgUrl;

    /**
     * Missing extras fall back to index 0, account 0, chat mode and session 0; a null Intent
     * leaves every field untouched.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        mDataList = intent.getParcelableArrayListExtra("list");
        mInitIndex = intent.getIntExtra("index", 0);
        sChatAccount = intent.getIntExtra("chatAccount", 0);
        mShowMode = intent.getIntExtra("showMode", SHOW_MODE_CHAT_IMG);
        mImgUrl = intent.getStringExtra("imgUrl");
        mSessionId = intent.getLongExtra("sessionId", 0);
        IMLog.i(TAG, "parseIntent: account = " + sChatAccount
                + ", data.size = " + (mDataList != null ? mDataList.size() : "null")
                + ", currentIndex = " + mInitIndex
                + ", showMode = " + mShowMode
                + ", img url is null = " + (mImgUrl == null));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Download reads the file path and name from the current item. An out-of-range position or
        // missing data shows the save-failed toast instead.
        if (i == R.id.download_button) {
            UCMLog.i(TAG, "click: download");
            int position = mViewPager.getCurrentItem();
            final ChatImageViewerData data;
            if (position < 0 || position >= mAdapter.getCount()
                    || (data = mAdapter.getItemData(position)) == null) {
                UCMLog.i(TAG, "click: download failed pos=" + position);
                sendFailedMessage();
                return;
            }

            checkStoragePermission(data.getFilePath(), data.getFileName());

        } else if (i == R.id.forward_button) {
            UCMLog.i(TAG, "click: forward");
            int position = mViewPager.getCurrentItem();
            final ChatImageViewerData data;
            if (position < 0 || position >= mAdapter.getCount()) {
                UCMLog.i(TAG, "click: forward pos=" + position);
                return;
            }
            data = mAdapter.getItemData(position);
            if (data == null) {
                UCMLog.i(TAG, "click: forward null pos=" + position);
                return;
            }
            // Forward opens ChatForwardActivity with request code 10003; onActivityResult shows
            // the success banner when it returns RESULT_OK.
            ChatForwardActivity.start(this,ForwardExtra.newBuilder()
                            .forwardedSource(7)
                            .forwardedImageViewerData(data)
                            .forwardedSessionId(mSessionId)
                            .build(),
                    10003);
        } else if (i == R.id.rotate_button) {
            UCMLog.i(TAG, "click: rotate");
            int position = mViewPager.getCurrentItem();
            ChatImageViewerSubFragment fragment;
            if (position < 0 || position >= mAdapter.getCount()) {
                UCMLog.i(TAG, "click: rotate pos=" + position);
                return;
            }

            // Rotation is done by the page's cached fragment; with no cached fragment the click
            // does nothing.
            fragment = mAdapter.getCachedFragmentByPosition(position);
            if (fragment == null) {
                UCMLog.i(TAG, "click: rotate null pos=" + position);
                return;
            }

            fragment.rotateImg();

        }

    }

    private void checkStoragePermission(String imgUrl, String fileName) {
        // From Android 14 on, saving goes through MediaUtils with no permission check. Earlier
        // versions ask only for storage permissions not yet granted and save only if every
        // requested one comes back granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            saveFile(imgUrl, fileName);
        } else {
            List<String> request = requestPermissions(new ArrayList<String>(PermissionManage.storagePermission()));
            L.d(TAG, "checkStoragePermission: require %d permissions", request.size());
            if (request.size() > 0) {
                PermissionManage.instance().hasPermission(this, request, (hasPerm) -> {
                    L.d(TAG, "checkStoragePermission: grant %d permissions", hasPerm.size());
                    if (request.size() != hasPerm.size()) {
                        return;
                    }
                    saveFile(imgUrl, fileName);
                });
            } else {
                // 所有权限都存在，可以执行逻辑
                saveFile(imgUrl, fileName);
            }
        }
    }



    /**
     * Returns the subset of the given permissions not yet granted; it requests nothing itself.
     */
    private List<String> requestPermissions(List<String> permissions) {
        List<String> request = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                request.add(permission);
            }
        }
        return request;
    }

    private void saveFile(String imgUrl, String fileName) {
        UCMLog.i(TAG, "saveFile: url=" + imgUrl + ", fileName="+ fileName);
        // An empty path or file name fails at once with the failure toast.
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(fileName)) {
            sendFailedMessage();
            return;
        }

        ThreadManager.execute(() -> {
            try {
                File sourceFile;
                // A value containing "://" is fetched through Glide as a file at original size.
                // submit().get() blocks, which is why this runs on a ThreadManager worker; any
                // other value is treated as a local path.
                if (imgUrl.contains("://")) {
                    sourceFile = Glide.with(this).asFile()
                            .load(imgUrl)
                            .override(Target.SIZE_ORIGINAL)
                            .submit().get();
                } else {
                    sourceFile = new File(imgUrl);
                }

                if (sourceFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        if (MediaUtils.saveInMedia(this, sourceFile, fileName) != null) {
                            sendSuccessMessage(null);
                        } else {
                            sendFailedMessage();
                        }
                        return;
                    } else {
                        // Below Android 14 the copy goes into DCIM/Camera under external storage,
                        // creating the folder when needed.
                        String dstDir = Environment.getExternalStorageDirectory() + File.separator
                                + Environment.DIRECTORY_DCIM + File.separator + "Camera";

                        File targetFile = new File(dstDir, fileName);
                        File parentFile = targetFile.getParentFile();
                        if (parentFile == null) {
                            sendFailedMessage();
                            return;
                        }

                        // 创建目录
                        parentFile.mkdirs();

                        // The target passes through FileTaskHelper.findNotRepeatFile, and the file
                        // it returns is the one copied, reported and scanned.
                        targetFile = FileTaskHelper.findNotRepeatFile(targetFile);
                        UCMLog.i(TAG, "saveFile: targetFile=" + targetFile);

                        if (FileUtil.copyFile(sourceFile, targetFile)) {
                            sendSuccessMessage(targetFile);
                            return;
                        }
                    }

                }
            } catch (Exception e) {
                L.d(TAG, "saveFile Exception: " + e);
            }

            // Reached after any exception, a null source, a failed copy or a missing parent, so
            // every failed path ends in exactly one failure toast.
            sendFailedMessage();
        });
    }

    private void sendSuccessMessage(File file) {
        // Posts to the main-looper handler, so this can be called from the worker thread.
        Message msg = mHandler.obtainMessage();
        msg.obj = file;
        msg.what = ChatImageViewerActivity.MSG_SAVE_IMAGE_SUCCESS;
        mHandler.sendMessage(msg);
    }

    private void sendFailedMessage() {
        Message message = mHandler.obtainMessage();
        message.what = ChatImageViewerActivity.MSG_SAVE_IMAGE_FAIL;
        mHandler.sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10003 matches the forward launch in onClick. On RESULT_OK the success layout shows for
        // 3000 ms before MSG_DISMISS_FORWARD_SUCCESS_DIALOG hides it.
        if (requestCode == 10003) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            mForwardSuccessLayout.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_FORWARD_SUCCESS_DIALOG, 3000);
        }
    }

    /**
     * Compares by identity with the cached fragment at the current position, and returns false
     * before the adapter and pager exist.
     */
    public boolean isCurrentPage(ChatImageViewerSubFragment fragment) {
        boolean isCurrentPage;
        if (mAdapter == null || mViewPager == null) {
            isCurrentPage = false;
        } else {
            isCurrentPage = mAdapter.getCachedFragmentByPosition(mViewPager.getCurrentItem()) == fragment;
        }
        return isCurrentPage;
    }

    public void updateImgStatus(ChatImageViewerSubFragment fragment, ChatImageViewerData data) {
        // Status reports from off-screen pages are ignored, so only the visible image drives the
        // action buttons.
        if (!isCurrentPage(fragment)) {
            return;
        }

        mHideImgActionButton = data.getStatus() != ChatImageViewerStatus.SUCCESS;
        updateImgActionButtonShowStatus();
    }

    @Override
    public void onPageSelected(int position) {
        // Refreshes the buttons for the newly shown image, then pages when the position nears an
        // end.
        final ChatImageViewerData currentData = mAdapter.getItemData(position);
        if (currentData == null) {
            return;
        }
        mHideImgActionButton = currentData.getStatus() != ChatImageViewerStatus.SUCCESS;
        updateImgActionButtonShowStatus();

        UCMLog.i(TAG, "onPageSelected: needHideDownload=" + mHideImgActionButton
                + ", hideActionButton=" + mHideAllActionButton
                + ", backwardNoMoreData=" + mBackwardNoMoreData
                + ", forwardNoMoreData=" + mForwardNoMoreData
                + ", position=" + position
                + ", totalCount=" + mAdapter.getCount());


        ChatImageViewerData next;
        int direction;
        // The end check runs first: with 10 items, position 8 or 9 requests direction 2 anchored
        // on item 9, and positions 0 and 1 request direction 1 anchored on item 0. With 3 items,
        // position 1 counts as near the end, so the start is not checked.
        if (position >= mAdapter.getCount() - 2) {
            if (mBackwardNoMoreData) {
                return;
            }

            if ((next = mAdapter.getItemData(mAdapter.getCount() - 1)) == null) {
                return;
            }
            direction = 2;
        } else if (position < 2) {
            if (mForwardNoMoreData) {
                return;
            }

            if ((next = mAdapter.getItemData(0)) == null) {
                return;
            }

            direction = 1;
        } else {
            return;
        }

        loadMoreData(direction, next);
    }

    /**
     * Marker annotation with source retention and no elements.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowMode {
    }
}
