/*
 * Holds one page of a multimedia conference status listing: the conferences on that page together
 * with total_item, total_page and page counters. Each entry is a non-static MultimediaConf keyed
 * by conf_number rather than extension. Only accessors run. Its string getters map null to "",
 * with getIs_random_conf the one exception, returning the raw value.
 */
package com.cynonex.wave.ucm.bean.json;

import java.util.List;

public class ListMultimediaConfStatusEntity {

    /**
     * Null until set, and getMultimedia_conf does not replace it, so callers should check for null
     * and for an empty list before iterating.
     */
    private List<MultimediaConf> multimedia_conf;

    /**
     * Unset counters read 0. The class does not check them against each other or against the list
     * length.
     */
    private int total_item;

    private int total_page;

    public List<MultimediaConf> getMultimedia_conf() {
        return multimedia_conf;
    }

    public void setMultimedia_conf(List<MultimediaConf> multimedia_conf) {
        this.multimedia_conf = multimedia_conf;
    }

    public int getTotal_item() {
        return total_item;
    }

    public void setTotal_item(int total_item) {
        this.total_item = total_item;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    /**
     * Declared after the accessors above but handled like the other counters; an unset page reads
     * 0.
     */
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing ListMultimediaConfStatusEntity,
     * e.g. list.new MultimediaConf().
     */
    public class MultimediaConf {

        private String conf_number;
        private int attend_count;
        private int admin_count;
        /**
         * String flag with no meaning given by this code; getIs_locked returns "" when it was
         * never set.
         */
        private String is_locked;
        private String start_time;
        private String host;
        private int meet_type;
        private String is_random_conf;

        public String getConf_number() {
            return conf_number == null ? "" : conf_number;
        }

        public void setConf_number(String conf_number) {
            this.conf_number = conf_number;
        }

        public int getAttend_count() {
            return attend_count;
        }

        public void setAttend_count(int attend_count) {
            this.attend_count = attend_count;
        }

        public int getAdmin_count() {
            return admin_count;
        }

        public void setAdmin_count(int admin_count) {
            this.admin_count = admin_count;
        }

        public String getIs_locked() {
            return is_locked == null ? "" : is_locked;
        }

        public void setIs_locked(String is_locked) {
            this.is_locked = is_locked;
        }

        public String getStart_time() {
            return start_time == null ? "" : start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getHost() {
            return host == null ? "" : host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getMeet_type() {
            return meet_type;
        }

        public void setMeet_type(int meet_type) {
            this.meet_type = meet_type;
        }

        public String getIs_random_conf() {
            // Returns the stored value, so this getter can yield null where its neighbours yield
            // "".
            return is_random_conf;
        }

        public void setIs_random_conf(String is_random_conf) {
            this.is_random_conf = is_random_conf;
        }
    }
}
