/*
 * Hosts one tile per meeting participant, keyed by the participant's entity, and lays the tiles
 * out as a grid, a single large view, a slide or whiteboard page, or one maximized tile. The
 * notify methods record the line, page and full user list. notifyVideoChange then compares the
 * incoming users with mCurrentUsers and mTraceCacheMap, drops tiles that left or whose trace id
 * changed, and inflates tiles for newcomers. onMeasureChildView then sizes, labels and frames
 * every tile. Gestures on each tile call back into this layout, which toggles mMaxTraceId and
 * reports to IPageVideoClick. Talking and camera-data listeners are registered only while the view
 * is attached.
 */
package com.cynonex.wave.ucm.ui.phone.sfu2;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynonex.wave.ucm.bean.xml.Endpoint;
import com.cynonex.wave.ucm.bean.xml.MediaState;
import com.cynonex.wave.ucm.bean.xml.User;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.ui.widget.AvatarView;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.phone.MeetingHelper;
import com.cynonex.wave.ucm.ui.phone.sfu.MultiSurfaceTextureListener;
import com.cynonex.wave.ucm.ui.phone.sfu.VideoSurfaceUtil;
import com.cynonex.wave.ucm.ui.phone.video.LocalCameraManger;
import com.cynonex.wave.ucm.ui.whiteboard.WhiteboardView;
import com.cynonex.wavesdk.R;
import com.garnelio.phone.base.LineStatusBase;
import com.garnelio.phone.bean.LineObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MultiVideoLayout2 extends FrameLayout implements
        OnTalkingChangeListener, LocalCameraManger.OnCameraDataChangeListener, Handler.Callback {

    private static final String TAG = "MultiVideoLayout2";
    /**
     * Tile count used by getChildViewCount in place of the page's own user count whenever the
     * total number of users (getTrackIdSize) exceeds it.
     */
    public static final int COUNT_PAGE_VIDEO = 6;

    /**
     * Tiles keyed by User.getEntity(). Layout, gestures, talking updates and removal all look
     * tiles up here, so a tile whose key is missing is skipped by onMeasureChildView.
     */
    private final Map<String, SFUVideoItemUI> mVideoInfoMap = new HashMap<>();
    // 默认是车载模式
    private int mCurrentPage = 0;
    /**
     * Size from the previous onMeasure. Zero until the first measure, which lets onMeasure skip
     * scheduling a re-layout on the very first pass.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    /**
     * Users currently shown, in layout order. The list index decides each tile's grid margins and
     * divider lines, and notifyVideoChange replaces the whole list with the incoming order at its
     * end.
     */
    List<User> mCurrentUsers = new ArrayList<>();
    /**
     * The full user list from the latest notify call, not only the current page. It is read by
     * getTrackIdSize to size the grid and by getOtherPageVideo to find users that are off this
     * page.
     */
    List<User> mAllTraceIds = new ArrayList<>();

    // 有focus终端
    List<User> mFocusUsers = new ArrayList<>();

    /**
     * Holds the entity key of the maximized tile, since onMeasureChildView and removeItem compare
     * it with entities. Both null and "" mean no tile is maximized (isMaxVideo).
     */
    public String mMaxTraceId;
    /**
     * Line whose LineObj and cached resolutions are read. It is set by the notify methods, so
     * layout before the first notify uses 0.
     */
    private int mLineId;
    /**
     * Placeholder with a centered icon, added by addNoVideoView only when the computed tile count
     * is zero.
     */
    private FrameLayout mNoVideoLayout;

    // 缓存上一次/这一次显示的traceId
    Map<String, String> mTraceCacheMap = new HashMap<>();

    private IPageVideoClick mPageVideoClick;
    /**
     * Orientation from the last onMeasureChildView call, reused by internally triggered re-layouts
     * (camera data, delayed measure, double tap, setMinVideo).
     */
    private boolean mIsLand = false;

    private Context mContext;
    /**
     * Main-looper handler that uses this view as its callback, so delayed MSG_MEASURE_CHILD
     * messages run handleMessage on the UI thread.
     */
    private Handler mHandler;

    public static final int MSG_MEASURE_CHILD = 10;

    /**
     * Whiteboard from the most recent addWhiteboard call. Each new whiteboard tile overwrites it,
     * and onActivityResult and enterWhiteboardRoom act only on this instance.
     */
    public WhiteboardView mWhiteboardView;

    private OnVideoLongClickListener mVideoLongClickListener;

    public MultiVideoLayout2(@NonNull Context context) {
        this(context, null);
    }

    public MultiVideoLayout2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiVideoLayout2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The other constructors chain into this one. The four-argument FrameLayout constructor
     * requires API 21. It builds the placeholder, forwards clicks on the bare layout to the page
     * callback, and creates the main-thread handler.
     */
    public MultiVideoLayout2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createNoVideoView(context);

        setOnClickListener(v -> {
            // Copied to a local so the null check and the call use the same reference even if the
            // callback is replaced in between.
            IPageVideoClick pageVideoClick = mPageVideoClick;
            if (pageVideoClick != null) {
                pageVideoClick.onClick();
            }
        });

        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * set focus users.
     *
     * @param users focus users.
     */
    public void setFocusUsers(List<User> users) {
        // Replaces the contents in place, keeping the same list instance. A null argument throws
        // at addAll after the old contents are already cleared.
        mFocusUsers.clear();
        mFocusUsers.addAll(users);
    }




    @Override
    public void onTalkingChanged(List<String> talkingUsers) {
        // Iterates a snapshot so tiles added or removed while the flags are updated cannot disturb
        // the loop. Each tile is marked talking only when its entity key appears in talkingUsers.
        HashMap<String, SFUVideoItemUI> videoInfoMap = new HashMap<>(mVideoInfoMap);

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, SFUVideoItemUI> entry : videoInfoMap.entrySet()) {
            SFUVideoItemUI itemUI = entry.getValue();

            String entity = entry.getKey();
            boolean contains = talkingUsers.contains(entity);


            sb.append(" t : ").append(contains).append(", k: ").append(entity);

            if (itemUI != null) {
                itemUI.updateTalking(contains);
            }
        }

        // The builder stays empty only when there are no tiles, so nothing is logged for an empty
        // layout.
        if (!TextUtils.isEmpty(sb)) {
            UCMLog.d(TAG, "onTalkingChanged **** : " + sb);
        }
    }

    @Override
    public void onCameraDataChanged(boolean hasCameraData) {
        UCMLog.d(TAG, "onCameraDataChanged: " + hasCameraData);
        // Only the arrival of camera data triggers a re-layout. The posted pass runs after the
        // current message, using the last orientation, so the camera tile can switch from avatar
        // to video.
        if (hasCameraData) {
            post(() -> onMeasureChildView(mIsLand));
        }
    }

    /**
     * Reached from a tile's gesture layout. It always consumes the tap, whether or not a callback
     * is set.
     */
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.i(TAG, "onSingleTapConfirmed: ");
        IPageVideoClick pageVideoClick = mPageVideoClick;
        if (pageVideoClick != null) {
            pageVideoClick.onClick();
        }
        return true;
    }

    /**
     * Builds the full-size placeholder once. It stays detached until addNoVideoView finds no tiles
     * to show.
     */
    private void createNoVideoView(Context context) {
        mNoVideoLayout = new FrameLayout(context);
        mNoVideoLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutParams noVideoParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noVideoParams.gravity = Gravity.CENTER;
        ImageView noVideo = new ImageView(context);
        noVideo.setImageResource(R.mipmap.icon_no_video);
        noVideo.setLayoutParams(noVideoParams);
        mNoVideoLayout.addView(noVideo);

        mContext = context;
    }

    /**
     * set current is min video mode.
     */
    public void setMinVideo() {
        // Leaves maximized mode and re-lays out at once. Unlike onDoubleClickEvent, it does not
        // notify the page callback.
        mMaxTraceId = null;
        onMeasureChildView(mIsLand);
    }


    /**
     * 多用户视频页面点击事件回调
     *
     * @param pageVideoClick 处理视频页面点击事件
     */
    public void setVideoClickCallback(IPageVideoClick pageVideoClick) {
        mPageVideoClick = pageVideoClick;
    }

    public void setOnVideoLongClickListener(OnVideoLongClickListener listener) {
        mVideoLongClickListener = listener;
    }

    /**
     * True when any tile is the local camera preview (see getCameraItem). removeAllVideo uses this
     * to keep that tile.
     */
    public boolean obtainCameraLayout() {
        return getCameraItem() != null;
    }

    /**
     * Page-level callbacks. onWhiteboardEvent receives codes from the whiteboard view as they
     * arrive, plus 4 when the web view's authorization fails.
     */
    public interface IPageVideoClick {
        /**
         * 点击事件。
         */
        void onClick();

        void onWhiteboardEvent(int lineId, int code);

        /**
         * 双击事件。
         */
        void onDoubleTap(int currentPage, boolean showAllVideo);

        ViewGroup getViewPager();
    }

    /**
     * The result goes back to the tile gesture layout's onDoubleTap. On the slide page it returns
     * false only while presenting (status 1) with share type 0. On a focus or speaker page it
     * returns false only when the first shown user's tile has a trace id. Otherwise it toggles
     * maximization and returns true.
     */
    public boolean onDoubleClick(MotionEvent e, SFUVideoItemUI clickItem) {
        // 幻灯片页面：仅在演示中且共享类型为0时不拦截双击
        if (isSlideVideoPage()) {
            LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
            boolean enableAnnotation = (lineObj.mPresentationStatus == 1)
                    && (lineObj.mShareType == 0);

            return !enableAnnotation;
        }
        if (isFocusOrSpeakerPage()) {
            if (!mCurrentUsers.isEmpty()) {
                // Only the first user is checked, since a focus or speaker page shows one large
                // tile.
                User user = mCurrentUsers.get(0);
                SFUVideoItemUI itemUI = mVideoInfoMap.get(user.getEntity());
                if (itemUI != null) {
                    return !itemUI.hasVideo();
                }
            }

            return true;
        }
        // 当前处理的是单个控件的双击事件
        boolean maxVideo = isMaxVideo();
        UCMLog.d(TAG, "the viewpager response double click : " + maxVideo);
        // A double tap anywhere restores the grid. Worked case: mMaxTraceId becomes "",
        // onDoubleClickEvent("") sees it empty and assigns "" again, and the callback gets
        // showAllVideo false. isMaxVideo then reads "" as not maximized.
        if (maxVideo) {
            mMaxTraceId = "";
            onDoubleClickEvent(mMaxTraceId);
        } else {
            if (clickItem == null) {
                // With no tile supplied, hit-test the event coordinates against tile windows.
                clickItem = getItemByLocation(e.getX(), e.getY());
            }

            if (clickItem != null) {
                if (clickItem.mUser != null) {
                    // Only tiles with source type 2, which notifyPageVideoChange uses for every
                    // non-slide page, can be maximized. The entity passed becomes mMaxTraceId.
                    if (clickItem.mSourceType == 2) {

                        onDoubleClickEvent(clickItem.mUser.getEntity());
                    }
                }
            }
        }

        return true;
    }

    /**
     * Long presses are ignored on the slide page and on a speaker-only page. When maximized, the
     * maximized tile's user is reported regardless of the coordinates. Otherwise the supplied or
     * hit-tested tile's user is reported, and nothing happens if no tile is found.
     */
    public void onUserLongClick(float x, float y, SFUVideoItemUI clickItem) {
        if (isSlideVideoPage()) {
            UCMLog.w(TAG, "the page is sharing page, don't response long press click");
            return;
        }

        if (isSpeakerPage()) {
            UCMLog.w(TAG, "the page is speaker's page, don't response long press click");
            return;
        }

        boolean maxVideo = isMaxVideo();
        UCMLog.d(TAG, "the viewpager response double click : " + maxVideo);
        if (maxVideo) {
            if (mVideoLongClickListener != null) {
                SFUVideoItemUI itemUI = mVideoInfoMap.get(mMaxTraceId);
                if (itemUI != null) {
                    mVideoLongClickListener.onLongClick(itemUI.mUser);
                }
            }
        } else {
            if (clickItem == null) {
                clickItem = getItemByLocation(x, y);
            }
            if (clickItem == null) {
                return;
            }

            if (mVideoLongClickListener != null) {
                mVideoLongClickListener.onLongClick(clickItem.mUser);
            }
        }

    }

    /**
     * Compares the point with each tile's on-screen rectangle from getLocationInWindow. It returns
     * the first tile that contains it, in HashMap order (which is unspecified), or null when none
     * does.
     */
    public SFUVideoItemUI getItemByLocation(float x, float y) {
        RectF rectF = new RectF();
        for (Map.Entry<String, SFUVideoItemUI> entry : mVideoInfoMap.entrySet()) {
            SFUVideoItemUI itemUI = entry.getValue();
            if (itemUI == null) {
                continue;
            }

            int[] location = new int[2];
            itemUI.convertView.getLocationInWindow(location);
            rectF.left = location[0];
            rectF.top = location[1];
            rectF.right = location[0] + itemUI.convertView.getWidth();
            rectF.bottom = location[1] + itemUI.convertView.getHeight();

            if (rectF.contains(x, y)) {
                return itemUI;
            }
        }

        return null;
    }

    /**
     * Clears zoom and pan on every shown tile. It works on a copy of mCurrentUsers and skips users
     * without a tile.
     */
    public synchronized void resetScaleView() {

        List<User> users = new ArrayList<>(mCurrentUsers);

        int length = users.size();
        String entity;

        User user;

        SFUVideoItemUI ui;
        for (int index = 0; index < length; index++) {
            user = users.get(index);
            entity = user.getEntity();
            ui = mVideoInfoMap.get(entity);

            if (ui == null) {
                continue;
            }
            ui.resetScale();
        }
    }

    /**
     * One participant tile, inflated from item_video_row. It is an inner class so it can read
     * mLineId, the page predicates and getContext of the enclosing layout.
     */
    private class SFUVideoItemUI {

        public View convertView;
        /**
         * container view.
         */
        public FrameLayout containerView;
        public ViewGroup gestureConstraintLayout;
        public TextureView textureView;
        public TextView videoHdTv;

        /**
         * username
         */
        public TextView videoUsernameTv;
        public TextView presentUsernameTv;

        public AvatarView avatarView;
        public ImageView soundIncentiveIv;
        public ImageView cameraChangeIv;
        public View frameLeft;
        public View frameTop;
        public View frameRight;
        public View frameBottom;
        public ImageView handUpView;

        // 元素的类型，是普通的视频，新的滑动视频窗口，白板视图
        public int mSourceType;
        /**
         * Checked by getCameraItem alongside the camera_preview trace id.
         */
        public boolean isCamera;
        public User mUser;

        /**
         * Trace id the tile currently renders. Empty means avatar only (hasVideo is false).
         */
        public String traceId;

        /**
         * One LayoutParams instance per tile, mutated on every onMeasureChildView pass and
         * reapplied with setLayoutParams.
         */
        public FrameLayout.LayoutParams params;

        public SFUVideoItemUI(Context context, int type, User user) {
            // Inflated with a null parent, so the root's XML layout params are not applied. The
            // tile's own params are set later in onMeasureChildView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_row, null, false);
            containerView = convertView.findViewById(R.id.container);
            textureView = convertView.findViewById(R.id.textureView);
            videoHdTv = convertView.findViewById(R.id.tv_video_hd);
            videoUsernameTv = convertView.findViewById(R.id.tv_video_username);
            presentUsernameTv = convertView.findViewById(R.id.tv_present_name);
            avatarView = convertView.findViewById(R.id.avatarView);
            soundIncentiveIv = convertView.findViewById(R.id.iv_sound_incentive);
            cameraChangeIv = convertView.findViewById(R.id.camera_change);
            frameLeft = convertView.findViewById(R.id.divider_line_left);
            frameTop = convertView.findViewById(R.id.divider_line_top);
            frameRight = convertView.findViewById(R.id.divider_line_right);
            frameBottom = convertView.findViewById(R.id.divider_line_bottom);
            handUpView = convertView.findViewById(R.id.hand_up_view);

            mSourceType = type;
            mUser = user;
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // initTextureView has to run before anything that reads traceId, because it is what
            // assigns it from the user.
            initTextureView(context, user);
            shareScreen(context, type);
            setupListener();

            gestureConstraintLayout = convertView.findViewById(R.id.gesture_constraint_layout);
            initGestureLayout();
        }

        /**
         * With a known resolution, zoom is enabled and the width/height ratio is passed. For
         * example, 1280x720 gives about 1.78. Without one, zoom is disabled, move stays enabled
         * and the ratio is 0.
         */
        public void updateVideoSize(int[] videoSize) {
            if (videoSize != null) {
                setupCallGesture(true,false, (float) videoSize[0] / (float) videoSize[1]);
            } else {
                setupCallGesture(false,true,0);
            }
        }

        /**
         * Only a CallGestureLayout root gets listeners. Single, double and long taps are routed to
         * the enclosing layout with this tile as the target.
         */
        private void initGestureLayout() {
            if (gestureConstraintLayout instanceof CallGestureLayout) {
                ((CallGestureLayout) gestureConstraintLayout).initForSource(null, new CallGestureLayout.CallGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        return MultiVideoLayout2.this.onSingleTapConfirmed(event);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        UCMLog.i(TAG, "onDoubleTap: ");
                        return MultiVideoLayout2.this.onDoubleClick(event, SFUVideoItemUI.this);
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        UCMLog.i(TAG, "onLongPress: ");
                        MultiVideoLayout2.this.onUserLongClick(e.getX(),e.getY(),SFUVideoItemUI.this);
                    }
                });
            }
        }

        /**
         * Posted so the gesture settings apply after the gesture layout's pending layout work.
         */
        public void setupCallGesture(boolean isScaleEnabled,boolean isMoveEnabled, float aspectRatio) {
            if (gestureConstraintLayout instanceof CallGestureLayout) {
                gestureConstraintLayout.post(() -> ((CallGestureLayout) gestureConstraintLayout).setGestureEnabled(isScaleEnabled,isMoveEnabled,aspectRatio));
            }
        }

        private void resetScale() {
            if (gestureConstraintLayout instanceof CallGestureLayout) {
                ((CallGestureLayout) gestureConstraintLayout).resetStates();
            }
        }

        public boolean isScale() {
            // A scale above 1.0 means the user has zoomed into this tile.
            return (gestureConstraintLayout instanceof CallGestureLayout) && ((CallGestureLayout) gestureConstraintLayout).getScale() > 1.0f;
        }

        private void shareScreen(Context context, int type) {
            // Only type 101 shows the presenter-name label. Every tile starts on a black
            // background.
            final boolean isPresent = type == 101;
            presentUsernameTv.setVisibility(isPresent ? VISIBLE : GONE);
            convertView.setBackgroundColor(ActivityCompat.getColor(context, R.color.black));
        }

        /**
         * Three outcomes. With no trace id, only the avatar shows and the texture and its listener
         * are removed. With a trace id and a cached resolution, only the texture shows. With a
         * trace id but no resolution yet, both are visible.
         */
        private void initTextureView(Context context, User user) {
            // 有traceId时才显示textureView
            if (mSourceType == 0 || mSourceType == 1 || mSourceType == 2 || mSourceType == 3) {

                traceId = user.getTraceId();
                if (TextUtils.isEmpty(traceId)) {
                    avatarView.setVisibility(View.VISIBLE);
                    avatarView.setTextAvatar(MeetingHelper.config(context, user));
                    hideTextureView();
                } else {
                    // 当前有traceId，无缓存大小，需要显示avatar
                    if (hasResolution()) {
                        avatarView.setVisibility(View.GONE);
                        showTextureView();
                    } else {
                        showTextureView();
                        avatarView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

        private boolean hasResolution() {
            // Slide placeholder trace ids never count as having a resolution, even if one is
            // cached. Any other trace id needs a resolution cached in UCMConfig for this line.
            return !TextUtils.isEmpty(traceId) && !traceId.startsWith("temp_slide_trace_id_")
                    && UCMConfig.instance().getResolution(mLineId, traceId) != null;
        }

        public void showTextureView() {
            showTextureView(textureView);
        }

        public void hideTextureView() {
            hideTextureView(textureView);
        }

        private void showTextureView(TextureView textureView) {
            textureView.setVisibility(View.VISIBLE);

            // A listener is attached only once while the view stays shown, and it captures the
            // line, source type and trace id at that moment. To pick up a new trace id, the
            // texture must first be hidden, which clears the listener.
            if (textureView.getSurfaceTextureListener() == null) {
                textureView.setSurfaceTextureListener(new MultiSurfaceTextureListener(mLineId, mSourceType, traceId));
            }
        }

        private void hideTextureView(TextureView textureView) {
            // Clearing the listener here is what lets the next showTextureView build one for the
            // current trace id.
            textureView.setSurfaceTextureListener(null);
            textureView.setVisibility(View.GONE);
        }


        public boolean hasVideo() {
            return !TextUtils.isEmpty(traceId);
        }

        /**
         * Skipped entirely while a sharing line shows the slide page, so the whiteboard tile keeps
         * its user and trace id. Otherwise the tile adopts the user, and shows video only when
         * there is a trace id with a cached resolution. For the local camera preview, camera data
         * must also exist. Without video it falls back to the avatar on a dark background.
         */
        public void updateUser(User user) {
            if (isCurrentWhiteboard()) {
                UCMLog.d(TAG, "the page is sharing whiteboard ");
                return;
            }

            mUser = user;

            traceId = user.getTraceId();
            boolean hasVideo = !TextUtils.isEmpty(traceId);
            if (user.isMe() && "camera_preview".equals(traceId)) {
                UCMLog.d(TAG, "open camera preview");
                if (hasVideo && LocalCameraManger.instance().hasCameraData()) { //  摄像头有数据
                    hasVideo = true;
                } else {
                    hasVideo = false;
                }
            }
            UCMLog.d(TAG, "hasVideo: " + hasVideo+", user: " + user);
            if (hasVideo && hasResolution()) {
                avatarView.setVisibility(View.GONE);
                showTextureView();
                convertView.setBackgroundColor(ActivityCompat.getColor(getContext(), R.color.black));
            } else {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.setTextAvatar(MeetingHelper.config(getContext(), user));
                hideTextureView();
                convertView.setBackgroundColor(ActivityCompat.getColor(getContext(), R.color.color_1F1D22));
            }

            handUpView.setVisibility(user.isHandUp() ? VISIBLE : GONE);
        }

        public void updateTalking(boolean isTalking) {
            // The talking indicator is never shown on the slide page, whatever isTalking says.
            soundIncentiveIv.setVisibility(!isSlideVideoPage() && isTalking ? View.VISIBLE : View.GONE);
        }

        /**
         * 更新四周分隔线的显示。
         */
        public void updateFrame(boolean hasLeft, boolean hasTop, boolean hasRight, boolean hasBottom) {
            frameLeft.setVisibility(hasLeft ? VISIBLE : GONE);
            frameTop.setVisibility(hasTop ? VISIBLE : GONE);
            frameRight.setVisibility(hasRight ? VISIBLE : GONE);
            frameBottom.setVisibility(hasBottom ? VISIBLE : GONE);
        }

        private void setupListener() {
            // Switches the local camera's facing. The button's visibility is decided in
            // onMeasureChildView.
            cameraChangeIv.setOnClickListener(v -> LocalCameraManger.instance().switchCameraFace());
        }

        private boolean isCurrentWhiteboard() {
            // True only when the line exists, is sharing, and the layout is on the slide page. It
            // is false for an unknown line.
            LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
            if (lineObj != null) {
                boolean isCurrentWhiteboard = lineObj.isSharing() && isSlideVideoPage();
                UCMLog.d(TAG, "isCurrentWhiteboard: " + isCurrentWhiteboard);
                return isCurrentWhiteboard;
            }
            return false;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returns true for every message, so the handler's own message handling never runs.
        if (msg.what == MSG_MEASURE_CHILD) {
            onMeasureChildView(mIsLand);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // below Android R: measured size changed, re-measure children after 50ms.
        if (mMeasuredWidth > 0 && mMeasuredHeight > 0
                && (mMeasuredWidth != getMeasuredWidth() || mMeasuredHeight != getMeasuredHeight())
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mHandler.removeMessages(MSG_MEASURE_CHILD);
            mHandler.sendEmptyMessageDelayed(MSG_MEASURE_CHILD, 50L);
        }

        // Recorded after the comparison so the next measure compares against this one.
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
    }

    /**
     * The main layout pass, run on every data change. It sizes each tile for the grid, single or
     * maximized mode, enables gestures, refreshes the user, labels and talking state, applies the
     * params and draws dividers. It ends by adding the placeholder when the tile count is zero.
     */
    public synchronized void onMeasureChildView(boolean isLand) {
        mIsLand = isLand;

        int[] videoSize = VideoSurfaceUtil.getScreen(getContext());

        // 优先使用当前View的测量宽高
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Before the first measure the view reports 0, so the screen size from VideoSurfaceUtil is
        // used instead.
        boolean isInvalidateSize = width <= 0 || height <= 0;
        if (!isInvalidateSize) {
            videoSize = new int[]{width, height};
        }

        // Grid geometry uses this count, not users.size(). For example, with more than
        // COUNT_PAGE_VIDEO users overall on a grid page, the grid is planned for 6 slots even if
        // this page holds fewer.
        int length = getChildViewCount();
        boolean maxVideo = isMaxVideo();

        UCMLog.d(TAG, "onMeasureChildView child size: " + length);

        String entity;
        List<User> users = new ArrayList<>(mCurrentUsers);
        User user;

        SFUVideoItemUI ui;
        View view;

        int[] videoMarginArray;
        VideoSurfaceUtil.VideoParams videoParams;
        VideoSurfaceUtil.VideoParams videoParam;

        String traceId;

        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);

        for (int index = 0; index < users.size(); index++) {
            user = users.get(index);

            entity = user.getEntity();
            ui = mVideoInfoMap.get(entity);
            if (ui == null) {
                UCMLog.e(TAG, "the video media info is null");
                continue;
            }

            // Reads the trace id the tile held before this pass, because updateUser refreshes it
            // further down.
            boolean hasTextureView = ui.hasVideo() && ui.hasResolution();

            // 更改每个子View的布局
            FrameLayout.LayoutParams mFrameParams = ui.params;
            // Reset on every pass because a previous pass may have centered this tile.
            mFrameParams.gravity = Gravity.START | Gravity.TOP;

            view = mVideoInfoMap.get(entity).convertView;
            view.setVisibility(View.VISIBLE);

            // 是否显示带有视频的视图
            boolean showVideos = false;

            // 显示最大化窗口
            if (maxVideo) {
                mFrameParams.topMargin = 0;
                mFrameParams.setMarginStart(0);
                // Tiles other than the maximized one shrink to 1x1 and go GONE but stay attached,
                // so they can return without being rebuilt.
                if (!entity.equals(mMaxTraceId)) {
                    mFrameParams.height = 1;
                    mFrameParams.width = 1;
                    ui.convertView.setVisibility(View.GONE);
                } else {
                    videoParams = VideoSurfaceUtil.getVideoParams(videoSize[0], videoSize[1],
                            1, isLand, hasTextureView);
                    UCMLog.d(TAG, "max width height: [" + videoParams.width + " x " + videoParams.height + "]");
                    // Video or landscape fills the layout. A portrait avatar gets a centered box
                    // sized for a one-tile layout.
                    if (hasTextureView || isLand) {
                        // 铺满屏幕
                        mFrameParams.height = LayoutParams.MATCH_PARENT;
                        mFrameParams.width = LayoutParams.MATCH_PARENT;
                    } else {
                        mFrameParams.height = videoParams.height;
                        mFrameParams.width = videoParams.width;
                        mFrameParams.gravity = Gravity.CENTER;
                    }

                    updateAvatarSize(ui, videoParams);
                }
            } else {
                videoParams = VideoSurfaceUtil.getVideoParams(videoSize[0], videoSize[1],
                        length, isLand, hasTextureView);

                // Slide and focus or speaker pages show their tiles at full size rather than in
                // grid cells.
                showVideos = isSlideVideoPage() || isFocusOrSpeakerPage();

                if (!showVideos) {
                    mFrameParams.height = videoParams.height;
                    mFrameParams.width = videoParams.width;

                    // Margins come from the tile's index within a grid of length cells.
                    videoMarginArray = VideoSurfaceUtil.getVideoMargin(videoParams, videoSize[0], videoSize[1],
                            index, isLand);

                    mFrameParams.setMarginStart(videoMarginArray[0]);
                    mFrameParams.topMargin = videoMarginArray[1];

                    // A grid with one tile counts as showing video, which enables zoom below.
                    showVideos =  length == 1;
                } else {
                    mFrameParams.setMarginStart(0);
                    mFrameParams.topMargin = 0;

                    if (isSlideVideoPage()) {
                        mFrameParams.height = LayoutParams.MATCH_PARENT;
                        mFrameParams.width = LayoutParams.MATCH_PARENT;
                    } else {
                        // Same rule as the maximized case: fill for video or landscape, otherwise
                        // a centered one-tile box.
                        if (hasTextureView || isLand) {
                            // 铺满屏幕
                            mFrameParams.height = LayoutParams.MATCH_PARENT;
                            mFrameParams.width = LayoutParams.MATCH_PARENT;
                        } else {
                            videoParam = VideoSurfaceUtil.getVideoParams(videoSize[0], videoSize[1],
                                    1, isLand, hasTextureView);
                            mFrameParams.height = videoParam.height;
                            mFrameParams.width = videoParam.width;
                            mFrameParams.gravity = Gravity.CENTER;
                        }
                    }
                }

                updateAvatarSize(ui, videoParams);

            }

            traceId = ui.mUser.getTraceId();
            // Zoom with the real aspect ratio is allowed only for a maximized or full-size tile. A
            // null cached resolution also ends up as move only.
            if (maxVideo || showVideos) {
                int[] videoSizeParam = UCMConfig.instance().getResolution(mLineId, traceId);
                ui.updateVideoSize(videoSizeParam);
                UCMLog.d(TAG, "hasVideos >>>>>>" + "traceId : " + traceId + ">>>resolution : " + (videoSizeParam == null ? null : (videoSizeParam[0] + "," + videoSizeParam[1])));
            } else {
                ui.updateVideoSize(null);
                UCMLog.d(TAG, "hasVideosvvv >>>>>>" + "traceId : " + traceId);
            }

            // 在更新frame前，需要更新User
            user = users.get(index);
            ui.updateUser(user);

            // Dividers are cleared first and then set by updateFrameDividingLine after the params
            // are applied.
            ui.updateFrame(false,false,false,false);

            boolean isCameraUser = "camera_preview".equals(user.getTraceId());
            // The switch button needs the camera preview trace id, a device that can switch faces,
            // and camera data already flowing.
            ui.cameraChangeIv.setVisibility(isCameraUser && LocalCameraManger.canSwitchCameraFace() && LocalCameraManger.instance().hasCameraData() ? View.VISIBLE : View.GONE);

            // 更新username控件
            boolean isMicMuted = user.isMe() ? lineObj.isOnMute() : user.isMicMuted();
            LabelDrawable labelDrawable = VideoSurfaceUtil.getUserLabelDrawable(getContext(),
                    user.isMuted(), isMicMuted, user.isFocusVideo());
            labelDrawable.setBounds(0, 0, labelDrawable.getIntrinsicWidth(), labelDrawable.getIntrinsicHeight());

            String hostName;
            if (user.isMe()) {
                hostName = getContext().getString(R.string.me);
            } else {
                hostName = ContactHelper.getMemberDisplayName(user);
            }

            UCMLog.d(TAG, "hostName: " + hostName + ", isHost: " + user.isHost());

            // Host names are wrapped in the sharing-video string format.
            if (user.isHost()) {
                hostName = String.format(getContext().getString(R.string.sb_sharing_video), hostName);
            }

            ui.videoUsernameTv.setText(hostName);
            ui.videoUsernameTv.setCompoundDrawablesWithIntrinsicBounds(labelDrawable, null, null, null);

            boolean isTalking = PageManager.newInstance().isTalking(user);
            ui.updateTalking(isTalking);

            int mediaState = user.getMediaState();
            // 幻灯片。
            boolean isSlideVideoPage = isSlideVideoPage();
            UCMLog.d(TAG, " the videoMedia is Share: " + isSlideVideoPage + ", type: " + ui.mSourceType);
            if (isSlideVideoPage) {
                ui.videoUsernameTv.setVisibility(View.GONE);
                ui.videoHdTv.setVisibility(View.GONE);
            } else {
                ui.videoUsernameTv.setVisibility(TextUtils.isEmpty(user.getDisplayText()) ? View.INVISIBLE : VISIBLE);
                // Media state 0 hides the quality badge, 2 shows FHD, and any other value shows
                // HD.
                if (mediaState == 0) {
                    ui.videoHdTv.setVisibility(View.GONE);
                } else {
                    boolean isHDMedia = mediaState == 2;
                    ui.videoHdTv.setText(isHDMedia ? "FHD" : "HD");

                    // 确保HD显示时，是有数据包才显示。
                    if (user.isMe() && isCameraUser) {
                        ui.videoHdTv.setVisibility(LocalCameraManger.instance().hasCameraData() ? View.VISIBLE : GONE);
                    } else {
                        ui.videoHdTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            // 更新控件宽高
            ui.convertView.setLayoutParams(mFrameParams);

            updateFrameDividingLine(ui, index, length, isLand);
        }

        addNoVideoView(length);
    }

    private boolean isShareWhiteboard() {
        LineObj lineObj = LineStatusBase.instance().getLineObj(mLineId);
        return lineObj != null && lineObj.isShareWhiteboardOrDoc();
    }

    /**
     * Draws inner borders between grid cells. Portrait with 4 tiles gives 2 columns and 2 rows, so
     * index 3 (column 1, row 1) gets left and top only. Landscape with 5 tiles gives 3 columns and
     * 2 rows, so index 4 gets left, top and right. One tile or a maximized tile gets none. The
     * parameter shadows the field of the same name.
     */
    private void updateFrameDividingLine(SFUVideoItemUI ui, int index, int length, boolean mIsLand) {
        if (length <= 1 || isMaxVideo()) {
            ui.updateFrame(false,false,false,false);
        } else {
            int maxColumn;
            int maxRow;
            if (mIsLand) {
                maxColumn = length > 4 ? 3 : 2;
            } else {
                // In portrait, up to 3 tiles stack in one column, and more use two columns.
                maxColumn = length <= 3 ? 1 : 2;
            }
            int remainder = length % maxColumn;
            maxRow = length / maxColumn;
            if (mIsLand) {
                // In landscape the row count is fixed at 1 for up to 2 tiles and at 2 for more,
                // regardless of the remainder.
                maxRow = length > 2 ? 2 : 1;
            } else {
                if (remainder != 0) {
                    maxRow += 1;
                }
            }
            UCMLog.d(TAG, "compute index: " + index + ", maxRow: " + maxRow + ", maxColumn: " + maxColumn);
            int column = index % maxColumn;
            int row = index / maxColumn;
            UCMLog.d(TAG, "compute row: " + row + ", column: " + column);
            boolean hasLeft = column != 0;
            boolean hasTop = row != 0;
            boolean hasRight = column != maxColumn - 1;
            boolean hasBottom = row != maxRow - 1;
            // 横屏时单独处理布局
            if (mIsLand && length == 3 && index == length - 1) {
                UCMLog.d(TAG, "compute special land ");
                hasRight = false;
            }
            UCMLog.d(TAG, "compute left: " + hasLeft + ", top: " + hasTop + ", right: " + hasRight + ", bottom: " + hasBottom);
            ui.updateFrame(hasLeft, hasTop, hasRight, hasBottom);
        }
    }

    private void addNoVideoView(int childCount) {
        // 先移除, 不影响视频, 无视频时，只会出现一个
        removeView(mNoVideoLayout);
        if (childCount == 0) {
            UCMLog.d(TAG, "add no video view");
            addView(mNoVideoLayout);
        }
    }

    /**
     * Resizes the avatar to two fifths of the tile's shorter side, with text a ninth of that. For
     * example, 540x960 gives 216 px and a text size of 24. It is skipped only for the local camera
     * preview that has a trace id and live camera data.
     */
    private void updateAvatarSize(SFUVideoItemUI ui, VideoSurfaceUtil.VideoParams videoParams) {
        User user = ui.mUser;
        boolean isCameraPreview = user.isMe() && "camera_preview".equals(user.getTraceId());
        boolean hasCameraData = isCameraPreview && LocalCameraManger.instance().hasCameraData();
        UCMLog.d(TAG, "hasCameraData: " + hasCameraData);

        // 用户有视频，并且有摄像头数据
        boolean notAddToAvatarSize = ui.hasVideo() && hasCameraData;
        if (!notAddToAvatarSize) {
            // 重置头像大小
            int miniLength = Math.min(videoParams.width, videoParams.height) * 2 / 5;

            ViewGroup.LayoutParams avatarViewParams = ui.avatarView.getLayoutParams();
            avatarViewParams.width = miniLength;
            avatarViewParams.height = miniLength;
            ui.avatarView.setLayoutParams(avatarViewParams);
            ui.avatarView.setTextSize(1.f * miniLength / 3 / 3);
        }
    }

    public boolean isMaxVideo() {
        // Both null and "" mean no tile is maximized.
        return !TextUtils.isEmpty(mMaxTraceId);
    }

    public boolean isSlideVideoPage() {
        return mCurrentPage == 1;
    }

    public boolean isSpeakerPage() {
        // True only for page 2 when the speaker layout exists and the focus layout does not. Long
        // presses are blocked on that page.
        return mCurrentPage == 2
                && PageManager.newInstance().hasSpeakerLayout() && !PageManager.newInstance().hasFocusLayout();
    }

    public boolean isFocusOrSpeakerPage() {
        if (mCurrentPage == 2) {
            // 是否可以进入焦点 或 演讲者页面
            return PageManager.newInstance().hasSpeakerLayout() || PageManager.newInstance().hasFocusLayout();
        }
        return false;
    }

    /**
     * 当前详情中的子View的数量。
     *
     * @return the page child view count.
     */
    private int getChildViewCount() {

        int length;

        if (isSlideVideoPage()) {
            length = mCurrentUsers.size();
        } else if (isCarModePage()) {
            length = 1;
        } else {
            if (PageManager.newInstance().hasFocusLayout() || PageManager.newInstance().hasSpeakerLayout()) {
                UCMLog.d(TAG, "has focus layout ");
                // 显示一个大图，其他的集合视图。
                if (mCurrentPage == 2) {
                    // 这里需要按照正确的数量来分布
                    length = mCurrentUsers.size();
                } else {
                    length = getTrackIdSize() > COUNT_PAGE_VIDEO ? COUNT_PAGE_VIDEO : mCurrentUsers.size();
                }
            } else {
                length = getTrackIdSize() > COUNT_PAGE_VIDEO ? COUNT_PAGE_VIDEO : mCurrentUsers.size();
            }
        }

        return length;
    }

    /**
     * When audio-only users are hidden, only users whose endpoint media state has media type video
     * are counted. Users without an endpoint or media state are left out. Otherwise every user in
     * mAllTraceIds counts.
     */
    private int getTrackIdSize() {
        final PageManager instance = PageManager.newInstance();
        if (instance.isHideAudioLayout()) {
            List<User> videoList = new ArrayList<>();
            for (User user : mAllTraceIds) {
                Endpoint endpoint = user.getEndpoint();
                if (endpoint == null) {
                    continue;
                }

                MediaState mediaState = endpoint.getMediaState();
                if (mediaState != null && "video".equals(mediaState.getMediaType())) {
                    videoList.add(user);
                }
            }

            return videoList.size();
        } else {
            return mAllTraceIds.size();
        }
    }

    /**
     * 这里排除Camera
     */
    public void removeAllVideo() {
        UCMLog.d(TAG, "removeAllVideo ++++++++++++++++++++++++" + mCurrentPage);

        // When a camera tile exists, every other user is removed from the list, the map and the
        // view tree, and the index steps back after each removal so the next user is not skipped.
        // mTraceCacheMap is left untouched in both branches.
        if (obtainCameraLayout()) {

            String traceId;
            for (int index = 0; index < mCurrentUsers.size(); index++) {
                traceId = mCurrentUsers.get(index).getTraceId();
                if ("camera_preview".equals(traceId)) {
                    continue;
                }

                String entity = mCurrentUsers.remove(index).getEntity();
                SFUVideoItemUI remove = mVideoInfoMap.remove(entity);
                if (remove != null) {
                    removeView(remove.convertView);
                }

                --index;
            }

        } else {
            // With no camera tile, everything goes, including the placeholder view.
            mCurrentUsers.clear();
            mVideoInfoMap.clear();
            removeAllViews();
        }
    }

    /**
     * 通知页面切换，其实是切换幻灯片。
     *
     * @param lineId   line id.
     * @param itemType item view type
     * @param users    user list
     * @param page     page type.
     */
    public synchronized void notifyPageSlideVideoChange(
            int lineId, int itemType,
            List<User> users, int page, boolean isLand) {
        // -1 is ignored without touching any state.
        if (page == -1) {
            return;
        }

        mCurrentPage = page;
        mLineId = lineId;

        mAllTraceIds.clear();
        mAllTraceIds.addAll(users);

        // The given users become the tiles directly, and the same list instance stored in
        // mAllTraceIds is passed on.
        notifyVideoChange(itemType, mAllTraceIds, isLand, true);
    }

    public synchronized void notifyPageVideoChange(
            int lineId, List<User> users, int page, boolean isLand) {
        // Delegates with isCurrentPage set to true.
        notifyPageVideoChange(lineId,users,page,isLand,true);
    }

    /**
     * 通知页面的视频改变。
     *
     * @param lineId   line id.
     * @param users    user list
     * @param page     page type.
     */
    public synchronized void notifyPageVideoChange(
            int lineId, List<User> users, int page, boolean isLand,
            boolean isCurrentPage) {
        mCurrentPage = page;
        mLineId = lineId;

        mAllTraceIds.clear();
        mAllTraceIds.addAll(users);

        // Slide pages use item type 1 and all others 2. Only type 2 triggers track updates and
        // allows maximizing.
        int type = mCurrentPage == 1 ? 1 : 2;

        // The tiles come from PageManager's users for this page, while the full users argument
        // only feeds mAllTraceIds.
        List<User> addedUsers = getCurrentPageVideo(lineId,page);

        notifyVideoChange(type, addedUsers, isLand,isCurrentPage);
    }

    /**
     * 通知当前页面视频改变
     *
     * @param users  need added users.
     * @param isLand is land
     */
    private synchronized void notifyVideoChange(int itemType, List<User> users, boolean isLand,boolean isCurrentPage) {
        // Brings the tiles in line with users. It keeps unchanged tiles, rebuilds those whose
        // trace id changed, removes users who left, adds newcomers, adopts the incoming order and
        // re-lays out.
        String traceId;

        Map<String, String> newTraceMap = new HashMap<>();
        List<User> otherUsers = new ArrayList<>();

        String entity;

        User copyUser;
        for (User user : users) {

            traceId = user.getTraceId();
            entity = user.getEndpoint().getEntity();

            newTraceMap.put(entity, traceId);
            // 找出之前的traceId
            if (TextUtils.isEmpty(traceId)) {
                copyUser = user.clone();
                copyUser.setTraceId(mTraceCacheMap.get(entity));
                otherUsers.add(copyUser);
            }
        }

        // Users on this page are reported with true. Trace-less clones and every user off this
        // page are reported with false.
        if (itemType == 2) {
            otherUsers.addAll(getOtherPageVideo(users));
            // 重新更新Track信息
            AVSJsonUtil2.updateTrackParam(mLineId, users, true);
            AVSJsonUtil2.updateTrackParam(mLineId, otherUsers, false);
        }

        UCMLog.d(TAG, "newTraceMap: " + newTraceMap + ",oldTraceMap :" + mTraceCacheMap);

        boolean isContains;
        String oldEntity;
        User user;

        for (int index = 0; index < mCurrentUsers.size(); index++) {
            user = mCurrentUsers.get(index);

            oldEntity = user.getEndpoint().getEntity();

            isContains = newTraceMap.containsKey(oldEntity);

            UCMLog.d(TAG, "user entity: " + oldEntity + ", containsKey: " + isContains);

            if (isContains) {
                // 旧用户信息并非新信息
                if (!Objects.equals(newTraceMap.get(oldEntity), mTraceCacheMap.get(oldEntity))) {
                    removeItem(user);
                    // Also needed when the user has no tile, because removeItem returns before
                    // touching mCurrentUsers in that case.
                    mCurrentUsers.remove(user);
                    mTraceCacheMap.remove(oldEntity);
                    --index;

                    UCMLog.d(TAG, " *** remove different traceId user " + oldEntity);

                } else {
                    // 更新旧数据
                    UCMLog.d(TAG, " *** update same user " + oldEntity);
                    mCurrentUsers.set(index, user);
                }
            } else {
                removeItem(user);
                mCurrentUsers.remove(user);
                mTraceCacheMap.remove(oldEntity);
                --index;
                UCMLog.d(TAG, " *** remove list don't contain user " + oldEntity);
            }
        }

        List<User> tmpUsers = new ArrayList<>(users);
        // Uses User.equals, so every incoming user not still in mCurrentUsers gets a new tile and
        // its trace id cached.
        tmpUsers.removeAll(mCurrentUsers);

        for (User tmpUser : tmpUsers) {
            addItem(itemType, tmpUser);
            // 缓存新的用户
            mTraceCacheMap.put(tmpUser.getEndpoint().getEntity(), tmpUser.getTraceId());
            UCMLog.d(TAG, " *** add new user " + tmpUser.getEndpoint().getEntity());
        }

        UCMLog.d(TAG, " *** current users: " + mCurrentUsers.size());

        // addItem appended newcomers at the end. Replacing the list sets the grid order to the
        // incoming order.
        mCurrentUsers.clear();
        mCurrentUsers.addAll(users);

        onMeasureChildView(isLand);
    }

    /**
     * get the current page detail video info
     *
     * @return video list
     */
    public List<User> getCurrentPageVideo(int lineId,int currentPage) {
        return PageManager.newInstance().getPageUsers(lineId,currentPage);
    }

    /**
     * 拿除当前页面外的所有User
     *
     * @param users current users.
     * @return other users.
     */
    private List<User> getOtherPageVideo(List<User> users) {
        // Each page user is removed once by equals, leaving only users that are off this page.
        List<User> otherUsers = new ArrayList<>(mAllTraceIds);
        for (User user : users) {
            otherUsers.remove(user);
        }

        return otherUsers;
    }

    private void removeItem(User user) {
        UCMLog.d(TAG, "removeItem mCurrentPage:" + mCurrentPage + "/" + user);
        SFUVideoItemUI remove = mVideoInfoMap.get(user.getEntity());
        if (remove == null) {
            return;
        }

        // Removing the maximized tile exits maximized mode and tells the page callback that all
        // video is shown again.
        if (!TextUtils.isEmpty(mMaxTraceId) && mMaxTraceId.equals(user.getEntity())) {
            mMaxTraceId = null;
            mPageVideoClick.onDoubleTap(mCurrentPage, false);
        }

        removeView(remove.convertView);
        mVideoInfoMap.remove(user.getEntity());
        mCurrentUsers.remove(user);
    }

    /**
     * Every branch builds a tile with itemType as its source type. Types 102, 103, 104 and 105
     * also embed a whiteboard with show types 0, 1, 2 and 4. The tile is then attached and
     * registered in the map and the list.
     */
    private void addItem(int itemType, User user) {
        UCMLog.d(TAG, "addItem mCurrentPage :" + mCurrentPage + ",type:" + itemType + ", User ：" + user);
        SFUVideoItemUI itemUI;
        if (itemType == 101) {
            itemUI = new SFUVideoItemUI(getContext(), itemType, user);
        } else if (itemType == 104) {
            itemUI = new SFUVideoItemUI(getContext(), itemType, user);
            addWhiteboard(itemUI.containerView, 2);
        } else if (itemType == 103) {
            itemUI = new SFUVideoItemUI(getContext(), itemType, user);
            addWhiteboard(itemUI.containerView, 1);
        } else if (itemType == 102) {
            itemUI = new SFUVideoItemUI(getContext(), itemType, user);
            addWhiteboard(itemUI.containerView, 0);
        } else if (itemType == 105) {
            itemUI = new SFUVideoItemUI(getContext(), itemType, user);
            addWhiteboard(itemUI.containerView, 4);
        } else {
            itemUI = new SFUVideoItemUI(getContext(), itemType, user);
        }

        addView(itemUI.convertView);
        mVideoInfoMap.put(user.getEntity(), itemUI);
        mCurrentUsers.add(user);
    }

    private void addWhiteboard(FrameLayout containerView, int showType) {
        // The whiteboard loads with the account of the current line's LineObj.
        int account = LineStatusBase.instance().getLineObj(mLineId).mAccount;
        mWhiteboardView = new WhiteboardView(getContext());
        mWhiteboardView.loadUrl(account, showType, mLineId);
        // Touches and events from the whiteboard are forwarded to the page callback. A failed
        // web-view authorization is reported as event code 4.
        mWhiteboardView.setOnWhiteboardViewTouchListener(() -> {
            L.d_debug(TAG, "whiteboardView single click");
            mPageVideoClick.onClick();
        });
        mWhiteboardView.setOnWhiteboardEventListener(code -> {
            L.d_debug(TAG, "close whiteboard");
            mPageVideoClick.onWhiteboardEvent(mLineId, code);
        });
        mWhiteboardView.setOnWebViewAuthorizeListener(() -> {
            L.d_debug(TAG, "the webView authorize failed");
            mPageVideoClick.onWhiteboardEvent(mLineId, 4);
        });
        containerView.addView(mWhiteboardView);
        containerView.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards to the most recent whiteboard only, if any.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWhiteboardView != null) {
            mWhiteboardView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 双击事件回调。
     *
     * @param traceId trace id
     */
    public void onDoubleClickEvent(String traceId) {
        // 设置成需要最大化的Tracker
        mMaxTraceId = TextUtils.isEmpty(mMaxTraceId) ? traceId : null;
        UCMLog.d(TAG, "onDoubleClickEvent : " + traceId);

        if (mPageVideoClick != null) {
            mPageVideoClick.onDoubleTap(mCurrentPage, !TextUtils.isEmpty(mMaxTraceId));
        }
        onMeasureChildView(mIsLand);
    }

    private SFUVideoItemUI getCameraItem() {
        // Searches a snapshot of the tiles.
        List<SFUVideoItemUI> items = new ArrayList<>(mVideoInfoMap.values());
        for (SFUVideoItemUI item : items) {
            // Returns the first item showing the camera preview, or null when there is none.
            if (item.isCamera || (item.mUser != null && "camera_preview".equals(item.mUser.getTraceId()))) {
                return item;
            }
        }
        return null;
    }

    public void enterWhiteboardRoom() {
        if (mWhiteboardView != null) {
            mWhiteboardView.enterRoomAsHost();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are registered on attach and removed on detach. Detaching also drops any
        // pending delayed re-measure.
        PageManager.newInstance().registerTalkChangeListener(this);
        LocalCameraManger.instance().registerCameraDataChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PageManager.newInstance().unregisterTalkChangeListener(this);
        LocalCameraManger.instance().unregisterCameraDataChangeListener(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only switches the page index, with no re-layout, and ignores -1.
     */
    public synchronized void notifyPageCarModeChange(int page) {
        if (page == -1) {
            return;
        }

        mCurrentPage = page;
    }

    public boolean isCarModePage() {
        // Page 0 is car mode, where getChildViewCount always plans for one tile.
        return mCurrentPage == 0;
    }
}
