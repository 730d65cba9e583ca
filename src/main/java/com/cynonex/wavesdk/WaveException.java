package com.cynonex.wavesdk;

/**
 * A WaveSDK call that can't go ahead, with the WaveErrorCode and message its listener gets.
 */
public class WaveException extends Exception {

    private final int errorCode;
    private final String errorMsg;

    public WaveException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
