/*
 * Holds three string fields, ConfID, PrefixID and UserID, each with a plain getter and setter;
 * unlike most beans here, its getters return null while a field is unset.
 */
package com.cynonex.wave.ucm.ui.chat.bean;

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
        // A null field appears as the text null inside its quotes.
        return "CancelPhoneRingEntity{" +
                "ConfID='" + ConfID + '\'' +
                ", PrefixID='" + PrefixID + '\'' +
                ", UserID='" + UserID + '\'' +
                '}';
    }
}
