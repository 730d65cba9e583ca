/*
 * Member record that Gson reads from member_id, member_name and secret. It can also be built
 * through newBuilder or copied through builder(). Members order by their id string alone.
 */
package com.cynonex.gds.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GdsMemberModel implements Comparable<GdsMemberModel> {
    @SerializedName("member_id")
    @Expose
    private String memberId;
    @SerializedName("member_name")
    @Expose
    private String memberName;
    @SerializedName("secret")
    @Expose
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
     * Seeds a Builder with the current three values, so a modified copy can be built.
     */
    public Builder builder() {
        return new Builder()
                .memberId(getMemberId())
                .memberName(getMemberName())
                .secret(getSecret());
    }

    @Override
    public int compareTo(GdsMemberModel o) {
        // Orders by plain String comparison, not numerically: id "10" sorts before "9". Both ids
        // must be non-null, because compareTo is called on them. Two members with equal ids
        // compare as 0 even when their names differ.
        return getMemberId().compareTo(o.getMemberId());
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
