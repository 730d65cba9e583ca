/*
 * Serializable, mutable holder of seven fields, with a getter and setter for each, no constructor
 * besides the default and no validation.
 */
package com.cynonex.im.sdk.entity;

import java.io.Serializable;

/**
 * Broadcast/notice message body sent by a plugin or the system.
 */
public class BroadcastAssistantEntity implements Serializable {
    /**
     * No serialVersionUID is declared, so the runtime computes one from the class shape, and
     * changing any field makes earlier serialized copies unreadable.
     */
    private String body;
    private String from;
    /**
     * Kept as an opaque String; nothing here parses it.
     */
    private String pluginData;
    private String pluginId;
    private String target;
    private String title;
    /**
     * A bare int code that reads 0 when unset, with no values enforced.
     */
    private int type;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPluginData() {
        return pluginData;
    }

    public void setPluginData(String pluginData) {
        this.pluginData = pluginData;
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
