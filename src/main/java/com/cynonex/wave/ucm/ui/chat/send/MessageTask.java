/*
 * Shared base for message-sending tasks: subclasses implement sendMessage and call these helpers.
 * The helpers check required parameters and validate a file on disk against the size limit,
 * showing a toast on failure. They also deliver a Result or FailedMsg to the callbacks stored on
 * the Message and count live-chat receptions in statistics.
 */
package com.cynonex.wave.ucm.ui.chat.send;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.wave.statistics.manager.StatisticsManager;
import com.cynonex.wave.ucm.common.Toast;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.util.ChatHelper;
import com.cynonex.wave.ucm.ui.chat.util.FileUtil;
import com.cynonex.wave.ucm.ui.chat.util.L;
import com.cynonex.wavesdk.R;

import java.io.File;

public abstract class MessageTask implements IMessageTask {
    public static final String TAG = "MessageTask";

    /**
     * Checks run in order: context, message, then session id. Example: a session id of 0 throws a
     * RuntimeException reading "send message sessionId(0) is wrong".
     */
    protected void checkRequireParameter(Context context, Message message) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (message == null) {
            throw new NullPointerException("message require parameter is null");
        }
        if (message.getSessionId() <= 0) {
            throw new RuntimeException(String.format("send message sessionId(%d) is wrong", message.getSessionId()));
        }
    }

    /**
     * Returns false with a toast for an empty path, a path that is not a regular file (missing or
     * a directory), or a file larger than FileUtil.maxFileSize. A file exactly at the limit
     * passes.
     */
    protected boolean checkFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(context, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
            L.w(TAG, "sendFileMessage: the file path is empty");
            return false;
        }

        File file = new File(filePath);
        if (!file.isFile()) {
            L.w(TAG, "sendFileMessage: select file is not exists");
            Toast.makeText(context, R.string.chat_file_path_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (file.length() > FileUtil.maxFileSize(context)) {
            L.w(TAG, "sendVoiceMessage: the file is too big");
            String maxSizeString = FileUtil.maxFileSizeString(context);

            // Formats the limit text from FileUtil into the localized hint string.
            Toast.makeText(context, String.format(context.getResources().getString(R.string.message_file_upload_hint), maxSizeString), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * When no callback is set, the result is dropped silently.
     */
    protected void onMessageResult(Message message, Message.Result result) {
        OnMessageResultCallback resultCallback = message.getOnMessageResultCallback();
        if (resultCallback != null) {
            L.d_debug(TAG, "onMessageResult: ");
            resultCallback.onMessageResult(result);
        }
    }

    /**
     * Acts only for e2ee chats whose UUID is null or empty. It reports ERROR_101 through the
     * failed callback when one is set, and neither throws nor returns a value.
     */
    protected void checkE2eeRequireParameter(Message message) {
        if (message.isE2eeChat() && TextUtils.isEmpty(message.getE2eeUuid())) {
            L.d(TAG, "checkE2eeRequireParameter: e2ee user bundle is empty");

            OnMessageFailedCallback failedCallback = message.getOnMessageFailedCallback();
            if (failedCallback != null) {
                L.d(TAG, "checkE2eeRequireParameter: need get e2ee user bundle from im server");

                Message.FailedMsg failedMsg = new Message.FailedMsg();
                failedMsg.setErrorCode(Message.ERROR_101);
                failedMsg.setErrorMsg("e2ee user bundle empty");
                failedCallback.onMessageFailed(failedMsg);
            }
        }
    }

    /**
     * Counts a reception only when the session is a chat or user live chat and
     * ChatHelper.isLiveChatNotReceiver is true for it.
     */
    protected void recordLivechat(long sessionId) {
        if ((ChatHelper.isChatLiveChat(sessionId) || ChatHelper.isUserLiveChat(sessionId)) && ChatHelper.isLiveChatNotReceiver(sessionId)) {
            StatisticsManager statisticsManager = StatisticsManager.instance(ChatManager.newInstance().getApplication());
            statisticsManager.receptionLiveChat();
        }
    }

    public interface OnMessageResultCallback {
        void onMessageResult(Message.Result result);
    }

    public interface OnMessageFailedCallback {
        void onMessageFailed(Message.FailedMsg msg);
    }
}
