/*
 * Holds two conference-related string flags for an extension. Both getters return "" in place of
 * null, so an unset flag and an empty one read the same.
 */
package com.cynonex.wave.ucm.bean.json;

public class MultimediaConferenceExtenEntity {

    private String is_conf;
    private String speed_dial_to_conference;

    public String getIs_conf() {
        return is_conf == null ? "" : is_conf;
    }

    public void setIs_conf(String is_conf) {
        this.is_conf = is_conf;
    }

    public String getSpeed_dial_to_conference() {
        return speed_dial_to_conference == null ? "" : speed_dial_to_conference;
    }

    public void setSpeed_dial_to_conference(String speed_dial_to_conference) {
        this.speed_dial_to_conference = speed_dial_to_conference;
    }

}
