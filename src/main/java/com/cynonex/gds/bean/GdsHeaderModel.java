/*
 * Gson target for the header object, carrying its name, number and id as strings.
 */
package com.cynonex.gds.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GdsHeaderModel {

    /**
     * Uses the same three keys as GdsModel, which adds the member list on top.
     */
    @SerializedName("gds_name")
    @Expose
    private String gdsName;
    @SerializedName("gds_number")
    @Expose
    private String gdsNumber;
    @SerializedName("gds_id")
    @Expose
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
