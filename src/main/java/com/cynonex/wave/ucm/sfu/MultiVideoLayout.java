/*
 * Shows the video tiles of a multi-party call as overlapping children of one FrameLayout, each
 * track ID mapped to its tile views. The notify methods store the full track list, the per-user
 * display info and the page number, then call notifyVideoChange. That call drops tiles for tracks
 * that are no longer shown, adds tiles for new ones and then calls onConfigurationChanged.
 * onConfigurationChanged sizes and places every tile and fills its labels. Double-tap handling
 * keeps one maximized track ID, and callers learn of changes through IPageVideoClick or the
 * Handler given to the touch listeners.
 */
package com.cynonex.wave.ucm.sfu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.cynonex.chat.util.L;
import com.cynonex.wave.R;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.whiteboard.WhiteboardView;
import com.garnelio.phone.base.AVSTrackInfoEntity;
import com.garnelio.phone.base.LineStatusBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiVideoLayout extends FrameLayout {

    private static final String TAG = MultiVideoLayout.class.getSimpleName();
    /**
     * Number of tiles per page; getCurrentPageVideo slices mAllTraceIds into chunks of this size.
     */
    public static final int COUNT_PAGE_VIDEO = 6;

    /**
     * Tracks that currently have a tile, kept in step with the keys of mVideoInfoMap by addItem
     * and removeItem; the local camera is always inserted at index 0.
     */
    private List<AVSTrackInfoEntity.UserInfoList>
            mCurrentTraceIds = new ArrayList<>();

    private int mLineId;

    /**
     * Tile views for each track ID; onConfigurationChanged expects an entry for every track in
     * mCurrentTraceIds.
     */
    private Map<String, SFUVideoItemUI> mVideoInfoMap = new HashMap<>();

    private int mCurrentPage = 0;

    /**
     * Tracks across all pages; it holds the very list the caller passed to the notify methods, not
     * a copy.
     */
    private List<AVSTrackInfoEntity.UserInfoList>
            mAllTraceIds = new ArrayList<>();

    /**
     * Display info looked up by user ID, not by track ID.
     */
    private Map<String, MsidInfo> mDisplayNameMap = new HashMap<>();

    private Handler mHandler;

    /**
     * Track ID of the maximized tile; null or empty means no tile is maximized.
     */
    private String mMaxTraceId;

    private IPageVideoClick mPageVideoClick;

    private boolean mIsLand = false;

    private WhiteboardView mWhiteboardView;

    public MultiVideoLayout(Context context) {
        this(context, null);
    }

    public MultiVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MultiVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Leaves maximized mode and lays the tiles out again with the last stored orientation flag,
     * without notifying mPageVideoClick.
     */
    public void setMinVideo() {

        mMaxTraceId = null;
        onConfigurationChanged(mIsLand);
    }

    public void setVideoClickCallback(IPageVideoClick callback) {
        this.mPageVideoClick = callback;
    }

    /**
     * This Handler is captured by each DoubleTouchListener and whiteboard created later, so it
     * must be set before tiles are added.
     */
    public void setVideoClickCallback(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * onDoubleTap reports the page and whether a tile is now maximized; onWhiteboardEvent forwards
     * the event type from a whiteboard.
     */
    public interface IPageVideoClick {
        void onDoubleTap(int currentPage, boolean isMaxDoubleFirst);

        void onWhiteboardEvent(int lineId, int type);
    }

    /**
     * Each of these local-camera helpers does nothing when no local camera tile exists.
     */
    public void updateLocalMicStatus() {
        SFUVideoItemUI videoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (videoItemUI != null) {
            videoItemUI.sfuCameraLayout.updateHDView();
        }
    }

    public void onPause() {
        SFUVideoItemUI videoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (videoItemUI != null) {
            videoItemUI.sfuCameraLayout.onPauseCamera();
        }
    }

    public void onResume() {
        SFUVideoItemUI videoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (videoItemUI != null) {
            videoItemUI.sfuCameraLayout.onResumeCamera();
        }
    }

    /**
     * Stores the flag in mIsLand for later relayouts and recomputes every tile's size, margins and
     * labels from the screen size, page and maximize state.
     */
    public synchronized void onConfigurationChanged(boolean portrait) {
        mIsLand = portrait;
        int[] screen = VideoSurfaceUtil.getScreen(getContext());
        UCMLog.d(TAG, "onConfigurationChanged screen width :" + screen[0] + " , height :" + screen[1]);
        // Column count: on page 0, or on page 1 with at most 6 tracks, it is the number of shown
        // tiles (page 1 with 4 tracks gives 4); otherwise it is 6 (page 1 with 9 tracks, or page
        // 2).
        int columnNum = mCurrentPage <= 1 && (mAllTraceIds.size() <= COUNT_PAGE_VIDEO ||
                mCurrentPage <= 0) ? mCurrentTraceIds.size() : COUNT_PAGE_VIDEO;
        VideoSurfaceUtil.VideoParams videoParams = VideoSurfaceUtil.getVideoParams(screen[0],
                screen[1], columnNum, portrait);
        UCMLog.d(TAG, "videoParams width :" + videoParams.width
                + " , height :" + videoParams.height);
        // Maximized mode takes precedence over the page-0 and grid rules below.
        boolean isDoubleNotEmpty = !TextUtils.isEmpty(mMaxTraceId);
        List<AVSTrackInfoEntity.UserInfoList> mCopyList = new ArrayList<>(mCurrentTraceIds);
        // Margins are computed from the position in this sorted copy, so the screen order follows
        // VideoTimeComparator while mCurrentTraceIds keeps its insertion order.
        Collections.sort(mCopyList, new VideoTimeComparator());
        for (int i = 0; i < mCopyList.size(); i++) {
            String traceId = mCopyList.get(i).getTrackID();
            SFUVideoItemUI videoItemUI = mVideoInfoMap.get(traceId);
            // The tile's own LayoutParams object is changed in place and then set again below so
            // that the view relayouts.
            LayoutParams layoutParams = videoItemUI.params;
            if (isDoubleNotEmpty) {
                VideoSurfaceUtil.VideoParams doubleParams = VideoSurfaceUtil.getVideoParams(screen[0],
                        screen[1], 1, portrait);
                if (traceId.equals(mMaxTraceId)) {
                    layoutParams.height = doubleParams.height;
                    layoutParams.width = doubleParams.width;

                    int[] margin = VideoSurfaceUtil.getVideoMargin(doubleParams, screen[0], screen[1],
                            i, portrait);
                    layoutParams.setMarginStart(margin[0]);
                    layoutParams.topMargin = margin[1];
                } else {
                    // Tiles that are not maximized stay attached but shrink to 1x1 pixel at the
                    // origin, so their views and surfaces are kept.
                    layoutParams.height = 1;
                    layoutParams.width = 1;

                    layoutParams.setMarginStart(0);
                    layoutParams.topMargin = 0;
                }
            } else if (mCurrentPage == 0) {
                UCMLog.d(TAG, "sssssssssssssssssssssssssssssss");
                // On page 0 each tile fills the whole screen, with no margin.
                layoutParams.height = screen[1];
                layoutParams.width = screen[0];

                layoutParams.setMarginStart(0);
                layoutParams.topMargin = 0;
            } else {
                // Grid layout: every tile shares the same size, and its position comes from its
                // sorted index i.
                layoutParams.height = videoParams.height;
                layoutParams.width = videoParams.width;

                int[] margin = VideoSurfaceUtil.getVideoMargin(videoParams, screen[0], screen[1],
                        i, portrait);
                layoutParams.setMarginStart(margin[0]);
                layoutParams.topMargin = margin[1];
            }

            // The local tile is the camera layout itself, which draws its own labels; remote tiles
            // apply the params to parentView.
            if ("local_camera_trace_id".equals(traceId)) {
                videoItemUI.sfuCameraLayout.setLayoutParams(layoutParams);
                videoItemUI.sfuCameraLayout.setCameraScale(portrait);
                videoItemUI.sfuCameraLayout.updateHDView();
            } else {
                MsidInfo msidInfo = mDisplayNameMap.get(
                        mCopyList.get(i).getUserID());
                // A user with no entry gets a fresh MsidInfo, so the label text comes from its
                // defaults.
                if (msidInfo == null) {
                    msidInfo = new MsidInfo();
                }
                // A host's name is wrapped in the sb_sharing_video format string.
                String name = msidInfo.isHost ? String.format(
                        getContext().getString(R.string.sb_sharing_video),
                        msidInfo.name) : msidInfo.name;
                videoItemUI.displayView.setText(name);
                videoItemUI.displayView.setCompoundDrawablesWithIntrinsicBounds(
                        VideoSurfaceUtil.getMicDrawable(getContext(),
                                msidInfo.isMuted, msidInfo.isMicMute), null, null, null);
                videoItemUI.displayView.setVisibility(TextUtils.isEmpty(msidInfo.name) ?
                        INVISIBLE : VISIBLE);
                // Media state 0 hides the quality label, 2 shows FHD and any other value shows HD.
                if (msidInfo.mediaState == 0) {
                    videoItemUI.fdView.setVisibility(INVISIBLE);
                } else {
                    boolean isFHD = msidInfo.mediaState == 2;
                    videoItemUI.fdView.setText(isFHD ? "FHD" : "HD");
                    videoItemUI.fdView.setVisibility(VISIBLE);
                }

                videoItemUI.parentView.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * On page 1 only remote tiles are dropped so the local camera preview keeps running; other
     * pages clear everything. Here the camera is destroyed before its views are removed.
     */
    public void removeAllVideo() {
        UCMLog.d(TAG, "removeAllVideo ++++++++++++++++++++++++" + mCurrentPage);
        // On page 1, removing at index i shifts the next entry into i, so i-- re-checks that slot.
        // Remote tiles are only detached here, not destroyed.
        if (mCurrentPage == 1) {
            for (int i = 0; i < mCurrentTraceIds.size(); i++) {
                if (!"local_camera_trace_id".equals(mCurrentTraceIds.get(i).getTrackID())) {
                    String traceId = mCurrentTraceIds.remove(i).getTrackID();
                    SFUVideoItemUI videoItemUI = mVideoInfoMap.remove(traceId);
                    removeView(videoItemUI.parentView);
                    i--;
                }
            }
        } else {
            // Skipped when no local camera tile exists; the views and both collections are cleared
            // either way.
            SFUVideoItemUI cameraItemUI = mVideoInfoMap.get("local_camera_trace_id");
            if (cameraItemUI != null) {
                cameraItemUI.sfuCameraLayout.onDestroyCamera();
            }
            mCurrentTraceIds.clear();
            mVideoInfoMap.clear();
            removeAllViews();
        }
    }

    public synchronized void notifyPageSlideVideoChange(int lineId,
                                                        int lineType,
                                                        List<AVSTrackInfoEntity.UserInfoList> allTraceIds,
                                                        Map<String, MsidInfo> displayNameMap,
                                                        int currentPage, boolean isLand) {

        // A page of -1 is ignored before any state is stored.
        if (currentPage == -1) {
            return;
        }

        this.mDisplayNameMap = displayNameMap;

        this.mCurrentPage = currentPage;

        this.mLineId = lineId;

        // Later inserts and removes in switchCamera change this same list, so the caller sees them
        // too.
        mAllTraceIds = allTraceIds;

        // The whole track list is handed on as the content to show, not a page slice.
        notifyVideoChange(lineType, allTraceIds, isLand);
    }

    public synchronized void notifyPageVideoChange(int lineId,
                                                   List<AVSTrackInfoEntity.UserInfoList> allTraceIds,
                                                   Map<String, MsidInfo> displayNameMap,
                                                   int currentPage, boolean isLand) {
        this.mCurrentPage = currentPage;

        this.mDisplayNameMap = displayNameMap;

        this.mLineId = lineId;

        // mAllTraceIds must be stored before getCurrentPageVideo runs, since that method reads it.
        mAllTraceIds = allTraceIds;

        // Page 0 is laid out with line type 1 and every other page with line type 2, which also
        // turns on double-tap and the track-parameter update.
        notifyVideoChange(
                mCurrentPage == 0 ? 1 : 2,
                getCurrentPageVideo(currentPage), isLand);
    }

    public synchronized void switchCamera(boolean open, boolean isLand) {
        // Relies on UserInfoList's equals to match a new instance built only from the local track
        // ID.
        boolean isContainCamera = mCurrentTraceIds
                .contains(new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
        UCMLog.d(TAG, "switchCamera "
                + " isContainCamera :" + isContainCamera
                + "  , isOpen :" + open + ", mCurrentPage :" + mCurrentPage);
        if (open && !isContainCamera) {
            UCMLog.d(TAG, "switchCamera mAllTraceIds: " + mAllTraceIds);
            UCMLog.d(TAG, "switchCamera add LOCAL_CAMERA_TRACE_ID -----------------------------------");
            // The local camera goes to the front of the full list, and addItem also puts it at
            // index 0 of the tile list and the child views.
            mAllTraceIds.add(0, new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
            addItem(0, new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
            int[] screen = VideoSurfaceUtil.getScreen(getContext());
            int columnNum = mCurrentPage;
            // Sized as one grid cell for COUNT_PAGE_VIDEO columns at position 0;
            // onConfigurationChanged is not called here.
            VideoSurfaceUtil.VideoParams videoParams = VideoSurfaceUtil.getVideoParams(screen[0],
                    screen[1], COUNT_PAGE_VIDEO, isLand);
            SFUVideoItemUI videoItemUI = mVideoInfoMap.get("local_camera_trace_id");
            LayoutParams layoutParams = videoItemUI.params;
            layoutParams.height = videoParams.height;
            layoutParams.width = videoParams.width;

            int[] margin = VideoSurfaceUtil.getVideoMargin(videoParams, screen[0], screen[1],
                    0, isLand);
            layoutParams.setMarginStart(margin[0]);
            layoutParams.topMargin = margin[1];

            videoItemUI.sfuCameraLayout.setLayoutParams(layoutParams);
            videoItemUI.sfuCameraLayout.setCameraScale(isLand);
        } else if (!open && isContainCamera) {
            // Closing removes the entry from the full list and destroys the camera through
            // removeItem.
            mAllTraceIds.remove(new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
            removeItem(new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
        }
    }

    private synchronized void notifyVideoChange(int lineType,
                                                List<AVSTrackInfoEntity.UserInfoList> currentPageVideo,
                                                boolean isLand) {
        // For line type 2, tracks on the current page are updated with true and every other track
        // in mAllTraceIds with false.
        if (lineType == 2) {
            AVSJsonUtil.updateTrackParam(mLineId, currentPageVideo, true);

            AVSJsonUtil.updateTrackParam(mLineId, getOtherPageVideo(currentPageVideo), false);
        }
        // removeItem deletes from mCurrentTraceIds, so i-- re-checks the entry that slides into
        // index i.
        for (int i = 0; i < mCurrentTraceIds.size(); i++) {
            if (!currentPageVideo.contains(mCurrentTraceIds.get(i))) {
                removeItem(mCurrentTraceIds.get(i));
                i--;
            }
        }
        // The snapshot is taken after removals, so each new track is checked only against tiles
        // that already existed.
        List<AVSTrackInfoEntity.UserInfoList> mCopyList = new ArrayList<>(mCurrentTraceIds);
        for (AVSTrackInfoEntity.UserInfoList traceId : currentPageVideo) {
            if (!mCopyList.contains(traceId)) {
                addItem(lineType, traceId);
            }
        }
        // New tiles start at 1x1, so this relayout gives them their real size and labels.
        onConfigurationChanged(isLand);
    }

    /**
     * Pages are 1-based here: page 2 with 8 tracks returns indices 6..7, and a page past the end
     * returns an empty list. Page 0 also returns an empty list.
     */
    public List<AVSTrackInfoEntity.UserInfoList>
    getCurrentPageVideo(int currentPage) {
        List<AVSTrackInfoEntity.UserInfoList>
                mVideoPageList = new ArrayList<>();
        // Returns early when the page starts past the end: 6 tracks on page 2 gives 6 <= 6, so the
        // list is empty.
        if (mAllTraceIds.size() <= COUNT_PAGE_VIDEO * (currentPage - 1)) {
            return mVideoPageList;
        }

        int endPosition = currentPage * COUNT_PAGE_VIDEO;
        if (endPosition > mAllTraceIds.size()) {
            endPosition = mAllTraceIds.size();
        }
        // Math.max keeps the start at 0 for page 0, where the end is also 0.
        for (int i = Math.max(0, COUNT_PAGE_VIDEO * (currentPage - 1)), j = endPosition; i < j; i++) {
            mVideoPageList.add(mAllTraceIds.get(i));
        }
        return mVideoPageList;
    }

    /**
     * Returns the tracks of mAllTraceIds that are not on the current page, in their original
     * order; remove(Object) drops only the first equal entry.
     */
    private List<AVSTrackInfoEntity.UserInfoList> getOtherPageVideo(
            List<AVSTrackInfoEntity.UserInfoList> currentPageVideo) {
        List<AVSTrackInfoEntity.UserInfoList> mCopyList = new ArrayList<>(mAllTraceIds);
        for (AVSTrackInfoEntity.UserInfoList traceId : currentPageVideo) {
            if (mCopyList.contains(traceId)) {
                mCopyList.remove(traceId);
            }
        }
        return mCopyList;
    }

    /**
     * Unknown tracks are ignored. If the removed tile was maximized, maximized mode ends and the
     * callback is told before the views go.
     */
    private void removeItem(AVSTrackInfoEntity.UserInfoList userInfo) {
        UCMLog.d(TAG, "removeItem :" + userInfo);
        SFUVideoItemUI videoItemUI = mVideoInfoMap.get(userInfo.getTrackID());
        if (videoItemUI == null) {
            return;
        }
        if (!TextUtils.isEmpty(mMaxTraceId) && mMaxTraceId.equals(userInfo.getTrackID())) {
            mMaxTraceId = null;
            mPageVideoClick.onDoubleTap(mCurrentPage, false);
        }
        // The local tile is detached and then its camera destroyed; remote tiles are only
        // detached.
        if ("local_camera_trace_id".equals(userInfo.getTrackID())) {
            removeView(videoItemUI.sfuCameraLayout);
            videoItemUI.sfuCameraLayout.onDestroyCamera();
        } else {
            removeView(videoItemUI.parentView);
        }
        // Map and list are pruned together to keep them in step.
        mVideoInfoMap.remove(userInfo.getTrackID());
        mCurrentTraceIds.remove(userInfo);
    }

    /**
     * Builds a tile for one track and registers it. Its 1x1 start size lasts until the next
     * onConfigurationChanged.
     */
    private void addItem(int lineType, AVSTrackInfoEntity.UserInfoList userInfo) {
        LayoutParams startParams = new LayoutParams(1, 1);
        UCMLog.d(TAG, "type================" + lineType);
        if ("local_camera_trace_id".equals(userInfo.getTrackID())) {
            SFUCameraLayout sfuCameraLayout = new SFUCameraLayout(getContext(), mLineId);
            SFUVideoItemUI videoItemUI = new SFUVideoItemUI(sfuCameraLayout, startParams,
                    lineType, userInfo.getTrackID());
            // At child index 0 the camera is drawn first, under the remote tiles added later.
            addView(sfuCameraLayout, 0);
            mVideoInfoMap.put(userInfo.getTrackID(), videoItemUI);
            mCurrentTraceIds.add(0, userInfo);
            // The listener captures the page number at the time the tile is created.
            sfuCameraLayout.setOnTouchListener(
                    new DoubleTouchListener("local_camera_trace_id",
                            mCurrentPage, mHandler));
        } else {
            SFUVideoItemUI videoItemUI;
            FrameLayout parentView = new FrameLayout(getContext());
            TextView displayNameView = VideoSurfaceUtil.getDisplayNameView(getContext());
            TextView hdView = VideoSurfaceUtil.getVideoFDView(getContext());
            // Line types 101 to 105 show a text placeholder or a whiteboard instead of a
            // TextureView; 102, 103, 104 and 105 map to whiteboard types 0, 1, 2 and 4.
            if (lineType == 101) {
                videoItemUI = new SFUVideoItemUI(parentView,
                        null, startParams, displayNameView,
                        hdView, lineType, userInfo.getTrackID());
                parentView.addView(getTextView(getContext()));
            } else if (lineType == 104) {
                videoItemUI = new SFUVideoItemUI(parentView,
                        null, startParams, displayNameView,
                        hdView, lineType, userInfo.getTrackID());
                addWhiteboard(parentView, 2);
            } else if (lineType == 103) {
                videoItemUI = new SFUVideoItemUI(parentView,
                        null, startParams, displayNameView,
                        hdView, lineType, userInfo.getTrackID());
                addWhiteboard(parentView, 1);
            } else if (lineType == 102) {
                videoItemUI = new SFUVideoItemUI(parentView,
                        null, startParams, displayNameView,
                        hdView, lineType, userInfo.getTrackID());
                addWhiteboard(parentView, 0);
            } else if (lineType == 105) {
                videoItemUI = new SFUVideoItemUI(parentView,
                        null, startParams, displayNameView,
                        hdView, lineType, userInfo.getTrackID());
                addWhiteboard(parentView, 4);
            } else {
                TextureView textureView = new TextureView(getContext());
                textureView.setLayoutParams(
                        new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT));
                videoItemUI = new SFUVideoItemUI(parentView,
                        textureView, startParams, displayNameView,
                        hdView, lineType, userInfo.getTrackID());
                parentView.addView(textureView);
            }
            // Remote tiles handle double-tap only for line type 2.
            if (lineType == 2) {
                parentView.setOnTouchListener(
                        new DoubleTouchListener(userInfo.getTrackID(),
                                mCurrentPage, mHandler));
            }
            // The labels are added after the content, so they draw on top of the video or
            // whiteboard.
            parentView.addView(displayNameView);
            parentView.addView(hdView);
            addView(parentView);
            mVideoInfoMap.put(userInfo.getTrackID(), videoItemUI);
            mCurrentTraceIds.add(userInfo);
        }
    }

    /**
     * Loads a whiteboard for the line's account. A touch sends message 0 to mHandler after 200 ms,
     * and events are forwarded to mPageVideoClick.
     */
    private void addWhiteboard(FrameLayout parentView, int type) {
        int accountId = LineStatusBase.instance().getLineObj(mLineId).mAccount;
        // Each call replaces this field, so onActivityResult reaches only the newest whiteboard.
        mWhiteboardView = new WhiteboardView(getContext());
        mWhiteboardView.loadUrl(accountId, type, mLineId);
        mWhiteboardView.setOnWhiteboardViewTouchListener(() -> {
            mHandler.sendEmptyMessageDelayed(0, 200);
        });
        mWhiteboardView.setOnWhiteboardEventListener(type1 -> {
            L.d_debug(TAG, "close whiteboard");
            mPageVideoClick.onWhiteboardEvent(mLineId, type1);
        });
        parentView.addView(mWhiteboardView);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWhiteboardView != null) {
            mWhiteboardView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the centered placeholder text shown for line type 101.
     */
    private TextView getTextView(Context context) {
        TextView phoneNumView = new TextView(context);
        phoneNumView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        phoneNumView.setText(R.string.p2p_sharing_content);
        phoneNumView.setTextSize(14);
        phoneNumView.setGravity(Gravity.CENTER);
        phoneNumView.setTextColor(ActivityCompat.getColor(
                context, R.color.color_ccffffff));
        return phoneNumView;
    }

    public void onDoubleClickEvent(String traceId) {
        // Toggles between the maximized single video and the normal grid
        mMaxTraceId = TextUtils.isEmpty(mMaxTraceId) ? traceId : null;
        UCMLog.d(TAG, "onDoubleTap : " + traceId);
        // Example: with nothing maximized, a double-tap on track a sets mMaxTraceId to a and
        // reports true; the next double-tap on any track clears it and reports false.
        if (mPageVideoClick != null) {
            mPageVideoClick.onDoubleTap(mCurrentPage, !TextUtils.isEmpty(mMaxTraceId));
        }
        onConfigurationChanged(mIsLand);
    }

    public void updateCameraSurfaceRotation(int rotation) {
        SFUVideoItemUI videoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (videoItemUI != null) {
            videoItemUI.sfuCameraLayout.changeOrientation(rotation);
        }
    }

    public void switchCameraFace() {
        SFUVideoItemUI videoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (videoItemUI != null) {
            videoItemUI.sfuCameraLayout.changeCamera();
        }
    }

    /**
     * Holds one tile's views and its shared LayoutParams. Remote tiles use the first constructor
     * and the local camera uses the second, so only the matching view fields are set.
     */
    private class SFUVideoItemUI {
        public FrameLayout parentView;
        public TextureView textureView;
        public SFUCameraLayout sfuCameraLayout;
        public TextView displayView;
        public TextView fdView;
        public LayoutParams params;

        public SFUVideoItemUI(FrameLayout parentView, TextureView textureView,
                              LayoutParams params, TextView displayView,
                              TextView hdView,
                              int lineType, String traceId) {
            this.parentView = parentView;
            this.displayView = displayView;
            this.fdView = hdView;
            this.params = params;
            // Only line types 0, 1 and 2 keep the TextureView and get a surface listener; for
            // other types textureView stays null.
            if (lineType == 0 || lineType == 1 || lineType == 2) {
                this.textureView = textureView;
                this.textureView.setSurfaceTextureListener(new MultiSurfaceTextureListener(mLineId,
                        lineType, traceId));
            }
        }

        public SFUVideoItemUI(SFUCameraLayout sfuCameraLayout, LayoutParams params,
                              int lineType, String traceId) {
            this.sfuCameraLayout = sfuCameraLayout;
            this.params = params;
        }
    }

}
