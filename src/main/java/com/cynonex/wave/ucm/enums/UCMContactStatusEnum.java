/*
 * Holds the contact presence strings as plain String constants, and parseValue maps any incoming
 * status text onto one of them.
 */
package com.cynonex.wave.ucm.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class UCMContactStatusEnum {
    public static final String STATUS_IDLE = "Idle";
    public static final String STATUS_INUSE = "InUse";
    public static final String STATUS_BUSY = "Busy";
    public static final String STATUS_UNAVAILABLE = "Unavailable";
    public static final String STATUS_RINGING = "Ringing";

    /**
     * Source-only marker for parameters, fields and methods that should carry one of the constants
     * above. It is discarded at compile time, so nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public @interface UCMContactStatus {
    }

    /**
     * The comparison is case-sensitive and null-safe, so null, "idle" or any unknown text all fall
     * through to Unavailable.
     */
    public static String parseValue(String status) {
        if (STATUS_IDLE.equals(status)) {
            return STATUS_IDLE;
        } else if (STATUS_INUSE.equals(status)) {
            return STATUS_INUSE;
        } else if (STATUS_BUSY.equals(status)) {
            return STATUS_BUSY;
        } else if (STATUS_UNAVAILABLE.equals(status)) {
            return STATUS_UNAVAILABLE;
        } else if (STATUS_RINGING.equals(status)) {
            return STATUS_RINGING;
        }
        return STATUS_UNAVAILABLE;
    }
}
