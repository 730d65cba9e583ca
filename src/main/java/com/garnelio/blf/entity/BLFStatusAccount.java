/*
 * Pairs a BLFStatus with an account id and an optional display name, and forwards priority and
 * status value from the held status so callers such as BLFStatus.getStatus can rank entries
 * directly.
 */
package com.garnelio.blf.entity;

/**
 * blf status and associate to account
 */
public class BLFStatusAccount {

    //blf status
    private BLFStatus mBLFStatus;

    //associate account
    private int mAccountId;

    private String mName;

    public BLFStatusAccount(BLFStatus status, int accountId) {
        // A null status becomes OFFLINE, so getPriority and getStatusValue can dereference the
        // field right after construction.
        this.mBLFStatus = (status == null) ? BLFStatus.OFFLINE : status;
        this.mAccountId = accountId;
    }

    /**
     * Stores the argument as given, without the OFFLINE substitution the constructor applies.
     */
    public void setBLFStatus(BLFStatus status) {
        this.mBLFStatus = status;
    }

    public BLFStatus getBLFStatus() {
        return mBLFStatus;
    }

    public void setAccountId(int accountId) {
        this.mAccountId = accountId;
    }

    public int getAccountId() {
        return mAccountId;
    }

    public int getPriority() {
        return mBLFStatus.getPriority();
    }

    public int getStatusValue() {
        return mBLFStatus.getStatusValue();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        return "BLFStatusAccount{" +
                "mBLFStatus=" + mBLFStatus +
                ", mAccountId=" + mAccountId +
                '}';
    }
}
