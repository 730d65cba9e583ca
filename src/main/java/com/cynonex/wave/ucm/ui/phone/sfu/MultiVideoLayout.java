/*
 * Lays out conference video tiles in a FrameLayout, one tile per track ID, with the local camera
 * under the fixed ID "local_camera_trace_id". Callers push the full track list, per-user display
 * info and a page number; notifyVideoChange then diffs the page's tracks against the tiles shown,
 * removes and adds tiles, and calls onConfigurationChanged to size and place each tile from the
 * screen size, the page and any double-tapped tile. mCurrentTraceIds and mVideoInfoMap are updated
 * together by addItem and removeItem. Tiles hold a camera view, a TextureView surface, a
 * whiteboard or a sharing text. On page-type-2 updates, native decoding is switched on for the
 * visible tracks and off for all others.
 */
package com.cynonex.wave.ucm.ui.phone.sfu;

import com.cynonex.wave.ucm.sfu.VideoSurfaceUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.whiteboard.WhiteboardView;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.AVSTrackInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiVideoLayout extends FrameLayout {

    private static final String TAG = "MultiVideoLayout";

    /**
     * 每页显示的视频路数
     */
    public static final int COUNT_PAGE_VIDEO = 6;

    /**
     * Line ID passed to the native track params, camera layout, surface listeners and whiteboard.
     */
    private int mLineId;

    /**
     * Tracks that currently have a tile; addItem puts the local camera at index 0.
     */
    private List<AVSTrackInfoEntity.UserInfoList> mCurrentTraceIds = new ArrayList<>();

    /**
     * Track ID to the tile's views and its LayoutParams, kept in step with mCurrentTraceIds.
     */
    private Map<String, SFUVideoItemUI> mVideoInfoMap = new HashMap<>();

    /**
     * Page 0 shows every tile full screen; pages from 1 take groups of COUNT_PAGE_VIDEO from
     * mAllTraceIds.
     */
    private int mCurrentPage = 0;

    /**
     * Holds the caller's list object itself, so switchCamera's add and remove change the caller's
     * list too.
     */
    private List<AVSTrackInfoEntity.UserInfoList> mAllTraceIds = new ArrayList<>();

    /**
     * Keyed by user ID, not track ID; replaced on every notify call.
     */
    private Map<String, MsidInfo> mDisplayNameMap = new HashMap<>();

    /**
     * Last orientation, reused by relayouts that have no orientation argument.
     */
    private boolean mIsLand = false;

    // 双击放大显示的视频
    private String mMaxTraceId;

    /**
     * Must be set before removeItem drops an enlarged tile or a whiteboard sends an event, since
     * those calls do not check for null.
     */
    private IPageVideoClick mPageVideoClick;

    /**
     * Receives empty message 0, delayed 200 ms, on every whiteboard touch.
     */
    private Handler mHandler;

    /**
     * Only the most recently created whiteboard; onActivityResult goes only to it.
     */
    private WhiteboardView mWhiteboardView;

    public MultiVideoLayout(@NonNull Context context) {
        this(context, null);
    }

    public MultiVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MultiVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Leaves the enlarged single-tile view and restores the grid at the last orientation.
     */
    public void setMinVideo() {
        mMaxTraceId = null;
        onConfigurationChanged(mIsLand);
    }

    public void setVideoClickCallback(IPageVideoClick pageVideoClick) {
        mPageVideoClick = pageVideoClick;
    }

    public void setVideoClickCallback(Handler handler) {
        mHandler = handler;
    }

    /**
     * Only the local camera tile's HD view is refreshed; without a camera tile this does nothing.
     */
    public void updateLocalMicStatus() {
        SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (sfuVideoItemUI != null) {
            sfuVideoItemUI.sfuCameraLayout.updateHDView();
        }
    }

    public void onPause() {
        SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (sfuVideoItemUI != null) {
            sfuVideoItemUI.sfuCameraLayout.onPauseCamera();
        }
    }

    public void onResume() {
        SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (sfuVideoItemUI != null) {
            sfuVideoItemUI.sfuCameraLayout.onResumeCamera();
        }
    }

    /**
     * Sizes and positions every current tile in place; it reads the fields the notify methods
     * write, which is why it is synchronized with them.
     */
    public synchronized void onConfigurationChanged(boolean isLand) {
        mIsLand = isLand;
        // 获取屏幕宽高
        int[] screen = VideoSurfaceUtil.getScreen(getContext());
        UCMLog.d(TAG, "onConfigurationChanged screen width :" + screen[0] + " , height :" + screen[1]);

        // 将视频分布排列在筛选出来的surface上
        //每页显示的视频路数
        int videoCount;
        // Example: page 0 or page 1 with 4 tracks in total sizes the grid for the tiles shown.
        // Page 1 with 8 tracks in total, or any page above 1, always uses a 6-slot grid, so a
        // short last page keeps the same tile size.
        if (mCurrentPage <= 1 && (mAllTraceIds.size() <= COUNT_PAGE_VIDEO || mCurrentPage <= 0)) {
            videoCount = mCurrentTraceIds.size();
        } else {
            videoCount = COUNT_PAGE_VIDEO;
        }
        VideoSurfaceUtil.VideoParams videoParams = VideoSurfaceUtil.getVideoParams(
                screen[0], screen[1], videoCount, isLand);
        UCMLog.d(TAG, "videoParams width :" + videoParams.width + " , height :" + videoParams.height);

        // While one tile is enlarged, it gets the single-video size and the others shrink to 1x1
        // at the origin, so they stay in the view hierarchy.
        boolean isDoubleTap = !TextUtils.isEmpty(mMaxTraceId);
        List<AVSTrackInfoEntity.UserInfoList> traceIds = new ArrayList<>(mCurrentTraceIds);
        // The sorted position i picks each tile's margin slot, so the comparator order decides
        // where tiles sit in the grid.
        Collections.sort(traceIds, new VideoTimeComparator());
        for (int i = 0; i < traceIds.size(); i++) {
            String traceId = traceIds.get(i).getTrackID();
            SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.get(traceId);
            // The tile keeps one LayoutParams object; it is changed in place and then reapplied
            // below so the view lays out again.
            LayoutParams lp = sfuVideoItemUI.params;
            if (isDoubleTap) {
                VideoSurfaceUtil.VideoParams doubleVideoParams = VideoSurfaceUtil.getVideoParams(
                        screen[0], screen[1], 1, isLand);
                if (traceId.equals(mMaxTraceId)) {
                    lp.height = doubleVideoParams.height;
                    lp.width = doubleVideoParams.width;
                    int[] params = VideoSurfaceUtil.getVideoMargin(
                            doubleVideoParams, screen[0], screen[1], i, isLand);
                    lp.setMarginStart(params[0]);
                    lp.topMargin = params[1];
                } else {
                    lp.height = 1;
                    lp.width = 1;
                    lp.setMarginStart(0);
                    lp.topMargin = 0;
                }
            } else {
                // On page 0, every tile covers the whole screen from the origin, so tiles overlap.
                // Later children of the FrameLayout draw above earlier ones, and the camera is
                // inserted at child index 0.
                boolean oneVideo = (0 == mCurrentPage);
                //第0页时铺满全屏
                if (oneVideo) {
                    UCMLog.d(TAG, "sssssssssssssssssssssssssssssss");
                    lp.height = screen[1];
                    lp.width = screen[0];
                    lp.setMarginStart(0);
                    lp.topMargin = 0;
                } else {
                    lp.height = videoParams.height;
                    lp.width = videoParams.width;
                    int[] params = VideoSurfaceUtil.getVideoMargin(
                            videoParams, screen[0], screen[1], i, isLand);
                    lp.setMarginStart(params[0]);
                    lp.topMargin = params[1];
                }
            }

            // The camera tile has no parent FrameLayout or labels; its own layout gets the params
            // and then rescales for the orientation.
            if ("local_camera_trace_id".equals(traceId)) {
                sfuVideoItemUI.sfuCameraLayout.setLayoutParams(lp);
                sfuVideoItemUI.sfuCameraLayout.setCameraScale(isLand);
                sfuVideoItemUI.sfuCameraLayout.updateHDView();
            } else {
                // A user with no entry in the display map gets a fresh MsidInfo, so the label and
                // badge fall back to that object's defaults.
                MsidInfo msidInfo = mDisplayNameMap.get(traceIds.get(i).getUserID());
                if (null == msidInfo) msidInfo = new MsidInfo();
                // For the host, the name is formatted into the sb_sharing_video string; otherwise
                // the plain name is shown.
                String displayText = msidInfo.isHost
                        ? String.format(getContext().getString(R.string.sb_sharing_video), msidInfo.name) : msidInfo.name;
                sfuVideoItemUI.displayView.setText(displayText);
                sfuVideoItemUI.displayView.setCompoundDrawablesWithIntrinsicBounds(
                        VideoSurfaceUtil.getMicDrawable(getContext(), msidInfo.isMuted, msidInfo.isMicMute),
                        null, null, null);
                // INVISIBLE keeps the label's space; TextUtils.isEmpty also treats a null name as
                // empty.
                sfuVideoItemUI.displayView.setVisibility(TextUtils.isEmpty(msidInfo.name) ? INVISIBLE : VISIBLE);
                int mediaState = msidInfo.mediaState;
                // MEDIA_STATE_NORMAL hides the badge, MEDIA_STATE_FHD shows "FHD", and any other
                // state shows "HD".
                if (mediaState == MsidInfo.MEDIA_STATE_NORMAL) {
                    sfuVideoItemUI.fdView.setVisibility(INVISIBLE);
                } else {
                    boolean isHD = mediaState == MsidInfo.MEDIA_STATE_FHD;
                    sfuVideoItemUI.fdView.setText(isHD ? "FHD" : "HD");
                    sfuVideoItemUI.fdView.setVisibility(VISIBLE);
                }
                sfuVideoItemUI.parentView.setLayoutParams(lp);
            }
        }

    }

    /**
     * On page 1, only the remote tiles are removed and the camera tile stays. On any other page,
     * the camera is destroyed and every tile and child view is cleared. mAllTraceIds is left as it
     * is in both cases.
     */
    public void removeAllVideo() {
        UCMLog.d(TAG, "removeAllVideo ++++++++++++++++++++++++" + mCurrentPage);
        //第1页只保留本地摄像头
        if (mCurrentPage == 1) {
            for (int i = 0; i < mCurrentTraceIds.size(); i++) {
                String traceId = mCurrentTraceIds.get(i).getTrackID();
                if (!"local_camera_trace_id".equals(traceId)) {
                    // remove(i) shifts later items down, so i-- makes the loop check the item that
                    // moved into slot i.
                    traceId = mCurrentTraceIds.remove(i).getTrackID();
                    SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.remove(traceId);
                    removeView(sfuVideoItemUI.parentView);
                    i--;
                }
            }
        } else {
            SFUVideoItemUI cameraItemUI = mVideoInfoMap.get("local_camera_trace_id");
            if (cameraItemUI != null) {
                cameraItemUI.sfuCameraLayout.onDestroyCamera();
            }
            mCurrentTraceIds.clear();
            mVideoInfoMap.clear();
            removeAllViews();
        }
    }

    /**
     * A page of -1 is ignored with no state change. Unlike notifyPageVideoChange, the whole list
     * is shown as one page with the caller's type, without slicing.
     */
    public synchronized void notifyPageSlideVideoChange(int lineId, int type, List<AVSTrackInfoEntity.UserInfoList> traceIds,
                                                        Map<String, MsidInfo> displayMap, int pageNum, boolean isLand) {
        if (pageNum == -1) return;
        mDisplayNameMap = displayMap;
        mCurrentPage = pageNum;
        mLineId = lineId;
        mAllTraceIds = traceIds;
        notifyVideoChange(type, traceIds, isLand);
    }

    public synchronized void notifyPageVideoChange(int lineId, List<AVSTrackInfoEntity.UserInfoList> traceIds,
                                                   Map<String, MsidInfo> displayMap, int pageNum, boolean isLand) {
        mCurrentPage = pageNum;
        mDisplayNameMap = displayMap;
        mLineId = lineId;
        mAllTraceIds = traceIds;
        // Page 0 gives type 1; later pages give type 2, which turns on the decode params and
        // double tap for new tiles.
        int type = (mCurrentPage == 0) ? 1 : 2;
        //从全部数据中取出当前page需要展示的数据
        List<AVSTrackInfoEntity.UserInfoList> currentPageData = getCurrentPageVideo(pageNum);
        notifyVideoChange(type, currentPageData, isLand);
    }

    /**
     * 打开/关闭本地摄像头
     */
    public synchronized void switchCamera(boolean open, boolean isLand) {
        // A new instance holding only the camera ID is the search key, so this check and the
        // removal below depend on UserInfoList.equals matching it to the stored entry.
        boolean isContainCamera = mCurrentTraceIds.contains(new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
        UCMLog.d(TAG, "switchCamera  isContainCamera :" + isContainCamera
                + "  , isOpen :" + open + ", mCurrentPage :" + mCurrentPage);
        if (open && !isContainCamera) {
            UCMLog.d(TAG, "switchCamera mAllTraceIds: " + mAllTraceIds);
            UCMLog.d(TAG, "switchCamera add LOCAL_CAMERA_TRACE_ID -----------------------------------");
            // The camera goes to the front of both the full list and the tile list, taking grid
            // slot 0.
            mAllTraceIds.add(0, new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
            addItem(0, new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
            int[] screen = VideoSurfaceUtil.getScreen(getContext());
            // The camera is sized for slot 0 of a 6-slot grid whatever the page is, and no full
            // relayout runs here.
            VideoSurfaceUtil.VideoParams videoParams = VideoSurfaceUtil.getVideoParams(
                    screen[0], screen[1], COUNT_PAGE_VIDEO, isLand);
            SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.get("local_camera_trace_id");
            LayoutParams lp = sfuVideoItemUI.params;
            lp.height = videoParams.height;
            lp.width = videoParams.width;
            int mCurrentPage = this.mCurrentPage;
            int[] params = VideoSurfaceUtil.getVideoMargin(videoParams, screen[0], screen[1], 0, isLand);
            lp.setMarginStart(params[0]);
            lp.topMargin = params[1];

            sfuVideoItemUI.sfuCameraLayout.setLayoutParams(lp);
            sfuVideoItemUI.sfuCameraLayout.setCameraScale(isLand);
        } else if (!open && isContainCamera) {
            mAllTraceIds.remove(new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
            removeItem(new AVSTrackInfoEntity.UserInfoList("local_camera_trace_id"));
        }
    }

    /**
     * Order matters: native decode params first, then removal of tiles no longer on the page, then
     * addition of new ones, and finally one layout pass over the result.
     */
    private synchronized void notifyVideoChange(int type, List<AVSTrackInfoEntity.UserInfoList> currentData, boolean isLand) {

        if (type == 2) {
            // Example: with 10 tracks on page 2, indices 6 to 9 are sent with Video_Decode "1" and
            // the other 6 with "0". AVSJsonUtil drops the local camera and temp slide IDs from
            // both lists.
            AVSJsonUtil.updateTrackParam(mLineId, currentData, true);
            AVSJsonUtil.updateTrackParam(mLineId, getOtherPageVideo(currentData), false);
        }

        // 移除需要移除的
        for (int i = 0; i < mCurrentTraceIds.size(); i++) {
            AVSTrackInfoEntity.UserInfoList userInfoList = mCurrentTraceIds.get(i);
            if (!currentData.contains(userInfoList)) {
                removeItem(mCurrentTraceIds.get(i));
                // removeItem also removes the entry from mCurrentTraceIds, so i-- checks the item
                // that shifted into slot i.
                i--;
            }
        }

        // New tiles are checked against the tiles that existed before this pass, not against ones
        // added while the loop runs.
        List<AVSTrackInfoEntity.UserInfoList> traceIdLists = new ArrayList<>(mCurrentTraceIds);
        // 添加需要添加的
        for (AVSTrackInfoEntity.UserInfoList userInfoList : currentData) {
            if (!traceIdLists.contains(userInfoList)) {
                addItem(type, userInfoList);
            }
        }

        onConfigurationChanged(isLand);

    }

    /**
     * Pages start at 1. Example: page 2 with 10 tracks gives a start of 6 and an end of 12,
     * clamped to 10, so indices 6 to 9 are returned. Page 0 or a negative page gives an empty
     * list.
     */
    public List<AVSTrackInfoEntity.UserInfoList> getCurrentPageVideo(int pageNum) {
        List<AVSTrackInfoEntity.UserInfoList> result = new ArrayList<>();
        int allTraceSize = mAllTraceIds.size();
        int pageVideoStart = (pageNum - 1) * COUNT_PAGE_VIDEO;
        if (allTraceSize <= pageVideoStart) return result;

        int pageVideoEnd = pageNum * COUNT_PAGE_VIDEO;
        if (pageVideoEnd > mAllTraceIds.size()) pageVideoEnd = mAllTraceIds.size();
        for (int i = Math.max(0, pageVideoStart); i < pageVideoEnd; i++) {
            result.add(mAllTraceIds.get(i));
        }
        return result;
    }

    /**
     * remove(Object) drops only the first equal item, so a track listed twice in mAllTraceIds
     * keeps one copy.
     */
    private List<AVSTrackInfoEntity.UserInfoList> getOtherPageVideo(List<AVSTrackInfoEntity.UserInfoList> currentData) {
        List<AVSTrackInfoEntity.UserInfoList> result = new ArrayList<>(mAllTraceIds);
        for (AVSTrackInfoEntity.UserInfoList userInfoList : currentData) {
            if (result.contains(userInfoList)) result.remove(userInfoList);
        }
        return result;
    }

    /**
     * An ID with no tile returns early and changes nothing. Removing the enlarged tile also clears
     * the enlargement and tells the callback the page is no longer maximised.
     */
    private void removeItem(AVSTrackInfoEntity.UserInfoList trackId) {
        UCMLog.d(TAG, "removeItem :" + trackId);
        SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.get(trackId.getTrackID());
        if (sfuVideoItemUI == null) return;
        if (!TextUtils.isEmpty(mMaxTraceId) && mMaxTraceId.equals(trackId.getTrackID())) {
            mMaxTraceId = null;
            mPageVideoClick.onDoubleTap(mCurrentPage, false);
        }
        if ("local_camera_trace_id".equals(trackId.getTrackID())) {
            removeView(sfuVideoItemUI.sfuCameraLayout);
            // The camera view is detached before onDestroyCamera is called on it.
            sfuVideoItemUI.sfuCameraLayout.onDestroyCamera();
        } else {
            removeView(sfuVideoItemUI.parentView);
        }

        mVideoInfoMap.remove(trackId.getTrackID());
        mCurrentTraceIds.remove(trackId);
    }

    /**
     * New tiles start at 1x1 and get their real size and position in onConfigurationChanged. The
     * listener stores mCurrentPage as it is when the tile is created.
     */
    private void addItem(int type, AVSTrackInfoEntity.UserInfoList userInfoList) {
        LayoutParams lp = new LayoutParams(1, 1);
        UCMLog.d(TAG, "type================" + type);
        if ("local_camera_trace_id".equals(userInfoList.getTrackID())) {
            SFUCameraLayout sfuCameraLayout = new SFUCameraLayout(getContext(), mLineId);
            SFUVideoItemUI sfuVideoItemUI = new SFUVideoItemUI(sfuCameraLayout, lp, type, userInfoList.getTrackID());
            addView(sfuCameraLayout, 0);

            mVideoInfoMap.put(userInfoList.getTrackID(), sfuVideoItemUI);
            mCurrentTraceIds.add(0, userInfoList);

            sfuCameraLayout.setOnTouchListener(new DoubleTouchListener("local_camera_trace_id", mCurrentPage) {
                @Override
                public void onDoubleClick(User user, String traceId) {
                    onDoubleClickEvent(traceId);
                }
            });
        } else {
            FrameLayout frameLayout = new FrameLayout(getContext());
            TextView displayView = VideoSurfaceUtil.getDisplayNameView(getContext());
            TextView fdView = VideoSurfaceUtil.getVideoFDView(getContext());
            SFUVideoItemUI sfuVideoItemUI;
            // Types 101 to 105 pass no TextureView; the SFUVideoItemUI constructor only uses the
            // view for types 0 to 2, so the null is never used.
            if (type == 101) {
                sfuVideoItemUI = new SFUVideoItemUI(frameLayout, null, lp, displayView, fdView, type, userInfoList.getTrackID());
                frameLayout.addView(getTextView(getContext()));
            } else if (type == 104) {
                sfuVideoItemUI = new SFUVideoItemUI(frameLayout, null, lp, displayView, fdView, type, userInfoList.getTrackID());
                addWhiteboard(frameLayout, 2);
            } else if (type == 103) {
                sfuVideoItemUI = new SFUVideoItemUI(frameLayout, null, lp, displayView, fdView, type, userInfoList.getTrackID());
                addWhiteboard(frameLayout, 1);
            } else if (type == 102) {
                sfuVideoItemUI = new SFUVideoItemUI(frameLayout, null, lp, displayView, fdView, type, userInfoList.getTrackID());
                addWhiteboard(frameLayout, 0);
            } else if (type == 105) {
                sfuVideoItemUI = new SFUVideoItemUI(frameLayout, null, lp, displayView, fdView, type, userInfoList.getTrackID());
                addWhiteboard(frameLayout, 4);
            } else {
                // Any type not listed above, including the normal 1 and 2, gets a full-size
                // TextureView whose surface listener is set in SFUVideoItemUI.
                TextureView self_textureView = new TextureView(getContext());
                self_textureView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                sfuVideoItemUI = new SFUVideoItemUI(frameLayout, self_textureView, lp, displayView, fdView, type, userInfoList.getTrackID());
                frameLayout.addView(self_textureView);
            }
            // 只有其他视频允许双击
            if (type == 2) {
                frameLayout.setOnTouchListener(new DoubleTouchListener(userInfoList.getTrackID(), mCurrentPage) {
                    @Override
                    public void onDoubleClick(User user, String traceId) {
                        onDoubleClickEvent(traceId);
                    }
                });
            }

            //显示名字
            frameLayout.addView(displayView);
            frameLayout.addView(fdView);
            addView(frameLayout);
            mVideoInfoMap.put(userInfoList.getTrackID(), sfuVideoItemUI);
            mCurrentTraceIds.add(userInfoList);

        }

    }

    /**
     * The account comes from the line object for mLineId. Each call replaces mWhiteboardView, and
     * both callbacks need mHandler and mPageVideoClick to be set already.
     */
    private void addWhiteboard(FrameLayout frameLayout, int type) {
        int account = LineStatusBase.instance().getLineObj(mLineId).mAccount;
        mWhiteboardView = new WhiteboardView(getContext());
        mWhiteboardView.loadUrl(account, type, mLineId);
        mWhiteboardView.setOnWhiteboardViewTouchListener(() -> mHandler.sendEmptyMessageDelayed(0, 200L));
        mWhiteboardView.setOnWhiteboardEventListener(behavior -> {
            L.d_debug(MultiVideoLayout.TAG, "close whiteboard");
            mPageVideoClick.onWhiteboardEvent(mLineId, behavior);
        });
        frameLayout.addView(mWhiteboardView);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (null != mWhiteboardView) mWhiteboardView.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Fills its parent with the centred p2p_sharing_content text, used for type 101 tiles.
     */
    private TextView getTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                -1, -1));
        textView.setText(R.string.p2p_sharing_content);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ActivityCompat.getColor(context, R.color.color_ccffffff));
        return textView;
    }

    /**
     * double view touch
     *
     * @param traceId item traceId
     */
    public void onDoubleClickEvent(String traceId) {
        // Toggles the view: with nothing enlarged, the tapped tile is enlarged; otherwise any
        // double tap, even on another tile, returns to the grid.
        mMaxTraceId = TextUtils.isEmpty(mMaxTraceId) ? traceId : null;
        UCMLog.d(TAG, "onDoubleTap : " + traceId);
        if (mPageVideoClick != null) mPageVideoClick.onDoubleTap(mCurrentPage, !TextUtils.isEmpty(mMaxTraceId));
        onConfigurationChanged(mIsLand);
    }

    /**
     * 屏幕旋转方向发生变化
     *
     * @param rotate 角度
     */
    public void updateCameraSurfaceRotation(int rotate) {
        // Only the local camera is rotated; remote surfaces are left as they are.
        SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (sfuVideoItemUI != null) sfuVideoItemUI.sfuCameraLayout.changeOrientation(rotate);
    }

    public void switchCameraFace() {
        SFUVideoItemUI sfuVideoItemUI = mVideoInfoMap.get("local_camera_trace_id");
        if (sfuVideoItemUI != null) sfuVideoItemUI.sfuCameraLayout.changeCamera();
    }

    /**
     * Callback that the layout's host implements for double-tap maximise changes and whiteboard
     * events.
     */
    public interface IPageVideoClick {

        /**
         * double click event
         *
         * @param pageNum page index
         * @param isMax   single or MAX
         */
        void onDoubleTap(int pageNum, boolean isMax);

        void onWhiteboardEvent(int lineId, int behavior);
    }

    /**
     * Views of one tile. Camera tiles use only sfuCameraLayout and params; other tiles use
     * parentView, displayView, fdView and, for video, textureView. It is an inner class so it can
     * read mLineId.
     */
    private class SFUVideoItemUI {
        public FrameLayout parentView;
        public TextureView textureView;
        public FrameLayout.LayoutParams params;
        public TextView displayView;
        public SFUCameraLayout sfuCameraLayout;
        public TextView fdView;

        public SFUVideoItemUI(FrameLayout parentView, TextureView view, LayoutParams lp,
                       TextView displayView, TextView fdView, int type, String trackId) {
            this.parentView = parentView;
            this.displayView = displayView;
            this.fdView = fdView;
            this.params = lp;
            // Only types 0 to 2 bind a surface listener, which gets the line, type and track ID
            // for rendering that track.
            if (type == 0
                    || type == 1
                    || type == 2) {
                textureView = view;
                view.setSurfaceTextureListener(new MultiSurfaceTextureListener(mLineId, type, trackId));
            }
        }

        public SFUVideoItemUI(SFUCameraLayout sfuCameraLayout, LayoutParams lp, int type, String trackId) {
            this.sfuCameraLayout = sfuCameraLayout;
            this.params = lp;

        }
    }
}
