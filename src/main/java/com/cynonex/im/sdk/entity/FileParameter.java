/*
 * Holds the state of one file transfer task: identifiers that locate its message, progress and
 * status, error details, image size and end-to-end encryption values. Instances are made only by
 * Builder.build(), and builder() turns an instance back into a Builder so a changed copy can be
 * built. equals decides whether two instances describe the same task. The associateWith overloads
 * match a task against a history message, a sending message, or a session and file id.
 * createImFile turns the task into an IMFile row, and getMsgTaskStatus turns its status into an
 * int code.
 */
package com.cynonex.im.sdk.entity;

import android.text.TextUtils;

import com.cynonex.im.sdk.db.entity.IMFile;
import com.cynonex.im.sdk.enums.DownloadStatus;

import java.util.Objects;

/**
 * Parameters of one file upload or download task, built through Builder and copied back to a
 * Builder by builder(). hashCode is constant so that it stays consistent with equals, which can
 * match tasks through different fields.
 */
public class FileParameter {
    private String mFilePath;
    private int mFileType;
    private long mSessionId;
    private long mUserId;
    /**
     * Compared with a message tid in equals and in the associateWith methods; each of those checks
     * counts it only when it is above 0.
     */
    private long mTid;
    private String mServer;
    private long mFileId;
    private String mMd5;
    private String mFromName;
    /**
     * Matched the same way as mTid, and used only when the tid check fails; a value of 0 or less
     * never matches.
     */
    private long mMsgSeq;
    private String mTaskTag;
    private long mFileSize;
    private boolean mReply;
    /**
     * Builder defaults this to DownloadStatus.IDLE, but status(null) can store null here, and
     * getMsgTaskStatus cannot handle null.
     */
    private DownloadStatus mStatus;
    /**
     * A reply task is matched to a history message through this value instead of through tid or
     * msgSeq; equals also compares it, treating any two values of 0 or less as equal.
     */
    private long mOriginalMsgSeq;
    private int mAccount;
    private boolean mUpload;
    private int mProgress;
    private String mFileName;
    private String mTempPath;

    private boolean mMergedChat;
    private long mMergedChatSessionId;
    private long mMergedChatMsgSeq;
    private int mErrorCode;

    private String mErrorMsg;
    private boolean mIgnoreProgress;
    private boolean mIsTourist;
    private boolean mNoErrorToast;
    private long mDuration;

    private long mToUserId;
    /**
     * mE2ee through mSecret and the three fields below are copied by builder() through getters
     * that turn null into an empty string, so a copy never carries null for them.
     */
    private int mE2ee;
    private String mE2eeDestFilePath;
    private String mSecret;

    private String mBUuid;
    private String mE2eeKey;
    private String mBBundle;

    /**
     * Builder defaults width and height to -1, so a task built without imgWidth or imgHeight
     * carries -1, not 0.
     */
    private int mImgWidth;
    private int mImgHeight;
    /**
     * previewSize, size and time have no Builder field: they start unset, change only through
     * their setters, and builder() does not copy them.
     */
    private String previewSize;
    private String size;
    private long time;

    /**
     * Copies each Builder field through its setter, with no checks or defaulting, so a null string
     * from the Builder stays null in the field until a null-safe getter reads it.
     */
    private FileParameter(Builder builder) {
        setFilePath(builder.mFilePath);
        setServer(builder.mServer);
        setFileType(builder.mFileType);
        setSessionId(builder.mSessionId);
        setUserId(builder.mUserId);
        setTid(builder.mTid);
        setFileId(builder.mFileId);
        setMd5(builder.mMd5);
        setFromName(builder.mFromName);
        setMsgSeq(builder.mMsgSeq);
        setTaskTag(builder.mTaskTag);
        setFileSize(builder.mFileSize);
        setReply(builder.mReply);
        setStatus(builder.mStatus);
        setOriginalMsgSeq(builder.mOriginalMsgSeq);
        setAccount(builder.mAccount);
        setUpload(builder.mUpload);
        setProgress(builder.mProgress);
        setFileName(builder.mFileName);
        setTempPath(builder.mTempPath);
        setMergedChat(builder.mMergedChat);
        setMergedChatSessionId(builder.mMergedChatSessionId);
        setMergedChatMsgSeq(builder.mMergedChatMsgSeq);
        setErrorCode(builder.mErrorCode);
        setErrorMsg(builder.mErrorMsg);
        setIgnoreProgress(builder.mIgnoreProgress);
        setTourist(builder.mIsTourist);
        setNoErrorToast(builder.mNoErrorToast);
        setDuration(builder.mDuration);
        setToUserId(builder.mToUserId);
        setE2ee(builder.mE2ee);
        setE2eeDestFilePath(builder.mE2eeDestFilePath);
        setSecret(builder.mSecret);
        setBUuid(builder.mBUuid);
        setE2eeKey(builder.mE2eeKey);
        setBBundle(builder.mBBundle);
        setImgWidth(builder.mImgWidth);
        setImgHeight(builder.mImgHeight);
    }

    /**
     * The Builder starts from its own defaults: userId, tid, msgSeq, originalMsgSeq and fileId at
     * -1, status IDLE, fromName empty, and image size -1.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies the locating ids, path, name, md5, size and task tag into a new IMFile. The path and
     * md5 pass through null-to-empty getters, but the file name and tag can still be null.
     */
    public IMFile createImFile() {
        IMFile imFile = new IMFile();
        imFile.setFilePath(getFilePath());
        imFile.setFileName(getFileName());
        imFile.setMd5(getMd5());
        imFile.setFileId(getFileId());
        imFile.setTid(getTid());

        imFile.setSize(getFileSize());
        imFile.setMsgSeq(getMsgSeq());
        imFile.setSessionId(getSessionId());
        imFile.setDownLoadTag(getTaskTag());
        // Each new row starts with download status 0, whatever getStatus() currently holds.
        imFile.setDownloadStatus(0);
        return imFile;
    }

    /**
     * Never returns null: an unset path reads as "". The server, md5, fromName and e2ee-related
     * getters below behave the same way.
     */
    public String getFilePath() {
        return mFilePath == null ? "" : mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public int getFileType() {
        return mFileType;
    }

    public void setFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long mSessionId) {
        this.mSessionId = mSessionId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    public long getTid() {
        return mTid;
    }

    public void setTid(long mTid) {
        this.mTid = mTid;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public void setServer(String mServer) {
        this.mServer = mServer;
    }

    public long getFileId() {
        return mFileId;
    }

    public void setFileId(long mFileId) {
        this.mFileId = mFileId;
    }

    public String getMd5() {
        return mMd5 == null ? "" : mMd5;
    }

    public void setMd5(String mMd5) {
        this.mMd5 = mMd5;
    }

    public String getFromName() {
        return mFromName == null ? "" : mFromName;
    }

    public void setFromName(String mFromName) {
        this.mFromName = mFromName;
    }

    public long getMsgSeq() {
        return mMsgSeq;
    }

    public void setMsgSeq(long mMsgSeq) {
        this.mMsgSeq = mMsgSeq;
    }

    public String getTaskTag() {
        // Unlike most string getters this one can return null; equals then matches by ids only.
        return mTaskTag;
    }

    public void setTaskTag(String mTaskTag) {
        this.mTaskTag = mTaskTag;
    }

    public void setFileSize(long mFileSize) {

        this.mFileSize = mFileSize;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public boolean isReply() {
        return mReply;
    }

    public void setReply(boolean mReply) {
        this.mReply = mReply;
    }

    public DownloadStatus getStatus() {
        return mStatus;
    }

    public void setStatus(DownloadStatus mStatus) {
        this.mStatus = mStatus;
    }

    public int getAccount() {
        return mAccount;
    }

    public void setAccount(int mAccount) {
        this.mAccount = mAccount;
    }

    public boolean isUpload() {
        return mUpload;
    }

    public void setUpload(boolean mUpload) {
        this.mUpload = mUpload;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    /**
     * Returns the raw field, so this can be null. The same holds for getTempPath and getErrorMsg.
     */
    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getTempPath() {
        return mTempPath;
    }

    public void setTempPath(String mTempPath) {
        this.mTempPath = mTempPath;
    }

    public long getOriginalMsgSeq() {
        return mOriginalMsgSeq;
    }

    public void setOriginalMsgSeq(long mOriginalMsgSeq) {
        this.mOriginalMsgSeq = mOriginalMsgSeq;
    }

    public boolean isMergedChat() {
        return mMergedChat;
    }

    public void setMergedChat(boolean mMergedChat) {
        this.mMergedChat = mMergedChat;
    }

    public long getMergedChatSessionId() {
        return mMergedChatSessionId;
    }

    public void setMergedChatSessionId(long mMergedChatSessionId) {
        this.mMergedChatSessionId = mMergedChatSessionId;
    }

    public long getMergedChatMsgSeq() {
        return mMergedChatMsgSeq;
    }

    public void setMergedChatMsgSeq(long mMergedChatMsgSeq) {
        this.mMergedChatMsgSeq = mMergedChatMsgSeq;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String mErrorMsg) {
        this.mErrorMsg = mErrorMsg;
    }

    public boolean isIgnoreProgress() {
        return mIgnoreProgress;
    }

    public void setIgnoreProgress(boolean mIgnoreProgress) {
        this.mIgnoreProgress = mIgnoreProgress;
    }

    public boolean isTourist() {
        return mIsTourist;
    }

    public void setTourist(boolean mIsTourist) {
        this.mIsTourist = mIsTourist;
    }

    public boolean isNoErrorToast() {
        return mNoErrorToast;
    }

    public void setNoErrorToast(boolean mNoErrorToast) {
        this.mNoErrorToast = mNoErrorToast;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public long getToUserId() {
        return mToUserId;
    }

    public void setToUserId(long mToUserId) {
        this.mToUserId = mToUserId;
    }

    public int getE2ee() {
        return mE2ee;
    }

    public void setE2ee(int mE2ee) {
        this.mE2ee = mE2ee;
    }

    public String getE2eeDestFilePath() {
        return mE2eeDestFilePath == null ? "" : mE2eeDestFilePath;
    }

    public void setE2eeDestFilePath(String mE2eeDestFilePath) {
        this.mE2eeDestFilePath = mE2eeDestFilePath;
    }

    public String getSecret() {
        return mSecret == null ? "" : mSecret;
    }

    public void setSecret(String mSecret) {
        this.mSecret = mSecret;
    }

    public String getBUuid() {
        return mBUuid == null ? "" : mBUuid;
    }

    public void setBUuid(String mBUuid) {
        this.mBUuid = mBUuid;
    }

    public String getE2eeKey() {
        return mE2eeKey == null ? "" : mE2eeKey;
    }

    public void setE2eeKey(String mE2eeKey) {
        this.mE2eeKey = mE2eeKey;
    }

    public String getBBundle() {
        return mBBundle == null ? "" : mBBundle;
    }

    public void setBBundle(String mBBundle) {
        this.mBBundle = mBBundle;
    }

    public int getImgWidth() {
        return mImgWidth;
    }

    public void setImgWidth(int mImgWidth) {
        this.mImgWidth = mImgWidth;
    }

    public int getImgHeight() {
        return mImgHeight;
    }

    public void setImgHeight(int mImgHeight) {
        this.mImgHeight = mImgHeight;
    }

    public String getPreviewSize() {
        return previewSize == null ? "" : previewSize;
    }

    public void setPreviewSize(String previewSize) {
        this.previewSize = previewSize;
    }

    public String getSize() {
        return size == null ? "" : size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Other strings, such as mMd5, mBUuid and mBBundle, are printed in full, and a null field is
     * printed as "null".
     */
    @Override
    public String toString() {
        // The sender name, mSecret and mE2eeKey are logged only by length.
        return "FileParameter{" +
                "mFilePath='" + mFilePath + '\'' +
                ", mFileType=" + mFileType +
                ", mSessionId=" + mSessionId +
                ", mUserId=" + mUserId +
                ", mTid=" + mTid +
                ", mFileId=" + mFileId +
                ", mMd5='" + mMd5 + '\'' +
                ", mFromName.length()=" + (mFromName == null ? "null" : mFromName.length()) +
                ", mMsgSeq=" + mMsgSeq +
                ", mTaskTag='" + mTaskTag + '\'' +
                ", mFileSize=" + mFileSize +
                ", mReply=" + mReply +
                ", mStatus=" + mStatus +
                ", mOriginalMsgSeq=" + mOriginalMsgSeq +
                ", mAccount=" + mAccount +
                ", mUpload=" + mUpload +
                ", mProgress=" + mProgress +
                ", mFileName='" + mFileName + '\'' +
                ", mTempPath='" + mTempPath + '\'' +
                ", mMergedChat=" + mMergedChat +
                ", mMergedChatSessionId=" + mMergedChatSessionId +
                ", mMergedChatMsgSeq=" + mMergedChatMsgSeq +
                ", mErrorCode=" + mErrorCode +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                ", mIgnoreProgress=" + mIgnoreProgress +
                ", mIsTourist=" + mIsTourist +
                ", mNoErrorToast=" + mNoErrorToast +
                ", mDuration=" + mDuration +
                ", mToUserId=" + mToUserId +
                ", mE2ee=" + mE2ee +
                ", mE2eeDestFilePath='" + mE2eeDestFilePath + '\'' +
                ", mSecret.length()=" + (mSecret == null ? "null" : mSecret.length()) +
                ", mBUuid='" + mBUuid + '\'' +
                ", mE2eeKey.length()=" + (mE2eeKey == null ? "null" : mE2eeKey.length()) +
                ", mBBundle='" + mBBundle + '\'' +
                ", mImgWidth=" + mImgWidth +
                ", mImgHeight=" + mImgHeight +
                '}';
    }

    /**
     * Every instance lands in the same bucket of a HashMap or HashSet, so lookups there come down
     * to calling equals on each entry in turn.
     */
    @Override
    public int hashCode() {
        // equals counts two tasks equal by task tag alone or by ids alone, so no field is shared
        // by every equal pair; a constant keeps equal instances hashing the same.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass() is compared, an instance of a subclass is never equal to a plain
        // FileParameter.
        if (o == null || getClass() != o.getClass()) return false;
        // Example with no task tags: both tasks have account 1, session 5, toUserId 0, fileId -1,
        // originalMsgSeq -1 and tid 7. The fileId test fails because -1 is not above 0. Both
        // original sequences count as unset, and the shared tid 7 then makes the two tasks equal.
        // Note that the fileId test is an alternative to the whole (original sequence and
        // tid/msgSeq) group, because && binds tighter than ||.
        FileParameter that = (FileParameter) o;
        // Two tasks match when their task tags match (a null tag matches nothing), or else when
        // account and session agree and the target user agrees (any two values of 0 or less count
        // as the same), and then either both have the same file id above 0, or the original
        // sequences agree (both 0 or less, or equal) and they share a tid above 0 or a message
        // sequence above 0. The -1 Builder defaults therefore never match by id alone.
        return ((getTaskTag() != null && TextUtils.equals(getTaskTag(), that.getTaskTag()))
                || (that.getAccount() == getAccount()
                && that.getSessionId() == getSessionId()
                && (getToUserId() <= 0 && that.getToUserId() <= 0
                || getToUserId() == that.getToUserId())
                && ((that.getFileId() > 0 && that.getFileId() == getFileId())
                || ((getOriginalMsgSeq() <= 0 && that.getOriginalMsgSeq() <= 0)
                || (getOriginalMsgSeq() == that.getOriginalMsgSeq()))
                && (getTid() > 0 && getTid() == that.getTid()
                || getMsgSeq() > 0 && getMsgSeq() == that.getMsgSeq()))));
    }

    /**
     * Matches this task against a history message. A null item, or a different session, gives
     * false. A reply task then checks only its original sequence against the item's msgSeq; any
     * other task checks tid first, then msgSeq.
     */
    public boolean associateWith(HistoryMsg.MessageItem item) {
        if (item == null) {
            return false;
        }
        if (getSessionId() != item.getSessionId()) {
            return false;
        }
        if (isReply()) {
            // Example: a reply task with originalMsgSeq 40 matches an item whose msgSeq is 40,
            // even when their tids differ.
            return item.getMsgSeq() == getOriginalMsgSeq();
        } else {
            // With the Builder default tid of -1 this test fails and control falls through to
            // msgSeq, which must itself be above 0 to match.
            if (getTid() > 0 && getTid() == item.getTid()) {
                return true;
            }
            return getMsgSeq() > 0 && getMsgSeq() == item.getMsgSeq();
        }
    }

    /**
     * Matches on session and on a tid above 0 only, so a task still holding the default tid of -1
     * never matches a sending message.
     */
    public boolean associateWithSendingMsg(long sessionId, long tid) {
        if (getSessionId() != sessionId) {
            return false;
        }
        return getTid() > 0 && getTid() == tid;
    }

    /**
     * After the null and session checks, an equal file id decides the match before tid is looked
     * at. Unlike the tid test, the file id need not be above 0, so -1 on both sides counts as a
     * match. entity is dereferenced without a null check.
     */
    public boolean associateWith(HistoryMsg.MessageItem item, FileMessageEntity entity) {
        if (item == null) {
            return false;
        }
        if (getSessionId() != item.getSessionId()) {
            return false;
        }
        if (entity.getFileId() == getFileId()) {
            return true;
        }
        return getTid() > 0 && getTid() == item.getTid();
    }

    /**
     * Plain equality on session and file id, with no check that either value is above 0.
     */
    public boolean associateWith(long sessionId, long fileId) {
        return getSessionId() == sessionId && getFileId() == fileId;
    }

    /**
     * Maps ON_GOING to 1, SUCCESS to 0 and FAILED to 2. Any other value, IDLE included, falls out
     * of the empty default and gets 3. Switching on a null status throws NullPointerException.
     */
    public int getMsgTaskStatus() {
        switch (getStatus()) {
            case ON_GOING:
                return 1;
            case SUCCESS:
                return 0;
            case FAILED:
                return 2;
            default:
        }
        return 3;
    }

    /**
     * Builds a fresh Builder from this instance so a caller can change some values and build a new
     * task; this instance is not modified. Strings read through null-to-empty getters come back as
     * "", while taskTag, fileName, tempPath and errorMsg keep null. previewSize, size and time are
     * not carried over.
     */
    public FileParameter.Builder builder() {
        FileParameter.Builder builder = new FileParameter.Builder();
        builder.mFilePath = getFilePath();
        builder.mServer = getServer();
        builder.mFileType = getFileType();
        builder.mSessionId = getSessionId();
        builder.mUserId = getUserId();
        builder.mTid = getTid();
        builder.mFileId = getFileId();
        builder.mMd5 = getMd5();
        builder.mFromName = getFromName();
        builder.mMsgSeq = getMsgSeq();
        // The tag is copied as is, so a copy keeps matching the source in equals whenever the tag
        // is non-null.
        builder.mTaskTag = getTaskTag();
        builder.mFileSize = getFileSize();
        builder.mReply = isReply();
        builder.mStatus = getStatus();
        builder.mOriginalMsgSeq = getOriginalMsgSeq();
        builder.mAccount = getAccount();
        builder.mUpload = isUpload();
        builder.mProgress = getProgress();
        builder.mFileName = getFileName();
        builder.mTempPath = getTempPath();
        builder.mMergedChat = isMergedChat();
        builder.mMergedChatSessionId = getMergedChatSessionId();
        builder.mMergedChatMsgSeq = getMergedChatMsgSeq();

        builder.mErrorCode = getErrorCode();
        builder.mErrorMsg = getErrorMsg();
        builder.mIgnoreProgress = isIgnoreProgress();
        builder.mIsTourist = isTourist();
        builder.mNoErrorToast = isNoErrorToast();
        builder.mDuration = getDuration();
        builder.mToUserId = getToUserId();
        builder.mE2ee = getE2ee();
        builder.mE2eeDestFilePath = getE2eeDestFilePath();
        builder.mSecret = getSecret();
        builder.mBUuid = getBUuid();
        builder.mE2eeKey = getE2eeKey();
        builder.mBBundle = getBBundle();
        builder.mImgWidth = getImgWidth();
        builder.mImgHeight = getImgHeight();
        return builder;
    }

    /**
     * Collects values for build(); a field that is never set keeps the default shown below. The -1
     * ids fail the above-0 tests in equals and in the tid and msgSeq checks, so an unset id alone
     * never produces a match there.
     */
    public static final class Builder {
        private String mFilePath;
        private String mServer;
        private int mFileType;
        private long mSessionId;
        private long mUserId = -1;
        private long mTid = -1;
        private long mMsgSeq = -1;
        private long mOriginalMsgSeq = -1;
        private long mFileId = -1;
        private String mMd5;
        private DownloadStatus mStatus = DownloadStatus.IDLE;
        private String mFromName = "";
        private String mTaskTag;
        private long mFileSize;
        private boolean mReply;
        private int mAccount;
        private boolean mUpload;
        private int mProgress;
        private String mFileName;
        private String mTempPath;
        private boolean mMergedChat;
        private long mMergedChatSessionId;
        private long mMergedChatMsgSeq;
        private int mErrorCode;
        private String mErrorMsg;
        private boolean mIgnoreProgress;
        private boolean mIsTourist;
        private boolean mNoErrorToast;
        private long mDuration = 0;
        private long mToUserId;
        /**
         * Unlike the other fields, the e2ee and bundle fields are public, so a caller can assign
         * them directly as well as through the chained setters.
         */
        public int mE2ee;
        public String mE2eeDestFilePath;
        public String mSecret;
        public String mBUuid;
        public String mE2eeKey;
        public String mBBundle;
        private int mImgWidth = -1;
        private int mImgHeight = -1;

        /**
         * Private, so a Builder can only come from newBuilder() or builder().
         */
        private Builder() {
        }


        /**
         * Each setter below stores its value without any check, null included, and returns this so
         * calls can be chained.
         */
        public Builder filePath(String val) {
            mFilePath = val;
            return this;
        }

        public Builder server(String val) {
            mServer = val;
            return this;
        }

        public Builder fileType(int val) {
            mFileType = val;
            return this;
        }

        public Builder sessionId(long val) {
            mSessionId = val;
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

        public Builder fileId(long val) {
            mFileId = val;
            return this;
        }

        public Builder md5(String val) {
            mMd5 = val;
            return this;
        }

        public Builder fromName(String val) {
            mFromName = val;
            return this;
        }

        public Builder msgSeq(long val) {
            mMsgSeq = val;
            return this;
        }

        /**
         * A non-null tag lets equals match two tasks on the tag alone, whatever their ids hold.
         */
        public Builder taskTag(String val) {
            mTaskTag = val;
            return this;
        }

        public Builder fileSize(long val) {
            mFileSize = val;
            return this;
        }

        /**
         * A true value switches associateWith(item) to matching by originalMsgSeq, so set
         * originalMsgSeq as well.
         */
        public Builder reply(boolean val) {
            mReply = val;
            return this;
        }

        public Builder status(DownloadStatus val) {
            mStatus = val;
            return this;
        }

        /**
         * Left at -1, the reply match in associateWith(item) only succeeds against an item whose
         * msgSeq is also -1.
         */
        public Builder originalMsgSeq(long val) {
            mOriginalMsgSeq = val;
            return this;
        }

        public Builder account(int val) {
            mAccount = val;
            return this;
        }

        public Builder upload(boolean val) {
            mUpload = val;
            return this;
        }

        public Builder progress(int val) {
            mProgress = val;
            return this;
        }

        public Builder fileName(String val) {
            mFileName = val;
            return this;
        }

        public Builder tempPath(String val) {
            mTempPath = val;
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

        public Builder errorCode(int val) {
            mErrorCode = val;
            return this;
        }

        public Builder errorMsg(String val) {
            mErrorMsg = val;
            return this;
        }

        public Builder ignoreProgress(boolean val) {
            mIgnoreProgress = val;
            return this;
        }

        public Builder isTourist(boolean val) {
            mIsTourist = val;
            return this;
        }

        public Builder noErrorToast(boolean val) {
            mNoErrorToast = val;
            return this;
        }

        public Builder duration(long val) {
            mDuration = val;
            return this;
        }

        public Builder toUserId(long val) {
            mToUserId = val;
            return this;
        }

        public Builder e2ee(int val) {
            mE2ee = val;
            return this;
        }

        public Builder e2eeDestFilePath(String val) {
            mE2eeDestFilePath = val;
            return this;
        }

        public Builder secret(String val) {
            mSecret = val;
            return this;
        }

        public Builder bUuid(String val) {
            mBUuid = val;
            return this;
        }

        public Builder e2eeKey(String val) {
            mE2eeKey = val;
            return this;
        }

        public Builder bBundle(String val) {
            mBBundle = val;
            return this;
        }

        public Builder imgWidth(int val) {
            mImgWidth = val;
            return this;
        }

        public Builder imgHeight(int val) {
            mImgHeight = val;
            return this;
        }

        /**
         * Each call creates a new FileParameter from the current values, so one Builder can
         * produce several tasks.
         */
        public FileParameter build() {
            return new FileParameter(this);
        }
    }
}
