/*
 * Gson target for a response holding a gds header object and a gds_member array.
 */
package com.cynonex.gds.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GdsGetApiModel {
    @SerializedName("gds")
    @Expose
    private GdsHeaderModel gds;
    @SerializedName("gds_member")
    @Expose
    private List<GdsMemberModel> gdsMember;

    public List<GdsMemberModel> getGdsMember() {
        return gdsMember;
    }

    public void setGdsMember(List<GdsMemberModel> gdsMember) {
        this.gdsMember = gdsMember;
    }

    public GdsHeaderModel getGds() {
        return gds;
    }

    public void setGds(GdsHeaderModel gds) {
        this.gds = gds;
    }

}
