package com.cynonex.wave.ucm.voiceassistant;

import android.text.TextUtils;

public class CallByVoiceAssistantEntity {

    //Call parameters passed in by the voice assistant
    public String extraValue;
    // Video or audio call : default is audio
    public boolean isVideo;
    // UCM account or local contact and ldap was found
    public String searchNumber;

    /**
     * A number found by search takes precedence; otherwise the raw value from the voice assistant
     * is dialed.
     */
    public String getNumber() {
        return TextUtils.isEmpty(searchNumber) ? extraValue : searchNumber;
    }

}
