package com.cynonex.wave.ucm.bean.xml;

/**
 * Per-line settings sent with a call; only the call-state item is kept.
 */
public class CallLineConfig {

    private CallState callState;

    /**
     * Never null: a config without a call-state item reads as an empty one.
     */
    public CallState getCallState() {
        return callState == null ? new CallState() : callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    @Override
    public String toString() {
        return "CallLineConfig{callState=" + callState + '}';
    }

    public static class CallState {

        /**
         * The dial code that starts recording on this line; empty when the line may not record.
         */
        private String xUcmAudioRecord;

        public String getxUcmAudioRecord() {
            return xUcmAudioRecord;
        }

        public void setxUcmAudioRecord(String xUcmAudioRecord) {
            this.xUcmAudioRecord = xUcmAudioRecord;
        }

        @Override
        public String toString() {
            return "CallState{xUcmAudioRecord=" + xUcmAudioRecord + '}';
        }
    }
}
