/*
 * Drives the paged video grid of one call line. It keeps one page entity per map key (0 car mode,
 * 1 shared slide, 2 and up plain video pages), rebuilds the ordered page list for the pager and
 * pushes the visible users to whichever page is shown. updateAVSInfo is the main refresh path: it
 * syncs the local camera with the line's camera-sharing state, filters the line's users in
 * getAllTraceIds, sizes and creates pages, shrinks a stale maximized video and republishes the
 * pages to the pager and indicator. Pager positions are turned into map keys by offsets that
 * depend on whether the slide and car-mode pages are in front. A double tap that maximizes a video
 * locks swiping until the video is restored, and onDestroy must be called to unregister from
 * PageManager and close the camera.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.MediaState;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.phone.CarModeView;
import com.cynonex.wave.ucm.ui.phone.video.LocalCameraManger;
import com.cynonex.wave.ucm.view.ViewPagerIndicator;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.AVSTrackInfoEntity;
import com.garnelio.phone.bean.LineObj;
import com.garnelio.phone.event.PhoneEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoModel2 implements OnTalkingSpeakerChangeListener {

    public static final String OTHER_SLIDE_TRACE_ID = "temp_slide_trace_id_";
    public static final String LOCAL_CAMERA_TRACE_ID = "camera_preview";
    private static final String TAG = "VideoModel";
    public static final int PAGE_INDEX_CAR_MODE = 0;
    public static final int PAGE_INDEX_DEMO_VIDEO = 1;
    public static final int PAGE_INDEX_FOCUS_OR_SPEAKER = 2;
    /**
     * Users per plain video page; getPageSize divides the user count by this and rounds up.
     */
    public static final int COUNT_PAGE_VIDEO = 6;
    /**
     * Ordered pages last handed to the pager, cleared and rebuilt in addVideoEntity on each
     * refresh.
     */
    private final List<VideoPageEntity> mAllVideoPages = new ArrayList<>();

    private boolean hasSlideVideo;
    Context mContext;
    ViewPagerIndicator mPagerIndicator;
    UIViewPager2 mViewPage;
    TextView mSharingTv;
    IOneClickCallback mOneClickCallback;
    private SurfaceTexture mSurface;
    /**
     * Page entities keyed by page key, not by pager position. Entries are created lazily and never
     * removed in this class, so a page stays in the map even after the page count shrinks.
     */
    private final Map<Integer, VideoPageEntity> allVideoMap = new HashMap<>();
    OnVideoLongClickListener mVideoLongClickListener;

    LineObj sCurrentLine;
    private boolean mIsLand;
    /**
     * Focus-video users split off by getAllTraceIds; this same list object is handed to every
     * plain page through setFocusUsers and is cleared and refilled in place.
     */
    List<User> mFocusUsers = new ArrayList<>();

    private int mLineId;
    boolean hasFocusLayout = false;
    boolean hasSpeakerLayout = false;

    /**
     * True between a successful openCamera and the next closeCamera; it keeps a second texture
     * from being opened and a closed camera from being closed again.
     */
    boolean isOpenCamera = false;

    private int keyboardHeight = 0;
    /**
     * Map key of the page whose video is maximized, or -1 when none; hasMax reads it.
     */
    private int mMaxVideoPageNum = -1;
    /**
     * Set by onPauseCamera and cleared by onResumeCamera; while it is set, openCamera does
     * nothing.
     */
    private boolean mIsOnPause = false;

    private boolean mIsCarModeOn;
    private CarModeView mCarModeView;

    /**
     * One-shot flag set by setClickCameraManually and consumed by isOpenCameraManually.
     */
    private boolean isClickCameraManually = false;

    public VideoModel2(Context context, UIViewPager2 viewPage,
                       ViewPagerIndicator pageIndicator,
                       TextView sharingTv, int lineId, boolean isCarModeOn, int curRotation,
                       IOneClickCallback oneClickCallback) {
        mContext = context;
        mViewPage = viewPage;
        mPagerIndicator = pageIndicator;
        mSharingTv = sharingTv;
        mOneClickCallback = oneClickCallback;
        mLineId = lineId;
        mIsCarModeOn = isCarModeOn;
        PageManager.newInstance().registerTalkSpeakerChangeListener(this);
        // isOpenCamera is still false here, so the camera manager gets the rotation through
        // setOrientation.
        updateCameraSurfaceRotation(curRotation);
    }

    public void onDestroy() {
        PageManager.newInstance().unregisterTalkSpeakerChangeListener(this);
        // Closes the local camera if it is open, the same way a pause does.
        onPauseCamera();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Key 1 is the slide page, which exists only after updateSlide has run at least once.
        VideoPageEntity videoEntity = allVideoMap.get(PAGE_INDEX_DEMO_VIDEO);
        if (videoEntity != null) {
            videoEntity.multiVideoView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Plain pages hold six users each, rounded up, plus one extra page when a focus or speaker
     * layout is in use. For example 7 users give 2 pages, or 3 with a focus layout; 0 users give
     * 0, or 1 with a focus layout.
     */
    private int getPageSize(int size) {
        int pageNum = 0;
        if (hasFocusLayout) {
            pageNum = (int) Math.ceil((size / (COUNT_PAGE_VIDEO * 1.0)));
            return pageNum + 1;
        } else if (hasSpeakerLayout) {
            pageNum = (int) Math.ceil((size / (COUNT_PAGE_VIDEO * 1.0)));
            return pageNum + 1;
        }
        return (int) Math.ceil((size / (COUNT_PAGE_VIDEO * 1.0)));
    }

    /**
     * Makes sure map keys 2 through size + 1 hold plain video pages, creating missing ones and
     * giving existing ones the current focus list, and returns them in key order. Keys above size
     * + 1 stay in the map but are not returned. Example: size 3 returns the pages at keys 2, 3 and
     * 4.
     */
    private List<VideoPageEntity> getAllVideoPageList(int size) {
        List<VideoPageEntity> allVideoList = new ArrayList<>();

        // 纯视频
        for (int j = 2; j < size + 2; j++) {
            if (!allVideoMap.containsKey(j)) {
                allVideoMap.put(j, newVideoPage(PAGE_INDEX_FOCUS_OR_SPEAKER, j));
            } else {
                VideoPageEntity videoPageEntity = allVideoMap.get(j);
                if (videoPageEntity != null) {
                    videoPageEntity.multiVideoView.setFocusUsers(mFocusUsers);
                }
            }
            allVideoList.add(allVideoMap.get(j));
        }

        return allVideoList;
    }

    /**
     * Full refresh after the line's user or track data changes. If the current pager item maps to
     * a key with no page, it returns before republishing, so the pager keeps its old page list.
     */
    public void updateAVSInfo(LineObj lineObj, boolean isLand) {
        sCurrentLine = lineObj;
        int lineId = lineObj.mLineId;
        PageManager.newInstance().updateUsers(lineId);

        // 根据摄像头共享状态打开或关闭摄像头
        changeCamera();

        // Removes focus users, and audio-only users when audio is hidden, and refreshes
        // mFocusUsers and hasFocusLayout, which the later steps read.
        List<User> userList = getAllTraceIds(lineObj);

        int count = userList.size();

        int videoPageSize = PageManager.newInstance().getPageSize(count);

        videoPageSize = fixedPageSize(videoPageSize, count, lineObj);

        // 当前可视页面index
        int currentItem = mViewPage.getCurrentItem();
        // 当前显示页面中的视频页
        int currentPage = PageManager.newInstance().getVideoPageIndex(currentItem);

        UCMLog.d(TAG, "updateAVSInfo pageSize: " + videoPageSize
                + ", currentItem: " + currentItem
                + ", page: " + currentPage
                + ", user size: " + count);

        // 添加纯视频页面
        List<VideoPageEntity> videoPageList = getAllVideoPageList(videoPageSize);

        UCMLog.d(TAG, "viewPage size: " + videoPageList.size());

        // currentPage is a map key from PageManager.getVideoPageIndex, not a pager position.
        VideoPageEntity videoPageEntity = allVideoMap.get(currentPage);

        if (videoPageEntity == null) {
            return;
        }

        // The current page gets an unfiltered copy of the line's users, not the filtered list used
        // for sizing.
        List<User> traceIds = new ArrayList<>(lineObj.getUserList());

        // Runs before the page is notified so that a maximized video that no longer applies is
        // shrunk first; the count passed is the number of plain pages just ensured.
        checkMaxVideo(traceIds, videoPageEntity, videoPageList.size());

        videoPageEntity.multiVideoView.notifyPageVideoChange(lineObj.mLineId, traceIds, currentPage, isLand);

        // The pager is republished only after the current page is updated, and the indicator then
        // reads the new pager count.
        addVideoEntity(videoPageList);

        changedIndicator(mViewPage.getCurrentItem());
    }


    /**
     * Adds one page when audio-only users are hidden and no user is left to show, but the line is
     * sharing, a focus or speaker layout is on, or car mode is on. Example: pageSize 0, size 0 and
     * sharing on gives 1; with audio users shown it stays 0.
     */
    private int fixedPageSize(int pageSize, int size, LineObj lineObj) {
        UCMLog.d(TAG, "pageSize: " + pageSize + ", size: " + size);
        UCMLog.d(TAG, "hide audio layout: " + PageManager.newInstance().isHideAudioLayout());
        UCMLog.d(TAG, "hasSharing: " + lineObj.isSharing()
                + ", hasFocusLayout: " + PageManager.newInstance().hasFocusLayout()
                + ", hasSpeakerLayout: " + PageManager.newInstance().hasSpeakerLayout());
        if (PageManager.newInstance().isHideAudioLayout() && size == 0) {
            if (lineObj.isSharing() || PageManager.newInstance().hasFocusLayout()
                    || PageManager.newInstance().hasSpeakerLayout()
                    || mIsCarModeOn) {
                return pageSize + 1;
            }
        }
        return pageSize;
    }

    /**
     * Only acts while the given page shows a maximized video. The video is returned to its normal
     * size when the maximized user stopped sending video, when the page is the speaker or focus
     * page, when the page key is pageSize + 2 or more (past the last video page), or when the camera
     * was just switched on by hand.
     */
    private void checkMaxVideo(List<User> userList, VideoPageEntity videoPageEntity, int pageSize) {
        if (videoPageEntity.multiVideoView.isMaxVideo()) {
            // maxTraceId就是正处于全屏的视频traceId
            String maxTraceId = videoPageEntity.multiVideoView.mMaxTraceId;
            UCMLog.d(TAG, "checkMaxVideo maxTraceId: " + maxTraceId);
            // 当前全屏用户是否有视频
            boolean hasMaxVideo = hasVideo(getUser(videoPageEntity));
            UCMLog.d(TAG, "checkMaxVideo has maxVideo: " + hasMaxVideo);
            // 只看第一个匹配maxTraceId的用户
            boolean hasChanged = false;
            // Only the first user whose entity equals the max trace id is checked. hasChanged is
            // true only when the maximized user had video in the page's own list but has none in
            // the fresh list.
            for (User user : userList) {
                if (!maxTraceId.equals(user.getEntity())) {
                    continue;
                }
                boolean hasVideo = hasVideo(user);
                // maxTraceId用户正在广播全屏视频，而maxTraceId却不在广播视频，说明视频状态改变
                hasChanged = hasMaxVideo && !hasVideo;
                break;
            }
            UCMLog.d(TAG, "checkMaxVideo hasChanged: " + hasChanged);
            boolean isSpeakerPage = videoPageEntity.pageIndex == PAGE_INDEX_FOCUS_OR_SPEAKER
                    && (PageManager.newInstance().hasSpeakerLayout()
                            || PageManager.newInstance().hasFocusLayout());
            // 发言页因为总页数发生变化而导致当前页面不存在，变回最小化
            boolean isPageIndexWrong = videoPageEntity.pageIndex >= (pageSize + PAGE_INDEX_FOCUS_OR_SPEAKER);
            boolean isOpenCameraManually = isOpenCameraManually(videoPageEntity);
            UCMLog.d(TAG, "checkMaxVideo page index: " + videoPageEntity.pageIndex
                    + ", isIndexOverflow: " + isPageIndexWrong
                    + ", isSpecialPage: " + isSpeakerPage
                    + ", openCameraManually: " + isOpenCameraManually);
            if (hasChanged || isSpeakerPage || isPageIndexWrong || isOpenCameraManually) {
                pickupClick();
            }
        }
    }

    /**
     * Looks in the page's own user list for the entity equal to the page's max trace id. It
     * returns null when none matches, and hasVideo treats null as no video.
     */
    private User getUser(VideoPageEntity videoPageEntity) {
        String traceId = videoPageEntity.multiVideoView.mMaxTraceId;
        for (User user : videoPageEntity.multiVideoView.mAllTraceIds) {
            if (user.getEntity().equals(traceId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * A user counts as sending video only when the endpoint and media state are present and the
     * media type is "video"; a null at any step gives false.
     */
    private boolean hasVideo(User user) {
        if (user != null) {
            Endpoint endpoint = user.getEndpoint();
            if (endpoint != null) {
                MediaState mediaState = endpoint.getMediaState();
                if (mediaState != null) {
                    return "video".equals(mediaState.getMediaType());
                }
            }
        }
        return false;
    }

    /**
     * True only when the page has no camera layout yet, the line is camera sharing and the
     * manual-click flag is set. The flag is cleared when this returns true, so one click causes at
     * most one shrink.
     */
    private boolean isOpenCameraManually(VideoPageEntity videoPageEntity) {
        boolean hasCameraLayout = videoPageEntity.multiVideoView.obtainCameraLayout();
        boolean isOpenCamera = !hasCameraLayout
                && sCurrentLine != null
                && sCurrentLine.isCameraSharing();
        UCMLog.d(TAG, "isOpenCameraManually isOpenCamera: " + isOpenCamera
                + ", isClickCameraManually: " + isClickCameraManually);
        boolean openManually = isOpenCamera && isClickCameraManually;
        if (openManually) {
            isClickCameraManually = false;
        }
        return openManually;
    }

    /**
     * Shows the sharing label only while a slide video exists, the share type is neither 3 nor 4,
     * the pager item is the share page and the share is not local; in every other case the label
     * is hidden.
     */
    private void updateSharing(LineObj lineObj) {
        boolean sharing = false;
        if (hasSlideVideo) {
            sharing = (lineObj.mShareType != 3)
                    && (lineObj.mShareType != 4)
                    && (mViewPage.getCurrentItem() == PageManager.newInstance().getSharePageIndex());
        }
        mSharingTv.setVisibility(sharing && !lineObj.isLocalSharing() ? View.VISIBLE : View.GONE);
    }

    /**
     * Same rule as the overload above, but it checks the given pager item instead of reading the
     * pager's current one.
     */
    private void updateSharing(LineObj lineObj, int currentItem) {
        boolean sharing = false;
        if (hasSlideVideo) {
            sharing = (lineObj.mShareType != 3)
                    && (lineObj.mShareType != 4)
                    && (currentItem == PageManager.newInstance().getSharePageIndex());
        }
        mSharingTv.setVisibility(sharing && !lineObj.isLocalSharing() ? View.VISIBLE : View.GONE);
    }

    /**
     * Pager order is car-mode page, slide page, then plain pages in key order, and the first two
     * are present only in their cases; the offsets in onPageSelected and pickupClick rely on this
     * order. sCurrentLine is dereferenced when car mode is on, so updateAVSInfo must have set it.
     */
    private void addVideoEntity(List<VideoPageEntity> videoPageList) {
        // 纯视频
        mAllVideoPages.clear();
        if (mIsCarModeOn && !sCurrentLine.isLocalSharing()) {
            mAllVideoPages.add(allVideoMap.get(PAGE_INDEX_CAR_MODE));
        }
        if (hasSlideVideo) {
            mAllVideoPages.add(allVideoMap.get(PAGE_INDEX_DEMO_VIDEO));
        }
        mAllVideoPages.addAll(videoPageList);
        mViewPage.notifyDataChanged(mAllVideoPages);
    }

    /**
     * Shows the navigation bar below Android R when the context is an Activity, then has every
     * page in the map re-measure for the new orientation, hidden pages included.
     */
    public void changeOrientation(boolean isLand) {
        mIsLand = isLand;
        if (null != mContext) {
            if (mContext instanceof Activity && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                ScreenUtils.setNavBarVisibility(((Activity) mContext), true);
            }
        }

        for (Map.Entry<Integer, VideoPageEntity> videoPageEntityEntry : allVideoMap.entrySet()) {
            videoPageEntityEntry.getValue().multiVideoView.onMeasureChildView(isLand);
        }

        if (mCarModeView != null) {
            mCarModeView.changeOrientation(isLand);
        }
    }

    public void updateSlide(LineObj lineObj, int stream, boolean isSlide, String traceId) {

        // A slide that starts while a video is maximized first restores that video at its
        // remembered key, re-enables swiping and hides the pickup view.
        if (isSlide && !hasSlideVideo && mMaxVideoPageNum != -1) {
            mOneClickCallback.showPickupView(false);
            mViewPage.setCanScroll(true);
            VideoPageEntity videoPageEntity = allVideoMap.get(mMaxVideoPageNum);
            if (videoPageEntity != null) {
                videoPageEntity.multiVideoView.setMinVideo();
            }
            mMaxVideoPageNum = -1;
        }

        hasSlideVideo = isSlide;

        UCMLog.d(TAG, "updateSlide hasSlideVideo :" + hasSlideVideo);
        // The slide page is created on first use and kept afterwards, even after the slide stops.
        if (!allVideoMap.containsKey(PAGE_INDEX_DEMO_VIDEO)) {
            allVideoMap.put(PAGE_INDEX_DEMO_VIDEO, newVideoPage(PAGE_INDEX_DEMO_VIDEO, PAGE_INDEX_DEMO_VIDEO));
        }
        UCMLog.d(TAG, "updateSlide allVideoMap :" + allVideoMap);
        UCMLog.d(TAG, "updateSlide traceId :" + traceId + "//" + isSlide);
        List<User> userList = new ArrayList<>();
        // The slide user is the share user for the trace id "0_slide-video" and the local user for
        // any other id, and the trace id is set on the clone. A missing user or an empty id leaves
        // the list empty.
        if (isSlide && !TextUtils.isEmpty(traceId)) {
            User user = "0_slide-video".equals(traceId) ? lineObj.getShareUser() : lineObj.getMe();
            if (user != null) {
                user = user.clone();
                user.setTraceId(traceId);
                userList.add(user);
            }
        }

        VideoPageEntity videoPageEntity = allVideoMap.get(PAGE_INDEX_DEMO_VIDEO);
        if (videoPageEntity != null) {
            videoPageEntity.multiVideoView.notifyPageSlideVideoChange(lineObj.getLineId(), stream, userList, PAGE_INDEX_DEMO_VIDEO, mIsLand);
            mViewPage.updateSlideVideo(videoPageEntity, !isSlide);
        }
        changedIndicator(mViewPage.getCurrentItem());
    }

    /**
     * Resets zoom on every page and saves the page, then maps the pager item to a map key, empties
     * every other plain page and fills the selected one with the filtered users. With a slide
     * present, nothing is reloaded while the share or car-mode page is selected.
     */
    public void onPageSelected(LineObj lineObj, int currentPage) {
        UCMLog.d(TAG, "onPageSelected :" + currentPage);

        changedIndicator(currentPage);

        for (VideoPageEntity entity : allVideoMap.values()) {
            entity.multiVideoView.resetScaleView();
        }

        savePrePage(currentPage, lineObj);

        if (hasSlideVideo) {
            if (currentPage != PageManager.newInstance().getSharePageIndex() && currentPage != PageManager.newInstance().getCarModePageIndex()) {
                // Offsets follow addVideoEntity's order. Without the car-mode page in front, item
                // 1 is the first plain page (key 2), so one is added; with car mode in front of
                // the slide, the item already equals the key.
                if (lineObj.isLocalSharing() || !mIsCarModeOn) {
                    currentPage = currentPage + 1;
                }

                Iterator<Map.Entry<Integer, VideoPageEntity>> iterator = allVideoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, VideoPageEntity> entry = iterator.next();
                    // Keys 0 and 1 are skipped so that the car-mode and slide pages keep their
                    // content.
                    if (entry.getKey() != currentPage && entry.getKey() != PAGE_INDEX_DEMO_VIDEO && entry.getKey() != PAGE_INDEX_CAR_MODE) {
                        entry.getValue().multiVideoView.removeAllVideo();
                    }
                }

                List<User> userList = getAllTraceIds(lineObj);
                VideoPageEntity videoPageEntity = allVideoMap.get(currentPage);

                if (videoPageEntity != null) {
                    videoPageEntity.multiVideoView.notifyPageVideoChange(lineObj.getLineId(), userList, currentPage, mIsLand);
                }
            }
        } else {
            // Without a slide: with car mode, item 1 is key 2, so one is added; otherwise item 0
            // is key 2, so two are added.
            if (mIsCarModeOn) {
                currentPage = currentPage + 1;
            } else {
                currentPage = currentPage + 2;
            }

            Iterator<Map.Entry<Integer, VideoPageEntity>> iterator = allVideoMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoPageEntity> entry = iterator.next();
                if (entry.getKey() != currentPage && entry.getKey() != PAGE_INDEX_DEMO_VIDEO && entry.getKey() != PAGE_INDEX_CAR_MODE) {
                    entry.getValue().multiVideoView.removeAllVideo();
                }
            }

            List<User> userList = getAllTraceIds(lineObj);
            VideoPageEntity videoPageEntity = allVideoMap.get(currentPage);

            if (videoPageEntity == null) {
                UCMLog.d(TAG, "onPageSelected multiVideoView == null");
            } else {
                UCMLog.d(TAG, "onPageSelected multiVideoView not null");
                videoPageEntity.multiVideoView.notifyPageVideoChange(lineObj.getLineId(), userList, currentPage, mIsLand);
            }

        }

    }

    /**
     * The dot count is refreshed from the pager before the highlight moves, so any page added or
     * removed must already be in the pager.
     */
    private void changedIndicator(int currentItem) {
        mPagerIndicator.notifyDataChanged(mViewPage.getCount());
        mPagerIndicator.updateIndicatorTransformForLayout(currentItem);
    }

    /**
     * videoFrom 3 builds the car-mode page around a new CarModeView and stores it in mCarModeView.
     * Any other value gives a plain video page wired to the shared click callback, the long-click
     * listener and the focus list. The layout is inflated in both cases.
     */
    private VideoPageEntity newVideoPage(int videoFrom, int index) {
        UCMLog.d(TAG, "index: " + index + ", hasFocusLayout: " + hasFocusLayout);
        View videoLayout = LayoutInflater.from(mContext)
                .inflate(R.layout.much_video_2, null);
        MultiVideoLayout2 multiVideoView = videoLayout.findViewById(R.id.my_muti);
        // 3 表示车载模式页面
        if (videoFrom == 3) {
            mCarModeView = new CarModeView(mContext);
            mCarModeView.setClickable(true);
            mCarModeView.setCurrentLine(LineStatusBase.instance().getLineObj(mLineId));
            mCarModeView.setMuteOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOneClickCallback.onCarModeMuteClick();
                }
            });
            // The car-mode view starts hidden; showCarModeView makes it visible.
            showCarModeView(false);
            return new VideoPageEntity(mCarModeView, index, videoFrom, mCarModeView);
        } else {
            multiVideoView.setVideoClickCallback(mPageVideoClick);
            // The listener is read when the page is created, so setOnVideoLongClickListener
            // affects only pages created after it is called.
            multiVideoView.setOnVideoLongClickListener(mVideoLongClickListener);
            multiVideoView.setFocusUsers(mFocusUsers);
            return new VideoPageEntity(videoLayout, index, videoFrom, multiVideoView);
        }
    }

    public void setOnVideoLongClickListener(OnVideoLongClickListener videoLongClickListener) {
        mVideoLongClickListener = videoLongClickListener;
    }

    MultiVideoLayout2.IPageVideoClick mPageVideoClick = new MultiVideoLayout2.IPageVideoClick() {
        @Override
        public void onDoubleTap(int page, boolean isMax) {
            // Ignored when the callback refuses double clicks or the car-mode page is showing.
            // Maximizing shows the pickup view, locks swiping and remembers the page;
            // un-maximizing undoes all three.
            if (mOneClickCallback.canDoubleClick()) {
                int carModePageIndex = PageManager.newInstance().getCarModePageIndex();
                int currentItem = mViewPage.getCurrentItem();
                if (carModePageIndex != currentItem) {
                    mOneClickCallback.showPickupView(isMax);
                    mViewPage.setCanScroll(!isMax);
                    mMaxVideoPageNum = isMax ? page : -1;
                }
            }
        }

        @Override
        public ViewGroup getViewPager() {
            return mViewPage;
        }

        @Override
        public void onClick() {
            mOneClickCallback.onClick();
        }

        @Override
        public void onWhiteboardEvent(int eventId, int seqId) {
            mOneClickCallback.onWhiteboardEvent(eventId, seqId);
        }
    };

    /**
     * Returns a copy of the line's user list without focus users, and without audio-only users
     * when audio is hidden. The copy holds the same User objects, so trace ids set here are also
     * seen through lineObj. Users that lack an endpoint or media state skip every check and stay
     * in the result.
     */
    private List<User> getAllTraceIds(LineObj lineObj) {
        List<User> userList = new ArrayList<>(lineObj.getUserList());
        List<User> tempFocusList = new ArrayList<>();
        List<User> audioList = new ArrayList<>();
        UCMLog.d(TAG, "getAllTraceIds user list size: " + userList.size());
        AVSTrackInfoEntity.ReportConfInfo reportConfInfo = lineObj.mAVSTrackInfo;
        List<AVSTrackInfoEntity.UserInfoList> userInfoList = reportConfInfo == null ? new ArrayList<>() : reportConfInfo.getUserInfoList();
        for (User user : userList) {
            Endpoint endpoint = user.getEndpoint();
            if (null == endpoint || null == endpoint.getMediaState()) {
                continue;
            }
            // Focus users are collected without duplicates.
            if (user.isFocusVideo() && !tempFocusList.contains(user)) {
                tempFocusList.add(user);
            }

            MediaState mediaState = endpoint.getMediaState();
            if ("video".equals(mediaState.getMediaType())) {
                // The local user always gets the camera-preview id. A remote user gets the track
                // id whose user id equals its video msid, and the last match wins when several
                // match.
                if (user.isMe()) {
                    user.setTraceId(LOCAL_CAMERA_TRACE_ID);
                } else {
                    for (AVSTrackInfoEntity.UserInfoList info : userInfoList) {
                        if (info.getUserID().equals(mediaState.getVideo().getMsid())) {
                            user.setTraceId(info.getTrackID());
                        }
                    }
                }
            }
            // Users still without a trace id count as audio-only.
            if (TextUtils.isEmpty(user.getTraceId())) {
                audioList.add(user);
            }
        }
        mFocusUsers.clear();
        if (tempFocusList.size() > 0) {
            userList.removeAll(tempFocusList);
            mFocusUsers.addAll(tempFocusList);
        }

        UCMLog.d(TAG, "hide audio layout " + PageManager.newInstance().isHideAudioLayout()
                + ", audio users size: " + audioList.size());
        if (PageManager.newInstance().isHideAudioLayout()) {
            userList.removeAll(audioList);
        }

        UCMLog.d(TAG, "mFocusUsers: " + mFocusUsers);
        hasFocusLayout = mFocusUsers.size() > 0;
        UCMLog.d(TAG, "getAllTraceIds hasFocusLayout: " + hasFocusLayout + ", user list size: " + userList.size());
        return userList;
    }

    /**
     * Does nothing until updateAVSInfo has set the line.
     */
    private void changeCamera() {
        if (sCurrentLine != null) {
            if (sCurrentLine.isCameraSharing()) {
                openCamera();
            } else {
                closeCamera();
            }
        }
    }

    /**
     * Called from the constructor and on rotation; only an open camera is turned live through
     * changeOrientation.
     */
    public void updateCameraSurfaceRotation(int rotation) {
        UCMLog.d(TAG, "updateCameraSurfaceRotation :" + rotation);

        if (isOpenCamera) {
            LocalCameraManger.instance().changeOrientation(rotation);
        } else {
            LocalCameraManger.instance().setOrientation(rotation);
        }
    }

    /**
     * The pause flag is set first, so a refresh that arrives in the background cannot reopen the
     * camera.
     */
    public void onPauseCamera() {
        mIsOnPause = true;
        if (isOpenCamera) {
            closeCamera();
        }
    }


    /**
     * Opens only when a line is set, the model is not paused, the line is camera sharing and no
     * camera is open. Each open creates a new SurfaceTexture kept in mSurface, which closeCamera
     * later hands back with the line id.
     */
    private void openCamera() {
        if (sCurrentLine == null) {
            return;
        }

        if (mIsOnPause) {
            UCMLog.d(TAG, "openCamera on background !");
            return;
        }

        if (sCurrentLine.isCameraSharing()) {
            if (!isOpenCamera) {
                mSurface = new SurfaceTexture(5890);
                LocalCameraManger.instance()
                        .onLocalTextureAvailable(sCurrentLine.mLineId,
                                mSurface,
                                LocalCameraManger.is720P(sCurrentLine));
                isOpenCamera = true;
                UCMLog.d(TAG, "open camera");
            }
        }

    }

    private void closeCamera() {
        if (isOpenCamera) {
            UCMLog.d(TAG, "close camera");
            // sCurrentLine is non-null here because openCamera required it and nothing in this
            // class resets it to null.
            LocalCameraManger.instance().onLocalTextureDestroyed(sCurrentLine.getLineId(), mSurface);
            isOpenCamera = false;
        }
    }

    /**
     * Clears the pause flag, then opens the camera again if the line is still camera sharing.
     */
    public void onResumeCamera() {
        mIsOnPause = false;
        if (!isOpenCamera) {
            openCamera();
        }
    }

    /**
     * Returns the maximized video to normal size and turns swiping back on. The pager item is
     * turned into a map key the same way as in onPageSelected.
     */
    public void pickupClick() {
        mMaxVideoPageNum = -1;
        mOneClickCallback.showPickupView(false);
        int currentItem = mViewPage.getCurrentItem();
        int page;
        // Same offsets as onPageSelected, but the share and car-mode items are not excluded.
        // Example: with no slide and no car mode, item 0 maps to key 2.
        if (hasSlideVideo) {
            page = (!mIsCarModeOn || (sCurrentLine != null && sCurrentLine.isLocalSharing()))
                    ? currentItem + 1 : currentItem;
        } else {
            page = mIsCarModeOn ? currentItem + 1 : currentItem + 2;
        }
        VideoPageEntity videoPageEntity = allVideoMap.get(page);
        if (videoPageEntity != null) {
            videoPageEntity.multiVideoView.setMinVideo();
        }
        mViewPage.setCanScroll(true);
    }

    public boolean hasMax() {
        // True while a double tap has maximized a video; pickupClick sets it back to -1.
        return mMaxVideoPageNum >= 0;
    }

    public void cancelMaxVideo() {
        // pickupClick shrinks only the page under the current item, so every page in the map is
        // also shrunk in case the maximized video sits on another page.
        if (hasMax()) {
            pickupClick();
            for (Map.Entry<Integer, VideoPageEntity> videoPageEntityEntry : allVideoMap.entrySet()) {
                VideoPageEntity videoPageEntity = videoPageEntityEntry.getValue();
                if (videoPageEntity != null) {
                    videoPageEntity.multiVideoView.setMinVideo();
                }
            }
        }
    }

    public void changeMultiVideoLayout(LineObj lineObj) {
        // The current page's video is restored first, so the rebuilt layout does not start from a
        // maximized view.
        pickupClick();
        updateAVSInfo(lineObj, mIsLand);
    }

    @Override
    public void onTalkingSpeakerChanged() {
        // Runs only in speaker layout without focus layout, and only while the speaker layout is
        // current. After the full refresh, the current page is notified again with the filtered
        // users plus the focus users appended and an extra false flag.
        if (PageManager.newInstance().hasSpeakerLayout() && !PageManager.newInstance().hasFocusLayout()) {
            if (sCurrentLine != null && PageManager.newInstance().isCurrentSpeakerLayout()) {
                UCMLog.d(TAG, " ** onTalkingSpeakerChanged ** ");
                updateAVSInfo(sCurrentLine, mIsLand);
                int currentItem = mViewPage.getCurrentItem();
                int currentPage = PageManager.newInstance().getVideoPageIndex(currentItem);
                List<User> userList = getAllTraceIds(sCurrentLine);
                userList.addAll(mFocusUsers);
                VideoPageEntity videoPageEntity = allVideoMap.get(currentPage);
                if (videoPageEntity != null) {
                    videoPageEntity.multiVideoView.notifyPageVideoChange(
                            sCurrentLine.mLineId,
                            userList,
                            currentPage,
                            mIsLand,
                            false);
                }
            }
        }
    }

    public void enterWhiteboardRoom() {
        // Key 1 is the slide page.
        VideoPageEntity demoPageEntity = allVideoMap.get(1);
        if (demoPageEntity != null) {
            demoPageEntity.multiVideoView.enterWhiteboardRoom();
        }
    }

    /**
     * Creates the car-mode page at key 0 on first use, then has the pager add or remove it
     * according to addOrRemove, and refreshes the indicator.
     */
    public void updateCarMode(boolean addOrRemove) {
        if (!allVideoMap.containsKey(PAGE_INDEX_CAR_MODE)) {
            allVideoMap.put(PAGE_INDEX_CAR_MODE, newVideoPage(3, 0));
        }
        VideoPageEntity videoPageEntity = allVideoMap.get(PAGE_INDEX_CAR_MODE);
        if (videoPageEntity != null) {
            videoPageEntity.multiVideoView.notifyPageCarModeChange(PAGE_INDEX_CAR_MODE);
            mViewPage.updateCarMode(videoPageEntity, addOrRemove);
        }
        changedIndicator(mViewPage.getCurrentItem());
    }

    public void updateCarModeViewMic() {
        if (mCarModeView == null) {
            return;
        }
        mCarModeView.updateMuteBtnView();
    }

    public CarModeView getCarModeView() {
        return mCarModeView;
    }

    public void showCarModeView(boolean show) {
        if (mCarModeView == null) {
            return;
        }
        mCarModeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Goes back to the slide page when the line is remote sharing for the first time, otherwise to
     * the page saved in mMeetingPage. When no entity has that key, key 0 goes to item 0 and any
     * other key to the last item. The line is read from LineStatusBase and must exist.
     */
    public void jumpToPrePage() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        if (!lineObj.mHasShareBefore && lineObj.isRemoteSharing()) {
            mViewPage.jumpToPrePage(allVideoMap.get(PAGE_INDEX_DEMO_VIDEO), lineObj);
        } else {
            int lineMeetingPage = lineObj.mMeetingPage;
            UCMLog.d(TAG, "lineMeetingPage :" + lineMeetingPage);
            final VideoPageEntity videoPageEntity = allVideoMap.get(lineMeetingPage);
            if (videoPageEntity != null) {
                mViewPage.jumpToPrePage(videoPageEntity, lineObj);
            } else {
                mViewPage.setCurrentPage(lineMeetingPage == PAGE_INDEX_CAR_MODE ? 0 : mViewPage.getCount() - 1);
            }
        }
    }

    public void savePrePage(int page, LineObj lineObj) {
        mViewPage.savePrePage(page, lineObj);
    }

    /**
     * 全部去除举手
     */
    public static void handDownAll(LineObj lineObj) {
        int account = lineObj.mAccount;
        int lineId = lineObj.mLineId;
        // Unlike the all-users case of handUpUser, which sends true with a null entity, this sends
        // false with the target "all".
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.GESTURE_STATE,
                account, lineId, false, "all");
    }

    /**
     * 取消与会者举手
     */
    public static void handUpUser(LineObj lineObj, boolean toHandDownAllUsers, User user) {
        int account = lineObj.mAccount;
        int lineId = lineObj.mLineId;
        String entity = null;
        // When toHandDownAllUsers is true, no user is needed and the entity stays null.
        if (!toHandDownAllUsers) {
            if (user == null) {
                UCMLog.d(TAG, "handUp user is null");
                return;
            }
            Endpoint endpoint = user.getEndpoint();
            // A missing endpoint is replaced by a new one, so the event still goes out, carrying
            // that endpoint's entity.
            if (endpoint == null) {
                endpoint = new Endpoint();
            }
            entity = endpoint.getEntity();
        }
        PhoneEventHandler.handleEvent(PhoneEventHandler.EventType.GESTURE_STATE,
                account, lineId, toHandDownAllUsers, entity);
    }

    /**
     * The flag stays set until isOpenCameraManually finds the camera on for a page that has no
     * camera layout yet.
     */
    public void setClickCameraManually(boolean clickCameraManually) {
        isClickCameraManually = clickCameraManually;
    }

}
