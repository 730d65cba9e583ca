package com.cynonex.wave.ucm.common;

/**
 * 用于格式化时间
 */
public interface DateFormat {
    /**
     * Patterns for SimpleDateFormat-style formatting; "a" adds the AM/PM marker.
     */
    String DATE_FORMAT = "yyyy-MM-dd";

    String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm";

    String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";

    String DATE_FORMAT_3 = "HH:mm:ss";

    String TIME_12_HOURS = "h:mm a";

    String TIME_24_HOURS = "HH:mm";
}
