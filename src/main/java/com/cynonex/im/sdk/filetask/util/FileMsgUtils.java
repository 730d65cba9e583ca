/*
 * Fills the display fields of file-bearing message items: local file path, transfer progress, task
 * state and, for images, a small-image path. Both handleFileMsg overloads parse the file entity
 * from the item's body and return early when there is none. They then share setupFilePath, which
 * tries a running task, then the tourist file list, then the file database, and stops at the first
 * hit. getDownloadedPath repeats the last two lookups for callers that have only ids.
 */
package com.cynonex.im.sdk.filetask.util;

import android.content.Context;

import com.cynonex.im.sdk.common.IMDBCommon;
import com.cynonex.im.sdk.common.IMLog;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.FixMsgResult;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.MsgFavoriteList;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;
import com.cynonex.im.sdk.enums.MessageType;
import com.cynonex.im.sdk.filetask.FileTaskHelper;
import com.cynonex.im.sdk.manager.MessageManager;

import java.util.List;

public class FileMsgUtils {
    public static final String TAG = "FileMsgUtils";

    /**
     * A call whose argument is statically typed as MsgFavoriteItem binds to the overload below
     * instead, since that type is passed to setupFilePath as a HistoryMsg.MessageItem and so is a
     * subtype.
     */
    public static void handleFileMsg(Context context, int account, HistoryMsg.MessageItem msgItem) {
        int msgType = msgItem.getMsgType();
        FileMessageEntity entity = MessageBodyUtil.getFile(msgItem);
        // A null entity means the body carries no file, so no field of the item is touched.
        if (entity == null) {
            return;
        }

        ReplyBodyEntity replyEntity = MessageBodyUtil.getReply(msgItem);
        boolean isReply = replyEntity != null;
        // msgItem.filePath  msgItem.progress
        setupFilePath(account, context, msgItem, entity, isReply);

        // type 3: image
        boolean isReplyImage = isReply && replyEntity.getType() == MessageType.MESSAGE_IMAGE;
        // A plain image message, or a reply whose quoted message is an image, gets a small-image
        // path; other types keep whatever smallImageUrl they already had.
        if (msgType == MessageType.MESSAGE_IMAGE || isReplyImage) {
            // msgItem.smallImageUrl
            long fileId = entity.getFileId();
            // Here the thumbnail is looked up under the item's own session, unlike the favorite
            // overload.
            long sessionId = msgItem.getSessionId();
            String smallImageUrl = MessageManager.instance(context).getSmallImagePath(account, sessionId, fileId);
            msgItem.setSmallImageUrl(smallImageUrl);
        }
    }

    public static void handleFileMsg(Context context, int account, MsgFavoriteList.MsgFavoriteItem msgItem) {
        int msgType = msgItem.getMsgType();
        FileMessageEntity entity = MessageBodyUtil.getFile(msgItem);
        IMLog.d(TAG, "entity: " + entity);
        if (null == entity) {
            return;
        }

        ReplyBodyEntity replyEntity = MessageBodyUtil.getReply(msgItem);
        boolean isReply = replyEntity != null;
        // msgItem.filePath  msgItem.progress
        setupFilePath(account, context, msgItem, entity, isReply);

        // type 3: image
        boolean isReplyImage = isReply && replyEntity.getType() == MessageType.MESSAGE_IMAGE;
        if (msgType == MessageType.MESSAGE_IMAGE || isReplyImage) {
            // msgItem.smallImageUrl
            long fileId = entity.getFileId();
            // A favorite may point at a file from another session, so a positive url session id
            // from the entity wins; with urlSessionId 0 and session 42 the lookup uses 42.
            long sessionId = entity.getUrlSessionId() > 0 ? entity.getUrlSessionId() : msgItem.getSessionId();
            String smallImageUrl = MessageManager.instance(context).getSmallImagePath(account, sessionId, fileId);
            msgItem.setSmallImageUrl(smallImageUrl);
        }

    }

    /**
     * When all three lookups miss, the item's path, progress and task state are left unchanged.
     */
    private static void setupFilePath(int account, Context context, HistoryMsg.MessageItem msgItem, FileMessageEntity entity, boolean isReply) {
        // A running upload or download takes priority and is the only source that copies live
        // progress and its own task status.
        FileParameter parameter = FileTaskHelper.getInstance().findRunningByFileEntity(account, msgItem, entity);
        if (null != parameter) {
            msgItem.setFileProgress(parameter.getProgress());
            msgItem.setFilePath(parameter.getFilePath());
            msgItem.setTaskState(parameter.getMsgTaskStatus());
            return;
        }

        // The tourist list is consulted only for nonzero accounts; account 0 goes straight to the
        // database.
        if (account != 0) {
            List<FileParameter> touristList = FileTaskHelper.getInstance().getTouristFileList();
            for (FileParameter touristParam : touristList) {
                if (touristParam.associateWith(msgItem, entity)) {
                    msgItem.setFilePath(touristParam.getFilePath());
                    // Task state 0 is written for every finished-file hit, from the tourist list
                    // or the database.
                    msgItem.setTaskState(0);
                    return;
                }
            }
        }

        long fileId = entity.getFileId();
        // fixed and favorite items of type 2 are stored under the origin file id
        if ((msgItem instanceof FixMsgResult.FixMsgItem || msgItem instanceof MsgFavoriteList.MsgFavoriteItem)
                && MessageType.MESSAGE_FILE == msgItem.getMsgType()) {
            fileId = entity.getOriginFileId();
        }
        // A null result means no local record exists for the chosen id.
        IMFile imFile = IMDBCommon.getFileByFileId(context, fileId);
        if (imFile != null) {
            msgItem.setFilePath(imFile.getFilePath());
            msgItem.setTaskState(0);
        }
    }

    /**
     * Returns the local path by checking the tourist list (nonzero accounts only) by message and
     * file id, then the database by file id, and null when neither has it.
     */
    public static String getDownloadedPath(int account, Context context, long sessionId, long msgId,
                                           long chatId, long fileId) {
        if (account != 0) {
            List<FileParameter> touristList = FileTaskHelper.getInstance().getTouristFileList();
            for (FileParameter touristParam : touristList) {
                if (touristParam.associateWith(msgId, fileId)) {
                    return touristParam.getFilePath();
                }
            }
        }

        IMFile imFile = IMDBCommon.getFileByFileId(context, fileId);
        if (imFile != null) {
            return imFile.getFilePath();
        }

        return null;
    }
}
