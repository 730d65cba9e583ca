/*
 * Full group record for Gson, joining the header keys gds_name, gds_number and gds_id with the
 * gds_member list of GdsMemberModel entries. Code can also create one through newBuilder, since
 * the constructor is private, or start from an existing record with builder(). Unlike
 * GDSByNumber.getGds_member, getGdsMember returns null when no list was set, so callers must check
 * before iterating.
 */
package com.cynonex.wave.ucm.ui.setting.gds.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GdsModel {


    @Expose
    @SerializedName("gds_name")
    private String gdsName;
    @Expose
    @SerializedName("gds_number")
    private String gdsNumber;
    @Expose
    @SerializedName("gds_id")
    private String gdsId;
    @Expose
    @SerializedName("gds_member")
    private List<GdsMemberModel> gdsMember;

    private GdsModel(Builder builder) {
        setGdsName(builder.gdsName);
        setGdsNumber(builder.gdsNumber);
        setGdsId(builder.gdsId);
        setGdsMember(builder.gdsMember);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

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

    public List<GdsMemberModel> getGdsMember() {
        return gdsMember;
    }

    public void setGdsMember(List<GdsMemberModel> gdsMember) {
        this.gdsMember = gdsMember;
    }

    /**
     * Only the list reference is copied, not its elements. A model built from this builder shares
     * the same member list, so adding or removing members through one shows up in the other.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.gdsName = getGdsName();
        builder.gdsNumber = getGdsNumber();
        builder.gdsId = getGdsId();
        builder.gdsMember = getGdsMember();
        return builder;
    }

    public final static class Builder {
        private String gdsName;
        private String gdsNumber;
        private String gdsId;
        private List<GdsMemberModel> gdsMember;

        private Builder() {
        }

        public Builder gdsName(String val) {
            gdsName = val;
            return this;
        }

        public Builder gdsNumber(String val) {
            gdsNumber = val;
            return this;
        }

        public Builder gdsId(String val) {
            gdsId = val;
            return this;
        }

        public Builder gdsMember(List<GdsMemberModel> val) {
            gdsMember = val;
            return this;
        }

        /**
         * Each call makes a new GdsModel from the current builder values, so calling it twice
         * gives two models that share one member list.
         */
        public GdsModel build() {
            return new GdsModel(this);
        }
    }
}
