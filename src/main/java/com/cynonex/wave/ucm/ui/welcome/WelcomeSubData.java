/*
 * Holds one carousel page as three resource ids (title, subtitle, picture) and a flag for
 * upper-casing the title. Instances are made with Builder, and builder() gives back a Builder
 * preloaded with the current values so a changed copy can be built. The class is Parcelable so a
 * page can be stored in fragment arguments. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: title, subtitle, picture, flag.
 */
package com.cynonex.wave.ucm.ui.welcome;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class WelcomeSubData implements Parcelable {
    /**
     * String resource id, not text.
     */
    private int mTitle;

    private int mSubtitle;

    private int mPicResId;

    private boolean mTitleUpperCaps;

    private WelcomeSubData(Builder builder) {
        setTitle(builder.mTitle);
        setSubtitle(builder.mSubtitle);
        setPicResId(builder.mPicResId);
        setTitleUpperCaps(builder.mTitleUpperCaps);
    }
    public static Builder newBuilder() {
        return new Builder();
    }

    public int getTitle() {
        return mTitle;
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public int getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(int subtitle) {
        mSubtitle = subtitle;
    }

    public int getPicResId() {
        return mPicResId;
    }

    public void setPicResId(int mPicResId) {
        this.mPicResId = mPicResId;
    }

    public boolean isTitleUpperCaps() {
        return mTitleUpperCaps;
    }

    public void setTitleUpperCaps(boolean titleUpperCaps) {
        mTitleUpperCaps = titleUpperCaps;
    }

    /**
     * Each call returns a new Builder, so building from it never changes this instance.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mTitle = getTitle();
        builder.mSubtitle = getSubtitle();
        builder.mPicResId = getPicResId();
        builder.mTitleUpperCaps = isTitleUpperCaps();
        return builder;
    }

    public static final class Builder {
        private int mTitle;
        private int mSubtitle;
        private int mPicResId;
        private boolean mTitleUpperCaps;

        public Builder title(int title) {
            mTitle = title;
            return this;
        }

        public Builder subtitle(int subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        public Builder picResId(int picResId) {
            mPicResId = picResId;
            return this;
        }

        public Builder titleUpperCaps(boolean upperCaps) {
            mTitleUpperCaps = upperCaps;
            return this;
        }

        public WelcomeSubData build() {
            return new WelcomeSubData(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Order must match the Parcel constructor below, or the fields are read back into the
        // wrong members.
        dest.writeInt(this.mTitle);
        dest.writeInt(this.mSubtitle);
        dest.writeInt(this.mPicResId);
        // A boolean is stored as byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.mTitleUpperCaps ? (byte) 1 : (byte) 0);
    }

    protected WelcomeSubData(@NonNull Parcel in) {
        this.mTitle = in.readInt();
        this.mSubtitle = in.readInt();
        this.mPicResId = in.readInt();
        this.mTitleUpperCaps = in.readByte() != 0;
    }

    public static final Creator<WelcomeSubData> CREATOR = new Creator<WelcomeSubData>() {
        @Override
        public WelcomeSubData createFromParcel(@NonNull Parcel source) {
            return new WelcomeSubData(source);
        }

        @NonNull
        @Override
        public WelcomeSubData[] newArray(int size) {
            return new WelcomeSubData[size];
        }
    };
}
