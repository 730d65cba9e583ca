/*
 * Plain model of a call's state: the call flip details, a conference timeout warning, the
 * recording state and the parking state. Each item is a static nested class with string fields.
 * Their getters turn a null field into "", and a few boolean helpers test the raw field values. No
 * XStream annotations appear here, so any mapping from XML to these fields is configured outside
 * this class. Only the call flip part is created on demand. The other three parts stay null until
 * something sets them.
 */
package com.cynonex.wave.ucm.bean.xml;

/**
 * Holds the call flip state; getCallFlip never returns null. The conference timeout, recording and
 * parking items are null when the document had none.
 */
public class CallStateEntity {

    /**
     * Filled either through setCallFlip or lazily by getCallFlip; may be null internally even
     * though the getter never hands out null.
     */
    private CallFlip callFlip;
    private ConfTimeout confTimeout;
    private RecordEntity recordEntity;
    private Parking parking;

    public CallFlip getCallFlip() {
        // The new instance is stored in the field, so setters called on the returned object change
        // this entity's state and later calls return the same object.
        if (callFlip == null) {
            callFlip = new CallFlip();
        }
        return callFlip;
    }

    public void setCallFlip(CallFlip callFlip) {
        this.callFlip = callFlip;
    }

    public ConfTimeout getConfTimeout() {
        return confTimeout;
    }

    public void setConfTimeout(ConfTimeout confTimeout) {
        this.confTimeout = confTimeout;
    }

    public RecordEntity getRecordEntity() {
        return recordEntity;
    }

    public void setRecordEntity(RecordEntity recordEntity) {
        this.recordEntity = recordEntity;
    }

    public Parking getParking() {
        return parking;
    }

    public void setParking(Parking parking) {
        this.parking = parking;
    }


    @Override
    public String toString() {
        // Reads the raw fields rather than the getters, so an unset call flip prints as null and
        // is not created as a side effect of logging.
        return "CallStateEntity{" +
                "callFlip=" + callFlip +
                ", confTimeout=" + confTimeout +
                ", recordEntity=" + recordEntity +
                ", parking=" + parking +
                '}';
    }

    /**
     * Call flip details kept as strings. Each getter maps null to "", so callers can compare
     * without null checks, while isVideo and isConf test the raw fields.
     */
    public static class CallFlip {

        private String enable;
        private String remoteID;
        private String confLink;
        private String replaceChannelID;
        private String callType;
        private String mediaType;

        public String getEnable() {
            return enable == null ? "" : enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }

        public String getConfLink() {
            return confLink == null ? "" : confLink;
        }

        public void setConfLink(String confLink) {
            this.confLink = confLink;
        }

        public String getReplaceChannelID() {
            return replaceChannelID == null ? "" : replaceChannelID;
        }

        public void setReplaceChannelID(String replaceChannelID) {
            this.replaceChannelID = replaceChannelID;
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

        public boolean isVideo() {
            // Exact, case-sensitive match on the raw field: "video" gives true, while "Video",
            // null or "audio" give false.
            return "video".equals(mediaType);
        }

        public boolean isConf() {
            // Exact, case-sensitive match: only "Conference" counts, so "conference" or null give
            // false.
            return "Conference".equals(callType);
        }

        public void setMediaType(String mediaType) {
            this.mediaType = mediaType;
        }

        @Override
        public String toString() {
            // Leaves out confLink and replaceChannelID, so log output does not show them.
            return "CallFlip{" +
                    "enable='" + enable + '\'' +
                    ", remoteID='" + remoteID + '\'' +
                    ", callType='" + callType + '\'' +
                    ", mediaType='" + mediaType + '\'' +
                    '}';
        }
    }

    /**
     * A conference's end warning: status ("pending" while an extension may be asked for), who it
     * concerns (type), the conference and the time left.
     */
    public static class ConfTimeout {
        /**
         * All four values are kept as raw text; time is not parsed into a number anywhere in this
         * class.
         */
        private String status;
        private String type;
        private String conf;
        private String time;

        public String getStatus() {
            return status == null ? "" : status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getConf() {
            return conf == null ? "" : conf;
        }

        public void setConf(String conf) {
            this.conf = conf;
        }

        public String getTime() {
            return time == null ? "" : time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String toString() {
            // Prints the raw fields, so unset values appear as null here even though the getters
            // return "".
            return "ConfTimeout{status=" + status + ", type=" + type + ", conf=" + conf + ", time=" + time + '}';
        }
    }

    /**
     * Recording state of the call and the error code of a failed recording.
     */
    public static class RecordEntity {
        /**
         * state holds the recording state text and errorCode holds the code of a failed recording;
         * both getters map null to "".
         */
        private String state;
        private String errorCode;

        public String getState() {
            return state == null ? "" : state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getErrorCode() {
            return errorCode == null ? "" : errorCode;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public String toString() {
            return "RecordEntity{state=" + state + ", errorCode=" + errorCode + '}';
        }
    }

    /**
     * Whether the call is parked, and the channel it is parked on.
     */
    public static class Parking {
        private String channelId;
        private String enable;

        public String getChannelId() {
            return channelId == null ? "" : channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        /**
         * "1", "yes" and "true" count as parked.
         */
        public boolean isEnable() {
            // The "1" test is exact, while "yes" and "true" ignore case, so "YES" and "True" count
            // as parked. Null, "0", "no" and "on" all give false.
            return "1".equals(enable) || "yes".equalsIgnoreCase(enable) || "true".equalsIgnoreCase(enable);
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }

        @Override
        public String toString() {
            return "Parking{channelId=" + channelId + ", enable=" + enable + '}';
        }
    }
}
