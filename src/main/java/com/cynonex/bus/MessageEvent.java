package com.cynonex.bus;

/**
 * One posted event: the action that selects the subscribers and the object handed to them.
 * An unset action is "", which reaches subscribers declared without an action.
 */
class MessageEvent {
    private String action = "";
    private Object event;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action == null ? "" : action;
    }

    public Object getEvent() {
        return event;
    }

    public void setEvent(Object event) {
        this.event = event;
    }
}
