/*
 * Describes one shared file after processing: its path, name, length in bytes, a ShareFailedType
 * result code and its source URI. Instances come from the Builder, which defaults the result to
 * NONE, or from a Parcel through CREATOR. builder() returns a pre-filled Builder for making an
 * edited copy. ShareData keeps a list of these and parcels them with writeTypedList, and
 * ShareFileUtils.clearCache deletes the files at their paths.
 */
package com.cynonex.wave.ucm.ui.chat.util.shareintent;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ShareFileInfo implements Parcelable {

    private String mFilePath;
    private String mFileName;
    /**
     * 文件大小，单位：字节
     */
    private long mLength;
    /**
     * 失败类型
     */
    private int mFailedType;
    private Uri mUri;

    /**
     * Values the Builder never set arrive as null strings, length 0 and a NONE result.
     */
    private ShareFileInfo(Builder builder) {
        setFilePath(builder.mFilePath);
        setFileName(builder.mFileName);
        setLength(builder.mLength);
        setFailedType(builder.mFailedType);
        setUri(builder.mUri);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        this.mLength = length;
    }

    public int getFailedType() {
        return mFailedType;
    }

    public void setFailedType(int failedType) {
        this.mFailedType = failedType;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    /**
     * Strings and the Uri are copied by reference, and an edited builder never changes this
     * instance.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mFilePath = getFilePath();
        builder.mFileName = getFileName();
        builder.mLength = getLength();
        builder.mFailedType = getFailedType();
        builder.mUri = getUri();
        return builder;
    }

    /**
     * Both readFromParcel and the Parcel constructor read in this order: path, name, length,
     * failed type, URI. Any change here must be made in all three places. writeParcelable records
     * the Uri's class name so the reader can recreate it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mFilePath);
        dest.writeString(this.mFileName);
        dest.writeLong(this.mLength);
        dest.writeInt(this.mFailedType);
        dest.writeParcelable(this.mUri, flags);
    }

    /**
     * Refills this existing instance instead of creating one, in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.mFilePath = source.readString();
        this.mFileName = source.readString();
        this.mLength = source.readLong();
        this.mFailedType = source.readInt();
        this.mUri = source.readParcelable(Uri.class.getClassLoader());
    }

    protected ShareFileInfo(Parcel in) {
        this.mFilePath = in.readString();
        this.mFileName = in.readString();
        this.mLength = in.readLong();
        this.mFailedType = in.readInt();
        // Passing Uri's class loader lets readParcelable find the Uri class named in the parcel.
        this.mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareFileInfo> CREATOR = new Creator<ShareFileInfo>() {
        @Override
        public ShareFileInfo createFromParcel(Parcel source) {
            return new ShareFileInfo(source);
        }

        @Override
        public ShareFileInfo[] newArray(int size) {
            return new ShareFileInfo[size];
        }
    };

    public static final class Builder {
        private String mFilePath;
        private String mFileName;
        private long mLength;
        /**
         * Defaults to NONE (0), so a file built without calling failedType counts as shared
         * successfully.
         */
        private int mFailedType = ShareFailedType.NONE;
        private Uri mUri;

        private Builder() {
        }

        public Builder filePath(String val) {
            mFilePath = val;
            return this;
        }

        public Builder fileName(String val) {
            mFileName = val;
            return this;
        }

        public Builder length(long val) {
            mLength = val;
            return this;
        }

        public Builder failedType(int val) {
            mFailedType = val;
            return this;
        }

        public Builder uri(Uri val) {
            mUri = val;
            return this;
        }

        public ShareFileInfo build() {
            return new ShareFileInfo(this);
        }
    }
}
