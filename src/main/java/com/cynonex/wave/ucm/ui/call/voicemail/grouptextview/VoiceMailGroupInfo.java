/*
 * Holds a name, a number and a width, and serves as the cache key for the voicemail group text
 * view. Instances are made through a Builder, either fresh from newBuilder() or preloaded from an
 * existing instance by builder(). The fields stay mutable through the setters afterwards.
 */
package com.cynonex.wave.ucm.ui.call.voicemail.grouptextview;

import java.util.Objects;

public class VoiceMailGroupInfo {
    private String mName;
    private String mNum;

    private int mWidth;

    /**
     * Copies the builder's fields through the setters, so an untouched Builder yields a null name,
     * a null number and width 0.
     */
    private VoiceMailGroupInfo(Builder builder) {
        setName(builder.mName);
        setNum(builder.mNum);
        setWidth(builder.mWidth);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getNum() {
        return mNum;
    }

    public void setNum(String mNum) {
        this.mNum = mNum;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    /**
     * Equality and hashCode both cover all three fields, so changing any field of an instance
     * already stored in a hash-based map changes where it would be looked up.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        VoiceMailGroupInfo that = (VoiceMailGroupInfo) obj;
        return mWidth == that.mWidth && Objects.equals(mName, that.mName) && Objects.equals(mNum, that.mNum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mNum, mWidth);
    }

    /**
     * Preloads a new Builder with this instance's current values, so builder().build() makes a
     * separate copy that later setter calls on this object do not affect.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mName = getName();
        builder.mNum = getNum();
        builder.mWidth = getWidth();
        return builder;
    }

    public static final class Builder {
        private String mName;
        private String mNum;
        private int mWidth;

        private Builder() {
        }

        public Builder name(String name) {
            this.mName = name;
            return this;
        }

        public Builder num(String num) {
            this.mNum = num;
            return this;
        }

        public Builder width(int width) {
            this.mWidth = width;
            return this;
        }

        public VoiceMailGroupInfo build() {
            return new VoiceMailGroupInfo(this);
        }
    }
}
