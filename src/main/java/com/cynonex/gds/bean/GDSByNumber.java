/*
 * Data holder grouping a list of members, one header record and one privilege record, with field
 * names kept in the snake_case form they stand in. Its three nested classes are inner rather than
 * static, so each instance belongs to an enclosing GDSByNumber. Only getGds_member substitutes a
 * default; the other getters return whatever was set, including null.
 */
package com.cynonex.gds.bean;

import java.util.ArrayList;
import java.util.List;

public class GDSByNumber {

    private List<GDSMember> gds_member;
    private Gds gds;
    private Privilege_info privilege_info;

    public void setGds_member(List<GDSMember> gds_member) {
        this.gds_member = gds_member;
    }

    public List<GDSMember> getGds_member() {
        // A null list yields a new empty ArrayList that is not stored. Items added to it are
        // therefore lost: getGds_member().add(m) on a fresh object still leaves gds_member null.
        return gds_member == null ? new ArrayList<GDSMember>() : gds_member;
    }

    public void setGds(Gds gds) {
        this.gds = gds;
    }

    public Gds getGds() {
        return gds;
    }

    public void setPrivilege_info(Privilege_info privilege_info) {
        this.privilege_info = privilege_info;
    }

    public Privilege_info getPrivilege_info() {
        return privilege_info;
    }

    /**
     * One member entry whose id, name and secret strings are stored and returned exactly as given.
     */
    public class GDSMember {
        private String member_id;

        private String member_name;

        private String secret;

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public String getMember_id() {
            return member_id;
        }

        public void setMember_name(String member_name) {
            this.member_name = member_name;
        }

        public String getMember_name() {
            return member_name;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public String getSecret() {
            return secret;
        }

    }

    /**
     * Header record. add_time is kept as a String here, unlike the long addTime in GdsData.
     */
    public class Gds {
        private String extension;

        private String gds_name;

        private String gds_number;

        private String gds_id;

        private String add_time;

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }

        public void setGds_name(String gds_name) {
            this.gds_name = gds_name;
        }

        public String getGds_name() {
            return gds_name;
        }

        public void setGds_number(String gds_number) {
            this.gds_number = gds_number;
        }

        public String getGds_number() {
            return gds_number;
        }

        public void setGds_id(String gds_id) {
            this.gds_id = gds_id;
        }

        public String getGds_id() {
            return gds_id;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }

        public String getAdd_time() {
            return add_time;
        }

    }


    /**
     * Carries gds_number as an int, whereas Gds stores its gds_number as a String.
     */
    public class Privilege_info {
        private int gds_number;

        public void setGds_number(int gds_number) {
            this.gds_number = gds_number;
        }

        public int getGds_number() {
            return gds_number;
        }
    }

}
