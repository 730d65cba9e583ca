/*
 * Holds one voicemail entry, either read from JSON under the serialized names or assembled through
 * Builder, and tells which folder it is in and whether it is unheard. getDirType works out a
 * folder from isUrgent when none was given, and unread and markRead build on that folder. markRead
 * is the only method that changes a model after it is created: it swaps in the server's new file
 * name and moves the message to Old. A model made by the Builder carries no callerId, session or
 * dirType, so its folder always comes from flag.
 */
package com.cynonex.wave.ucm.bean.json;

import com.google.gson.annotations.SerializedName;

/**
 * One voicemail message as listed by the server or pushed over SIP. dirType is the mailbox folder
 * the message sits in: "INBOX" and "Urgent" hold unheard messages, "Old" heard ones.
 */
public class VoiceMailModel {

    /**
     * dirType is compared with these names case-sensitively, while flag is compared with
     * DIR_URGENT ignoring case.
     */
    public static final String DIR_INBOX = "INBOX";
    public static final String DIR_URGENT = "Urgent";
    public static final String DIR_OLD = "Old";

    /**
     * The annotated keys are the JSON names; fields without an annotation, such as time, size,
     * type, duration, flag and session, are read under their own names.
     */
    @SerializedName("filename")
    private String fileName;
    @SerializedName("msg_id")
    private String id;
    private String time;
    private float size;
    private String type;
    @SerializedName("caller_number")
    private String callerNumber;
    @SerializedName("callerid")
    private String callerId;
    private int duration;
    private String flag;
    @SerializedName("local_flag")
    private int localFlag;
    @SerializedName("vm_group")
    private String vmGroup;
    @SerializedName("vm_group_name")
    private String vmGroupName;
    private String session;
    @SerializedName("dir_type")
    private String dirType;

    /**
     * Copies every Builder value except callerId, session and dirType, which stay null on built
     * models.
     */
    private VoiceMailModel(Builder builder) {
        fileName = builder.fileName;
        id = builder.id;
        time = builder.time;
        size = builder.size;
        type = builder.type;
        callerNumber = builder.callerNumber;
        duration = builder.duration;
        flag = builder.flag;
        localFlag = builder.localFlag;
        vmGroup = builder.vmGroup;
        vmGroupName = builder.vmGroupName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    /**
     * Record time in seconds since the epoch, as text.
     */
    public String getTime() {
        return time;
    }

    public float getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public String getCallerId() {
        return callerId;
    }

    /**
     * Length in seconds.
     */
    public int getDuration() {
        return duration;
    }

    public String getVmGroup() {
        return vmGroup;
    }

    public String getVmGroupName() {
        return vmGroupName;
    }

    public String getSession() {
        return session;
    }

    /**
     * True when flag is "urgent" in any case, or when the folder is exactly "Urgent"; e.g. flag
     * "URGENT" with dirType "Old" still counts as urgent.
     */
    public boolean isUrgent() {
        return DIR_URGENT.equalsIgnoreCase(flag) || DIR_URGENT.equals(dirType);
    }

    /**
     * Messages pushed with local flag 1 belong to this device's own extension.
     */
    public boolean isLocal() {
        return localFlag == 1;
    }

    /**
     * The folder; a message that came without one is new, so it sits in INBOX or Urgent.
     */
    public String getDirType() {
        // Example: dirType null and flag "Urgent" gives "Urgent"; dirType "" and flag null gives
        // "INBOX".
        if (dirType == null || dirType.isEmpty()) {
            return isUrgent() ? DIR_URGENT : DIR_INBOX;
        }
        return dirType;
    }

    public boolean unread() {
        // Anything other than exactly "Old" counts as unheard, so a lowercase "old" reads as
        // unread.
        return !DIR_OLD.equals(getDirType());
    }

    /**
     * The server moves a heard message to Old under a new file name.
     */
    public void markRead(String newFileName) {
        // A null or empty name keeps the current file name, but the folder still changes to Old,
        // so unread() is false afterwards.
        if (newFileName != null && !newFileName.isEmpty()) {
            fileName = newFileName;
        }
        dirType = DIR_OLD;
    }

    @Override
    public String toString() {
        // Only the file name, id, time, folder and flag are printed; the caller number and caller
        // id are not.
        return "VoiceMailModel{fileName='" + fileName + "', id='" + id + "', time='" + time
                + "', dirType='" + dirType + "', flag='" + flag + "'}";
    }

    /**
     * Each setter returns the same builder for chaining; build() can be called more than once and
     * each call gives a new model from the builder's current values.
     */
    public static final class Builder {
        private String fileName;
        private String id;
        private String time;
        private float size;
        private String type;
        private String callerNumber;
        private int duration;
        private String flag;
        private int localFlag;
        private String vmGroup;
        private String vmGroupName;

        private Builder() {
        }

        public Builder fileName(String val) {
            fileName = val;
            return this;
        }

        public Builder id(String val) {
            id = val;
            return this;
        }

        public Builder time(String val) {
            time = val;
            return this;
        }

        public Builder size(float val) {
            size = val;
            return this;
        }

        public Builder type(String val) {
            type = val;
            return this;
        }

        public Builder callerNumber(String val) {
            callerNumber = val;
            return this;
        }

        public Builder duration(int val) {
            duration = val;
            return this;
        }

        public Builder flag(String val) {
            flag = val;
            return this;
        }

        public Builder localFlag(int val) {
            localFlag = val;
            return this;
        }

        public Builder vmGroup(String val) {
            vmGroup = val;
            return this;
        }

        public Builder vmGroupName(String val) {
            vmGroupName = val;
            return this;
        }

        public VoiceMailModel build() {
            return new VoiceMailModel(this);
        }
    }
}
