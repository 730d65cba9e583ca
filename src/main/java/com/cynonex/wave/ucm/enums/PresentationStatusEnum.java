/*
 * Presentation state codes: 0 and 1 report the remote side stopping or sending, and 2 to 5 report
 * whether a local send or stop succeeded or failed, each success code one below its failure code.
 */
package com.cynonex.wave.ucm.enums;

public class PresentationStatusEnum {
    /**
     * PRESENTATION_REMOTE_STOP
     */
    public static final int PRESENTATION_REMOTE_STOP = 0;
    /**
     * PRESENTATION_REMOTE_SEND
     */
    public static final int PRESENTATION_REMOTE_SEND = 1;
    /**
     * PRESENTATION_LOCAL_SEND_SUCCESS
     */
    public static final int PRESENTATION_LOCAL_SEND_SUCCESS = 2;
    /**
     * PRESENTATION_LOCAL_SEND_FAILED
     */
    public static final int PRESENTATION_LOCAL_SEND_FAILED = 3;
    /**
     * PRESENTATION_LOCAL_STOP_SUCCESS
     */
    public static final int PRESENTATION_LOCAL_STOP_SUCCESS = 4;
    /**
     * PRESENTATION_LOCAL_STOP_FAILED
     */
    public static final int PRESENTATION_LOCAL_STOP_FAILED = 5;
}
