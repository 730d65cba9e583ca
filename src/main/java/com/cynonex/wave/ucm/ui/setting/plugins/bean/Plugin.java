/*
 * Holds a plugin's id, name, version, description, icon and update flag, and carries it between
 * screens as a Parcelable. The Parcel constructor reads the fields in the same order writeToParcel
 * writes them, five strings and then an int, and CREATOR uses that constructor. Getters turn null
 * strings into empty ones, so callers need no null checks.
 */
package com.cynonex.wave.ucm.ui.setting.plugins.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One plugin of the server's plugin list.
 */
public class Plugin implements Parcelable {

    private String id;
    private String name;
    private String version;
    private String description;
    private String icon;
    /** 1 when the server holds a newer version than the one installed*/
    private int isNew;

    /**
     * The order here must match writeToParcel; a field added to one needs the same slot in the
     * other.
     */
    protected Plugin(Parcel in) {
        id = in.readString();
        name = in.readString();
        version = in.readString();
        description = in.readString();
        icon = in.readString();
        isNew = in.readInt();
    }

    public static final Creator<Plugin> CREATOR = new Creator<Plugin>() {
        @Override
        public Plugin createFromParcel(Parcel in) {
            return new Plugin(in);
        }

        @Override
        public Plugin[] newArray(int size) {
            return new Plugin[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeInt(isNew);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getVersion() {
        return version == null ? "" : version;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public int getIsNew() {
        return isNew;
    }
}
