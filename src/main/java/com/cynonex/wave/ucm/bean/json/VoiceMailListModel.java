/*
 * Gson model for a JSON object whose "voicemails" array is bound to this class's list of
 * VoiceMailModel items.
 */
package com.cynonex.wave.ucm.bean.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoiceMailListModel {

    /**
     * Stays null until it is set or parsed JSON carries a "voicemails" array, so callers must
     * check for null before iterating.
     */
    @Expose
    @SerializedName("voicemails")
    private List<VoiceMailModel> voiceMailList = null;

    public List<VoiceMailModel> getVoiceMailList() {
        return voiceMailList;
    }

    public void setVoiceMailList(List<VoiceMailModel> voiceMailList) {
        this.voiceMailList = voiceMailList;
    }

}
