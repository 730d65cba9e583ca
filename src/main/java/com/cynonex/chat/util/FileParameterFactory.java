/*
 * Builds FileParameter task descriptions for chat file transfers. These cover downloads from a
 * chat message, the file list, the image viewer or a merged chat, and uploads of files, voice
 * recordings and forwards. Each method resolves the account's server through HttpManager and draws
 * a new transaction id from MapUtils unless one is supplied. It also tags the task with the
 * matching OkHttpTagUtils tag and marks it as tourist when the stored UCM cookie is empty.
 * Download methods reserve a unique temp path through newTempFile; upload methods need an MD5,
 * computed from the file or taken from the forwarded entity.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cynonex.chat.bean.ChatImageViewerData;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.FileMsgUtils;
import com.cynonex.im.sdk.filetask.util.MD5Util;
import com.cynonex.im.sdk.filetask.util.OkHttpTagUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.fileload.MediaFileUtil;
import com.cynonex.wave.ucm.network.HttpManager;

import java.io.File;

public class FileParameterFactory {
    private static final String TAG = FileParameterFactory.class.getSimpleName();

    /**
     * Keeps only the last path segment of fileName and appends an underscore plus the
     * elapsed-realtime nanosecond clock, so repeated downloads of one name get distinct paths;
     * "docs/a.pdf" becomes "a.pdf_123456789". A null fileName yields "null_" plus the clock, by
     * string concatenation.
     */
    private static File newTempFile(Context context, String fileName) {
        String name = fileName == null ? null : new File(fileName).getName();
        return new File(FileTaskHelper.getTempFile(context), name + "_" + SystemClock.elapsedRealtimeNanos());
    }

    /**
     * messageItem is required even when an entity is passed, since the file path, session id and
     * originalMsgSeq always come from it. Returns null when no entity is passed and the message
     * body does not decode.
     */
    public static FileParameter getDownloadInChat(Context context, int account, HistoryMsg.MessageItem messageItem, FileMessageEntity fileMessageEntity, ReplyBodyEntity replyMsg) {
        String server = HttpManager.instance(context).getServer(account);

        //region # Param
        boolean reply = replyMsg != null;
        long msgSeq;
        long userId;
        String senderName;
        // For a reply, seq, sender id and name come from the replied-to message, so msgSeq can
        // differ from originalMsgSeq, which stays the message's own seq.
        if (reply) {
            msgSeq = replyMsg.getSeq();
            userId = replyMsg.getFromLong();
            senderName = replyMsg.getName();
        } else {
            msgSeq = messageItem.getMsgSeq();
            userId = messageItem.getFromToLong();
            senderName = messageItem.getName();
        }

        // A passed entity takes priority over decoding the body.
        FileMessageEntity fileEntity = fileMessageEntity == null ? FileMsgUtils.decodeFileMessageBody(messageItem.getMsgBody()) : fileMessageEntity;
        if (fileEntity == null) return null;
        String fileName = fileEntity.getFileName();
        File tempFile = newTempFile(context, fileName);
        L.i(TAG, "getDownloadInChat: %s", tempFile);
        //endregion # Param

        FileParameter build = FileParameter.newBuilder()
                .account(account)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .filePath(messageItem.getFilePath())
                .fileId(fileEntity.getFileId())
                .fileType(fileEntity.getFileType())
                .tempPath(tempFile.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .msgSeq(msgSeq)
                .sessionId(messageItem.getSessionId())
                .fromName(senderName)
                .userId(userId)
                .reply(reply)
                .originalMsgSeq(messageItem.getMsgSeq())
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .build();
        return build;
    }

    /**
     * A file-list entry has no message behind it, so the user id is the signed-in user from
     * ChatManager, and no seq, sender name or file type is set.
     */
    public static FileParameter getDownloadInFileList(Context context, int account, String fileName, long sessionId, long fileId) {
        String server = HttpManager.instance(context).getServer(account);

        //region # Param
        long userId = ChatManager.newInstance().getUserId();

        File tempFile = newTempFile(context, fileName);
        L.i(TAG, "getDownloadInList: %s", tempFile);
        //endregion # Param

        FileParameter build = FileParameter.newBuilder()
                .account(account)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .fileId(fileId)
                .tempPath(tempFile.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .sessionId(sessionId)
                .userId(userId)
                .reply(false)
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .build();
        return build;
    }

    /**
     * Takes every identifying field from the viewer data, including the merged-chat flag and ids,
     * and sets noErrorToast.
     */
    public static FileParameter getDownloadInImageList(Context context, ChatImageViewerData chatImageViewerData) {
        String fileName = chatImageViewerData.getFileName();
        int account = chatImageViewerData.getAccount();
        String server = HttpManager.instance(context).getServer(account);

        //region # Param
        long userId = chatImageViewerData.getUserId();
        String userName = chatImageViewerData.getUserName();

        File tempFile = newTempFile(context, fileName);
        L.i(TAG, "getDownloadInList: %s", tempFile);
        //endregion # Param

        FileParameter build = FileParameter.newBuilder()
                .account(account)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .fileId(chatImageViewerData.getFileId())
                .tempPath(tempFile.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .sessionId(chatImageViewerData.getSessionId())
                .fromName(userName)
                .userId(userId)
                .reply(false)
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .noErrorToast(true)
                .mergedChat(chatImageViewerData.isMergedChat())
                .mergedChatMsgSeq(chatImageViewerData.getMergedChatMsgSeq())
                .mergedChatSessionId(chatImageViewerData.getMergedChatSessionId())
                .build();
        return build;
    }

    /**
     * Picks fields the same way as getDownloadInChat and also sets mergedChat to true with the
     * enclosing merged chat's session id and seq. Unlike getDownloadInChat, it does not set
     * fileType.
     */
    public static FileParameter getDownloadInMerged(Context context, int account, HistoryMsg.MessageItem messageItem, FileMessageEntity fileMessageEntity, ReplyBodyEntity replyMsg, long mergedChatSessionId, long mergedChatMsgSeq) {
        String server = HttpManager.instance(context).getServer(account);

        //region # Param
        boolean reply = replyMsg != null;
        long msgSeq;
        long userId;
        String senderName;
        if (reply) {
            msgSeq = replyMsg.getSeq();
            userId = replyMsg.getFromLong();
            senderName = replyMsg.getName();
        } else {
            msgSeq = messageItem.getMsgSeq();
            userId = messageItem.getFromToLong();
            senderName = messageItem.getName();
        }

        FileMessageEntity fileEntity = fileMessageEntity == null ? FileMsgUtils.decodeFileMessageBody(messageItem.getMsgBody()) : fileMessageEntity;
        if (fileEntity == null) return null;
        String fileName = fileEntity.getFileName();
        File tempFile = newTempFile(context, fileName);
        L.i(TAG, "getDownloadInMerged: %s", tempFile);
        //endregion # Param

        FileParameter build = FileParameter.newBuilder()
                .account(account)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .filePath(messageItem.getFilePath())
                .fileId(fileEntity.getFileId())
                .tempPath(tempFile.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .msgSeq(msgSeq)
                .sessionId(messageItem.getSessionId())
                .fromName(senderName)
                .userId(userId)
                .reply(reply)
                .originalMsgSeq(messageItem.getMsgSeq())
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .mergedChat(true)
                .mergedChatSessionId(mergedChatSessionId)
                .mergedChatMsgSeq(mergedChatMsgSeq)
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .build();
        return build;
    }

    /**
     * The MD5 is computed by reading the whole file before anything else; an empty result returns
     * null and nothing is built.
     */
    public static FileParameter getUpload(Context context, int account, File file, String fileName, long sessionId, long voiceTo) {
        L.i(TAG, "getUpload: %s", file);
        String md5 = MD5Util.md5(file);
        if (TextUtils.isEmpty(md5)) {
            L.i(TAG, "getUpload: can't read md5: %", file);
            return null;
        }
        String filePath = file.getAbsolutePath();
        // A file that passes either image check is type 3; everything else is type 2. voiceFile
        // uses 8 instead.
        int fileType = MediaFileUtil.isImageFileType(filePath) || MediaFileUtil.isImageFile(filePath) ? 3 : 2;
        String server = HttpManager.instance(context).getServer(account);

        //region # Param
        long userId = ChatManager.newInstance().getUserId();
        // A null or empty display name falls back to the file's own name.
        if (TextUtils.isEmpty(fileName)) fileName = file.getName();
        //endregion # Param

        FileParameter build = FileParameter.newBuilder()
                .account(account)
                .upload(true)
                .server(server)
                .filePath(filePath)
                .fileName(fileName)
                .tid(MapUtils.getTransactionid())
                .md5(md5)
                .fileType(fileType)
                .sessionId(sessionId)
                .fromName(ChatManager.newInstance().senderName(context))
                .userId(userId)
                .taskTag(OkHttpTagUtils.getUploadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .toUserId(voiceTo)
                .build();
        return build;
    }

    /**
     * Uses the same MD5 gate as getUpload, but fileType is fixed at 8, the name is always the
     * file's own, and the recording length goes into duration instead of a recipient id.
     */
    public static FileParameter voiceFile(Context context, int account, File file, long sessionId, long voiceDuration) {
        L.i(TAG, "getUpload: %s", file);
        String md5 = MD5Util.md5(file);
        if (TextUtils.isEmpty(md5)) {
            L.i(TAG, "getUpload: can't read md5: %", file);
            return null;
        }
        String filePath = file.getAbsolutePath();
        String server = HttpManager.instance(context).getServer(account);

        //region # Param
        long userId = ChatManager.newInstance().getUserId();
        //endregion # Param

        FileParameter build = FileParameter.newBuilder()
                .account(account)
                .upload(true)
                .server(server)
                .filePath(filePath)
                .fileName(file.getName())
                .tid(MapUtils.getTransactionid())
                .md5(md5)
                .fileType(8)
                .sessionId(sessionId)
                .fromName(ChatManager.newInstance().senderName(context))
                .userId(userId)
                .taskTag(OkHttpTagUtils.getUploadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .duration(voiceDuration)
                .build();
        return build;
    }

    /**
     * Draws a fresh transaction id; the overload below lets a caller pass its own.
     */
    public static FileParameter getForward(Context context, int account, long sessionId, FileMessageEntity fileMessageEntity, String filePath, int fileType) {
        return getForward(context, account, sessionId, fileMessageEntity, filePath, fileType, MapUtils.getTransactionid());
    }

    /**
     * Takes the name, MD5 and size from the entity instead of reading filePath, so nothing is
     * hashed here; fileMessageEntity must be non-null. It carries the forward tag rather than the
     * upload tag.
     */
    public static FileParameter getForward(Context context, int account, long sessionId, FileMessageEntity fileMessageEntity, String filePath, int fileType, long tid) {
        L.i(TAG, "getForward: %s", filePath);
        String server = HttpManager.instance(context).getServer(account);

        //region # Param
        long userId = ChatManager.newInstance().getUserId();
        //endregion # Param

        FileParameter build = FileParameter.newBuilder()
                .account(account)
                .upload(true)
                .server(server)
                .filePath(filePath)
                .fileName(fileMessageEntity.getFileName())
                .md5(fileMessageEntity.getMd5())
                .fileType(fileType)
                .sessionId(sessionId)
                .fromName(ChatManager.newInstance().senderName(context))
                .userId(userId)
                .taskTag(OkHttpTagUtils.getForwardTag())
                .fileSize(fileMessageEntity.getFilesize())
                .tid(tid)
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .build();
        return build;
    }
}
