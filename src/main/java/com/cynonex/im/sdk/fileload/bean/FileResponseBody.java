/*
 * Wraps an OkHttp response body and counts the bytes read from it to compute a percentage in the
 * progress field, updated at most once per INTERVAL milliseconds. The constructor copies the
 * length, type and source from the original body. source() layers a counting ForwardingSource over
 * that copied source.
 */
package com.cynonex.im.sdk.fileload.bean;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class FileResponseBody extends ResponseBody {

    private long contentLength;
    private MediaType contentType;
    private float progress;
    private Source source;
    private int account;
    private long tid;

    private static final long INTERVAL = 200;
    private static final String TAG = "FileResponseBody";

    /**
     * The no-arg constructor leaves source and contentType null.
     */
    public FileResponseBody() {

    }

    public FileResponseBody(int account, long tid, ResponseBody responseBody) {
        contentLength = responseBody.contentLength();
        contentType = responseBody.contentType();
        source = responseBody.source();
        this.account = account;
        this.tid = tid;
        progress = 0f;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public BufferedSource source() {
        // Each call builds a new counting wrapper, so its byte count starts again at zero.
        return Okio.buffer(createSource(source));
    }

    private Source createSource(Source source) {
        return new ForwardingSource(source) {

            private long readByteCount = 0;
            private long millis = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                long bytesRead = super.read(sink, byteCount);

                // A result of -1 marks end of stream and is returned without touching the count.
                if (bytesRead != -1) {
                    readByteCount += bytesRead;
                    long mill = System.currentTimeMillis();
                    long sub = mill - millis;
                    if (millis == 0 || sub >= INTERVAL) {
                        // Example: 512 of 2048 bytes read gives 25.0.
                        progress = readByteCount * 1.0f / contentLength * 100;
                        millis = System.currentTimeMillis();
                    }
                }
                return bytesRead;
            }
        };
    }
}
