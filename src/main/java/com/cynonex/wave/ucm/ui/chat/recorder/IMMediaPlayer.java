/*
 * Plays one voice-message file at a time through one shared MediaPlayer. It routes audio through
 * AudioRouteManager when playback starts and hands the route back on pause, stop or error. prepare
 * creates the player and a Handler on first use, loads the file, and installs listeners: the
 * prepared listener calls start and the completion listener calls stop. While playing, the Handler
 * reposts itself every 10 ms to report the current position to the registered listener. mFilePath
 * keeps the last prepared file so checkAudio can compare a new path against it by content hash.
 */
package com.cynonex.wave.ucm.ui.chat.recorder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.audioroute.listener.MediaPlayerAudioPlayerImpl;
import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;
import java.io.IOException;

/**
 * Audio play
 */
public class IMMediaPlayer implements Handler.Callback {

    public static final String TAG = "IMMediaPlayer";

    public static final long MESSAGE_DELAYED_MILLIS = 10L;

    private static final int MESSAGE_UPDATE_PROGRESS = 0x0B;

    /**
     * Read by callers through isPause while start, pause, stop, prepare and the error listener
     * change it.
     */
    volatile boolean isPause ;

    MediaPlayer mMediaPlayer;

    Handler mHandler;

    private static volatile IMMediaPlayer instance;

    OnIMMediaPlayListener onIMMediaPlayListener;

    String mFilePath ;

    @Override
    public boolean handleMessage(Message msg) {
        if (onIMMediaPlayListener != null) {
            onIMMediaPlayListener.onProgress(mMediaPlayer.getCurrentPosition());
        }
        if (isPlaying()) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, MESSAGE_DELAYED_MILLIS);
        }
        return true;
    }


    public boolean checkAudio(String path){
        // Compares file contents, not paths. An empty path hashes as "", so two empty paths count
        // as the same audio, and a different path holding identical bytes also matches.
        String currMd5 = TextUtils.isEmpty(path) ? "" : MD5Util.md5(new File(path));
        String lastMd5 = TextUtils.isEmpty(mFilePath) ? "" : MD5Util.md5(new File(mFilePath));
        return currMd5.equals(lastMd5);
    }

    public static IMMediaPlayer newInstance() {
        if (instance == null) {
            synchronized (IMMediaPlayer.class) {
                if (instance == null) {
                    instance = new IMMediaPlayer();
                }
            }
        }
        return instance;
    }

    private IMMediaPlayer() {
    }

    public void setOnPlayListener(OnIMMediaPlayListener onIMMediaPlayListener) {
        this.onIMMediaPlayListener = onIMMediaPlayListener;
    }

    /**
     * 准备音频
     *
     * @param filepath
     */
    public void prepare(String filepath) {
        // Cleared first so a failed load does not leave an old paused state behind.
        isPause = false;
        try {
            init();
            mFilePath = filepath;
            // reset puts a reused player back to idle, which it must be before setDataSource can
            // run again.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(filepath);
            AudioRouteManager.instance().routeWhenPlayVoiceMsg();
            AudioRouteManager.instance().setupPlayerStream(new MediaPlayerAudioPlayerImpl(mMediaPlayer));
            // Synchronous prepare blocks the calling thread until the file is ready.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                if (onIMMediaPlayListener != null) {
                    onIMMediaPlayListener.onPrepared();
                }

                start();
            });
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                if (onIMMediaPlayListener != null) {
                    onIMMediaPlayListener.onComplete();
                }
                stop();
            });
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                isPause = false;
                AudioRouteManager.instance().routeWhenStopVoiceMsg();
                return true;
            });

        } catch (IOException e) {
            e.printStackTrace();
            // If loading fails, the route set up above for playback is handed back.
            AudioRouteManager.instance().routeWhenStopVoiceMsg();
        }
    }

    /**
     * play
     */
    public void start() {
        try {
            // The isPlaying check stops start from rerouting or launching a second chain of
            // progress ticks while already playing.
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                AudioRouteManager.instance().routeWhenPlayVoiceMsg();
                mMediaPlayer.start();
                isPause = false;
                startProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * pause
     */
    public void pause() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                AudioRouteManager.instance().routeWhenStopVoiceMsg();
                isPause = true;
                // Removes queued ticks so no position update fires while paused.
                stopProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        try {
            // Any exception from the player, such as calling it in a state it rejects, counts as
            // not playing.
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * seek
     *
     * @param time
     */
    public void seek(int time) {
        try {
            if (mMediaPlayer != null) {
                // Time is in milliseconds; SEEK_PREVIOUS_SYNC moves to the nearest sync frame at
                // or before it.
                mMediaPlayer.seekTo(time, MediaPlayer.SEEK_PREVIOUS_SYNC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stop
     */
    public void stop() {
        try {
            isPause = false;
            stopProgress();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                // stop followed by reset leaves the player idle for the next prepare. The
                // listeners are removed here and prepare sets them again.
                mMediaPlayer.reset();
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnCompletionListener(null);
                AudioRouteManager.instance().routeWhenStopVoiceMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset
     */
    public void reset(){
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * clear the file path
     */
    public void clear() {
        // Afterwards checkAudio treats the previous file as an empty path.
        mFilePath = "";
    }

    public String getFilePath() {
        return mFilePath;
    }

    public boolean isPause() {
        return isPause;
    }

    /**
     * check the media player if it is created
     */
    private void init() {
        // The Handler is created together with the player, so it binds to the Looper of the thread
        // that first calls prepare, and startProgress needs it to exist.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mHandler = new Handler(this);
            L.d(TAG, "init ");
        }
    }

    /**
     * release
     */
    public void release(){
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Setting the field to null makes the next prepare build a new player through init;
            // the Handler is kept.
            mMediaPlayer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        // The listener is dropped as well, so callers must call setOnPlayListener again after
        // release.
        onIMMediaPlayListener = null;
    }

    private void startProgress() {
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
    }

    private void stopProgress() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        }
    }

}
