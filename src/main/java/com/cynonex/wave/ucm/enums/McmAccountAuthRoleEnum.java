/*
 * Role codes for an account, with isHost as the one check on them.
 */
package com.cynonex.wave.ucm.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class McmAccountAuthRoleEnum {

    /**
     * Only 1 (TYPE_ADMIN) counts as host; 0 or any other int returns false.
     */
    public static boolean isHost(@McmAccountAuthRole int role) {
        return role == TYPE_ADMIN;
    }

    public static final int TYPE_PARTICIPANT = 0;
    public static final int TYPE_ADMIN = 1;

    /**
     * The annotation lists no allowed values and is dropped after compiling, so it only marks role
     * ints for readers.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface McmAccountAuthRole {
    }
}
