/*
 * Int codes for a URI join type: -1 for none, then 0 anonymous, 1 participant and 2 login.
 */
package com.cynonex.wave.ucm.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class UriJoinTypeEnum {
    /**
     * The UriJoinType annotation is source-only and empty, so it documents ints without checking
     * them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface UriJoinType {
    }

    public static final int TYPE_NONE = -1;
    public static final int TYPE_ANONYMOUS = 0;
    public static final int TYPE_PARTICIPANT = 1;
    public static final int TYPE_LOGIN = 2;
}
