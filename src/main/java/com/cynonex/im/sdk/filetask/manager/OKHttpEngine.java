/*
 * Lazily creates one shared OkHttp client, with 30-second timeouts, a ProgressInterceptor and an
 * SSL socket factory built from the platform's default trust managers, and issues upload and post
 * calls through it. Callers register an IFileProgressListener under a tag and pass the same tag
 * with the request; ProgressBuffer later looks that listener up in the shared map by tag while
 * bytes stream. The request tag also lets cancelCalls find queued and running calls. The overload
 * of postRequest that takes a timeout builds its own client but reuses the shared dispatcher, so
 * its calls are still reachable by cancelCalls.
 */
package com.cynonex.im.sdk.filetask.manager;

import android.net.SSLCertificateSocketFactory;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.filetask.listener.IFileProgressListener;
import com.cynonex.im.sdk.filetask.manager.httplogger.HttpLogger;
import com.cynonex.im.sdk.filetask.manager.httplogger.HttpLoggingInterceptor;
import com.cynonex.im.sdk.filetask.util.RequestBodyUtils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OKHttpEngine {
    private static final String TAG = OKHttpEngine.class.getSimpleName();
    /**
     * Milliseconds; used for the connect, read and write timeouts of the shared client.
     */
    public static final int TIME_OUT = 30000;

    /**
     * Set once in the constructor and never replaced, so every getClient caller shares the same
     * dispatcher and connection pool.
     */
    private OkHttpClient mClient;
    /**
     * A synchronized HashMap; the progress buffers read it from network threads.
     */
    private final Map<Object, IFileProgressListener> mProgressListeners = Collections.synchronizedMap(new HashMap<Object, IFileProgressListener>());

    private OKHttpEngine() {
        initClient();
    }

    /**
     * Holder idiom: INSTANCE is created on the first call to newInstance, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final OKHttpEngine INSTANCE = new OKHttpEngine();
    }

    /**
     * Despite the name, returns the one shared engine rather than a new object.
     */
    public static OKHttpEngine newInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        //Level.BODY可显示error body
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        List<Protocol> clientProtocols = new ArrayList<>();
        clientProtocols.add(Protocol.HTTP_1_1);
        clientProtocols.add(Protocol.SPDY_3);
        // Protocols are limited to HTTP/1.1 and SPDY/3; the ProgressInterceptor wraps GET response
        // bodies for download progress.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new ProgressInterceptor())
                .sslSocketFactory(buildSSLSocketFactory(), trustManager())
                .hostnameVerifier(buildHostnameVerifier())
                .protocols(clientProtocols)
                .build();
    }

    private HostnameVerifier buildHostnameVerifier() {
        // Returns the default HttpsURLConnection verifier unchanged.
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * Builds an SSL context with no client keys, the default trust managers and a fresh
     * SecureRandom; if the context can't be created, falls back to Android's
     * SSLCertificateSocketFactory with a 60000 ms handshake timeout.
     */
    private SSLSocketFactory buildSSLSocketFactory() {
        try {
            // 通过SSLContext获取SSLSocketFactory对象
            SSLContext mSSL = SSLContext.getInstance("SSL");
            mSSL.init(null, trustAllCerts(), new SecureRandom());
            return mSSL.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return new SSLCertificateSocketFactory(60000);
    }

    /**
     * The trust manager the factory was built with; OkHttp needs it beside the factory where it
     * can't read it from the factory (any JVM other than Android's).
     */
    private X509TrustManager trustManager() {
        // Takes managers[0] only when it is an X509TrustManager; otherwise returns null.
        TrustManager[] managers = trustAllCerts();
        return managers != null && managers.length > 0 && managers[0] instanceof X509TrustManager
                ? (X509TrustManager) managers[0] : null;
    }

    /**
     * Returns the default-algorithm trust managers over the platform's default trust store, which
     * a null KeyStore selects, or null if the factory can't be created or initialized.
     */
    private TrustManager[] trustAllCerts() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Returns the field itself, not a copy; ProgressBuffer reads listeners from it by tag.
     */
    public Map<Object, IFileProgressListener> getProgressListeners() {
        return mProgressListeners;
    }

    /**
     * A null listener is ignored and a repeated tag replaces the earlier listener; a null tag is
     * accepted as a key, but ProgressBuffer never looks one up. Returns this for chaining.
     */
    public OKHttpEngine addProgressListener(Object tag, IFileProgressListener listener) {
        IMLog.i(TAG,"addProgressListener: "+tag);
        if (listener != null) {
            mProgressListeners.put(tag, listener);
        }
        return this;
    }

    /**
     * No tag is set on this request, so cancelCalls can't match it.
     */
    public Call uploadRequest(String url, List<String> files) {
        IMLog.i(TAG,"uploadRequest: ");
        return getClient().newCall(new Request.Builder().url(url).post(RequestBodyUtils.getUploadBody(null, files)).build());
    }

    /**
     * @param tag   存储实例Object,期望不重复，见{@link  IFileProgressListener})
     * @param files 上传文件路径
     * @return 返回Call实例
     */
    public Call uploadRequest(String url, List<String> files, Object tag) {
        IMLog.i(TAG,"uploadRequest: "+tag);
        // The same tag is passed to the body builder and set on the request; the request tag is
        // what cancelCalls matches.
        return getClient().newCall(new Request.Builder().url(url).post(RequestBodyUtils.getUploadBody(tag, files)).tag(tag).build());
    }

    /**
     * 取消正在的请求
     *
     * @param tag 标签
     */
    public void cancelCalls(Object tag) {
        IMLog.i(TAG,"cancelCalls: "+tag);
        // Returning early avoids calling equals on a null tag.
        if (tag == null) {
            return;
        }

        // Queued calls have not started and running ones are in flight; both lists are checked so
        // a matching call is cancelled at either stage, matched by equals on the request tag.
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Uses the shared client and its 30-second timeouts; the body is sent exactly as given.
     */
    public Call postRequest(String url, RequestBody body, Object tag) {
        IMLog.i(TAG,"uploadRequest: ");
        return getClient().newCall(new Request.Builder().url(url).post(body).tag(tag).build());
    }

    /**
     * 使用指定超时时间的独立客户端发送post请求
     */
    public Call postRequest(String url, RequestBody body, Object tag, long outTime) {
        // Builds a new client on every call; reusing mClient's dispatcher keeps these calls under
        // the same concurrency limits and visible to cancelCalls.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        //Level.BODY可显示error body
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        List<Protocol> clientProtocols = new ArrayList<>();
        clientProtocols.add(Protocol.HTTP_1_1);
        clientProtocols.add(Protocol.SPDY_3);
        // outTime is in milliseconds and replaces all three timeouts, e.g. 5000 gives 5 seconds
        // each for connect, read and write.
        OkHttpClient client = new OkHttpClient.Builder()
                .dispatcher(mClient.dispatcher())
                .connectTimeout(outTime, TimeUnit.MILLISECONDS)
                .readTimeout(outTime, TimeUnit.MILLISECONDS)
                .writeTimeout(outTime, TimeUnit.MILLISECONDS)
                .addInterceptor(new ProgressInterceptor())
                .sslSocketFactory(buildSSLSocketFactory(), trustManager())
                .hostnameVerifier(buildHostnameVerifier())
                .protocols(clientProtocols)
                .build();
        IMLog.i(TAG,"uploadRequest: ");
        return client.newCall(new Request.Builder().url(url).post(body).tag(tag).build());
    }


}
