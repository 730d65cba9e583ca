/*
 * Holds app version data for Android: latest and earliest versions, an upgrade flag, URLs and two
 * lists of text lines. Every getter returns a non-null value, "" for strings and an empty list for
 * lists. android_release_url, content and updatedcontent have getters but no setters, so code can
 * only read them. toString leaves out android_release_url and both lists.
 */
package com.cynonex.wave.ucm.bean.json;

import java.util.ArrayList;
import java.util.List;

public class VersionInfo {
    private String android_latest;
    private String android_release_en;
    private String android_earliest;
    private String force_upgrade;
    private String android_url;
    private String api_version;
    private String android_release_url;
    /**
     * What the latest version brings, one line an entry; updatedcontent is the shorter list for
     * users who are one patch behind.
     */
    private List<String> content;
    private List<String> updatedcontent;


    /**
     * Leaves every field null; the getters supply the empty defaults.
     */
    public VersionInfo() {
    }

    public String getAndroid_latest() {
        return android_latest == null ? "" : android_latest;
    }

    public void setAndroid_latest(String android_latest) {
        this.android_latest = android_latest;
    }

    public String getAndroid_earliest() {
        return android_earliest == null ? "" : android_earliest;
    }

    public void setAndroid_earliest(String android_earliest) {
        this.android_earliest = android_earliest;
    }

    public String getForce_upgrade() {
        return force_upgrade == null ? "" : force_upgrade;
    }

    public void setForce_upgrade(String force_upgrade) {
        this.force_upgrade = force_upgrade;
    }

    public String getAndroid_url() {
        return android_url == null ? "" : android_url;
    }

    public void setAndroid_url(String android_url) {
        this.android_url = android_url;
    }

    public String getAndroid_release_en() {
        return android_release_en == null ? "" : android_release_en;
    }

    public void setAndroid_release_en(String android_release_en) {
        this.android_release_en = android_release_en;
    }

    public String getApi_version() {
        return api_version == null ? "" : api_version;
    }

    public void setApi_version(String api_version) {
        this.api_version = api_version;
    }

    public String getAndroid_release_url() {
        return android_release_url == null ? "" : android_release_url;
    }

    /**
     * Never null: absent lists read as empty.
     */
    public List<String> getContent() {
        return content == null ? new ArrayList<>() : content;
    }

    /**
     * As with getContent, returns a new empty list on each call when the field is absent, and
     * changes made to that list are not kept.
     */
    public List<String> getUpdatedcontent() {
        return updatedcontent == null ? new ArrayList<>() : updatedcontent;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "android_latest='" + android_latest + '\'' +
                ", android_earliest='" + android_earliest + '\'' +
                ", force_upgrade='" + force_upgrade + '\'' +
                ", android_url='" + android_url + '\'' +
                ", android_release_en='" + android_release_en + '\'' +
                ", api_version='" + api_version + '\'' +
                '}';
    }
}
