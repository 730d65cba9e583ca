/*
 * Holds one grouped record made of a header (Gds), its member list (GDSMember) and a privilege
 * block (Privilege_info), each reached through plain getters and setters. The three inner classes
 * are non-static, so each of their instances belongs to an enclosing GDSByNumber object and is
 * created through one. The only logic is in getGds_member, which gives back an empty list when no
 * members were set.
 */
package com.cynonex.wave.ucm.ui.setting.gds.bean;

import java.util.ArrayList;
import java.util.List;

public class GDSByNumber {


    private Gds gds;
    private List<GDSMember> gds_member;
    private Privilege_info privilege_info;

    public void setGds_member(List<GDSMember> gds_member) {
        this.gds_member = gds_member;
    }

    /**
     * Returns a fresh empty ArrayList when the field is null, so callers can iterate without a
     * null check. Items added to that fresh list are lost, because it is never stored back into
     * gds_member, so attach members with setGds_member instead.
     */
    public List<GDSMember> getGds_member() {
        return gds_member == null ? new ArrayList<>() : gds_member;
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
     * Header of the group: identifiers, display name, extension and add time, all kept as strings
     * exactly as set.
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
     * Holds gds_number as an int, unlike the String gds_number in Gds, so moving a value between
     * the two needs a conversion.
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
