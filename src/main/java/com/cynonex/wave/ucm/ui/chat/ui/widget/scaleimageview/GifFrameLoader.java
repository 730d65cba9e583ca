package com.cynonex.wave.ucm.ui.chat.ui.widget.scaleimageview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a decoded GIF frame by frame for the image viewer: while someone is subscribed, the next
 * frame is decoded off the main thread and, after the frame's delay, becomes the current frame
 * and the subscribers are told on the main thread.
 */
public class GifFrameLoader {

    public interface FrameCallback {
        void onFrameReady();
    }

    private static HandlerThread sDecodeThread;

    private final GifDecoder mDecoder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Handler mDecodeHandler;
    private final List<FrameCallback> mCallbacks = new ArrayList<>();
    private volatile Bitmap mCurrentFrame;
    private boolean mRunning;
    private int mGeneration;

    /**
     * Frames are shown as decoded, so glide, width, height and transformation are not used;
     * firstFrame is the frame shown before playing.
     */
    public GifFrameLoader(Glide glide, GifDecoder decoder, int width, int height,
                          Transformation<Bitmap> transformation, Bitmap firstFrame) {
        this.mDecoder = decoder;
        this.mCurrentFrame = firstFrame;
        this.mDecodeHandler = new Handler(decodeLooper());
    }

    private static synchronized Looper decodeLooper() {
        if (sDecodeThread == null) {
            sDecodeThread = new HandlerThread("GifFrameLoader");
            sDecodeThread.start();
        }
        return sDecodeThread.getLooper();
    }

    public Bitmap getCurrentFrame() {
        return mCurrentFrame;
    }

    public int getFrameCount() {
        return mDecoder.getFrameCount();
    }

    public void subscribe(FrameCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        if (!mRunning) {
            mRunning = true;
            scheduleNext(mGeneration, mDecoder.getNextDelay());
        }
    }

    public void unsubscribe(FrameCallback callback) {
        mCallbacks.remove(callback);
        if (mCallbacks.isEmpty()) {
            mRunning = false;
            mGeneration++;
        }
    }

    private void scheduleNext(int generation, int delay) {
        mDecodeHandler.postDelayed(() -> {
            Bitmap frame;
            int nextDelay;
            synchronized (mDecoder) {
                mDecoder.advance();
                frame = mDecoder.getNextFrame();
                nextDelay = mDecoder.getNextDelay();
            }
            Bitmap decoded = frame;
            mMainHandler.post(() -> {
                if (!mRunning || generation != mGeneration) {
                    return;
                }
                if (decoded != null) {
                    mCurrentFrame = decoded;
                    for (FrameCallback callback : new ArrayList<>(mCallbacks)) {
                        callback.onFrameReady();
                    }
                }
                scheduleNext(generation, nextDelay);
            });
        }, Math.max(delay, 10));
    }
}
