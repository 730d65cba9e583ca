/*
 * Holds three strings: a description, a URL and a title. It implements Serializable so instances
 * can go through Java serialization. Each getter returns "" in place of null, while toString shows
 * the raw values, null included.
 */
package com.cynonex.im.sdk.entity;

import java.io.Serializable;

public class LivechatConfEntity implements Serializable {
    private String description;
    private String confUrl;
    private String title;

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConfUrl() {
        return confUrl == null ? "" : confUrl;
    }

    public void setConfUrl(String confUrl) {
        this.confUrl = confUrl;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "LivechatConfEntity{" +
                "description='" + description + '\'' +
                ", confUrl='" + confUrl + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
