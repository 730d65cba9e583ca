package com.cynonex.im.sdk.filetask.manager;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a download's body so that reading it reports progress through {@link ProgressBuffer}
 * to the listener registered under the request's tag.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody mResponseBody;
    private final Object mTag;
    private BufferedSource mBufferedSource;

    public ProgressResponseBody(Object tag, ResponseBody responseBody) {
        this.mResponseBody = responseBody;
        this.mTag = tag;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer((Source) new ProgressBuffer(mResponseBody.source(), mResponseBody, mTag));
        }
        return mBufferedSource;
    }
}
