/*
 * String codes "0" to "6" for a user's work status, from none through custom.
 */
package com.cynonex.contact.entity;

public interface WorkStatus {
    String WORK_NONE = "0";
    String WORK_MEETING = "1";
    String WORK_BUSINESS_TRIP = "2";
    String WORK_TELECOMMUTING = "3";
    String WORK_SICK_LEAVE = "4";
    String WORK_ON_VACATION = "5";
    String WORK_CUSTOM = "6";
}
