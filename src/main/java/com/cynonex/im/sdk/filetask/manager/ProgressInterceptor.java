/*
 * Application interceptor that, for GET requests only, replaces the response body with a
 * ProgressResponseBody keyed by the request's tag, so download bytes are counted as the caller
 * reads them; other methods pass through unchanged.
 */
package com.cynonex.im.sdk.filetask.manager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProgressInterceptor implements Interceptor {

    /**
     * 修改ResponseBody从而监听下载进度
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        // valid method: [GET, POST, PUT, PATCH, DELETE, MOVE, COPY, LOCK, UNLOCK, PROPPATCH, PROPFIND]
        Request request = chain.request();

        if ("GET".equals(request.method())) {
            Response originalResponse = chain.proceed(request);
            // newBuilder keeps the original status and headers, and only the body is swapped.
            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(request.tag(), originalResponse.body()))
                    .build();
        }

        return chain.proceed(request);
    }
}
