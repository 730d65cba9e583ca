/*
 * Gson mapping for the group header keys "gds_name", "gds_number" and "gds_id", the same three
 * keys that GdsModel carries next to its member list. All three are read as strings, and a key
 * missing from the JSON leaves its field null.
 */
package com.cynonex.wave.ucm.ui.setting.gds.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GdsHeaderModel {
    @Expose
    @SerializedName("gds_name")
    private String gdsName;
    @Expose
    @SerializedName("gds_number")
    private String gdsNumber;
    @Expose
    @SerializedName("gds_id")
    private String gdsId;

    public String getGdsName() {
        return gdsName;
    }

    public void setGdsName(String gdsName) {
        this.gdsName = gdsName;
    }

    public String getGdsNumber() {
        return gdsNumber;
    }

    public void setGdsNumber(String gdsNumber) {
        this.gdsNumber = gdsNumber;
    }

    public String getGdsId() {
        return gdsId;
    }

    public void setGdsId(String gdsId) {
        this.gdsId = gdsId;
    }
}
