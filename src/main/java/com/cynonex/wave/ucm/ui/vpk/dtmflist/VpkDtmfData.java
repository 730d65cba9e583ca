/*
 * Describes one selectable feature code: the code shown, a string resource for its title, the
 * feature type key and a sort key. Instances are built through the Builder, cached and sorted in
 * VpkDtmfUtils, shown by VpkDtmfListAdapter and returned from the picker inside a Parcel. Only the
 * code, title and type are parcelled, so a copy read from a Parcel has a sort key of 0.
 */
package com.cynonex.wave.ucm.ui.vpk.dtmflist;

import android.os.Parcel;
import android.os.Parcelable;

public class VpkDtmfData implements Parcelable {

    /**
     * 显示的展示code
     */
    private String mDtmf;
    /**
     * 显示在前端的标题id
     */
    private int mTitleRes;

    /**
     * feature key类型
     */
    private String mType;

    /**
     * 序号，用于排序
     */
    private int mSortKey;

    /**
     * Copies through the setters; no field is checked, so a builder left empty gives a null code
     * and type and a title resource of 0.
     */
    private VpkDtmfData(Builder builder) {
        setDtmf(builder.mDtmf);
        setTitleRes(builder.mTitleRes);
        setType(builder.mType);
        setSortKey(builder.mSortKey);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getDtmf() {
        return mDtmf;
    }

    public void setDtmf(String dtmf) {
        this.mDtmf = dtmf;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public void setTitleRes(int titleRes) {
        this.mTitleRes = titleRes;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public int getSortKey() {
        return mSortKey;
    }

    public void setSortKey(int sortKey) {
        this.mSortKey = sortKey;
    }

    public static final class Builder {
        private String mDtmf;
        private int mTitleRes;
        private String mType;
        private int mSortKey;

        private Builder() {
        }

        public Builder dtmf(String val) {
            mDtmf = val;
            return this;
        }

        public Builder titleRes(int val) {
            mTitleRes = val;
            return this;
        }

        public Builder type(String val) {
            mType = val;
            return this;
        }

        public Builder sortKey(int sortKey) {
            this.mSortKey = sortKey;
            return this;
        }

        public VpkDtmfData build() {
            return new VpkDtmfData(this);
        }
    }

    /**
     * Returns a builder prefilled with all four fields, so a changed copy can be built without
     * touching this instance.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mDtmf = getDtmf();
        builder.mTitleRes = getTitleRes();
        builder.mType = getType();
        builder.mSortKey = getSortKey();
        return builder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the code, title and type in that order; readFromParcel and the Parcel constructor
     * read in the same order, and mSortKey is never written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDtmf);
        dest.writeInt(this.mTitleRes);
        dest.writeString(this.mType);
    }

    /**
     * Overwrites this instance from a Parcel laid out by writeToParcel, leaving mSortKey as it
     * was.
     */
    public void readFromParcel(Parcel source) {
        this.mDtmf = source.readString();
        this.mTitleRes = source.readInt();
        this.mType = source.readString();
    }

    protected VpkDtmfData(Parcel in) {
        this.mDtmf = in.readString();
        this.mTitleRes = in.readInt();
        this.mType = in.readString();
    }

    public static final Parcelable.Creator<VpkDtmfData> CREATOR = new Parcelable.Creator<VpkDtmfData>() {
        @Override
        public VpkDtmfData createFromParcel(Parcel source) {
            return new VpkDtmfData(source);
        }

        @Override
        public VpkDtmfData[] newArray(int size) {
            return new VpkDtmfData[size];
        }
    };
}
