/*
 * Holds an anonymous-auth reply for a conference: a sign value, an extension, a time, a lock flag,
 * a schedule state, a timeout, a role, a subject and a secret. The string getters turn null into
 * "", and isEnd is the one method that reads schedule_start.
 */
package com.cynonex.wave.ucm.bean.json;

public class MCMAnonymousAuthEntity{

    private String sign;
    private String extension;
    /**
     * A long, unlike the int timeout; both read 0 when unset, and the code fixes no unit for
     * either.
     */
    private long time;
    private String is_locked;
    /**
     * Has no getter or setter; only isEnd reads it.
     */
    private String schedule_start;
    private int timeout;
    private String role;
    private String subject;
    private String secret;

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

    public boolean isEnd() {
        // Calling equals on the literal keeps this null-safe: an unset schedule_start returns
        // false rather than throwing, and only the exact lowercase text "end" returns true.
        return "end".equals(schedule_start);
    }
}
