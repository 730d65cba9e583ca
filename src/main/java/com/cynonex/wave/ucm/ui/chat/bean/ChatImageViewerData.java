/*
 * Carries what an image viewer needs to show and download one chat image, and moves it between
 * Android components as a Parcelable. Instances come from the static create methods, from
 * builder() on an existing one, or from a Parcel; the first two go through the nested Builder and
 * the private constructor. buildPreImgUrl combines the account's server info with the stored
 * session, sequence and file id into a preview URL. writeToParcel, readFromParcel and the Parcel
 * constructor share one field order. The preview path, forward flag and favorite id are set only
 * through setters, never by the Builder.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynonex.wave.ucm.ui.chat.enums.ChatImageViewerStatus;
import com.cynonex.im.sdk.entity.FileMessageEntity;
import com.cynonex.im.sdk.entity.FileParameter;
import com.cynonex.im.sdk.entity.HistoryMsg;
import com.cynonex.im.sdk.entity.ImageListEntity;
import com.cynonex.im.sdk.entity.ReplyBodyEntity;

import okhttp3.HttpUrl;
import com.cynonex.im.sdk.common.MapUtils;
import com.cynonex.im.sdk.common.MessageBodyUtil;
import com.cynonex.im.sdk.entity.IMInfoEntity;
import com.cynonex.im.sdk.manager.MessageManager;
import com.cynonex.im.sdk.entity.MsgFavoriteList;

/**
 * 图片浏览界面携带的数据
 */
public class ChatImageViewerData implements Parcelable {
    /**
     * 状态
     */
    private ChatImageViewerStatus mStatus;
    /**
     * 文件名称
     */
    private String mFileName;
    /**
     * 文件路径
     */
    private String mFilePath;
    /**
     * 文件编号
     */
    private long mFileId;

    /**
     * 发送信息人编号
     */
    private long mUserId;

    /**
     * 消息编号
     */
    private long mTid;


    /**
     * Passed to MessageManager.getInfo when building the preview URL; stored as given, with no
     * range check.
     */
    private int mAccount;

    /**
     * sessionId
     */
    private long mSessionId;

    /**
     * seq
     */
    private long mMsgSeq;


    /**
     * When true, buildPreImgUrl takes the merged chat session and sequence below instead of
     * mSessionId and mMsgSeq, though a positive mUrlSessionId still wins for the session.
     */
    private boolean mMergedChat;

    /**
     * sessionId
     */
    private long mMergedChatSessionId;

    /**
     * seq
     */
    private long mMergedChatMsgSeq;


    /**
     * 对方名称
     */
    private String mUserName;

    /**
     * True when a create method built this from a reply body, in which case sequence and sender
     * came from that reply rather than from the outer message.
     */
    private boolean mIsReply;

    /** 1 when the image is end-to-end encrypted; its key and secret come with it. */
    private int mE2ee;

    /**
     * Copied from the file entity and carried through the Builder and the parcel; nothing in this
     * class reads it.
     */
    private String mE2eeKey;

    /**
     * Like the key, it is copied in and out but not used by any method here.
     */
    private String mSecret;

    /** Session the image's file is downloaded from, when it differs from mSessionId. */
    private long mUrlSessionId;

    /** Local file of the small preview, shown until the full image is loaded. */
    private String mPreviewImgPath;

    /** Set for an avatar shown on its own, which is loaded from this URL. */
    private String mAvatarUrl;

    /**
     * Starts false in every built or copied instance; only setShowForward or the parcel sets it.
     */
    private boolean mShowForward;

    /** Id of the saved message the image was opened from, 0 otherwise. */
    private long mFavoriteMsgId;

    /**
     * Copies every Builder field; mPreviewImgPath, mShowForward and mFavoriteMsgId keep their
     * defaults of null, false and 0 until their setters run.
     */
    private ChatImageViewerData(Builder builder) {
        setStatus(builder.mStatus);
        setFileName(builder.mFileName);
        setFilePath(builder.mFilePath);
        setFileId(builder.mFileId);
        setUserId(builder.mUserId);
        setTid(builder.mTid);
        setAccount(builder.mAccount);
        setSessionId(builder.mSessionId);
        setMsgSeq(builder.mMsgSeq);
        setMergedChat(builder.mMergedChat);
        setMergedChatSessionId(builder.mMergedChatSessionId);
        setMergedChatMsgSeq(builder.mMergedChatMsgSeq);
        setUserName(builder.mUserName);
        setReply(builder.mIsReply);
        mE2ee = builder.mE2ee;
        mE2eeKey = builder.mE2eeKey;
        mSecret = builder.mSecret;
        mUrlSessionId = builder.mUrlSessionId;
        mAvatarUrl = builder.mAvatarUrl;
    }

    /**
     * The new Builder starts with an empty user name and zero, false or null in all other fields.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public ChatImageViewerStatus getStatus() {
        return mStatus;
    }

    public void setStatus(ChatImageViewerStatus status) {
        mStatus = status;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public long getFileId() {
        return mFileId;
    }

    public void setFileId(long fileId) {
        mFileId = fileId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getTid() {
        return mTid;
    }

    public void setTid(long tid) {
        mTid = tid;
    }

    public int getAccount() {
        return mAccount;
    }

    public void setAccount(int account) {
        mAccount = account;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long sessionId) {
        mSessionId = sessionId;
    }

    public long getMsgSeq() {
        return mMsgSeq;
    }

    public void setMsgSeq(long msgSeq) {
        mMsgSeq = msgSeq;
    }

    public boolean isMergedChat() {
        return mMergedChat;
    }

    public void setMergedChat(boolean mergedChat) {
        mMergedChat = mergedChat;
    }

    public long getMergedChatSessionId() {
        return mMergedChatSessionId;
    }

    public void setMergedChatSessionId(long mergedChatSessionId) {
        mMergedChatSessionId = mergedChatSessionId;
    }

    public long getMergedChatMsgSeq() {
        return mMergedChatMsgSeq;
    }

    public void setMergedChatMsgSeq(long mergedChatMsgSeq) {
        mMergedChatMsgSeq = mergedChatMsgSeq;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public boolean isReply() {
        return mIsReply;
    }

    public void setReply(boolean reply) {
        mIsReply = reply;
    }

    public int getE2ee() {
        return mE2ee;
    }

    public String getE2eeKey() {
        return mE2eeKey;
    }

    public String getSecret() {
        return mSecret;
    }

    /**
     * A value of zero or less means no separate download session; buildPreImgUrl then falls back
     * to the merged chat or own session.
     */
    public long getUrlSessionId() {
        return mUrlSessionId;
    }

    public String getPreviewImgPath() {
        return mPreviewImgPath;
    }

    public void setPreviewImgPath(String previewImgPath) {
        mPreviewImgPath = previewImgPath;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setFavoriteMsgId(long favoriteMsgId) {
        mFavoriteMsgId = favoriteMsgId;
    }

    /**
     * Download URL of the image's small preview: the file in its session (the URL session when
     * set, or the merged chat it came from) at its message sequence. Empty when the account has
     * no server.
     */
    public String buildPreImgUrl(Context context) {
        // Server address and token for the stored account; a null result means an unknown account
        // and yields an empty string.
        IMInfoEntity info = MessageManager.instance(context).getInfo(mAccount);
        if (info == null) {
            return "";
        }
        // HttpUrl.parse returns null when the text is not a valid URL, which also yields an empty
        // string.
        HttpUrl url = HttpUrl.parse("https://" + info.getHttpsAddr());
        if (url == null) {
            return "";
        }
        // A positive URL session wins; otherwise the merged chat session when mMergedChat, else
        // the own session. For example, urlSession 0, merged true, mergedSession 42, session 7
        // gives 42, while urlSession 9 gives 9 in either case.
        long sessionId = mUrlSessionId > 0 ? mUrlSessionId : (mMergedChat ? mMergedChatSessionId : mSessionId);
        // The sequence ignores mUrlSessionId: the merged chat sequence when mMergedChat, else
        // mMsgSeq.
        long seq = mMergedChat ? mMergedChatMsgSeq : mMsgSeq;
        // addPathSegments splits the path on its slashes and HttpUrl encodes the query values; tid
        // is taken from MapUtils.getTransactionid at call time, not from mTid.
        return url.newBuilder()
                .addPathSegments("gsim/files/download")
                .addQueryParameter("token", info.getToken())
                .addQueryParameter("tid", String.valueOf(MapUtils.getTransactionid()))
                .addQueryParameter("sessionId", String.valueOf(sessionId))
                .addQueryParameter("fileId", String.valueOf(mFileId))
                .addQueryParameter("preview", "1")
                .addQueryParameter("seq", String.valueOf(seq))
                .build().toString();
    }

    public boolean isShowForward() {
        return mShowForward;
    }

    public void setShowForward(boolean showForward) {
        mShowForward = showForward;
    }

    /**
     * Copies the file parameter's fields; the user name stays empty, merged chat stays off and the
     * URL session stays 0, so the preview URL uses the plain session.
     */
    public static ChatImageViewerData create(FileParameter fileParameter) {
        return newBuilder()
                .filePath(fileParameter.getFilePath())
                .fileName(fileParameter.getFileName())
                .fileId(fileParameter.getFileId())
                .userId(fileParameter.getUserId())
                .tid(fileParameter.getTid())
                .sessionId(fileParameter.getSessionId())
                .account(fileParameter.getAccount())
                .msgSeq(fileParameter.getMsgSeq())
                .isReply(fileParameter.isReply())
                .e2ee(fileParameter.getE2ee())
                .e2eeKey(fileParameter.getE2eeKey())
                .secret(fileParameter.getSecret())
                .build();
    }

    /**
     * Returns null when the message body holds no file; otherwise it delegates with no reply body
     * and the message's own file path.
     */
    public static ChatImageViewerData create(int account, HistoryMsg.MessageItem message) {
        FileMessageEntity fileMessageEntity = MessageBodyUtil.getFile(message);
        if (null == fileMessageEntity) {
            return null;
        }
        return create(account, message, fileMessageEntity, null, message.getFilePath());
    }

    /**
     * fileMessageEntity must not be null, since its getters run without a check. With a reply
     * body, session, tid, name and the e2ee flag still come from the outer message, while only
     * sequence and sender come from the reply.
     */
    public static ChatImageViewerData create(int account, HistoryMsg.MessageItem message,
                                             FileMessageEntity fileMessageEntity,
                                             ReplyBodyEntity replyBodyEntity,
                                             String filePath) {
        long msgSeq;
        long msgFrom;
        // A non-null reply body makes the reply's sequence and sender the ones stored, and isReply
        // is set from this same test.
        if (null != replyBodyEntity) {
            msgSeq = replyBodyEntity.getSeq();
            msgFrom = replyBodyEntity.getFromLong();
        } else {
            msgSeq = message.getMsgSeq();
            msgFrom = message.getFromToLong();
        }

        return newBuilder()
                .filePath(filePath)
                .fileName(fileMessageEntity.getFileName())
                .fileId(fileMessageEntity.getFileId())
                .userId(msgFrom)
                .tid(message.getTid())
                .sessionId(message.getSessionId())
                .account(account)
                .msgSeq(msgSeq)
                .userName(message.getName())
                .isReply(null != replyBodyEntity)
                .e2ee(message.getE2ee())
                .e2eeKey(fileMessageEntity.getE2eeKey())
                .secret(fileMessageEntity.getSecret())
                .urlSessionId(fileMessageEntity.getUrlSessionId())
                .build();
    }

    /**
     * A saved (favorite) image message is shown like the message it was saved from.
     */
    public static ChatImageViewerData createForFavorite(int account, MsgFavoriteList.MsgFavoriteItem item) {
        // Delegates to create(int, MessageItem), so the item is treated as a MessageItem and the
        // result is null when it holds no file; the favorite id field is not set here.
        return create(account, item);
    }

    /**
     * 该方法创建的ImageViewerData已经不满足原有的数据内容
     */
    public static ChatImageViewerData create(ChatImageViewerData data, ImageListEntity.ImageBean imageBean) {
        // Builds an entry for another image in the same conversation. File name, id and sequence
        // come from the list entry, while account, session, merged chat fields, e2ee flag and URL
        // session come from data. userId and tid become -1, the user name is empty, and the file
        // path, key and secret are null, so the result still has everything buildPreImgUrl reads.
        return newBuilder()
                .fileName(imageBean.getFileName())
                .fileId(imageBean.getFileId())
                .userId(-1)
                .tid(-1)
                .sessionId(data.getSessionId())
                .account(data.getAccount())
                .msgSeq(imageBean.getMsgSeq())
                .mergedChat(data.isMergedChat())
                .mergedChatMsgSeq(data.getMergedChatMsgSeq())
                .mergedChatSessionId(data.getMergedChatSessionId())
                .e2ee(data.getE2ee())
                .urlSessionId(data.getUrlSessionId())
                .build();
    }

    @Override
    public String toString() {
        // Prints only the first thirteen fields, so the reply flag, the e2ee fields, the URL
        // session, preview path, avatar, forward flag and favorite id never appear in the text.
        return "ChatImageViewerData{" +
                "mStatus=" + mStatus +
                ", mFileName='" + mFileName + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mFileId=" + mFileId +
                ", mUserId=" + mUserId +
                ", mTid=" + mTid +
                ", mAccount=" + mAccount +
                ", mSessionId=" + mSessionId +
                ", mMsgSeq=" + mMsgSeq +
                ", mMergedChat=" + mMergedChat +
                ", mMergedChatSessionId=" + mMergedChatSessionId +
                ", mMergedChatMsgSeq=" + mMergedChatMsgSeq +
                ", mUserName='" + mUserName + '\'' +
                '}';
    }

    /**
     * Starts a Builder from this object's values so a few fields can be changed and a new instance
     * built, e.g. data.builder().status(s).build(); the preview path, forward flag and favorite id
     * are not carried over.
     */
    public Builder builder() {
        return new Builder()
                .status(this.getStatus())
                .fileName(this.getFileName())
                .filePath(this.getFilePath())
                .fileId(this.getFileId())
                .userId(this.getUserId())
                .tid(this.getTid())
                .account(this.getAccount())
                .sessionId(this.getSessionId())
                .msgSeq(this.getMsgSeq())
                .mergedChat(this.isMergedChat())
                .mergedChatSessionId(this.getMergedChatSessionId())
                .mergedChatMsgSeq(this.getMergedChatMsgSeq())
                .userName(this.getUserName())
                .isReply(this.isReply())
                .e2ee(this.getE2ee())
                .e2eeKey(this.getE2eeKey())
                .secret(this.getSecret())
                .urlSessionId(this.getUrlSessionId())
                .avatarUrl(this.getAvatarUrl());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status is written as its enum ordinal, with -1 for null, so reordering the
        // ChatImageViewerStatus constants changes what an already written parcel decodes to.
        dest.writeInt(this.mStatus == null ? -1 : this.mStatus.ordinal());
        dest.writeString(this.mFileName);
        dest.writeString(this.mFilePath);
        dest.writeLong(this.mFileId);
        dest.writeLong(this.mUserId);
        dest.writeLong(this.mTid);
        dest.writeInt(this.mAccount);
        dest.writeLong(this.mSessionId);
        dest.writeLong(this.mMsgSeq);
        // Booleans are written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.mMergedChat ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mMergedChatSessionId);
        dest.writeLong(this.mMergedChatMsgSeq);
        dest.writeString(this.mUserName);
        dest.writeByte(this.mIsReply ? (byte) 1 : (byte) 0);
        // Every write from here on must match the read order in readFromParcel and the Parcel
        // constructor; a new field has to be added at the same place in all three.
        dest.writeInt(this.mE2ee);
        dest.writeString(this.mE2eeKey);
        dest.writeString(this.mSecret);
        dest.writeLong(this.mUrlSessionId);
        dest.writeString(this.mPreviewImgPath);
        dest.writeString(this.mAvatarUrl);
        dest.writeByte(this.mShowForward ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mFavoriteMsgId);
    }

    /**
     * Refills this instance in place, in writeToParcel's order; values()[n] throws
     * ArrayIndexOutOfBoundsException for an ordinal that lies outside the enum.
     */
    public void readFromParcel(Parcel source) {
        int tmpMStatus = source.readInt();
        this.mStatus = tmpMStatus == -1 ? null : ChatImageViewerStatus.values()[tmpMStatus];
        this.mFileName = source.readString();
        this.mFilePath = source.readString();
        this.mFileId = source.readLong();
        this.mUserId = source.readLong();
        this.mTid = source.readLong();
        this.mAccount = source.readInt();
        this.mSessionId = source.readLong();
        this.mMsgSeq = source.readLong();
        this.mMergedChat = source.readByte() != 0;
        this.mMergedChatSessionId = source.readLong();
        this.mMergedChatMsgSeq = source.readLong();
        this.mUserName = source.readString();
        this.mIsReply = source.readByte() != 0;
        this.mE2ee = source.readInt();
        this.mE2eeKey = source.readString();
        this.mSecret = source.readString();
        this.mUrlSessionId = source.readLong();
        this.mPreviewImgPath = source.readString();
        this.mAvatarUrl = source.readString();
        this.mShowForward = source.readByte() != 0;
        this.mFavoriteMsgId = source.readLong();
    }

    /**
     * Used by CREATOR; it reads fields in exactly the order writeToParcel wrote them, with the
     * same steps as readFromParcel.
     */
    protected ChatImageViewerData(Parcel in) {
        int tmpMStatus = in.readInt();
        this.mStatus = tmpMStatus == -1 ? null : ChatImageViewerStatus.values()[tmpMStatus];
        this.mFileName = in.readString();
        this.mFilePath = in.readString();
        this.mFileId = in.readLong();
        this.mUserId = in.readLong();
        this.mTid = in.readLong();
        this.mAccount = in.readInt();
        this.mSessionId = in.readLong();
        this.mMsgSeq = in.readLong();
        this.mMergedChat = in.readByte() != 0;
        this.mMergedChatSessionId = in.readLong();
        this.mMergedChatMsgSeq = in.readLong();
        this.mUserName = in.readString();
        this.mIsReply = in.readByte() != 0;
        this.mE2ee = in.readInt();
        this.mE2eeKey = in.readString();
        this.mSecret = in.readString();
        this.mUrlSessionId = in.readLong();
        this.mPreviewImgPath = in.readString();
        this.mAvatarUrl = in.readString();
        this.mShowForward = in.readByte() != 0;
        this.mFavoriteMsgId = in.readLong();
    }

    /**
     * Android rebuilds a Parcelable through its static CREATOR, for example when it is read back
     * from an Intent extra.
     */
    public static final Parcelable.Creator<ChatImageViewerData> CREATOR = new Parcelable.Creator<ChatImageViewerData>() {
        @Override
        public ChatImageViewerData createFromParcel(Parcel source) {
            return new ChatImageViewerData(source);
        }

        @Override
        public ChatImageViewerData[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new ChatImageViewerData[size];
        }
    };

    /**
     * Has the same fields as the outer class except the preview path, forward flag and favorite
     * id; each setter returns the Builder so calls chain.
     */
    public static final class Builder {
        private ChatImageViewerStatus mStatus;
        private String mFileName;
        private String mFilePath;
        private long mFileId;
        private long mUserId;
        private long mTid;
        private int mAccount;
        private long mSessionId;
        private long mMsgSeq;
        private boolean mMergedChat;
        private long mMergedChatSessionId;
        private long mMergedChatMsgSeq;
        private String mUserName;
        private boolean mIsReply;
        private int mE2ee;
        private String mE2eeKey;
        private String mSecret;
        private long mUrlSessionId;
        private String mAvatarUrl;

        /**
         * The user name starts empty rather than null, so built objects carry an empty name unless
         * userName is called, including userName(null).
         */
        private Builder() {
            mUserName = "";
        }

        public Builder e2ee(int val) {
            mE2ee = val;
            return this;
        }

        public Builder e2eeKey(String val) {
            mE2eeKey = val;
            return this;
        }

        public Builder secret(String val) {
            mSecret = val;
            return this;
        }

        public Builder urlSessionId(long val) {
            mUrlSessionId = val;
            return this;
        }

        public Builder avatarUrl(String val) {
            mAvatarUrl = val;
            return this;
        }

        public Builder status(ChatImageViewerStatus val) {
            mStatus = val;
            return this;
        }

        public Builder fileName(String val) {
            mFileName = val;
            return this;
        }

        public Builder filePath(String val) {
            mFilePath = val;
            return this;
        }

        public Builder fileId(long val) {
            mFileId = val;
            return this;
        }

        public Builder userId(long val) {
            mUserId = val;
            return this;
        }

        public Builder tid(long val) {
            mTid = val;
            return this;
        }

        public Builder account(int val) {
            mAccount = val;
            return this;
        }

        public Builder sessionId(long val) {
            mSessionId = val;
            return this;
        }

        public Builder msgSeq(long val) {
            mMsgSeq = val;
            return this;
        }

        public Builder mergedChat(boolean val) {
            mMergedChat = val;
            return this;
        }

        public Builder mergedChatSessionId(long val) {
            mMergedChatSessionId = val;
            return this;
        }

        public Builder mergedChatMsgSeq(long val) {
            mMergedChatMsgSeq = val;
            return this;
        }

        public Builder userName(String val) {
            mUserName = val;
            return this;
        }

        public Builder isReply(boolean val) {
            mIsReply = val;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so the Builder can be reused or
         * changed between builds.
         */
        public ChatImageViewerData build() {
            return new ChatImageViewerData(this);
        }
    }
}
