package com.cynonex.im.sdk.entity;

/**
 * Voicemail notice carried in an IM message.
 */
public class VoiceMailImModel {
    private int isCallerLocal;
    private String senderNum;
    private String voiceMailGroupName;
    private String voiceMailGroupNum;

    public int getIsCallerLocal() {
        return isCallerLocal;
    }

    public void setIsCallerLocal(int isCallerLocal) {
        this.isCallerLocal = isCallerLocal;
    }

    public String getSenderNum() {
        return senderNum;
    }

    public void setSenderNum(String senderNum) {
        this.senderNum = senderNum;
    }

    public String getVoiceMailGroupName() {
        return voiceMailGroupName;
    }

    public void setVoiceMailGroupName(String voiceMailGroupName) {
        this.voiceMailGroupName = voiceMailGroupName;
    }

    public String getVoiceMailGroupNum() {
        return voiceMailGroupNum;
    }

    public void setVoiceMailGroupNum(String voiceMailGroupNum) {
        this.voiceMailGroupNum = voiceMailGroupNum;
    }
}
