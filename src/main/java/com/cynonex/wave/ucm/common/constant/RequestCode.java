/*
 * Groups integer request codes by feature in nested constant interfaces.
 */
package com.cynonex.wave.ucm.common.constant;

public interface RequestCode {
    interface Gds {
        int ADD_GDS = 100;
    }
}
