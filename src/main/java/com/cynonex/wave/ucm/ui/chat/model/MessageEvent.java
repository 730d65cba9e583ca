package com.cynonex.wave.ucm.ui.chat.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One event on MessageBus: the action names it, obj carries its data and extra any details, such
 * as "from", the screen it came from.
 */
public class MessageEvent {

    private final String action;

    private Object obj;

    private final Map<String, Object> extra = new HashMap<>();

    public MessageEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MessageEvent{action='" + action + "', obj=" + obj + ", extra=" + extra + '}';
    }
}
