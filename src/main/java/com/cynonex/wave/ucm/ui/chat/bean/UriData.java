/*
 * Parcelable that describes a picked file: its Uri, name, length and a maximum length. Equality
 * and hash depend only on the Uri. Two instances for the same Uri with different names or lengths
 * are therefore equal, for example in sets or in list lookups.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class UriData implements Parcelable {
    public Uri uri;
    public String fileName;
    public long fileLength;
    public long maxLength;

    public UriData() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them. The Uri is read with Uri's
     * class loader.
     */
    protected UriData(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        fileName = in.readString();
        fileLength = in.readLong();
        maxLength = in.readLong();
    }

    public static final Creator<UriData> CREATOR = new Creator<UriData>() {
        @Override
        public UriData createFromParcel(Parcel in) {
            return new UriData(in);
        }

        @Override
        public UriData[] newArray(int size) {
            return new UriData[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UriData uriData = (UriData) o;
        // Two instances whose Uris are both null count as equal.
        return Objects.equals(uri, uriData.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(fileName);
        dest.writeLong(fileLength);
        dest.writeLong(maxLength);
    }
}
