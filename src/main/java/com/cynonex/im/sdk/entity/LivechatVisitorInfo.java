/*
 * Holds a visitor record: action and type, error code, transaction id, session id, receiver id,
 * user id and name, and contact details such as full name, email and phone. String getters return
 * "" for null. errorCode and tid each have two setters, one boxed and one primitive, and both
 * write the same primitive field. Their getters return boxed values.
 */
package com.cynonex.im.sdk.entity;

public class LivechatVisitorInfo {
    private String  action;
    private String  email;
    private int errorCode;
    private String  fullName;
    private String  liveChatName;
    private long  liveChatReceiver;
    private String  phoneNumber;
    private long  sessionId;
    private long  tid;
    private String  type;
    private long  userId;
    private String  userName;

    public String getAction() {
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Boxes the int field, so the result is never null; an unset code reads as 0.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Precondition: the argument must not be null, because unboxing a null Integer into the int
     * field throws NullPointerException.
     */
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getFullName() {
        return fullName == null ? "" : fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLiveChatName() {
        return liveChatName == null ? "" : liveChatName;
    }

    public void setLiveChatName(String liveChatName) {
        this.liveChatName = liveChatName;
    }

    public String getPhoneNumber() {
        return phoneNumber == null ? "" : phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the long field boxed, so the result is never null and reads 0 until set.
     */
    public Long getTid() {
        return tid;
    }

    /**
     * The same unboxing rule applies, so a null argument throws NullPointerException. Java picks
     * this overload for a Long argument and the long overload for a primitive.
     */
    public void setTid(Long tid) {
        this.tid = tid;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Chosen for an int argument such as setErrorCode(5); an Integer argument goes to the boxed
     * overload above, and both store into the same field.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getLiveChatReceiver() {
        return liveChatReceiver;
    }

    public void setLiveChatReceiver(long liveChatReceiver) {
        this.liveChatReceiver = liveChatReceiver;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints raw fields, so a null String shows as null rather than the "" the getters return.
        return "LivechatVisitorInfo{" +
                "action='" + action + '\'' +
                ", email='" + email + '\'' +
                ", errorCode=" + errorCode +
                ", fullName='" + fullName + '\'' +
                ", liveChatName='" + liveChatName + '\'' +
                ", liveChatReceiver=" + liveChatReceiver +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", sessionId=" + sessionId +
                ", tid=" + tid +
                ", type='" + type + '\'' +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                '}';
    }
}
