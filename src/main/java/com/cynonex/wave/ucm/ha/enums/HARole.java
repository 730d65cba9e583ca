/*
 * HA role codes. A standby role sends login into connectivity checks.
 */
package com.cynonex.wave.ucm.ha.enums;

public interface HARole {
    String HA_ROLE_ACTIVE = "1";
    String HA_ROLE_STANDBY = "0";
}
