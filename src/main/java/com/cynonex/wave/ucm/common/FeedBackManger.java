/*
 * Compresses logs on a background thread and uploads the resulting zip to a feedback server,
 * tagged with a file id. exportLogFile hands the id and the shared handler to ZIPUtil.compress on
 * ThreadManager. When the handler receives a message with what 2, it passes msg.obj to sendLog as
 * the id. sendLog checks for the zip under UCMConfig's destination path and enqueues an
 * asynchronous upload through OKHttpEngine. The outcome is only logged, and nothing is reported
 * back to the caller.
 */
package com.cynonex.wave.ucm.common;

import android.os.Handler;
import android.os.Message;

import com.cynonex.im.sdk.filetask.manager.OKHttpEngine;
import com.garnelio.common.ThreadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FeedBackManger {
    private static final String URL_FEEDBACK_LOG_UPLOAD =
            "https://feedback.example/app/feedback/upload?fileId=";

    private static final String TAG = "FeedBackManger";
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the singleton, and sendLog runs on that thread. A message whose what is 2
     * must carry a Long in obj, or the cast throws.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 2) {
                sendLog((Long) msg.obj);
            }
        }
    };

    private static FeedBackManger mInstance;

    /**
     * Lazily creates the one shared instance. The second null check inside the synchronized block
     * stops two threads that race on first use from each building an instance.
     */
    public static FeedBackManger instance() {
        if (mInstance == null) {
            synchronized (FeedBackManger.class) {
                if (mInstance == null) {
                    mInstance = new FeedBackManger();
                }
            }
        }
        return mInstance;
    }

    public void exportLogFile(Long fileId) {
        UCMLog.d(TAG, "exportLogFile");
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                ZIPUtil.compress(null, mHandler, fileId);
            }
        });
    }

    private void sendLog(Long value) {
        UCMLog.i(TAG, "sendLog value :" + value);
        // A null id or -1 ends the upload before any file is touched. The Long is unboxed for the
        // -1 comparison only after the null check, so a null id cannot throw here.
        if (value == null || value == -1) {
            UCMLog.i(TAG, "sendLog value is null");
            return;
        }
        // The id is appended as the query value, so id 42 gives the base URL followed by 42.
        final String url = URL_FEEDBACK_LOG_UPLOAD + value;
        final String destLogPath = UCMConfig.instance().getDestPath() + "sip_message.zip";
        File sipMessage = new File(destLogPath);
        // The upload goes ahead only if the zip exists at the destination path. A missing file
        // just logs the path that was checked.
        if (!sipMessage.exists()) {
            UCMLog.i(TAG, "destLogPath ==" + destLogPath);
            return;
        }
        ArrayList<String> strings = new ArrayList<>();
        strings.add(destLogPath);
        try {
            OKHttpEngine.newInstance().uploadRequest(url, strings).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UCMLog.i(TAG, "upload error", e.getMessage() + " call " + call.toString());

                }

                @Override
                public void onResponse(Call call, Response response) {
                    UCMLog.i(TAG,
                            "upload success= " + response.isSuccessful() + response.code());
                    // Closing the response releases its body and connection, which OkHttp needs
                    // even though the body is never read.
                    response.close();
                }
            });
        } catch (Exception e) {
            UCMLog.i(TAG, "upload error", e.getMessage());

            e.printStackTrace();
        }
    }
}
