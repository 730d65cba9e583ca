package com.garnelio.phone.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The media engine's "avs_track_info" report (JSON): the video tracks a conference line carries
 * and whose user each belongs to.
 */
public class AVSTrackInfoEntity {

    private ReportConfInfo reportConfInfo;

    public ReportConfInfo getReportConfInfo() {
        return reportConfInfo;
    }

    public static class ReportConfInfo {
        private int line;
        private String mainVideoTrackID;
        private String slidesVideoTrackID;
        private List<UserInfoList> userInfoList;

        public int getLine() {
            return line;
        }

        public String getMainVideoTrackID() {
            return mainVideoTrackID;
        }

        public String getSlidesVideoTrackID() {
            return slidesVideoTrackID;
        }

        /**
         * Never null: a report without tracks gives an empty list.
         */
        public List<UserInfoList> getUserInfoList() {
            if (userInfoList == null) {
                userInfoList = new ArrayList<>();
            }
            return userInfoList;
        }
    }

    public static class UserInfoList {
        private String userID;
        private String trackID;
        /**
         * "seconds microseconds" at which the track was opened.
         */
        private String openTime;

        public UserInfoList() {
        }

        /**
         * A track the app adds itself (local camera, shared screen), known by its id only.
         */
        public UserInfoList(String trackID) {
            this.trackID = trackID;
        }

        public String getUserID() {
            return userID;
        }

        public String getTrackID() {
            return trackID;
        }

        public String getOpenTime() {
            return openTime;
        }

        /**
         * Tracks are the same when their ids are.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UserInfoList)) {
                return false;
            }
            return Objects.equals(trackID, ((UserInfoList) o).trackID);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(trackID);
        }
    }
}
