/*
 * Carries the arguments for opening the chat screen as a `Parcelable`. It holds account and line
 * selection, session id, type, name and uuid, message sequence numbers, the peer user id, and
 * flags for input, sequence checking, E2EE, forwarding, launch source and hidden sessions. Setters
 * return this so calls can be chained. The parcel constructor reads fields in exactly the order
 * `writeToParcel` writes them, so adding or moving a field means changing both in step.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：开启聊天界面传递的参数
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class IntentExtra implements Parcelable {

    /**
     * 帐号索引（默认帐号是主帐号0，备用帐号是1）
     */
    private int account = 0;
    /**
     * 会话类型 #1私聊group（默认） #2多群組group
     */
    private int sessionType = 1;
    /**
     * 当前帐号索引 0/1
     */
    private int accountIndex = 0;
    /**
     * 当前登陆的line的ID(主或备)
     */
    private int lineId = 0;
    /**
     * 会话ID
     */
    private long sessionId = 0;
    /**
     * 当前会话的最后一条消息seq
     */
    private long lastMsgSeq = 0;
    /**
     * 对方用户ID
     */
    private long userId = 0;
    /**
     * 是否展开输入框
     */
    private boolean showInput = false;
    /**
     * 是否校验msgSeq
     */
    private boolean checkMsgSeq = false;
    /**
     * 是否e2ee
     */
    private boolean e2ee = false;
    /**
     * 群聊名称
     */
    private String sessionName;
    /**
     * 是否转发会畅记录
     */
    private boolean isForwardConfHistory = false;

    /**
     * 会话uuid
     */
    private String uuid;
    /**
     * 通知点击拉起聊天界面
     */
    private boolean fromNotificationClicked = false;

    /**
     * fav拉起聊天界面
     */
    private boolean fromFav = false;

    /**
     * 目标msgSeq
     */
    private long targetMsgSeq = 0;
    /**
     * Firebase服务拉起聊天界面
     */
    private boolean fromFirebaseService = false;

    /**
     * 是否隐藏会话
     */
    private boolean isHidden = false;


    // Keeps the field defaults: session type 1, numbers 0, flags false, strings null.
    public IntentExtra() {
    }

    public int getAccount() {
        return account;
    }

    public IntentExtra setAccount(int account) {
        this.account = account;
        return this;
    }

    public int getAccountIndex() {
        return accountIndex;
    }

    public IntentExtra setAccountIndex(int accountIndex) {
        this.accountIndex = accountIndex;
        return this;
    }

    public long getSessionId() {
        return sessionId;
    }

    public IntentExtra setSessionId(long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public long getLastMsgSeq() {
        return lastMsgSeq;
    }

    public IntentExtra setLastMsgSeq(long lastMsgSeq) {
        this.lastMsgSeq = lastMsgSeq;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public IntentExtra setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public boolean isShowInput() {
        return showInput;
    }

    public IntentExtra setShowInput(boolean showInput) {
        this.showInput = showInput;
        return this;
    }

    public boolean isCheckMsgSeq() {
        return checkMsgSeq;
    }

    public IntentExtra setCheckMsgSeq(boolean checkMsgSeq) {
        this.checkMsgSeq = checkMsgSeq;
        return this;
    }

    public boolean isE2ee() {
        return e2ee;
    }

    public IntentExtra setE2ee(boolean e2ee) {
        this.e2ee = e2ee;
        return this;
    }

    public String getSessionName() {
        // A null session name is returned as "", both before and after a parcel round trip.
        if (sessionName == null) return "";

        return sessionName;
    }

    public IntentExtra setSessionName(String sessionName) {
        this.sessionName = sessionName;
        return this;
    }

    // Any int is stored. No check limits the value to the types named in the field comment.
    public IntentExtra setSessionType(int sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public IntentExtra setForwardConfHistory(boolean forwardConfHistory) {
        isForwardConfHistory = forwardConfHistory;
        return this;
    }

    public IntentExtra setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public int getSessionType() {
        return sessionType;
    }

    public boolean isForwardConfHistory() {
        return isForwardConfHistory;
    }

    public String getUuid() {
        // Returns "" in place of a null uuid.
        if (uuid == null) return "";

        return uuid;
    }

    public boolean isFromNotificationClicked() {
        return fromNotificationClicked;
    }

    public IntentExtra setFromNotificationClicked(boolean fromNotificationClicked) {
        this.fromNotificationClicked = fromNotificationClicked;
        return this;
    }

    // The parameter sets the `fromFav` field.
    public IntentExtra setFromFav(boolean fromFromFav) {
        this.fromFav = fromFromFav;
        return this;
    }

    public IntentExtra setTargetMsgSeq(long targetMsgSeq) {
        this.targetMsgSeq = targetMsgSeq;
        return this;
    }

    public IntentExtra setFromFirebaseService(boolean fromFirebaseService) {
        this.fromFirebaseService = fromFirebaseService;
        return this;
    }

    public IntentExtra setHidden(boolean hidden) {
        isHidden = hidden;
        return this;
    }

    public long getTargetMsgSeq() {
        return targetMsgSeq;
    }

    public boolean isFromFav() {
        return fromFav;
    }

    public boolean isFromFirebaseService() {
        return fromFirebaseService;
    }

    public int getLineId() {
        return lineId;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public IntentExtra setLineId(int lineId) {
        this.lineId = lineId;
        return this;
    }

    @Override
    public String toString() {
        // The log label reads "ChatBundle", not this class's name, so search logs for that prefix.
        return "ChatBundle{" +
                "account=" + account +
                ", accountIndex=" + accountIndex +
                ", lineId=" + lineId +
                ", sessionType=" + sessionType +
                ", sessionId=" + sessionId +
                ", lastMsgSeq=" + lastMsgSeq +
                ", targetMsgSeq=" + targetMsgSeq +
                ", userId=" + userId +
                ", showInput=" + showInput +
                ", checkMsgSeq=" + checkMsgSeq +
                ", e2ee=" + e2ee +
                ", isForwardConfHistory=" + isForwardConfHistory +
                ", fromNotificationClicked=" + fromNotificationClicked +
                ", fromFirebaseService=" + fromFirebaseService +
                ", fromFav=" + fromFav +
                ", uuid='" + uuid + '\'' +
                ", sessionName='" + sessionName + '\'' +
                '}';
    }

    // Android uses this to rebuild instances from a parcel. `createFromParcel` hands off to the
    // protected constructor, and `newArray` returns an array of nulls of the given size.
    public static final Creator<IntentExtra> CREATOR = new Creator<IntentExtra>() {
        @Override
        public IntentExtra createFromParcel(Parcel in) {
            return new IntentExtra(in);
        }

        @Override
        public IntentExtra[] newArray(int size) {
            return new IntentExtra[size];
        }
    };

    // The read order must mirror `writeToParcel`: four ints, three longs, three flag bytes, the
    // name, a flag, the uuid, two flags, `targetMsgSeq`, then two flags. Any mismatch shifts every
    // later value.
    protected IntentExtra(Parcel in) {
        account = in.readInt();
        accountIndex = in.readInt();
        lineId = in.readInt();
        sessionType = in.readInt();
        sessionId = in.readLong();
        lastMsgSeq = in.readLong();
        userId = in.readLong();
        // Flags travel as bytes, and any non-zero byte reads back as true.
        showInput = in.readByte() != 0;
        checkMsgSeq = in.readByte() != 0;
        e2ee = in.readByte() != 0;
        // `readString` gives back null when null was written, so null strings survive the round
        // trip.
        sessionName = in.readString();
        isForwardConfHistory = in.readByte() != 0;
        uuid = in.readString();
        fromNotificationClicked = in.readByte() != 0;
        fromFav = in.readByte() != 0;
        targetMsgSeq = in.readLong();
        fromFirebaseService = in.readByte() != 0;
        isHidden = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The `flags` argument is ignored, and every field is written on each call.
        dest.writeInt(account);
        dest.writeInt(accountIndex);
        dest.writeInt(lineId);
        dest.writeInt(sessionType);
        dest.writeLong(sessionId);
        dest.writeLong(lastMsgSeq);
        dest.writeLong(userId);
        // Booleans are written as 1 or 0, which the `!= 0` test in the parcel constructor turns
        // back into true or false.
        dest.writeByte((byte) (showInput ? 1 : 0));
        dest.writeByte((byte) (checkMsgSeq ? 1 : 0));
        dest.writeByte((byte) (e2ee ? 1 : 0));
        dest.writeString(sessionName);
        dest.writeByte((byte) (isForwardConfHistory ? 1 : 0));
        dest.writeString(uuid);
        dest.writeByte((byte) (fromNotificationClicked ? 1 : 0));
        dest.writeByte((byte) (fromFav ? 1 : 0));
        dest.writeLong(targetMsgSeq);
        dest.writeByte((byte) (fromFirebaseService ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing in this object is written as a file descriptor.
        return 0;
    }
}
