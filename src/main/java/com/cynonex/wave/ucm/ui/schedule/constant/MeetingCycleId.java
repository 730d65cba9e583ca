package com.cynonex.wave.ucm.ui.schedule.constant;

/**
 * Integer ids for how a meeting repeats. MeetingCycleType uses NONE as its default id.
 */
public @interface MeetingCycleId {
    int NONE = 0;  // Not
    int DAILY = 1;  // Daily
    int WEEKLY = 2;  // Weekly
    int MONTHLY = 3;  // Monthly
}
