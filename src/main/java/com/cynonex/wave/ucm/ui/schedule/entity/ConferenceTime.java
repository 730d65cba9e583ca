/*
 * Holds a list of conference time records, each a plain bean with two long times, two time-block
 * strings, a type, a reservation id and creator details. Getters for the block strings, type and
 * reservation id turn null into an empty string, while creator, creator_email and the list itself
 * come back as stored.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import java.util.List;

public class ConferenceTime {

    /**
     * Null until set; the getter does not replace a missing list with an empty one.
     */
    private List<ConfTimeBean> conf_time_list;

    public List<ConfTimeBean> getConf_time_list() {
        return conf_time_list;
    }

    public void setConf_time_list(List<ConfTimeBean> conf_time_list) {
        this.conf_time_list = conf_time_list;
    }

    public static class ConfTimeBean{

        /**
         * Default to 0 when never set, and are kept apart from the time_block strings.
         */
        private long conf_start_time;
        private long conf_end_time;
        private String time_block_end;
        private String time_block_start;
        private String type;
        private String reservation_id;
        private String creator;
        private String creator_email;

        public String getTime_block_end() {
            return (null == time_block_end ? "" : time_block_end);
        }

        public void setTime_block_end(String time_block_end) {
            this.time_block_end = time_block_end;
        }

        public String getTime_block_start() {
            return (null == time_block_start ? "" : time_block_start);
        }

        public void setTime_block_start(String time_block_start) {
            this.time_block_start = time_block_start;
        }

        public String getType() {
            return (null == type ? "" : type);
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getConf_start_time() {
            return conf_start_time;
        }

        public void setConf_start_time(long conf_start_time) {
            this.conf_start_time = conf_start_time;
        }

        public long getConf_end_time() {
            return conf_end_time;
        }

        public void setConf_end_time(long conf_end_time) {
            this.conf_end_time = conf_end_time;
        }

        public String getReservation_id() {
            return null == reservation_id ? "":reservation_id;
        }

        public void setReservation_id(String reservation_id) {
            this.reservation_id = reservation_id;
        }

        /**
         * Returns null when unset, unlike the null-to-empty getters above it.
         */
        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getCreator_email() {
            return creator_email;
        }

        public void setCreator_email(String creator_email) {
            this.creator_email = creator_email;
        }

        /**
         * Prints the raw fields, so unset values appear as the text null rather than as the empty
         * strings the getters return.
         */
        @Override
        public String toString() {
            return "ConfTimeBean{" +
                    "conf_start_time=" + conf_start_time +
                    ", conf_end_time=" + conf_end_time +
                    ", time_block_end='" + time_block_end + '\'' +
                    ", time_block_start='" + time_block_start + '\'' +
                    ", type='" + type + '\'' +
                    ", reservation_id='" + reservation_id + '\'' +
                    ", creator=" + creator +
                    "', creator_email=" + creator_email +
                    '}';
        }
    }
}
