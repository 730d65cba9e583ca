/*
 * Holds a conference list and member-limit records, as plain getters and setters. ConferenceLimit
 * turns its audio and video limit strings into ints and falls back to 0 when a value is empty or
 * not a number. Some getters replace null with an empty string or a new empty list, and others
 * return the raw field.
 */
package com.cynonex.wave.ucm.entity.json;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AllConferenceExtensionEntity {
    private List<Conference> conference;
    private List<ConferenceLimit> conf_member_limit;

    public void setConference(List<Conference> conference) {
        this.conference = conference;
    }

    /**
     * Returns the raw list, which may be null, unlike getConf_member_limit.
     */
    public List<Conference> getConference() {
        return conference;
    }

    public List<ConferenceLimit> getConf_member_limit() {
        // On null this returns a new list each time and does not store it, so items added to it
        // are lost.
        return conf_member_limit == null ? new ArrayList<>() : conf_member_limit;
    }

    public void setConf_member_limit(List<ConferenceLimit> conf_member_limit) {
        this.conf_member_limit = conf_member_limit;
    }

    public static class ConferenceLimit {

        private String conference_members;// 音频会议上限
        private String mcm_conventioner;// 视频会议上限
        private String ucm_timezone;

        public String getConference_members() {
            return conference_members == null ? "" : conference_members;
        }

        public void setConference_members(String conference_members) {
            this.conference_members = conference_members;
        }

        /**
         * Returns 0 for null or empty input. Otherwise it parses with Integer.parseInt, which does
         * not trim: "12" gives 12, while " 12", "abc" or "3000000000" (too large for an int) throw
         * NumberFormatException, print a stack trace and give 0.
         */
        public int getAudioMaxMembers() {
            if (!TextUtils.isEmpty(conference_members)) {
                try {
                    return Integer.parseInt(conference_members);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        /**
         * Same rules as getAudioMaxMembers, applied to the video limit string: "8" gives 8, and
         * empty or unparsable input gives 0.
         */
        public int getVideoMaxMembers() {
            if (!TextUtils.isEmpty(mcm_conventioner)) {
                try {
                    return Integer.parseInt(mcm_conventioner);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        public String getMcm_conventioner() {
            return mcm_conventioner == null ? "" : mcm_conventioner;
        }

        public void setMcm_conventioner(String mcm_conventioner) {
            this.mcm_conventioner = mcm_conventioner;
        }

        public String getUcm_timezone() {
            return ucm_timezone == null ? "" : ucm_timezone;
        }

        public void setUcm_timezone(String ucm_timezone) {
            this.ucm_timezone = ucm_timezone;
        }

        @Override
        public String toString() {
            return "ConferenceLimit{" +
                    "conference_members='" + conference_members + '\'' +
                    ", mcm_conventioner='" + mcm_conventioner + '\'' +
                    ", ucm_timezone='" + ucm_timezone + '\'' +
                    '}';
        }
    }

    /**
     * getExtension and getType return the raw fields and may be null; only getConf_name turns null
     * into an empty string.
     */
    public static class Conference {
        private String extension;
        private String type;
        private String conf_name;

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getConf_name() {
            return conf_name == null ? "" : conf_name;
        }

        public void setConf_name(String conf_name) {
            this.conf_name = conf_name;
        }

        @Override
        public String toString() {
            // conf_name is not included in this text.
            return "Conference{" +
                    "extension='" + extension + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
