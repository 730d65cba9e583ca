/*
 * Holds one page of a conference status listing: the conferences on that page plus total_item,
 * total_page and page counters, with a non-static Conference class for each entry. Only getters
 * and setters run. String getters on Conference map null to "", except getIs_random_conf, which
 * returns the stored value.
 */
package com.cynonex.wave.ucm.bean.json;

import java.util.List;

public class ListConfStatusEntity {

    /**
     * getConference returns this list as stored, so it is null until set and may also be empty.
     * Callers should check for null before iterating.
     */
    private List<Conference> conference;
    /**
     * Plain int counters; any that were never set read 0, and the class does not check them
     * against each other or against the list size.
     */
    private int total_item;
    private int total_page;

    public List<Conference> getConference() {
        return conference;
    }

    public void setConference(List<Conference> conference) {
        this.conference = conference;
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
     * Declared apart from the other counters but handled the same way; an unset page reads 0.
     */
    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Non-static inner class, so each Conference must be built through a ListConfStatusEntity
     * instance, e.g. list.new Conference().
     */
    public class Conference {

        private String extension;
        private int attend_count;
        private int admin_count;
        /**
         * Kept as a String rather than a boolean. The code gives its values no meaning, and
         * getIs_locked returns "" when it is unset.
         */
        private String is_locked;
        private String start_time;
        private String host;
        private int meet_type;
        private String is_random_conf;

        public String getExtension() {
            return extension == null ? "" : extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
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
            // Returns the field unchanged, so this getter can yield null where the other string
            // getters yield "".
            return is_random_conf;
        }

        public void setIs_random_conf(String is_random_conf) {
            this.is_random_conf = is_random_conf;
        }
    }
}
