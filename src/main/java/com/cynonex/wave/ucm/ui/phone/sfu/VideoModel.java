/*
 * Keeps the pages of a paged conference video view in step with the call's tracks: page 0 holds
 * shared slide video, pages 1 and up hold participant videos at up to six tracks per page, and
 * each page is inflated once and cached by its key. The call-state updates updateAVSInfo,
 * updateSlide and onPageSelected rebuild the track list and refresh only the page in view. They
 * also keep the pager's page list, page dots, no-video placeholder and sharing label in step. A
 * main-looper handler, shared by the pager and every page, tells single taps from double taps.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.bean.AVSTrackInfoEntity;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoModel {

    private static final String TAG = "VideoModel";

    public static final int MSG_ONE_CLICK = 0;
    public static final int MSG_DOUBLE_CLICK = 1;

    public static final String OTHER_SLIDE_TRACE_ID = "temp_slide_trace_id_";
    public static final String LOCAL_CAMERA_TRACE_ID = "local_camera_trace_id";

    public static final int INDEX_SLIDE_VIDEO = 0;
    public static final int INDEX_CAMERA_PAGE = 1;


    public static final int COUNT_PAGE_VIDEO = 6;

    private long mSystemTime;
    /**
     * Messages come from the pager and from each page layout. A single tap is acted on only if
     * more than 500 ms have passed since the last double tap, so after a double tap at t=1000 a
     * single tap handled at t=1300 is dropped. A double tap also removes any queued single tap and
     * goes to the page whose key is in arg1, with the String in obj.
     */
    private final Handler mClickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_ONE_CLICK:
                    //如果时间相差不到500毫秒，就不响应这次点击事件
                    if (System.currentTimeMillis() - mSystemTime > 500) {
                        UCMLog.d(TAG, "MSG_ONE_CLICK ++++++++++++");
                        mOneClickCallback.onClick();
                    } else {
                        UCMLog.d(TAG, "no use MSG_ONE_CLICK ++++++++++++");
                    }
                    break;
                case MSG_DOUBLE_CLICK:
                    mSystemTime = System.currentTimeMillis();
                    VideoPageEntity videoPageEntity = allVideoMap.get(msg.arg1);
                    if (videoPageEntity != null) {
                        videoPageEntity.multiVideoView.onDoubleClickEvent((String) msg.obj);
                    }
                    UCMLog.d(TAG, "MSG_DOUBLE_CLICK ++++++++++++");
                    mClickHandler.removeMessages(MSG_ONE_CLICK);
                    break;
            }
        }
    };
    private Context mContext;
    private IOneClickCallback mOneClickCallback;
    private List<VideoPageEntity> mCurrentVideoEntity = new ArrayList<>();
    /**
     * Pages keyed by page number: 0 is the slide page (type 1), 1 and above are video pages (type
     * 2). Entries are added lazily and never removed, so when the page count shrinks the old pages
     * stay cached but leave the pager list.
     */
    private Map<Integer, VideoPageEntity> allVideoMap = new HashMap();

    private UIViewPager mViewPage;
    private View mNoVideoView;
    private PointLayout mPointLayout;

    //分享中
    private TextView mSharingTv;

    private boolean hasSlideVideo;
    private boolean mIsLand;
    /**
     * Key of the page whose video is enlarged after a double tap, or -1 when none is; while it is
     * set, pager scrolling is off.
     */
    private int mMaxVideoPageNum = -1;

    public VideoModel(Context context, UIViewPager viewPager, View noVideoTv,
                      PointLayout pointLayout, TextView sharingView,
                      IOneClickCallback clickCallback) {
        this.mContext = context;
        this.mViewPage = viewPager;
        this.mNoVideoView = noVideoTv;
        this.mPointLayout = pointLayout;
        this.mSharingTv = sharingView;
        this.mOneClickCallback = clickCallback;
        // The pager posts its tap messages to the same handler as the pages, so the 500 ms filter
        // covers both.
        mViewPage.setClickCallBack(mClickHandler);
    }


    public void onDestroy() {
        // Drops queued tap messages so none reach the callback after teardown.
        mClickHandler.removeCallbacksAndMessages(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the slide page receives activity results.
        VideoPageEntity entity = allVideoMap.get(INDEX_SLIDE_VIDEO);
        if (entity != null) {
            entity.multiVideoView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void updateAVSInfo(LineObj lineObj, boolean isLand) {
        List<AVSTrackInfoEntity.UserInfoList> list = getAllTraceIds(lineObj);
        List<VideoPageEntity> videoPageSize = new ArrayList();
        // Number of video pages at six tracks each: 13 tracks give ceil(13/6) = 3 pages with keys
        // 1 to 3, and an empty list gives 0 pages.
        int size = (int) Math.ceil(list.size() / (double) COUNT_PAGE_VIDEO);
        UCMLog.d(TAG, "videoPageSize size : " + size);
        int defIndex = INDEX_CAMERA_PAGE;
        for (int i = defIndex; i < size + INDEX_CAMERA_PAGE; i++) {
            if (!allVideoMap.containsKey(i)) {
                allVideoMap.put(i, getVideoPageEntity(2, i));
            }
            videoPageSize.add(allVideoMap.get(i));
        }
        UCMLog.d(TAG, "allVideoMap :" + allVideoMap);
        // Maps the pager position to a map key. With a slide page, position n is key n; without
        // one, position n is key n+1. Either way position 0 refreshes key 1, the first video page.
        int currentItem = mViewPage.getCurrentItem();
        if (hasSlideVideo && currentItem != INDEX_SLIDE_VIDEO) {
        } else {
            currentItem++;
        }
        int pageIndex = currentItem;
        VideoPageEntity multiVideoLayout = allVideoMap.get(pageIndex);
        // If that page doesn't exist yet, for example with no tracks at all, the pager list, dots
        // and labels are left unchanged.
        if (multiVideoLayout == null) {
            return;
        }
        multiVideoLayout.multiVideoView.notifyPageVideoChange(lineObj.mLineId,
                list, lineObj.getDisplayNameMap(), pageIndex, isLand);
        addVideoEntity(videoPageSize);
        // When a later page is in view, the camera page is still told about camera sharing and
        // orientation.
        if (pageIndex > INDEX_CAMERA_PAGE) {
            VideoPageEntity videoPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
            videoPageEntity.multiVideoView.switchCamera(lineObj.isCameraSharing(), isLand);
        }
        updateNoVideoView(lineObj);
        mPointLayout.UpdatePointLayout(mViewPage.getCurrentItem(), mViewPage.getChildCount());
        updateSharing(lineObj);
    }

    public void updateLocalMicStatus() {
        VideoPageEntity videoPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (videoPageEntity != null) {
            videoPageEntity.multiVideoView.updateLocalMicStatus();
        }
    }

    private void updateSharing(LineObj lineObj) {
        // The sharing label shows only while a slide page exists, the pager is on position 0, the
        // share type is neither 3 nor 4 and the share isn't local.
        boolean slideSharing = hasSlideVideo
                && lineObj.mShareType != 3
                && lineObj.mShareType != 4
                && mViewPage.getCurrentItem() == 0;
        mSharingTv.setVisibility(
                slideSharing && !lineObj.isLocalSharing()
                        ? View.VISIBLE : View.GONE);
    }

    private void updateNoVideoView(LineObj lineObj) {
        // The no-video placeholder hides as soon as there is remote video or any share.
        mNoVideoView.setVisibility(
                isHasRemoteVideo(lineObj)
                        ? View.GONE : View.VISIBLE);
    }

    private boolean isHasRemoteVideo(LineObj lineObj) {
        return lineObj.isRemoteVideo() || lineObj.isSharing();
    }

    private void addVideoEntity(List<VideoPageEntity> pageCount) {
        // The pager list is rebuilt in order, slide page first when present and then video pages
        // by key, so pager positions match the position-to-key mapping used elsewhere.
        mCurrentVideoEntity.clear();
        if (hasSlideVideo) {
            mCurrentVideoEntity.add(allVideoMap.get(INDEX_SLIDE_VIDEO));
        }
        mCurrentVideoEntity.addAll(pageCount);
        mViewPage.setUserVideoList(mCurrentVideoEntity);
    }

    public void changeOrientation(boolean isLand) {
        // Stored so later slide and page refreshes pass the same orientation; updateAVSInfo uses
        // its own argument instead.
        this.mIsLand = isLand;
        Iterator<Map.Entry<Integer, VideoPageEntity>> iterator = allVideoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            VideoPageEntity next = iterator.next().getValue();
            next.multiVideoView.onConfigurationChanged(isLand);
        }
    }

    public void updateSlide(LineObj lineObj, int currentSlidePageIndex, boolean slideVideo, String remoteShareTraceId) {
        // When slide video first appears while a page is enlarged, that page is shrunk back and
        // scrolling is restored before the slide page is inserted at position 0.
        if (slideVideo && !hasSlideVideo) {
            if (mMaxVideoPageNum != -1) {
                mOneClickCallback.showPickupView(false);
                mViewPage.setCanScroll(true);
                VideoPageEntity videoPageEntity = allVideoMap.get(mMaxVideoPageNum);
                videoPageEntity.multiVideoView.setMinVideo();
                mMaxVideoPageNum = -1;
            }
        }
        hasSlideVideo = slideVideo;
        UCMLog.d(TAG, "updateSlide hasSlideVideo :" + hasSlideVideo);


        // The slide page is created on the first call even without slide video, so key 0 exists
        // from then on.
        if (!allVideoMap.containsKey(INDEX_SLIDE_VIDEO)) {
            allVideoMap.put(INDEX_SLIDE_VIDEO, getVideoPageEntity(1, 0));
        }
        UCMLog.d(TAG, "updateSlide allVideoMap :" + allVideoMap);

        List<AVSTrackInfoEntity.UserInfoList> list = new ArrayList<>();
        // The slide page gets a one-entry list with the remote share's trace id, or an empty list
        // when slide video is off or the id is empty.
        if (slideVideo && !TextUtils.isEmpty(remoteShareTraceId)) {
            list.add(new AVSTrackInfoEntity.UserInfoList(remoteShareTraceId));
        }

        VideoPageEntity videoPageEntity = allVideoMap.get(INDEX_SLIDE_VIDEO);
        videoPageEntity.multiVideoView.notifyPageSlideVideoChange(lineObj.getLineId(), currentSlidePageIndex,
                list
                , lineObj.getDisplayNameMap(), INDEX_SLIDE_VIDEO, mIsLand);
        mViewPage.updateSlideVideo(allVideoMap.get(INDEX_SLIDE_VIDEO), !slideVideo);
        updateNoVideoView(lineObj);
        mPointLayout.UpdatePointLayout(mViewPage.getCurrentItem(), mViewPage.getChildCount());
        updateSharing(lineObj);
    }

    public void onPageSelected(LineObj lineObj, int index) {
        UCMLog.d(TAG, "onPageSelected :" + index);
        mPointLayout.UpdatePointLayout(index, mViewPage.getChildCount());
        updateSharing(lineObj);
        // With a slide page, the pager position equals the map key, and selecting the slide page
        // itself changes no video page.
        if (hasSlideVideo) {
            if (index != INDEX_SLIDE_VIDEO) {
                // Every video page but the selected one has its videos removed, so only the page
                // in view renders tracks; the slide page is skipped.
                Iterator<Map.Entry<Integer, VideoPageEntity>> iterator = allVideoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, VideoPageEntity> next = iterator.next();
                    if (next.getKey() == index) {
                        continue;
                    }
                    if (next.getKey() == INDEX_SLIDE_VIDEO) {
                        continue;
                    }
                    next.getValue().multiVideoView.removeAllVideo();
                }
                List<AVSTrackInfoEntity.UserInfoList> list = getAllTraceIds(lineObj);
                VideoPageEntity videoPageEntity = allVideoMap.get(index);
                videoPageEntity.multiVideoView.notifyPageVideoChange(lineObj.getLineId(),
                        list, lineObj.getDisplayNameMap(), index, mIsLand);
            }
        } else {
            // Without a slide page, position n shows key n+1, so position 0 is the first video
            // page.
            int tmp = index + 1;

            Iterator<Map.Entry<Integer, VideoPageEntity>> iterator = allVideoMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoPageEntity> next = iterator.next();
                if (next.getKey() == tmp) {
                    continue;
                }
                if (next.getKey() == INDEX_SLIDE_VIDEO) {
                    continue;
                }
                next.getValue().multiVideoView.removeAllVideo();
            }
            List<AVSTrackInfoEntity.UserInfoList> list = getAllTraceIds(lineObj);
            VideoPageEntity multiVideoLayout = allVideoMap.get(tmp);
            // A position with no cached page stops here, after the other pages have already been
            // cleared.
            if (multiVideoLayout == null) {
                UCMLog.d(TAG, "onPageSelected multiVideoView == null");
                return;
            }
            UCMLog.d(TAG, "onPageSelected multiVideoView not null");
            multiVideoLayout.multiVideoView.notifyPageVideoChange(lineObj.getLineId(), list
                    , lineObj.getDisplayNameMap(), tmp, mIsLand);
        }
    }

    /**
     * Inflates a fresh page and registers both the double-tap and whiteboard listener and the
     * shared handler on it; type is 1 for the slide page and 2 for video pages, and i is its key.
     */
    private VideoPageEntity getVideoPageEntity(int type, int i) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.much_video, null);
        MultiVideoLayout video = view.findViewById(R.id.my_muti);
        video.setVideoClickCallback(mPageVideoClick);
        video.setVideoClickCallback(mClickHandler);
        return new VideoPageEntity(view, i, type, video);
    }

    /**
     * Page events: a double tap that enlarges a video shows the pickup view, locks pager scrolling
     * and records the page key; shrinking it clears all three.
     */
    private MultiVideoLayout.IPageVideoClick mPageVideoClick = new MultiVideoLayout.IPageVideoClick() {

        @Override
        public void onDoubleTap(int index, boolean isPickUp) {
            mOneClickCallback.showPickupView(isPickUp);
            mViewPage.setCanScroll(!isPickUp);
            mMaxVideoPageNum = isPickUp ? index : -1;
        }

        @Override
        public void onWhiteboardEvent(int index, int type) {
            mOneClickCallback.onWhiteboardEvent(index, type);
        }
    };

    /**
     * Builds the track list passed to the video pages: the local camera first when it is being
     * shared, then the remote tracks ordered by open time. Collections.sort orders the list
     * returned by getUserInfoList in place. The camera entry is added apart from the sort, so it
     * stays first.
     */
    private List<AVSTrackInfoEntity.UserInfoList> getAllTraceIds(LineObj lineObj) {
        AVSTrackInfoEntity.ReportConfInfo avsInfo = lineObj.mAVSTrackInfo;
        UCMLog.d(TAG, "avsInfo :" + avsInfo);

        List<AVSTrackInfoEntity.UserInfoList> reportList = new ArrayList<>();

        if (lineObj.isCameraSharing()) {
            reportList.add(new AVSTrackInfoEntity
                    .UserInfoList(LOCAL_CAMERA_TRACE_ID));
        }
        if (avsInfo != null) {
            List<AVSTrackInfoEntity.UserInfoList> infoLists = avsInfo.getUserInfoList();
            VideoTimeComparator comparator = new VideoTimeComparator();
            Collections.sort(infoLists, comparator);
            reportList.addAll(infoLists);
        }
        return reportList;
    }


    public void updateCameraSurfaceRotation(int rotation) {
        // Camera controls go to key 1, the page that starts with the local camera entry when it is
        // shared.
        VideoPageEntity videoPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (videoPageEntity != null) {
            videoPageEntity.multiVideoView.updateCameraSurfaceRotation(rotation);
        }
    }

    public void onPauseCamera() {
        VideoPageEntity videoPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (videoPageEntity != null) {
            videoPageEntity.multiVideoView.onPause();
        }
    }

    public void onResumeCamera() {
        VideoPageEntity videoPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (videoPageEntity != null) {
            videoPageEntity.multiVideoView.onResume();
        }
    }

    public void pickupClick() {
        // Undoes an enlarged video from the pickup view, finding the page with the same
        // position-to-key mapping as onPageSelected: the position itself with a slide page,
        // position plus one without.
        mMaxVideoPageNum = -1;
        mOneClickCallback.showPickupView(false);
        int currentItem = mViewPage.getCurrentItem();
        if (hasSlideVideo) {

        } else {
            currentItem++;
        }
        VideoPageEntity videoPageEntity = allVideoMap.get(currentItem);
        videoPageEntity.multiVideoView.setMinVideo();
        mViewPage.setCanScroll(true);
    }

    /**
     * Callbacks to the host screen for filtered single taps, whiteboard events from any page, and
     * showing or hiding the pickup view.
     */
    public interface IOneClickCallback {
        void onClick();

        void onWhiteboardEvent(int pageIndex, int eventType);

        void showPickupView(boolean show);
    }
}
