package com.cynonex.wave.ucm.ui.schedule.model;

/**
 * @des 循环预约会议
 */
public interface RecurringMeetingType {
    /**
     * 不循环，单次预约
     */
    String NONE = "none";

    /**
     * 每天
     */
    String DAILY = "DAILY";

    /**
     * 每周
     */
    String WEEKLY = "WEEKlY";

    /**
     * 每个月
     */
    String MONTHLY = "MONTHLY";

    /**
     * 每个工作日，周一到周五
     */
    String COMMON = "COMMON";
}
