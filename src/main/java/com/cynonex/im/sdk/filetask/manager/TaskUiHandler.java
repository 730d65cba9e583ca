/*
 * Carries file-task outcomes from worker threads to the main thread and then to the SDK listeners.
 * Each send method either acts at once when already on the main thread or posts a Message whose
 * what code, obj and optional Bundle carry the task and its results. handleMessage unpacks these
 * and calls the same perform methods. The running set in FileTaskHelper is the shared state:
 * terminal events (success, failure, cancel) go through only if removeRunning succeeds, so the
 * first of them wins and later ones are dropped. Progress updates need the task to still be
 * running and not be marked to ignore progress.
 */
package com.cynonex.im.sdk.filetask.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.im.sdk.IMCtxHolder;
import com.cynonex.im.sdk.IMListenerManage;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.ThreadUtils;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FileUploadResponse;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.enums.DownloadStatus;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.manager.MessageManager;

/**
 * Bound to the main looper in its constructor, so handleMessage and every perform method run on
 * the main thread whichever thread sent the message.
 */
public class TaskUiHandler extends Handler {
    private static final String TAG = TaskUiHandler.class.getSimpleName();
    /**
     * Values for Message.what; handleMessage dispatches on them and ignores any other value.
     */
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_FAILED = 1;
    private static final int CODE_PROGRESS = 2;
    private static final int CODE_CANCEL = 3;
    private static final int CODE_IGNORE_PROGRESS = 4;

    private static final String BUNDLE_KEY_PATH = "path";
    private static final String BUNDLE_KEY_SIZE = "size";
    private static final String BUNDLE_KEY_ERROR_CODE = "errorCode";
    private static final String BUNDLE_KEY_ERROR_MSG = "errorMsg";
    private static final String BUNDLE_KEY_MSG_SEQ = "msgSeq";
    private static final String BUNDLE_KEY_FILE_ID = "fileId";
    private static final String BUNDLE_KEY_SESSION_ID = "sessionId";
    private static final String BUNDLE_KEY_PREVIEW_SIZE = "preview_size";
    private static final String BUNDLE_KEY_ORIGINAL_SIZE = "original_size";
    private static final String BUNDLE_KEY_TIME = "time";
    private static final String BUNDLE_KEY_E2EE_MSG = "e2eeMsg";

    public TaskUiHandler() {
        super(Looper.getMainLooper());
    }

    public void sendUploadSuccessMsg(FileParameter fileParameter,
                                     FileUploadResponse.ImDTO dto, HistoryMsg.MessageItem e2eeMsg) {
        IMLog.i(TAG, "sendUploadSuccessMsg: " + fileParameter);
        // obtain(this) reuses a pooled Message targeted at this handler, so sendToTarget queues it
        // on the main looper.
        Message msg = Message.obtain(this);
        msg.what = CODE_SUCCESS;
        msg.obj = fileParameter;

        // Without a response object, no Bundle is attached and performSuccess only marks the task
        // successful.
        if (dto != null) {
            IMLog.i(TAG, "sendUploadSuccessMsg: fileId: " + dto.getFileId() + ", msgSeq: " + dto.getMsgId());
            Bundle data = new Bundle();
            data.putLong(BUNDLE_KEY_FILE_ID, dto.getFileId());
            data.putLong(BUNDLE_KEY_MSG_SEQ, dto.getMsgSeq());
            data.putLong(BUNDLE_KEY_SESSION_ID, dto.getSessionId());
            data.putString(BUNDLE_KEY_PREVIEW_SIZE, dto.getPreviewSize());
            data.putString(BUNDLE_KEY_ORIGINAL_SIZE, dto.getSize());
            data.putLong(BUNDLE_KEY_TIME, dto.getTime());
            if (e2eeMsg != null) {
                data.putSerializable(BUNDLE_KEY_E2EE_MSG, e2eeMsg);
            }
            msg.setData(data);
        }

        // On the main thread the running check is skipped here, because performSuccess runs
        // removeRunning itself and drops tasks that are no longer running.
        if (ThreadUtils.isMain()) {
            performSuccess(msg, fileParameter);
        } else {
            // Off the main thread, a task that has already ended is dropped before any message is
            // queued; performSuccess checks again when the message is handled.
            if (!FileTaskHelper.getInstance().containsRunning(fileParameter)) {
                return;
            }
            msg.sendToTarget();
        }
    }

    public void sendDownloadSuccessMsg(FileParameter fileParameter, String filePath, long fileSize) {
        // Unlike the upload path, this always queues a message, even on the main thread, so the
        // success is delivered on a later turn of the looper.
        if (!FileTaskHelper.getInstance().containsRunning(fileParameter)) {
            return;
        }
        IMLog.i(TAG, "sendDownloadSuccessMsg: " + fileParameter + ", path: " + filePath
                + ", fileSize: " + fileSize);
        Message msg = Message.obtain(this);
        msg.what = CODE_SUCCESS;
        msg.obj = fileParameter;

        // A null path leaves the message without data, so the task's path and size stay as they
        // were.
        if (filePath != null) {
            Bundle data = new Bundle();
            data.putString(BUNDLE_KEY_PATH, filePath);
            data.putLong(BUNDLE_KEY_SIZE, fileSize);
            msg.setData(data);
        }
        msg.sendToTarget();
    }

    /**
     * Failure without details: error code 0 and no message.
     */
    public void sendFailedMsg(FileParameter fileParameter) {
        sendFailedMsg(fileParameter, 0, null);
    }

    public void sendFailedMsg(FileParameter fileParameter, int errorCode, String errorMsg) {
        if (ThreadUtils.isMain()) {
            performFailed(fileParameter, errorCode, errorMsg);
        } else {
            if (!FileTaskHelper.getInstance().containsRunning(fileParameter)) {
                return;
            }
            IMLog.i(TAG, "sendFailedMsg: " + fileParameter);
            Message msg = Message.obtain(this);
            msg.what = CODE_FAILED;
            msg.obj = fileParameter;
            Bundle data = new Bundle();
            data.putInt(BUNDLE_KEY_ERROR_CODE, errorCode);
            // Error message is optional; when it is absent, handleMessage reads null back from the
            // Bundle.
            if (errorMsg != null) {
                data.putString(BUNDLE_KEY_ERROR_MSG, errorMsg);
            }
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    public void sendProgressMsg(FileParameter fileParameter, int progress) {
        if (ThreadUtils.isMain()) {
            performProgress(fileParameter, progress);
        } else {
            if (!FileTaskHelper.getInstance().containsRunning(fileParameter)) {
                return;
            }
            Message msg = Message.obtain(this);
            msg.what = CODE_PROGRESS;
            msg.obj = fileParameter;
            // Progress travels in arg2, so no Bundle is needed for these frequent messages.
            msg.arg2 = progress;
            msg.sendToTarget();
        }
    }

    public void sendCancelMsg(FileParameter fileParameter) {
        if (!FileTaskHelper.getInstance().containsRunning(fileParameter)) {
            return;
        }
        if (ThreadUtils.isMain()) {
            performCancel(fileParameter);
        } else {
            IMLog.i(TAG, "sendCancelMsg: " + fileParameter);
            Message msg = Message.obtain(this);
            msg.what = CODE_CANCEL;
            msg.obj = fileParameter;
            msg.sendToTarget();
        }
    }

    /**
     * Always queued, even from the main thread, so the flag is set only after messages already
     * waiting in the queue have been handled.
     */
    public void sendIgnoreProgressMsg(FileParameter fileParameter) {
        if (!FileTaskHelper.getInstance().containsRunning(fileParameter)) {
            return;
        }
        IMLog.i(TAG, "sendCancelMsg: " + fileParameter);
        Message msg = Message.obtain(this);
        msg.what = CODE_IGNORE_PROGRESS;
        msg.obj = fileParameter;
        msg.sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Progress messages can arrive in large numbers, so only the other codes are logged.
        if (msg.what != CODE_PROGRESS) {
            IMLog.i(TAG, "handleMessage: " + msg.what);
        }

        // A message without a task object carries nothing to act on.
        if (msg.obj == null) {
            return;
        }

        FileParameter parameter = (FileParameter) msg.obj;
        if (msg.what == CODE_SUCCESS) {
            performSuccess(msg, parameter);
        } else if (msg.what == CODE_FAILED) {
            Bundle data = msg.getData();
            performFailed(parameter, data.getInt(BUNDLE_KEY_ERROR_CODE, 0),
                    data.getString(BUNDLE_KEY_ERROR_MSG));
        } else if (msg.what == CODE_CANCEL) {
            performCancel(parameter);
        } else if (msg.what == CODE_PROGRESS) {
            performProgress(parameter, msg.arg2);
        } else if (msg.what == CODE_IGNORE_PROGRESS) {
            // The task may have ended between posting and handling, so the running check is
            // repeated before the flag is set.
            if (!FileTaskHelper.getInstance().containsRunning(parameter)) {
                return;
            }
            // From now on performProgress drops this task's updates, while terminal events still
            // pass through.
            parameter.setIgnoreProgress(true);
        }
    }

    private void performSuccess(Message msg, FileParameter parameter) {
        // removeRunning succeeds only for the first terminal event of a task, so success, failure
        // and cancel are each reported at most once and exclude one another.
        if (!FileTaskHelper.getInstance().removeRunning(parameter)) {
            return;
        }
        IMLog.i(TAG, "performSuccess: " + parameter);
        parameter.setStatus(DownloadStatus.SUCCESS);

        Bundle data = msg.getData();
        if (data != null) {
            String path = data.getString(BUNDLE_KEY_PATH);
            if (!TextUtils.isEmpty(path)) {
                parameter.setFilePath(path);
            }

            // The -1 default keeps a real size of 0 from being taken as absent; file id and
            // message sequence below are applied only when positive.
            long fileSize = data.getLong(BUNDLE_KEY_SIZE, -1);
            if (fileSize >= 0) {
                parameter.setFileSize(fileSize);
            }

            long fileId = data.getLong(BUNDLE_KEY_FILE_ID, -1);
            if (fileId > 0) {
                parameter.setFileId(fileId);
            }

            long msgSeq = data.getLong(BUNDLE_KEY_MSG_SEQ, -1);
            if (msgSeq > 0) {
                parameter.setMsgSeq(msgSeq);
            }

            long time = data.getLong(BUNDLE_KEY_TIME, 0);
            if (time > 0) {
                parameter.setTime(time);
            }

            // These are set even when the keys are missing, as in a download result, which leaves
            // both sizes as empty strings.
            parameter.setPreviewSize(data.getString(BUNDLE_KEY_PREVIEW_SIZE, ""));
            parameter.setSize(data.getString(BUNDLE_KEY_ORIGINAL_SIZE, ""));
            // A session id the task already has is kept; the response's value, or -1 if none was
            // sent, is used only when the task has none.
            if (parameter.getSessionId() <= 0) {
                parameter.setSessionId(data.getLong(BUNDLE_KEY_SESSION_ID, -1));
            }

            // end-to-end encrypted file messages are handed on to MessageManager
            if (data.containsKey(BUNDLE_KEY_E2EE_MSG)) {
                HistoryMsg.MessageItem messageItem = (HistoryMsg.MessageItem) data.getSerializable(BUNDLE_KEY_E2EE_MSG);
                if (messageItem != null) {
                    MessageManager.instance(IMCtxHolder.getContext()).sendE2eeFileOnResponse(messageItem);
                }
            }
        }

        IMListenerManage.instance().onFileTaskStatusUpdate(parameter);
    }

    private void performCancel(FileParameter parameter) {
        if (!FileTaskHelper.getInstance().removeRunning(parameter)) {
            return;
        }
        IMLog.i(TAG, "performCancel: " + parameter);
        parameter.setStatus(DownloadStatus.CANCELED);
        IMListenerManage.instance().onFileTaskStatusUpdate(parameter);
    }

    private void performFailed(FileParameter parameter, int code, String msg) {
        if (!FileTaskHelper.getInstance().removeRunning(parameter)) {
            return;
        }
        IMLog.i(TAG, "performFailed: " + parameter);
        parameter.setStatus(DownloadStatus.FAILED);
        parameter.setErrorCode(code);
        parameter.setErrorMsg(msg);
        IMListenerManage.instance().onFileTaskStatusUpdate(parameter);
    }

    private void performProgress(FileParameter parameter, int progress) {
        // Checks membership without removing, so progress never ends a task and is dropped once a
        // terminal event has removed it.
        if (!FileTaskHelper.getInstance().containsRunning(parameter)) {
            return;
        }
        if (parameter.isIgnoreProgress()) {
            return;
        }
        // Each accepted progress update also sets the status back to ongoing before listeners are
        // told.
        parameter.setStatus(DownloadStatus.ON_GOING);
        parameter.setProgress(progress);
        IMListenerManage.instance().onFileTaskStatusUpdate(parameter);
    }
}
