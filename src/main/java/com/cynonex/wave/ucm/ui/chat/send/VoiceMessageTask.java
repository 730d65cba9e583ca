/*
 * Sends a recorded voice file: after validation and a file check, it builds an upload
 * FileParameter, reports a result through onMessageResult, and then starts the upload through
 * FileTaskHelper. A first send gets a new local message item built from the file, while a
 * re-upload reports only the tid and index of the existing entry.
 */
package com.cynonex.wave.ucm.ui.chat.send;

import android.content.Context;

import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.VoiceMsgState;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;
import com.cynonex.wave.ucm.ui.chat.recorder.IMMediaRecorder;
import com.cynonex.wave.ucm.ui.chat.util.FileParameterFactory;
import com.cynonex.wave.ucm.ui.chat.util.L;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessageTask extends MessageTask {

    VoiceMessage mVoiceMessage;

    public VoiceMessageTask(VoiceMessage voiceMessage) {
        this.mVoiceMessage = voiceMessage;
    }

    @Override
    public void sendMessage(Context context) {
        checkRequireParameter(context, mVoiceMessage);
        checkE2eeRequireParameter(mVoiceMessage);

        // If checkFile rejects the path, no result is reported and no upload starts.
        if (checkFile(context, mVoiceMessage.getFilePath())) {
            FileParameter fileParameter = buildFileParameter(context);

            L.d("MessageTask", "sendMessage reUpload voice message: %b", mVoiceMessage.isReUpload());
            Message.Result result = new Message.Result();
            // A re-upload leaves newMessage unset, so the receiver has to use tid and index to
            // find the existing entry.
            if (mVoiceMessage.isReUpload()) {
                result.isResend = true;
                result.tid = fileParameter.getTid();
                result.index = mVoiceMessage.getIndex();
                L.d("MessageTask", "sendMessage voice message resend index: %d", result.index);
            } else {
                result.isResend = false;
                result.newMessage = newVoiceMessage(fileParameter);
            }

            // Reporting comes before uploadFile, so the UI already has the item or index when the
            // upload begins.
            onMessageResult( mVoiceMessage , result);

            FileTaskHelper.getInstance().uploadFile(context, fileParameter);
        }
    }

    private FileParameter buildFileParameter(Context context) {
        File voiceFile = new File(mVoiceMessage.getFilePath());
        // The recorder's duration is divided by 1000 using integer division, so 4500 becomes 4;
        // the body built in newVoiceMessage applies the same division.
        FileParameter fileParameter = FileParameterFactory.voiceFile(context,
                mVoiceMessage.getAccount(),
                voiceFile,
                mVoiceMessage.getSessionId(),
                IMMediaRecorder.newInstance().duration(voiceFile) / 1000L);

        // In E2EE chats the upload is flagged with 1 and carries the chat's uuid and bundle.
        if (mVoiceMessage.isE2eeChat()) {
            fileParameter.setE2ee(1);
            fileParameter.setBUuid(mVoiceMessage.getE2eeUuid());
            fileParameter.setBBundle(mVoiceMessage.getE2eeBundle());
        }

        return fileParameter;
    }

    private HistoryMsg.MessageItem newVoiceMessage(FileParameter fileParameter) {
        File voiceFile = new File(mVoiceMessage.getFilePath());

        // The voice state keeps the undivided duration and starts at progress 0, while the JSON
        // body gets the divided value.
        VoiceMsgState voiceMsgState = new VoiceMsgState();
        voiceMsgState.duration = IMMediaRecorder.newInstance().duration(voiceFile);
        voiceMsgState.progress = 0;

        HistoryMsg.MessageItem messageItem = new HistoryMsg.MessageItem();
        messageItem.setFrom(String.valueOf(ChatManager.newInstance().getUserId()));
        messageItem.setMsgBody(msgBody(voiceFile, voiceMsgState.duration / 1000L));
        messageItem.setFilePath(voiceFile.getAbsolutePath());
        messageItem.setMsgType(fileParameter.getFileType());
        messageItem.setSessionId(mVoiceMessage.getSessionId());
        messageItem.setTime(System.currentTimeMillis());
        messageItem.setTaskState(1);
        messageItem.setMsgState(1);
        // Gives the item the same tid as the upload parameter, so the displayed item and its
        // upload share one identifier.
        messageItem.setTid(fileParameter.getTid());
        messageItem.setUpload(true);
        messageItem.setVoiceMsgState(voiceMsgState);

        return messageItem;
    }

    /**
     * Builds a JSON body with the file name, file size, a fileId fixed at -1 and the given
     * duration; if a JSONException is thrown, the empty string is returned.
     */
    private String msgBody(File file, long duration) {
        String msgBody = "";
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("fileName", file.getName());
            jsonObject.put("filesize", file.length());
            jsonObject.put("fileId", -1);
            jsonObject.put("duration", duration);

            msgBody = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgBody;
    }

}
