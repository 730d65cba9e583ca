/*
 * Wraps a GdsModel with a display name, a selection flag and a long add time. Instances come only
 * from Builder, since the constructor is private. builder() works the other way, seeding a new
 * Builder from an existing object so a modified copy can be made.
 */
package com.cynonex.gds.bean;

/**
 * GdsEntity
 */
public class GdsData {

    private String mName;

    /**
     * Stays false when the builder's selected method is never called.
     */
    private boolean mSelected;

    private long mAddTime;

    private GdsModel mModel;

    private GdsData(Builder builder) {
        setName(builder.mName);
        setSelected(builder.mSelected);
        setAddTime(builder.mAddTime);
        setModel(builder.mModel);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public long getAddTime() {
        return mAddTime;
    }

    public void setAddTime(long addTime) {
        mAddTime = addTime;
    }

    public GdsModel getModel() {
        return mModel;
    }

    public void setModel(GdsModel model) {
        mModel = model;
    }

    /**
     * The copy receives the same GdsModel reference, so changes made to that model show through
     * both objects.
     */
    public Builder builder() {
        return new Builder()
                .name(getName())
                .selected(isSelected())
                .addTime(getAddTime())
                .model(getModel());
    }

    public final static class Builder {
        private String mName;
        private boolean mSelected;
        private long mAddTime;
        private GdsModel mModel;

        private Builder() {
        }

        public Builder name(String val) {
            mName = val;
            return this;
        }

        public Builder selected(boolean val) {
            mSelected = val;
            return this;
        }

        public Builder addTime(long val) {
            mAddTime = val;
            return this;
        }

        public Builder model(GdsModel val) {
            mModel = val;
            return this;
        }

        public GdsData build() {
            return new GdsData(this);
        }
    }
}
