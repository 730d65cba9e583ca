/*
 * Opens an HTTP request for an ExoPlayer DataSpec, turning the spec's position and length into a
 * Range header. It streams the response body while counting bytes against the expected length. The
 * player must call open before read, and close afterwards, which releases the response. The
 * Factory gives each player its own source, and all of them share one OkHttpClient.
 */
package com.cynonex.wave.ucm.common.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ExoPlayer data source that loads media over OkHttp. A non-2xx answer is raised as a
 * {@link ServerResponseException} carrying the error body.
 */
public class OkHttpDataSource extends BaseDataSource {

    private final OkHttpClient mClient;
    private Response mResponse;
    private InputStream mInputStream;
    private boolean mOpened;
    private long mBytesToRead;
    private long mBytesRead;

    public OkHttpDataSource(OkHttpClient client) {
        // The true flag marks this source as a network source for the base class's transfer
        // listeners.
        super(true);
        mClient = client;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // The count is reset because one instance can be opened again after close.
        mBytesRead = 0;
        transferInitializing(dataSpec);
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // Position 100 with length 50 gives "bytes=100-149". Position 100 with no length gives the
        // open-ended "bytes=100-". Position 0 with no length sends no Range header.
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            builder.header("Range", range);
        }
        RequestBody body = null;
        if (dataSpec.httpBody != null) {
            body = RequestBody.create(null, dataSpec.httpBody);
        } else if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
            body = RequestBody.create(null, new byte[0]);
        }
        builder.method(dataSpec.getHttpMethodString(), body);

        mResponse = mClient.newCall(builder.build()).execute();
        ResponseBody responseBody = mResponse.body();
        if (!mResponse.isSuccessful() || responseBody == null) {
            // The error body is read into a string before the response is closed, since it can't
            // be read afterwards.
            String json = responseBody != null ? responseBody.string() : "";
            closeResponse();
            throw new ServerResponseException(json);
        }
        mInputStream = responseBody.byteStream();

        // A 200 answer to a ranged request carries the whole resource, so the head is skipped.
        long skip = mResponse.code() == 200 ? dataSpec.position : 0;
        if (dataSpec.length != C.LENGTH_UNSET) {
            mBytesToRead = dataSpec.length;
        } else {
            long contentLength = responseBody.contentLength();
            // A content length of -1 means unknown, and the length stays unset. A 1000-byte body
            // with 100 bytes to skip gives 900.
            mBytesToRead = contentLength != -1 ? contentLength - skip : C.LENGTH_UNSET;
        }
        mOpened = true;
        transferStarted(dataSpec);

        // The skipped head is reported through bytesTransferred but is not added to mBytesRead, so
        // the read limit counts only bytes after the requested position.
        byte[] skipBuffer = new byte[4096];
        while (skip > 0) {
            int read = mInputStream.read(skipBuffer, 0, (int) Math.min(skip, skipBuffer.length));
            if (read == -1) {
                throw new EOFException();
            }
            skip -= read;
            bytesTransferred(read);
        }
        return mBytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (mBytesToRead != C.LENGTH_UNSET) {
            long remaining = mBytesToRead - mBytesRead;
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // With 10 bytes left and a request for 4096, only 10 are asked of the stream. Once 0
            // remain, end of input is returned without touching the stream.
            length = (int) Math.min(length, remaining);
        }
        int read = mInputStream.read(buffer, offset, length);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        mBytesRead += read;
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        // Gives the URL of the request that produced the response, which can differ from the
        // spec's URI if the client followed a redirect.
        return mResponse == null ? null : Uri.parse(mResponse.request().url().toString());
    }

    @Override
    public void close() {
        // transferEnded is reported only once, and only for a source that reached transferStarted.
        // A failed open that never set mOpened skips it.
        if (mOpened) {
            mOpened = false;
            transferEnded();
        }
        closeResponse();
    }

    private void closeResponse() {
        if (mResponse != null) {
            mResponse.close();
            mResponse = null;
        }
        mInputStream = null;
    }

    public static class Factory implements DataSource.Factory {

        private final OkHttpClient mClient;

        public Factory(OkHttpClient client) {
            mClient = client;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(mClient);
        }
    }
}
