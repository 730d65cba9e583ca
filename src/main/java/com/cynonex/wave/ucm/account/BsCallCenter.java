/*
 * Carries call-center agent state, a set of hotel-related fields, parallel arrays of center names
 * and statuses, and several info strings between Android components as a Parcelable. writeToParcel
 * writes every field in a fixed sequence, and the Parcel constructor reads them back in exactly
 * that sequence; CREATOR is the entry the framework calls to rebuild an instance. The two length
 * counters travel ahead of the arrays and decide whether each array is present in the parcel. The
 * array setters keep those counters in step with the arrays they store.
 */
package com.cynonex.wave.ucm.account;

import android.os.Parcel;
import android.os.Parcelable;

public class BsCallCenter implements Parcelable {

    /**
     * Int fields start at -1 and the counters at 0, so a default-constructed or partly filled
     * object still writes a complete parcel.
     */
    private int agentStatus = -1;
    private String agentCode;
    private String hotelGuestAddr;
    private String hotelNonce;
    private String hotelResult;
    private int hotelTime = -1;

    private int ccenterNumber = -1;
    private String ccenterName[];
    private String ccenterStatus[];
    /**
     * Written to the parcel before the arrays and checked by both writer and reader to decide
     * whether the names array follows; setCCenterName sets it from the array length.
     */
    private int ccenterNameLength = 0;
    private int ccenterStatusLength = 0;

    private String cInfoWaitTime;
    private String cInfoUsrName;
    private String cInfoCenterName;
    private String cInfoSessionNum;
    private String cInfoMaxTime;

    /**
     * Leaves every field at its declared default: -1 ints, null strings and arrays, zero counters.
     */
    public BsCallCenter() {

    }

    /**
     * Used by the framework to rebuild objects from a parcel; newArray only allocates, so its
     * slots start as null.
     */
    public static final Parcelable.Creator<BsCallCenter> CREATOR =
            new Parcelable.Creator<BsCallCenter>() {
                public BsCallCenter createFromParcel(Parcel in) {
                    return new BsCallCenter(in);
                }

                public BsCallCenter[] newArray(int size) {
                    return new BsCallCenter[size];
                }
            };

    /**
     * Reads must match writeToParcel one for one; a field added, removed or moved in only one of
     * the two shifts every later read onto the wrong data.
     */
    public BsCallCenter(Parcel in) {

            agentStatus = in.readInt();
            agentCode = in.readString();
            hotelGuestAddr = in.readString();
            hotelNonce = in.readString();
            hotelResult = in.readString();
            hotelTime = in.readInt();

            // The array reads below depend on the length counters read from the parcel.
            ccenterNumber = in.readInt();
            ccenterNameLength = in.readInt();
            ccenterStatusLength = in.readInt();
            // Example: if the writer had 2 names, it wrote the array and it is read here; if it
            // had 0, nothing was written, the array stays null and the next read moves on to the
            // status array or cInfoWaitTime.
            if (ccenterNameLength > 0) ccenterName = in.createStringArray();
            if (ccenterStatusLength > 0) ccenterStatus = in.createStringArray();

            cInfoWaitTime = in.readString();
            cInfoUsrName = in.readString();
            cInfoCenterName = in.readString();
            cInfoSessionNum = in.readString();
            cInfoMaxTime = in.readString();

    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(agentStatus);
        dest.writeString(agentCode);
        dest.writeString(hotelGuestAddr);
        dest.writeString(hotelNonce);
        dest.writeString(hotelResult);
        dest.writeInt(hotelTime);

        // The counters go before the arrays so the reader can learn whether each array follows
        // before reaching it.
        dest.writeInt(ccenterNumber);
        dest.writeInt(ccenterNameLength);
        dest.writeInt(ccenterStatusLength);
        // Arrays are written only when their recorded length is above zero, so an empty or
        // never-set array adds only its length to the parcel.
        if (ccenterNameLength > 0) dest.writeStringArray(ccenterName);
        if (ccenterStatusLength > 0) dest.writeStringArray(ccenterStatus);

        dest.writeString(cInfoWaitTime);
        dest.writeString(cInfoUsrName);
        dest.writeString(cInfoCenterName);
        dest.writeString(cInfoSessionNum);
        dest.writeString(cInfoMaxTime);

    }

    public void setAgentStatus(int agentStatus) { this.agentStatus = agentStatus; }
    public int getAgentStatus() { return agentStatus; }
    public void setAgentCode(String agentCode) { this.agentCode = agentCode; }
    public String getAgentCode() { return agentCode; }
    public void setHotelGuestAddr(String hotelGuestAddr) { this.hotelGuestAddr = hotelGuestAddr; }
    public String getHotelGuestAddr() { return hotelGuestAddr; }
    public void setHotelNonce(String hotelNonce) { this.hotelNonce = hotelNonce; }
    public String getHotelNonce() { return hotelNonce; }
    public void setHotelResult(String hotelResult) { this.hotelResult = hotelResult; }
    public String getHotelResult() { return hotelResult; }
    public void setHotelTime(int hotelTime) { this.hotelTime = hotelTime; }
    public int getHotelTime() { return hotelTime; }

    public void setCCenterNumber(int ccenterNumber) { this.ccenterNumber = ccenterNumber; }
    public int getCCenterNumber() { return ccenterNumber; }
    /**
     * Sets the counter from the array length, so passing 3 names makes the counter 3 and
     * writeToParcel then includes the array.
     */
    public void setCCenterName(String[] ccenterName) {
        this.ccenterName = ccenterName;
        if (ccenterName != null) {
            this.ccenterNameLength = ccenterName.length;
        }
    }
    public String[] getCCenterName() { return ccenterName; }
    /**
     * Same counter bookkeeping as setCCenterName, for the status array.
     */
    public void setCCenterStatus(String[] ccenterStatus) {
        this.ccenterStatus = ccenterStatus;
        if (ccenterStatus != null) {
            this.ccenterStatusLength = ccenterStatus.length;
        }
    }
    public String[] getCCtenterStatus() { return ccenterStatus; }

    public void setCInfoWaitTime(String cInfoWaitTime) { this.cInfoWaitTime = cInfoWaitTime; }
    public String getCInfoWaitTime() { return cInfoWaitTime; }
    public void setCInfoUsrName(String cInfoUsrName) { this.cInfoUsrName = cInfoUsrName; }
    public String getCInfoUsrName() { return cInfoUsrName; }
    public void setCInfoCenterName(String cInfoCenterName) { this.cInfoCenterName = cInfoCenterName; }
    public String getCInfoCenterName() { return cInfoCenterName; }
    public void setCInfoSessionNumber(String cInfoSessionNum) { this.cInfoSessionNum = cInfoSessionNum; }
    public String getCInfoSessionNumber() { return cInfoSessionNum; }
    public void setCInfoMaxTime(String cInfoMaxTime) { this.cInfoMaxTime = cInfoMaxTime; }
    public String getCInfoMaxTime() { return cInfoMaxTime; }


}
