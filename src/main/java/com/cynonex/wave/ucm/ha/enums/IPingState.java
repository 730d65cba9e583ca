/*
 * Integer states for a ping attempt: default, success, error.
 */
package com.cynonex.wave.ucm.ha.enums;

public interface IPingState {
    int STATE_DEFAULT = 0;
    int STATE_SUCCESS = 1;
    int STATE_ERROR = 2;
}
