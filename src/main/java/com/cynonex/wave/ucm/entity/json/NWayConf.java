/*
 * Holds four string values for an NWay conference with plain getters and setters. The getters
 * return fields as stored, so any of them can be null.
 */
package com.cynonex.wave.ucm.entity.json;

public class NWayConf {
    private String local_channel;
    private String opposite_channel;

    private String nway_conf_num;
    /**
     * enableCEI is held as a String, not a boolean, so it is compared as text.
     */
    private String enableCEI;

    public void setLocal_channel(String local_channel) {
        this.local_channel = local_channel;
    }

    public String getLocal_channel() {
        return local_channel;
    }

    public void setOpposite_channel(String opposite_channel) {
        this.opposite_channel = opposite_channel;
    }

    public String getOpposite_channel() {
        return opposite_channel;
    }

    public void setNway_conf_num(String nway_conf_num) {
        this.nway_conf_num = nway_conf_num;
    }

    public String getNway_conf_num() {
        return nway_conf_num;
    }

    public void setEnableCEI(String enableCEI) {
        this.enableCEI = enableCEI;
    }

    public String getEnableCEI() {
        return enableCEI;
    }

}
