package com.garnelio.phone.base;

/**
 * Result of one dial plan check.
 */
public class DialPlanStateValue {
    /**
     * -1: the number can never match the plan; 0: more digits are needed; 1: the number matches
     * but more digits could still follow; 2: the number matches completely and can be dialled now.
     */
    public int mState = -1;

    /**
     * The plan rewrote the number (a &lt;a=b&gt; replacement or a '#' send key).
     */
    public boolean mReplaced;

    /**
     * The number to dial after the plan's replacements.
     */
    public String mDtmfReplaced;

    /**
     * The number matches and is to be dialled when no more digits come before the timeout.
     */
    public boolean mTimeoutCall;
}
