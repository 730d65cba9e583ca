/*
 * Parcelable carrier for a request code, a result code and a result Bundle. It is built through
 * Builder, copied into one through builder(), and sent across a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.cynonex.gds.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 响应数据载体
 * 格式:请求码
 *      响应码
 *      结果数据{@link Bundle}
 */
public class ResultRecord implements Parcelable {

    private int mRequestCode;
    /**
     * This initializer is overwritten by both constructors. A built record takes the builder's
     * resultCode, which itself defaults to 0.
     */
    private int mResultCode = 0;
    private Bundle mBundle;

    protected ResultRecord(Parcel in) {
        // Reads must follow writeToParcel's order: request code, result code, then bundle.
        // Swapping any two reads scrambles the values.
        mRequestCode = in.readInt();
        mResultCode = in.readInt();
        // Passing this class's loader lets the Bundle unmarshal any app-defined Parcelable values
        // it contains.
        mBundle = in.readBundle(getClass().getClassLoader());
    }

    private ResultRecord(Builder builder) {
        setRequestCode(builder.mRequestCode);
        setResultCode(builder.mResultCode);
        setBundle(builder.mBundle);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public Builder builder() {
        return new Builder()
                .requestCode(getRequestCode())
                .resultCode(getResultCode())
                .bundle(getBundle());
    }

    public final static class Builder {
        private int mRequestCode;
        private int mResultCode;
        private Bundle mBundle;

        private Builder() {
        }

        public Builder requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Builder resultCode(int resultCode) {
            mResultCode = resultCode;
            return this;
        }

        public Builder bundle(Bundle bundle) {
            mBundle = bundle;
            return this;
        }

        public ResultRecord build() {
            return new ResultRecord(this);
        }
    }

    /**
     * Android locates this public static field by the name CREATOR to rebuild records from a
     * Parcel.
     */
    public static final Creator<ResultRecord> CREATOR = new Creator<ResultRecord>() {
        @Override
        public ResultRecord createFromParcel(Parcel in) {
            return new ResultRecord(in);
        }

        @Override
        public ResultRecord[] newArray(int size) {
            return new ResultRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents carry no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestCode);
        dest.writeInt(mResultCode);
        // A null bundle is written as such and read back as null.
        dest.writeBundle(mBundle);
    }
}
