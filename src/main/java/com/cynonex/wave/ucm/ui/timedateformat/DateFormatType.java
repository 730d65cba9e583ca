/*
 * Source-retained annotation holding the int codes for date order, saved as the date-format
 * preference and carried by DateFormatData.
 */
package com.cynonex.wave.ucm.ui.timedateformat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface DateFormatType {
    int YYYY_MM_DD = 0;
    int DD_MM_YYYY = 1;
    int MM_DD_YYYY = 2;

}
