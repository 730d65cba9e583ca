/*
 * Builds FileParameter objects that each describe one file-transfer task: downloads from a chat
 * message, a favorite, a file list, an image viewer or a merged chat, and uploads of files, voice
 * clips and forwards. Every builder looks up the account's server through HttpManager, takes a
 * fresh transaction id from MapUtils unless the caller passes one, and marks the task as tourist
 * when no stored cookie exists. Download builders also create a unique temp path inside
 * FileTaskHelper's temp directory, and those that parse a file body from a message return null
 * when it cannot be read.
 */
package com.cynonex.wave.ucm.ui.chat.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.filetask.util.OkHttpTagUtils;
import com.cynonex.wave.ucm.common.SharePreferenceUtil;
import com.cynonex.wave.ucm.network.HttpManager;
import com.cynonex.wave.ucm.ui.chat.bean.ChatImageViewerData;
import com.cynonex.wave.ucm.ui.chat.manager.ChatManager;

import java.io.File;

public class FileParameterFactory {
    private static final String TAG = FileParameterFactory.class.getSimpleName();

    /**
     * 20 MiB, i.e. 20,971,520 bytes; larger files are uploaded as ordinary files and never as
     * images.
     */
    public static final int MAX_IMG_SIZE = 20 * 1024 * 1024;

    /**
     * Keeps only the last path segment, so "a/b/c.png" becomes "c.png" and the temp file sits
     * directly in the temp directory; null stays null, which the later string concatenation turns
     * into the text "null".
     */
    private static String baseName(String fileName) {
        return fileName == null ? null : new File(fileName).getName();
    }


    /**
     * Download task for a file message shown in a chat.
     */
    public static FileParameter getDownloadInChat(Context context, int account, HistoryMsg.MessageItem messageItem) {
        String server = HttpManager.instance(context).getServer(account);
        long fromToLong;
        String name;
        long msgSeq;
        // For a reply message the sequence, sender id and sender name come from the quoted body,
        // while originalMsgSeq below still keeps the item's own sequence.
        ReplyBodyEntity reply = MessageBodyUtil.getReply(messageItem);
        if (reply != null) {
            msgSeq = reply.getSeq();
            fromToLong = reply.getFromLong();
            name = reply.getName();
        } else {
            msgSeq = messageItem.getMsgSeq();
            fromToLong = messageItem.getFromToLong();
            name = messageItem.getName();
        }


        FileMessageEntity file = MessageBodyUtil.getFile(messageItem);
        if (file == null) {
            return null;
        }
        String fileName = file.getFileName();
        // The elapsed-nanos suffix gives each download its own temp path, so two downloads of
        // files with the same name do not share one.
        File temp = new File(FileTaskHelper.getTempFile(context), baseName(fileName) + "_" + SystemClock.elapsedRealtimeNanos());
        L.i(TAG, "getDownloadInChat: %s", temp);

        // The e2ee flag comes from the message item, while the secret and key come from the parsed
        // file body.
        return FileParameter.newBuilder()
                .account(account)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .filePath(messageItem.getFilePath())
                .fileId(file.getFileId())
                .fileType(file.getFileType())
                .tempPath(temp.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .msgSeq(msgSeq)
                .sessionId(messageItem.getSessionId())
                .fromName(name)
                .userId(fromToLong)
                .reply(reply != null)
                .originalMsgSeq(messageItem.getMsgSeq())
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .e2ee(messageItem.getE2ee())
                .secret(file.getSecret())
                .e2eeKey(file.getE2eeKey())
                .build();
    }

    /**
     * Like getDownloadInChat but for a favorite item: the file body is parsed from the raw message
     * body, no reply lookup is done, and originalMsgSeq equals msgSeq.
     */
    public static FileParameter getDownloadInChatFav(Context context, int account, MsgFavoriteList.MsgFavoriteItem messageItem) {
        String server = HttpManager.instance(context).getServer(account);
        long fromToLong;

        String name;
        long msgSeq;

        msgSeq = messageItem.getMsgSeq();
        fromToLong = messageItem.getFromToLong();
        name = messageItem.getName();


        FileMessageEntity file = MessageBodyUtil.parseFile(messageItem.getMsgBody());
        if (file == null) {
            return null;
        }
        String fileName = file.getFileName();
        File temp = new File(FileTaskHelper.getTempFile(context), baseName(fileName) + "_" + SystemClock.elapsedRealtimeNanos());
        L.i(TAG, "getDownloadInChatFav: %s", temp);

        long sessionId;
        // A positive session id carried inside the file body takes precedence; zero or a negative
        // value falls back to the item's own session id.
        if (file.getUrlSessionId() > 0) {
            sessionId = file.getUrlSessionId();
        } else {
            sessionId = messageItem.getSessionId();
        }
        return FileParameter.newBuilder()
                .account(account)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .filePath(messageItem.getFilePath())
                .fileId(file.getFileId())
                .fileType(file.getFileType())
                .tempPath(temp.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .msgSeq(msgSeq)
                .sessionId(sessionId)
                .fromName(name)
                .userId(fromToLong)
                .reply(false)
                .originalMsgSeq(msgSeq)
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .e2ee(messageItem.getE2ee())
                .secret(file.getSecret())
                .e2eeKey(file.getE2eeKey())
                .build();
    }

    /**
     * Download for a file-list entry where the caller supplies ids and keys; the user id is the
     * current user's from ChatManager rather than a sender's, and no message sequence, file type
     * or local path is set.
     */
    public static FileParameter getDownloadInFileList(Context context, int currentAccount, String fileName,
                                                      long sessionId,
                                                      long fileId,
                                                      int e2ee,
                                                      String secret,
                                                      String e2eeKey) {
        String server = HttpManager.instance(context).getServer(currentAccount);
        long userId = ChatManager.newInstance().getUserId();
        File temp = new File(FileTaskHelper.getTempFile(context), baseName(fileName) + "_" + SystemClock.elapsedRealtimeNanos());
        L.i(TAG, "getDownloadInList: %s", temp);
        return FileParameter.newBuilder()
                .account(currentAccount)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .fileId(fileId)
                .tempPath(temp.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .sessionId(sessionId)
                .userId(userId)
                .reply(false)
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .e2ee(e2ee)
                .secret(secret)
                .e2eeKey(e2eeKey)
                .build();
    }

    /**
     * Every field comes from the viewer data; noErrorToast keeps failures quiet, and the
     * merged-chat fields are passed through as given.
     */
    public static FileParameter getDownloadInImageList(Context context, ChatImageViewerData chatImageViewerData) {
        String fileName = chatImageViewerData.getFileName();
        int currentAccount = chatImageViewerData.getAccount();
        String server = HttpManager.instance(context).getServer(currentAccount);
        long userId = chatImageViewerData.getUserId();
        String userName = chatImageViewerData.getUserName();
        File temp = new File(FileTaskHelper.getTempFile(context), baseName(fileName) + "_" + SystemClock.elapsedRealtimeNanos());
        L.i(TAG, "getDownloadInList: %s", temp);
        return FileParameter.newBuilder()
                .account(currentAccount)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .fileId(chatImageViewerData.getFileId())
                .tempPath(temp.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .sessionId(chatImageViewerData.getSessionId())
                .fromName(userName)
                .userId(userId)
                .reply(false)
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .noErrorToast(true)  //  图片下载失败不要显示失败的消息
                .mergedChat(chatImageViewerData.isMergedChat())
                .mergedChatMsgSeq(chatImageViewerData.getMergedChatMsgSeq())
                .mergedChatSessionId(chatImageViewerData.getMergedChatSessionId())
                .e2ee(chatImageViewerData.getE2ee())
                .e2eeKey(chatImageViewerData.getE2eeKey())
                .secret(chatImageViewerData.getSecret())
                .build();
    }

    /**
     * Same field sources as getDownloadInChat, including the reply handling, but the task is
     * flagged as merged chat and carries the given merged session id and sequence.
     */
    public static FileParameter getDownloadInMerged(Context context, int account,
                                                    HistoryMsg.MessageItem messageItem,
                                                    long mergedChatSessionId,
                                                    long mergedChatMsgSeq) {
        String server = HttpManager.instance(context).getServer(account);
        long fromToLong;
        String name;
        long msgSeq;
        ReplyBodyEntity reply = MessageBodyUtil.getReply(messageItem);
        if (reply != null) {
            msgSeq = reply.getSeq();
            fromToLong = reply.getFromLong();
            name = reply.getName();
        } else {
            msgSeq = messageItem.getMsgSeq();
            fromToLong = messageItem.getFromToLong();
            name = messageItem.getName();
        }

        FileMessageEntity file = MessageBodyUtil.getFile(messageItem);
        if (file == null) {
            return null;
        }
        String fileName = file.getFileName();
        File temp = new File(FileTaskHelper.getTempFile(context), baseName(fileName) + "_" + SystemClock.elapsedRealtimeNanos());
        L.i(TAG, "getDownloadInMerged: %s", temp);
        return FileParameter.newBuilder()
                .account(account)
                .upload(false)
                .server(server)
                .fileName(fileName)
                .filePath(messageItem.getFilePath())
                .fileType(file.getFileType())
                .fileId(file.getFileId())
                .tempPath(temp.getAbsolutePath())
                .tid(MapUtils.getTransactionid())
                .msgSeq(msgSeq)
                .sessionId(messageItem.getSessionId())
                .fromName(name)
                .userId(fromToLong)
                .reply(reply != null)
                .originalMsgSeq(messageItem.getMsgSeq())
                .taskTag(OkHttpTagUtils.getDownloadTag())
                .mergedChat(true)
                .mergedChatSessionId(mergedChatSessionId)
                .mergedChatMsgSeq(mergedChatMsgSeq)
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .build();
    }

    /**
     * Upload of a local file; the type is chosen from size and content, and an empty fileName
     * falls back to the file's own name.
     */
    public static FileParameter getUpload(Context context, int account,
                                          File file, String fileName, long sessionId, long toUserId) {
        L.i(TAG, "getUpload: %s", file);
        final String filePath = file.getAbsolutePath();
        long fileSize = file.length();
        // 文件类型: 2 普通文件, 3 图片
        int fileType = 2;
        // Worked case: a 5 MB picture recognised as an image becomes type 3, unless its media type
        // is 36, which sends it as type 2; a 25 MB picture skips the check and stays 2.
        if (fileSize <= MAX_IMG_SIZE) {
            fileType = MediaFileUtil.isImageFileType(filePath) || MediaFileUtil.isImageFile(filePath) ? 3 : 2;
            if (fileType == 3) {
                // 媒体类型为 36 的图片按普通文件发送
                MediaFileUtil.MediaFileType fileTypeInner = MediaFileUtil.getFileType(filePath);
                if (fileTypeInner != null) {
                    if (fileTypeInner.fileType == 36) {
                        fileType = 2;
                    }
                }
            }
        }
        String server = HttpManager.instance(context).getServer(account);
        // userId and fromName describe the current user as sender; toUserId is passed through as
        // given.
        long userId = ChatManager.newInstance().getUserId();

        return FileParameter.newBuilder()
                .account(account)
                .upload(true)
                .server(server)
                .filePath(filePath)
                .fileName(TextUtils.isEmpty(fileName) ? file.getName() : fileName)
                .fileSize(file.length())
                .tid(MapUtils.getTransactionid())
                .fileType(fileType)
                .sessionId(sessionId)
                .fromName(ChatManager.newInstance().senderName(context))
                .userId(userId)
                .taskTag(OkHttpTagUtils.getUploadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .toUserId(toUserId)
                .build();
    }

    /**
     * Upload of a recorded voice file with a fixed fileType of 8 and the caller's duration; name
     * and size come from the file itself.
     */
    public static FileParameter voiceFile(Context context, int account, File file, long sessionId, long duration) {
        L.i(TAG, "getUpload: %s", file);
        final String filePath = file.getAbsolutePath();
        String server = HttpManager.instance(context).getServer(account);
        long userId = ChatManager.newInstance().getUserId();

        return FileParameter.newBuilder()
                .account(account)
                .upload(true)
                .server(server)
                .filePath(filePath)
                .fileName(file.getName())
                .fileSize(file.length())
                .tid(MapUtils.getTransactionid())
                .fileType(8)
                .sessionId(sessionId)
                .fromName(ChatManager.newInstance().senderName(context))
                .userId(userId)
                .taskTag(OkHttpTagUtils.getUploadTag())
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .duration(duration)
                .build();
    }

    /**
     * Forward with toUserId 0 and a newly taken transaction id.
     */
    public static FileParameter getForward(Context context, int account,
                                           long sessionId, FileMessageEntity file, String filePath, int fileType) {
        return getForward(context, account, sessionId, file, filePath, fileType, 0, MapUtils.getTransactionid());
    }

    /**
     * Forward of an existing file entity: name, md5 and size are taken from the entity rather than
     * read from filePath, the caller chooses the type and transaction id, and the task uses the
     * forward tag instead of the upload tag.
     */
    public static FileParameter getForward(Context context, int account,
                                           long sessionId, FileMessageEntity file, String filePath,
                                           int fileType, long toUserId, long tid) {
        L.i(TAG, "getForward: %s", filePath);
        String server = HttpManager.instance(context).getServer(account);
        long userId = ChatManager.newInstance().getUserId();

        return FileParameter.newBuilder()
                .account(account)
                .upload(true)
                .server(server)
                .filePath(filePath)
                .fileName(file.getFileName())
                .md5(file.getMd5())
                .fileType(fileType)
                .sessionId(sessionId)
                .fromName(ChatManager.newInstance().senderName(context))
                .userId(userId)
                .taskTag(OkHttpTagUtils.getForwardTag())
                .fileSize(file.getFilesize())
                .tid(tid)
                .toUserId(toUserId)
                .isTourist(TextUtils.isEmpty(SharePreferenceUtil.getUCMCookie(context)))
                .build();
    }


}
