/*
 * Plain holder of a notification id plus a long id and sequence number.
 */
package com.cynonex.wave.ucm.bean;

public class PushNotifyEntity {
    public int notifyId;
    public long id;
    public long seq;
}
