/*
 * Holds one SIP account's server, credential, voicemail, display and state settings, and passes
 * them between components as a Parcelable. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them: one int, eight strings, four boolean bytes, the ringtone
 * string, then one more byte. Several getters fill gaps: the account name and auth ID fall back to
 * the SIP user ID, and the ringtone falls back to the system default URI.
 */
package com.cynonex.wave.ucm.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

public class Account implements Parcelable {

    private int mAccountID;
    private String mAccountName;
    private String mSipServer;
    private String mSecSipServer;
    private String mSipUserID;
    private String mSipAuthID;
    private String mSipAuthPassword;
    private String mVoiceMailUserID;
    private String mDisplayName;
    private boolean mActive;
    private boolean mRegistered;
    private boolean mScaEnable;
    private boolean mBargeInEnable;
    private String mRingtone;
    private boolean mCallForward;
    /**
     * Not written to the Parcel, so an Account rebuilt through CREATOR always starts with this
     * false.
     */
    private boolean mAccountWritten;
    public static final int ACCOUNT_INDEX = 301;
    /**
     * Also left out of the Parcel; a copy rebuilt from one holds null here until setBsCallCenter
     * is called.
     */
    private BsCallCenter mBsCallCenter;

    /**
     * Android uses CREATOR to rebuild Account objects and arrays from a Parcel; createFromParcel
     * hands the work to the Parcel constructor.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public Account() {
    }

    /**
     * Reads in the same order writeToParcel writes. Adding or moving a field in one method but not
     * the other shifts every later value. Booleans arrive as bytes, and only a byte of 1 counts as
     * true.
     */
    public Account(Parcel in) {
        mAccountID = in.readInt();
        mAccountName = in.readString();
        mSipServer = in.readString();
        mSecSipServer = in.readString();
        mSipUserID = in.readString();
        mSipAuthID = in.readString();
        mSipAuthPassword = in.readString();
        mVoiceMailUserID = in.readString();
        mDisplayName = in.readString();
        mActive = in.readByte() == 1;
        mRegistered = in.readByte() == 1;
        mScaEnable = in.readByte() == 1;
        mBargeInEnable = in.readByte() == 1;
        mRingtone = in.readString();
        mCallForward = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAccountID);
        dest.writeString(mAccountName);
        dest.writeString(mSipServer);
        dest.writeString(mSecSipServer);
        dest.writeString(mSipUserID);
        dest.writeString(mSipAuthID);
        dest.writeString(mSipAuthPassword);
        dest.writeString(mVoiceMailUserID);
        dest.writeString(mDisplayName);
        dest.writeByte((byte) (mActive ? 1 : 0));
        dest.writeByte((byte) (mRegistered ? 1 : 0));
        dest.writeByte((byte) (mScaEnable ? 1 : 0));
        dest.writeByte((byte) (mBargeInEnable ? 1 : 0));
        dest.writeString(mRingtone);
        dest.writeByte((byte) (mCallForward ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Account(int accountId, String accountName) {
        super();
        mAccountID = accountId;
        mAccountName = accountName;
    }

    public int getAccountID() {
        return mAccountID;
    }

    public void setAccountID(int accountID) {
        mAccountID = accountID;
    }

    /**
     * When the name is null or empty, the SIP user ID is copied into the field, so after this call
     * getRealAccountName returns it too. For example, a name of "" with user ID "1001" makes both
     * getters return "1001" afterwards.
     */
    public String getAccountName() {
        if (TextUtils.isEmpty(mAccountName)) {
            mAccountName = mSipUserID;
        }
        return mAccountName;
    }
    
    /**
     * Returns the stored name with no fallback, so it can be null or empty if getAccountName has
     * not filled it yet.
     */
    public String getRealAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getSipServer() {
        return mSipServer;
    }

    public void setSipServer(String sipServer) {
        mSipServer = sipServer;
    }
    
    public void setSecSipServer(String secSipServer) {
        mSecSipServer = secSipServer;
    }
    
    public String getSecSipServer() {
        return mSecSipServer;
    }

    public String getSipUserID() {
        return mSipUserID;
    }

    public void setSipUserID(String sipUserID) {
        mSipUserID = sipUserID;
    }

    /**
     * Falls back to the SIP user ID when the auth ID is null or empty, but unlike getAccountName
     * it does not store that value.
     */
    public String getSipAuthID() {
        if (TextUtils.isEmpty(mSipAuthID)) {
            return mSipUserID;
        }
        return mSipAuthID;
    }

    public void setSipAuthID(String sipAuthID) {
        // Null or empty input is replaced by the user ID held at call time. A later setSipUserID
        // does not change the stored value, though a stored null or empty value still falls back
        // in getSipAuthID.
        mSipAuthID = TextUtils.isEmpty(sipAuthID) ? mSipUserID : sipAuthID;
    }

    public String getSipAuthPassword() {
        return mSipAuthPassword;
    }

    public void setSipAuthPassword(String sipAuthPassword) {
        mSipAuthPassword = sipAuthPassword;
    }

    public String getVoiceMailUserID() {
        return mVoiceMailUserID;
    }

    public void setVoiceMailUserID(String voiceMailUserID) {
        this.mVoiceMailUserID = voiceMailUserID;
    }
    
    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public boolean getActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean getRegistered() {
        return mRegistered;
    }

    public void setRegistered(boolean registered) {
        mRegistered = registered;
    }
    
    public boolean getScaEnable() {
        return mScaEnable;
    }

    public void setScaEnable(boolean scaEnable) {
        mScaEnable = scaEnable;
    }
    
    public boolean getBargeInEnable() {
        return mBargeInEnable;
    }

    public void setBargeInEnable(boolean bargeInEnable) {
        mBargeInEnable = bargeInEnable;
    }

    public void setRingtone(String ringtone) {
        this.mRingtone = ringtone;
    }

    public String getRingtone() {
        // Only null is replaced, with the system default ringtone URI string, which is then kept;
        // an empty string is returned as it is.
        if (mRingtone == null) {
            mRingtone = Settings.System.DEFAULT_RINGTONE_URI.toString();
        }
        return mRingtone;
    }


    public void setCallForward(boolean callForward) {
        this.mCallForward = callForward;
    }

    public boolean isCallForward() {
        return mCallForward;
    }
    
    /**
     * Goes through getAccountName, so printing an Account can fill mAccountName with the SIP user
     * ID.
     */
    public String toString() {
        return getAccountName();
    }

    public void setBsCallCenter(BsCallCenter bsCallCenter) {
        mBsCallCenter = bsCallCenter;
    }

    public BsCallCenter getBsCallCenter() {
        return mBsCallCenter;
    }


    public void setAccountWritten(boolean accountWritten) {
        this.mAccountWritten = accountWritten;
    }

    public boolean getAccountWritten() {
        return mAccountWritten;
    }
}
