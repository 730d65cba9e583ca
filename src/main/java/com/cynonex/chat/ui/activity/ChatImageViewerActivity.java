/*
 * Shows chat images full screen in a swipeable pager. It is opened through start, which passes the
 * image list, the starting index and the chat account as intent extras. On devices where
 * ChatHelper.isFP8 is true, every passed item gets a page, and more images are requested from
 * IMSDK five at a time as the user nears either end. Each request is tracked by a tid in
 * mRequestingList, and onChatImageList rebuilds the adapter's page list when the reply arrives.
 * Live events keep the pages in step: message deletions, new image messages and finished downloads
 * all change the pages or the save button. A main-thread handler hides the close and save buttons
 * five seconds after the last touch, and it reports the result of saving an image to DCIM/Camera,
 * which runs on a background thread.
 */
package com.cynonex.chat.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.cynonex.chat.bean.ChatImageViewerData;
import com.cynonex.chat.bean.ChatImageViewerRequestInfo;
import com.cynonex.chat.enumclass.ChatImageViewerStatus;
import com.cynonex.chat.ui.R;
import com.cynonex.chat.ui.adapter.ChatImageViewerAdapter;
import com.cynonex.chat.ui.fragment.ChatImageViewerSubFragment;
import com.cynonex.chat.util.ChatHelper;
import com.cynonex.chat.util.FileUtil;
import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.common.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements ViewPager.OnPageChangeListener so that onPageSelected can update the save button and
 * start paging; the IMSDK events arrive through inherited callbacks that are overridden here.
 */
public class ChatImageViewerActivity extends ChatBaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "ChatImageViewerActivity";

    /**
     * Number of images asked for in each request, and also the threshold for treating a direction
     * as exhausted; for example, a direction-1 reply with 3 items (fewer than 5) ends forward
     * paging.
     */
    private static final int PAGE_COUNT = 5;
    /**
     * Message codes handled by mHandler.dispatchMessage.
     */
    private static final int MSG_SAVE_IMAGE_SUCCESS = 0;
    private static final int MSG_SAVE_IMAGE_FAIL = 1;
    private static final int MSG_HIDE_BUTTON = 2;

    private List<ChatImageViewerData> mDataList;
    private int mInitIndex;
    private ViewPager mViewPager;
    private ChatImageViewerAdapter mAdapter;
    private ImageView mDownloadButton;
    private ImageView mCloseButton;
    /**
     * True from the moment MSG_HIDE_BUTTON fires until the next touch; while it is set, callbacks
     * must not show the save button again.
     */
    private boolean mHideActionButton;
    /**
     * True when the image on the current page cannot be saved, because its status is not SUCCESS
     * or its message was deleted; startHideButtonMsg keeps the save button hidden while this is
     * set.
     */
    private boolean mNeedHideDownload;
    /**
     * Requests still in flight; onChatImageList matches each reply to one of these by tid and
     * removes it, so a reply whose tid is not here is dropped.
     */
    private final Set<ChatImageViewerRequestInfo> mRequestingList = new HashSet<>();
    /**
     * Set when the front of the list (direction 1, reached from positions below 2) has no more
     * images to fetch.
     */
    private boolean mForwardNoMoreData;
    /**
     * Last tid handed out by loadMoreData, kept so that two requests made in the same millisecond
     * do not share a tid.
     */
    private long mLastTid;
    /**
     * Set when the end of the list (direction 2) is exhausted; it also decides whether
     * handleImageMsg may append live images.
     */
    private boolean mBackwardNoMoreData;

    /**
     * Shortcut for opening a single image, which is shown at index 0.
     */
    public static void start(Context context, int account, ChatImageViewerData data) {
        start(context, account, new ArrayList<>(Collections.singleton(data)), 0);
    }

    /**
     * start chat image viewer activity
     *
     * @param context       context
     * @param account       chat account
     * @param dataList      image list data
     * @param currentIndex  index of the image to show first
     */
    public static void start(Context context, int account, ArrayList<ChatImageViewerData> dataList, int currentIndex) {
        IMLog.i(TAG, "start: account = " + account + ", data.size = " + dataList.size() + ", currentIndex = " + currentIndex);
        final Intent intent = new Intent(context, ChatImageViewerActivity.class);
        intent.putExtra("list", dataList);
        intent.putExtra("index", currentIndex);
        intent.putExtra("chatAccount", account);
        // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK; the same
        // check decides whether the slide-in animation can be applied, since
        // overridePendingTransition is an Activity method.
        boolean activityContext = context instanceof Activity;
        if (!activityContext) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The bottom slide-in is used only above API 26, and finish applies the matching slide-out
        // under the same check.
        if (Build.VERSION.SDK_INT > 26) {
            if (activityContext) {
                Activity activity = (Activity) context;
                activity.overridePendingTransition(R.anim.push_bottom_in, 0);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition takes effect when called straight after finishing, which is
        // why it follows super.finish().
        if (Build.VERSION.SDK_INT > 26) {
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_image_viewer);
        final Window window = getWindow();
        if (window != null) {
            //fullscreen
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            //translucent status bar
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //fit notch screen, 9.0+ only
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }
        // Must run before anything below reads mDataList, mInitIndex or the chat account.
        parseIntent(getIntent());
        // download button
        mDownloadButton = findViewById(R.id.image_detail_save);
        mDownloadButton.setVisibility(View.VISIBLE);
        // The listener reads mViewPager and mAdapter when the button is clicked, so assigning them
        // later in onCreate is fine; an index outside the adapter's range posts the failure toast.
        mDownloadButton.setOnClickListener(view -> {
            final int currentItemIndex = mViewPager.getCurrentItem();
            ChatImageViewerData data = null;
            if (currentItemIndex >= 0 && currentItemIndex < mAdapter.getCount()) {
                data = mAdapter.getItem(currentItemIndex).getData();
            }
            if (data != null) {
                saveFile(data.getFilePath(), data.getFileName());
            } else {
                sendFailedMessage();
            }
        });

        // close button
        mCloseButton = findViewById(R.id.close_button);
        mCloseButton.setVisibility(View.VISIBLE);
        mCloseButton.setOnClickListener(view -> {
            onBackPressed();
        });
        setupCloseButtonPadding();

        // Both buttons must already be found, since this sets their visibility and starts the
        // 5-second hide countdown.
        startHideButtonMsg();

        mViewPager = findViewById(R.id.view_pager);
        final List<ChatImageViewerSubFragment> fragmentList = new ArrayList<>();
        // On FP8 every passed item becomes a page and paging is enabled; otherwise only the
        // initial image is shown, as a single page, and no further loading starts.
        if (ChatHelper.isFP8(this)) {
            for (ChatImageViewerData data : mDataList) {
                ChatImageViewerSubFragment subFragment = ChatImageViewerSubFragment.newInstance(data);
                fragmentList.add(subFragment);
            }
        } else {
            fragmentList.add(ChatImageViewerSubFragment.newInstance(mDataList.get(mInitIndex)));
        }
        mAdapter = new ChatImageViewerAdapter(getFragmentManager());
        mAdapter.setList(fragmentList);
        mViewPager.setAdapter(mAdapter);
        if (ChatHelper.isFP8(this)) {
            mViewPager.setCurrentItem(mInitIndex, false);
        }
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        // Registered after the initial setCurrentItem, so that jump does not reach onPageSelected;
        // the first load is started by loadFirstMoreData instead.
        mViewPager.addOnPageChangeListener(this);

        if (ChatHelper.isFP8(this)) {
            loadFirstMoreData();
        }
    }

    private void setupCloseButtonPadding() {
        // The top padding is the size_12 dimension plus the status bar height, so the close button
        // sits below the translucent status bar.
        final int defaultStatusBarHeight = getResources().getDimensionPixelSize(com.cynonex.ucm.R.dimen.size_12);
        mCloseButton.setPaddingRelative(
                mCloseButton.getPaddingStart(),
                defaultStatusBarHeight + ScreenUtils.getStatusBarHeight(this),
                mCloseButton.getPaddingEnd(),
                mCloseButton.getPaddingBottom()
        );
    }

    private void loadFirstMoreData() {
        UCMLog.i(TAG, "loadFirstMoreData: ");
        // With several items, or with a single reply image, the list is extended from both ends:
        // direction 1 anchored at the first item and direction 2 at the last. A lone non-reply
        // image instead asks for direction 0 around itself, which onChatImageList handles as
        // images on both sides.
        boolean reply = mDataList.size() == 1 && mDataList.get(0).isReply();
        if (reply || mDataList.size() > 1) {
            loadMoreData(1, mDataList.get(0).getFileId());
            loadMoreData(2, mDataList.get(mDataList.size() - 1).getFileId());
        } else {
            loadMoreData(0, getInitIndexData().getFileId());
        }
    }

    private void loadMoreData(int direction, long fileId) {
        UCMLog.i(TAG, "loadMoreData: direction=" + direction + ", fileId=" + fileId);
        // File ids of zero or below are never requested.
        if (fileId <= 0) {
            return;
        }
        // Example: two calls in the same millisecond 1000 get tids 1000 and 1001. The tid is the
        // only key onChatImageList uses to match a reply to its request.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis == mLastTid) {
            currentTimeMillis += 1;
        }
        mLastTid = currentTimeMillis;
        final ChatImageViewerRequestInfo requestInfo = ChatImageViewerRequestInfo.newBuilder()
                .tid(currentTimeMillis)
                .direction(direction)
                .fileId(fileId)
                .build();
        UCMLog.i(TAG, "loadMoreData: requestInfo=" + requestInfo);
        // Set.add returns false when an equal entry is already pending, and in that case nothing
        // is sent.
        if (!mRequestingList.add(requestInfo)) {
            return;
        }
        // The session and the merged-chat sequence always come from the initial item, not from the
        // anchor item, so every page belongs to the conversation the viewer opened in.
        final ChatImageViewerData data = getInitIndexData();
        long sessionId;
        if (data.isMergedChat()) {
            sessionId = data.getMergedChatSessionId();
        } else {
            sessionId = data.getSessionId();
        }
        long mergedChatMsgSeq = data.getMergedChatMsgSeq();
        UCMLog.i(TAG, "loadMoreData: sessionId=" + sessionId + ", mergedChatMsgSeq=" + mergedChatMsgSeq);
        // The reply is handled in onChatImageList, which matches it to this request by the tid.
        IMSDK.instance(this).getImageList(
                data.getAccount(),
                sessionId,
                requestInfo.getTid(),
                fileId,
                PAGE_COUNT,
                direction,
                mergedChatMsgSeq
        );
    }

    /**
     * Matches a page of results to its pending request by tid, then rebuilds the adapter's
     * fragment list. Direction 1 prepends the new images, direction 2 appends them, and any other
     * value replaces the whole list with the result. Finally the pager is moved, without
     * animation, to the index worked out for the image that was on screen.
     */
    @Override
    public void onChatImageList(int account, ImageListEntity entity) {
        ChatImageViewerRequestInfo requestInfo = null;
        for (final ChatImageViewerRequestInfo viewerRequestInfo : mRequestingList) {
            if (viewerRequestInfo.getTid() == entity.getTid()) {
                requestInfo = viewerRequestInfo;
                break;
            }
        }
        // Replies with no pending tid are ignored, including replies whose request was already
        // handled.
        if (requestInfo == null) {
            UCMLog.i(TAG, "onChatImageList: null");
            return;
        }
        UCMLog.i(TAG, "onChatImageList: " + requestInfo);
        mRequestingList.remove(requestInfo);
        // An empty result stops paging in the direction that was asked for, or in both for
        // direction 0.
        if (entity.getImageList().isEmpty()) {
            if (requestInfo.getDirection() != 2) {
                mForwardNoMoreData = true;
            }
            if (requestInfo.getDirection() != 1) {
                mBackwardNoMoreData = true;
            }
            return;
        }
        final List<ChatImageViewerSubFragment> fragmentList = new ArrayList<>();
        // Read before setList replaces the pages; in a direction-0 result, its fileId locates the
        // image that was on screen.
        final ChatImageViewerData currentData = mAdapter.getItem(mViewPager.getCurrentItem()).getData();
        UCMLog.i(TAG, "onChatImageList: currentData=" + currentData);
        int currentItem = 0;
        switch (requestInfo.getDirection()) {
            // Covers direction 0 and any unlisted value: the result becomes the whole list. Null
            // beans are skipped without taking an index, and the image on screen keeps its
            // existing data object.
            default: {
                int currentIndex = 0;
                for (final ImageListEntity.ImageBean imageBean : entity.getImageList()) {
                    if (imageBean == null) {
                        continue;
                    }
                    if (imageBean.getFileId() == currentData.getFileId()) {
                        fragmentList.add(ChatImageViewerSubFragment.newInstance(currentData));
                        currentIndex = currentItem;
                    } else {
                        fragmentList.add(ChatImageViewerSubFragment.newInstance(ChatImageViewerData.create(getInitIndexData(), imageBean)));
                    }
                    currentItem++;
                }
                // Example: 5 images with the current one at index 2 gives remainCount 5-2-1=2.
                // Both 2 < 4 and 2 < 4 hold, so both directions are marked exhausted. If no bean
                // matches, currentIndex stays 0 and the first page is shown.
                final int remainCount = fragmentList.size() - currentIndex - 1;
                if (currentIndex < (PAGE_COUNT - 1)) {
                    mForwardNoMoreData = true;
                    UCMLog.i(TAG, "onChatImageList: setForwardNoMoreData");
                }
                if (remainCount < (PAGE_COUNT - 1)) {
                    mBackwardNoMoreData = true;
                    UCMLog.i(TAG, "onChatImageList: setBackwardNoMoreData");
                }
                currentItem = currentIndex;
                break;
            }
            case 1: {
                for (ImageListEntity.ImageBean imageBean : entity.getImageList()) {
                    // The anchor image is already on a page, so its copy in the reply is dropped.
                    if (imageBean == null || imageBean.getFileId() == requestInfo.getFileId()) {
                        continue;
                    }
                    fragmentList.add(ChatImageViewerSubFragment.newInstance(ChatImageViewerData.create(getInitIndexData(), imageBean)));
                }
                // The image on screen moves right by the number of pages prepended; for example, 4
                // new pages with current item 1 gives 5.
                currentItem = fragmentList.size() + mViewPager.getCurrentItem();
                // Each existing page is re-created as a new fragment from its data rather than
                // reused.
                for (final ChatImageViewerSubFragment fragment : mAdapter.getFragmentList()) {
                    fragmentList.add(ChatImageViewerSubFragment.newInstance(fragment.getData()));
                }
                // Compares the raw reply size, which still counts the dropped anchor and any null
                // beans, with PAGE_COUNT.
                if (entity.getImageList().size() < PAGE_COUNT) {
                    mForwardNoMoreData = true;
                    UCMLog.i(TAG, "onChatImageList: setForwardNoMoreData");
                }
                break;
            }
            case 2: {
                // Appending pages leaves the current index unchanged.
                currentItem = mViewPager.getCurrentItem();
                for (final ChatImageViewerSubFragment fragment : mAdapter.getFragmentList()) {
                    fragmentList.add(ChatImageViewerSubFragment.newInstance(fragment.getData()));
                }
                for (ImageListEntity.ImageBean imageBean : entity.getImageList()) {
                    if (imageBean == null || imageBean.getFileId() == requestInfo.getFileId()) {
                        continue;
                    }
                    fragmentList.add(ChatImageViewerSubFragment.newInstance(ChatImageViewerData.create(getInitIndexData(), imageBean)));
                }
                if (entity.getImageList().size() < PAGE_COUNT) {
                    mBackwardNoMoreData = true;
                    UCMLog.i(TAG, "onChatImageList: setBackwardNoMoreData");
                }
                break;
            }
        }
        mAdapter.setList(fragmentList);
        UCMLog.i(TAG, "onChatImageList: currentIndex=" + currentItem);
        // Moving without animation keeps the swap of the list from showing as a scroll.
        mViewPager.setCurrentItem(currentItem, false);
    }

    /**
     * Shows the save button again once the current page's file has finished downloading for this
     * account and session. If the buttons are auto-hidden, only the flag is cleared, and
     * startHideButtonMsg shows the button on the next touch.
     */
    @Override
    public void onFileTaskStatusUpdate(FileParameter parameter) {
        super.onFileTaskStatusUpdate(parameter);
        if (parameter.getStatus() != DownloadStatus.SUCCESS) {
            return;
        }
        final ChatImageViewerData initData = getInitIndexData();
        if (parameter.getAccount() != initData.getAccount()) {
            return;
        }
        // Compares the plain session id, not the merged-chat id that loadMoreData uses.
        if (parameter.getSessionId() != initData.getSessionId()) {
            return;
        }
        UCMLog.i(TAG, "onFileTaskStatusUpdate: " + parameter);
        final ChatImageViewerData currentData = mAdapter.getItem(mViewPager.getCurrentItem()).getData();
        if (parameter.getFileId() != currentData.getFileId()) {
            return;
        }
        mNeedHideDownload = false;
        if (mHideActionButton) {
            return;
        }
        mDownloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * Handles messages for this viewer's account and initial session: a delete notice marks the
     * matching page as deleted, and an image message (type 3) may be appended as a new page.
     */
    @Override
    public void onMessageReceived(int eventAccount, HistoryMsg.MessageItem item) {
        super.onMessageReceived(eventAccount, item);
        if (eventAccount != sChatAccount) {
            return;
        }
        if (item.getSessionId() != getInitIndexData().getSessionId()) {
            return;
        }
        // notify message (type 4) with delete sub type (7)
        boolean isMsgDel = item.getMsgType() == 4
                && item.getMsgSubType() == 7
                && item.getErrorCode() == 0;

        if (isMsgDel) {
            ChatImageViewerData initData = getInitIndexData();
            if (eventAccount != initData.getAccount()) {
                return;
            }
            if (item.getSessionId() != initData.getSessionId()) {
                return;
            }
            UCMLog.i(TAG, "onMessageReceived: " + item);
            int currentIndex = 0;
            // Finds the page whose message sequence equals the deleted message's, and handles only
            // the first match. If that page is on screen, the save button is hidden and flagged so
            // that touches do not bring it back.
            for (final ChatImageViewerSubFragment subFragment : mAdapter.getFragmentList()) {
                final ChatImageViewerData data = subFragment.getData();
                if (item.getRelMsgSeq() == data.getMsgSeq()) {
                    subFragment.onMessageDelete(item.getFromToLong());
                    if (currentIndex == mViewPager.getCurrentItem()) {
                        mNeedHideDownload = true;
                        mDownloadButton.setVisibility(View.GONE);
                    }
                    break;
                }
                currentIndex++;
            }
        } else if (item.getMsgType() == 3) {
            // image message
            handleImageMsg(item);
        }
    }

    /**
     * Appends a live image only once the end of the list has been loaded (mBackwardNoMoreData is
     * true), so the new page lands after the last page and not ahead of pages that have not been
     * fetched yet.
     */
    private void handleImageMsg(HistoryMsg.MessageItem item) {
        if (!mBackwardNoMoreData) {
            UCMLog.i(TAG, "handleImageMsg: backward no more data");
            return;
        }
        final int currentIndex = mViewPager.getCurrentItem();
        final ChatImageViewerData data = ChatImageViewerData.create(sChatAccount, item);
        // When create returns null, no page is added.
        if (data == null) {
            UCMLog.i(TAG, "handleImageMsg: data is null");
            return;
        }
        // An image whose fileId is already on a page is not added a second time.
        for (final ChatImageViewerSubFragment subFragment : mAdapter.getFragmentList()) {
            final ChatImageViewerData fragmentData = subFragment.getData();
            if (fragmentData.getFileId() == data.getFileId()) {
                UCMLog.i(TAG, "handleImageMsg: fileId duplicate: " + data.getFileId());
                return;
            }
        }
        final List<ChatImageViewerSubFragment> fragmentList = new ArrayList<>();
        for (final ChatImageViewerSubFragment subFragment : mAdapter.getFragmentList()) {
            fragmentList.add(ChatImageViewerSubFragment.newInstance(subFragment.getData()));
        }
        fragmentList.add(ChatImageViewerSubFragment.newInstance(data));
        mAdapter.setList(fragmentList);
        UCMLog.i(TAG, "onMessageReceived: currentIndex=" + currentIndex);
        // The current index is kept, since the new page goes at the end.
        mViewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * The initial item; it is also the source of the account and session ids used for requests and
     * event filters.
     */
    private ChatImageViewerData getInitIndexData() {
        return mDataList.get(mInitIndex);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch shows the buttons again and restarts the hide countdown.
        startHideButtonMsg();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on the main looper, so save results posted from the background thread can update views
     * and show toasts here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_IMAGE_SUCCESS:
                    UCMLog.i(TAG, "dispatchMessage: MSG_SAVE_IMAGE_SUCCESS, obj=" + msg.obj);
                    // The media-scanner broadcast makes the copied file visible to gallery apps.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile((File) msg.obj));
                    sendBroadcast(intent);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.chat_save_image_to_dcim), 0).show();
                    break;
                case MSG_SAVE_IMAGE_FAIL:
                    UCMLog.i(TAG, "dispatchMessage: MSG_SAVE_IMAGE_FAIL");
                    Toast.makeText(getApplicationContext(), R.string.sava_fail, 0).show();
                    break;
                case MSG_HIDE_BUTTON:
                    UCMLog.i(TAG, "dispatchMessage: MSG_HIDE_BUTTON");
                    // The flag tells later callbacks not to show the save button again until the
                    // next touch.
                    mHideActionButton = true;
                    mDownloadButton.setVisibility(View.GONE);
                    mCloseButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    // start countdown for hide button
    private void startHideButtonMsg() {
        UCMLog.i(TAG, "startHideButtonMsg: ");
        // Clears the hidden state first; the save button comes back only if the current page can
        // be saved.
        mHideActionButton = false;
        if (mNeedHideDownload) {
            mDownloadButton.setVisibility(View.GONE);
        } else {
            mDownloadButton.setVisibility(View.VISIBLE);
        }
        mCloseButton.setVisibility(View.VISIBLE);

        // Removing the pending message first keeps a single countdown, so the buttons hide 5000 ms
        // after the latest call.
        mHandler.removeMessages(MSG_HIDE_BUTTON);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BUTTON, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending hide and save messages so none of them reach the views after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mAdapter.setList(Collections.emptyList());
    }

    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // These keys match the ones written by start; when they are missing, the index and the
        // account both default to 0.
        mDataList = intent.getParcelableArrayListExtra("list");
        mInitIndex = intent.getIntExtra("index", 0);
        sChatAccount = intent.getIntExtra("chatAccount", 0);
        IMLog.i(TAG, "parseIntent: account = " + sChatAccount + "data.size = " + mDataList.size() + ", currentIndex = " + mInitIndex);
    }

    /**
     * Copies the image into the DCIM/Camera folder on a background thread and reports the outcome
     * through mHandler; every path that does not end in a successful copy posts the failure
     * message.
     */
    private void saveFile(String sFileUrl, String sfileName) {
        UCMLog.i(TAG, "saveFile: url=" + sFileUrl + ", fileName=" + sfileName);
        if (TextUtils.isEmpty(sFileUrl) || TextUtils.isEmpty(sfileName)) {
            sendFailedMessage();
            return;
        }

        ThreadManager.execute(() -> {
            try {
                File sfilepath;
                File saveFile;
                // Values with a scheme are fetched through Glide at original size into a file.
                // Because submit().get() blocks, this has to run off the main thread. Any other
                // value is treated as a local file path.
                if (sFileUrl.contains("://")) {
                    sfilepath = Glide.with(this)
                            .asFile()
                            .load(sFileUrl)
                            .override(Target.SIZE_ORIGINAL)
                            .submit()
                            .get();
                } else {
                    sfilepath = new File(sFileUrl);
                }
                if (sfilepath != null) {
                    StringBuilder directory = new StringBuilder(Environment.getExternalStorageDirectory().toString());
                    directory.append(File.separator);
                    directory.append(Environment.DIRECTORY_DCIM);
                    directory.append(File.separator);
                    directory.append("Camera");
                    File dirFile = new File(directory.toString());
                    // mkdirs is called on the parent of the Camera folder, which is the DCIM
                    // directory.
                    dirFile.getParentFile().mkdirs();
                    // The target name goes through FileTaskHelper.findNotRepeatFile before the
                    // copy.
                    saveFile = FileTaskHelper.findNotRepeatFile(new File(directory.toString(), sfileName));
                    UCMLog.i(TAG, "saveFile: targetFile=" + saveFile);
                    boolean copySuccess = FileUtil.copyFile(sfilepath, saveFile);
                    if (copySuccess) {
                        sendSuccessMessage(saveFile);
                        return;
                    }
                }
            } catch (Exception e) {
                L.d(TAG, "saveFile Exception: " + e);
            }
            sendFailedMessage();
        });
    }

    private void sendSuccessMessage(File saveFile) {
        // obtainMessage takes a pooled message already bound to mHandler; obj carries the File
        // that the success case casts and passes to the media scanner.
        Message message = mHandler.obtainMessage();
        message.obj = saveFile;
        message.what = MSG_SAVE_IMAGE_SUCCESS;
        mHandler.sendMessage(message);
    }

    private void sendFailedMessage() {
        Message message = mHandler.obtainMessage();
        message.what = MSG_SAVE_IMAGE_FAIL;
        mHandler.sendMessage(message);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    /**
     * Updates the save button for the newly selected page, and starts paging when the user is
     * within two pages of either end.
     */
    @Override
    public void onPageSelected(int position) {
        final ChatImageViewerSubFragment item = mAdapter.getItem(position);
        // Only pages whose status is SUCCESS can be saved.
        mNeedHideDownload = item.getData().getStatus() != ChatImageViewerStatus.SUCCESS;
        if (mNeedHideDownload) {
            mDownloadButton.setVisibility(View.GONE);
        } else if (!mHideActionButton) {
            mDownloadButton.setVisibility(View.VISIBLE);
        }
        UCMLog.i(TAG, "onPageSelected: needHideDownload=" + mNeedHideDownload
                + ", hideActionButton=" + mHideActionButton
                + ", backwardNoMoreData=" + mBackwardNoMoreData
                + ", forwardNoMoreData=" + mForwardNoMoreData
                + ", position=" + position
                + ", totalCount=" + mAdapter.getCount()
        );
        int direction;
        long fileId;
        // The end check comes first. Example: with 7 pages, position 5 (5 >= 5) asks for direction
        // 2 from the last page's fileId, and position 1 asks for direction 1 from the first
        // page's. With 3 pages, position 1 passes the end check, so if the end is exhausted the
        // method returns without trying the front.
        if (position >= (mAdapter.getCount() - 2)) {
            if (mBackwardNoMoreData) {
                return;
            }
            direction = 2;
            fileId = mAdapter.getItem(mAdapter.getCount() - 1).getData().getFileId();
        } else if (position < 2) {
            if (mForwardNoMoreData) {
                return;
            }
            direction = 1;
            fileId = mAdapter.getItem(0).getData().getFileId();
        } else {
            return;
        }
        loadMoreData(direction, fileId);
    }

    @Override
    public void onPageScrollStateChanged(int state) { }
}
