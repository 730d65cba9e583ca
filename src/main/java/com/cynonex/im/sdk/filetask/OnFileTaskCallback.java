/*
 * Adapts an OkHttp callback into two overridable hooks, onResponse(String) and
 * onFailed(Exception). On the network thread, onResponse reads the body into result, decides
 * between SUCCESS and FAILED, and posts that code to mHandler; handleMessage then runs the
 * matching hook on the handler's thread. The result and exception fields carry data across that
 * thread switch, and each new response overwrites them.
 */
package com.cynonex.im.sdk.filetask;

import android.os.Handler;
import android.os.Message;

import com.cynonex.im.sdk.common.IMLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 回调通过Handler切换到创建该对象的线程处理
 */
public class OnFileTaskCallback implements Callback, android.os.Handler.Callback {
    public static final String TAG = "OnFileTaskCallback";

    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    /**
     * Built on the constructing thread's Looper; constructing on a thread without a Looper throws,
     * because Handler needs one.
     */
    Handler mHandler = new Handler(this);
    String result;
    Exception exception;

    @Override
    public final void onFailure(Call call, IOException e) {
        IMLog.d(TAG, "onFailure");
        this.exception = e;
        mHandler.sendEmptyMessage(FAILED);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        IMLog.d(TAG, "onResponse: "+ response.isSuccessful());
        // Cleared first so a failure left from an earlier call isn't reported for this one;
        // response() may set it again on a read error.
        exception = null;
        try {
            result = response(response);
        } finally {
            response.close();
        }

        // A body read error wins over the HTTP status; a non-2xx response becomes an Exception
        // whose message is its body, so a 404 with body "not found" reaches onFailed with that
        // text.
        if (exception != null) {
            mHandler.sendEmptyMessage(FAILED);
        } else if (response.isSuccessful()) {
            mHandler.sendEmptyMessage(SUCCESS);
        } else {
            this.exception = new Exception(result);
            mHandler.sendEmptyMessage(FAILED);
        }
    }

    /**
     * Runs on the handler thread for 2xx responses with the decoded body; the default does
     * nothing, so subclasses override it.
     */
    public void onResponse(String result) {
    }

    /**
     * Runs on the handler thread with the network IOException, a body read error, or an Exception
     * wrapping a non-2xx body.
     */
    public void onFailed(Exception exception) {
    }

    /**
     * Returns an empty string for bodies with a Content-Encoding other than identity and for a
     * declared length of 0; an unknown length (-1) is still read in full and decoded with the
     * Content-Type charset, or UTF-8 when none is given or it is unsupported.
     */
    private String response(Response response) {
        ResponseBody responseBody = response.body();
        String responseBodyString = "";
        long contentLength = responseBody.contentLength();
        if (!bodyEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            try {
                // A failed read is kept as the exception, so the call is reported as failed.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
            } catch (IOException e) {
                e.printStackTrace();
                this.exception = e;
            }
            Buffer buffer = source.buffer();

            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(charset);
                } catch (UnsupportedCharsetException e) {
                    IMLog.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }

            if (contentLength != 0) {
                // Reads from a clone so the source's own buffer is left unread.
                responseBodyString = buffer.clone().readString(charset);
            }
        }

        return responseBodyString;
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // No header, or identity, means the bytes are not compressed and can be read as text.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == SUCCESS) {
            onResponse(result);
        } else if (msg.what == FAILED) {
            onFailed(exception);
        }

        // Returning true marks every message as handled by this callback.
        return true;
    }
}
