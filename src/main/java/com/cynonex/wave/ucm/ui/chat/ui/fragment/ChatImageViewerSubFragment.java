/*
 * Shows one chat image in the image viewer, choosing among a zoomable image, a preview, a loading
 * spinner, a failed view, a deleted notice and a decrypt-failure group. The choice comes from the
 * status in a parcelable data object. initStatus sets that status from whether the file is on
 * disk. updateStatus then hides every view, shows the ones for the status, and starts preview,
 * download or avatar loads as needed. Download updates and Glide callbacks set a new status and
 * call updateStatus again, while GIFs are decoded and redrawn through the frame loader callback
 * while the page is visible.
 */
package com.cynonex.wave.ucm.ui.chat.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview.GifFrameLoader;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.FileMsgUtils;
import com.cynonex.wave.ucm.common.ActivityUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.enums.ChatImagePreviewImgStatus;
import com.cynonex.wave.ucm.ui.chat.enums.ChatImageViewerStatus;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.ui.activity.ChatImageViewerActivity;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview.SubsamplingScaleImageView;
import com.cynonex.wave.ucm.ui.chat.util.CacheUrlUtils;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wavesdk.R;
import com.garnelio.common.ThreadManager;

import java.io.File;
import java.nio.ByteBuffer;

public class ChatImageViewerSubFragment extends ChatLazyFragment implements GifFrameLoader.FrameCallback {
    private static final String TAG = "ChatImageViewerSubFragment";
    /**
     * Delayed message that shows the spinner only if an avatar load is still running when it
     * fires.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private SubsamplingScaleImageView mOriginalImageView;
    private ImageView mPreviewImageView;
    private View mLoadingView;
    private View mFailedView;

    private TextView mDeleteView;
    private View mDecryptFailedGroup;
    private ChatImageViewerData mData;
    private Handler mHandler;

    /**
     * True when the data carries an avatar URL; avatar pages load through Glide and ignore
     * file-task updates.
     */
    private boolean mAvatarMode;
    /**
     * Loader for the GIF currently shown; replaced on each successful GIF decode and used by the
     * frame callback.
     */
    private GifFrameLoader mFrameLoader;
    /**
     * Tracks the one-shot low-resolution preview load, separate from the main status in mData.
     */
    private ChatImagePreviewImgStatus mPreviewImgStatus = ChatImagePreviewImgStatus.IDLE;

    /**
     * Stores the data in the arguments bundle under "data", where parseIntent reads it back and
     * saveDataToArg rewrites it.
     */
    public static ChatImageViewerSubFragment newInstance(ChatImageViewerData data) {
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        ChatImageViewerSubFragment fragment = new ChatImageViewerSubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UCMLog.i(TAG, "onCreateView: ");
        mRootView = inflater.inflate(R.layout.item_chat_image_viewer_main, container, false);
        initView();
        return mRootView;
    }

    private void initView() {
        mOriginalImageView = (SubsamplingScaleImageView) findViewById(R.id.original_image_view);
        mPreviewImageView = (ImageView) findViewById(R.id.preview_image_view);
        mLoadingView = findViewById(R.id.loading_view);
        mDeleteView = (TextView) findViewById(R.id.delete_view);
        mFailedView = findViewById(R.id.failed_view);
        mDecryptFailedGroup = findViewById(R.id.decrypt_failed_group);
        // One shared click handler forwards taps on the root and both image views to the hosting
        // viewer activity, doing nothing once that activity is destroyed.
        View.OnClickListener onClickListener = v -> {
            if (ActivityUtils.isDestroyed(mContext)) {
                return;
            }
            if (mContext instanceof ChatImageViewerActivity) {
                ((ChatImageViewerActivity) mContext).onClickImg();
            }
        };
        mRootView.setOnClickListener(onClickListener);
        mOriginalImageView.setOnClickListener(onClickListener);
        mPreviewImageView.setOnClickListener(onClickListener);

        // Bound to the main looper so that messages and posts from the GIF decode task run on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper(), msg -> {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    // If the avatar load finished before this fired, the status is no longer
                    // LOADING and nothing is redrawn.
                    if (mData.getStatus() == ChatImageViewerStatus.LOADING) {
                        updateStatus();
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
        // Order matters: mData must be parsed before initStatus reads it, and initStatus must
        // settle the status before the first updateStatus draws it.
        initOriginalImageView();
        parseIntent();
        initStatus();
        updateStatus();
    }

    private void initStatus() {
        // The assignment sets avatar mode as a side effect, so avatar pages skip the file lookup
        // and keep the status they arrived with.
        if (mAvatarMode = !TextUtils.isEmpty(mData.getAvatarUrl())) {
            return;
        }
        if (mData.getStatus() == ChatImageViewerStatus.DELETE) {
            return;
        }
        if (mData.getStatus() == ChatImageViewerStatus.DECRYPT_FAILED) {
            return;
        }
        String filePath = mData.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            // With no stored path, asks the SDK for the downloaded location of this message's file
            // and caches it in mData.
            filePath = FileMsgUtils.getDownloadedPath(mData.getAccount(), mContext
                    , mData.getUserId(), mData.getSessionId(), mData.getTid(), mData.getFileId());
            mData.setFilePath(filePath);
        }
        if (TextUtils.isEmpty(filePath)) {
            // With no local file, an end-to-end encrypted message that lacks its key is marked as
            // a decrypt failure instead of being downloaded; for example, e2ee 1 with an empty key
            // gives DECRYPT_FAILED.
            if (mData.getE2ee() == 1 && TextUtils.isEmpty(mData.getE2eeKey())) {
                mData.setStatus(ChatImageViewerStatus.DECRYPT_FAILED);
            } else {
                mData.setStatus(ChatImageViewerStatus.IDLE);
            }
        } else {
            // A path counts as SUCCESS only when it names an existing regular file; a stale path
            // falls back to IDLE so the download starts again.
            if (new File(filePath).isFile()) {
                mData.setStatus(ChatImageViewerStatus.SUCCESS);
            } else {
                mData.setStatus(ChatImageViewerStatus.IDLE);
            }
        }
        if (mContext instanceof ChatImageViewerActivity) {
            ((ChatImageViewerActivity) mContext).updateImgStatus(this, mData);
        }
    }

    private void initOriginalImageView() {
        mOriginalImageView.setTileBackgroundColor(Color.WHITE);
        mOriginalImageView.setDoubleTapZoomDuration(200);
        mOriginalImageView.setQuickScaleEnabled(false);
        mOriginalImageView.setOrientation(-1);
        mOriginalImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                // Allows zooming up to ten times the fitted scale, for example a minimum scale of
                // 0.25 gives 2.5, and makes a double tap jump straight there.
                float maxScale = mOriginalImageView.getMinScale() * 10;
                mOriginalImageView.setMaxScale(maxScale);
                mOriginalImageView.setDoubleTapZoomScale(maxScale);
                mOriginalImageView.resetScaleAndCenter();
            }

            @Override
            public void onImageLoaded() {

            }

            @Override
            public void onPreviewLoadError(Exception e) {
                UCMLog.e(TAG, "onPreviewLoadError: " + e);
                // Preview, image and tile errors all set FAILED, so updateStatus falls back to the
                // low-resolution preview if one can be loaded.
                onLoadImageFailed();
            }

            @Override
            public void onImageLoadError(Exception e) {
                UCMLog.e(TAG, "onImageLoadError: " + e);
                onLoadImageFailed();
            }

            @Override
            public void onTileLoadError(Exception e) {
                UCMLog.e(TAG, "onTileLoadError: " + e);
                onLoadImageFailed();
            }

            @Override
            public void onPreviewReleased() {

            }
        });
    }

    private void parseIntent() {
        mData = (ChatImageViewerData) getArguments().getParcelable("data");
        UCMLog.i(TAG, "parseIntent: " + mData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending delayed loading message or posted GIF task so none runs after the
        // views are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void saveDataToArg() {
        // Keeps the arguments bundle in step with the current status and paths, so getData and a
        // recreated fragment see the latest state.
        getArguments().putParcelable("data", mData);
        UCMLog.i(TAG, "saveDataToArg: " + mData);
    }

    public ChatImageViewerData getData() {
        // Falls back to the arguments when called before initView has parsed them.
        return mData == null ? (ChatImageViewerData) getArguments().getParcelable("data") : mData;
    }

    public void onMessageDelete(long userId) {
        UCMLog.i(TAG, "onMessageDelete: userId=" + userId + ", msgSeq=" + mData.getMsgSeq() + ", fileId=" + mData.getFileId());
        mData.setStatus(ChatImageViewerStatus.DELETE);
        // Records who deleted the message so the DELETE branch can word the notice for self or for
        // another user.
        mData.setUserId(userId);
        updateStatus();
    }

    private void updateStatus() {
        // Every redraw starts by saving state and hiding all views, so each branch below only has
        // to turn on what it needs.
        saveDataToArg();
        // 隐藏所有View
        mOriginalImageView.setVisibility(View.GONE);
        mPreviewImageView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mDeleteView.setVisibility(View.GONE);
        mFailedView.setVisibility(View.GONE);
        mDecryptFailedGroup.setVisibility(View.GONE);

        // 显示对应View
        if (mAvatarMode) {
            updateStatusOnAvatarMode();
            return;
        }
        switch (mData.getStatus()) {
            case DELETE:
                // The notice differs for the current user; for others the name comes from the
                // contact cache when the account is 0 and from the conference user name otherwise,
                // falling back to the stored user name when the lookup gives an empty string.
                if (ChatManager.newInstance().isMe(mData.getUserId())) {
                    mDeleteView.setText(mContext.getString(R.string.chat_i_delete_msg));
                } else {
                    String name;
                    if (mData.getAccount() == 0) {
                        name = ContactHelper.fullName(mContext, ContactCache.newCache().getImAccounts().get(mData.getUserId()));
                    } else {
                        name = ChatManager.newInstance().confUsername(mData.getUserId());
                    }
                    String userName = TextUtils.isEmpty(name) ? mData.getUserName() : name;
                    mDeleteView.setText(mContext.getString(R.string.chat_message_delete_from, userName));
                }
                mDeleteView.setVisibility(View.VISIBLE);
                break;
            case DECRYPT_FAILED:
                mDecryptFailedGroup.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                loadImage(mData.getFilePath());
                mOriginalImageView.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                mOriginalImageView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                // For a failed original, the preview decides the view: still idle starts it and
                // shows the spinner, loading keeps the spinner, a stored preview file that loaded
                // shows that file, and otherwise the failed view appears.
                if (mPreviewImgStatus == ChatImagePreviewImgStatus.IDLE) {
                    loadPreviewImg();
                    mOriginalImageView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.VISIBLE);
                } else if (mPreviewImgStatus == ChatImagePreviewImgStatus.LOADING) {
                    mOriginalImageView.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(mData.getPreviewImgPath()) && new File(mData.getPreviewImgPath()).isFile() && mPreviewImgStatus == ChatImagePreviewImgStatus.SUCCESS) {
                    loadImage(mData.getPreviewImgPath());
                    mOriginalImageView.setVisibility(View.VISIBLE);
                } else {
                    mFailedView.setVisibility(View.VISIBLE);
                }
                break;
            case IDLE:
            default:
                // A fresh page loads the preview and starts the original download together;
                // download progress comes back through onFileTaskStatusUpdate.
                loadPreviewImg();
                mOriginalImageView.setVisibility(View.VISIBLE);
                FileParameter param = FileParameterFactory.getDownloadInImageList(mContext, mData);
                FileTaskHelper.getInstance().downloadFile(mContext, param);
                mLoadingView.setVisibility(View.VISIBLE);
                break;
        }
        if (mContext instanceof ChatImageViewerActivity) {
            ((ChatImageViewerActivity) mContext).updateImgStatus(this, mData);
        }
    }

    private void loadPreviewImg() {
        // The guard makes the preview a one-shot load per fragment instance; later calls return
        // until the status is reset, which this class never does.
        if (mPreviewImgStatus != ChatImagePreviewImgStatus.IDLE) {
            return;
        }
        mPreviewImgStatus = ChatImagePreviewImgStatus.LOADING;
        String url = mData.buildPreImgUrl(mContext);
        // downloadOnly hands back the cached file rather than a decoded image, so the same
        // loadImage path used for originals can display it.
        Glide.with(mContext).downloadOnly().load(new CacheUrlUtils(url)).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                String filePath = resource.getPath();
                // The path is stored even when the preview is not shown, so the FAILED branch can
                // use it later if the original fails.
                mData.setPreviewImgPath(filePath);
                mPreviewImgStatus = ChatImagePreviewImgStatus.SUCCESS;
                // A preview that arrives after the original succeeded, or after a delete or
                // decrypt failure, is not displayed. Only the path and status are recorded.
                if (mData.getStatus() == ChatImageViewerStatus.IDLE
                        || mData.getStatus() == ChatImageViewerStatus.LOADING
                        || mData.getStatus() == ChatImageViewerStatus.FAILED
                ) {
                    loadImage(filePath);
                    updateStatus();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // Marking the preview FAILED lets a FAILED page stop showing the spinner and show
                // the failed view on this redraw.
                mPreviewImgStatus = ChatImagePreviewImgStatus.FAILED;
                updateStatus();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    private void updateStatusOnAvatarMode() {
        // 显示对应View
        switch (mData.getStatus()) {
            // Delete and decrypt failure show nothing extra in avatar mode; all views were already
            // hidden by updateStatus.
            case DELETE:
                break;
            case DECRYPT_FAILED:
                break;
            case SUCCESS:
                loadImage(mData.getFilePath());
                mOriginalImageView.setVisibility(View.VISIBLE);
                // The activity is told about each avatar success, which happens on every redraw
                // while the status stays SUCCESS.
                if (mContext instanceof ChatImageViewerActivity) {
                    ((ChatImageViewerActivity)mContext).onImgDownloadSuccess();
                }
                break;
            case LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case FAILED:
                mFailedView.setVisibility(View.VISIBLE);
                break;
            case IDLE:
            default:
                // Only an IDLE avatar page starts a load; the load moves the status away from
                // IDLE, so later redraws do not start another.
                doLoadAvatar();
                break;
        }
    }

    private void doLoadAvatar() {
        IMLog.i(TAG, "doLoadAvatar: ");
        // The status turns LOADING before the request, but the spinner appears only after one
        // second; a load that ends in 300 ms removes the message and never shows it.
        mData.setStatus(ChatImageViewerStatus.LOADING);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, 1000);
        // asFile with SIZE_ORIGINAL makes Glide return a file of the full-size avatar, which the
        // SUCCESS branch then shows like any downloaded image.
        Glide.with(mContext).asFile().load(mData.getAvatarUrl()).override(Target.SIZE_ORIGINAL).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                mHandler.removeMessages(MSG_SHOW_LOADING);
                mData.setFilePath(resource.getPath());
                mData.setStatus(ChatImageViewerStatus.SUCCESS);
                updateStatus();
            }
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                mHandler.removeMessages(MSG_SHOW_LOADING);
                mData.setStatus(ChatImageViewerStatus.FAILED);
                updateStatus();
            }
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private void loadImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Files whose header string equals this constant go through the frame-by-frame GIF
        // decoder; every other file goes to the scale view as a file URI.
        if (FileUtil.getFileHeader(filePath).equals("47494638")) {
            loadGif(filePath);
        } else {
            File file = new File(filePath);
            mOriginalImageView.setImage(ImageSource.uri(Uri.fromFile(file)));
        }
    }

    public void loadGif(String filePath) {
        UCMLog.i(TAG, "loadGif: ");
        // The whole decode is passed to ThreadManager, and both outcomes come back to the UI
        // through mHandler.
        ThreadManager.execute(() -> {
            final ArrayPool byteArrayPool = Glide.get(mContext).getArrayPool();
            final BitmapPool bitmapPool = Glide.get(mContext).getBitmapPool();
            final GifBitmapProvider provider = new GifBitmapProvider(bitmapPool, byteArrayPool);

            ByteBuffer gifData = FileUtil.fileToByteBuffer(filePath);
            GifHeader header = new GifHeaderParser().setData(gifData).parseHeader();
            // A header with no frames or a non-OK parse status is treated like any image load
            // failure.
            if (header.getNumFrames() <= 0 || header.getStatus() != GifDecoder.STATUS_OK) {
                onGifLoadFailed(filePath);
                return;
            }

            GifDecoder gifDecoder = new StandardGifDecoder(provider, header, gifData, 1 /* sampleSize */);
            gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
            // The decoder starts before the first frame, so it must advance once before
            // getNextFrame returns frame zero.
            gifDecoder.advance();

            Bitmap bitmap = gifDecoder.getNextFrame();
            // A null first frame means the data could not be decoded, which also ends as a failed
            // load.
            if (bitmap == null) {
                onGifLoadFailed(filePath);
                return;
            }
            UnitTransformation<Bitmap> transformation = UnitTransformation.get();
            GifFrameLoader frameLoader = new GifFrameLoader(Glide.get(mContext), gifDecoder, -1, -1, transformation, bitmap);
            onGifLoadSuccess(frameLoader);
        });
    }

    private void onGifLoadFailed(String filePath) {
        UCMLog.i(TAG, "onGifLoadFailed: " + filePath);
        mHandler.post(() -> {
            if (ActivityUtils.isDestroyed(mContext)) {
                return;
            }
            onLoadImageFailed();
        });
    }

    private void onLoadImageFailed() {
        mData.setStatus(ChatImageViewerStatus.FAILED);
        updateStatus();
    }

    private void onGifLoadSuccess(GifFrameLoader frameLoader) {
        UCMLog.i(TAG, "onGifLoadSuccess: ");
        // The new loader is stored right away on the decode thread, so when two decodes overlap
        // the later one wins the check on the UI thread.
        final GifFrameLoader oldFrameLoader = mFrameLoader;
        mFrameLoader = frameLoader;
        mHandler.post(() -> {
            // The replaced loader stops calling back into this fragment before the new one is
            // shown.
            if (oldFrameLoader != null && oldFrameLoader != frameLoader) {
                oldFrameLoader.unsubscribe(this);
            }
            if (ActivityUtils.isDestroyed(mContext)) {
                return;
            }
            // Skips showing this loader if another decode has since replaced it.
            if (mFrameLoader != frameLoader) {
                return;
            }
            Bitmap bitmap = frameLoader.getCurrentFrame();
            // The first frame is shown as a static image; animation only starts when the page is
            // visible.
            mOriginalImageView.setImage(ImageSource.cachedBitmap(bitmap));
            if (isSupportVisible()) {
                startGif();
            }
        });
    }

    @Override
    public void onFrameReady() {
        // Called for each decoded frame while subscribed; swaps the bitmap in place and forces a
        // redraw instead of reloading the image source.
        if (ActivityUtils.isDestroyed(mContext)) {
            return;
        }
        if (mFrameLoader == null) {
            return;
        }
        Bitmap bitmap = mFrameLoader.getCurrentFrame();
        mOriginalImageView.setBitmap(bitmap);
        mOriginalImageView.invalidate();
    }

    private void startGif() {
        if (mFrameLoader == null) {
            return;
        }
        // A single-frame GIF never subscribes, so it stays as the static first frame set in
        // onGifLoadSuccess.
        if (mFrameLoader.getFrameCount() == 1) {
            // 只有一帧的话，不需要显示动画
        } else {
            mFrameLoader.subscribe(this);
        }
    }

    private void stopGif() {
        if (mFrameLoader == null) {
            return;
        }
        // Mirrors startGif: single-frame loaders were never subscribed, so only animated ones are
        // unsubscribed.
        if (mFrameLoader.getFrameCount() == 1) {
        } else {
            mFrameLoader.unsubscribe(this);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each resume restarts animation, pairing with stopGif in onFragmentPause so frames are
        // only decoded while the page is active.
        startGif();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        stopGif();

        if (mContext instanceof ChatImageViewerActivity) {
            // Zoom and rotation are reset only when the user has paged away, so a pause while this
            // page stays current keeps the view as it was.
            if (!((ChatImageViewerActivity) mContext).isCurrentPage(this)) {
                mOriginalImageView.resetScaleAndCenter();
                mOriginalImageView.setOrientation(-1);
            }
        }
    }

    public void rotateImg() {
        try {
            // Takes a snapshot of the current view as a placeholder to show while the rotated
            // image reloads; if the snapshot fails it is logged and rotation still goes ahead.
            mOriginalImageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(mOriginalImageView.getDrawingCache());
            mOriginalImageView.setDrawingCacheEnabled(false);
            mOriginalImageView.setRotatePlaceholderBitmap(bitmap);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            UCMLog.e(TAG, "rotateImg: " + throwable.getMessage());
        }

        int orientation = 0;
        int applyOrientation = mOriginalImageView.getAppliedOrientation();
        // Steps clockwise by 90 degrees; 270 or any other applied value leaves the value at 0, so
        // four taps return to the start.
        switch (applyOrientation) {
            case 0:
                orientation = 90;
                break;
            case 90:
                orientation = 180;
                break;
            case 180:
                orientation = 270;
                break;
        }
        mOriginalImageView.setOrientation(orientation);
    }

    @Override
    public void onFileTaskStatusUpdate(FileParameter param) {
        super.onFileTaskStatusUpdate(param);
        // Avatar pages do not take part in file downloads, and uploads are never for the viewer.
        if (mAvatarMode) {
            return;
        }
        if (param.isUpload()) {
            return;
        }
        // Only an update whose account, session and file id all match this page's data changes it.
        if (param.getAccount() != mData.getAccount()) {
            return;
        }
        if (param.getSessionId() != mData.getSessionId()) {
            return;
        }
        if (param.getFileId() != mData.getFileId()) {
            return;
        }
        ChatImageViewerStatus status;
        // Failed and canceled tasks both map to FAILED, and every other task state is treated as
        // still loading.
        switch (param.getStatus()) {
            case FAILED:
            case CANCELED:
                status = ChatImageViewerStatus.FAILED;
                break;
            case SUCCESS:
                status = ChatImageViewerStatus.SUCCESS;
                // The path is taken from the task as soon as it succeeds, even if the status
                // checks below then discard the update.
                mData.setFilePath(param.getFilePath());
                break;
            default:
                status = ChatImageViewerStatus.LOADING;
                break;
        }
        // Delete and decrypt failure are final states, so later download updates do not overwrite
        // them.
        if (mData.getStatus() == ChatImageViewerStatus.DELETE) {
            return;
        }
        if (mData.getStatus() == ChatImageViewerStatus.DECRYPT_FAILED) {
            return;
        }
        // Repeated progress updates with the same mapped status are dropped so the page is not
        // redrawn for each one.
        if (mData.getStatus() == status) {
            return;
        }
        mData.setStatus(status);
        updateStatus();
    }
}
