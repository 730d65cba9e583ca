/*
 * Gson-mapped member entry (member_id, member_name, secret) that code can also build through its
 * Builder, or copy into a new Builder with builder(). Its natural order, used by sorting calls
 * such as Collections.sort, is by member id alone.
 */
package com.cynonex.wave.ucm.ui.setting.gds.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GdsMemberModel implements Comparable<GdsMemberModel> {

    @Expose
    @SerializedName("member_id")
    private String memberId;
    @Expose
    @SerializedName("member_name")
    private String memberName;
    @Expose
    @SerializedName("secret")
    private String secret;

    private GdsMemberModel(Builder builder) {
        setMemberId(builder.memberId);
        setMemberName(builder.memberName);
        setSecret(builder.secret);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Carries the three current strings into a fresh builder, and later builder calls leave this
     * object unchanged.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.memberId = getMemberId();
        builder.memberName = getMemberName();
        builder.secret = getSecret();
        return builder;
    }

    /**
     * Compares ids as strings, so the order is lexicographic, not numeric: "10" sorts before "9"
     * because '1' comes before '9'. A null id on either side throws NullPointerException. Two
     * members with equal ids compare as 0 even when their names differ.
     */
    @Override
    public int compareTo(GdsMemberModel another) {
        return getMemberId().compareTo(another.getMemberId());
    }

    public final static class Builder {
        private String memberId;
        private String memberName;
        private String secret;

        private Builder() {
        }

        public Builder memberId(String val) {
            memberId = val;
            return this;
        }

        public Builder memberName(String val) {
            memberName = val;
            return this;
        }

        public Builder secret(String val) {
            secret = val;
            return this;
        }

        public GdsMemberModel build() {
            return new GdsMemberModel(this);
        }
    }
}
