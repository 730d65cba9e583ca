/*
 * Holds a recording error code for a removed external storage device.
 */
package com.cynonex.wave.ucm.common;

public class RecordErrorCode {

    public static final int EXTERNAL_STORAGE_DEVICE_UNPLUGGED = 10000;
}
