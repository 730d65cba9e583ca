/*
 * Holds the reply to a scheduling request: whether approval is needed, the new conference number,
 * the reservation id and, in OccupyInfo, details of a booking that already holds the slot. Getters
 * turn null strings into empty ones, except getNeed_apply. Each toString prints the raw fields,
 * including the nested OccupyInfo.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

public class ScheduleResult {

    private String need_apply ;
    private String new_conf_num;
    private String reservation_id;
    private OccupyInfo occupy_info;
    /**
     * Returns the field as stored, so it may be null, unlike the other string getters here.
     */
    public String getNeed_apply() {
        return need_apply;
    }

    public void setNeed_apply(String need_apply) {
        this.need_apply = need_apply;
    }

    public String getNew_conf_num() {
        return new_conf_num == null ? "" : new_conf_num;
    }

    public void setNew_conf_num(String new_conf_num) {
        this.new_conf_num = new_conf_num;
    }

    public String getReservation_id() {
        return reservation_id == null ? "" : reservation_id;
    }

    public void setReservation_id(String reservation_id) {
        this.reservation_id = reservation_id;
    }

    /**
     * Null until set, since the field has no default; callers must check before reading its
     * fields.
     */
    public OccupyInfo getOccupy_info() {
        return occupy_info;
    }

    public void setOccupy_info(OccupyInfo occupy_info) {
        this.occupy_info = occupy_info;
    }

    /**
     * Uses the raw fields, so unset values print as null. occupy_info prints through
     * OccupyInfo.toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "ScheduleResult{" +
                "need_apply='" + need_apply + '\'' +
                ", new_conf_num='" + new_conf_num + '\'' +
                ", reservation_id='" + reservation_id + '\'' +
                ", occupy_info=" + occupy_info +
                '}';
    }

    /**
     * A booking that holds the requested slot: its number, reservation id, UTC start and end time
     * as strings, subject and creator. Every getter returns "" for a null field.
     */
    public static class OccupyInfo{
        private String conf_number;
        private String reservation_id;
        private String utc_start_time;
        private String utc_end_time;
        private String subject;
        private String creator;
        private String creator_email;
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

        public String getUtc_start_time() {
            return utc_start_time == null ? "" : utc_start_time;
        }

        public void setUtc_start_time(String utc_start_time) {
            this.utc_start_time = utc_start_time;
        }

        public String getUtc_end_time() {
            return utc_end_time == null ? "" : utc_end_time;
        }

        public void setUtc_end_time(String utc_end_time) {
            this.utc_end_time = utc_end_time;
        }

        public String getSubject() {
            return subject == null ? "" : subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getCreator() {
            return creator == null ? "" : creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getCreator_email() {
            return creator_email == null ? "" : creator_email;
        }

        public void setCreator_email(String creator_email) {
            this.creator_email = creator_email;
        }

        /**
         * Uses the raw fields again, so a missing field prints as null here even though its getter
         * would return "".
         */
        @Override
        public String toString() {
            return "OccupyInfo{" +
                    "conf_number='" + conf_number + '\'' +
                    ", reservation_id='" + reservation_id + '\'' +
                    ", utc_start_time='" + utc_start_time + '\'' +
                    ", utc_end_time='" + utc_end_time + '\'' +
                    ", subject='" + subject + '\'' +
                    ", creator='" + creator + '\'' +
                    ", creator_email='" + creator_email + '\'' +
                    '}';
        }
    }
}
