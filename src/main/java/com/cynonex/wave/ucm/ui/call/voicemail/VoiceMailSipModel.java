package com.cynonex.wave.ucm.ui.call.voicemail;

import java.util.List;

/**
 * The voicemail change carried by a SIP message-waiting notice (JSON): the kind of change
 * ("add", "delete", ...) and one comma-separated entry per voicemail.
 */
public class VoiceMailSipModel {
    private String type;
    private List<String> info;

    public String getType() {
        return type;
    }

    public List<String> getInfo() {
        return info;
    }
}
