/*
 * Conference room state chosen by MeetingData from its start time.
 */
package com.cynonex.wave.ucm.ui.call.meeting;

public enum MeetingStatus {
    EMPTY, BUSY
}
