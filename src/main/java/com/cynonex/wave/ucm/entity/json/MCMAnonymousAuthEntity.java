/*
 * Holds the data of an anonymous authentication result. Its string fields have getters that map
 * null to "", while timeout and time are primitives that read 0 when not set.
 */
package com.cynonex.wave.ucm.entity.json;

public class MCMAnonymousAuthEntity {

    private String is_locked;
    private String role;
    private String extension;
    private String secret;
    /**
     * timeout is an int and time is a long, so neither can be null; a missing value and a real 0
     * look the same.
     */
    private int timeout;
    private String subject;
    private String sign;
    private long time;

    public String getIs_locked() {
        return is_locked == null ? "" : is_locked;
    }

    public void setIs_locked(String is_locked) {
        this.is_locked = is_locked;
    }

    public String getRole() {
        return role == null ? "" : role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getExtension() {
        return extension == null ? "" : extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getSecret() {
        return secret == null ? "" : secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getSubject() {
        return subject == null ? "" : subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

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
}
