/*
 * Uploads and downloads chat file attachments over one shared OkHttp client and reports every
 * outcome to IMListenerManage. Uploads start in sendFile, which uses the FileParameter stored
 * under a tid in IMSDK's file-param map and posts a multipart body. The callback parses the JSON
 * reply and, for account 0, updates the file row in the database. Downloads start in downloadFile,
 * which streams the body through saveDownloadFile into a temp folder and then renames it into the
 * final folder. Results pass through the static handler on the main looper, keyed by the CODE_*
 * values. Cancellation finds calls by their request tag, which uploads and downloads set to their
 * token.
 */
package com.cynonex.im.sdk.fileload.upload.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.db.DaoManage;
import com.cynonex.im.sdk.db.IMFileDao;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.entity.FileDownloadTokenResponse;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FileUploadResponse;
import com.cynonex.im.sdk.entity.FileUploadTokenResponse;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.entity.IMRequestEntity;
import com.cynonex.im.sdk.fileload.bean.FileRequestBody;
import com.cynonex.im.sdk.fileload.download.DownloadHelper;
import com.cynonex.im.sdk.fileload.listener.OnProgressListener;
import com.cynonex.im.sdk.fileload.listener.ProgressListener;
import com.cynonex.im.sdk.fileload.listener.impl.UIProgressListener;
import com.cynonex.im.sdk.fileload.util.FileMD5Utils;
import com.cynonex.im.sdk.manager.MessageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class OKHttpUtils {

    private static final String TAG = OKHttpUtils.class.getSimpleName();

    /**
     * Created lazily by getOkHttpClientInstance. The cancel methods read this field directly, so
     * they only find calls that were made through that shared instance.
     */
    private static OkHttpClient client = null;

    /**
     * Compared with the api version passed to sendFile and downloadFile. At this value or above,
     * the URLs carry the extra session, name and file query parameters.
     */
    public static final double API_VERSION = 0.9;

    /**
     * These four codes are the Message.what values that the handler dispatches on.
     */
    public static final int CODE_SUCCESS = 0;

    public static final int CODE_FAILED = 1;

    public static final int CODE_PROGRESS = 2;

    public static final int CODE_CANCEL = 3;

    /**
     * Reason codes that travel as arg2 of a CODE_CANCEL message into onCancelFile.
     */
    public static final int CANCEL_ACTION_UPLOAD = 50001;

    public static final int CANCEL_ACTION_DOWNLOAD = 50002;

    public static final int CANCEL_ACTION_FAIL = 50003;

    /**
     * In seconds. It is only read when the client is built, so changing it after the first
     * getOkHttpClientInstance call does not affect the shared client.
     */
    public static int TIMEOUT_TIME = 5;

    /**
     * Synchronized so that concurrent first callers build a single client instead of racing to
     * assign the field.
     */
    public static synchronized OkHttpClient getOkHttpClientInstance() {
        if (client == null) {
            client = getUnsafeOkHttpClient();
        }
        return client;
    }

    /**
     * Falls back to application/octet-stream for an empty input, an empty extension, an unknown
     * extension or any exception.
     */
    public static String getMimeType(String url) {
        String type = "application/octet-stream";
        try {
            if (TextUtils.isEmpty(url)) {
                return type;
            }

            // Takes the text after the last dot. For "report.pdf" that is "pdf". For "a." the
            // index is 2, which equals the length, so the result is empty and the default is used.
            // For "README" with no dot the index is 0, and the whole name is looked up.
            String extension =
                    url.substring(Math.min(url.lastIndexOf(".") + 1, url.length()));
            if (TextUtils.isEmpty(extension)) {
                return type;
            }

            extension = extension.trim();
            // MimeTypeMap returns null for an extension it does not know. isEmpty treats that null
            // as empty, so the default applies.
            String contentType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (TextUtils.isEmpty(contentType)) {
                contentType = type;
            }

            IMLog.i(TAG, "extension: " + extension + ", contentType: " + contentType);
            type = contentType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Tags the request so that cancelCallsWithTag or cancelCallsWithDb can find it later. sendFile
     * passes the upload token as the tag.
     */
    private static Request getRequest(String url, List<String> paths, int account,
            long tid, long sessionId, String tag) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(getRequestBody(paths, tid, sessionId, account)).tag(tag);
        return builder.build();
    }

    /**
     * Sets no tag. The multipart body is wrapped once more by ProgressHelper, so progress reaches
     * both the caller's listener and the static progressListener used inside getRequestBody.
     */
    private static Request getRequest(String url, List<String> paths, int account,
            long tid, long sessionId, ProgressListener progressListener)
            throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(ProgressHelper.addProgressRequestListener(
                getRequestBody(paths, tid, sessionId, account), progressListener));
        return builder.build();
    }

    /**
     * Form-encoded POST tagged with its own URL, so cancelling by that URL string matches it.
     */
    private static Request getRequest(String url, HashMap<String, String> mapParam) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(getRequestBody(mapParam)).tag(url);
        return builder.build();
    }

    /**
     * Multipart POST that mixes form fields and file parts, tagged by the caller.
     */
    private static Request getRequest(String url, HashMap<String, String> mapParam,
            List<String> paths, String tag) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).post(getRequestBody(mapParam, paths)).tag(tag);
        return builder.build();
    }

    /**
     * No body is set, so the builder's default GET method applies. The request is tagged with its
     * URL.
     */
    private static Request getRequest(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).tag(url);
        return builder.build();
    }

    /**
     * Each map entry becomes one url-encoded form field. An empty map gives an empty form body.
     */
    private static RequestBody getRequestBody(HashMap<String, String> mapParams) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : mapParams.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * OkHttp's MultipartBody.Builder.build throws IllegalStateException when no parts were added,
     * so an empty map together with an empty file list fails here.
     */
    private static RequestBody getRequestBody(HashMap<String, String> mapParams,
            List<String> file) {
        MultipartBody.Builder bulider = new MultipartBody.Builder();
        for (Map.Entry<String, String> entry : mapParams.entrySet()) {
            bulider.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (int i = 0; i != file.size(); ++i) {
            File f = new File(file.get(i));
            String p = getMimeType(f.getName());
            MediaType mediaType = MediaType.parse(p);
            RequestBody body = RequestBody.create(mediaType, f);
            // Every file part uses the form field name "image", whatever its MIME type. The part's
            // file name is the file's own name.
            bulider.addFormDataPart("image", f.getName(), body);
        }

        return bulider.build();
    }

    /**
     * Builds one part per path and throws like the overload above when paths is empty. The file is
     * not read here: RequestBody.create(MediaType, File) streams it when the request is written.
     */
    private static RequestBody getRequestBody(List<String> paths, long tid,
            long sessionId, int account) {
        MultipartBody.Builder bulider = new MultipartBody.Builder();
        for (int i = 0; i != paths.size(); ++i) {
            File f = new File(paths.get(i));
            MediaType mediaType = MediaType.parse(getMimeType(f.getName()));
            RequestBody body = RequestBody.create(mediaType, f);
            // FileRequestBody gets account, tid and sessionId together with the static
            // progressListener, so upload progress is posted as CODE_PROGRESS messages that carry
            // these ids.
            FileRequestBody requestBody =
                    new FileRequestBody(account, tid, sessionId, body, progressListener);
            bulider.addFormDataPart("image", f.getName(), requestBody);
        }
        return bulider.build();
    }

    /**
     * Runs asynchronously: cb is called on an OkHttp worker thread, not on the main thread.
     */
    public static void doPostRequest(String url, List<String> listpath, long tid,
            long sessionId, int accout, ProgressListener progressListener, Callback cb)
            throws IOException {
        getOkHttpClientInstance().newCall(
                getRequest(url, listpath, accout, tid, sessionId, progressListener))
                .enqueue(cb);
    }

    /**
     * The token becomes the request tag. This is the overload sendFile uses, so an upload can be
     * cancelled by its token.
     */
    public static void doPostRequest(String url, List<String> listpath, String token,
            long tid, long sessionId, int accout, Callback cb) throws IOException {
        getOkHttpClientInstance().newCall(
                getRequest(url, listpath, accout, tid, sessionId, token)).enqueue(cb);
    }

    /**
     * Asynchronous form POST through the shared client.
     */
    public static void doPostRequest(String url, HashMap<String, String> params,
            Callback cb) {
        getOkHttpClientInstance().newCall(getRequest(url, params)).enqueue(cb);
    }

    /**
     * Asynchronous multipart POST through the shared client, tagged with tag.
     */
    public static void doPostRequest(String url, HashMap<String, String> params,
            List<String> paths, String tag, Callback cb) {
        getOkHttpClientInstance().newCall(getRequest(url, params, paths, tag))
                .enqueue(cb);
    }

    /**
     * Returns null for a null or non-2xx response. ResponseBody.string reads the whole body and
     * closes it.
     */
    public static String getString(Response response) throws IOException {
        if ((response != null) && response.isSuccessful()) {
            return response.body().string();
        }
        return null;
    }

    /**
     * Reads the full body into memory. Returns null for a null response, a non-2xx status or a
     * missing body.
     */
    public static byte[] getBytesFromResponse(Response response) throws IOException {

        if ((response != null) && response.isSuccessful()) {

            ResponseBody body = response.body();
            if (body != null) {
                return body.bytes();
            }
        }

        return null;
    }

    /**
     * The stream stays open; the caller must close it, as saveDownloadFile does in its finally
     * block.
     */
    public static InputStream getInputStreamFromResponse(Response response)
            throws IOException {

        if ((response != null) && response.isSuccessful()) {

            ResponseBody body = response.body();
            if (body != null) {
                return body.byteStream();
            }
        }

        return null;
    }

    /**
     * Cancels every queued or running call whose tag equals the given object, using equals. In
     * OkHttp, a cancelled enqueued call reports onFailure to its callback. Returns at once when no
     * client has been built yet.
     */
    public static void cancelCallsWithTag(Object tag) {
        if (tag == null || client == null) {
            return;
        }
        // Locks on the dispatcher's Class object. cancelCallsWithDb takes the same lock, so the
        // two cancel paths do not interleave.
        synchronized (client.dispatcher().getClass()) {
            for (Call call : client.dispatcher().queuedCalls()) {

                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : client.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Looks up the file row, cancels the calls tagged with its download tag, deletes the row and
     * posts CODE_CANCEL with the given reason. Without a row or a tag, it calls onCancelFile
     * directly on the caller's thread with CANCEL_ACTION_FAIL.
     */
    public static void cancelCallsWithDb(int account, int fileId, long sessionId,
            long tid, int reason, Context context) {
        IMSDK.instance(context).getFileParams();
        IMFileDao mFileDao = DaoManage.getInstance(context).getDaoSession()
                .getIMFileDao();
        // Tries the lookup by server fileId first. Rows saved before the upload finishes have
        // fileId -1, so it then falls back to the lookup by session and tid.
        IMFile file =
                IMDBCommon.getDBFileFromFileId(fileId, sessionId, tid, mFileDao);
        if (file == null) {
            file = IMDBCommon.getDBFileFromTid(sessionId, tid, mFileDao);
        }

        // Only a row that has a download tag can be matched to a call. The tag is the token that
        // was set as the request tag.
        if (file != null && null != file.getDownLoadTag()) {
            synchronized (client.dispatcher().getClass()) {
                for (Call call : client.dispatcher().queuedCalls()) {
                    IMLog.i(TAG, "onCancelFile  Tag = " + file.getDownLoadTag());
                    if (file.getDownLoadTag().equals(call.request().tag())) {
                        call.cancel();
                    }
                }

                for (Call call : client.dispatcher().runningCalls()) {
                    IMLog.i(TAG, "onCancelFile  Tag = " + file.getDownLoadTag());
                    if (file.getDownLoadTag().equals(call.request().tag())) {
                        call.cancel();
                    }
                }

                // The row is deleted while the dispatcher lock is still held, and only after the
                // matching calls were cancelled.
                mFileDao.delete(file);
                IMLog.d(TAG, "onCancelFile  Tid = " + file.getTid());
                sendMessageCancel(CODE_CANCEL, account, file, reason);
            }
        } else {
            IMLog.i(TAG, "IMListenerManage.instance().onCancelFile    " + file);
            // The file passed here may be null when neither lookup found a row.
            IMListenerManage.instance().onCancelFile(account, CANCEL_ACTION_FAIL, file);
        }
    }

    /**
     * Streams a successful download response into a temp file, then moves it into the download
     * folder and posts CODE_SUCCESS or CODE_FAILED. For account 0 the database row is written
     * before and after the copy.
     */
    public static void saveDownloadFile(int accout, Response response, IMFile imfile,
            Context context) {
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        try {
            String fileName = imfile.getFileName();
            // The temp file and the target file share fileName, so the rename below keeps the name
            // while changing the folder.
            File file = new File(getTempFile(context), fileName);

            is = OKHttpUtils.getInputStreamFromResponse(response);
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(file.getAbsolutePath());

            // OkHttp reports -1 when the length is unknown, for example with chunked transfer, and
            // that value is stored as the size.
            imfile.setSize(response.body().contentLength());
            imfile.setDownloadStatus(44);
            IMLog.d(TAG, "before write file data  save Tid = " + imfile.getTid()
                    + "--------------message tid为：" + imfile.getFileMessageTid()
                    + "-----fileId==" + imfile.getFileId());
            // Only account 0 persists file rows; other accounts are reported through the handler
            // alone.
            if (accout == 0) {
                IMSDK.instance(context).saveIMFile(imfile);
            }

            int bytesread = 0;
            // Copies in 10240-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024 * 10];
            while ((bytesread = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesread);
            }

            fos.flush();
            IMLog.d(TAG, "save Tid = " + imfile.getTid() + "--------------message tid为："
                    + imfile.getFileMessageTid());

            // Both folders sit under the external cache directory, so the rename stays on one
            // volume. A file appears in the target folder only after it was fully written.
            File targetFile = new File(getTargetFile(context), fileName);
            long time = System.currentTimeMillis();
            boolean renameTo = file.renameTo(targetFile);
            IMLog.d(TAG, "rename file " + renameTo + ", use time: "
                    + (System.currentTimeMillis() - time) + " ms");

            // On success the stored path becomes the target file. On a failed rename the path
            // stays as set by the caller.
            if (renameTo) {
                imfile.setDownloadStatus(46);
                imfile.setFilePath(targetFile.getAbsolutePath());
                sendMessageToUpdate(CODE_SUCCESS, accout, imfile);
            } else {
                sendMessageToUpdate(CODE_FAILED, accout, imfile);
            }
            // Runs after either outcome, so the row gets status 46 and its new path only when the
            // rename succeeded.
            if (accout == 0) {
                IMSDK.instance(context).updateIMFile(imfile);
            }
        } catch (SocketException e) {
            // A SocketException is reported as a cancellation with CANCEL_ACTION_DOWNLOAD. Every
            // other exception is reported as CODE_FAILED.
            e.printStackTrace();
            sendMessageCancel(CODE_CANCEL, accout, imfile, CANCEL_ACTION_DOWNLOAD);

        } catch (Exception e) {
            sendMessageToUpdate(CODE_FAILED, accout, imfile);
            e.printStackTrace();
        } finally {
            // Each stream is closed if it was opened. An error while closing is only logged, so
            // the result that was already posted is not changed.
            try {
                if (fos != null) fos.close();
                if (bis != null) bis.close();
                if (is != null) is.close();
            } catch (Exception e) {
                IMLog.e(TAG, "close stream exception: " + e.toString());
            }
        }
    }

    /**
     * Creates the "temp" folder under the external cache directory on demand. A failed mkdirs is
     * only logged.
     */
    private static File getTempFile(Context context) {
        File file = new File(context.getExternalCacheDir(), "temp");
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            IMLog.d(TAG, "mkdir temp folder " + mkdirs);
        }
        return file;
    }

    /**
     * Same as getTempFile, but for the folder that holds finished downloads.
     */
    private static File getTargetFile(Context context) {
        File file = new File(context.getExternalCacheDir(), "GSdownload");
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            IMLog.d(TAG, "mkdir temp folder " + mkdirs);
        }
        return file;
    }

    /**
     * Deletes only the entries directly inside the temp folder. The folder itself stays, and
     * File.delete does not remove non-empty subfolders.
     */
    public static void clearTempFile(Context context) {
        File file = new File(context.getExternalCacheDir(), "temp");
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Message.obtain reuses a pooled Message bound to the main-looper handler, so this can be
     * called from any thread. arg1 carries the account and obj the file.
     */
    public static void sendMessageToUpdate(int staus, int accout, IMFile imfile) {
        Message message = Message.obtain(handler);
        message.what = staus;
        message.arg1 = accout;
        message.obj = imfile;
        message.sendToTarget();
    }

    /**
     * Same as sendMessageToUpdate, but arg2 carries the percentage.
     */
    public static void sendMessageToUpdateProgress(int staus, int accout, IMFile imfile,
            int postion) {
        Message message = Message.obtain(handler);
        message.what = staus;
        message.arg1 = accout;
        message.arg2 = postion;
        message.obj = imfile;
        message.sendToTarget();
    }

    /**
     * Receives upload progress from FileRequestBody. It builds a fresh IMFile with only the
     * session id and the message tid, so listeners can match the progress to a message.
     */
    private static final OnProgressListener progressListener = new OnProgressListener() {
        @Override
        public void onProgress(int account, long fileMessgaeId, final float progress,
                long sessionId) {

            Log.i(TAG, "onProgress: " + progress + "%");
            IMFile imfile = new IMFile();
            imfile.setSessionId(sessionId);
            imfile.setFileMessageTid(fileMessgaeId);
            // The cast truncates, so 57.9 becomes 57. Any value of 100 or more is sent as exactly
            // 100, which the handler treats as done.
            if (progress < 100) {
                sendMessageToUpdateProgress(CODE_PROGRESS, account, imfile,
                        (int) progress);
            } else {
                IMLog.d(TAG, "OnProgressListener onProgress=" + 100);
                sendMessageToUpdateProgress(CODE_PROGRESS, account, imfile, 100);
            }
        }
    };

    /**
     * arg2 carries the cancel reason, one of the CANCEL_ACTION_* values.
     */
    public static void sendMessageCancel(int status, int accout, IMFile imfile, int msg) {
        Message message = Message.obtain(handler);
        message.what = status;
        message.arg1 = accout;
        message.arg2 = msg;
        message.obj = imfile;
        message.sendToTarget();
    }

    /**
     * Bound to the main looper, so every listener callback sent through messages runs on the UI
     * thread. CODE_SUCCESS and CODE_FAILED go to onDownloadFile for uploads as well as downloads.
     * Unknown codes are ignored.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CODE_SUCCESS) {
                IMFile imfile = (IMFile) msg.obj;
                IMListenerManage.instance().onDownloadFile(msg.arg1, true, imfile);
            } else if (msg.what == CODE_FAILED) {
                IMFile imfile = (IMFile) msg.obj;
                IMListenerManage.instance().onDownloadFile(msg.arg1, false, imfile);
            } else if (msg.what == CODE_CANCEL) {
                IMFile imfile = (IMFile) msg.obj;
                IMListenerManage.instance().onCancelFile(msg.arg1, msg.arg2, imfile);
            } else {
                // A position of exactly 100 is reported with done set to true. Any other value is
                // reported as still in progress.
                if (msg.what == CODE_PROGRESS) {
                    IMFile imfile = (IMFile) msg.obj;
                    int postion = msg.arg2;
                    if (postion == 100) {
                        IMListenerManage.instance()
                                .updateFileProgress(msg.arg1, true, imfile, 100);
                    } else {
                        IMListenerManage.instance()
                                .updateFileProgress(msg.arg1, false, imfile, postion);
                    }
                }
            }
        }
    };

    /**
     * Every connect, read and write timeout is TIMEOUT_TIME seconds. Any builder exception is
     * rethrown unchecked, so getOkHttpClientInstance leaves the field null and a later call tries
     * again.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(TIMEOUT_TIME, TimeUnit.SECONDS);
            builder.readTimeout(TIMEOUT_TIME, TimeUnit.SECONDS);
            builder.writeTimeout(TIMEOUT_TIME, TimeUnit.SECONDS);

            // Adds this interceptor to every call made through the shared client.
            builder.addInterceptor(new OnProgressInterceptor(0, 0L));
            // OkHttp's builder rejects a protocol list without HTTP_1_1, so that entry must stay.
            List<Protocol> protocols = new ArrayList<Protocol>();
            protocols.add(Protocol.HTTP_1_1);
            protocols.add(Protocol.SPDY_3);
            builder.protocols(protocols);
            OkHttpClient okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the body as text without consuming the source. It returns "" for an encoded body, an
     * I/O error while buffering or a declared length of 0.
     */
    public static String getResponseString(Response response) {
        IMLog.d(TAG, "  getResponseStringTime： %s" + System.currentTimeMillis());
        ResponseBody responseBody = response.body();
        String result = "";
        long contentLength = responseBody.contentLength();
        // Bodies with a Content-Encoding other than identity are not decoded here, and the result
        // stays "".
        if (!bodyEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            try {
                // Pulls the whole body into the source's buffer so that it can be read from the
                // copy below.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
            Charset charset = Charset.forName("UTF-8");
            Buffer buffer = source.buffer();
            // A charset parameter in Content-Type overrides UTF-8. For "application/json;
            // charset=ISO-8859-1", ISO-8859-1 is used. An unsupported name is logged, and the
            // UTF-8 default stays.
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(Charset.forName("UTF-8"));
                } catch (UnsupportedCharsetException e) {
                    IMLog.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }

            // Only an explicit length of 0 skips reading; an unknown length of -1 is still read.
            // The clone leaves the original buffer untouched, so the body can still be read or
            // closed afterwards.
            if (contentLength != 0) {
                result = buffer.clone().readString(charset);
            }
        }
        IMLog.d(TAG, result);
        return result;
    }

    /**
     * An absent header counts as not encoded. "identity" in any letter case also counts as not
     * encoded.
     */
    private static boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Handles the reply to an upload-token request: it builds the upload URL, posts the file and
     * reports the result. The FileParameter under the token's tid must already be in IMSDK's
     * file-param map. If it is missing, nothing is posted and no listener is told.
     */
    public static void sendFile(final Context context, final int account,
            FileUploadTokenResponse uploadFileToken, final double api_version) {
        // A non-zero error code from the token request goes straight to the failure report at the
        // end.
        if (uploadFileToken.getErrorCode() == 0) {
            final long tid = uploadFileToken.getTid();
            Map<Long, FileParameter> maps =
                    IMSDK.instance(context).getFileParams();
            if (maps.containsKey(tid)) {
                FileParameter fileParameter = maps.get(tid);
                final String path = fileParameter.getFilePath();
                final long sessionId = fileParameter.getSessionId();
                final File file = fileParameter.getFile();
                // For account 0 a row is saved before the upload, with fileId -1, status 44 and
                // the token as its tag. This lets cancelCallsWithDb find it by tid while the
                // upload is running.
                if (account == 0) {
                    saveFileDao(context, false, path, sessionId, fileParameter.getTid(),
                            file, -1, 44,
                            uploadFileToken.getToken(), fileParameter.getTid());
                }

                IMInfoEntity info =
                        MessageManager.instance(context).getInfo(account);
                // If the account's info is missing, a blank IMFile is reported as failed, and the
                // file param stays in the map.
                if (info == null) {
                    IMLog.e(TAG, "the account has removed");
                    sendMessageToUpdate(CODE_FAILED, account, new IMFile());
                    return;
                }

                String fileServer = "https://" + info.getHttpsAddr() + "/gsim/files/upload?";
                try {
                    // With api_version 0.9 or above, the URL carries name, session, md5, sender
                    // and type. Only fileName and fromName are URL-encoded. With 0.8 it carries
                    // just token and tid.
                    if (api_version >= API_VERSION) {
                        fileServer += "token=" + uploadFileToken.getToken() + "&tid=" + tid
                                + "&fileName=" + URLEncoder.encode(fileParameter.getFileName(),
                                "UTF-8") + "&sessionId="
                                + fileParameter.getSessionId() + "&md5Sum="
                                + fileParameter.getMd5() + "&fromName="
                                + URLEncoder.encode(fileParameter.getFromName(),
                                "UTF-8") + "&fileType=" + fileParameter.getFileType();
                    } else {
                        fileServer += "token=" + uploadFileToken.getToken() + "&tid=" + tid;
                    }
                } catch (UnsupportedEncodingException e) {
                    IMLog.e(TAG, e);
                }

                final String token = uploadFileToken.getToken();
                final FileParameter fileParameterMessage = fileParameter;
                // The final URL is stored on the shared FileParameter before the request is sent.
                fileParameter.setDoCancelUrl(fileServer);
                IMLog.i(TAG, "send file server: " + fileServer);
                final ArrayList<String> listpath = new ArrayList<String>();
                listpath.add(path);

                final String filePath = path;
                final long responseTid = tid;
                try {
                    // Posts with the token as the request tag. The callbacks run on an OkHttp
                    // worker thread and report through the handler.
                    OKHttpUtils.doPostRequest(fileServer, listpath,
                            uploadFileToken.getToken(), tid, sessionId, account,
                            new Callback() {
                                // A transport failure is reported with status 47, fileId -1 and
                                // the token followed by the tid as the tag. The file param is then
                                // dropped.
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    IMLog.d(TAG, "upload error", e.getMessage() + " call " + call.toString());
                                    e.printStackTrace();
                                    IMFile imfile = new IMFile();
                                    imfile.setFilePath(filePath);
                                    imfile.setSessionId(sessionId);
                                    imfile.setTid(tid);
                                    imfile.setDownloadStatus(47);
                                    // The tag here is the token with the tid appended, for example
                                    // "abc" and 12 give "abc12".
                                    imfile.setDownLoadTag(uploadFileToken.getToken()+tid);
                                    imfile.setFileId(-1);
                                    imfile.setFileMessageTid(fileParameterMessage.getTid());
                                    sendMessageToUpdate(CODE_FAILED, account, imfile);
                                    IMSDK.instance(context).getFileParams().remove(tid);
                                }

                                // A 2xx reply is parsed as FileUploadResponse. An "im" error code
                                // of 0 counts as success. Any exception while parsing is reported
                                // as a failure.
                                @Override
                                public void onResponse(Call call, Response response)
                                        throws IOException {
                                    if (response.isSuccessful()) {
                                        try {
                                            String resolveResponse =
                                                    getResponseString(response);
                                            IMLog.d(TAG,"resolveResponse= :" + resolveResponse);

                                            Gson gson = new Gson();
                                            FileUploadResponse fileUploadResponse =
                                                    gson.fromJson(resolveResponse,
                                                            FileUploadResponse.class);
                                            IMLog.d(TAG,"fileId= :" + fileUploadResponse.getIm().getFileId());
                                            // Success requires a parsed "im" object whose error
                                            // code is 0. Anything else goes to sendFailed.
                                            if (fileUploadResponse.getIm() != null
                                                    && fileUploadResponse.getIm().getErrorCode() == 0) {
                                                // Turns the account 0 row from the pre-upload save
                                                // into the final one, with the server's fileId and
                                                // status 46.
                                                if (account == 0) {
                                                    saveFileDao(context, true, filePath,
                                                            sessionId, tid, file,
                                                            fileUploadResponse.getIm().getFileId(),
                                                            46,
                                                            token,
                                                            fileParameterMessage.getTid());
                                                } else if (account == 1) {
                                                    // For account 1, no row is written. The parameter is
                                                    // kept in MessageManager.mConfFiles under the tid
                                                    // instead.
                                                    IMLog.i(TAG, "conference chat send file success");
                                                    MessageManager.instance(context).mConfFiles.put(responseTid,fileParameterMessage);
                                                }

                                                // The success report uses the upload tid as the file
                                                // message tid.
                                                IMFile imfile = new IMFile();
                                                imfile.setFilePath(filePath);
                                                imfile.setTid(tid);
                                                imfile.setSessionId(sessionId);
                                                imfile.setFileMessageTid(tid);

                                                sendMessageToUpdate(CODE_SUCCESS, account,
                                                        imfile);
                                            } else {
                                                // sendFailed reads the file param, so it must run
                                                // before the param is removed below. Otherwise the
                                                // report would carry -1 ids and an empty path.
                                                IMFile failed =
                                                        sendFailed(context, tid);
                                                sendMessageToUpdate(CODE_FAILED, account,
                                                        failed);
                                            }
                                        } catch (Exception e) {
                                            IMFile failed = sendFailed(context, tid);
                                            sendMessageToUpdate(CODE_FAILED, account,
                                                    failed);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        IMFile failed = sendFailed(context, tid);
                                        sendMessageToUpdate(CODE_FAILED, account, failed);
                                    }
                                    // Closes the body on every branch. getResponseString already
                                    // read it from a buffered copy.
                                    response.body().close();
                                    // Runs after every response branch, so a finished upload no
                                    // longer has an entry in the param map.
                                    IMSDK.instance(context).getFileParams().remove(tid);
                                }
                            });
                } catch (Exception e) {
                    // Covers exceptions thrown while building or enqueueing the request. It
                    // reports a failure in the same form as onFailure.
                    e.printStackTrace();
                    IMFile imfile = new IMFile();
                    imfile.setFilePath(filePath);
                    imfile.setSessionId(sessionId);
                    imfile.setTid(tid);
                    imfile.setDownloadStatus(47);
                    imfile.setDownLoadTag(uploadFileToken.getToken()+tid);
                    imfile.setFileId(-1);
                    imfile.setFileMessageTid(fileParameterMessage.getTid());
                    sendMessageToUpdate(CODE_FAILED, account, imfile);
                    IMSDK.instance(context).getFileParams().remove(tid);
                }
            }
        } else {
            // Token failure: sendFailed looks up the param under the token's tid to fill the
            // report.
            IMLog.i(TAG, "get file token failed " + uploadFileToken.getErrorCode());
            IMFile failed = sendFailed(context, uploadFileToken.getTid());
            sendMessageToUpdate(CODE_FAILED, account, failed);
        }
    }

    /**
     * Handles the reply to a download-token request. It builds the download URL, streams the file
     * with progress updates and saves it through saveDownloadFile. It does nothing if the tid has
     * no FileParameter or if the account info is missing.
     */
    public static void downloadFile(final Context context, final int accout,
            FileDownloadTokenResponse fileDownloadResponse, final double api_level) { // 获取token 成功
        if (fileDownloadResponse.getErrorCode() == 0) {
            Map<Long, FileParameter> maps =
                    IMSDK.instance(context).getFileParams();
            final long tid = fileDownloadResponse.getTid();
            if (maps.containsKey(tid)) {
                FileParameter fileParameter = maps.get(tid);
                String fileServer = "";
                IMInfoEntity info = MessageManager.instance(context).getInfo(accout);
                if (info == null) return;

                // With api_level 0.9 or above, the URL also carries session id, file id and
                // preview=0. Otherwise it carries only token and tid.
                if (api_level >= API_VERSION) {
                    fileServer = "https://" + info.getHttpsAddr()
                            + "/gsim/files/download" + "?token="
                            + fileDownloadResponse.getToken() + "&tid=" + tid
                            + "&sessionId=" + fileParameter.getSessionId()
                            + "&fileId=" + fileParameter.getFileId() + "&preview=0";
                } else {
                    fileServer = "https://" + info.getHttpsAddr()
                            + "/gsim/files/download" + "?token="
                            + fileDownloadResponse.getToken() + "&tid=" + tid;
                }
                try {
                    // Decodes percent escapes in the assembled URL and turns '+' into a space
                    // before the URL is parsed.
                    fileServer = URLDecoder.decode(fileServer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    IMLog.e(TAG, e);
                }
                Request.Builder builder = new Request.Builder();
                // Tags the request with the token. The same token is stored as the file's download
                // tag, so cancelCallsWithDb can match the two.
                builder.url(fileServer).tag(fileDownloadResponse.getToken());
                // The destination path from DownloadHelper replaces the path on the shared
                // FileParameter and is set on the reported IMFile. saveDownloadFile later switches
                // it to the moved file.
                File destDir = DownloadHelper.getInstance().getDir(context, fileParameter.getFilePath());
                final String destPath = destDir.getAbsolutePath();
                fileParameter.setFilePath(destPath);
                final IMFile imfile = new IMFile();
                imfile.setFilePath(destPath);
                imfile.setFileName(fileParameter.getFileName());
                imfile.setFileId(fileParameter.getFileId());
                imfile.setTid(tid);
                imfile.setSize(0);
                imfile.setFileMessageTid(fileParameter.getMsgSeq());
                imfile.setSessionId(fileParameter.getSessionId());
                // allow cancel by token
                imfile.setDownLoadTag(fileDownloadResponse.getToken()); // 作为删除文件的一个标识
                IMLog.i(TAG, "开始下载请求时存入的token====="
                        + "***"
                        + fileDownloadResponse.getTid());

                // ProgressHelper returns a client built from the shared one that reports read
                // progress. Those progress updates go to IMListenerManage directly, not through
                // the handler.
                OkHttpClient okHttpClient =
                        ProgressHelper.addProgressResponseListener(OKHttpUtils.getOkHttpClientInstance(),new UIProgressListener() {
                            @Override
                            public void onUIProgress(long bytesRead, long contentLength,
                                    boolean done) {
                                IMLog.i(TAG, "");
                                // A length of 0 gives no progress report, which avoids dividing by
                                // zero.
                                if (contentLength != 0) {
                                    if (bytesRead == contentLength || done) {
                                        IMListenerManage.instance()
                                                .updateFileProgress(accout, done, imfile,
                                                        100);
                                    } else {
                                        // For example, 2500 bytes read of 10000 gives
                                        // 2500*100/10000 = 25. The multiplication is done in long,
                                        // so large files do not overflow.
                                        final int progress =
                                                (int) (bytesRead * 100 / contentLength);
                                        IMLog.d(TAG, "onUIProgress===" + progress);
                                        IMListenerManage.instance()
                                                .updateFileProgress(accout, done, imfile,
                                                        progress);
                                    }
                                }
                            }
                        }, destPath);

                okHttpClient.newCall(builder
                        .build()).enqueue(new Callback() {
                    // A transport failure is saved with status 47 for account 0 and reported as
                    // CODE_FAILED.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        IMLog.i(TAG, "download error： " + e.getMessage());
                        imfile.setDownloadStatus(47);
                        if (accout == 0) {
                            IMSDK.instance(context).saveIMFile(imfile);
                        }
                        sendMessageToUpdate(CODE_FAILED, accout, imfile);
                    }

                    // Runs on an OkHttp worker thread, so saveDownloadFile writes to disk off the
                    // main thread.
                    @Override
                    public void onResponse(Call call, final Response response) {
                        IMLog.i("TAG", "server success");

                        // The body of a non-2xx reply is closed here, because saveDownloadFile is
                        // skipped.
                        if (!response.isSuccessful()) {
                            response.body().close();
                            sendMessageToUpdate(CODE_FAILED, accout, imfile);
                            return;
                        }
                        // saveDownloadFile reports its own success, failure or cancel, so no
                        // report is sent here.
                        saveDownloadFile(accout, response, imfile, context);
                        // Account 1 keeps the parameter in mConfFiles after the save, whatever its
                        // outcome.
                        if (accout == 1) {
                            MessageManager.instance(context).mConfFiles.put(fileParameter.getTid(),fileParameter);
                        }
                    }
                });
            }
        } else { // 获取token 不成功
            // The report is built from the param stored under the token's tid, if there is one.
            sendMessageToUpdate(CODE_FAILED, accout,
                    sendFailed(context, fileDownloadResponse.getTid()));
        }
    }

    /**
     * Builds a failure report from the stored file param. Without a param it returns tid -1,
     * session -1 and an empty path.
     */
    public static IMFile sendFailed(Context context, long tid) {
        FileParameter parameter = IMSDK.instance(context).getFileParams().get(tid);
        // The param's tid fills both the tid and the file message tid.
        long tid1 = parameter == null ? -1 : parameter.getTid();
        long sessionid = parameter == null ? -1 : parameter.getSessionId();
        String path = parameter == null ? "" : parameter.getFilePath();

        IMFile failed = new IMFile();
        failed.setFilePath(path);
        failed.setTid(tid1);
        failed.setSessionId(sessionid);
        failed.setFileMessageTid(tid1);
        return failed;
    }

    /**
     * Writes one file row from the local file: insert when isUpdate is false, update when it is
     * true. For account 0, sendFile calls it once before the upload and once after it succeeds.
     */
    private static void saveFileDao(Context context, boolean isUpdate, String filePath,
            long sessionid, long tid, File file, long fileId, int status, String token,
            long messageId) {
        IMFile imfile = new IMFile();
        imfile.setSessionId(sessionid);
        imfile.setTid(tid);
        imfile.setFilePath(filePath);
        // File.length returns 0 for a missing file, so size and download location are then 0.
        imfile.setSize(file.length());
        imfile.setFileName(file.getName());
        imfile.setFileId(fileId);
        imfile.setSenderId(0);
        imfile.setDownLoadLocation(file.length());
        imfile.setDownloadStatus(status);
        // The md5 comes from FileMD5Utils.getFileMD5, and the row keeps that value.
        String md5 = FileMD5Utils.getFileMD5(file);
        imfile.setMd5(md5);
        imfile.setDownLoadTag(token);
        imfile.setFileMessageTid(messageId);
        // Updating matches an existing row and logs whether the request was made. Inserting
        // returns nothing here.
        if (isUpdate) {
            IMLog.d(TAG, "fileId s= " + fileId);
            IMRequestEntity imRequestEntity =
                    IMSDK.instance(context).updateIMFile(imfile);
            IMLog.d(TAG, "imRequestEntity = " + imRequestEntity.isRequested);
        } else {
            IMSDK.instance(context).saveIMFile(imfile);
        }
    }
}
