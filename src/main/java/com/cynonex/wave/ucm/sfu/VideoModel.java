/*
 * Keeps a set of paged video layouts in step with a call line's track list and drives the pager
 * that shows them. Pages live in a map keyed 0 for the shared slide and 1 upward for groups of up
 * to six video tiles. Pages are created on first need and then reused. updateSlide and
 * updateAVSInfo rebuild the page list and pager from a LineObj, and onPageSelected stops video on
 * hidden pages and reloads the selected one. Because the slide page may be absent, a pager
 * position is turned into a map key by adding one whenever no slide is shown. Taps arrive through
 * a Handler that tells single clicks from double clicks.
 */
package com.cynonex.wave.ucm.sfu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.UCMLog;
import com.garnelio.phone.base.AVSTrackInfoEntity;
import com.garnelio.phone.base.LineObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoModel {

    /**
     * Pseudo trace id put at the head of the track list when the local camera is shared, so it
     * takes the first tile.
     */
    public static final String LOCAL_CAMERA_TRACE_ID = "local_camera_trace_id";
    public static final String OTHER_SLIDE_TRACE_ID = "temp_slide_trace_id_";
    /**
     * Number of tiles per video page; updateAVSInfo divides the track count by it, rounding up.
     */
    public static final int COUNT_PAGE_VIDEO = 6;
    public static final int INDEX_SLIDE_VIDEO = 0;
    public static final int INDEX_CAMERA_PAGE = 1;

    /**
     * Message.what codes handled by mClickHandler.
     */
    public static final int MSG_ONE_CLICK = 0;
    public static final int MSG_DOUBLE_CLICK = 1;

    /**
     * Receives the tap, pickup-view and whiteboard events that this model forwards from its pages.
     */
    public interface IOneClickCallback {
        void onClick();
        void showPickupView(boolean show);
        void onWhiteboardEvent(int event, int data);
    }

    private Context mContext;
    private UIViewPager mViewPage;
    private View mNoVideoView;
    private PointLayout mPointLayout;
    private TextView mSharingTv;
    // 当前显示的所有的视频 包括ppt
    private List<VideoPageEntity> mCurrentVideoEntity = new ArrayList<>();
    // key为pageIndex,0:ppt,1及以后为视频页(1为摄像头页)
    private Map<Integer, VideoPageEntity> allVideoMap = new HashMap<>();
    private IOneClickCallback mOneClickCallback;

    /**
     * Map key of the page whose video is maximized, or -1 when none is; it is set on double tap
     * and reset by pickupClick or when a slide appears.
     */
    private int mMaxVideoPageNum = -1;
    /**
     * Time in ms of the last double click, used to drop single clicks that follow within 500 ms.
     */
    private long mSystemTime;
    private boolean mIsLand;
    /**
     * Whether the slide page sits at pager position 0; every position-to-key translation depends
     * on it.
     */
    private boolean hasSlideVideo;

    public VideoModel(Context context, UIViewPager viewPage,
                      View noVideoView, PointLayout ponitLayout, TextView share, IOneClickCallback callback) {
        mContext = context;
        mViewPage = viewPage;
        mNoVideoView = noVideoView;
        mPointLayout = ponitLayout;
        mSharingTv = share;
        // 设置文档共享的单双击监听
        mOneClickCallback = callback;

        // The pager posts its click messages to this handler.
        mViewPage.setClickCallBack(mClickHandler);
    }

    public void onDestory() {
        // Drops queued click messages so none reaches the callback after teardown.
        mClickHandler.removeCallbacksAndMessages(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ppt页面
        VideoPageEntity cameraPageEntity = allVideoMap.get(INDEX_SLIDE_VIDEO);
        // Forwards only to the slide page, key 0, and only once updateSlide has created it.
        if (cameraPageEntity != null) {
            cameraPageEntity.multiVideoView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void updateAVSInfo(LineObj lineObj, boolean isLand) {
        List<AVSTrackInfoEntity.UserInfoList> allTraceIds = getAllTraceIds(lineObj);
        // Rounds up: 7 tracks give ceil(7/6) = 2 pages, keys 1 and 2, and no tracks give no pages.
        int videoPageSize = (int) Math.ceil((double) allTraceIds.size() / COUNT_PAGE_VIDEO);

        List<VideoPageEntity> pageList = new ArrayList<>();
        UCMLog.d(TAG, "videoPageSize size : " + videoPageSize);
        for (int i = 1; i < videoPageSize + 1; i++) {
            // Pages are built once and reused; pages beyond the current count stay in the map but
            // are left out of pageList.
            if (!allVideoMap.containsKey(i)) {
                allVideoMap.put(i, getVideoPageEntity(2, i));
            }
            pageList.add(allVideoMap.get(i));
        }
        UCMLog.d(TAG, "allVideoMap :" + allVideoMap);

        int pageIndex = mViewPage.getCurrentItem();

        // Turns the pager position into a map key: without a slide, position n is key n+1; with a
        // slide on position 0, the first video page, key 1, is refreshed instead.
        if (!hasSlideVideo || pageIndex == INDEX_SLIDE_VIDEO) {
            pageIndex += 1;
        }

        VideoPageEntity videoPageEntity = allVideoMap.get(pageIndex);
        // Stops before the pager is updated when no page exists for that key, as when there are no
        // tracks.
        if (videoPageEntity == null) return;
        videoPageEntity.multiVideoView.notifyPageVideoChange(lineObj.mLineId, allTraceIds, lineObj.getDisplayNameMap(), pageIndex, isLand);

        addVideoEntity(pageList);

        // Key 1 holds the camera tile, so when another page was refreshed the camera page gets the
        // sharing state separately; pages are only created from key 1 upward, so a key above 1
        // means key 1 exists.
        if (pageIndex > 1) {
            allVideoMap.get(INDEX_CAMERA_PAGE).multiVideoView.switchCamera(lineObj.isCameraSharing(), isLand);
        }

        updateNoVideoView(lineObj);

        mPointLayout.UpdatePointLayout(mViewPage.getCurrentItem(), mViewPage.getChildCount());
        updateSharing(lineObj);
    }

    public void updateLocalMicStatus() {
        VideoPageEntity cameraPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (cameraPageEntity != null) {
            cameraPageEntity.multiVideoView.updateLocalMicStatus();
        }
    }

    private void updateSharing(LineObj obj){
        // The label shows only while the slide page exists and is selected and the share type is
        // neither 3 nor 4, and never while this device is the one sharing.
        boolean conditionSharing = hasSlideVideo && obj.mShareType != 3 && obj.mShareType != 4 && mViewPage.getCurrentItem() == 0;

        mSharingTv.setVisibility(conditionSharing && !obj.isLocalSharing() ? View.VISIBLE : View.GONE);
    }

    private void updateNoVideoView(LineObj lineObj) {
        mNoVideoView.setVisibility(isHasRemoteVideo(lineObj) ? View.GONE : View.VISIBLE);
    }

    private boolean isHasRemoteVideo(LineObj lineObj) {
        // The no-video placeholder hides when there is remote video or any sharing.
        return lineObj.isRemoteVideo() || lineObj.isSharing();
    }

    private void addVideoEntity(List<VideoPageEntity> list) {
        // Rebuilds the pager's list from scratch: the slide page first when present, then the
        // video pages in key order.
        mCurrentVideoEntity.clear();

        if (hasSlideVideo) {
            mCurrentVideoEntity.add(allVideoMap.get(INDEX_SLIDE_VIDEO));
        }
        mCurrentVideoEntity.addAll(list);
        mViewPage.setUserVideoList(mCurrentVideoEntity);
    }

    /**
     * Stores the orientation for later page updates and pushes it to every created page, including
     * hidden ones.
     */
    public void changeOrientation(boolean isLand) {
        mIsLand = isLand;
        Set<Map.Entry<Integer, VideoPageEntity>> entries = allVideoMap.entrySet();
        for (Map.Entry<Integer, VideoPageEntity> entry : entries) {
            VideoPageEntity pageEntity = entry.getValue();
            pageEntity.multiVideoView.onConfigurationChanged(isLand);
        }
    }

    /**
     * 更新ppt view
     *
     * @param hasSlideVideo true:有ppt视频
     */
    public void updateSlide(LineObj lineObj, int width, boolean hasSlideVideo, String slideTraceId) {
        int index = 0;
        // If a slide arrives while a video is maximized, the maximized view is undone first and
        // pager scrolling is re-enabled so the slide can be reached.
        if (hasSlideVideo && !this.hasSlideVideo && mMaxVideoPageNum != -1) {
            mOneClickCallback.showPickupView(false);
            mViewPage.setCanScroll(true);
            VideoPageEntity videoPageEntity = allVideoMap.get(mMaxVideoPageNum);
            videoPageEntity.multiVideoView.setMinVideo();
            mMaxVideoPageNum = -1;
        }
        this.hasSlideVideo = hasSlideVideo;
        UCMLog.d(TAG, "updateSlide hasSlideVideo :" + this.hasSlideVideo);
        // The slide page is created once with type 1; video pages use type 2.
        if (!allVideoMap.containsKey(index)) {
            allVideoMap.put(index, getVideoPageEntity(1, index));
        }
        UCMLog.d(TAG, "updateSlide allVideoMap :" + allVideoMap);

        List<AVSTrackInfoEntity.UserInfoList> list = new ArrayList<>();
        // An empty list is passed when the slide is off or has no trace id, which empties the
        // slide page.
        if (hasSlideVideo && !TextUtils.isEmpty(slideTraceId)) {
            list.add(new AVSTrackInfoEntity.UserInfoList(slideTraceId));
        }

        allVideoMap.get(index).multiVideoView.notifyPageSlideVideoChange(lineObj.getLineId(), width, list, lineObj.getDisplayNameMap(), 0, mIsLand);

        // The second argument is true when there is no slide.
        mViewPage.updateSlideVideo(allVideoMap.get(index), !hasSlideVideo);

        updateNoVideoView(lineObj);

        mPointLayout.UpdatePointLayout(mViewPage.getCurrentItem(), mViewPage.getChildCount());
        updateSharing(lineObj);
    }

    public void onPageSelected(LineObj lineObj, int position) {
        UCMLog.d(TAG, "onPageSelected :" + position);
        mPointLayout.UpdatePointLayout(position, mViewPage.getChildCount());
        updateSharing(lineObj);
        // With a slide, position 0 is the slide page and needs no video reload, and other
        // positions equal map keys directly.
        if (hasSlideVideo) {
            if (position == 0) {
                // 分享页
            } else {
                // 关闭不可见的页面下的视频
                Set<Map.Entry<Integer, VideoPageEntity>> entries = allVideoMap.entrySet();
                for (Map.Entry<Integer, VideoPageEntity> entry : entries) {
                    int pageIndex = entry.getKey();
                    // Stops video on every page except the selected one and the slide page, so
                    // only the visible page keeps streams.
                    if (pageIndex == position || pageIndex == 0) continue;
                    VideoPageEntity pageEntity = entry.getValue();
                    pageEntity.multiVideoView.removeAllVideo();
                }
                List<AVSTrackInfoEntity.UserInfoList> allTraceIds = getAllTraceIds(lineObj);
                allVideoMap.get(position).multiVideoView.notifyPageVideoChange(lineObj.getLineId(), allTraceIds, lineObj.getDisplayNameMap(), position, mIsLand);
            }
        } else {
            // Without a slide page, pager position n shows key n+1.
            position += 1;
            // 关闭不可见的页面下的视频
            Set<Map.Entry<Integer, VideoPageEntity>> entries = allVideoMap.entrySet();
            for (Map.Entry<Integer, VideoPageEntity> entry : entries) {
                int pageIndex = entry.getKey();
                if (pageIndex == position || pageIndex == 0) continue;
                VideoPageEntity pageEntity = entry.getValue();
                pageEntity.multiVideoView.removeAllVideo();
            }
            List<AVSTrackInfoEntity.UserInfoList> allTraceIds = getAllTraceIds(lineObj);
            VideoPageEntity videoPageEntity = allVideoMap.get(position);
            if (videoPageEntity == null) {
                UCMLog.d(TAG,"onPageSelected multiVideoView == null");
                return;
            }
            UCMLog.d(TAG,"onPageSelected multiVideoView not null");
            videoPageEntity.multiVideoView.notifyPageVideoChange(lineObj.getLineId(), allTraceIds, lineObj.getDisplayNameMap(), position, mIsLand);
        }
    }

    private VideoPageEntity getVideoPageEntity(int pageType, int pageIndex) {
        // Each page inflates its own layout and passes both the page-click listener and the click
        // Handler into it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.much_video, null);
        MultiVideoLayout multiVideoView = view.findViewById(R.id.my_muti);
        multiVideoView.setVideoClickCallback(mPageVideoClick);
        multiVideoView.setVideoClickCallback(mClickHandler);
        return new VideoPageEntity(view, pageIndex, pageType, multiVideoView);
    }

    /**
     * 摄像头，远程摄像头，屏幕共享视频
     */
    private List<AVSTrackInfoEntity.UserInfoList> getAllTraceIds(LineObj lineObj) {
        List<AVSTrackInfoEntity.UserInfoList> allTraceIds = new ArrayList<>();
        AVSTrackInfoEntity.ReportConfInfo avsInfo = lineObj.mAVSTrackInfo;
        UCMLog.d(TAG, "avsInfo :" + avsInfo);
        // The local camera goes first, then remote tracks ordered by open time with
        // VideoTimeComparator.
        if (lineObj.isCameraSharing()) {
            // 本地摄像头共享
            allTraceIds.add(new AVSTrackInfoEntity.UserInfoList(LOCAL_CAMERA_TRACE_ID));
        }
        if (avsInfo != null) {
            List<AVSTrackInfoEntity.UserInfoList> userInfoList = avsInfo.getUserInfoList();
            // Sorts the list that getUserInfoList returns, in place, before copying it.
            Collections.sort(userInfoList, new VideoTimeComparator());
            allTraceIds.addAll(userInfoList);
        }
        return allTraceIds;
    }

    /**
     * Camera controls act only on key 1 and do nothing until a first video page exists.
     */
    public void updateCameraSurfaceRotation(int rotation) {
        VideoPageEntity cameraPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (cameraPageEntity != null) {
            cameraPageEntity.multiVideoView.updateCameraSurfaceRotation(rotation);
        }
    }

    public void switchCameraFace() {
        VideoPageEntity cameraPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (cameraPageEntity != null) {
            cameraPageEntity.multiVideoView.switchCameraFace();
        }
    }

    public void onPauseCamera() {
        VideoPageEntity cameraPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (cameraPageEntity != null) {
            cameraPageEntity.multiVideoView.onPause();
        }
    }

    public void onResumeCamera() {
        VideoPageEntity cameraPageEntity = allVideoMap.get(INDEX_CAMERA_PAGE);
        if (cameraPageEntity != null) {
            cameraPageEntity.multiVideoView.onResume();
        }
    }

    /**
     * Undoes a maximized video on the current page: clears the saved key, hides the pickup view
     * and re-enables pager swipes.
     */
    public void pickupClick() {
        mMaxVideoPageNum = -1;

        mOneClickCallback.showPickupView(false);
        int pageIndex = mViewPage.getCurrentItem();
        if (!hasSlideVideo) {
            // Same position-to-key shift as in onPageSelected.
            pageIndex++;
        }
        VideoPageEntity videoPageEntity = allVideoMap.get(pageIndex);
        videoPageEntity.multiVideoView.setMinVideo();
        mViewPage.setCanScroll(true);
    }

    /**
     * Tracks the maximize state: a double tap to maximize locks pager swiping, shows the pickup
     * view and saves the page key, and a double tap back clears all three.
     */
    private MultiVideoLayout.IPageVideoClick mPageVideoClick = new MultiVideoLayout.IPageVideoClick() {
        @Override
        public void onDoubleTap(int pageIndex, boolean toMaxVideo) {
            mOneClickCallback.showPickupView(toMaxVideo);
            mViewPage.setCanScroll(!toMaxVideo);
            mMaxVideoPageNum = toMaxVideo ? pageIndex : -1;
        }

        @Override
        public void onWhiteboardEvent(int code, int shapeId) {
            mOneClickCallback.onWhiteboardEvent(code, shapeId);
        }
    };


    /**
     * Handles click messages in dispatchMessage, after the default dispatch.
     */
    private Handler mClickHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_DOUBLE_CLICK: {
                    // 记录双击时间, 短时间内的单击不再处理
                    mSystemTime = System.currentTimeMillis();
                    VideoPageEntity videoPageEntity = allVideoMap.get(msg.arg1);
                    if (videoPageEntity != null) {
                        // msg.arg1 selects the page by key and msg.obj is passed on as a String.
                        videoPageEntity.multiVideoView.onDoubleClickEvent((String) msg.obj);
                    }
                    UCMLog.d(TAG, "MSG_DOUBLE_CLICK ++++++++++++");
                    // Removes any single click still queued, so a double tap does not also count
                    // as a tap.
                    mClickHandler.removeMessages(MSG_ONE_CLICK);
                }
                break;
                case MSG_ONE_CLICK: {
                    // For a double click at t=1000 ms and a single click handled at 1300 ms, the
                    // gap is 300, which is not over 500, so the click is dropped.
                    if (System.currentTimeMillis() - mSystemTime > 500) {
                        UCMLog.d(TAG, "MSG_ONE_CLICK ++++++++++++");
                        mOneClickCallback.onClick();
                    } else {
                        UCMLog.d(TAG, "no use " + "MSG_ONE_CLICK ++++++++++++");
                    }
                }
                break;
            }
        }
    };

    private static final String TAG = "VideoModel";
}
