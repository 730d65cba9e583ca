/*
 * OkHttp interceptor that lets the call proceed, then swaps the response body for a
 * FileResponseBody tagged with this interceptor's account and tid, so reads of the body are
 * counted.
 */
package com.cynonex.im.sdk.fileload.upload.utils;

import com.cynonex.im.sdk.fileload.bean.FileResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * describe：拦截监听
 */

public class OnProgressInterceptor implements Interceptor {
    private int account;
    private long tid;

    public OnProgressInterceptor(int account, long tid) {
        this.account = account;
        this.tid = tid;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        //拿到我们的请求
        Request request = chain.request();
        //开始请求，获取响应
        Response response = chain.proceed(request);
        //把原始的body给自己定义的body
        ResponseBody body = response.body();
        //重新赋值给ResponseBody
        FileResponseBody responseBody = new FileResponseBody(account, tid, body);
        // newBuilder keeps the status, headers and other fields; only the body changes.
        return response.newBuilder().body(responseBody).build();
    }
}
