/*
 * Plays a local video file onto this view's own SurfaceTexture with MediaPlayer. Playback needs
 * both a file from setVideoFile and an available texture. onSurfaceTextureAvailable stores the
 * texture and calls play, so a file set beforehand starts as soon as the view is shown, while a
 * file set later needs an explicit play call. The player and the Surface wrapping the texture are
 * created together in play and freed together in stop, which runs on completion, on any failure
 * and when the texture is destroyed. OnMediaPlayListener hears onPrepared just before start and
 * onStop only when the video ends.
 */
package com.cynonex.wave.ucm.ui.chat.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.io.IOException;

public class PlayerTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public static final String TAG = "PlayerTextureView";

    // 显示画面的对象
    private SurfaceTexture mSurfaceTexture;

    // 播放对象
    private MediaPlayer mMediaPlayer;

    private Surface mSurface;

    // 视频文件
    private File videoFile;

    /**
     * Set true only once start() succeeds in the prepared callback, and cleared by stop; play
     * checks it so that a second player is not built over a running one.
     */
    private volatile boolean isPlaying;

    private OnMediaPlayListener onMediaPlayListener;

    public PlayerTextureView(Context context) {
        this(context, null);
    }

    public PlayerTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Returning true lets TextureView release the SurfaceTexture itself.
        stop();
        // Cleared so that play returns early until a new texture arrives.
        mSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void fixedTextureView(Camera.Size size){
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // Height follows the camera size's width-to-height ratio scaled to the full screen width.
        // For a 1920x1080 size on a screen 1080 pixels wide, 1.777... x 1080 gives a height of
        // 1920.
        double layoutAspectRatio = size.width/(size.height*1.0);
        int width = displayMetrics.widthPixels;
        int height = (int) (layoutAspectRatio*width);
        L.i(TAG, "width: %d, height: %d", width, height);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        // Both specs are 0, which MeasureSpec reads as UNSPECIFIED with size 0.
        measure(0, 0);
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public synchronized void play() {

        if (videoFile == null){
            return;
        }

        // A missing or empty file is skipped quietly, with no listener call.
        if (!videoFile.exists() || videoFile.length() <= 0) {
            return;
        }

        if (isPlaying){
            return;
        }

        // Without a texture there is nowhere to render; onSurfaceTextureAvailable calls play again
        // once one exists.
        if (mSurfaceTexture == null) {
            return;
        }

        try {
            mMediaPlayer = new MediaPlayer();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            mMediaPlayer.setAudioAttributes(audioAttributes);
            mMediaPlayer.setDataSource(videoFile.getAbsolutePath());
            mSurface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(mSurface);
            // The listener is told before stop() tears the player down.
            mMediaPlayer.setOnCompletionListener(mp -> {
                L.i(TAG, "onCompletion play video complete ");

                if (onMediaPlayListener != null){
                    onMediaPlayListener.onStop();
                }

                stop();
            });
            mMediaPlayer.setOnPreparedListener(mp -> {
                if (onMediaPlayListener != null){
                    onMediaPlayListener.onPrepared();
                }
                try {
                    // start runs inside the prepared callback, so isPlaying stays false until that
                    // callback has run.
                    mMediaPlayer.start();
                    isPlaying = true;
                    L.i(TAG, "start play video ");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    stop();
                }
            });
            mMediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            // This covers a bad path from setDataSource and a failed prepare; stop then frees
            // whatever player and Surface had already been built.
            e.printStackTrace();
            stop();
        }
    }

    public synchronized void stop(){
        try {
            if (mMediaPlayer != null){
                // MediaPlayer.stop is only called once start has succeeded; reset and release run
                // in either case.
                if (isPlaying){
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
                // The Surface is released after the player it was handed to.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                isPlaying = false;
                L.i(TAG, "stop play video ");
            }
        } catch (RuntimeException e) {
            // Errors are only printed, so stop can be called from the failure paths above without
            // throwing.
            e.printStackTrace();
        }
    }

    public void setOnMediaPlayListener(OnMediaPlayListener onMediaPlayListener) {
        this.onMediaPlayListener = onMediaPlayListener;
    }

    public interface OnMediaPlayListener {
        void onPrepared();
        void onStop();
    }

}
