/*
 * Constant string codes for a schedule's recurrence: cycle kinds, plus one code per weekday.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

public interface ConferenceType {
    /**
     * 下面定义的表示：周期的取值
     */
    String CYCLE_NONE = "none";
    String CYCLE_DAILY = "DAILY";
    String CYCLE_MONTHLY = "MONTHLY";
    String CYCLE_COMMON = "COMMON";

    /**
     * 下面定义七天的表示（需要根据周几进行排序）
     */
    String CYCLE_MONDAY = "Fmonday";
    String CYCLE_TUESDAY = "Gtuesday";
    String CYCLE_WEDNESDAY = "Hwednesday";
    String CYCLE_THURSDAY = "Ithursday";
    String CYCLE_FRIDAY = "Jfriday";
    String CYCLE_SATURDAY = "Ksaturday";
    /**
     * The E prefix sorts before Monday's F, so a plain string sort orders the days Sunday through
     * Saturday.
     */
    String CYCLE_SUNDAY = "Esunday";
}
