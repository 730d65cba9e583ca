/*
 * A Parcelable value for one phone number of a contact. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: number, label, then type. The getters return "" in
 * place of null strings.
 */
package com.cynonex.wave.ucm.ui.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One number of a phone contact: the number, its type label as shown, and the
 * ContactsContract.CommonDataKinds.Phone type.
 */
public class ContactNumber implements Parcelable {
    private final String number;
    private final String label;
    private final int type;

    public ContactNumber(String number, String label, int type) {
        this.number = number;
        this.label = label;
        this.type = type;
    }

    /**
     * The read order must match writeToParcel exactly. Changing one side alone would shift every
     * later field.
     */
    protected ContactNumber(Parcel in) {
        number = in.readString();
        label = in.readString();
        type = in.readInt();
    }

    /**
     * UCMContactInfo also uses this CREATOR through readTypedList to rebuild its number list.
     */
    public static final Creator<ContactNumber> CREATOR = new Creator<ContactNumber>() {
        @Override
        public ContactNumber createFromParcel(Parcel in) {
            return new ContactNumber(in);
        }

        @Override
        public ContactNumber[] newArray(int size) {
            return new ContactNumber[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(label);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null number is returned as "", so callers such as UCMContactInfo's number lookups never
     * get null.
     */
    public String getNumber() {
        return number == null ? "" : number;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public int getType() {
        return type;
    }
}
