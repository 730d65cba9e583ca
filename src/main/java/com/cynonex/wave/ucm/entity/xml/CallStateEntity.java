package com.cynonex.wave.ucm.entity.xml;

/**
 * Holds the call flip state; getCallFlip never returns null.
 */
public class CallStateEntity {

    private CallFlip callFlip;

    /**
     * Lazily creates an empty CallFlip so callers can chain getters without a null check; the
     * created instance is kept, so later reads see the same object.
     */
    public CallFlip getCallFlip() {
        if (callFlip == null) {
            callFlip = new CallFlip();
        }
        return callFlip;
    }

    public void setCallFlip(CallFlip callFlip) {
        this.callFlip = callFlip;
    }


    @Override
    public String toString() {
        return "CallStateEntity{" +
                "callFlip=" + callFlip +
                '}';
    }

    /**
     * Each string getter maps null to "", so unset fields read as empty rather than null.
     */
    public static class CallFlip {

        private String enable;
        private String remoteID;
        private String callType;
        private String mediaType;

        public String getEnable() {
            return enable == null ? "" : enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }

        public String getRemoteID() {
            return null == remoteID ? "" : remoteID;
        }

        public void setRemoteID(String remoteID) {
            this.remoteID = remoteID;
        }

        public String getCallType() {
            return null == callType ? "" : callType;
        }

        public void setCallType(String callType) {
            this.callType = callType;
        }

        public String getMediaType() {
            return null == mediaType ? "" : mediaType;
        }

        /**
         * Compares the raw field and is case-sensitive: null or "Video" both give false.
         */
        public boolean isVideo() {
            return "video".equals(mediaType);
        }

        /**
         * Exact, case-sensitive match on "Conference"; null gives false.
         */
        public boolean isConf() {
            return "Conference".equals(callType);
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }

        @Override
        public String toString() {
            return "CallFlip{" +
                    "enable='" + enable + '\'' +
                    ", remoteID='" + remoteID + '\'' +
                    ", callType='" + callType + '\'' +
                    ", mediaType='" + mediaType + '\'' +
                    '}';
        }
    }
}
