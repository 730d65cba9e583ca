/*
 * Holds one directory contact as 24 fields, each with a getter and setter and no other logic, so a
 * read always returns the last value set. The fields are protected rather than private, so
 * subclasses and classes in this package can reach them directly. The full constructor takes every
 * field in declaration order, while the empty one leaves them at Java defaults.
 */
package com.cynonex.im.sdk.db.contact;

/**
 * A contact of the enterprise directory as stored in the user database.
 */
public class IMContact {
    /**
     * Boxed, so it can be null, unlike the primitive userId and deviceId, which default to 0.
     */
    protected Long contact_id;
    protected String department;
    protected String email;
    protected String familyNumber;
    /**
     * favor, enableContact, enableWave, icon, displayInDpt and userType are plain ints, and the
     * class puts no range on them.
     */
    protected int favor;
    protected String firstName;
    protected String lastName;
    protected String phoneNumber;
    protected long userId;
    protected String userName;
    protected String area;
    protected String dialPrefix;
    protected long deviceId;
    protected String wb;
    protected String ws;
    protected int enableContact;
    protected int enableWave;
    protected int icon;
    protected long iconTimestamp;
    /**
     * The no-arg constructor leaves deptId at 0, but the full constructor overwrites it with its
     * argument, so passing null there gives a null deptId.
     */
    protected Long deptId = 0L;
    protected int displayInDpt;
    protected int userType;
    protected String title;
    protected String fax;

    /**
     * Parameters follow field declaration order; many neighbours share a type, such as firstName,
     * lastName and phoneNumber, so swapped arguments still compile.
     */
    public IMContact(Long contact_id, String department, String email, String familyNumber, int favor, String firstName, String lastName, String phoneNumber, long userId, String userName, String area, String dialPrefix, long deviceId, String wb, String ws, int enableContact, int enableWave, int icon, long iconTimestamp, Long deptId, int displayInDpt, int userType, String title, String fax) {
        this.contact_id = contact_id;
        this.department = department;
        this.email = email;
        this.familyNumber = familyNumber;
        this.favor = favor;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.userId = userId;
        this.userName = userName;
        this.area = area;
        this.dialPrefix = dialPrefix;
        this.deviceId = deviceId;
        this.wb = wb;
        this.ws = ws;
        this.enableContact = enableContact;
        this.enableWave = enableWave;
        this.icon = icon;
        this.iconTimestamp = iconTimestamp;
        this.deptId = deptId;
        this.displayInDpt = displayInDpt;
        this.userType = userType;
        this.title = title;
        this.fax = fax;
    }

    /**
     * Leaves references null and primitives 0, except deptId, which starts at 0L.
     */
    public IMContact() {
    }

    public Long getContact_id() {
        return this.contact_id;
    }

    public void setContact_id(Long contact_id) {
        this.contact_id = contact_id;
    }

    public String getDepartment() {
        return this.department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFamilyNumber() {
        return this.familyNumber;
    }

    public void setFamilyNumber(String familyNumber) {
        this.familyNumber = familyNumber;
    }

    public int getFavor() {
        return this.favor;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Primitive long, so an unset value and an explicit zero both read as 0.
     */
    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getArea() {
        return this.area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDialPrefix() {
        return this.dialPrefix;
    }

    public void setDialPrefix(String dialPrefix) {
        this.dialPrefix = dialPrefix;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getWb() {
        return this.wb;
    }

    public void setWb(String wb) {
        this.wb = wb;
    }

    public String getWs() {
        return this.ws;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public int getEnableContact() {
        return this.enableContact;
    }

    public void setEnableContact(int enableContact) {
        this.enableContact = enableContact;
    }

    public int getEnableWave() {
        return this.enableWave;
    }

    public void setEnableWave(int enableWave) {
        this.enableWave = enableWave;
    }

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getIconTimestamp() {
        return this.iconTimestamp;
    }

    public void setIconTimestamp(long iconTimestamp) {
        this.iconTimestamp = iconTimestamp;
    }

    /**
     * Can return null when deptId was set or constructed as null; unboxing that result to long
     * throws NullPointerException.
     */
    public Long getDeptId() {
        return this.deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public int getDisplayInDpt() {
        return this.displayInDpt;
    }

    public void setDisplayInDpt(int displayInDpt) {
        this.displayInDpt = displayInDpt;
    }

    public int getUserType() {
        return this.userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFax() {
        return this.fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }
}
