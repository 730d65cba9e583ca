/*
 * Source-only int codes for how layout treats the system's rounded corners; the values are 0, 1
 * and 3, with no code 2.
 */
package com.cynonex.wave.ucm.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SystemBarInclude {

    //包含系统圆角
    int INCLUDE = 0;

    //排除系统圆角
    int EXCLUDE = 1;

    //自由发挥
    int AUTO = 3;
}
