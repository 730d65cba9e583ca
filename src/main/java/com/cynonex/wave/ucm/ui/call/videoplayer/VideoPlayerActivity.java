/*
 * Streams one recorded conference video from the server in a full-screen ExoPlayer view and lets
 * the user download or delete that recording. onCreate reads the recording from the intent, builds
 * a playFile URL from the server root address, session name and file name, attaches a progressive
 * media source backed by a caching data source, sets up audio routing, then prepares and plays.
 * Player callbacks keep the screen-on flag and center play button in step with playback, rewind at
 * the end, and retry renderer failures a bounded number of times. Inset callbacks move the close
 * button, title, play button and duration text clear of a display cutout, reapplying only when the
 * chosen cutout or the orientation changes. Download progress arrives through the registered
 * recording-file listener, and deletion ends by broadcasting a delete action and leaving the
 * screen.
 */
package com.cynonex.wave.ucm.ui.call.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.base.dialog.DefaultDialog;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.Util;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.wave.ucm.common.ErrorCode;
import com.cynonex.wave.ucm.common.ScreenUtils;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wave.ucm.common.exoplayer.ExoUtils;
import com.cynonex.wave.ucm.common.exoplayer.ServerResponseException;
import com.cynonex.wave.ucm.model.RecordingFileTask;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.network.record.RecordingFileDownloader;
import com.cynonex.wave.ucm.network.record.RecordingFileListener;
import com.cynonex.wave.ucm.ui.base.BaseActivity;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileData;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileDownloadButton;
import com.cynonex.wave.ucm.ui.call.record.RecordingFileListenerManager;
import com.cynonex.wave.ucm.view.dialog.UCMLoading;
import com.cynonex.wavesdk.R;
import com.garnelio.common.Utils;
import com.garnelio.phone.manager.audioroute.ExoPlayerAudioPlayerImpl;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Handles clicks for the close, download, delete and center play buttons, and receives download
 * status updates as a RecordingFileListener inner listener.
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, RecordingFileListener.InnerListener {

    public static final String TAG = "VideoPlayerActivity";

    /**
     * The recording passed in under the "data" key; if it is null, onCreate finishes before any
     * view or player is set up.
     */
    private RecordingFileData mData;

    /**
     * Created in onCreate and released in onDestroy; it stays null when onCreate finishes early,
     * which is why later callbacks check it.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * Kept in a field so the same instance can be removed in onDestroy before the player is
     * released.
     */
    private Player.Listener mPlayerListener;

    protected UCMLoading mLoadingDialog;
    private StyledPlayerView mPlayerView;
    private TextView mTitleTextView;
    /**
     * Orientation last seen; it decides whether setupFitNotchScreen looks for a cutout on the top
     * edge or on a side edge.
     */
    private boolean mIsPortrait;
    private View mCloseButton;
    private RecordingFileDownloadButton mDownloadButton;
    private View mCenterPlayButton;
    /**
     * Looked up by the player controls' own ids so their margins can be shifted off a cutout like
     * the activity's own views.
     */
    private View mPlayButton;
    private View mDurationTextView;

    /**
     * Consecutive renderer-error retries; reset to 0 on each first rendered frame, and once it
     * reaches 3 the next renderer error is reported instead of retried.
     */
    private int mRenderErrorTime;

    /**
     * Puts the recording in the intent extras under "data", the same key onCreate reads back.
     */
    public static void start(Context context, RecordingFileData data) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears any requested orientation so this screen is not held to a fixed one, which lets
        // the portrait and landscape branches of the cutout layout both apply.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setContentView(R.layout.video_player_activity);

        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Hides the status bar both through the decor view flag and through the window flags.
            int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(flags);

            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // On API 28 and later, content may extend into a cutout on the short edges, so
            // setupFitNotchScreen has to push controls clear of it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }

        mData = getIntent().getExtras().getParcelable("data");
        if (mData == null) {
            IMLog.e(TAG, "onCreate: data is null");
            finish();
            return;
        }
        mTitleTextView = findViewById(R.id.title_text_view);
        mTitleTextView.setText(mData.getTitle());

        mCloseButton = findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(this);

        mDownloadButton = findViewById(R.id.download_button);
        mDownloadButton.setOnClickListener(this);

        findViewById(R.id.delete_button).setOnClickListener(this);

        mCenterPlayButton = findViewById(R.id.center_play_button);
        mCenterPlayButton.setOnClickListener(this);

        mPlayButton = findViewById(R.id.exo_play_pause);

        mDurationTextView = findViewById(R.id.exo_duration);

        HttpManager httpManager = HttpManager.instance(this);
        // An empty root address for server 0 leaves nothing to stream from, so the screen closes.
        String rootAddr = httpManager.getRootAddr(0);
        if (TextUtils.isEmpty(rootAddr)) {
            IMLog.e(TAG, "onCreate: rootAddr is empty");
            finish();
            return;
        }
        HttpUrl.Builder builder = HttpUrl
                .parse(rootAddr)
                .newBuilder()
                .addQueryParameter("action", "playFile")
                .addQueryParameter("session_name", httpManager.getSessionName(0));
        // The file name is split on "/": "dir/clip.mp4" gives path_date "dir" and data "clip.mp4",
        // while a name without a slash becomes path_date whole and adds no data parameter.
        String fileName = mData.getModel().getFileName();
        String[] fileDirs = fileName.split("/");
        builder.addQueryParameter("path_date", fileDirs[0]);
        if (fileDirs.length > 1) {
            builder.addQueryParameter("data", fileDirs[1]);
        }
        builder.addQueryParameter("type", "conference_videoing");
        String fileUrl = builder.build().toString();

        // A finished download is shown as IDLE here, so on opening the button offers the download
        // again; later updates from onUpdateRecordingFileDownloadStatus pass the status through
        // unchanged.
        DownloadStatus downloadStatus = mData.getStatus();
        if (downloadStatus == DownloadStatus.SUCCESS) {
            downloadStatus = DownloadStatus.IDLE;
        }
        mDownloadButton.update(mData.getDownloadProgress(), downloadStatus);

        mPlayerView = findViewById(R.id.player_view);
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayerView.setPlayer(mPlayer);
        // With repeat off, reaching the end leads to STATE_ENDED, which the listener below turns
        // into a rewind and pause.
        mPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);

        mPlayerListener = new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                onPlayPauseChanged();
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Audio routing is released first; handlePlayerError then either recovers or
                // reports a specific message, and only errors it declines fall through to the
                // generic error display.
                UCMLog.i(TAG, "onPlayerError: " + error);
                AudioRouteManager.instance().routeWhenStopVoiceMsg();
                if (handlePlayerError(error)) {
                    return;
                }
                ErrorCode.error(VideoPlayerActivity.this);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_ENDED:
                        // Clearing playWhenReady before seeking leaves the player paused at the
                        // start, so isPlaying turns false and the center play button comes back.
                        mPlayer.setPlayWhenReady(false);
                        mPlayer.seekTo(0);
                        break;
                    default:
                }
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
            }

            @Override
            public void onRenderedFirstFrame() {
                // A rendered frame means the renderer is working again, so the retry budget for
                // renderer errors is restored.
                mRenderErrorTime = 0;
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                // isPlaying() depends on playWhenReady rather than the player's own playing flag,
                // so a change in playWhenReady or suppression has to refresh the UI even when
                // onIsPlayingChanged does not fire, for example while buffering.
                if (events.containsAny(Player.EVENT_PLAY_WHEN_READY_CHANGED, Player.EVENT_PLAYBACK_SUPPRESSION_REASON_CHANGED)) {
                    onPlayPauseChanged();
                }
            }
        };
        mPlayer.addListener(mPlayerListener);

        MediaItem mediaItem = MediaItem.fromUri(fileUrl);
        // DefaultDataSourceFactory serves local URIs itself and hands network URIs to the wrapped
        // caching factory from ExoUtils.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, ExoUtils.getCacheDataSourceFactory(getApplicationContext()));
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        ProgressiveMediaSource mediaSource = factory.createMediaSource(mediaItem);
        mPlayer.setMediaSource(mediaSource);

        // Routing is set up and both the player wrapper and this activity are handed to
        // AudioRouteManager as player streams before prepare and play.
        AudioRouteManager.instance().routeWhenPlayVoiceMsg();
        AudioRouteManager.instance().setupPlayerStream(new ExoPlayerAudioPlayerImpl(mPlayer));
        AudioRouteManager.instance().setupPlayerStream(this);

        mPlayer.prepare();
        mPlayer.play();


        // Registers for download status updates; the matching unregister is in onDestroy.
        RecordingFileListener.getInstance().register(this);

        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // setupFitNotchScreen reads root window insets, which are available only once the view is
        // attached, so it runs on each insets dispatch and passes the insets on unchanged.
        findViewById(android.R.id.content).setOnApplyWindowInsetsListener((v, insets) -> {
            setupFitNotchScreen();
            return insets;
        });
    }

    /**
     * Returns true when the error is dealt with here. Renderer errors while paused are ignored;
     * while playing they re-prepare and play again, up to three times in a row (counts 0, 1 and 2
     * retry, then the fourth error returns false). Source errors caused by a
     * ServerResponseException show the server's code as a toast, and code -11 also closes the
     * screen as a completed delete. Every other error returns false.
     */
    private boolean handlePlayerError(PlaybackException error) {
        if (!(error instanceof ExoPlaybackException)) {
            return false;
        }

        ExoPlaybackException exoPlaybackException = (ExoPlaybackException) error;
        if (exoPlaybackException.type == ExoPlaybackException.TYPE_RENDERER) {
            UCMLog.i(TAG, "handlePlayerError: mRenderErrorTime: " + mRenderErrorTime + ", playWhenReady: " + mPlayer.getPlayWhenReady());
            if (!mPlayer.getPlayWhenReady()) {
                return true;
            }

            if (mRenderErrorTime >= 3) {
                return false;
            }

            mRenderErrorTime++;
            mPlayer.prepare();
            mPlayer.play();
            return true;
        }

        if (exoPlaybackException.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        // getSourceException may be called only on TYPE_SOURCE errors, which the check above
        // ensures.
        IOException ioException = exoPlaybackException.getSourceException();
        if (ioException == null) {
            return false;
        }

        Throwable cause = ioException.getCause();
        if (!(cause instanceof ServerResponseException)) {
            return false;
        }

        ServerResponseException er = (ServerResponseException) cause;
        int errorCode = er.getCode();
        String msg = ErrorCode.getError(this, errorCode);
        Utils.showToast(this, msg);
        // Matches the -11 handling in startRequestDelete, so both paths close the screen the same
        // way.
        if (errorCode == -11) {
            onDeleteSuccess();
        }

        return true;
    }

    /**
     * Logs each cutout rect, with the same API level and null guards as setupFitNotchScreen.
     */
    public void logInsets() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        WindowInsets windowInsets = mCloseButton.getRootWindowInsets();
        if (windowInsets == null) {
            return;
        }

        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) {
            return;
        }

        List<Rect> cutoutRects = cutout.getBoundingRects();
        for (Rect rect : cutoutRects) {
            UCMLog.i(TAG, "logInsets: " + rect);
        }
    }

    /**
     * In portrait it picks a cutout touching the top edge and sets the close button's top margin
     * just below it. In landscape it picks a cutout touching the left edge (left 0) or the right
     * edge (right equal to screen width) and pushes the controls on that side inward by the
     * cutout's width plus the default margin. If several rects qualify, the last one in the list
     * wins.
     */
    public void setupFitNotchScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        WindowInsets windowInsets = mCloseButton.getRootWindowInsets();
        if (windowInsets == null) {
            return;
        }

        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) {
            return;
        }

        List<Rect> cutoutRects = cutout.getBoundingRects();
        UCMLog.i(TAG, "setupFitNotchScreen: size: " + cutoutRects.size());

        if (mIsPortrait) {
            Rect targetRect = null;
            for (Rect rect : cutoutRects) {
                if (rect.top == 0) {
                    targetRect = rect;
                }
            }

            // The same rect as last time means the margins are already correct, so repeated inset
            // dispatches do not reapply them.
            if (targetRect == null || targetRect.equals(mLastRect)) {
                return;
            }

            mLastRect = targetRect;

            UCMLog.i(TAG, "setupFitNotchScreen: portrait: " + targetRect);
            // Margins are reset to their defaults first so offsets from an earlier cutout side or
            // orientation do not linger.
            setupTitleDefMargin();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCloseButton.getLayoutParams();
            // The rect's bottom is the cutout height measured from the top edge, so the button
            // sits size_2 below it.
            params.topMargin = targetRect.bottom + getResources().getDimensionPixelSize(R.dimen.size_2);
            mCloseButton.setLayoutParams(params);
        } else {
            Rect targetRect = null;
            int screenWidth = ScreenUtils.getScreenWidth(this);
            for (Rect rect : cutoutRects) {
                if (rect.left == 0 || rect.right == screenWidth) {
                    targetRect = rect;
                }
            }

            if (targetRect == null || targetRect.equals(mLastRect)) {
                return;
            }
            mLastRect = targetRect;

            // In right-to-left layouts "start" is the right side, so the views that get moved for
            // a left or right cutout swap between the two branches below.
            boolean isLTR = mCloseButton.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;

            UCMLog.i(TAG, "setupFitNotchScreen: horizontal: " + targetRect + ", ltr=" + isLTR);
            setupTitleDefMargin();
            if (isLTR) {
                if (targetRect.left == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCloseButton.getLayoutParams();
                    params.setMarginStart(targetRect.right + getResources().getDimensionPixelSize(R.dimen.size_8));
                    mCloseButton.setLayoutParams(params);

                    params = (ViewGroup.MarginLayoutParams) mPlayButton.getLayoutParams();
                    params.setMarginStart(targetRect.right + getResources().getDimensionPixelSize(R.dimen.size_8));
                    mPlayButton.setLayoutParams(params);
                } else {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleTextView.getLayoutParams();
                    // screenWidth minus the cutout's left is its width from the right edge: with
                    // width 2400 and a cutout from 2300 to 2400, the title's end margin becomes
                    // 100 plus size_56.
                    params.setMarginEnd((screenWidth - targetRect.left) + getResources().getDimensionPixelSize(R.dimen.size_56));
                    mTitleTextView.setLayoutParams(params);

                    params = (ViewGroup.MarginLayoutParams) mDurationTextView.getLayoutParams();
                    params.setMarginEnd((screenWidth - targetRect.left) + getResources().getDimensionPixelSize(R.dimen.size_16));
                    mDurationTextView.setLayoutParams(params);
                }
            } else {
                if (targetRect.left == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTitleTextView.getLayoutParams();
                    params.setMarginEnd(targetRect.right + getResources().getDimensionPixelSize(R.dimen.size_56));
                    mTitleTextView.setLayoutParams(params);

                    params = (ViewGroup.MarginLayoutParams) mDurationTextView.getLayoutParams();
                    params.setMarginEnd(targetRect.right + getResources().getDimensionPixelSize(R.dimen.size_16));
                    mDurationTextView.setLayoutParams(params);
                } else {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCloseButton.getLayoutParams();
                    params.setMarginStart((screenWidth - targetRect.left) + getResources().getDimensionPixelSize(R.dimen.size_8));
                    mCloseButton.setLayoutParams(params);

                    params = (ViewGroup.MarginLayoutParams) mPlayButton.getLayoutParams();
                    params.setMarginStart((screenWidth - targetRect.left) + getResources().getDimensionPixelSize(R.dimen.size_8));
                    mPlayButton.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * The cutout rect last applied; onConfigurationChanged clears it so a new orientation is laid
     * out even if the rect compares equal.
     */
    private Rect mLastRect;

    /**
     * Restores the base margins (size_2 top and size_8 start on the close button, size_56 and
     * size_16 end on the title and duration, size_8 start on the play button) that
     * setupFitNotchScreen adds cutout sizes to.
     */
    public void setupTitleDefMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mCloseButton.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.size_2);
        params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.size_8));
        mCloseButton.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) mTitleTextView.getLayoutParams();
        params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.size_56));
        mTitleTextView.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) mPlayButton.getLayoutParams();
        params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.size_8));
        mPlayButton.setLayoutParams(params);

        params = (ViewGroup.MarginLayoutParams) mDurationTextView.getLayoutParams();
        params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.size_16));
        mDurationTextView.setLayoutParams(params);
    }

    /**
     * The screen stays on only during playback and the center play button shows only when not
     * playing; audio is routed again on resume because onPause and onPlayerError route it away.
     */
    private void onPlayPauseChanged() {
        boolean isPlaying = isPlaying();
        mPlayerView.setKeepScreenOn(isPlaying);
        mCenterPlayButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (isPlaying) {
            AudioRouteManager.instance().routeWhenPlayVoiceMsg();
        }
    }

    /**
     * Counts buffering as playing: anything not idle or ended with playWhenReady set.
     */
    private boolean isPlaying() {
        return mPlayer != null
                && mPlayer.getPlaybackState() != Player.STATE_ENDED
                && mPlayer.getPlaybackState() != Player.STATE_IDLE
                && mPlayer.getPlayWhenReady();
    }

    @Override
    protected void onDestroy() {
        // Stops download updates and detaches the listener before releasing the player, so no
        // callback reaches a released player.
        RecordingFileListener.getInstance().unregister(this);
        if (mPlayer != null) {
            mPlayer.removeListener(mPlayerListener);
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mPlayer != null) {
            // Playback is paused when leaving the foreground and does not restart by itself;
            // onPlayPauseChanged routes audio back once the user plays again.
            mPlayer.pause();
        }
        AudioRouteManager.instance().routeWhenStopVoiceMsg();
    }

    @Override
    protected boolean autoSetupRotation() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        UCMLog.i(new Object[]{TAG, "onConfigurationChanged: " + newConfig.orientation});

        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only an actual flip of orientation resets the state; clearing mLastRect forces the next
        // insets pass to lay out for the new orientation.
        if (isPortrait == mIsPortrait) {
            return;
        }

        mIsPortrait = isPortrait;
        mLastRect = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button) {
            onBackPressed();
        } else if (id == R.id.download_button) {
            // The task is built from this recording and handed to the downloader; its progress
            // comes back through onUpdateRecordingFileDownloadStatus.
            RecordingFileTask task = RecordingFileTask.create(this, mData);
            RecordingFileDownloader.getInstance().downloadFile(this, task);
        } else if (id == R.id.delete_button) {
            showDeleteDialog();
        } else if (id == R.id.center_play_button) {
            // ExoPlayer's helper pauses when playing, and otherwise starts playback, preparing
            // again from idle or seeking back from the ended state first.
            Util.handlePlayPauseButtonAction(mPlayer);
        }
    }

    /**
     * Deletion starts only from the dialog's positive button, after the user confirms.
     */
    private void showDeleteDialog() {
        String title = getString(R.string.delete_recording_files);
        String content = getString(R.string.are_you_sure_to_delete_recording_files);

        new DefaultDialog.Builder(this)
                .setMessage(title)
                .setSubMessage(content)
                .setPositiveButtonTextColor(ActivityCompat.getColor(this, R.color.color_FF311C))
                .setPositiveButtonText(getText(R.string.delete), (view, which) -> {
                    startRequestDelete();
                })
                .build()
                .show();
    }

    /**
     * The loading dialog stays up until one of the callbacks dismisses it. A request error shows
     * the generic error, code 0 completes the delete, and any other nonzero code except -11 shows
     * a toast and keeps the screen open.
     */
    public void startRequestDelete() {
        showLoadingDialog();

        HttpManager.instance(this).deleteRecordingFile(0, mData.getModel(), mData.isP2p(), mData.isVideo(), false, new HttpManager.ObjectRequestResult() {
            @Override
            public void onRequestError(String errorMessage) {
                dismissLoadingDialog();
                ErrorCode.error(VideoPlayerActivity.this);
            }

            @Override
            public void onRequestSuccess(Object object, int errorCode) {
                dismissLoadingDialog();

                // Error -11 is shown to the user but still handled as a completed delete.
                if (errorCode == -11) {
                    String error = ErrorCode.getError(VideoPlayerActivity.this, errorCode);
                    Utils.showToast(VideoPlayerActivity.this, error);
                    onDeleteSuccess();
                    return;
                }

                if (errorCode != 0) {
                    String error = ErrorCode.getError(VideoPlayerActivity.this, errorCode);
                    Utils.showToast(VideoPlayerActivity.this, error);
                    return;
                }

                onDeleteSuccess();
            }
        });
    }

    /**
     * Sends a delete action with -1 and this recording's id through RecordingFileListenerManager,
     * then leaves the screen.
     */
    private void onDeleteSuccess() {
        RecordingFileListenerManager.getInstance().sendDeleteAction(-1, mData.getId());
        onBackPressed();
    }

    /**
     * One non-cancelable dialog is created lazily and reused; a call while it is already showing
     * returns without stacking another.
     */
    public void showLoadingDialog() {
        UCMLog.i(TAG, "showLoadingDialog: ");

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = new UCMLoading(this);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        UCMLog.i(TAG, "dismissLoadingDialog: ");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Applies only updates for non-P2P video tasks with this recording's id, and passes their
     * status through unchanged, unlike onCreate, which shows SUCCESS as IDLE.
     */
    @Override
    public void onUpdateRecordingFileDownloadStatus(RecordingFileTask task) {
        if (task.isP2p()) {
            return;
        }

        if (!task.isVideo()) {
            return;
        }

        if (!task.getId().equals(mData.getId())) {
            return;
        }

        mDownloadButton.update(task.getProgress(), task.getStatus());
    }
}
