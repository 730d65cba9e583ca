/*
 * A Parcelable, Cloneable holder for one address-book contact. It keeps a main phone number and
 * also the full list of ContactNumber entries, from which the mobile, home and fax numbers are
 * looked up on demand. Parcelling writes and reads the fields in one fixed order and leaves out
 * t9Bean. The string getters turn null into "". clone() copies the object field by field but gives
 * the copy its own number list.
 */
package com.cynonex.wave.ucm.ui.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.cynonex.contact.entity.T9Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description A contact of the phone's own address book
 */
public class UCMContactInfo implements Parcelable, Cloneable {
    private long contactId;
    private String displayName;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;
    private String company;
    private String job;
    private String note;
    private String photoFilePath;
    private String photoUri;
    private boolean starred;
    private String sectionHeader;
    /**
     * Contacts whose section is never set fall under '#'.
     */
    private char section = '#';
    private T9Bean t9Bean;
    /** ContactsContract.CommonDataKinds.Phone type of phoneNumber*/
    private int type;
    private int numberType;
    /**
     * The list is created here, never null, so readTypedList can fill it in place and numberOfType
     * never loops over null.
     */
    private List<ContactNumber> contactNumbers = new ArrayList<>();

    public UCMContactInfo() {
    }

    public UCMContactInfo(long contactId, String displayName, boolean starred, String phoneNumber) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.starred = starred;
        this.phoneNumber = phoneNumber;
    }

    /** The T9 build is not written; it is rebuilt on demand after unparcelling.*/
    protected UCMContactInfo(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. One field added to
        // only one side corrupts every field after it.
        contactId = in.readLong();
        displayName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        email = in.readString();
        company = in.readString();
        job = in.readString();
        note = in.readString();
        photoFilePath = in.readString();
        photoUri = in.readString();
        // starred travels as a byte: 1 for true, 0 for false.
        starred = in.readByte() != 0;
        sectionHeader = in.readString();
        // section is written as an int and cast back to char here.
        section = (char) in.readInt();
        type = in.readInt();
        numberType = in.readInt();
        // The numbers are read into the list made by the field initializer; readTypedList takes
        // ContactNumber.CREATOR for each entry.
        in.readTypedList(contactNumbers, ContactNumber.CREATOR);
    }

    public static final Creator<UCMContactInfo> CREATOR = new Creator<UCMContactInfo>() {
        @Override
        public UCMContactInfo createFromParcel(Parcel in) {
            return new UCMContactInfo(in);
        }

        @Override
        public UCMContactInfo[] newArray(int size) {
            return new UCMContactInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(displayName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        dest.writeString(company);
        dest.writeString(job);
        dest.writeString(note);
        dest.writeString(photoFilePath);
        dest.writeString(photoUri);
        dest.writeByte((byte) (starred ? 1 : 0));
        dest.writeString(sectionHeader);
        // The char widens to an int, which the constructor casts back.
        dest.writeInt(section);
        dest.writeInt(type);
        dest.writeInt(numberType);
        dest.writeTypedList(contactNumbers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    /**
     * Like the other string getters, this returns "" for null, so callers may skip null checks.
     * The raw field can still be null, as toString shows.
     */
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company == null ? "" : company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job == null ? "" : job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getNote() {
        return note == null ? "" : note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhotoFilePath() {
        return photoFilePath == null ? "" : photoFilePath;
    }

    public void setPhotoFilePath(String photoFilePath) {
        this.photoFilePath = photoFilePath;
    }

    public String getPhotoUri() {
        return photoUri == null ? "" : photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getSectionHeader() {
        return sectionHeader == null ? "" : sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    public char getSection() {
        return section;
    }

    public void setSection(char section) {
        this.section = section;
    }

    public T9Bean getT9Bean() {
        return t9Bean;
    }

    public void setT9Bean(T9Bean t9Bean) {
        this.t9Bean = t9Bean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumberType() {
        return numberType;
    }

    public void setNumberType(int numberType) {
        this.numberType = numberType;
    }

    /**
     * Returns the live list, not a copy. Adding or removing entries changes this contact's mobile,
     * home and fax lookups.
     */
    public List<ContactNumber> getContactNumbers() {
        return contactNumbers;
    }

    /** The first number of the given Phone type, or an empty string.*/
    private String numberOfType(int phoneType) {
        // Entries are scanned in list order, so the first entry of a matching type wins. For
        // example, with two TYPE_MOBILE entries, "111" then "222", the result is "111".
        for (ContactNumber number : contactNumbers) {
            if (number.getType() == phoneType) {
                return number.getNumber();
            }
        }
        return "";
    }

    public String getMobileNumber() {
        return numberOfType(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
    }

    public String getFamilyNumber() {
        return numberOfType(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
    }

    /**
     * A work fax is preferred and a home fax is the fallback. For example, with only a home fax
     * "555", the work lookup gives "" and the result is "555". With neither, the result is "".
     */
    public String getFax() {
        String fax = numberOfType(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
        return fax.isEmpty() ? numberOfType(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) : fax;
    }

    @NonNull
    @Override
    public UCMContactInfo clone() {
        try {
            // super.clone() copies every field, so t9Bean and the strings are shared with the
            // original.
            UCMContactInfo clone = (UCMContactInfo) super.clone();
            // A new list lets the clone add or remove numbers without touching the original. The
            // ContactNumber entries themselves are shared, and their fields are final.
            clone.contactNumbers = new ArrayList<>(contactNumbers);
            return clone;
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so this path is not expected to be taken.
            throw new AssertionError(e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Only three fields are printed, read raw, so a null name or number prints as "null".
        return "UCMContactInfo{contactId=" + contactId + ", displayName='" + displayName + "', phoneNumber='" + phoneNumber + "'}";
    }
}
