package com.garnelio.phone.manager;

import com.garnelio.phone.bean.LineObj;

/**
 * Call-screen state shared between the call screens, the dialer and the line binder.
 */
public class StateCache {
    /**
     * The call screen is in front.
     */
    public static volatile boolean ISCALLSHOW = false;

    /**
     * A transfer is being set up on the call screen.
     */
    public static volatile boolean ISTRANSFER = false;

    /**
     * The dialer was opened to pick a transfer target, so a dialled number goes to the transfer.
     */
    public static volatile boolean mDotransfer = false;

    /**
     * A screen opened on top of the call screen (transfer picker) is in front.
     */
    public static volatile boolean IS_INCALL_TEMP_ACTIVITY_SHOW = false;

    /**
     * The held line is to be resumed when the attended transfer ends without completing.
     */
    public static volatile boolean sUnholdOnTransferEnd = false;

    /**
     * The ringing line picked in the incoming-calls dialog.
     */
    public static LineObj mCheckedLine;
}
