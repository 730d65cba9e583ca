/*
 * Five string values naming conference room member kinds, held as constants on an annotation type.
 */
package com.cynonex.wave.ucm.ui.schedule.constant;

/**
 * Conference room member types
 *
 */
public @interface MemberType {
    String TYPE_SPECIAL = "special";
    String TYPE_LOCAL = "local";
    String TYPE_PERSONAL = "personal";
    String TYPE_REMOTE = "remote";
    String TYPE_MCB = "mcb";

}
