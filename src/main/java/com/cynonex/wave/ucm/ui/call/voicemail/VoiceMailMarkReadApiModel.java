/*
 * Carries one voice mail's message id and file name for a read marker, serialized by Gson under
 * the keys msg_id and changedVMMsgname. The listener manager builds these from mark entries.
 * builder() copies the current values into a fresh Builder so that an edited copy can be built.
 */
package com.cynonex.wave.ucm.ui.call.voicemail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoiceMailMarkReadApiModel {
    //The message id in Call record
    @SerializedName("msg_id")
    @Expose
    private String msgId;

    //The file name of voice mail
    @SerializedName("changedVMMsgname")
    @Expose
    private String fileName;

    private VoiceMailMarkReadApiModel(Builder builder) {
        setMsgId(builder.msgId);
        setFileName(builder.fileName);
    }


    public static Builder newBuilder() {
        return new Builder();
    }


    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns a new Builder seeded with this object's fields; building from it yields a separate
     * instance.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.msgId = getMsgId();
        builder.fileName = getFileName();
        return builder;
    }

    public static final class Builder {
        private String msgId;
        private String fileName;

        private Builder() {
        }

        public Builder msgId(String val) {
            msgId = val;
            return this;
        }

        public Builder fileName(String val) {
            fileName = val;
            return this;
        }

        public VoiceMailMarkReadApiModel build() {
            return new VoiceMailMarkReadApiModel(this);
        }
    }
}
