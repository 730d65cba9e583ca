/*
 * Holds one input state update: action, type, session id, transaction id and whether input is
 * enabled. getAction and getType return "" for null, while toString prints the raw fields, so an
 * unset action appears there as null.
 */
package com.cynonex.im.sdk.entity;

public class InputEntity {

    private String  action;
    private String  type;
    private long    sessionId;
    private long    tid;
    private boolean enableInput;

    public String getAction() {
        return action == null?"":action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type == null?"":type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    /**
     * Stays false until setEnableInput(true) is called, since a boolean field starts false.
     */
    public boolean isEnableInput() {
        return enableInput;
    }

    public void setEnableInput(boolean enableInput) {
        this.enableInput = enableInput;
    }

    @Override
    public String toString() {
        return "InputEntity{" +
                "action='" + action + '\'' +
                ", type='" + type + '\'' +
                ", sessionId=" + sessionId +
                ", tid=" + tid +
                ", enableInput=" + enableInput +
                '}';
    }
}
