/*
 * Wraps one e-mail address so it can be passed as a Parcelable. writeToParcel and the Parcel
 * constructor write and read that single string, and CREATOR rebuilds instances from a parcel.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An invitee given only by an e-mail address, passed between screens as a Parcelable.
 */
public class EmailEntity implements Parcelable {
    private String email;

    public EmailEntity(String email) {
        this.email = email;
    }

    /**
     * Reads the string in the same slot writeToParcel writes it; any field added must be written
     * and read in the same order.
     */
    protected EmailEntity(Parcel in) {
        email = in.readString();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.email);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmailEntity> CREATOR = new Creator<EmailEntity>() {
        @Override
        public EmailEntity createFromParcel(Parcel in) {
            return new EmailEntity(in);
        }

        @Override
        public EmailEntity[] newArray(int size) {
            return new EmailEntity[size];
        }
    };
}
