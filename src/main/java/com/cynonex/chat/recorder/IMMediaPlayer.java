/*
 * Plays one audio file at a time through a shared MediaPlayer and reports progress to a single
 * OnIMMediaPlayListener. prepare lazily creates the player and a Handler, loads the file and reads
 * its duration. start begins playback and schedules run every 20 ms on a single-thread executor.
 * run posts the current position to the Handler, whose handleMessage forwards it to onProgress on
 * the Handler's thread. On completion the player sends the full duration as a last progress and
 * calls stop, which cancels the executor and resets the player to idle. release frees the player
 * so the next prepare builds a new one.
 */
package com.cynonex.chat.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.chat.util.L;
import com.cynonex.im.sdk.filetask.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Personal audio player
 */
public class IMMediaPlayer implements Handler.Callback,Runnable {
    public static final String TAG = "IMMediaPlayer";

    MediaPlayer mMediaPlayer;
    int mAccount;
    Context mContext;
    String mFilePath;
    OnIMMediaPlayListener onIMMediaPlayListener;
    ScheduledExecutorService mScheduledExecutor;
    /**
     * Set true only by pause on a playing player; prepare, start, stop and player errors clear it.
     */
    volatile boolean isPause;
    Handler mHandler;
    /**
     * Length in milliseconds read from the file's metadata, or 0 when it can't be read.
     */
    long duration;
    @Override
    public boolean handleMessage(Message msg) {
        int progress=msg.arg1;
        if(onIMMediaPlayListener!=null){
            onIMMediaPlayListener.onProgress(progress);
        }
        return true;
    }

    public boolean checkAudio(String path){
        // An empty path maps to an empty string instead of a hash, so two empty paths compare
        // equal.
        String oldMD5 = TextUtils.isEmpty(path)?"":MD5Util.md5(new File(path));
        String newMD5 = TextUtils.isEmpty(mFilePath)?"":MD5Util.md5(new File(mFilePath));
        return oldMD5.equals(newMD5);
    }
    @Override
    public void run() {
        // Reads the field once into a local, so a concurrent release that nulls it cannot cause a
        // null dereference between the check and the calls.
        MediaPlayer player = mMediaPlayer;
        try {
            if (player != null && player.isPlaying()) {
                int currentPosition = player.getCurrentPosition();
                sendProgress(currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context, int account) {
        mContext = context;
        mAccount = account;
    }

    AudioManager mAudioManager;
    public static IMMediaPlayer newInstance() {
        return Holder.instance;
    }

    static class Holder {
        static final IMMediaPlayer instance = new IMMediaPlayer();
    }

    private IMMediaPlayer() {

    }

    public void setOnPlayListener(OnIMMediaPlayListener listener) {
        this.onIMMediaPlayListener = listener;
    }


    public void prepare(String audioFilePath) {
        isPause = false;

        try {
            // Creates the player and handler only on first use, so the Handler binds to the Looper
            // of the thread that first calls prepare.
            init();
            mFilePath = audioFilePath;
            // reset returns the player to the idle state, which setDataSource requires, even if it
            // was left playing or prepared.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(audioFilePath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Synchronous prepare blocks the calling thread until the file is ready. For a bad
            // source it throws IOException, which the catch below handles.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(mp -> {
                if (onIMMediaPlayListener != null) {
                    onIMMediaPlayListener.onPrepared();
                }
                  start();
            });
            mMediaPlayer.setOnCompletionListener(mp -> {
                // Sends the full duration as the last progress, so listeners reach the end even if
                // the last 20 ms tick fell short.
                sendProgress((int) duration);
                if (onIMMediaPlayListener != null) {
                    onIMMediaPlayListener.onComplete();
                }
                stop();
            });

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
                isPause = false;
                return true;
            });
            // The duration comes from the file's metadata, read through the recorder singleton's
            // inherited duration(File), not from the player.
            duration = IMMediaRecorder.newInstance().duration(new File(audioFilePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {

        try {
            if (mMediaPlayer != null) {
                // Starting an already playing player is skipped, so repeated calls add no extra
                // progress schedulers.
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    isPause = false;
                    // Each start creates a new scheduler and shuts down any previous one first.
                    startProgress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private int getAudioStreamType() {
        if (mAudioManager == null) {
            if (mContext != null) {
                mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            }
        }
        if (mAudioManager != null) {
            boolean speakerphoneOn = mAudioManager.isSpeakerphoneOn();
            boolean wiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
            boolean bluetoothScoOn = mAudioManager.isBluetoothScoOn();
            boolean bluetoothA2dpOn = mAudioManager.isBluetoothA2dpOn();
            L.d_debug(TAG, "speakerphoneOn: %b, wiredHeadsetOn: %b, bluetoothScoOn: %b, bluetoothA2dpOn: %b", speakerphoneOn, wiredHeadsetOn, bluetoothScoOn, bluetoothA2dpOn);
            if (wiredHeadsetOn || bluetoothA2dpOn || bluetoothScoOn) {
                return AudioManager.MODE_NORMAL;
            }
        }
        return AudioManager.STREAM_MUSIC;
    }

    public void pause() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    // isPause turns true only if the player was playing; pausing an idle or
                    // stopped player leaves it false.
                    isPause = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isPlaying() {
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.isPlaying();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void seek(int position) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void stop() {
        try {
            isPause = false;
            // Progress ticks are cancelled before the player is stopped, so no tick reads a player
            // in the middle of a reset.
            stopProgress();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                // reset brings the player back to idle so the next prepare can set a new source;
                // the error listener stays set.
                mMediaPlayer.reset();
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnCompletionListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {

            if (mMediaPlayer != null) {

                mMediaPlayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        // With an empty path, checkAudio compares against an empty string for the current file.
        mFilePath = "";
    }

    public String getFilePath() {
        return mFilePath;
    }

    public boolean isPause() {
        return isPause;
    }

    private void init() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mHandler = new Handler(this);
            L.d(TAG, "init ");
        }
    }

    /**
     * release media player.
     */
    public void release() {
        stopProgress();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Nulled so the next prepare builds a fresh player through init.
            mMediaPlayer = null;
        }
        if (mHandler != null) {
            // Drops progress messages already queued so that none are handled after release.
            mHandler.removeMessages(FLAG);
        }
        onIMMediaPlayListener = null;
        mContext = null;
    }

    private void startProgress() {
        stopProgress();
        mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        // Fixed rate with zero delay: run fires at once and then every 20 ms, about 50 progress
        // updates a second.
        mScheduledExecutor.scheduleAtFixedRate(this,0,20, TimeUnit.MILLISECONDS);
    }

    /**
     * Stop to send progress thread for refresh UI
     */
    private void stopProgress() {
        if (mScheduledExecutor != null) {
            // shutdownNow interrupts a running tick and cancels the periodic task. A terminated
            // executor cannot be reused, so it is dropped.
            mScheduledExecutor.shutdownNow();
            mScheduledExecutor = null;
        }
    }

    /**
     * Calculate audio progress.
     *
     * @param progress audio progress
     * @return progress
     */
    private float calculateProgress(int progress) {
        float v = progress * 1.0f/duration;
        L.d(TAG, "v: %f, duration: %d, progress: %d", v, duration, progress);
        return (int)(v * 100f);
    }

    /**
     * Return audio file duration
     *
     * @return audio file duration
     */
    public long duration() {
        return duration;
    }
    private static final int FLAG = 0x0;
    private void sendProgress(int progress) {
        // arg1 carries the position in milliseconds. mHandler exists only after prepare has run
        // init.
        Message message = new Message();
        message.what = FLAG;
        message.arg1 = progress;
        mHandler.sendMessage(message);
    }
}
