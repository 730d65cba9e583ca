/*
 * Decorates a request body so its bytes are written through a ProgressBuffer tagged with mTag,
 * while content type and length come from the wrapped body. writeTo may be invoked outside the
 * actual network send, so each run inspects its call stack and turns progress on only when
 * CallServerInterceptor is a caller.
 */
package com.cynonex.im.sdk.filetask.manager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.http.CallServerInterceptor;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    public static final String TAG = "ProgressRequestBody";
    RequestBody mRequestBody;
    Object mTag;
    private long mContentLength;

    public ProgressRequestBody(Object tag, RequestBody requestBody) {
        this.mRequestBody = requestBody;
        this.mTag = tag;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // A length of 0 is queried again on each call; any other value, including -1 for unknown,
        // is cached.
        if (mContentLength == 0) {
            mContentLength = mRequestBody.contentLength();
        }
        return mContentLength;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The buffered wrapper must be flushed, or bytes left in its buffer would never reach
        // ProgressBuffer and the real sink.
        BufferedSink bufferedSink = Okio.buffer(createSink(sink));
        mRequestBody.writeTo(bufferedSink);
        bufferedSink.flush();
    }

    private Sink createSink(Sink sink) throws IOException {
        boolean isUploadProgress = false;
        // Walks the whole stack on each writeTo and matches the exact class name, so only writes
        // made while CallServerInterceptor is on the stack count.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getClassName().equals(CallServerInterceptor.class.getCanonicalName())) {
                /**
                 * proceed到该方法的堆栈才计算进度
                 */
                isUploadProgress = true;
                break;
            }
        }
        ProgressBuffer progressBuffer = new ProgressBuffer(sink, this, mTag);
        // Inverted: progress is off when the stack check found no CallServerInterceptor.
        progressBuffer.setNoNeedProgress(!isUploadProgress);
        return progressBuffer;
    }
}
