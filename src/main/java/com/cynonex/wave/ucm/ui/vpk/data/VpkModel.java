/*
 * Holds one key's settings, read from JSON by Gson through the @SerializedName keys, copied or
 * rebuilt through the Builder, and passed between Android components as a Parcelable. For DTMF
 * keys, VpkDtmfUtils.getDtmf resolves the stored code and subtype into the code to dial, and
 * getFinalDtmfWithNum appends the stored value to that code. Equality and hashing cover only the
 * five dial-related fields, so two keys with different seq, user or BLF members still compare
 * equal.
 */
package com.cynonex.wave.ucm.ui.vpk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cynonex.wave.ucm.ui.vpk.dtmflist.VpkDtmfUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VpkModel implements Parcelable, Cloneable {

    /**
     * JSON key "seq"; carried through the Builder and the Parcel but left out of equals and
     * hashCode.
     */
    @SerializedName("seq")
    @Expose
    private int mSeq;

    @SerializedName("userId")
    @Expose
    private int mUserId;

    @SerializedName("name")
    @Expose
    private String mName;

    @SerializedName("value")
    @Expose
    private String mValue;

    /**
     * One of the VpkType values; only VpkType.DTMF makes getFinalDtmf return anything but null.
     */
    @SerializedName("type")
    @Expose
    private int mType;

    /**
     * Feature type key under JSON "subType", such as "myMailCode", looked up in the server feature
     * map and in VpkDtmfUtils.DATA_MAP; when it is empty, the stored mDtmf is used as is.
     */
    @SerializedName("subType")
    @Expose
    private String mDtmfType;

    @SerializedName("dtmf")
    @Expose
    private String mDtmf;

    private List<VpkModel> mBlfList;

    private boolean mBlfGroupMem;

    /**
     * Goes through the setters, so the builder's list is kept by reference, not copied.
     */
    private VpkModel(Builder builder) {
        setSeq(builder.mSeq);
        setName(builder.mName);
        setValue(builder.mValue);
        setType(builder.mType);
        setDtmfType(builder.mDtmfType);
        setDtmf(builder.mDtmf);
        setUserId(builder.mUserId);
        setBlfList(builder.mBlfList);
        setBlfGroupMem(builder.mBlfGroupMem);
    }

    public int getSeq() {
        return mSeq;
    }

    public void setSeq(int seq) {
        this.mSeq = seq;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int mSeq;
        private String mName;
        private String mValue;
        private int mType;
        private int mUserId;
        private String mDtmfType;
        private String mDtmf;
        private List<VpkModel> mBlfList;
        private boolean mBlfGroupMem;

        private Builder() {
        }

        public Builder name(String val) {
            mName = val;
            return this;
        }

        public Builder value(String val) {
            mValue = val;
            return this;
        }

        public Builder type(int val) {
            mType = val;
            return this;
        }

        public Builder dtmfType(String val) {
            mDtmfType = val;
            return this;
        }

        public Builder dtmf(String val) {
            mDtmf = val;
            return this;
        }

        public Builder userId(int val) {
            mUserId = val;
            return this;
        }

        public Builder blfList(List<VpkModel> val) {
            mBlfList = val;
            return this;
        }

        public Builder blfGroupMem(boolean val) {
            mBlfGroupMem = val;
            return this;
        }

        public VpkModel build() {
            return new VpkModel(this);
        }

        public Builder seq(int seq) {
            this.mSeq = seq;
            return this;
        }
    }


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Creates the list on first read, so callers never get null; after this call, writeToParcel
     * writes an empty list instead of a null one.
     */
    public List<VpkModel> getBlfList() {
        if (null == mBlfList) {
            mBlfList = new ArrayList<>();
        }
        return mBlfList;
    }

    public void setBlfList(List<VpkModel> blfList) {
        this.mBlfList = blfList;
    }

    public boolean isBlfGroupMem() {
        return mBlfGroupMem;
    }

    public void setBlfGroupMem(boolean blfGroupMem) {
        this.mBlfGroupMem = blfGroupMem;
    }

    public String getDtmfType() {
        return mDtmfType;
    }

    public void setDtmfType(String dtmfType) {
        this.mDtmfType = dtmfType;
    }

    public String getDtmf() {
        return mDtmf;
    }

    /**
     * Null for any non-DTMF key; otherwise the code resolved as described in VpkDtmfUtils.getDtmf.
     */
    public String getFinalDtmf() {
        return VpkDtmfUtils.getDtmf(this);
    }

    /**
     * Appends the stored value to the code, e.g. "*97" and "1001" give "*971001"; an empty value
     * or a null code returns the code alone, which may be null.
     */
    public String getFinalDtmfWithNum() {
        String dtmf = getFinalDtmf();
        if (dtmf == null || TextUtils.isEmpty(mValue)) {
            return dtmf;
        }
        return dtmf + mValue;
    }

    public void setDtmf(String dtmf) {
        this.mDtmf = dtmf;
    }

    /**
     * Ignores seq, userId, the BLF list and the group flag; hashCode hashes the same five fields,
     * which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VpkModel vpkData = (VpkModel) o;
        return
                mType == vpkData.mType &&
                        Objects.equals(mName, vpkData.mName) &&
                        Objects.equals(mValue, vpkData.mValue) &&
                        Objects.equals(mDtmfType, vpkData.mDtmfType) &&
                        Objects.equals(mDtmf, vpkData.mDtmf);
    }

    /**
     * Object.clone is shallow, so the copy shares mBlfList with this instance; if the clone fails,
     * a new empty model is returned instead of throwing.
     */
    @Override
    public VpkModel clone() {
        try {
            return (VpkModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return VpkModel.newBuilder().build();
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mValue, mType, mDtmfType, mDtmf);
    }

    /**
     * Prefills a builder for editing a copy; getBlfList makes the list non-null here, and the
     * builder shares that list with this model.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mSeq = getSeq();
        builder.mName = getName();
        builder.mValue = getValue();
        builder.mType = getType();
        builder.mDtmfType = getDtmfType();
        builder.mDtmf = getDtmf();
        builder.mUserId = getUserId();
        builder.mBlfList = getBlfList();
        builder.mBlfGroupMem = isBlfGroupMem();
        return builder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order in the Parcel constructor must match this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSeq);
        dest.writeInt(this.mUserId);
        dest.writeString(this.mName);
        dest.writeString(this.mValue);
        dest.writeInt(this.mType);
        dest.writeString(this.mDtmfType);
        dest.writeString(this.mDtmf);
        // A null list is written as a null marker that createTypedArrayList reads back as null;
        // each member is written through its own writeToParcel in turn.
        dest.writeTypedList(this.mBlfList);
        // The flag is stored as a byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.mBlfGroupMem ? (byte) 1 : (byte) 0);
    }

    protected VpkModel(Parcel in) {
        this.mSeq = in.readInt();
        this.mUserId = in.readInt();
        this.mName = in.readString();
        this.mValue = in.readString();
        this.mType = in.readInt();
        this.mDtmfType = in.readString();
        this.mDtmf = in.readString();
        // Nested members are rebuilt through CREATOR, which calls this constructor again for each
        // one.
        this.mBlfList = in.createTypedArrayList(VpkModel.CREATOR);
        this.mBlfGroupMem = in.readByte() != 0;
    }

    public static final Creator<VpkModel> CREATOR = new Creator<VpkModel>() {
        @Override
        public VpkModel createFromParcel(Parcel source) {
            return new VpkModel(source);
        }

        @Override
        public VpkModel[] newArray(int size) {
            return new VpkModel[size];
        }
    };
}
