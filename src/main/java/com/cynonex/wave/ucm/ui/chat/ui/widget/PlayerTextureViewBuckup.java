/*
 * Plays a local video file onto this view's SurfaceTexture with MediaPlayer, starting as soon as a
 * file is set and the texture is available. play prepares synchronously and starts in the same
 * call, setting isPlaying itself. stop tears down the player and its Surface on completion or when
 * the texture is destroyed. Its listener has only onPrepared, and its TAG string is the same as
 * PlayerTextureView's, so both classes log under one tag.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.io.IOException;

public class PlayerTextureViewBuckup extends TextureView implements TextureView.SurfaceTextureListener {

    public static final String TAG = "PlayerTextureView";

    // 显示画面的对象
    private SurfaceTexture mSurfaceTexture;

    // 播放对象
    private MediaPlayer mMediaPlayer;

    private Surface mSurface;

    // 视频文件
    private File videoFile;

    private volatile boolean isPlaying;

    private OnMediaPlayListener onMediaPlayListener;

    public PlayerTextureViewBuckup(Context context) {
        this(context, null);
    }

    public PlayerTextureViewBuckup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerTextureViewBuckup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        L.i(TAG, "onSurfaceTextureAvailable: ");
        mSurfaceTexture = surface;
        play();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        L.i(TAG, "onSurfaceTextureSizeChanged: ");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        L.i(TAG, "onSurfaceTextureDestroyed: ");
        stop();
        mSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public synchronized void play() {

        if (videoFile == null){
            return;
        }

        if (!videoFile.exists() || videoFile.length() <= 0) {
            return;
        }

        if (isPlaying){
            return;
        }

        if (mSurfaceTexture == null) {
            return;
        }

        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(videoFile.getAbsolutePath());
            mSurface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(mSurface);
            // The stream type is set before prepare, as MediaPlayer requires.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // On completion the player is only stopped and released; no listener is told.
            mMediaPlayer.setOnCompletionListener(mp -> {
                L.i(TAG, "onCompletion: ");
                stop();
            });

            mMediaPlayer.setOnPreparedListener(mp -> {
                if (onMediaPlayListener != null){
                    onMediaPlayListener.onPrepared();
                }
            });

            mMediaPlayer.prepare();
            // Playback starts on this thread right after the synchronous prepare() returns,
            // whenever the prepared callback happens to run.
            mMediaPlayer.start();
            isPlaying = true;
        } catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException e) {
            // Only these four exception types are caught here. The half-built player and Surface
            // are released directly, without reset, and isPlaying stays false.
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (mSurface != null){
                mSurface.release();
                mSurface = null;
            }
        }


    }

    public synchronized void stop(){
        if (mMediaPlayer != null){
            // This asks the player itself whether it is playing, so a player that has finished
            // skips stop() but is still reset and released.
            if (mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (mSurface != null){
                mSurface.release();
                mSurface = null;
            }
            isPlaying = false;
            L.i(TAG, "stop: ");
        }
    }

    public void setOnMediaPlayListener(OnMediaPlayListener onMediaPlayListener) {
        this.onMediaPlayListener = onMediaPlayListener;
    }

    public interface OnMediaPlayListener {
        void onPrepared();
    }

}
