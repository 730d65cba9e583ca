/*
 * Models a live-chat lookup response: action, type, tid, error code, an enable flag and a list of
 * LiveChats entries. The outer class is a plain bean with null-safe getters. Only the nested
 * LiveChats implements Parcelable, so single entries, not the whole response, can go through an
 * Android Parcel. Entries are written and read field by field in one fixed order, which
 * writeToParcel, readFromParcel and the Parcel constructor must all share.
 */
package com.cynonex.im.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GetUserLiveChatEntity {

    private String action;
    private String type;
    private long tid;
    private int errorCode;
    private int enable;
    private List<LiveChats> liveChats;

    public String getAction() {
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * Any non-zero value counts as enabled: enable 1 or 2 gives true, and only 0 gives false.
     */
    public boolean isEnable() {
        return enable != 0;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setLiveChats(List<LiveChats> liveChats) {
        this.liveChats = liveChats;
    }

    public List<LiveChats> getLiveChats() {
        // When no list was set, each call returns a new empty ArrayList that is not stored, so
        // elements added to it are lost; use setLiveChats to attach a list.
        return liveChats == null ? new ArrayList<LiveChats>() : liveChats;
    }

    @Override
    public String toString() {
        return "GetUserLiveChatEntity{" +
                "action='" + action + '\'' +
                ", type='" + type + '\'' +
                ", tid=" + tid +
                ", errorCode=" + errorCode +
                ", enable=" + enable +
                ", liveChats=" + liveChats +
                '}';
    }

    public static class LiveChats implements Parcelable {

        private String liveChatUuid;
        private String accessToken;
        private String alias;
        private String customerServiceName;
        private long iconTimestamp;

        public String getLiveChatUuid() {
            return liveChatUuid == null ? "" : liveChatUuid;
        }

        public void setLiveChatUuid(String liveChatUuid) {
            this.liveChatUuid = liveChatUuid;
        }

        public String getAccessToken() {
            return accessToken == null ? "" : accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAlias() {
            return alias == null ? "" : alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getCustomerServiceName() {
            return customerServiceName == null ? "" : customerServiceName;
        }

        public void setCustomerServiceName(String customerServiceName) {
            this.customerServiceName = customerServiceName;
        }

        public long getIconTimestamp() {
            return iconTimestamp;
        }

        public void setIconTimestamp(long iconTimestamp) {
            this.iconTimestamp = iconTimestamp;
        }

        @Override
        public String toString() {
            return "LiveChats{" +
                    "liveChatUuid='" + liveChatUuid + '\'' +
                    ", accessToken='" + accessToken + '\'' +
                    ", alias='" + alias + '\'' +
                    ", iconTimestamp=" + iconTimestamp +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.liveChatUuid);
            dest.writeString(this.accessToken);
            dest.writeString(this.alias);
            dest.writeString(this.customerServiceName);
            dest.writeLong(iconTimestamp);
        }

        /**
         * Fills this existing instance from a Parcel, reading in the same order that writeToParcel
         * writes.
         */
        public void readFromParcel(Parcel source) {
            this.liveChatUuid = source.readString();
            this.accessToken = source.readString();
            this.alias = source.readString();
            this.customerServiceName = source.readString();
            this.iconTimestamp = source.readLong();
        }

        public LiveChats() {
        }

        /**
         * Reads the same five values in the same order as readFromParcel; the two must be kept in
         * step.
         */
        protected LiveChats(Parcel in) {
            this.liveChatUuid = in.readString();
            this.accessToken = in.readString();
            this.alias = in.readString();
            this.customerServiceName = in.readString();
            this.iconTimestamp = in.readLong();
        }

        /**
         * Android uses this to rebuild entries from a Parcel through the protected constructor and
         * to allocate arrays of them; each array slot starts as null.
         */
        public static final Creator<LiveChats> CREATOR = new Creator<LiveChats>() {
            @Override
            public LiveChats createFromParcel(Parcel source) {
                return new LiveChats(source);
            }

            @Override
            public LiveChats[] newArray(int size) {
                return new LiveChats[size];
            }
        };
    }
}
