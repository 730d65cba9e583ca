/*
 * Holds a configuration type string; its getter returns an empty string instead of null.
 */
package com.cynonex.im.sdk.entity;

public class WaveReloadEntity {

    private String confType;

    public String getConfType() {
        if (confType == null) {
            return "";
        }
        return confType;
    }

    public void setConfType(String confType) {
        this.confType = confType;
    }

}
