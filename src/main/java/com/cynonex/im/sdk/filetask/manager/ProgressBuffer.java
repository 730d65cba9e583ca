/*
 * Wraps either an upload sink or a download source, passes every byte through to it, and counts
 * those bytes to report percent progress to the listener registered under its tag in OKHttpEngine.
 * Which of the two delegates is set depends on the constructor, and timeout, close and toString
 * follow that delegate. A report is dropped when there is no tag or listener, when the percent is
 * unchanged, or when it comes within 100 ms of the last one and is below 100%, so 100% is sent
 * when first reached.
 */
package com.cynonex.im.sdk.filetask.manager;

import android.os.SystemClock;

import com.cynonex.im.sdk.common.ValueUtils;
import com.cynonex.im.sdk.filetask.listener.IFileProgressListener;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.Sink;
import okio.Source;
import okio.Timeout;

public class ProgressBuffer implements Sink, Source {
    private static final String TAG = "ProgressBuffer";
    private Sink mDelegateSink;
    private Source mDelegateSource;
    private SpeedLogger mSpeedLogger;
    /**
     * 上传过程中写入字节数
     * 其实就是写了多少给到Sink;或者下载过程中读了多少字节
     */
    private long mWriteByte;
    private int mLastProgress = -1;
    private long mContentLength;
    private final RequestBody mRequestBody;
    private final ResponseBody mResponseBody;
    private final Object mTag;
    private long mLastUpdateTime;
    private boolean mNoNeedProgress;

    /**
     * Upload side; reads the request body's length at once, which may throw.
     */
    public ProgressBuffer(Sink sink, RequestBody requestBody, Object tag) throws IOException {
        this.mDelegateSink = sink;
        this.mResponseBody = null;
        this.mRequestBody = requestBody;
        this.mTag = tag;
        this.mContentLength = requestBody.contentLength();
        this.mSpeedLogger = new SpeedLogger(mTag);
    }

    /**
     * Download side; the length is -1 when the server sends none, which keeps progress at 0.
     */
    public ProgressBuffer(Source source, ResponseBody responseBody, Object tag) {
        this.mDelegateSource = source;
        this.mResponseBody = responseBody;
        this.mRequestBody = null;
        this.mTag = tag;
        this.mContentLength = responseBody.contentLength();
        this.mSpeedLogger = new SpeedLogger(mTag);
    }

    // 不在callServer阶段的写入，不需要记录进度
    public void setNoNeedProgress(boolean noNeedProgress) {
        mNoNeedProgress = noNeedProgress;
    }

    /**
     * Only a length of exactly 0 is queried again from whichever body is set; a negative, unknown
     * length is kept.
     */
    private void setupContentLength() throws IOException {
        if (mContentLength == 0) {
            if (mResponseBody != null) {
                mContentLength = mResponseBody.contentLength();
            } else if (mRequestBody != null) {
                mContentLength = mRequestBody.contentLength();
            }
        }
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        mDelegateSink.write(source, byteCount);
        // Counted only after the delegate write returns, so a write that throws adds nothing.
        updateProgress(byteCount, true);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = mDelegateSource.read(sink, byteCount);
        // Returned unchanged so callers still see -1 at end of stream.
        updateProgress(bytesRead, false);
        return bytesRead;
    }

    /**
     * Bytes are counted before the tag and listener checks, so a listener registered mid-transfer
     * starts from the true total.
     */
    public void updateProgress(long byteCount, boolean upload) throws IOException {
        if (mNoNeedProgress) {
            return;
        }
        setupContentLength();
        // End-of-stream reads return -1; clamping to 0 keeps the byte count from going down.
        mWriteByte += Math.max(byteCount, 0);
        if (mTag == null) {
            return;
        }
        IFileProgressListener progressListener = OKHttpEngine.newInstance().getProgressListeners().get(mTag);
        if (progressListener == null) return;

        long contentLength = mContentLength;
        // Percent of bytes done, passed through ValueUtils.limit with bounds 0 and 100; e.g. 2560
        // of 10240 bytes gives 2560*100/10240 = 25. The product is computed in long before the
        // cast.
        int progress = contentLength > 0 ? ValueUtils.limit((int) (mWriteByte * 100 / contentLength), 0, 100) : 0;
        mSpeedLogger.logSpeed(mWriteByte, progress, mContentLength);

        //限制更新频率：当进度未达100，刷新间隔不小于100ms
        if (mLastProgress == progress) {
            return;
        }
        // Recorded before the time check, so a percent dropped for being too soon is not sent
        // later unless the percent changes again.
        mLastProgress = progress;
        long nowUpdate = SystemClock.elapsedRealtime();
        // E.g. last report at 1000 ms, now 1080 ms at 42%: dropped; at 1101 ms, or at 100%, it is
        // sent.
        if ((nowUpdate - mLastUpdateTime) <= 100 && progress < 100) {
            return;
        }

        mLastUpdateTime = nowUpdate;
        progressListener.updateProgress(mTag, progress, upload);
    }

    @Override
    public void flush() throws IOException {
        mDelegateSink.flush();
    }

    @Override
    public Timeout timeout() {
        // Uses whichever delegate the constructor set.
        return mDelegateSink != null ? mDelegateSink.timeout() : mDelegateSource.timeout();
    }

    @Override
    public void close() throws IOException {
        // Closes only the delegate this instance wraps.
        if (mDelegateSink != null) {
            mDelegateSink.close();
        } else {
            mDelegateSource.close();
        }
    }

    @Override
    public String toString() {
        if (mDelegateSink != null) {
            return getClass().getSimpleName() + "(" + mDelegateSink.toString() + ")";
        } else {
            return getClass().getSimpleName() + "(" + mDelegateSource.toString() + ")";
        }
    }
}
