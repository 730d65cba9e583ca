/*
 * Integer states for an info fetch: default, active, standby, error.
 */
package com.cynonex.wave.ucm.ha.enums;

public interface IGetInfoState {
    int STATE_DEFAULT = 0;
    int STATE_ACTIVE = 1;
    int STATE_STANDBY = 2;
    int STATE_ERROR = 3;
}
