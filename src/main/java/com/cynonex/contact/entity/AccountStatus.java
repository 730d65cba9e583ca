package com.cynonex.contact.entity;

/**
 * Presence codes kept as strings, so compare them with equals() rather than as numbers.
 */
public interface AccountStatus {
    //offline status
    String STATUS_OFFLINE = "0";
    //online status
    String STATUS_ONLINE = "1";
    //busy status
    String STATUS_BUSY = "2";
    //do not disturb
    String STATUS_NOT_DISTURB = "3";
    //user leave
    String STATUS_AWAY = "4";
}
