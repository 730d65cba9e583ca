/*
 * Carries one chosen contact: an enterprise account or a phone contact, plus a number type and a
 * number, built through Builder. getUcmNum returns the account's dial or display extension for the
 * local device when the type is 0 and an account is present. Otherwise it returns the stored
 * number. builder() copies all four fields into a new Builder, so a modified copy can be built.
 */
package com.cynonex.wave.ucm.contact.component;

import com.cynonex.contact.entity.NumberEnum;
import com.cynonex.contact.entity.UCMContactAccount;
import com.cynonex.contact.sdk.IMContactCache;
import com.cynonex.wave.ucm.ui.contact.entity.UCMContactInfo;

public class ContactResult {

    private UCMContactAccount mAccount;

    private UCMContactInfo mPhoneContact;

    @NumberEnum
    private int mNumberType;

    private String mNumber;

    /**
     * Private, so instances come only from Builder.build(), which copies the builder's four fields
     * through the setters.
     */
    private ContactResult(Builder builder) {
        setAccount(builder.mAccount);
        setPhoneContact(builder.mPhoneContact);
        setNumberType(builder.mNumberType);
        setNumber(builder.mNumber);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public UCMContactAccount getAccount() {
        return mAccount;
    }

    public void setAccount(UCMContactAccount mAccount) {
        this.mAccount = mAccount;
    }

    public UCMContactInfo getPhoneContact() {
        return mPhoneContact;
    }

    public void setPhoneContact(UCMContactInfo mPhoneContact) {
        this.mPhoneContact = mPhoneContact;
    }

    @NumberEnum
    public int getNumberType() {
        return mNumberType;
    }

    public void setNumberType(@NumberEnum int mNumberType) {
        this.mNumberType = mNumberType;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    /**
     * Defaults to the dial form rather than the display form.
     */
    public String getUcmNum() {
        return getUcmNum(false);
    }

    public String getUcmNum(boolean display) {
        // For example, type 0 with an account gives that account's extension, while type 0 without
        // an account falls back to mNumber, which may be null.
        if(mNumberType==0&&mAccount!=null){
            if(display) {
                return mAccount.getDisplayExtension(IMContactCache.instance().getLocalDeviceId());
            }
            return mAccount.getDialExtension(IMContactCache.instance().getLocalDeviceId());
        }
        return mNumber;
    }

    public Builder builder() {
        ContactResult.Builder builder = new ContactResult.Builder();
        builder.account(getAccount());
        builder.phoneContact(getPhoneContact());
        builder.numberType(getNumberType());
        builder.number(getNumber());
        return builder;
    }


    public static final class Builder {
        private UCMContactAccount mAccount;
        private UCMContactInfo mPhoneContact;
        /**
         * Defaults to 0, so a builder that never calls numberType() produces a result whose
         * getUcmNum uses the account extension.
         */
        private @NumberEnum
        int mNumberType = 0;
        private String mNumber;

        private Builder() {
        }

        public Builder account(UCMContactAccount val) {
            mAccount = val;
            return this;
        }

        public Builder phoneContact(UCMContactInfo val) {
            mPhoneContact = val;
            return this;
        }

        public Builder numberType(@NumberEnum int val) {
            mNumberType = val;
            return this;
        }

        public Builder number(String val) {
            mNumber = val;
            return this;
        }

        public ContactResult build() {
            return new ContactResult(this);
        }
    }

}
