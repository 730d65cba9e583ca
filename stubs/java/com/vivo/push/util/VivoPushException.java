/*
 * Stand-in for the Vivo push SDK's exception, which no registry here serves: what PushClient's
 * start declares.
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
