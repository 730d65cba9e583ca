package com.cynonex.wave.ucm.ui.call.calls;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A recording the server holds for a call or a meeting (JSON). Conference recordings are named
 * "&lt;date&gt;/&lt;name&gt;", call recordings by their name alone.
 */
public class RecordingFileModel implements Parcelable {

    @SerializedName("filename")
    private String fileName;

    /**
     * Creation time, in seconds.
     */
    @SerializedName("time")
    private long time;

    /**
     * Length, in seconds.
     */
    @SerializedName("duration")
    private int duration;

    /**
     * Size, in bytes.
     */
    @SerializedName("size")
    private long size;

    protected RecordingFileModel(Parcel in) {
        fileName = in.readString();
        time = in.readLong();
        duration = in.readInt();
        size = in.readLong();
    }

    public static final Creator<RecordingFileModel> CREATOR = new Creator<RecordingFileModel>() {
        @Override
        public RecordingFileModel createFromParcel(Parcel in) {
            return new RecordingFileModel(in);
        }

        @Override
        public RecordingFileModel[] newArray(int size) {
            return new RecordingFileModel[size];
        }
    };

    public String getFileName() {
        return fileName;
    }

    public long getTime() {
        return time;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeLong(time);
        dest.writeInt(duration);
        dest.writeLong(size);
    }
}
