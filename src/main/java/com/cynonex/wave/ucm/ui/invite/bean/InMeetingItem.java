/*
 * Holds one participant entry for an in-meeting list: an int type plus a number, a contact account
 * or a contact record, reached through plain getters and setters.
 */
package com.cynonex.wave.ucm.ui.invite.bean;

import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

public class InMeetingItem {

    public int type;

    public String number;

    public UCMContactAccount account;

    public UCMContactInfo contact;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        // Returns an empty string instead of null, so callers can use the number without a null
        // check.
        return number == null ? "" : number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public UCMContactAccount getAccount() {
        return account;
    }

    public void setAccount(UCMContactAccount account) {
        this.account = account;
    }

    public UCMContactInfo getContact() {
        return contact;
    }

    public void setContact(UCMContactInfo contact) {
        this.contact = contact;
    }

    /**
     * Used only as a holder for three int codes; nothing here checks that type matches one of
     * them.
     */
    public @interface Type {
        int NUMBER_TYPE = 1;
        int ACCOUNT_TYPE = 2;
        int CONTACT_TYPE = 3;
    }
}
