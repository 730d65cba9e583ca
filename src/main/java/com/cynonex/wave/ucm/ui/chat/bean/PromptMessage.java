/*
 * Parcelable notice about a chat session, made of the session id, the session name and a prompt
 * code taken from the Prompt constants. isCancel starts as true, can be changed through setCancel,
 * and is carried through parceling.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PromptMessage implements Parcelable {
    String sessionName;
    long sessionId;
    int prompt;
    boolean isCancel = true;

    public PromptMessage(long sessionId, String sessionName, int prompt) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.prompt = prompt;
    }

    /**
     * Fields are read in the order writeToParcel writes them: string, long, int, byte. Changing
     * one side without the other corrupts every field read after the change.
     */
    protected PromptMessage(Parcel in) {
        sessionName = in.readString();
        sessionId = in.readLong();
        prompt = in.readInt();
        // A boolean is stored as one byte. Any non-zero byte reads back as true.
        isCancel = in.readByte() != 0;
    }

    public static final Creator<PromptMessage> CREATOR = new Creator<PromptMessage>() {
        @Override
        public PromptMessage createFromParcel(Parcel in) {
            return new PromptMessage(in);
        }

        @Override
        public PromptMessage[] newArray(int size) {
            return new PromptMessage[size];
        }
    };

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }

    public String getSessionName() {
        return sessionName == null ? "" : sessionName;
    }

    public int getPrompt() {
        return prompt;
    }

    public long getSessionId() {
        return sessionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionName);
        dest.writeLong(sessionId);
        dest.writeInt(prompt);
        dest.writeByte((byte) (isCancel ? 1 : 0));
    }

    /**
     * Prompt codes for the prompt field: 1 for a disbanded group and 2 for being kicked out of a
     * group.
     */
    public @interface Prompt {
        int PROMPT_DISBAND_GROUP = 1;
        int PROMPT_KICKED_OUT_GROUP = 2;
    }
}
