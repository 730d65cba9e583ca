/*
 * Extends IMContact with the UCM account details: section, account type, phone-contact fields, a
 * T9 bean, a number type and a live chat name. It also adds Android parcel support and cloning.
 * The extension shown and dialled comes from getExtension, which picks the user name, the phone
 * number or the stored extension field based on account_type and userType. getDisplayExtension and
 * getDialExtension then prefix the dial prefix unless IMContactCache is not in cloud mode or the
 * contact's deviceId is the local one. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. equals chooses its key by account type, and hashCode is constant
 * to match it.
 */
package com.cynonex.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.im.sdk.db.contact.IMContact;

/**
 * @Description Contacts of UCM
 */
public class UCMContactAccount extends IMContact implements Parcelable, Cloneable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value into the wrong field. numberType is not in the parcel, so it is reset to the
     * extension type.
     */
    protected UCMContactAccount(Parcel in) {
        numberType = NumberEnum.NUMBER_EXTENSION;
        department = in.readString();
        email = in.readString();
        familyNumber = in.readString();
        favor = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        phoneNumber = in.readString();
        userId = in.readLong();
        userName = in.readString();
        area = in.readString();
        dialPrefix = in.readString();
        deviceId = in.readLong();
        section = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads back as true.
        isExternal = in.readByte() != 0;
        isGroupMember = in.readByte() != 0;
        account_type = in.readString();
        fullname = in.readString();
        extension = in.readString();
        wb = in.readString();
        ws = in.readString();
        enableContact = in.readInt();
        enableWave = in.readInt();
        icon = in.readInt();
        iconTimestamp = in.readLong();
        deptId = in.readLong();
        displayInDpt = in.readInt();
        userType = in.readInt();
        title = in.readString();
        mobileNumber = in.readString();
        fax = in.readString();
        company = in.readString();
        comment = in.readString();
        contactId = in.readLong();
        homeNumber = in.readString();
        livechatName = in.readString();
    }

    /**
     * New contacts start with the extension number type; account_type starts as SIP from its field
     * initializer.
     */
    public UCMContactAccount() {
        super();
        this.numberType = NumberEnum.NUMBER_EXTENSION;
    }

    /**
     * Passes every shared field to IMContact and then sets numberType to the extension type, just
     * as the other constructors do.
     */
    public UCMContactAccount(Long id, String department, String email, String familyNumber, int favor, String firstName,
                             String lastName, String phoneNumber, long userId, String userName, String area,
                             String dialPrefix, long deviceId, String wb, String ws, int enableContact, int enableWave,
                             int icon, long iconTimestamp, Long deptId, int displayInDpt, int userType, String title, String fax) {
        super(id, department, email, familyNumber, favor, firstName, lastName, phoneNumber, userId, userName, area, dialPrefix
                , deviceId, wb, ws, enableContact, enableWave, icon, iconTimestamp, deptId, displayInDpt, userType, title, fax);
        this.numberType = NumberEnum.NUMBER_EXTENSION;
    }

    public static final String TAG = "UCMContactAccount";
    /** account info*/
    private String section;
    private String extension;
    private boolean isExternal;
    private boolean isGroupMember;
    /**
     * SIP is the default, so getExtension reads the user name for a contact unless another type is
     * set.
     */
    private String account_type = AccountType.ACCOUNT_SIP;
    private String fullname;

    /** UCM phone contact info*/
    private String mobileNumber;
    private String homeNumber;
    private String company;
    private String comment;
    private long contactId;
    private T9Bean t9Bean;

    /** which of the contact's numbers is meant*/
    private @NumberEnum int numberType;

    /** live chat name*/
    private String livechatName;

    public String getSection() {
        return section == null ? "" : section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public boolean isExternal() {
        return isExternal;
    }

    public void setExternal(boolean external) {
        isExternal = external;
    }

    public boolean isGroupMember() {
        return isGroupMember;
    }

    public void setGroupMember(boolean groupMember) {
        isGroupMember = groupMember;
    }

    public String getAccount_type() {
        return account_type == null ? "" : account_type;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public String getFullname() {
        return fullname == null ? "" : fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    @Override
    public String getDepartment() {
        return department == null ? "" : department;
    }

    @Override
    public String getEmail() {
        return email == null ? "" : email;
    }

    @Override
    public String getFamilyNumber() {
        return familyNumber == null ? "" : familyNumber;
    }

    @Override
    public String getFirstName() {
        return firstName == null ? "" : firstName;
    }

    @Override
    public String getLastName() {
        return lastName == null ? "" : lastName;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    @Override
    public String getUserName() {
        // userType 0 gives userName, or an empty string when it is null; any other userType gives
        // the phone number.
        return userType == 0 ? (userName == null ? "" : userName) : getPhoneNumber();
    }

    @Override
    public String getArea() {
        return area == null ? "" : area;
    }

    @Override
    public String getDialPrefix() {
        return dialPrefix == null ? "" : dialPrefix;
    }

    /**
     * Writes into userName when userType is 0 and into phoneNumber otherwise, not into the
     * extension field. For a SIP contact this round-trips: with userType 0, setExtension("1001")
     * sets userName, and getExtension returns "1001" through getUserName.
     */
    public void setExtension(String extension) {

        if (userType == 0) {
            setUserName(extension);
        } else {
            setPhoneNumber(extension);
        }
    }

    /**
     * Unknown and SIP accounts return getUserName, which is the user name for userType 0 and the
     * phone number for others. Any other type returns the stored extension field, or an empty
     * string when it is null or empty, for example an ldap contact with no extension.
     */
    public String getExtension() {
        String extension = "";
        if (AccountDisplayType.ACCOUNT_UNKNOWN.equals(account_type)) {
            extension = getUserName();
        } else if (AccountType.ACCOUNT_SIP.equals(account_type)) {
            extension = getUserName();
        } else if (!TextUtils.isEmpty(this.extension)) {
            extension = this.extension;
        }

        return extension;
    }

    public long getUser_id() {
        return getUserId();
    }

    public String getPhone_number() {
        return getPhoneNumber();
    }

    public String getFirst_name() {
        return getFirstName();
    }

    public String getLast_name() {
        return getLastName();
    }

    /**
     * A favor value of 1 or more counts as a favorite; 0 and negative values do not.
     */
    public boolean isFavorite() {
        return getFavor() >= 1;
    }

    /**
     * Adds a parenthesised prefix only in cloud mode, for a contact from another device with a
     * non-empty prefix. For example, dialPrefix "9" and extension "1001" give "(9)1001". A
     * localDeviceId of 0 or less never matches, so the prefix is shown.
     */
    public String getDisplayExtension(long localDeviceId) {
        /**Display all of the extensions for standalone,
         * Only display the contacts extension for himself (not display dialPrefix) */
        if (!IMContactCache.instance().isCloud()) {
            return getExtension();
        }

        if (localDeviceId > 0 && localDeviceId == deviceId) {
            return getExtension();
        }
        return TextUtils.isEmpty(getDialPrefix()) ? getExtension() : ("(" + getDialPrefix() + ")" + getExtension());

    }

    /**
     * Same local test as isLocalContact, but the prefix is joined without parentheses, so "9" and
     * "1001" dial as "91001". An empty prefix leaves the extension unchanged.
     */
    public String getDialExtension(long localDeviceId) {
        //don't add dialPrefix for local contacts
        if (isLocalContact(localDeviceId)) {
            return getExtension();
        }
        return getDialPrefix() + getExtension();
    }

    /**
     * A contact counts as local in every case when not in cloud mode; in cloud mode it is local
     * only when localDeviceId is positive and equals this contact's deviceId.
     */
    public boolean isLocalContact(long localDeviceId){
        return !IMContactCache.instance().isCloud() ? true : (localDeviceId > 0 && localDeviceId == deviceId) ? true : false;
    }

    @Override
    public String getWb() {
        return wb == null ? "" : wb;
    }

    @Override
    public String getWs() {
        return ws == null ? "" : ws;
    }

    public String getMobileNumber() {
        return mobileNumber == null ? "" : mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * The job is the inherited title field, with null reported as an empty string.
     */
    public String getJob() {
        return title == null ? "" : title;
    }

    @Override
    public String getFax() {
        return fax == null ? "" : fax;
    }

    @Override
    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCompany() {
        return company == null ? "" : company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getComment() {
        return comment == null ? "" : comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getHomeNumber() {
        return homeNumber == null ? "" : homeNumber;
    }

    public void setHomeNumber(String homeNumber) {
        this.homeNumber = homeNumber;
    }

    public @NumberEnum int getNumberType() {
        return numberType;
    }

    public void setNumberType(@NumberEnum int numberType) {
        this.numberType = numberType;
    }

    public T9Bean getT9Bean() {
        return t9Bean;
    }

    public void setT9Bean(T9Bean t9Bean) {
        this.t9Bean = t9Bean;
    }

    public String getLivechatName() {
        return livechatName == null ? "" : livechatName;
    }

    public void setLivechatName(String livechatName) {
        this.livechatName = livechatName;
    }

    @Override
    public String toString() {
        return "UCMContactAccount{section='" + section + '\'' +", extension='" + extension + '\'' +", isExternal=" +isExternal+", isGroupMember=" + isGroupMember
                +", account_type='" + account_type+'\''+", mobileNumber='" + mobileNumber+'\''+", homeNumber='" + homeNumber+'\''
                +", company='" + company+'\''+", comment='" + comment+'\''+", contactId=" + contactId+", numberType=" + numberType+
                ", contact_id=" + contact_id+", department='" + department+'\''+", email='" + email+'\''+", familyNumber='" + familyNumber+'\''
                +", favor=" + favor+", phoneNumber='" + phoneNumber+'\''+", userId=" + userId+", userName='" + userName+'\''+", area='" + area+'\''
                +", dialPrefix='" + dialPrefix+'\''+", deviceId=" + deviceId+", wb='" + wb+'\''+", ws='" + ws+'\''
                +", enableWave=" + enableWave +", enableContact=" + enableContact+", icon=" + icon+", iconTimestamp=" + iconTimestamp
                +", deptId=" + deptId+", displayInDpt=" + displayInDpt+", userType=" + userType+", title='" + title+'\''+", fax='" + fax+'\''+'}';
    }

    /**
     * Two personal contacts match on contactId and two LDAP contacts on extension; any other pair
     * goes to equalsAccount. hashCode gives the same value for every contact, so hashed collections
     * follow this equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UCMContactAccount)) {
            return false;
        }

        IMContactCache.instance().getLocalDeviceId();
        UCMContactAccount iAccountContact = (UCMContactAccount) obj;
        // Both sides must be personal contacts before contactId alone decides; one personal and
        // one SIP contact fall through to equalsAccount.
        if (AccountType.ACCOUNT_PERSONAL.equals(iAccountContact.getAccount_type()) && AccountType.ACCOUNT_PERSONAL.equals(getAccount_type())) {

            return iAccountContact.getContactId() == getContactId();
        } else if (AccountType.ACCOUNT_LDAP.equals(iAccountContact.getAccount_type()) && AccountType.ACCOUNT_LDAP.equals(getAccount_type())) {

            return iAccountContact.getExtension().equals(getExtension());
        }

        return equalsAccount(iAccountContact);
    }

    @Override
    public int hashCode() {
        // equals can match contacts of different account types on different keys, so every
        // instance shares one hash value.
        return 0;
    }

    private boolean equalsAccount(UCMContactAccount iAccountContact) {
        // When either user id is positive, user ids alone decide the match.
        if (getUser_id() > 0 || iAccountContact.getUser_id() > 0) {

            return getUser_id() == iAccountContact.getUser_id();
        }

        // Each side passes its own deviceId as the local id, so in cloud mode a positive deviceId
        // gives a plain extension and 0 gives prefix plus extension. For example, two SIP contacts
        // on device 5 with userName "1001" both dial "1001" and match.
        long thatLocalDeviceId = iAccountContact.getDeviceId();
        long thisLocalDeviceId = getDeviceId();
        String thatAccountType = iAccountContact.getAccount_type();
        String thisAccountType = getAccount_type();
        String thatNumber = iAccountContact.getDialExtension(thatLocalDeviceId);
        String thisNumber = getDialExtension(thisLocalDeviceId);

        return thatLocalDeviceId == thisLocalDeviceId && thatAccountType.equals(thisAccountType) && thatNumber.equals(thisNumber);
    }

    @Override
    public UCMContactAccount clone() {
        try {
            // The class implements Cloneable, so the checked exception is not expected here and is
            // turned into an AssertionError.
            return (UCMContactAccount) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(); // Can't happen
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format the Parcel constructor reads back. Adding a
        // field means adding it at the same position in both places. numberType and t9Bean are not
        // written.
        dest.writeString(department);
        dest.writeString(email);
        dest.writeString(familyNumber);
        dest.writeInt(favor);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNumber);
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(area);
        dest.writeString(dialPrefix);
        dest.writeLong(deviceId);
        dest.writeString(section);
        dest.writeByte((byte) (isExternal ? 1 : 0));
        dest.writeByte((byte) (isGroupMember ? 1 : 0));
        dest.writeString(account_type);
        dest.writeString(fullname);
        dest.writeString(extension);
        dest.writeString(wb);
        dest.writeString(ws);
        dest.writeInt(enableContact);
        dest.writeInt(enableWave);
        dest.writeInt(icon);
        dest.writeLong(iconTimestamp);
        dest.writeLong(deptId);
        dest.writeInt(displayInDpt);
        dest.writeInt(userType);
        dest.writeString(title);
        dest.writeString(mobileNumber);
        dest.writeString(fax);
        dest.writeString(company);
        dest.writeString(comment);
        dest.writeLong(contactId);
        dest.writeString(homeNumber);
        dest.writeString(livechatName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and numbers, not file descriptors.
        return 0;
    }

    /**
     * Android uses this creator to rebuild contacts from a parcel through the Parcel constructor,
     * and to size arrays of them.
     */
    public static final Creator<UCMContactAccount> CREATOR = new Creator<UCMContactAccount>() {
        @Override
        public UCMContactAccount createFromParcel(Parcel in) {
            return new UCMContactAccount(in);
        }

        @Override
        public UCMContactAccount[] newArray(int size) {
            return new UCMContactAccount[size];
        }
    };
}
