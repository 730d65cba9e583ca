/*
 * Downloads one plugin archive over HTTP into a plugin directory and reports progress, completion
 * or failure through two optional callbacks. A Builder collects the plugin, the target directory
 * and the callbacks. download() validates them, then execute() enqueues an OkHttp call.
 * handlePlugin streams the response into a temp file and renames it to <pluginDir>/<id>.zip.
 * Results from the worker thread are posted as Messages to a Handler bound to the thread that
 * built the task, so handleMessage runs every callback on that thread. checkRequireParameter must
 * run before execute, because it sets taskTag, the key the progress listener is registered and
 * matched under.
 */
package com.cynonex.wave.ucm.ui.setting.plugins;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.cynonex.wave.ucm.ui.chat.util.CloseableUtils;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wave.ucm.ui.setting.plugins.bean.Plugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PluginDownloadTask implements Handler.Callback{
    public static final String TAG = "PluginDownloadTask";
    /**
     * Both %s placeholders are filled with the plugin id: once in the path and once as the fileId
     * query value.
     */
    public static final String DOWNLOAD_PLUGIN_URL = "https://downloads.example/app/v1.0/plugin/download/%s?fileId=%s";

    /**
     * These are the Message.what codes routed by handleMessage. Failure and success carry a String
     * in obj, and progress carries a percent in arg1.
     */
    public static final int WHAT_DOWNLOAD_FAILED = -1;
    public static final int WHAT_DOWNLOAD_SUCCESS = 1;
    public static final int WHAT_PROGRESS_UPDATE = 2;

    Handler mHandler;
    Context mContext;

    /**
     * Set from the plugin id in checkRequireParameter and used as the key for the OkHttp progress
     * listener.
     */
    String taskTag = "";
    String pluginPath = "";

    Plugin plugin;
    String pluginDir;
    boolean isUpgrade;
    PluginDownloadProgressUpdateCallback downloadProgressUpdateCallback;
    PluginDownloadCallback downloadCallback;


    public PluginDownloadTask(Builder builder) {
        this.plugin = builder.plugin;
        this.pluginDir = builder.pluginDir;
        this.isUpgrade = builder.isUpgrade;
        this.downloadProgressUpdateCallback = builder.downloadProgressUpdateCallback;
        this.downloadCallback = builder.downloadCallback;

        // Handler(Callback) binds to the Looper of the constructing thread, so the task must be
        // built on a thread that has one, and every callback then runs on that thread.
        mHandler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.what selects the callback. arg1 holds the percent for progress, and obj holds the
        // file path or the error text for the other two.
        if(WHAT_PROGRESS_UPDATE == msg.what) {
            if(null != downloadProgressUpdateCallback) {
                downloadProgressUpdateCallback.onDownloadProgressUpdate(plugin, msg.arg1);
            }
        } else if (WHAT_DOWNLOAD_SUCCESS == msg.what) {
            if(null != downloadCallback) {
                downloadCallback.onDownloadComplete(plugin, msg.obj.toString());
            }
        } else if (WHAT_DOWNLOAD_FAILED == msg.what) {
            if (null != downloadCallback) {
                downloadCallback.onDownloadFailed(plugin, msg.obj.toString());
            }
        }
        // Returning true marks every message as handled, including unknown what codes.
        return true;
    }

    public void download(Context context) {
        // Validation errors (null context, null plugin, empty dir) are thrown as
        // NullPointerException and only logged here, so no failure callback fires for them.
        try {
            // check parameter
            checkRequireParameter(context);

            // start download
            execute();
        } catch (Exception e) {
            L.e(TAG, "download error: %s", e);
            e.printStackTrace();
        }
    }

    /**
     * Besides the checks, this stores the context, sets taskTag from the plugin id and creates
     * pluginDir if it is missing.
     */
    private void checkRequireParameter(Context context) throws NullPointerException{
        if(null == context) {
            throw new NullPointerException("the context can not null");
        }

        if(null == plugin) {
            throw new NullPointerException("the plugin can not null");
        }

        if(TextUtils.isEmpty(pluginDir)) {
            throw new NullPointerException("the plugin save dir can not empty");
        }

        mContext = context;
        taskTag = plugin.getId();

        File dir = new File(this.pluginDir);
        if(!dir.exists()) {
            L.d(TAG, "checkRequireParameter plugin dir mkdirs is: %b", dir.mkdirs());
        }
    }

    private void execute() {
        // For a plugin with id p1, the URL ends in /download/p1?fileId=p1.
        String downloadUrl = String.format(DOWNLOAD_PLUGIN_URL, plugin.getId(), plugin.getId());

        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();

        OKHttpEngine.newInstance()
                .addProgressListener(taskTag, (key, percent, done) -> {
                    // Only progress reported under this task's tag is forwarded, and the percent
                    // is posted to the handler thread rather than delivered on the network thread.
                    if (taskTag == key) {
                        downloadProgress(percent);
                    }
                }).getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network-level failures such as timeouts or cancellation arrive here and
                        // are posted as WHAT_DOWNLOAD_FAILED with the exception text.
                        downloadFailed(e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        handlePlugin(response);
                    }
                });
    }

    /**
     * Runs on OkHttp's callback thread. The checks run in order: body, HTTP status, then content
     * type. Each rejection posts a failure and returns before any file is touched, closing the
     * body where one exists.
     */
    private void handlePlugin(Response response) {
        ResponseBody body = response.body();
        if(null == body) {
            this.downloadFailed("response body is null");
            return;
        }

        if(!response.isSuccessful()) {
            body.close();
            this.downloadFailed("response code is " + response.code());
            return;
        }

        MediaType contentType = body.contentType();
        if(null == contentType) {
            body.close();
            this.downloadFailed("response content-type is null");
            return;
        }

        L.d(TAG, "handlePlugin contentType: " + contentType.toString()
                + ", length: " + body.contentLength());

        // save file
        FileOutputStream outputStream = null;
        BufferedInputStream bufferedInput = null;
        InputStream inputStream = null;

        // The archive is first written to <pluginDir>/temp/<id>.zip, so the final path is only
        // reached by the rename after the full copy.
        File tempFile = tempFile();
        L.d(TAG, "temp file: " + tempFile.getAbsolutePath());
        try {
            inputStream = body.byteStream();
            bufferedInput = new BufferedInputStream(inputStream);
            outputStream = new FileOutputStream(tempFile.getAbsolutePath());

            // Copies in 10240-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[10240];
            int bytesRead = -1;
            while ((bytesRead = bufferedInput.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();

            File plugin_path = new File(pluginDir, plugin.getId() + ".zip");
            // The rename result is only logged. Completion is reported with the target path either
            // way.
            boolean rename = tempFile.renameTo(plugin_path);
            L.d(TAG, "rename is " + rename);
            downloadComplete(plugin_path.getAbsolutePath());

            tempFile.deleteOnExit();

        } catch (Exception e) {
            L.e(TAG, "handlePlugin exception: " + e);
            e.printStackTrace();
            downloadFailed(e.toString());
        } finally {
            CloseableUtils.close(outputStream, bufferedInput, inputStream);
        }
    }

    /**
     * Creates the temp subfolder on demand. An existing file with the same name is overwritten by
     * the FileOutputStream in handlePlugin.
     */
    private File tempFile() {
        File tempFileDir = new File(pluginDir, "temp");
        if(!tempFileDir.exists()) {
            L.d(TAG, "tempFile dir mkdir: " + tempFileDir.mkdirs());
        }

        File tempFile = new File(tempFileDir, plugin.getId() + ".zip");

        return tempFile;
    }

    /**
     * All three post helpers use Message.obtain(mHandler), so the callbacks run on the handler's
     * thread rather than the network thread.
     */
    private void downloadFailed(String errMsg) {
        L.e(TAG, "downloadFailed errMsg: " + errMsg);
        Message msg = Message.obtain(mHandler);
        msg.what = WHAT_DOWNLOAD_FAILED;
        msg.obj = errMsg;
        msg.sendToTarget();
    }

    private void downloadProgress(int percent) {
        Message msg = Message.obtain(mHandler);
        msg.what = WHAT_PROGRESS_UPDATE;
        msg.arg1 = percent;
        msg.sendToTarget();
    }

    private void downloadComplete(String filePath) {
        L.d(TAG, "downloadComplete " + filePath);
        Message msg = Message.obtain(mHandler);
        msg.what = WHAT_DOWNLOAD_SUCCESS;
        msg.obj = filePath;
        msg.sendToTarget();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public interface PluginDownloadProgressUpdateCallback {
        void onDownloadProgressUpdate(Plugin plugin, int progress);
    }

    public interface PluginDownloadCallback {
        void onDownloadComplete(Plugin plugin, String filePath);

        void onDownloadFailed(Plugin plugin, String errMsg);
    }

    /**
     * The setters only store values, and build() performs no checks; validation happens later in
     * download().
     */
    public static class Builder {
        private Plugin plugin;
        private String pluginDir;
        private boolean isUpgrade;
        private PluginDownloadProgressUpdateCallback downloadProgressUpdateCallback;
        private PluginDownloadCallback downloadCallback;

        public Builder setPlugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public Builder setPluginDir(String pluginDir) {
            this.pluginDir = pluginDir;
            return this;
        }

        public Builder setUpgrade(boolean upgrade) {
            isUpgrade = upgrade;
            return this;
        }

        public Builder setPluginDownloadProgressUpdateCallback(PluginDownloadProgressUpdateCallback callback) {
            this.downloadProgressUpdateCallback = callback;
            return this;
        }

        public Builder setPluginDownloadCallback(PluginDownloadCallback callback) {
            this.downloadCallback = callback;
            return this;
        }

        public PluginDownloadTask build() {
            return new PluginDownloadTask(this);
        }
    }
}
