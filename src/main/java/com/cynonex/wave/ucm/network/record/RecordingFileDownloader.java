/*
 * Downloads one recording file over OkHttp and reports progress, success and failure through
 * RecordingFileUiHandler. downloadFile opens the file if it is already stored locally. Otherwise
 * it puts the task on a shared running list, which stops the same task from starting twice. It
 * then builds a query URL from HttpManager's root address, session name and the task's record
 * name, and enqueues the request with the session cookie. The response goes to
 * onDownloadFileResponse on OkHttp's callback thread: a JSON body is treated as an error, and any
 * other body is streamed into a temp file that is then renamed into place. One shared instance is
 * reached through getInstance.
 */
package com.cynonex.wave.ucm.network.record;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMJSONHelper;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.entity.IMBaseEntity;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.listener.IFileProgressListener;
import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.cynonex.wave.ucm.model.RecordingFileTask;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.call.calls.RecordingFileModel;
import com.cynonex.wave.ucm.ui.chat.util.CloseableUtils;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RecordingFileDownloader {
    public static final String TAG = "RecordingFileDownloader";

    /**
     * The JVM initialises this holder once, on the first getInstance call, so INSTANCE is created
     * lazily without explicit locking.
     */
    private static class SingletonHolder {
        private static final RecordingFileDownloader INSTANCE = new RecordingFileDownloader();
    }

    private final RecordingFileUiHandler mHandler = new RecordingFileUiHandler();
    /**
     * CopyOnWriteArrayList lets the UI thread and OkHttp callback threads read and change the list
     * without external locks. Membership checks use RecordingFileTask.equals.
     */
    private final List<RecordingFileTask> mRunningList = new CopyOnWriteArrayList<>();

    private RecordingFileDownloader() {
    }

    public static RecordingFileDownloader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a probe task with only fileName and p2p set, so whether it matches a running task
     * depends on which fields RecordingFileTask.equals compares.
     */
    public boolean isRunning(boolean isP2p, RecordingFileModel data) {
        RecordingFileTask task = RecordingFileTask.newBuilder()
                                     .fileName(data.getFileName())
                                     .p2p(isP2p)
                                     .build();
        return mRunningList.contains(task);
    }

    public boolean isRunning(RecordingFileTask task) {
        return mRunningList.contains(task);
    }

    /**
     * The return value is the reverse of List.add. True means do not start: the task is null or
     * already listed. False means the task was just added. downloadFile stops early on true.
     */
    public boolean addToRunning(final RecordingFileTask task) {
        if (task == null) {
            return true;
        }
        if (mRunningList.contains(task)) {
            return true;
        }
        IMLog.i(TAG, "addToRunning: " + task);
        mRunningList.add(task);
        return false;
    }

    /**
     * Returns whether the task was in the list; it logs only when something was actually removed.
     */
    public boolean removeRunning(final RecordingFileTask task) {
        boolean remove = mRunningList.remove(task);
        if (remove) {
            IMLog.i(TAG, "removeRunning: " + task);
        }
        return remove;
    }

    public void downloadFile(final Context context, final RecordingFileTask task) {
        IMLog.i(TAG, "downloadFile: " + task);

        // If a file already exists at the download location, it is opened and no request is made,
        // so the task never enters the running list.
        File file = FileTaskHelper.getDownloadFile(context, task.getFileName());

        if (file.isFile()) {
            FileUtil.openFileNew(file.getAbsolutePath(), context);
            return;
        }

        if (addToRunning(task)) {
            return;
        }

        // Progress 0 is sent before the address check, so listeners see the task start; an empty
        // root address then sends a failure at once.
        mHandler.sendProgressMsg(task, 0);

        HttpManager instance = HttpManager.instance(context);
        String rootUrl = instance.getRootAddr(0);
        if (TextUtils.isEmpty(rootUrl)) {
            IMLog.e(TAG, "downloadFile: rootAddr is empty");
            mHandler.sendFailedMsg(task);
            return;
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(rootUrl)
                                         .newBuilder()
                                         .addQueryParameter("action", "downloadFile")
                                         .addQueryParameter("session_name", instance.getSessionName(0));
        String type;
        // For p2p, the whole record name goes in "data". Otherwise it is split on "/": the first
        // part becomes path_date and the second becomes data. For example, "dir/a.mp3" gives
        // path_date "dir" and data "a.mp3". A name without "/" sends only path_date, and parts
        // after a second "/" are not sent.
        if (task.isP2p()) {
            urlBuilder.addQueryParameter("data", task.getRecordName());
            type = "voice_recording";
        } else {
            type = task.isVideo() ? "conference_videoing" : "conference_recording";
            // Date/xxx.mp3
            String[] split = task.getRecordName().split("/");
            urlBuilder.addQueryParameter("path_date", split[0]);
            if (split.length > 1) {
                urlBuilder.addQueryParameter("data", split[1]);
            }
        }
        urlBuilder.addQueryParameter("type", type);

        // The same tag marks the HTTP request and keys the progress listener, which ties progress
        // callbacks to this task.
        String taskTag = task.getTaskTag();

        String cookie = instance.getCookie(0);
        OKHttpEngine.newInstance()
            .addProgressListener(taskTag, new IFileProgressListener() {
                @Override
                public void updateProgress(Object tag, int progress, boolean complete) {
                    // Uses != and not equals, so only a callback carrying this exact tag object
                    // passes; an equal but distinct String is ignored.
                    if (tag != taskTag) {
                        return;
                    }
                    mHandler.sendProgressMsg(task, progress);
                }
            })
            .getClient()
            .newCall(new Request.Builder().url(urlBuilder.build().toString())
                         .tag(taskTag)
                         .header("cookie", cookie)
                         .build())
            .enqueue(new Callback() {
                // Called when no HTTP response arrives, for example on a connection error; it
                // reports a plain failure.
                @Override
                public void onFailure(Call call, IOException e) {
                    IMLog.d(TAG, "downloadFile: onFailure: " +
                                 "tag: " + taskTag +
                                 ", error: " + e.getMessage() +
                                 ", task: " + task);
                    mHandler.sendFailedMsg(task);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    IMLog.i(TAG, "downloadFile: onResponse: " +
                                 "tag: " + taskTag +
                                 ", success: " + response.isSuccessful() +
                                 ", task: " + task);
                    onDownloadFileResponse(response, task, context);
                }
            });
    }

    /**
     * A non-2xx status is closed and reported with code -1. A JSON content type is read as an
     * error object, and its error code is reported, or 0 if it cannot be read. Any other body is
     * written to the temp path and renamed to the final file; success is sent only if the rename
     * works.
     */
    private void onDownloadFileResponse(Response response, RecordingFileTask task, Context context) {
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        InputStream is = null;
        if (!response.isSuccessful()) {
            response.close();
            mHandler.sendFailedMsg(task, -1, null);
            return;
        }

        ResponseBody body = response.body();
        String contentType = body.contentType().toString();
        IMLog.d(TAG, "onDownloadFileResponse: response type: " + contentType);

        // A JSON body means the server sent an error object in place of file bytes.
        // sendIgnoreProgressMsg goes out first, then a failure with the parsed code. The code
        // stays 0 if reading fails or there is no im object.
        if (contentType.contains("application/json")) {
            mHandler.sendIgnoreProgressMsg(task);
            int errorCode = 0;
            try {
                String string = body.string();
                IMLog.d(TAG, "onDownloadFileResponse: result: " + string);
                IMBaseEntity.Im im = IMJSONHelper.parseGson(string, IMBaseEntity.class)
                                         .getIm();
                if (im != null) {
                    errorCode = im.getErrorCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            mHandler.sendFailedMsg(task, errorCode, null);
            return;
        }

        is = body.byteStream();
        try {
            String fileKey = task.getFileName();
            // Bytes go to the temp path first, so a partial download never sits at the final
            // location that downloadFile checks with isFile.
            File tempFile = new File(task.getTempPath());

            if (is != null) {
                bis = new BufferedInputStream(is);
                fos = new FileOutputStream(tempFile.getAbsolutePath());
                // Read buffer of 1024 * 10 = 10240 bytes per read call.
                byte[] buffer = new byte[1024 * 10];
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();

                File downloadFile = FileTaskHelper.getDir(context, fileKey);

                IMLog.d(TAG, "onDownloadFileResponse: file: " + downloadFile);
                long time = System.currentTimeMillis();
                // renameTo returns false instead of throwing, for example when the target is on
                // another file system; false falls through to the failure message below.
                boolean success = tempFile.renameTo(downloadFile);
                IMLog.d(TAG, "onDownloadFileResponse: rename: " + success + ", use time: " + (System.currentTimeMillis() - time) + " ms");

                if (success) {
                    IMLog.d(TAG, "onDownloadFileResponse: sendSuccessMsg" + task);
                    mHandler.sendSuccessMsg(task, downloadFile.getAbsolutePath(), downloadFile.length());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on the success return too, so the streams are closed on every
            // path through the try.
            CloseableUtils.close(fos, bis, is);
        }

        // Reached when the byte stream is null, when copying throws, or when the rename fails.
        IMLog.d(TAG, "saveDownloadFile: sendFailedMsg" + task);
        mHandler.sendFailedMsg(task);
    }
}
