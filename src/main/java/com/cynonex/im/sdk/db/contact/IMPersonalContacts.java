/*
 * Holds one personal contact as nine fields with getters and setters and no logic.
 * IMPersonalContactsDao builds it from a cursor through the full constructor and writes it back
 * through the getters. contactId is the only non-String field and serves as the table key.
 */
package com.cynonex.im.sdk.db.contact;

/**
 * A personal contact of the user as stored in the user database.
 */
public class IMPersonalContacts {
    /**
     * Stays null until the DAO's updateKeyAfterInsert stores the row id or a caller sets one; the
     * DAO's hasKey treats null as not stored.
     */
    private Long contactId;
    private String firstName;
    private String lastName;
    private String email;
    private String familyNumber;
    private String phoneNumber;
    private String fax;
    private String company;
    private String comment;

    /**
     * Argument order is the DAO's column order, contactId first and comment last; the eight text
     * arguments are all Strings, so a reordering here must be matched in
     * IMPersonalContactsDao.readEntity, or values land in the wrong fields without a compile
     * error.
     */
    public IMPersonalContacts(Long contactId, String firstName, String lastName, String email, String familyNumber, String phoneNumber, String fax, String company, String comment) {
        this.contactId = contactId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.familyNumber = familyNumber;
        this.phoneNumber = phoneNumber;
        this.fax = fax;
        this.company = company;
        this.comment = comment;
    }

    /**
     * Leaves every field null.
     */
    public IMPersonalContacts() {
    }

    public Long getContactId() {
        return this.contactId;
    }

    public void setContactId(Long contactId) {
        this.contactId = contactId;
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

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFax() {
        return this.fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCompany() {
        return this.company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
