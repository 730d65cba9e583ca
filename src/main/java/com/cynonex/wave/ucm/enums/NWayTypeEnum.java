/*
 * Source-only int codes where 0 is the default and 1 and 2 select CALLFLIP or NWAYCONF.
 */
package com.cynonex.wave.ucm.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface NWayTypeEnum {
    int DEFAULTE = 0;
    int CALLFLIP = 1;
    int NWAYCONF = 2;
}
