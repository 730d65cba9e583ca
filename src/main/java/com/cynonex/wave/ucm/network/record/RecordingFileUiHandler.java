/*
 * Moves recording download events (progress, success, failure, cancel and ignore-progress) onto
 * the main thread, updates the RecordingFileTask there and notifies RecordingFileListener. Each
 * send method first checks the task against RecordingFileDownloader. Success, cancel and failure
 * go on only when removeRunning returns true; progress and ignore-progress go on only while
 * isRunning holds. Progress, cancel and failure run at once when the caller is already on the main
 * thread. Otherwise they are packed into a Message, as success and ignore-progress always are, and
 * its what code picks the branch in handleMessage.
 */
package com.cynonex.wave.ucm.network.record;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.ThreadUtils;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.wave.ucm.model.RecordingFileTask;

/**
 * Delivers recording download callbacks on the main thread.
 * This class can handle download successes, download failures,
 * cancellations and progress messages.
 */
public class RecordingFileUiHandler extends Handler {

    public static final String TAG = "RecordingFileUiHandler";

    /**
     * Message what codes that select the handleMessage branch; they only need to be distinct from
     * each other.
     */
    private static final int CODE_SUCCESS = 1;
    private static final int CODE_FAILED = 2;
    private static final int CODE_PROGRESS = 3;
    private static final int CODE_CANCEL = 4;
    private static final int CODE_IGNORE_PROGRESS = 5;

    /**
     * Bundle keys written by the send methods and read in handleMessage; both sides must use the
     * same key.
     */
    private static final String BUNDLE_KEY_PATH = "path";
    private static final String BUNDLE_KEY_SIZE = "size";
    private static final String BUNDLE_KEY_ERROR_CODE = "errorCode";
    private static final String BUNDLE_KEY_ERROR_MSG = "errorMsg";

    public RecordingFileUiHandler() {
        // Binding to the main looper makes handleMessage run on the UI thread whichever thread
        // builds the handler.
        super(Looper.getMainLooper());
    }

    /**
     * Download progress message.
     */
    public void sendProgressMsg(RecordingFileTask task, int progress) {
        // Progress for a task that is no longer running is dropped here. It is checked again on
        // delivery, because the task can finish while the message is queued.
        if (!RecordingFileDownloader.getInstance().isRunning(task)) {
            return;
        }
        if (ThreadUtils.isMain()) {
            performProgress(task, progress);
        } else {
            Message message = Message.obtain(this);
            message.what = CODE_PROGRESS;
            message.obj = task;
            // Progress travels in arg2, which is the field handleMessage reads back.
            message.arg2 = progress;
            message.sendToTarget();
        }
    }

    /**
     * Download success message.
     */
    public void sendSuccessMsg(RecordingFileTask task, String path, long fileSize) {
        // Success is sent only if removeRunning returns true for this task, so the task also stops
        // counting as running.
        if (!RecordingFileDownloader.getInstance().removeRunning(task)) {
            return;
        }
        IMLog.i(TAG, "sendDownloadSuccessMsg: " + task + ", path: " + path + ", fileSize: " + fileSize);
        Message message = Message.obtain(this);
        message.what = CODE_SUCCESS;
        message.obj = task;
        // With a null path no Bundle is attached, so handleMessage leaves the task's current save
        // path unchanged.
        if (path != null) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_KEY_PATH, path);
            bundle.putLong(BUNDLE_KEY_SIZE, fileSize);
            message.setData(bundle);
        }
        message.sendToTarget();
    }

    /**
     * Ignore progress message.
     */
    public void sendIgnoreProgressMsg(RecordingFileTask task) {
        // Uses isRunning instead of removeRunning, so the task stays running and can still get its
        // terminal event.
        if (!RecordingFileDownloader.getInstance().isRunning(task)) {
            return;
        }
        IMLog.i(TAG, "sendCancelMsg: " + task);
        Message message = Message.obtain(this);
        // Always queued. Progress messages queued before this one are delivered first and still
        // update the task; those handled after it find the flag set and are skipped in
        // performProgress.
        message.what = CODE_IGNORE_PROGRESS;
        message.obj = task;
        message.sendToTarget();
    }

    /**
     * Download cancel message.
     */
    public void sendCancelMsg(RecordingFileTask task) {
        if (!RecordingFileDownloader.getInstance().removeRunning(task)) {
            return;
        }
        if (ThreadUtils.isMain()) {
            performCancel(task);
        } else {
            IMLog.i(TAG, "sendCancelMsg: " + task);
            Message message = Message.obtain(this);
            message.what = CODE_CANCEL;
            message.obj = task;
            message.sendToTarget();
        }
    }

    /**
     * Download Failed message.
     */
    public void sendFailedMsg(RecordingFileTask task) {
        // Reports a failure with error code 0 and a null message.
        sendFailedMsg(task, 0, null);
    }

    /**
     * Download Failed message.
     */
    public void sendFailedMsg(RecordingFileTask task, int errorCode, String errorMsg) {
        if (!RecordingFileDownloader.getInstance().removeRunning(task)) {
            return;
        }
        if (ThreadUtils.isMain()) {
            performFailed(task, errorCode, errorMsg);
        } else {
            IMLog.i(TAG, "sendFailedMsg: " + task);
            Message message = Message.obtain(this);
            message.what = CODE_FAILED;
            message.obj = task;
            // A Bundle is always attached, so the CODE_FAILED branch can read it without a null
            // check; a null errorMsg is left out and reads back as null.
            Bundle bundle = new Bundle();
            bundle.putInt(BUNDLE_KEY_ERROR_CODE, errorCode);
            if (errorMsg != null) {
                bundle.putString(BUNDLE_KEY_ERROR_MSG, errorMsg);
            }
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == CODE_SUCCESS) {
            // download success
            RecordingFileTask task = (RecordingFileTask) msg.obj;
            // Success is only ever delivered through the queue, so its state is set here rather
            // than in a perform method.
            task.setStatus(DownloadStatus.SUCCESS);
            Bundle bundle = msg.getData();
            if (bundle != null) {
                String path = bundle.getString(BUNDLE_KEY_PATH);
                // An empty path is treated like a missing one and keeps the existing save path.
                if (!TextUtils.isEmpty(path)) {
                    task.setSavePath(path);
                }
            }
            RecordingFileListener.getInstance().onUpdateDownloadStatus(task);
        } else if (msg.what == CODE_FAILED) {
            // download failed
            RecordingFileTask task = (RecordingFileTask) msg.obj;
            Bundle bundle = msg.getData();
            performFailed(task, bundle.getInt(BUNDLE_KEY_ERROR_CODE, 0),
                    bundle.getString(BUNDLE_KEY_ERROR_MSG));
        } else if (msg.what == CODE_CANCEL) {
            // download cancel
            RecordingFileTask task = (RecordingFileTask) msg.obj;
            performCancel(task);
        } else if (msg.what == CODE_PROGRESS) {
            // download progress
            RecordingFileTask task = (RecordingFileTask) msg.obj;
            // Re-checks running state so that a progress message queued before a success, failure
            // or cancel cannot set ON_GOING after the terminal status.
            if (RecordingFileDownloader.getInstance().isRunning(task)) {
                performProgress(task, msg.arg2);
            }
        } else if (msg.what == CODE_IGNORE_PROGRESS) {
            // ignore progress
            RecordingFileTask task = (RecordingFileTask) msg.obj;
            task.setIgnoreProgress(true);
        }
    }

    /**
     * Progress event processing.
     */
    private void performProgress(RecordingFileTask task, int progress) {
        IMLog.i(TAG, "performProgress: " + task);
        // With ignore-progress set, neither status nor progress changes and the listener is not
        // told.
        if (task.isIgnoreProgress()) {
            return;
        }
        task.setStatus(DownloadStatus.ON_GOING);
        task.setProgress(progress);
        RecordingFileListener.getInstance().onUpdateDownloadStatus(task);
    }

    /**
     * Cancel event processing.
     */
    private void performCancel(RecordingFileTask task) {
        IMLog.i(TAG, "performCancel: " + task);
        task.setStatus(DownloadStatus.CANCELED);
        RecordingFileListener.getInstance().onUpdateDownloadStatus(task);
    }

    /**
     * Failed event processing.
     */
    private void performFailed(RecordingFileTask task, int errorCode, String errorMsg) {
        IMLog.i(TAG, "performFailed: " + task);
        // The error code and message are stored on the task before the listener reads it.
        task.setStatus(DownloadStatus.FAILED);
        task.setErrorCode(errorCode);
        task.setErrorMsg(errorMsg);
        RecordingFileListener.getInstance().onUpdateDownloadStatus(task);
    }
}
