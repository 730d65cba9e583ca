/*
 * Shared string constants for meeting scheduling: two date-format patterns, yes/no flags, four
 * meeting status values and an error conference-time value.
 */
package com.cynonex.wave.ucm.ui.schedule.constant;

public @interface MeetingConst {
    String PATTERN = "yyyy-MM-dd";
    String PATTERN_CONF_TIME = "yyyy-MM-dd HH:mm";
    String YES = "yes";
    String NO = "no";
    String STATUS_NOT_BEGIN = "not_begin";
    String STATUS_ABOUT_TO_BEGIN = "about_to_begin";
    String STATUS_INUSE = "inuse";
    String STATUS_FINISH = "finish";
    String ERROR_CONF_TIME = "0000-00-00 00:00";
}
