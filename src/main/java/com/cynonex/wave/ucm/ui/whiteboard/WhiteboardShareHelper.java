/*
 * Turns the whiteboard WebView into a video stream for screen sharing. A capture thread copies the
 * view's on-screen area with PixelCopy, at most once a second and only after the canvas changed.
 * The copy is scaled to fit 1280x720, rounded to multiples of 16 and converted to YUV on a worker
 * thread. A send thread pushes the newest YUV frame through MediaJNI every 200 ms, so an unchanged
 * board keeps being resent. attachWebView and attachWindow must come before startShare for frames
 * to appear, and mLock guards the frame buffer and its size between converter and sender.
 */
package com.cynonex.wave.ucm.ui.whiteboard;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.cynonex.wave.ucm.common.UCMConfig;
import com.cynonex.wave.ucm.jni.MediaJNI;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.garnelio.common.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WhiteboardShareHelper {

    private static final String TAG = "WhiteboardShareHelper";

    public static final int _720P_WIDTH = 1280;
    public static final int _720P_HEIGHT = 720;

    private WebView mWebView;

    private Window mWindow;

    private final Rect mRect = new Rect();
    private Bitmap mBitmap;
    private byte[] mYuvData = null;
    /**
     * Each loop compares itself with these fields and exits once they point elsewhere, so
     * stopShare (which nulls them) or a new startShare (which replaces them) ends the old threads
     * even if isShare is true again.
     */
    private volatile SendSharedStreamThread mSendSharedThread;
    private volatile CaptureWebViewThread mCaptureThread;

    private final Object mLock = new Object();

    /**
     * Static, so the sharing flag and both frame counters are shared by all instances of this
     * class.
     */
    private static volatile boolean isShare;

    /**
     * mCanvasFrame counts canvas changes reported through mCanvasChangeCallback; mThreadFrame
     * records the count the last capture saw. For example, after two changes since the last
     * capture the counts are 2 and 0: a capture runs, both become 2, and later ticks skip until
     * the next change.
     */
    private static int mThreadFrame;
    private static int mCanvasFrame;

    private static final int SLEEP_TIME = 200;

    private int index = 0;
    private Handler mHandler;

    /**
     * Set by attachWindow and cleared by detachWindow; capture requests are issued only while it
     * is true.
     */
    private volatile boolean isAttachedWindow;
    private int mEncodeWidth;
    private int mEncodeHeight;
    private boolean isSizeConfigured;

    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public void attachWebView(WhiteboardWebView webView) {
        mWebView = webView;
        L.d(TAG, "attachWebView: ");
    }

    public void attachWindow(Window window) {
        isAttachedWindow = true;
        mWindow = window;
        L.d(TAG, "attachWindow: ");
    }

    public void detachWindow() {
        isAttachedWindow = false;
        mWindow = null;
    }

    /**
     * Resets the counters and the size flag, so the first frame of this share configures the
     * encoder size again, then starts both threads.
     */
    public void startShare() {
        mThreadFrame = 0;
        mCanvasFrame = 0;

        isShare = true;
        isSizeConfigured = false;

        mSendSharedThread = new SendSharedStreamThread();
        mSendSharedThread.setName("SendSharedStream");
        mSendSharedThread.start();

        mCaptureThread = new CaptureWebViewThread();
        mCaptureThread.setName("CaptureWebView");
        mCaptureThread.start();

        L.d(TAG, "mWebView: " + mWebView);

    }

    /**
     * Does not interrupt the threads; they notice on their next wake-up, within 200 ms or 1 s.
     */
    public void stopShare() {
        index = 0;
        isShare = false;
        mSendSharedThread = null;
        mCaptureThread = null;
        mYuvData = null;
        mBitmap = null;
        mWebView = null;
        L.i(TAG, "stop share whiteboard");
    }

    public boolean isSharing() {
        return isShare;
    }

    class SendSharedStreamThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isShare) {
                try {
                    Thread.sleep(SLEEP_TIME);
                    if (this != mSendSharedThread) {
                        break;
                    }
                    synchronized (mLock) {
                        if (null != mYuvData && mYuvData.length > 0) {
                            // Runs once per share, with the size of the first frame sent.
                            if (!isSizeConfigured) {
                                L.d(TAG, "configure share whiteboard video width and height");
                                L.d(TAG, "configure width and height: [%d x %d]", mEncodeWidth, mEncodeHeight);
                                isSizeConfigured = true;
                                MediaJNI.instance().setContentSize(mEncodeWidth, mEncodeHeight);
                            }

                            MediaJNI.instance().AVS_PushVideoData(3, mYuvData, mEncodeWidth, mEncodeHeight,
                                            2, 0, mYuvData.length);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class CaptureWebViewThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isShare) {
                try {
                    Thread.sleep(1000);
                    if (this != mCaptureThread) {
                        break;
                    }
                    // Skip capturing when the canvas has not changed since the last frame
                    if (mCanvasFrame <= mThreadFrame && null != mYuvData) {
                        continue;
                    }
                    captureWhiteboardSnapshot();
                    mThreadFrame = mCanvasFrame;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface CanvasChangeCallback {
        void onCanvasChange();
    }

    /**
     * Only bumps the counter; the capture thread picks the change up on its next one-second tick.
     */
    public CanvasChangeCallback mCanvasChangeCallback = new CanvasChangeCallback() {
        @Override
        public void onCanvasChange() {

            L.d(TAG, "onCanvasChange ");
            mCanvasFrame++;


        }
    };

    private void saveBitmap(Bitmap bitmap) {
        if (index % 20 == 0) {
            String format = simpleDateFormat.format(new Date());

            File file = new File(UCMConfig.instance().getAppContext().getExternalCacheDir() + File.separator + "web_snapShot"
                    + File.separator + "webView_shot_" + format + ".jpg");
            L.d_debug(TAG, "file path: %s", file.getAbsolutePath());
            if (null != file.getParentFile() && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without capturing when the view or window is missing, the view has zero size, or the
     * window is not shown. The PixelCopy result is handled on the main thread and then converted
     * off it, so this call returns before the frame is ready.
     */
    private void captureWhiteboardSnapshot() {
        long startTime = System.currentTimeMillis();
        WebView webView = mWebView;
        Window window = mWindow;
        if (null == webView || null == window) {
            L.w(TAG, "captureWhiteboardSnapshot: webView or window is null");
            return;
        }

        int width = webView.getWidth();
        int height = webView.getHeight();
        if (width == 0 || height == 0) {
            L.d(TAG, "captureWhiteboardSnapshot: webView is not measured");
            return;
        }
        View decorView = window.getDecorView();
        if (!decorView.isShown()) {
            L.d(TAG, "captureWhiteboardSnapshot: window decorView is not shown");
            return;
        }
        // Allocated at the view's size on the first capture and reused afterwards as the PixelCopy
        // target.
        if (null == mBitmap) {
            mBitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        }

        // The global visible rect is in window coordinates, which is the area PixelCopy reads from
        // the window.
        webView.getGlobalVisibleRect(mRect);
        try {
            if (isAttachedWindow) {
                PixelCopy.request(window, mRect, mBitmap, i -> {
                    L.d_debug(TAG, "onPixelCopyFinished: %d", i);
                    bitmap2YUV();
                }, getHandler());
            } else {
                L.w(TAG, "captureWhiteboardSnapshot the window is not attached ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.d_debug(TAG, "captureWhiteboardSnapshot: use time: %d ms", System.currentTimeMillis() - startTime);
    }

    private Handler getHandler() {
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * Scales by the smaller of the two ratios, so the frame fits inside 1280x720 with its aspect
     * kept, and a small view may be enlarged. Each side is then cut down to a multiple of 16. For
     * example, a 1100x1000 capture gives scale 0.72 and 792x720, then 784x720.
     */
    private void bitmap2YUV() {
        ThreadManager.execute(() -> {
            Bitmap source = mBitmap;
            if (null == source || source.getWidth() == 0 || source.getHeight() == 0) {
                L.d(TAG, "bitmap2Yuv: bitmap is empty");
                return;
            }
            long startTime = System.currentTimeMillis();
            Bitmap bitmap = Bitmap.createBitmap(source);
            float resultScale = Math.min((float) (_720P_WIDTH * 1.0 / (bitmap.getWidth() * 1.0)), (float) (_720P_HEIGHT * 1.0 / (bitmap.getHeight() * 1.0)));
            int tempWidth = (int) (bitmap.getWidth() * resultScale);
            int tempHeight = (int) (bitmap.getHeight() * resultScale);
            L.d_debug(TAG, "resultScale: %f, tempWidth: %d, tempHeight: %d", resultScale, tempWidth, tempHeight);
            // Round both dimensions down to a multiple of 16
            int mod1 = tempHeight % 16;
            if (mod1 != 0) {
                tempHeight -= mod1;
            }
            int mod2 = tempWidth % 16;
            if (mod2 != 0) {
                tempWidth -= mod2;
            }
            L.d_debug(TAG, "fixed resultScale: %f, bmpWidth: %d, bmpHeight: %d", resultScale, tempWidth, tempHeight);

            bitmap = Bitmap.createScaledBitmap(bitmap, tempWidth, tempHeight, true);

            // Size and data are replaced together under mLock, so the sender never pushes a buffer
            // with the dimensions of a different frame.
            synchronized (mLock) {
                mEncodeWidth = tempWidth;
                mEncodeHeight = tempHeight;
                mYuvData = BitmapUtil.convertBitmap2YUV(bitmap, tempWidth, tempHeight);
                L.d(TAG, "bitmap2Yuv encode width and height [%d x %d]", mEncodeWidth, mEncodeHeight);
            }
            L.d_debug(TAG, "bitmap2Yuv: use time: %d ms", System.currentTimeMillis() - startTime);
        });
    }

}
