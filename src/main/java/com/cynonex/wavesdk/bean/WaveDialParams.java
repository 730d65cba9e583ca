package com.cynonex.wavesdk.bean;

/**
 * Parameters for dialing a number. The fields are public and have no null handling.
 */
public class WaveDialParams {

    /**
     * the number to dial.
     */
    public String number;

    /**
     * whether to open the camera when dialing.
     */
    public boolean isOpenCamera;
}
