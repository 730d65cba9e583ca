/*
 * Holds company branding data: a numeric logo id, three logo strings, an enterprise name and a
 * time string for each logo. Every String getter turns null into an empty string. getLogo_id
 * returns the Integer as it is, and toString prints all raw fields.
 */
package com.cynonex.wave.ucm.entity.json;

public class CompanyInfo {

    /**
     * A boxed Integer, so it may be null; assigning getLogo_id() to an int when it is null throws
     * NullPointerException.
     */
    private Integer logo_id;
    private String logo_favicon;
    private String logo_icon;
    private String logo_banner;
    private String enterprise_name;
    private String logo_icon_time;
    private String logo_favicon_time;
    private String logo_banner_time;

    public Integer getLogo_id() {
        return logo_id;
    }

    public void setLogo_id(Integer logo_id) {
        this.logo_id = logo_id;
    }

    public String getLogo_favicon() {
        return logo_favicon == null ? "" : logo_favicon;
    }

    public void setLogo_favicon(String logo_favicon) {
        this.logo_favicon = logo_favicon;
    }

    public String getLogo_icon() {
        return logo_icon == null ? "" : logo_icon;
    }

    public void setLogo_icon(String logo_icon) {
        this.logo_icon = logo_icon;
    }

    public String getLogo_banner() {
        return logo_banner == null ? "" : logo_banner;
    }

    public void setLogo_banner(String logo_banner) {
        this.logo_banner = logo_banner;
    }

    public String getEnterprise_name() {
        return enterprise_name == null ? "" : enterprise_name;
    }

    public void setEnterprise_name(String enterprise_name) {
        this.enterprise_name = enterprise_name;
    }

    public String getLogo_icon_time() {
        return logo_icon_time == null ? "" : logo_icon_time;
    }

    public void setLogo_icon_time(String logo_icon_time) {
        this.logo_icon_time = logo_icon_time;
    }

    public String getLogo_favicon_time() {
        return logo_favicon_time == null ? "" : logo_favicon_time;
    }

    public void setLogo_favicon_time(String logo_favicon_time) {
        this.logo_favicon_time = logo_favicon_time;
    }

    public String getLogo_banner_time() {
        return logo_banner_time == null ? "" : logo_banner_time;
    }

    public void setLogo_banner_time(String logo_banner_time) {
        this.logo_banner_time = logo_banner_time;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset value appears as "null" here even though its getter
        // returns "".
        return "CompanyInfo{" +
                "logo_id=" + logo_id +
                ", logo_favicon='" + logo_favicon + '\'' +
                ", logo_icon='" + logo_icon + '\'' +
                ", logo_banner='" + logo_banner + '\'' +
                ", enterprise_name='" + enterprise_name + '\'' +
                ", logo_icon_time='" + logo_icon_time + '\'' +
                ", logo_favicon_time='" + logo_favicon_time + '\'' +
                ", logo_banner_time='" + logo_banner_time + '\'' +
                '}';
    }
}
