/*
 * Holds one conference's host list, number, reservation id and a list of signed members. The host
 * list is stored as one comma-separated string, and getHostList splits it into a list. String
 * getters turn null into "" and getSigned_list turns null into a new empty list. SignedList holds
 * the details of each member.
 */
package com.cynonex.wave.ucm.entity.json;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConferenceAbsenteesEntity {
    private String host_list;
    private String conf_number;
    private String reservation_id;
    private List<SignedList> signed_list;

    public void setSigned_list(List<SignedList> signed_list) {
        this.signed_list = signed_list;
    }

    public List<SignedList> getSigned_list() {
        // The empty list is created on each call and not stored, so items added to it are not
        // kept.
        return signed_list == null ? new ArrayList<>() : signed_list;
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
     * Returns a new modifiable ArrayList when the string is null or empty. Otherwise it splits on
     * commas and wraps the array with Arrays.asList, a fixed-size list where add and remove throw
     * UnsupportedOperationException. Example: "1001,,1002" gives ["1001", "", "1002"], and "1001,"
     * gives ["1001"] because split drops trailing empty strings. Spaces are kept.
     */
    public List getHostList() {
        if (TextUtils.isEmpty(host_list)) {
            return new ArrayList();
        } else {
            String[] split = host_list.split(",");
            List asList = Arrays.asList(split);
            return asList;
        }
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing
     * ConferenceAbsenteesEntity instance.
     */
    public class SignedList {
        private String member_extension;
        private String email;
        /**
         * is_schedule and signed are plain ints that read 0 when never set.
         */
        private int is_schedule;
        private int signed;
        private String real_exten;
        private String fullName;
        /**
         * Typed as Object and returned as it is, so callers must check its runtime type before
         * using it.
         */
        private Object accountInfo;
        private long time;
        private String section;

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
            return "SignedList{" +
                    "member_extension='" + member_extension + '\'' +
                    ", email='" + email + '\'' +
                    ", is_schedule=" + is_schedule +
                    ", signed=" + signed +
                    ", real_exten='" + real_exten + '\'' +
                    ", fullName='" + fullName + '\'' +
                    ", accountInfo=" + accountInfo +
                    ", time=" + time +
                    ", section='" + section + '\'' +
                    '}';
        }
    }
}
