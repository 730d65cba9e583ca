/*
 * Carries an activity-style result (request code, result code and an extras Bundle), and because
 * it is Parcelable it can travel inside an Intent or Bundle. CREATOR rebuilds it through the
 * Parcel constructor. That constructor must read the fields in the same order writeToParcel writes
 * them: request code, result code, then Bundle. Other code builds a record with newBuilder or
 * copies one with builder().
 */
package com.cynonex.wave.ucm.ui.setting.gds.bean;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultRecord implements Parcelable {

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
    private int mRequestCode;
    /**
     * Both constructors overwrite this initial value. A Builder left without resultCode passes 0,
     * which is the value of Activity.RESULT_CANCELED, so the record still reads as cancelled.
     */
    private int mResultCode = Activity.RESULT_CANCELED;
    private Bundle mBundle;

    protected ResultRecord(Parcel in) {
        mRequestCode = in.readInt();
        mResultCode = in.readInt();
        // Reads the Bundle with this class's loader so that Parcelable values inside it can be
        // unmarshalled from app classes.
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

    public void setRequestCode(int mRequestCode) {
        this.mRequestCode = mRequestCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int mResultCode) {
        this.mResultCode = mResultCode;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle mBundle) {
        this.mBundle = mBundle;
    }

    /**
     * The new builder holds the same Bundle object, not a copy.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mRequestCode = getRequestCode();
        builder.mResultCode = getResultCode();
        builder.mBundle = getBundle();
        return builder;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRequestCode);
        dest.writeInt(mResultCode);
        dest.writeBundle(mBundle);
    }

    public final static class Builder {
        private int mRequestCode;
        private int mResultCode;
        private Bundle mBundle;

        private Builder() {
        }

        public Builder requestCode(int val) {
            mRequestCode = val;
            return this;
        }

        public Builder resultCode(int val) {
            mResultCode = val;
            return this;
        }

        public Builder bundle(Bundle val) {
            mBundle = val;
            return this;
        }

        public ResultRecord build() {
            return new ResultRecord(this);
        }
    }

}
