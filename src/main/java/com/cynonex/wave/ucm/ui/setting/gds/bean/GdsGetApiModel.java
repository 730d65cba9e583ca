/*
 * Gson target for a response with a "gds" header object and a "gds_member" array. @Expose marks
 * both fields for a Gson instance set to use only exposed fields, and a key absent from the JSON
 * leaves its field null.
 */
package com.cynonex.wave.ucm.ui.setting.gds.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GdsGetApiModel {
    @Expose
    @SerializedName("gds_member")
    private List<GdsMemberModel> gdsMember;
    @Expose
    @SerializedName("gds")
    private GdsHeaderModel gds;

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
