/*
 * Holds an action, a type and an untyped key-value event map, each read back null-safe: the
 * Strings become "" and a null map becomes a fresh empty HashMap.
 */
package com.cynonex.im.sdk.entity;

import java.util.HashMap;
import java.util.Map;

public class UcmEvent {

    private String action;
    private String type;
    private Map<String, Object> event;

    public String getAction() {
        return action == null ? "" : action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, Object> getEvent() {
        // The fresh map is not stored, so entries put into it while the field is unset are lost.
        return event == null ? new HashMap<>() : event;
    }

    public void setEvent(Map<String, Object> event) {
        this.event = event;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "UcmEvent{" +
                "action='" + action + '\'' +
                ", event=" + event +
                ", type='" + type + '\'' +
                '}';
    }
}
