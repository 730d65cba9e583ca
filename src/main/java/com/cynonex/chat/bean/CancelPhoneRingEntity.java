/*
 * Plain holder for three string identifiers, each with a getter and setter that store or return
 * the value unchecked, so any of them may be null.
 */
package com.cynonex.chat.bean;

public class CancelPhoneRingEntity {

    private String ConfID;
    private String PrefixID;
    private String UserID;

    public String getConfID() {
        return ConfID;
    }

    public void setConfID(String confID) {
        ConfID = confID;
    }

    public String getPrefixID() {
        return PrefixID;
    }

    public void setPrefixID(String prefixID) {
        PrefixID = prefixID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    @Override
    public String toString() {
        // A null field shows up in the text as null inside the quotes, for example ConfID='null'.
        return "CancelPhoneRingEntity{" +
                "ConfID='" + ConfID + '\'' +
                ", PrefixID='" + PrefixID + '\'' +
                ", UserID='" + UserID + '\'' +
                '}';
    }
}
