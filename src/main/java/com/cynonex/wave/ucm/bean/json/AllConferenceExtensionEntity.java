/*
 * Holds a parsed conference-extension listing: three lists (conference rooms, member limits and
 * entries of type Office), with accessors for each item, and turns the member-limit strings into
 * integer caps. The getters never return null for the lists or for most strings. Only
 * getConference stores the list it creates, so items added through it stick; the other two list
 * getters hand back a detached empty list when unset. The toString methods print raw fields, so an
 * unset value shows as null there even though its getter yields "".
 */
package com.cynonex.wave.ucm.bean.json;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AllConferenceExtensionEntity {

    private List<Conference>      conference;
    private List<ConferenceLimit> conf_member_limit;
    private List<Office>          phy_conf;

    public void setConference(List<Conference> conference) {
        this.conference = conference;
    }

    /**
     * Creates the list on first call and stores it, so a caller may add to the result and later
     * calls see the same list.
     */
    public List<Conference> getConference() {
        if (this.conference == null) {
            this.conference = new ArrayList<>();
        }
        return conference;
    }

    /**
     * When unset, returns a fresh empty list that is not kept, so additions to it are lost and the
     * field stays null.
     */
    public List<ConferenceLimit> getConf_member_limit() {
        return conf_member_limit == null ? new ArrayList<>() : conf_member_limit;
    }

    public void setConf_member_limit(List<ConferenceLimit> conf_member_limit) {
        this.conf_member_limit = conf_member_limit;
    }

    /**
     * Same as getConf_member_limit: a null field gives a new, unstored empty list on each call.
     */
    public List<Office> getPhy_conf() {
        return phy_conf == null ? new ArrayList<>() : phy_conf;
    }

    public void setPhy_conf(List<Office> phy_conf) {
        this.phy_conf = phy_conf;
    }

    /**
     * One limit record; its member counts arrive as strings and are parsed on demand by the two
     * max-member methods.
     */
    public static class ConferenceLimit {
        private String conference_members;
        private String mcm_conventioner;
        private String ucm_timezone;

        public String getConference_members() {
            return conference_members == null ? "" : conference_members;
        }

        public void setConference_members(String conference_members) {
            this.conference_members = conference_members;
        }

        /** 音频会议人数上限*/
        public int getAudioMaxMembers() {
            // Null or "" skips parsing and falls to 0. Parsing is strict: "12" gives 12, while "
            // 12", "12.0" or "abc" throw NumberFormatException, print a stack trace and also end
            // at 0, so a result of 0 means either zero or unreadable.
            if (!TextUtils.isEmpty(this.conference_members)) {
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

        /** 视频会议人数上限*/
        public int getVideoMaxMembers() {
            // Parses mcm_conventioner the same way as getAudioMaxMembers: "8" gives 8, while null,
            // "" or a non-integer such as "8a" gives 0.
            if (!TextUtils.isEmpty(this.mcm_conventioner)) {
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
            return "ConferenceLimit{"
                    + "conference_members='"
                    + conference_members
                    + '\''
                    + ", mcm_conventioner='"
                    + mcm_conventioner
                    + '\''
                    + ", ucm_timezone='"
                    + ucm_timezone
                    + '\''
                    + '}';
        }
    }

    public static class Conference {
        private String extension;
        private String type;
        private String conf_name;
        private String pincode;

        public void setExtension(String extension) {
            this.extension = extension;
        }

        /**
         * Unlike the other getters of this class, extension and type are returned as stored and
         * may be null.
         */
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

        public String getPincode() {
            return pincode == null ? "" : pincode;
        }

        public void setPincode(String pincode) {
            this.pincode = pincode;
        }

        @Override
        public String toString() {
            return "Conference{"
                    + "extension='"
                    + extension
                    + '\''
                    + ", type='"
                    + type
                    + '\''
                    + ", conf_name='"
                    + conf_name
                    + '\''
                    + ", pincode='"
                    + pincode
                    + '\''
                    + '}';
        }
    }

    /**
     * Office getters all map null to "", so callers can compare their results without null checks.
     */
    public static class Office {
        private String conf_id;
        private String type;
        private String conf_name;

        public String getConf_id() {
            return conf_id == null ? "" : conf_id;
        }

        public void setConf_id(String conf_id) {
            this.conf_id = conf_id;
        }

        public String getType() {
            return type == null ? "" : type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getConf_name() {
            return conf_name == null ? "" : conf_name;
        }

        public void setConf_name(String conf_name) {
            this.conf_name = conf_name;
        }

        @Override
        public String toString() {
            return "Office{"
                    + "conf_id='"
                    + conf_id
                    + '\''
                    + ", type='"
                    + type
                    + '\''
                    + ", conf_name='"
                    + conf_name
                    + '\''
                    + '}';
        }
    }
}
