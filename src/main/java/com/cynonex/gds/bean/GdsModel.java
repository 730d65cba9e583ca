/*
 * Combined record of a gds header and its members. Gson can read it under gds_name, gds_number,
 * gds_id and gds_member, or it can be assembled through Builder. builder() returns a Builder
 * seeded from the current values, so an existing object can serve as the template for another.
 */
package com.cynonex.gds.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GdsEntity
 */
public class GdsModel {
    @SerializedName("gds_name")
    @Expose
    private String gdsName;
    @SerializedName("gds_number")
    @Expose
    private String gdsNumber;
    @SerializedName("gds_id")
    @Expose
    private String gdsId;
    /**
     * A missing gds_member key leaves this null, so callers must check it before iterating.
     */
    @SerializedName("gds_member")
    @Expose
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
     * The member list is passed by reference, so the copy and this object share one list until
     * either setter replaces it.
     */
    public Builder builder() {
        return new Builder()
                .gdsName(getGdsName())
                .gdsNumber(getGdsNumber())
                .gdsId(getGdsId())
                .gdsMember(getGdsMember());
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
         * Each call makes a new object from the builder's current values, so one builder can
         * produce several records.
         */
        public GdsModel build() {
            return new GdsModel(this);
        }
    }
}
