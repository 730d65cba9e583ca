/*
 * Call network quality codes rising from 0 for BAD to 3 for WELL in declared order.
 */
package com.cynonex.wave.ucm.enums;

public class CallNetworkStatusEnum {
    public static final int NET_STATE_BAD = 0;
    public static final int NET_STATE_NORMAL = 1;
    public static final int NET_STATE_GOOD = 2;
    public static final int NET_STATE_WELL = 3;
}
