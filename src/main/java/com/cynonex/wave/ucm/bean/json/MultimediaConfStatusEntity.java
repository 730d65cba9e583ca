/*
 * Holds the status of a conference: top-level string fields, a PrivilegeInfoBean of numeric values
 * and a PendingConfBean of pending_ strings. The string getters at both levels turn null into "".
 * The two nested objects, and every Integer value in PrivilegeInfoBean, are returned as stored and
 * may be null. So getPrivilege_info() and getPending_conf() need a null check before reading from
 * them, and each Integer needs one before it is unboxed.
 */
package com.cynonex.wave.ucm.bean.json;

public class MultimediaConfStatusEntity {
    private String schedule_id;
    private String subject;
    private String conf_inuse;
    private String pincode;
    private String admin_pincode;
    private String is_locked;
    private String is_random_conf;

    /**
     * Neither nested object has a default, so each stays null until its setter runs.
     */
    private PrivilegeInfoBean privilege_info;
    private PendingConfBean pending_conf;


    public String getSchedule_id() {
        return schedule_id == null ? "" : schedule_id;
    }

    public void setSchedule_id(String schedule_id) {
        this.schedule_id = schedule_id;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getConf_inuse() {
        return conf_inuse == null ? "" : conf_inuse;
    }

    public void setConf_inuse(String conf_inuse) {
        this.conf_inuse = conf_inuse;
    }

    public String getPincode() {
        return pincode == null ? "" : pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getAdmin_pincode() {
        return admin_pincode == null ? "" : admin_pincode;
    }

    public void setAdmin_pincode(String admin_pincode) {
        this.admin_pincode = admin_pincode;
    }

    public String getIs_locked() {
        return is_locked == null ? "" : is_locked;
    }

    public void setIs_locked(String is_locked) {
        this.is_locked = is_locked;
    }

    public String getIs_random_conf() {
        return is_random_conf == null ? "" : is_random_conf;
    }

    public void setIs_random_conf(String is_random_conf) {
        this.is_random_conf = is_random_conf;
    }

    /**
     * Returns the stored object as is, which is null when no pending_conf was set.
     */
    public PendingConfBean getPending_conf() {
        return pending_conf;
    }

    public void setPending_conf(PendingConfBean pending_conf) {
        this.pending_conf = pending_conf;
    }

    public PrivilegeInfoBean getPrivilege_info() {
        return privilege_info;
    }

    public void setPrivilege_info(PrivilegeInfoBean privilege_info) {
        this.privilege_info = privilege_info;
    }

    /**
     * A static nested class, so it can be created without an outer instance. Its fields are boxed
     * Integer, so an absent value stays null instead of becoming 0.
     */
    public static class PrivilegeInfoBean {

        private Integer start_time;
        /**
         * This is_locked is an Integer, while the outer is_locked is a String, so the two are read
         * and compared differently.
         */
        private Integer is_locked;
        private Integer admin_count;
        private Integer attend_count;
        private Integer conf_number;

        /**
         * Returns an Integer; assigning a null result to an int, as in int n =
         * bean.getStart_time() on an unset field, throws NullPointerException.
         */
        public Integer getStart_time() {
            return start_time;
        }

        public void setStart_time(Integer start_time) {
            this.start_time = start_time;
        }

        public Integer getIs_locked() {
            return is_locked;
        }

        public void setIs_locked(Integer is_locked) {
            this.is_locked = is_locked;
        }

        public Integer getAdmin_count() {
            return admin_count;
        }

        public void setAdmin_count(Integer admin_count) {
            this.admin_count = admin_count;
        }

        public Integer getAttend_count() {
            return attend_count;
        }

        public void setAttend_count(Integer attend_count) {
            this.attend_count = attend_count;
        }

        public Integer getConf_number() {
            return conf_number;
        }

        public void setConf_number(Integer conf_number) {
            this.conf_number = conf_number;
        }
    }

    /**
     * A static nested holder whose getters all map null to "", so an unset pending_ field reads as
     * an empty string.
     */
    public static class PendingConfBean {

        private String pending_start_time;
        private String pending_utc_start_time;
        private String pending_schedule_id;
        private String pending_subject;
        private String pending_pincode;
        private String pending_admin_pincode;
        private String pending_joinearly_enable;

        public String getPending_start_time() {
            return pending_start_time == null ? "" : pending_start_time;
        }

        public void setPending_start_time(String pending_start_time) {
            this.pending_start_time = pending_start_time;
        }

        public String getPending_utc_start_time() {
            return pending_utc_start_time == null ? "" : pending_utc_start_time;
        }

        public void setPending_utc_start_time(String pending_utc_start_time) {
            this.pending_utc_start_time = pending_utc_start_time;
        }

        public String getPending_schedule_id() {
            return pending_schedule_id == null ? "" : pending_schedule_id;
        }

        public void setPending_schedule_id(String pending_schedule_id) {
            this.pending_schedule_id = pending_schedule_id;
        }

        public String getPending_subject() {
            return pending_subject == null ? "" : pending_subject;
        }

        public void setPending_subject(String pending_subject) {
            this.pending_subject = pending_subject;
        }

        public String getPending_pincode() {
            return pending_pincode == null ? "" : pending_pincode;
        }

        public void setPending_pincode(String pending_pincode) {
            this.pending_pincode = pending_pincode;
        }

        public String getPending_admin_pincode() {
            return pending_admin_pincode == null ? "" : pending_admin_pincode;
        }

        public void setPending_admin_pincode(String pending_admin_pincode) {
            this.pending_admin_pincode = pending_admin_pincode;
        }

        public String getPending_joinearly_enable() {
            return pending_joinearly_enable == null ? "" : pending_joinearly_enable;
        }

        public void setPending_joinearly_enable(String pending_joinearly_enable) {
            this.pending_joinearly_enable = pending_joinearly_enable;
        }
    }

}
