/*
 * Plain data holder for one personal contact: an id, name parts, email, numbers, fax, company and
 * a comment. Each String getter returns an empty string in place of null, so readers never see
 * null even when the full constructor or a setter stored one.
 */
package com.cynonex.contact.entity;

/**
 * @Description : Personal contacts
 */
public class PersonalContacts {

    private long contactId;
    private String firstName;
    private String lastName;
    private String email;
    private String familyNumber;
    private String phoneNumber;
    private String fax;
    private String company;
    private String comment;

    /**
     * Every text field starts as an empty string, and contactId keeps the long default of 0.
     */
    public PersonalContacts() {
        this.firstName = "";
        this.lastName = "";
        this.email = "";
        this.familyNumber = "";
        this.phoneNumber = "";
        this.fax = "";
        this.company = "";
        this.comment = "";
    }

    /**
     * Arguments are stored as given, so null values can be stored here; the getters later report
     * them as empty strings.
     */
    public PersonalContacts(long contactId, String firstName, String lastName, String email, String familyNumber, String phoneNumber, String fax, String company, String comment) {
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

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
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

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFamilyNumber() {
        return familyNumber == null ? "" : familyNumber;
    }

    public void setFamilyNumber(String familyNumber) {
        this.familyNumber = familyNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getFax() {
        return fax == null ? "" : fax;
    }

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

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so a stored null shows as "null" here
        // even though its getter returns an empty string.
        return "PersonalContacts{" +
                "contactId=" + contactId +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", familyNumber='" + familyNumber + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", fax='" + fax + '\'' +
                ", company='" + company + '\'' +
                ", comment='" + comment + '\'' +
                '}';
    }
}
