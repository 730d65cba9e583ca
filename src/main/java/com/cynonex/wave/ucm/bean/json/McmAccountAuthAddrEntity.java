/*
 * Holds one set of account authentication data as plain fields with getters and setters, plus a
 * nested PrivilegeInfo object carrying four integer values. Every String getter turns a null field
 * into "", so callers can compare or concatenate without null checks. time and the PrivilegeInfo
 * values are primitives that read 0 when never set. The privilege_info object itself has no
 * default and can be null.
 */
package com.cynonex.wave.ucm.bean.json;

public class McmAccountAuthAddrEntity {


    private String sign;
    /**
     * A primitive long, so an unset time reads as 0 and cannot be told apart from a real 0.
     */
    private long time;
    private String schedule_exist;
    private String schedule_start;
    private String leave_time;
    //account number
    private String account;
    private String is_locked;
    private String authenticate;
    private String secret;
    private String subject;

    private String extension;

    private String role;

    private String description;
    private String need_wait;

    /**
     * The String getters in this class share one rule: a null field comes back as "", so an empty
     * value and a missing one look the same to callers.
     */
    public String getSign() {
        return sign == null ? "" : sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getSchedule_exist() {
        return schedule_exist == null ? "" : schedule_exist;
    }

    public void setSchedule_exist(String schedule_exist) {
        this.schedule_exist = schedule_exist;
    }

    public String getIs_locked() {
        return is_locked == null ? "" : is_locked;
    }

    public void setIs_locked(String is_locked) {
        this.is_locked = is_locked;
    }

    public String getAccount() {
        return account == null ? "" : account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSecret() {
        return secret == null ? "" : secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getRole() {
        return role == null ? "" : role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLeave_time() {
        return leave_time == null ? "" : leave_time;
    }

    public void setLeave_time(String leave_time) {
        this.leave_time = leave_time;
    }

    public String getSchedule_start() {
        return schedule_start == null ? "" : schedule_start;
    }

    public void setSchedule_start(String schedule_start) {
        this.schedule_start = schedule_start;
    }

    public String getAuthenticate() {
        return authenticate == null ? "" : authenticate;
    }

    public void setAuthenticate(String authenticate) {
        this.authenticate = authenticate;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExtension() {
        return extension == null ? "" : extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getNeed_wait() {
        return need_wait == null ? "" : need_wait;
    }

    public void setNeed_wait(String need_wait) {
        this.need_wait = need_wait;
    }


    /**
     * The setter sits above its field, but declaration order does not matter in Java, so
     * privilege_info is an ordinary instance field like the rest.
     */
    public void setPrivilege_info(PrivilegeInfo privilege_info) {
        this.privilege_info = privilege_info;
    }

    private PrivilegeInfo privilege_info;

    /**
     * Returns the stored object as is, with no empty default, so this is null until the setter
     * runs.
     */
    public PrivilegeInfo getPrivilege_info() {
        return privilege_info;
    }

    /**
     * PrivilegeInfo is an inner, non-static class, so code that builds one directly needs an
     * enclosing instance, as in entity.new PrivilegeInfo(). Its four fields are primitive ints
     * that read 0 when not set.
     */
    public class PrivilegeInfo {

        private int conf_number;
        private int password;
        private int schedule_id;
        private int user;

        public void setConf_number(int conf_number) {
            this.conf_number = conf_number;
        }

        public int getConf_number() {
            return conf_number;
        }


        public void setPassword(int password) {
            this.password = password;
        }

        public int getPassword() {
            return password;
        }


        public void setSchedule_id(int schedule_id) {
            this.schedule_id = schedule_id;
        }

        public int getSchedule_id() {
            return schedule_id;
        }


        public void setUser(int user) {
            this.user = user;
        }

        public int getUser() {
            return user;
        }

    }
}
