/*
 * XStream model for the conference configuration element, which carries one "conf-config-bin"
 * attribute.
 */
package com.cynonex.wave.ucm.bean.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

public class ConferenceConfig {

    /**
     * Read from an attribute, not a child element; a missing attribute leaves the field null.
     */
    @XStreamAsAttribute
    @XStreamAlias(value = "conf-config-bin")
    private String conferenceConfigBin;

    public String getConferenceConfigBin() {
        // Returns "" instead of null when the attribute was missing.
        return conferenceConfigBin == null ? "" : conferenceConfigBin;
    }

    public void setConferenceConfigBin(String conferenceConfigBin) {
        this.conferenceConfigBin = conferenceConfigBin;
    }

    @Override
    public String toString() {
        return "ConferenceConfig{" +
                "conferenceConfigBin='" + conferenceConfigBin + '\'' +
                '}';
    }
}
