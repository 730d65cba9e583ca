/*
 * Carries the settings for an invite screen (mode, session, meeting line, group flags, disabled
 * accounts, maximum count) in a Parcelable value that can be passed between Android components.
 * Values are set on a Builder and fixed by build(), and builder() copies an existing value back
 * into a Builder so it can be changed. writeToParcel, the Parcel constructor and readFromParcel
 * must keep the same field order and types, because a Parcel is read by position.
 */
package com.cynonex.wave.ucm.ui.invite.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynonex.contact.entity.UCMContactAccount;

import java.util.ArrayList;

public class InviteData implements Parcelable {

    /**
     * Lets Android rebuild an InviteData from a Parcel through the protected constructor.
     */
    public static final Creator<InviteData> CREATOR = new Creator<InviteData>() {
        @Override
        public InviteData createFromParcel(Parcel in) {
            return new InviteData(in);
        }

        @Override
        public InviteData[] newArray(int size) {
            return new InviteData[size];
        }
    };

    /**
     * Expected to hold one of the InviteMode codes; the annotation is kept at runtime, but nothing
     * here checks the value.
     */
    @InviteMode
    public int mode;

    public long sessionId;

    public int meetingLineIndex;

    public boolean isGroupOwner;

    public boolean isGroupChat;

    public boolean isFinishSelf;

    public boolean isNotBeginMeeting;

    /**
     * Accounts handed to the invite screen as not selectable. This is null when the Builder never
     * set it, and writeTypedList with createTypedArrayList keeps it null across a parcel round
     * trip.
     */
    public ArrayList<UCMContactAccount> disAccounts;

    public int maxCount;

    public boolean fromChatSchedule;

    private InviteData(Builder builder) {
        mode = builder.mode;
        sessionId = builder.sessionId;
        meetingLineIndex = builder.meetingLineIndex;
        isGroupOwner = builder.isGroupOwner;
        isGroupChat = builder.isGroupChat;
        isFinishSelf = builder.isFinishSelf;
        isNotBeginMeeting = builder.isNotBeginMeeting;
        disAccounts = builder.disAccounts;
        fromChatSchedule = builder.fromChatSchedule;
        // maxCount goes through setMaxCount rather than a direct assignment; it is 0 when
        // Builder.maxCount was never called.
        setMaxCount(builder.maxCount);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; each boolean comes back
     * from one byte, and any nonzero byte means true.
     */
    protected InviteData(Parcel in) {
        mode = in.readInt();
        sessionId = in.readLong();
        meetingLineIndex = in.readInt();
        isGroupOwner = in.readByte() != 0;
        isGroupChat = in.readByte() != 0;
        isFinishSelf = in.readByte() != 0;
        isNotBeginMeeting = in.readByte() != 0;
        disAccounts = in.createTypedArrayList(UCMContactAccount.CREATOR);
        maxCount = in.readInt();
        fromChatSchedule = in.readByte() != 0;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMode() {
        return mode;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getMeetingLineIndex() {
        return meetingLineIndex;
    }

    public boolean isGroupOwner() {
        return isGroupOwner;
    }

    public boolean isGroupChat() {
        return isGroupChat;
    }

    public boolean isFinishSelf() {
        return isFinishSelf;
    }

    public boolean isNotBeginMeeting() {
        return isNotBeginMeeting;
    }

    public boolean isFromChatSchedule() {
        return fromChatSchedule;
    }

    public ArrayList<UCMContactAccount> getDisAccounts() {
        return disAccounts;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Copies every field into a fresh Builder so a caller can change a few values and build a new
     * InviteData. disAccounts is assigned as the same list object, so changes to it show in both.
     */
    public Builder builder() {
        Builder builder = new Builder();

        builder.mode = getMode();
        builder.sessionId = getSessionId();
        builder.meetingLineIndex = getMeetingLineIndex();
        builder.isGroupOwner = isGroupOwner();
        builder.isGroupChat = isGroupChat();
        builder.isFinishSelf = isFinishSelf();
        builder.isNotBeginMeeting = isNotBeginMeeting();
        builder.disAccounts = getDisAccounts();
        builder.maxCount = getMaxCount();
        builder.fromChatSchedule = isFromChatSchedule();

        return builder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeLong(sessionId);
        dest.writeInt(meetingLineIndex);
        // Each boolean is written as one byte, 1 for true and 0 for false, to match the readByte()
        // != 0 checks on the read side.
        dest.writeByte(isGroupOwner ? (byte) 1 : (byte) 0);
        dest.writeByte(isGroupChat ? (byte) 1 : (byte) 0);
        dest.writeByte(isFinishSelf ? (byte) 1 : (byte) 0);
        dest.writeByte(isNotBeginMeeting ? (byte) 1 : (byte) 0);
        dest.writeTypedList(disAccounts);
        dest.writeInt(maxCount);
        dest.writeByte(fromChatSchedule ? (byte) 1 : (byte) 0);
    }

    /**
     * Does the same reads as the Parcel constructor but fills this existing object, overwriting
     * every field.
     */
    public void readFromParcel(Parcel in) {
        mode = in.readInt();
        sessionId = in.readLong();
        meetingLineIndex = in.readInt();
        isGroupOwner = in.readByte() != 0;
        isGroupChat = in.readByte() != 0;
        isFinishSelf = in.readByte() != 0;
        isNotBeginMeeting = in.readByte() != 0;
        disAccounts = in.createTypedArrayList(UCMContactAccount.CREATOR);
        maxCount = in.readInt();
        fromChatSchedule = in.readByte() != 0;
    }

    /**
     * Defaults are -1 for sessionId and meetingLineIndex, false for every flag, 0 for mode
     * (MODE_CHAT_NEW) and maxCount, and null for disAccounts.
     */
    public static class Builder {
        @InviteMode
        public int mode;
        public long sessionId = -1;
        public int meetingLineIndex = -1;
        public boolean isGroupOwner = false;
        public boolean isGroupChat = false;
        public boolean isFinishSelf = false;
        public boolean isNotBeginMeeting = false;
        public ArrayList<UCMContactAccount> disAccounts;
        private int maxCount;
        private boolean fromChatSchedule = false;

        public Builder mode(int mode) {
            this.mode = mode;

            return this;
        }

        public Builder sessionId(long sessionId) {
            this.sessionId = sessionId;

            return this;
        }

        public Builder meetingLineIndex(int index) {
            this.meetingLineIndex = index;

            return this;
        }

        public Builder isGroupOwner(boolean isGroupOwner) {
            this.isGroupOwner = isGroupOwner;

            return this;
        }

        public Builder isGroupChat(boolean isGroupChat) {
            this.isGroupChat = isGroupChat;

            return this;
        }

        public Builder isFinishSelf(boolean finishSelf) {
            isFinishSelf = finishSelf;

            return this;
        }

        /**
         * Stores the argument in isNotBeginMeeting unchanged; notBeginMeeting below sets the same
         * field the same way.
         */
        public Builder isNotBeginMeeting(boolean beginMeeting) {
            isNotBeginMeeting = beginMeeting;

            return this;
        }

        public Builder disAccounts(ArrayList<UCMContactAccount> disAccounts) {
            this.disAccounts = disAccounts;

            return this;
        }

        public Builder maxCount(int count) {
            maxCount = count;

            return this;
        }

        public Builder notBeginMeeting(boolean beginMeeting) {
            this.isNotBeginMeeting = beginMeeting;

            return this;
        }

        public Builder fromChatSchedule(boolean fromChatSchedule) {
            this.fromChatSchedule = fromChatSchedule;

            return this;
        }

        /**
         * Each call creates a new InviteData from the Builder's current values, so one Builder can
         * produce several instances that share the same disAccounts list.
         */
        public InviteData build() {
            return new InviteData(this);
        }
    }
}
