/*
 * Meeting view that also reports when session creation fails.
 */
package com.cynonex.wave.ucm.ui.schedule.model;

public interface IScheduleMeetingAndSessionView extends IScheduleMeetingView {

    void onCreateSessionFailed();

}
