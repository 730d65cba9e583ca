/*
 * Holds a conference's sign-in data: a conference number, a reservation id, a comma-separated host
 * string and a list of SignedList entries, one per member. getHostList turns the host string into
 * a list, and the other getters return "" or an empty list when their field is unset. SignedList
 * is an inner, non-static class, so each instance is tied to an enclosing
 * ConferenceAbsenteesEntity.
 */
package com.cynonex.wave.ucm.bean.json;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConferenceAbsenteesEntity {

    private List<SignedList> signed_list;

    private String host_list;
    private String conf_number;
    private String reservation_id;

    public void setSigned_list(List<SignedList> signed_list) {
        this.signed_list = signed_list;
    }

    /**
     * The empty list returned for a null field is new on each call and not stored, so additions to
     * it do not reach the entity.
     */
    public List<SignedList> getSigned_list() {
        return this.signed_list == null ? new ArrayList<>() : signed_list;
    }

    public String getConf_number() {
        return conf_number == null ? "" : conf_number;
    }

    public void setConf_number(String conf_number) {
        this.conf_number = conf_number;
    }

    public String getReservation_id() {
        return reservation_id == null ? "" : reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    public String getHost_list() {
        return host_list == null ? "" : host_list;
    }

    public void setHost_list(String host_list) {
        this.host_list = host_list;
    }

    /**
     * Splits on commas without trimming: "1001,1002" gives [1001, 1002], "1001, 1002" keeps the
     * space in " 1002", "1001,,1002" yields an empty middle entry, and trailing commas are
     * dropped, so "1001," gives [1001]. Arrays.asList makes the result fixed-size: set works, but
     * add or remove throws UnsupportedOperationException. Only the null or "" case returns a
     * growable ArrayList.
     */
    public List<String> getHostList() {
        if (TextUtils.isEmpty(this.host_list)) {
            return new ArrayList<>();
        } else {
            return Arrays.asList(host_list.split(","));
        }
    }

    /**
     * Because it is non-static, creating one with new needs an outer instance, as in entity.new
     * SignedList().
     */
    public class SignedList {
        private String member_extension;
        private String email;
        /**
         * is_schedule and signed are plain ints, so a missing value reads as 0 and cannot be told
         * apart from an explicit 0.
         */
        private int is_schedule;
        private int signed;

        private String real_exten;//真实的exten
        private String fullName;//用户全名

        /**
         * Typed as Object, so its shape is whatever was assigned; getAccountInfo returns it
         * unconverted and possibly null.
         */
        private Object accountInfo;
        private long time;
        private String section;//组别

        public String getMember_extension() {
            return member_extension == null ? "" : member_extension;
        }

        public void setMember_extension(String member_extension) {
            this.member_extension = member_extension;
        }

        public String getEmail() {
            return email == null ? "" : email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getIs_schedule() {
            return is_schedule;
        }

        public void setIs_schedule(int is_schedule) {
            this.is_schedule = is_schedule;
        }

        public int getSigned() {
            return signed;
        }

        public void setSigned(int signed) {
            this.signed = signed;
        }

        public String getReal_exten() {
            return real_exten == null ? "" : real_exten;
        }

        public void setReal_exten(String real_exten) {
            this.real_exten = real_exten;
        }

        public String getFullName() {
            return fullName == null ? "" : fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public Object getAccountInfo() {
            return accountInfo;
        }

        public void setAccountInfo(Object accountInfo) {
            this.accountInfo = accountInfo;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getSection() {
            return section == null ? "" : section;
        }

        public void setSection(String section) {
            this.section = section;
        }

        @Override
        public String toString() {
            return "SignedList{"
                    + "member_extension='"
                    + member_extension
                    + '\''
                    + ", email='"
                    + email
                    + '\''
                    + ", is_schedule="
                    + is_schedule
                    + ", signed="
                    + signed
                    + ", real_exten='"
                    + real_exten
                    + '\''
                    + ", fullName='"
                    + fullName
                    + '\''
                    + ", accountInfo="
                    + accountInfo
                    + ", time="
                    + time
                    + ", section='"
                    + section
                    + '\''
                    + '}';
        }
    }
}
