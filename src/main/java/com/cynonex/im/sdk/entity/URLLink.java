/*
 * Describes a link with url, icon URL, title and description plus an int status, where
 * isSuccessful holds only for status 1. The four strings are read back null-safe as empty strings,
 * while equals, hashCode and toString work on the raw fields. status is transient, so Java
 * serialization leaves it out.
 */
package com.cynonex.im.sdk.entity;

import java.io.Serializable;
import java.util.Objects;

public class URLLink implements Serializable {

    private String url;
    private String iconUrl;
    private String title;
    private String description;
    /**
     * After deserialization this field reads 0, so isSuccessful returns false, and the copy equals
     * its source only if the source's status was also 0.
     */
    private transient int status;

    /**
     * Starts every string at "" rather than null, which matters for equals.
     */
    public URLLink() {
        this.url = "";
        this.iconUrl = "";
        this.title = "";
        this.description = "";
        this.status = 0;
    }


    public URLLink(String url, int status) {
        this.iconUrl = "";
        this.title = "";
        this.description = "";
        // A null url is stored as null; getUrl still returns "", but equals treats it as different
        // from a URLLink whose url is "".
        this.url = url;
        this.status = status;
    }

    /**
     * Any argument may be null; equals compares these fields null-safely.
     */
    public URLLink(String url, String title, String iconUrl, String description, int status) {
        this.url = url;
        this.title = title;
        this.iconUrl = iconUrl;
        this.description = description;
        this.status = status;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl == null ? "" : iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSuccessful() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        URLLink urlLink = (URLLink) o;
        // Compares raw fields, not the null-safe getters, treating null fields as equal only to
        // null.
        return status == urlLink.status && Objects.equals(url, urlLink.url) && Objects.equals(iconUrl, urlLink.iconUrl)
                && Objects.equals(title, urlLink.title) && Objects.equals(description, urlLink.description);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal links hash alike: new URLLink() and new
        // URLLink("", 0) are equal and share a hash.
        return Objects.hash(url, iconUrl, title, description, status);
    }

    @Override
    public String toString() {
        return "URLLink{" +
                "url='" + url + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", status=" + status +
                '}';
    }
}
