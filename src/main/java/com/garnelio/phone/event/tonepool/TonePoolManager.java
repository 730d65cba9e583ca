/*
 * Plays call tones, preferring looped sound files preloaded into a SoundPool. It falls back to
 * ToneGenerator for any tone that has no file or whose file has not finished loading. load()
 * registers sound ids under tone codes in mToneMap, and the pool's completion listener marks each
 * entry loaded. play() and stop() share mStreamId to track the one looping stream. The single
 * instance is created on the first getInstance call.
 */
package com.garnelio.phone.event.tonepool;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.util.SparseArray;

import com.cynonex.audioroute.AudioRouteManager;
import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.common.UCMLog;
import com.cynonex.wavesdk.R;

public class TonePoolManager {
    public static final String TAG = "TonePoolManager";

    private final SparseArray<ToneData> mToneMap = new SparseArray<>();
    private final SoundPool mPool;
    private final Application mContext;
    private int mStreamId;
    private ToneGenerator mToneGenerator;
    private static final int VOLUME = 100;

    private TonePoolManager() {
        mContext = UCMConfig.instance().getAppContext();
        mPool =
                new SoundPool.Builder()
                        .setMaxStreams(2)
                        .setAudioAttributes(AudioRouteManager.getCallAudioAttributes())
                        .build();

        // Registered in the constructor, before load() can run. It finds the entry whose sound id
        // equals sampleId and marks it loaded.
        mPool.setOnLoadCompleteListener(
                (pool, sampleId, status) -> {
                    UCMLog.i(TAG, "onLoadComplete: " + sampleId);
                    int size = mToneMap.size();
                    for (int i = 0; i < size; i++) {
                        ToneData data = mToneMap.valueAt(i);
                        if (data.getSoundId() == sampleId) {
                            data.setLoaded(true);
                            break;
                        }
                    }
                });

        // If creation throws, mToneGenerator stays null and the fallback path plays nothing.
        try {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, VOLUME);
        } catch (Exception e) {
            e.printStackTrace();
            UCMLog.d(TAG, "ToneGenerator error: " + e);
        }
    }

    public static TonePoolManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void load() {
        // ring back tone
        mToneMap.put(
                35,
                ToneData.newBuilder()
                        .soundId(mPool.load(mContext, R.raw.ring_back, 1))
                        .build());

        mToneMap.put(
                ToneGenerator.TONE_SUP_BUSY,
                ToneData.newBuilder().soundId(mPool.load(mContext, R.raw.busy, 1)).build());
    }

    private void useToneGeneratorPlay(int tone) {
        UCMLog.i(TAG, "useToneGeneratorPlay: " + tone);
        if (mToneGenerator != null) {
            mToneGenerator.startTone(tone);
        }
    }

    /**
     * play pre-set tone
     *
     * @param tone tone
     */
    public void play(int tone) {
        // Stopping first leaves only one tone playing, whether the previous one came from the pool
        // or from the generator.
        stop();

        if (mToneMap.indexOfKey(tone) < 0) {
            useToneGeneratorPlay(tone);
            return;
        }
        ToneData data = mToneMap.get(tone);
        if (!data.isLoaded()) {
            useToneGeneratorPlay(tone);
            return;
        }

        int soundId = data.getSoundId();
        UCMLog.i(TAG, "play: tone: " + tone + ", soundId: " + soundId);
        // loop the loaded sound
        mStreamId =
                mPool.play(
                        soundId,
                        1.0f,
                        1.0f,
                        0, // priority
                        -1, // loop
                        1.0f);
    }

    public void stop() {
        UCMLog.i(TAG, "stop: " + mStreamId);
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }

        // Zero means no pool stream is active; resetting it after stopping keeps a second stop()
        // from touching the pool.
        if (mStreamId == 0) {
            return;
        }
        mPool.stop(mStreamId);
        mStreamId = 0;
    }

    private static class InstanceHolder {
        private static final TonePoolManager INSTANCE = new TonePoolManager();
    }
}
