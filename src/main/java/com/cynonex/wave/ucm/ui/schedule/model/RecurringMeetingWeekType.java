package com.cynonex.wave.ucm.ui.schedule.model;

/**
 * @des 循环预约会议 - 周类型
 */
public interface RecurringMeetingWeekType {

    /**
     * 周二
     */
    String TUESDAY = "Gtuesday";

    /**
     * 周三
     */
    String WEDNESDAY = "Hwednesday";

    /**
     * 周四
     */
    String THURSDAY = "Ithursday";

    /**
     * 周五
     */
    String FRIDAY = "Jfriday";

    /**
     * 周六
     */
    String SATURDAY = "Ksaturday";

    /**
     * 周日
     */
    String SUNDAY = "Esunday";

    /**
     * 周一
     */
    String MONDAY = "Fmonday";
}
