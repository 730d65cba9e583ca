/*
 * Static helpers for chat screens. They resolve the peer's id and display name from a session,
 * parse file-message JSON bodies, size image thumbnails, pick meeting-assistant titles and time
 * ranges, turn span-decorated input back into plain text, and read server API version and account
 * ids from IMSDK info. Most methods stand alone; chatUsername(Context, IMSession) chains chatId,
 * the contact-cache lookup and the names stored on the session, and the getSmallImgUrl overloads
 * all end in MessageManager. The only mutable static state is the media-disable flag, set and read
 * through two methods that share its name.
 */
package com.cynonex.chat.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.cynonex.chat.manager.ChatManager;
import com.cynonex.chat.span.ChatAtImageSpan;
import com.cynonex.chat.span.EmojiImageSpan;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.im.sdk.IMSDK;
import com.cynonex.im.sdk.db.entity.IMSession;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.ucm.R;
import com.cynonex.wave.ucm.common.ChatTimeUtils;
import com.cynonex.wave.ucm.common.Common;
import com.cynonex.wave.ucm.contact.component.ContactCache;
import com.cynonex.wave.ucm.contact.component.ContactHelper;

import java.io.IOException;

public class ChatHelper {
    public static final long MEETING_ASSISTANT_CHAT_ID = -200L;

    public static final String TAG = "ChatHelper";
    /** im_chat_room */
    public static final String MEETING_GROUP = "im_chat_room";
    /** meetnow */
    public static final String MEETING_NOW = "meetnow";
    /** mcm */
    public static final String MEETING_MCM = "mcm";

    /**
     * The three groups reuse the small values 0 to 3, so a code only has meaning together with the
     * channel it is used on.
     */
    public static class ChatConstant {
        /** Message how to save picture success */
        public static final int MSG_SAVE_IMAGE_SUCCESS = 0;
        /** Message how to save picture failed */
        public static final int MSG_SAVE_IMAGE_FAIL = 1;
        /** Message how to hide send button */
        public static final int MSG_HIDE_BUTTON = 2;
        /** chat session status on */
        public static final int SESSION_STATUS_ON = 1;
        /** chat session status off */
        public static final int SESSION_STATUS_OFF = 0;

        public static final int JUMP_TO_DETAIL = 1;
        public static final int JOIN_MEETING = 2;
        public static final int JUMP_TO_ACCOUNT_DETAIL = 3;
    }

    /**
     * This is the fullwidth plus character, not ASCII '+', so comparisons against it must use this
     * exact constant.
     */
    public static final String AVATAR_ADD = "＋";

    /**
     * Used by formatMergeTitle to wrap a title in square brackets, e.g. "History" becomes
     * "[History]".
     */
    public static final String MERGE_TITLE = "[%s]";
    /**
     * One process-wide value with no synchronization, read and written through the two
     * isMediaDisable methods at the end of the class.
     */
    private static boolean isMediaDisable;
    protected static Gson gson = new Gson();

    /**
     * A null session counts as not a group; only session type 2 is treated as a group.
     */
    public static boolean isChatGroup(IMSession session) {
        return (session != null && 2 == session.getSessionType());
    }

    /**
     * 获取当前登录用户所聊对象
     *
     * @param mContext
     * @param userId
     * @return
     */
    public static String chatUsername(Context mContext, long userId) {
        // Non-positive ids return "" at once. The name falls back in order:
        // ContactHelper.fullName, the account's full name, then its extension. An id missing from
        // the IM account cache is logged and gives "".
        if (userId <= 0) {
            return "";
        }
        String userName = "";

        UCMContactAccount account = (UCMContactAccount) ContactCache.newCache().getImAccounts().get(userId);
        if (account == null) {
            L.e(TAG,"account is null !!! ");
            return "";
        }
        userName = ContactHelper.fullName(mContext, account);
        if (TextUtils.isEmpty(userName)) {
            userName = account.getFullname();
        }
        if (TextUtils.isEmpty(userName)) {
            userName = account.getExtension();
        }
        return userName;
    }

    /**
     * 根据session判断是否是自己，不是自己就是对方
     *
     * @param session
     * @return
     */
    public static long chatId(IMSession session) {
        // A session stores two user ids by size, so the peer is whichever one is not the current
        // user. For example, with ids 7 and 12 and the user being 12, the result is 7. A null
        // session gives 0, which chatUsername(Context, long) turns into "".
        if (session == null) {
            return 0;
        }
        boolean isMe = ChatManager.newInstance().isMe(session.getUserIDBigger());
        return isMe ? session.getUserIDSmaller() : session.getUserIDBigger();
    }

    /**
     * get the target username of current.
     *
     * @param mContext current context
     * @param session  chat session
     * @return target username
     */
    public static String chatUsername(Context mContext, IMSession session) {
        // Prefers a name from the contact cache and falls back to the name stored on the session
        // when the cache lookup yields an empty string.
        String chatUserName = chatUsername(mContext, chatId(session));
        if (!TextUtils.isEmpty(chatUserName)) {
            return chatUserName;
        }
        return chatUserName(session);
    }

    /**
     * Uses the same bigger/smaller test as chatId, but returns the name saved on the session
     * rather than an id.
     */
    public static String chatUserName(IMSession session) {
        ChatManager manager = ChatManager.newInstance();
        return manager.isMe(session.getUserIDBigger()) ? session.getUserNameSmaller() : session.getUserNameBigger();
    }


    /**
     * Same fallback chain as chatUsername(Context, long), but takes the account directly, returns
     * "" for a null account and never returns null.
     */
    public static String fullName(Context mContext, UCMContactAccount account) {
        if (account == null) {
            return "";
        }
        String fullname = ContactHelper.fullName(mContext, account);
        if (TextUtils.isEmpty(fullname)) {
            fullname = account.getFullname();
        }
        if (TextUtils.isEmpty(fullname)) {
            fullname = account.getExtension();
        }
        return fullname == null ? "" : fullname;
    }

    /**
     * A null message is not a file message; otherwise the decision rests only on the type codes
     * checked by isFileMsg(int).
     */
    public static boolean isFileMsg(HistoryMsg.MessageItem message) {
        if (message == null) {
            return false;
        }
        int msgType = message.getMsgType();
        return isFileMsg(msgType);
    }


    /**
     * 文件消息实体的获取
     *
     * @param body 消息的body体
     * @return 文件消息实体
     */
    public static FileMessageEntity fileMessage(String body) {
        // An empty body gives an empty entity. A body Gson cannot map is logged and kept as the
        // file name of a new entity, so a failed parse does not end in null.
        if (TextUtils.isEmpty(body)) {
            return new FileMessageEntity();
        }
        FileMessageEntity fileMessageEntity;
        try {
            fileMessageEntity = gson.fromJson(body, FileMessageEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            fileMessageEntity = new FileMessageEntity();
            fileMessageEntity.setFileName(body);
        }
        return fileMessageEntity;
    }


    /**
     * Remote paths starting with "http" and empty paths give null; only local files are read. On
     * an IOException the sizes read so far are returned, which can be {0, 0}.
     */
    public static int[] getImageSize(Context mContext, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("http")) {
            return null;
        }
        int height = 0;
        int width = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(url);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            // Without EXIF width, only the bounds are decoded. Either size is swapped for
            // rotation.
            if (width == 0) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url, options);
                height = options.outHeight;
                width = options.outWidth;
            }
            // For example, a photo stored as 4000 by 3000 with ORIENTATION_ROTATE_90 is returned
            // as {3000, 4000}, its size as displayed.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                int _width = width;
                width = height;
                height = _width;
            }
        } catch (IOException e) {
            L.e(TAG,"getImageSize exception: %s",e.toString());
        }
        return new int[]{width, height};

    }


    /**
     * 计算图片的分辨率
     *
     * @param mContext     current content
     * @param orginalWidth original width
     * @param orginlHeight original height
     * @return image's pixel
     */
    public static int[] countImgSize(Context mContext, int orginalWidth, int orginlHeight) {
        // The longer side is capped at 200 dp, with the other side scaled to keep the aspect
        // ratio, and then the shorter original side is raised to at least 40 dp. The minimum is
        // applied last and recomputed from the original size, so it can push the longer side past
        // the cap. If dip2px gave 400 and 80, then 1000x500 becomes 400x200, but 1000x50 becomes
        // 1600x80. Square images take the else branch. A zero shorter side reaches the minimum
        // branch and divides by zero. Integer division truncates.
        int maxLength = 200;
        int minLength = 40;
        int width;
        int height;
        if (orginalWidth > orginlHeight) {
            if (orginalWidth > Common.dip2px(mContext, maxLength)) {
                width = Common.dip2px(mContext, maxLength);
                height = (width * orginlHeight) / orginalWidth;
            } else {
                width = orginalWidth;
                height = orginlHeight;
            }
            if (orginlHeight < Common.dip2px(mContext, minLength)) {
                height = Common.dip2px(mContext, minLength);
                width = (orginalWidth * height) / orginlHeight;
            }
        } else {
            if (orginlHeight > Common.dip2px(mContext, maxLength)) {
                height = Common.dip2px(mContext, maxLength);
                width = (height * orginalWidth) / orginlHeight;
            } else {
                width = orginalWidth;
                height = orginlHeight;
            }
            if (orginalWidth < Common.dip2px(mContext, minLength)) {
                width = Common.dip2px(mContext, minLength);
                height = (orginlHeight * width) / orginalWidth;
            }
        }
        return new int[]{width, height};
    }

    /**
     * get the small gif path
     *
     * @param mContext    the content
     * @param messageItem the message item
     * @return gif path
     */
    public static String getSmallImgUrl(Context mContext, HistoryMsg.MessageItem messageItem, int msgType) {
        // The body goes through dealFileMessage, so it is trimmed before parsing; only the parsed
        // fileId and the message's session id are passed on.
        String body = messageItem.getMsgBody();
        FileMessageEntity entity = dealFileMessage(body);
        return getSmallImgUrl(mContext, msgType, messageItem.getSessionId(), entity.getFileId());
    }

    /**
     * get the target session's gif url
     *
     * @param mContext
     * @param msgType
     * @param sessionId: the session's id
     * @param fileId:    the file's id
     * @return the gif url
     */
    public static String getSmallImgUrl(Context mContext, int msgType, long sessionId, long fileId) {
        // Fills in -1 for the size argument of the full overload.
        return getSmallImgUrl(mContext, msgType, sessionId, fileId, -1);
    }

    /**
     * get the target session's gif url
     *
     * @param mContext
     * @param msgType
     * @param sessionId: the session's id
     * @param fileId:    the file's id
     * @param size:      size of gif
     * @return the gif url
     */
    public static String getSmallImgUrl(Context mContext, int msgType, long sessionId, long fileId, long size) {
        // All three overloads end here, and the path comes entirely from MessageManager.
        MessageManager messageManager = MessageManager.instance(mContext);
        return messageManager.getSmallImagePath(msgType, sessionId, fileId, size);
    }

    /**
     * Differs from fileMessage in trimming first, so a whitespace-only body counts as empty, in
     * making a new Gson on each call, and in not printing the parse error.
     */
    protected static FileMessageEntity dealFileMessage(String body) {
        body = body.trim();
        if (TextUtils.isEmpty(body)) {
            return new FileMessageEntity();
        }
        FileMessageEntity fileMessageEntity;
        try {
            fileMessageEntity = new Gson().fromJson(body, FileMessageEntity.class);
        } catch (Exception e) {
            fileMessageEntity = new FileMessageEntity();
            fileMessageEntity.setFileName(body);
        }
        return fileMessageEntity;
    }

    /**
     * Codes 3, 6 and 5 pick the start, ending and canceled titles; 1, 2, 4, 7 and 8 all pick the
     * invitation title; any other code gives "".
     */
    public static String getMeetingTitleFromType(int assistantType, Context mContext) {
        String title = "";
        switch (assistantType) {
            case 3:
                title = mContext.getResources().getString(R.string.assistant_meeting_start);
                break;
            case 6:
                title = mContext.getResources().getString(R.string.assistant_meeting_ending);
                break;
            case 5:
                title = mContext.getResources().getString(R.string.assistant_meeting_canceled);
                break;
            case 1:
            case 2:
            case 4:
            case 7:
            case 8:
                title = mContext.getResources().getString(R.string.assistant_meeting_invitation);
                break;
        }
        return title;
    }

    public static String getAssistantTime(Context mContext, long meetingStartTime, long meetingEndTime, boolean isHourFormat) {
        // A span longer than 86,400 (24*60*60) shows both ends in the caller's hour format. An end
        // of 0 shows the start alone. Otherwise the end is formatted with false. The end-of-0 test
        // comes second, but with a positive start a zero end makes the difference negative, so it
        // is never caught by the first test.
        if ((meetingEndTime - meetingStartTime) > 24 * 60 * 60L) {
            return ChatTimeUtils.timeStamp2Date(mContext, meetingStartTime, isHourFormat) + "-" + ChatTimeUtils
                    .timeStamp2Date(mContext, meetingEndTime, isHourFormat);
        } else if (meetingEndTime == 0) {
            return ChatTimeUtils.timeStamp2Date(mContext, meetingStartTime, isHourFormat);
        } else {
            return ChatTimeUtils.timeStamp2Date(mContext, meetingStartTime, isHourFormat) + "-" + ChatTimeUtils
                    .timeStamp2Date(mContext, meetingEndTime, false);
        }
    }

    /**
     * Codes 2 and 3 are the file types; reEditable refuses the same two codes as original types.
     */
    public static boolean isFileMsg(int chatType) {
        return 2 == chatType || 3 == chatType;
    }

    /**
     * 是否能发文本
     *
     * @return 布尔
     */
    public static boolean isSendEnable(int paramType) {
        // paramType is not read; the result is false for every input.
        return false;
    }

    /**
     * 以及对text message item 的重新编辑
     *
     * @param messageItem text message
     * @return 布尔
     */
    public static boolean reEditable(HistoryMsg.MessageItem messageItem) {
        // The checks run in order: original type 5 (merged) is refused, original types 2 and 3
        // (files) are refused, then an empty body or any body containing the substring "fileId" is
        // refused. Even a plain text that mentions "fileId" cannot be edited again.
        final long originType = messageItem.getOriginMsgType();
        L.d(TAG,"origin message type: %d",originType);
        if (originType == 5) {
            L.w(TAG,"the merge message don't re-edit");
            return false;
        }
        if (originType == 2
                || originType == 3) {
            // file message
            L.w(TAG,"the file message don't re-edit");
            return false;
        }

        long now_time = System.currentTimeMillis();
        long message_time = messageItem.getTime() / 1000;

        String msg_body = messageItem.getMsgBody();
        if (TextUtils.isEmpty(msg_body) || msg_body.contains("fileId")) {
            return false;
        }
        return true;
    }


    /**
     * 是否能发语音
     *
     * @return 布尔
     */
    public static boolean isVoiceEnable(Context activity, int paramType) {
        // Only paramType 0 allows voice; the context argument is not used.
        return paramType == 0;
    }

    /**
     * convert the real string
     *
     * @param editText
     * @return
     */
    public static String realMessage(EditText editText) {
        // Mention spans are replaced with their message bodies first, then emoji spans with their
        // emoji characters. The span objects come from the editor's text, but positions are read
        // from ssb, which was built from that text and carries the same span objects, so each
        // lookup reflects shifts from earlier replacements. For example, "Hi " followed by a
        // one-character mention span whose body is "@Ann" becomes "Hi @Ann".
        CharSequence message = editText.getText();
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        Spannable spannable = editText.getText();
        L.i(TAG,"ssb : %s",ssb);
        ChatAtImageSpan[] sourceSpans = spannable.getSpans(0, message.length(), ChatAtImageSpan.class);
        for (ChatAtImageSpan span : sourceSpans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            String msgBody = span.getMsgBody();
            L.i(TAG,"msgBody: %s",msgBody);
            ssb.replace(start, end, msgBody);
        }

        // Emoji spans are searched over the whole length of the original text.
        EmojiImageSpan[] emojiSpans = spannable.getSpans(0, message.length(), EmojiImageSpan.class);
        L.i(TAG,"emojiSpans size: %d",emojiSpans.length);
        for (EmojiImageSpan span : emojiSpans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            String msgBody = span.getEmojiChar();
            L.i(TAG,"msgBody: %s",msgBody);
            L.i(TAG,"start: %d, end: %d",start,end);
            ssb.replace(start, end, msgBody);
        }
        String result = ssb.toString();
        return result;
    }

    /**
     * Returns true whenever getInfo(0) returns an info object; the version itself is not compared.
     */
    public static boolean isSupportDepart(Context mContext){
        IMInfoEntity info = MessageManager.instance(mContext).getInfo(0);
        if(info!=null){
            info.getApiVersion();
            return true;
        }
        return false;
    }
    /**
     * Wraps the localized chat_conf_history string in brackets through MERGE_TITLE.
     */
    public static String formatMergeTitle(Context context) {
        String historyTitle = context.getString(R.string.chat_conf_history);
        historyTitle = String.format(MERGE_TITLE, historyTitle);
        return historyTitle;
    }

    /**
     * Only message type 1 counts as text.
     */
    public static boolean isTextMessage(HistoryMsg.MessageItem item){
        return item.getMsgType()== 1;
    }

    /**
     * The version is the max of the index-0 info's API version and defaults to 0 when the info or
     * version is missing. A max of 1.2 makes isFP7 true and isFP8 false; 1.3 or higher makes both
     * true.
     */
    public static boolean isFP8(Context context) {
        double apiVersion = 0;
        IMInfoEntity info = IMSDK.instance(context).getInfo(0);
        if (info != null && info.getApiVersion() != null) {
            apiVersion = info.getApiVersion().getMax();
        }

        return apiVersion >= 1.3;
    }

    public static boolean isFP7(Context context) {
        double apiVersion = 0;
        IMInfoEntity info = IMSDK.instance(context).getInfo(0);
        if (info != null && info.getApiVersion() != null) {
            apiVersion = info.getApiVersion().getMax();
        }
        return apiVersion >= 1.2;
    }

    /**
     * Compares user ids from info index 1 and index 0. The result is true only when both infos
     * exist, the index-0 id is positive and the two ids are equal.
     */
    public static boolean isMeRealCrossDomainAccount(Context mContext) {
        IMInfoEntity imInfo = IMSDK.instance(mContext).getInfo(1);
        IMInfoEntity ucmInfo = IMSDK.instance(mContext).getInfo(0);
        if (imInfo != null && ucmInfo != null) {
            long userId = imInfo.getUserId();
            long user_id = ucmInfo.getUserId();
            L.d(TAG,"userId: %d, user_id: %d",userId,user_id);
            boolean sameUser =   user_id > 0 && userId == user_id;
            return sameUser;
        }
        return false;
    }

    public static boolean isMediaDisable() {
        return isMediaDisable;
    }

    /**
     * Overwrites the shared flag returned by the no-argument isMediaDisable; the two methods are
     * told apart only by their parameters.
     */
    public static void isMediaDisable(boolean isMediaDisable) {
        ChatHelper.isMediaDisable = isMediaDisable;
    }
}
