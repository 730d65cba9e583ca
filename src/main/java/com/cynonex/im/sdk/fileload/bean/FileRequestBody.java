/*
 * Wraps an OkHttp request body so that uploading it reports percentage progress to an
 * OnProgressListener. writeTo routes the inner body's bytes through a ForwardingSink built in
 * createBufferedSink. That sink counts the bytes, divides by the cached contentLength, and calls
 * the listener with account, tid and sessionId at most once per INTERVAL milliseconds. The
 * enableWrite flag is shared between writeTo and the sink: a write error clears it, and the next
 * writeTo sets it again.
 */
package com.cynonex.im.sdk.fileload.bean;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.fileload.listener.OnProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class FileRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final MediaType contentType;

    /**
     * Filled by contentLength() and still 0 if that has not run yet, in which case the sink calls
     * it on its first chunk.
     */
    private long contentLength;
    private BufferedSink bufferedSink;
    private float progress;
    private boolean enableWrite;
    private OnProgressListener mOnProgressListener;
    private static final String TAG = "FileRequestBody";
    private int account;
    private long tid;
    private long sessionId;

    /**
     * Minimum number of milliseconds between two progress callbacks.
     */
    private static final long INTERVAL = 200;

    public FileRequestBody(int account, long tid, long sessionId, RequestBody requestBody, OnProgressListener onProgressListener) {
        this.requestBody = requestBody;
        this.contentType = requestBody.contentType();
        this.account = account;
        this.tid = tid;
        this.sessionId = sessionId;
        mOnProgressListener = onProgressListener;
        enableWrite = true;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() throws IOException {
        contentLength = requestBody.contentLength();
        return contentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            // The wrapping sink is built for each writeTo, so a retried write starts a fresh
            // byte count on the new sink.
            enableWrite = true;
            bufferedSink = Okio.buffer(createBufferedSink(sink));
            requestBody.writeTo(bufferedSink);
            bufferedSink.flush();
        } catch (Exception e) {
            IMLog.e(TAG, "request body write to error: " + e.toString());
            // Non-IO exceptions are wrapped, so callers only ever see IOException from this
            // method.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    private Sink createBufferedSink(Sink sink) {
        return new ForwardingSink(sink) {

            // Per-sink state: bytes passed on so far and the time of the last report; a millis of
            // 0 means nothing has been reported yet.
            private long writeByteCount;
            private long millis;



            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                try {
                    // After any write error, further chunks are dropped instead of sent.
                    if (!enableWrite) {
                        return;
                    }
                    // Bytes are forwarded before they are counted, so a forward that throws does
                    // not advance writeByteCount.
                    super.write(source, byteCount);
                    if (contentLength == 0) {
                        contentLength = contentLength();
                    }
                    writeByteCount += byteCount;
                    long sub = System.currentTimeMillis()-millis;
                    if (millis == 0 || sub >= INTERVAL) {
                        // Example: 250 of 1000 bytes gives 25.0. Chunks that arrive within 200 ms
                        // of the last report add to the count but trigger no callback.
                        progress = writeByteCount * 1.0f / contentLength *100;
                        millis = System.currentTimeMillis();
                        if (mOnProgressListener != null) {
                            // Clamps the value so the listener never sees more than 100 when the
                            // written count exceeds the reported length.
                            if (progress >= 100) {
                                progress = 100f;
                            }
                            mOnProgressListener.onProgress(account, tid, progress, sessionId);
                        }
                    }
                } catch (IOException e) {
                    enableWrite = false;
                    IMLog.e(TAG, "the file write to server io error: " + e.getMessage());
                    throw e;
                }catch (Exception e){
                    enableWrite = false;
                    IMLog.e(TAG, "the file write to server error: " + e.getMessage());
                    throw e;
                }
            }
        };
    }
}
