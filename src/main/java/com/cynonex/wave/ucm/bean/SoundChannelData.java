/*
 * Describes one sound channel entry: a selected flag, title resource and string, icon resource,
 * channel type and Bluetooth address. Instances are created only through a Builder: newBuilder
 * starts empty, chained calls set values, and build copies them into a new object through its
 * setters. builder goes the other way, loading an existing object's values into a fresh Builder so
 * a changed copy can be made. The setters remain public, so a built object can still be changed in
 * place.
 */
package com.cynonex.wave.ucm.bean;

import com.cynonex.wave.ucm.enums.SoundChannelType;

public class SoundChannelData {

    private boolean mSelected;
    private int mTitleRes;
    private int mIconRes;
    private SoundChannelType mType;
    private String mTitleStrings;
    private String mBtAddress;

    /**
     * Private so that build is the only way to create an instance; each builder value is applied
     * through its setter.
     */
    private SoundChannelData(Builder builder) {
        setSelected(builder.mSelected);
        setTitleRes(builder.mTitleRes);
        setTitleStrings(builder.mTitleStrings);
        setIconRes(builder.mIconRes);
        setType(builder.mType);
        setBtAddress(builder.mBtAddress);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public void setTitleRes(int titleRes) {
        mTitleRes = titleRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public SoundChannelType getType() {
        return mType;
    }

    public void setType(SoundChannelType type) {
        mType = type;
    }

    public String getTitleStrings() {
        return mTitleStrings;
    }

    public void setTitleStrings(String titleStrings) {
        mTitleStrings = titleStrings;
    }

    public String getBtAddress() {
        return mBtAddress;
    }

    public void setBtAddress(String btAddress) {
        mBtAddress = btAddress;
    }

    /**
     * Example: data.builder().selected(true).build() yields a new object with the same title,
     * icon, type and address but selected set to true, and data itself is unchanged.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mSelected = isSelected();
        builder.mTitleRes = getTitleRes();
        builder.mTitleStrings = getTitleStrings();
        builder.mIconRes = getIconRes();
        builder.mType = getType();
        builder.mBtAddress = getBtAddress();
        return builder;
    }

    public static final class Builder {
        private boolean mSelected;
        private int mTitleRes;
        private int mIconRes;
        private SoundChannelType mType;
        private String mTitleStrings;
        private String mBtAddress;

        /**
         * Private so a Builder comes only from newBuilder or from builder on an existing instance.
         */
        private Builder() {
        }

        public Builder selected(boolean val) {
            mSelected = val;
            return this;
        }

        public Builder titleRes(int val) {
            mTitleRes = val;
            return this;
        }

        public Builder titleStrings(String val) {
            mTitleStrings = val;
            return this;
        }

        public Builder iconRes(int val) {
            mIconRes = val;
            return this;
        }

        public Builder type(SoundChannelType val) {
            mType = val;
            return this;
        }

        public Builder btAddress(String val) {
            mBtAddress = val;
            return this;
        }

        /**
         * Each call returns a new object from the builder's current values; fields never set keep
         * their defaults of false, 0 or null.
         */
        public SoundChannelData build() {
            return new SoundChannelData(this);
        }
    }
}
