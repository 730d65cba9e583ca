/*
 * SIP network link codes where 0 means connected and 1 disconnected, the reverse of a true/false
 * reading.
 */
package com.cynonex.wave.ucm.enums;

public class SipNetStatusEnum {
    /**
     * 默认-1
     */
    public static final int STATUS_SIP_NET_DEFAULT = -1;
    /**
     * sipNet连接
     */
    public static final int STATUS_SIP_NET_CONNECT = 0;
    /**
     * sipNet未连接
     */
    public static final int STATUS_SIP_NET_DISCONNECT = 1;
}
