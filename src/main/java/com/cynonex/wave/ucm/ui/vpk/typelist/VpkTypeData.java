/*
 * Describes one row of the VPK type picker: the type value, its icon resource, its title and
 * whether it is the current choice. Instances are built through the nested Builder, whose fields
 * the private constructor copies in through the setters. builder() works the other way, loading a
 * new Builder from an existing instance so that a changed copy can be made.
 */
package com.cynonex.wave.ucm.ui.vpk.typelist;

/**
 * Description: Vpk类型的数据
 */
public class VpkTypeData {
    private int mType;
    private int mIconRes;
    private String mTitle;
    /**
     * The fragment sets this when the type equals the one passed in, and the adapter uses it to
     * show or hide the select image.
     */
    private boolean mSelected;

    private VpkTypeData(Builder builder) {
        setType(builder.mType);
        setIconRes(builder.mIconRes);
        setTitle(builder.mTitle);
        setSelected(builder.mSelected);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public Builder builder() {
        return new Builder()
                .type(getType())
                .iconRes(getIconRes())
                .title(getTitle())
                .selected(isSelected());
    }

    /**
     * Unset fields keep Java defaults: 0 for type and icon, a null title and false for selected.
     */
    public static final class Builder {
        private int mType;
        private int mIconRes;
        private String mTitle;
        private boolean mSelected;

        private Builder() {
        }

        public Builder type(int val) {
            mType = val;
            return this;
        }

        public Builder iconRes(int val) {
            mIconRes = val;
            return this;
        }

        public Builder title(String val) {
            mTitle = val;
            return this;
        }

        public Builder selected(boolean val) {
            mSelected = val;
            return this;
        }

        public VpkTypeData build() {
            return new VpkTypeData(this);
        }
    }
}
