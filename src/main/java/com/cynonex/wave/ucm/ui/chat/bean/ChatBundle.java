/*
 * Carries the parameters for opening a chat screen (account, line, session, message sequence
 * positions and origin flags) and lets Android pass them between components as a Parcelable.
 * Callers build it with chained setters and read it back through getters. The Parcel constructor
 * and writeToParcel form a matched pair: they handle fields in the same order and types, an order
 * that differs from declaration order, so any new field must be placed identically in both.
 * Booleans travel as single bytes, Strings may be null, and the name and uuid getters turn null
 * into an empty string.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatBundle implements Parcelable {
    /**
     * Android requires this to rebuild instances from a Parcel; createFromParcel delegates to the
     * Parcel constructor and newArray only allocates an empty typed array.
     */
    public static final Creator<ChatBundle> CREATOR = new Creator<ChatBundle>() {
        @Override
        public ChatBundle createFromParcel(Parcel in) {
            return new ChatBundle(in);
        }

        @Override
        public ChatBundle[] newArray(int size) {
            return new ChatBundle[size];
        }
    };
    /**
     * With the no-argument constructor, account, accountIndex and lineId start at 0 and
     * sessionType at 1; a parceled instance overwrites them with whatever was written.
     */
    private int account = 0;
    private int accountIndex = 0;
    private int lineId = 0;
    private int sessionType = 1;
    private long sessionId;
    private long lastMsgSeq;
    private long targetMsgSeq;
    private long userId;
    // 输入状态栏的显示
    private boolean showInput;
    // 检查 msgSeq
    private boolean checkMsgSeq;
    private boolean e2ee;
    private String sessionName;
    private boolean isForwardConfHistory;
    private String uuid;
    private boolean fromNotificationClicked;
    private boolean fromFirebaseService;
    private boolean fromFav;
    private boolean isHidden;

    public ChatBundle() {
    }

    /**
     * Reads fields strictly in the order writeToParcel wrote them; a Parcel carries no field
     * names, so a swapped or missing read shifts every later value. targetMsgSeq is read after
     * fromFav, not beside the other sequence numbers.
     */
    protected ChatBundle(Parcel in) {
        account = in.readInt();
        accountIndex = in.readInt();
        lineId = in.readInt();
        sessionType = in.readInt();
        sessionId = in.readLong();
        lastMsgSeq = in.readLong();
        userId = in.readLong();
        // Any nonzero byte decodes as true, matching the 1 or 0 written for each boolean.
        showInput = in.readByte() != 0;
        checkMsgSeq = in.readByte() != 0;
        e2ee = in.readByte() != 0;
        // readString gives back null when null was written, so sessionName and uuid can arrive
        // null.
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
        dest.writeInt(this.account);
        dest.writeInt(this.accountIndex);
        dest.writeInt(this.lineId);
        dest.writeInt(this.sessionType);
        dest.writeLong(this.sessionId);
        dest.writeLong(this.lastMsgSeq);
        dest.writeLong(this.userId);
        dest.writeByte((byte) (this.showInput ? 1 : 0));
        dest.writeByte((byte) (this.checkMsgSeq ? 1 : 0));
        dest.writeByte((byte) (this.e2ee ? 1 : 0));
        dest.writeString(this.sessionName);
        dest.writeByte((byte) (this.isForwardConfHistory ? 1 : 0));
        dest.writeString(this.uuid);
        dest.writeByte((byte) (this.fromNotificationClicked ? 1 : 0));
        dest.writeByte((byte) (this.fromFav ? 1 : 0));
        dest.writeLong(this.targetMsgSeq);
        dest.writeByte((byte) (this.fromFirebaseService ? 1 : 0));
        dest.writeByte((byte) (this.isHidden ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public int getAccount() {
        return account;
    }

    /**
     * Each setter returns this, so a bundle can be built in one expression, e.g. new
     * ChatBundle().setAccount(1).setSessionId(42).
     */
    public ChatBundle setAccount(int account) {
        this.account = account;
        return this;
    }

    public int getAccountIndex() {
        return accountIndex;
    }

    public ChatBundle setAccountIndex(int accountIndex) {
        this.accountIndex = accountIndex;
        return this;
    }

    public long getSessionId() {
        return sessionId;
    }

    public ChatBundle setSessionId(long sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public long getLastMsgSeq() {
        return lastMsgSeq;
    }

    public ChatBundle setLastMsgSeq(long lastMsgSeq) {
        this.lastMsgSeq = lastMsgSeq;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public ChatBundle setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public boolean isShowInput() {
        return showInput;
    }

    public ChatBundle setShowInput(boolean showInput) {
        this.showInput = showInput;
        return this;
    }

    public boolean isCheckMsgSeq() {
        return checkMsgSeq;
    }

    public ChatBundle setCheckMsgSeq(boolean checkMsgSeq) {
        this.checkMsgSeq = checkMsgSeq;
        return this;
    }

    public boolean isE2ee() {
        return e2ee;
    }

    public ChatBundle setE2ee(boolean e2ee) {
        this.e2ee = e2ee;
        return this;
    }

    public String getSessionName() {
        // Returns "" instead of null so callers can use the name without a null check, though the
        // field itself may still hold null.
        return sessionName == null ? "" : sessionName;
    }

    public ChatBundle setSessionName(String sessionName) {
        this.sessionName = sessionName;
        return this;
    }

    public ChatBundle setSessionType(int sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public ChatBundle setForwardConfHistory(boolean isForwardConfHistory) {
        this.isForwardConfHistory = isForwardConfHistory;
        return this;
    }

    public ChatBundle setUuid(String uuid) {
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
        // Same null-to-empty rule as getSessionName.
        return uuid == null ? "" : uuid;
    }

    public boolean isFromNotificationClicked() {
        return fromNotificationClicked;
    }

    public ChatBundle setFromNotificationClicked(boolean fromNotificationClicked) {
        this.fromNotificationClicked = fromNotificationClicked;
        return this;
    }

    public ChatBundle setFromFav(boolean fromFav) {
        this.fromFav = fromFav;
        return this;
    }

    public ChatBundle setTargetMsgSeq(long targetMsgSeq) {
        this.targetMsgSeq = targetMsgSeq;
        return this;
    }

    public ChatBundle setFromFirebaseService(boolean fromFirebaseService) {
        this.fromFirebaseService = fromFirebaseService;
        return this;
    }

    public ChatBundle setHidden(boolean hidden) {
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

    public ChatBundle setLineId(int lineId) {
        this.lineId = lineId;
        return this;
    }

    /**
     * Meant for logging; it lists every field except isHidden and prints the raw uuid and
     * sessionName, so a null shows as null rather than "".
     */
    @Override
    public String toString() {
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
}
