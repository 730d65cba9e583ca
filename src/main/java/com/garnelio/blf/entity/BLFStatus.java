/*
 * Maps numeric BLF states to enum constants that each carry a priority and a status value, and
 * picks one state to show for a group of entries. getBLFStatus turns a raw value from the STATUS
 * constants into a constant. getStatus asks BLFManager for each string's BLFStatusAccount and
 * keeps the entry with the highest priority.
 */
package com.garnelio.blf.entity;

import android.content.Context;

import com.garnelio.blf.BLFManager;

import java.util.List;

public enum BLFStatus {

    /**
     * Each constant pairs a priority (first argument) with a value from STATUS; ONLINE_BUSY and
     * ONLINE_RINGING_INCOMING share the top priority 4, and OFFLINE ranks 0, above only DEFAULT at
     * -1.
     */
    DEFAULT(STATUS.DEFAULT, -1),
    OFFLINE(STATUS.OFFLINE, STATUS.OFFLINE),
    ONLINE_BUSY(4, STATUS.ONLINE_BUSY),//音频通话中
    ONLINE_IDLE(1, STATUS.ONLINE_IDLE),//空闲
    ONLINE_RINGING_OUTGOING(2, STATUS.ONLINE_RINGING_OUTGOING),//呼出呼叫帐号
    ONLINE_RINGING_INCOMING(4, STATUS.ONLINE_RINGING_INCOMING);//呼入呼叫帐号

    /**
     * STATUS type and value
     */
    public interface STATUS {

        int DEFAULT = -1;

        int OFFLINE = 0;

        int ONLINE_BUSY = 1;

        int ONLINE_IDLE = 2;

        int ONLINE_RINGING_OUTGOING = 3;

        int ONLINE_RINGING_INCOMING = 4;

    }

    //BLF 帐号状态优先级
    private int mPriority = 0;

    //BLF 帐号状态值
    private int mStatusValue = 0;


    BLFStatus(int priority, int status) {
        mPriority = priority;
        mStatusValue = status;
    }

    BLFStatus(BLFStatus status) {
        this.mPriority = status.getPriority();
        this.mStatusValue = status.getStatusValue();
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public int getStatusValue() {
        return mStatusValue;
    }

    public void setStatusValue(int status) {
        this.mStatusValue = status;
    }

    public static BLFStatus getBLFStatus(int status) {
        switch (status) {
            case STATUS.DEFAULT:
                return DEFAULT;
            case STATUS.OFFLINE:
                return OFFLINE;
            case STATUS.ONLINE_BUSY:
                return ONLINE_BUSY;
            case STATUS.ONLINE_IDLE:
                return ONLINE_IDLE;
            case STATUS.ONLINE_RINGING_OUTGOING:
                return ONLINE_RINGING_OUTGOING;
            case STATUS.ONLINE_RINGING_INCOMING:
                return ONLINE_RINGING_INCOMING;
        }

        // Any value outside STATUS falls back to OFFLINE, so an input of 7 yields OFFLINE rather
        // than DEFAULT.
        return OFFLINE;
    }

    public static BLFStatusAccount getStatus(Context context, List<String> data) {
        BLFStatusAccount topStatus = new BLFStatusAccount(BLFStatus.OFFLINE, -1);
        if (data != null) {
            for (String string : data) {
                final BLFStatusAccount statusAccount = BLFManager.instance(context)
                        .getStatus(string);
                // The >= lets a later entry win a tie: for entries resolving to ONLINE_IDLE (1),
                // ONLINE_BUSY (4) and ONLINE_RINGING_INCOMING (4), the last one is returned. A
                // null or empty list returns the OFFLINE seed with account -1.
                if (statusAccount.getPriority() >= topStatus.getPriority()) {
                    topStatus = statusAccount;
                }
            }
        }
        return topStatus;
    }
}
