/*
 * Sends one FileMessage by validating its parameters and file and building an upload
 * FileParameter, with end-to-end fields when the chat uses them. It then reports a Result to the
 * message's callback, starts the upload through FileTaskHelper and records live-chat statistics.
 * The Result either marks a resend by tid and index or carries a new history item describing the
 * local file.
 */
package com.cynonex.wave.ucm.ui.chat.send;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessageTask extends MessageTask {
    FileMessage mFileMessage;

    public FileMessageTask(FileMessage message) {
        mFileMessage = message;
    }

    /**
     * Order matters. checkRequireParameter throws on a null context or message, or a non-positive
     * session id, before anything else. A failing checkFile returns after its toast, so no
     * callback fires and no upload starts. The result callback runs before uploadFile is called.
     */
    @Override
    public void sendMessage(Context context) {
        // check file message parameter
        checkRequireParameter(context, mFileMessage);
        checkE2eeRequireParameter(mFileMessage);

        boolean isLegalFile = checkFile(context, mFileMessage.getFilePath());
        if (!isLegalFile) {
            return;
        }

        File file = new File(mFileMessage.getFilePath());
        FileParameter FileParameter = buildFileParameter(context, file);

        // send message result callback
        Message.Result result = new Message.Result();
        if (mFileMessage.isReUpload()) {
            result.isResend = true;
            // For a resend the tid comes from the parameter built just above.
            result.tid = FileParameter.getTid();
            result.index = mFileMessage.getIndex();
            L.d(TAG, "sendMessage file message resend index: %d", result.index);
        } else {
            result.isResend = false;
            result.newMessage = newFileMessage(FileParameter, file);
        }
        onMessageResult(mFileMessage, result);

        FileTaskHelper.getInstance().uploadFile(context, FileParameter);

        // record live chat reception statistics
        recordLivechat(mFileMessage.getSessionId());
    }

    /**
     * Builds the upload parameter from the message's account and session and the chosen display
     * name. The e2ee UUID and bundle are copied only for e2ee chats, through getters that turn
     * null into "".
     */
    private FileParameter buildFileParameter(Context context, File file) {
        String fileName = fileName(file);
        FileParameter FileParameter = FileParameterFactory.getUpload(
                context,
                mFileMessage.getAccount(),
                file,
                fileName,
                mFileMessage.getSessionId(),
                0L
        );
        if (mFileMessage.isE2eeChat()) {
            FileParameter.setE2ee(1);
            FileParameter.setBUuid(mFileMessage.getE2eeUuid());
            FileParameter.setBBundle(mFileMessage.getE2eeBundle());
        }

        return FileParameter;
    }

    /**
     * Stamps the item with the current user as sender, the current time, the file type chosen by
     * FileParameter and the same tid used for the upload, and flags it as an upload.
     */
    private HistoryMsg.MessageItem newFileMessage(FileParameter FileParameter, File file) {
        HistoryMsg.MessageItem message = new HistoryMsg.MessageItem();
        message.setFrom(String.valueOf(ChatManager.newInstance().getUserId()));
        message.setMsgBody(msgBody(file));
        message.setFilePath(mFileMessage.getFilePath());
        message.setMsgType(FileParameter.getFileType());
        message.setSessionId(mFileMessage.getSessionId());
        message.setTime(System.currentTimeMillis());
        message.setTaskState(1);
        message.setMsgState(1);
        message.setTid(FileParameter.getTid());
        message.setUpload(true);

        return message;
    }

    /**
     * Example: path "/tmp/x123.bin" with orgFileName "report.pdf" gives "report.pdf"; with no
     * original name it gives "x123.bin".
     */
    private String fileName(File file) {
        String orgFileName = mFileMessage.getOrgFileName();
        return TextUtils.isEmpty(orgFileName) ? file.getName() : orgFileName;
    }

    /**
     * Example: a 2048-byte file named "a.pdf" gives an object with fileName "a.pdf", filesize 2048
     * and fileId -1. On a JSONException the error is logged and "" is returned.
     */
    private String msgBody(File file) {
        String msgBody = "";
        try {
            JSONObject json = new JSONObject();
            json.put("fileName", fileName(file));
            json.put("filesize", file.length());
            json.put("fileId", -1);
            msgBody = json.toString();
        } catch (JSONException e) {
            L.e(TAG, "msgBody: %s", e);
        }
        return msgBody;
    }
}
