/*
 * Holds a list of conference entries, each with identifying strings and two lists of time records:
 * per-booking time slots and full-time blocks. The nested classes are plain holders whose getters
 * return fields as stored, so unset strings and lists come back null and unset long times come
 * back 0. Nothing here converts between the string times and the long times, so whoever builds
 * these objects must fill both forms.
 */
package com.cynonex.wave.ucm.ui.schedule.entity;

import java.util.List;

public class ConferenceDayTime {

    /**
     * Null until set; callers iterating it must check for null, since the getter does not
     * substitute an empty list.
     */
    private List<ConfTimeListBean> conf_time_list;

    public List<ConfTimeListBean> getConf_time_list() {
        return conf_time_list;
    }

    public void setConf_time_list(List<ConfTimeListBean> conf_time_list) {
        this.conf_time_list = conf_time_list;
    }

    /**
     * One conference in the list; every scalar field is a String, even attend_count, and none is
     * parsed or checked here.
     */
    public static class ConfTimeListBean {

        private String conf_number;
        private String conf_type;
        private String attend_count;
        private String conf_status;
        private String inuse_type;
        /**
         * Both lists are handed out by reference through their getters, so changes a caller makes
         * to a returned list change this bean.
         */
        private List<TimeBean> time;
        private List<FullTimeBean> full_time;

        public String getConf_number() {
            return conf_number;
        }

        public void setConf_number(String conf_number) {
            this.conf_number = conf_number;
        }

        public String getConf_type() {
            return conf_type;
        }

        public void setConf_type(String conf_type) {
            this.conf_type = conf_type;
        }

        public String getAttend_count() {
            return attend_count;
        }

        public void setAttend_count(String attend_count) {
            this.attend_count = attend_count;
        }

        public String getConf_status() {
            return conf_status;
        }

        public void setConf_status(String conf_status) {
            this.conf_status = conf_status;
        }

        public String getInuse_type() {
            return inuse_type;
        }

        public void setInuse_type(String inuse_type) {
            this.inuse_type = inuse_type;
        }

        public List<TimeBean> getTime() {
            return time;
        }

        public void setTime(List<TimeBean> time) {
            this.time = time;
        }

        public List<FullTimeBean> getFull_time() {
            return full_time;
        }

        public void setFull_time(List<FullTimeBean> full_time) {
            this.full_time = full_time;
        }

        /**
         * A single timed entry: members_num is a String, start_time and end_time are longs
         * defaulting to 0, and the utc_ strings are stored separately from those longs.
         */
        public static class TimeBean {
            private String utc_end_time;
            private String members_num;
            private String reservation_id;
            private String utc_start_time;
            /**
             * Independent of utc_start_time; setting one does not update the other, and the same
             * holds for end_time and utc_end_time.
             */
            private long start_time;
            private long end_time;
            private String creator;
            private String creator_email;
            private String cycle;

            public String getUtc_end_time() {
                return utc_end_time;
            }

            public void setUtc_end_time(String utc_end_time) {
                this.utc_end_time = utc_end_time;
            }

            public String getMembers_num() {
                return members_num;
            }

            public void setMembers_num(String members_num) {
                this.members_num = members_num;
            }

            public String getReservation_id() {
                return reservation_id;
            }

            public void setReservation_id(String reservation_id) {
                this.reservation_id = reservation_id;
            }

            public String getUtc_start_time() {
                return utc_start_time;
            }

            public void setUtc_start_time(String utc_start_time) {
                this.utc_start_time = utc_start_time;
            }

            public long getStart_time() {
                return start_time;
            }

            public void setStart_time(long start_time) {
                this.start_time = start_time;
            }

            public long getEnd_time() {
                return end_time;
            }

            public void setEnd_time(long end_time) {
                this.end_time = end_time;
            }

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

            public String getCycle() {
                return cycle;
            }

            public void setCycle(String cycle) {
                this.cycle = cycle;
            }

            /**
             * Quotes every String field and leaves the two longs bare, so an unset String prints
             * as 'null' inside quotes.
             */
            @Override
            public String toString() {
                return "TimeBean{" +
                        "utc_end_time='" + utc_end_time + '\'' +
                        ", members_num='" + members_num + '\'' +
                        ", reservation_id='" + reservation_id + '\'' +
                        ", utc_start_time='" + utc_start_time + '\'' +
                        ", start_time=" + start_time +
                        ", end_time=" + end_time +
                        ", creator='" + creator + '\'' +
                        ", creator_email='" + creator_email + '\'' +
                        ", cycle='" + cycle + '\'' +
                        '}';
            }
        }

        /**
         * A block with its own string bounds and long bounds; as in TimeBean, the two forms sit
         * side by side with no link between them.
         */
        public static class FullTimeBean {

            private String full_time_block_start;
            private String full_time_block_end;
            private long start_time;
            private long end_time;

            public String getFull_time_block_start() {
                return full_time_block_start;
            }

            public void setFull_time_block_start(String full_time_block_start) {
                this.full_time_block_start = full_time_block_start;
            }

            public String getFull_time_block_end() {
                return full_time_block_end;
            }

            public void setFull_time_block_end(String full_time_block_end) {
                this.full_time_block_end = full_time_block_end;
            }

            public long getStart_time() {
                return start_time;
            }

            public void setStart_time(long start_time) {
                this.start_time = start_time;
            }

            public long getEnd_time() {
                return end_time;
            }

            public void setEnd_time(long end_time) {
                this.end_time = end_time;
            }
        }
    }
}
