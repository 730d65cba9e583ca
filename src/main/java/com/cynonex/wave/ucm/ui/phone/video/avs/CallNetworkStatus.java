/*
 * Holds the per-channel network statistics of a call, one CallStatus per channel and track, with
 * every value kept as a string. getAudioRtt scans that list for the audio receive entry and turns
 * its rtt into a number through getRttInt. CallStatus identity rests on channel id and track id
 * alone.
 */
package com.cynonex.wave.ucm.ui.phone.video.avs;

import java.util.List;
import java.util.Objects;

public class CallNetworkStatus {
    // 列表
    private List<CallStatus> callStatus;

    public void setCallStatus(List<CallStatus> callStatus) {
        this.callStatus = callStatus;
    }

    public List<CallStatus> getCallStatus() {
        return callStatus;
    }

    /**
     * Returns the rtt of the first entry whose type is "audio" and mode is "recv". Later matches
     * are ignored. Example: for [video/recv rtt "40", audio/send "30", audio/recv "25"] it returns
     * 25. It yields 0 for a null or empty list, when no entry matches, and when the matching rtt
     * is missing or not numeric.
     */
    public int getAudioRtt() {
        if (callStatus != null && !callStatus.isEmpty()) {
            for (CallStatus s : callStatus) {
                if ("audio".equals(s.getType()) && "recv".equals(s.getMode())) {
                    return s.getRttInt();
                }
            }
        }

        return 0;
    }

    public static class CallStatus {

        /**
         * All statistics are stored as received strings. Only rtt has a numeric accessor.
         */
        private String chan_id;
        private String track_id;
        private String type;
        private String mode;
        private String lost;
        private String rtt;
        // 带宽
        private String bitrate;
        // 编解码
        private String codec;

        // 视频才有的属性
        private String resolution;

        public void setChan_id(String chan_id) {
            this.chan_id = chan_id;
        }

        public String getChan_id() {
            return chan_id;
        }

        public void setTrack_id(String track_id) {
            this.track_id = track_id;
        }

        public String getTrack_id() {
            return track_id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }

        public void setLost(String lost) {
            this.lost = lost;
        }

        public String getLost() {
            return lost;
        }

        public void setBitrate(String bitrate) {
            this.bitrate = bitrate;
        }

        public String getBitrate() {
            return bitrate;
        }

        public void setCodec(String codec) {
            this.codec = codec;
        }

        public String getCodec() {
            return codec;
        }

        public void setRtt(String rtt) {
            this.rtt = rtt;
        }

        /**
         * A null rtt comes back as "" here, while getRttInt gives 0 for the same case.
         */
        public String getRtt() {
            return rtt == null ? "" : rtt;
        }

        public String getResolution() {
            return resolution == null ? "" : resolution;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        /**
         * Integer.parseInt throws NumberFormatException on text such as "" or "12.5". That
         * exception is caught, its stack trace printed, and 0 returned. Example: "120" gives 120,
         * and "n/a" gives 0.
         */
        public int getRttInt() {
            try {
                if (rtt != null) {
                    return Integer.parseInt(rtt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        /**
         * Two entries are equal when chan_id and track_id match, even if lost, rtt or bitrate
         * differ. hashCode hashes the same two fields so hash-based collections stay consistent
         * with equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CallStatus that = (CallStatus) o;
            return chan_id.equals(that.chan_id) && track_id.equals(that.track_id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(chan_id, track_id);
        }
    }
}
