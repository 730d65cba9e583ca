/*
 * Describes one selectable list entry: a name, a number, a selection flag, an add time and a
 * reference to a GdsModel. Instances come only from Builder.build, since the constructor is
 * private. builder() goes the other way, copying the current values into a new Builder so a
 * changed copy can be built without touching the original. Builder fields left unset produce null
 * strings and model, false and 0.
 */
package com.cynonex.wave.ucm.ui.setting.gds.bean;

public class GdsData {

    private String mName;
    private boolean mSelected;
    private long mAddTime;
    private GdsModel mModel;
    private String mNumber;

    /**
     * Copies through the setters, so the new object holds the builder's values at the moment build
     * is called, and later builder calls don't affect it.
     */
    private GdsData(Builder builder) {
        setName(builder.mName);
        setSelected(builder.mSelected);
        setAddTime(builder.mAddTime);
        setModel(builder.mModel);
        setNumber(builder.mNumber);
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

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    public long getAddTime() {
        return mAddTime;
    }

    public void setAddTime(long mAddTime) {
        this.mAddTime = mAddTime;
    }

    public GdsModel getModel() {
        return mModel;
    }

    public void setModel(GdsModel mModel) {
        this.mModel = mModel;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    /**
     * The copy is shallow: the new builder holds the same GdsModel reference, so changes made to
     * that model through either object are seen by both.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mName = getName();
        builder.mSelected = isSelected();
        builder.mAddTime = getAddTime();
        builder.mModel = getModel();
        builder.mNumber = getNumber();
        return builder;
    }

    public final static class Builder {
        private String mName;
        private boolean mSelected;
        private long mAddTime;
        private GdsModel mModel;
        private String mNumber;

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

        public Builder number(String val) {
            mNumber = val;
            return this;
        }

        public GdsData build() {
            return new GdsData(this);
        }
    }
}
