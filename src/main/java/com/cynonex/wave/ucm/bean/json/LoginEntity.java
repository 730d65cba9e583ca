/*
 * Holds the result of a login as plain data: TCP and TLS addresses and ports for both IP versions,
 * session values such as cookie, authid and secret, user names, device and version strings, a
 * WavePrivilege object and a nested CloudImInfo. Most string getters map null to "" so callers
 * need no null checks, while getSupportDuplicateLogin maps null to "0". getCloud_im_info creates
 * its object on the first call, so reading it never yields null but does change the entity.
 * setUcm_mac is the one setter that returns the entity for chaining, and zone_version and
 * support_duplicate_login have getters only.
 */
package com.cynonex.wave.ucm.bean.json;

import com.cynonex.wave.ucm.bean.permission.WavePrivilege;

public class LoginEntity {

    private String login_ip;
    private String tcp_addr;
    private String tls_addr;
    private String cookie;
    private String authid;
    /**
     * Stored and returned as given; a null secret comes back as "", which callers cannot tell
     * apart from an empty one.
     */
    private String secret;
    private String extension;
    private String fullname;
    /**
     * Ports are kept as strings, so nothing here checks that they are numeric or in range.
     */
    private String tcp_port;
    private String tcp6_port;
    private String tls_port;
    private String tls6_port;
    private String sense;
    /**
     * May stay null until getCloud_im_info is called. toString reads the field directly, so it
     * prints null before that first call and the nested text after it.
     */
    private CloudImInfo cloud_im_info;
    private String first_name;
    private String last_name;
    private String ucm_mac;
    private String api_version;
    /**
     * No default is applied: getWave_html_privilege returns whatever was stored, including null.
     */
    private WavePrivilege wave_html_privilege;
    private String ucm_version;
    private String cpu_flow_control; //对每个CPU限制一定流量
    /**
     * The class has getZone_version but no setter, so none of its methods write this field; the
     * getter reads "" while it is null.
     */
    private String zone_version;
    private String is_A_series;
    private String support_video;
    private String session_name;
    /**
     * Starts at "0", so a fresh entity reports the unsupported value until something else writes
     * the field.
     */
    private String support_duplicate_login = "0"; //0 表示不支持，1表示支持

    public void setCloud_im_info(CloudImInfo cloud_im_info) {
        this.cloud_im_info = cloud_im_info;
    }

    public CloudImInfo getCloud_im_info() {
        // Lazy creation: the first read stores a fresh CloudImInfo. Later reads return that same
        // object, so changes made through it stay inside this entity.
        if (cloud_im_info == null) {
            cloud_im_info = new CloudImInfo();
        }
        return cloud_im_info;
    }

    /**
     * Static nested class, so it can be built without a LoginEntity, which is how the lazy getter
     * creates it with new CloudImInfo().
     */
    public static class CloudImInfo {

        private String cloud_im_enabled;
        private String cloud_im_address;
        private String cloud_im_prefix;
        /**
         * Plain int that reads 0 when never set; this code defines no named states.
         */
        private int cloud_im_state;

        public long getCloud_im_enterprise_id() {
            return cloud_im_enterprise_id;
        }

        public void setCloud_im_enterprise_id(long cloud_im_enterprise_id) {
            this.cloud_im_enterprise_id = cloud_im_enterprise_id;
        }

        public long getCloud_im_device_id() {
            return cloud_im_device_id;
        }

        public void setCloud_im_device_id(long cloud_im_device_id) {
            this.cloud_im_device_id = cloud_im_device_id;
        }

        public void setCloud_im_https_address(String cloud_im_https_address) {
            this.cloud_im_https_address = cloud_im_https_address;
        }

        /**
         * The two ids are longs and read 0 when unset. They are declared below the methods that
         * use them, which Java allows for fields.
         */
        private long cloud_im_enterprise_id;
        private long cloud_im_device_id;
        private String cloud_im_https_address;
        private String area;
        private String cloud_im;

        public String getCloud_im_enabled() {
            return cloud_im_enabled == null ? "" : cloud_im_enabled;
        }

        public void setCloud_im_enabled(String cloud_im_enabled) {
            this.cloud_im_enabled = cloud_im_enabled;
        }

        public String getCloud_im_address() {
            return cloud_im_address == null ? "" : cloud_im_address;
        }

        public void setCloud_im_address(String cloud_im_address) {
            this.cloud_im_address = cloud_im_address;
        }

        public String getCloud_im_prefix() {
            return cloud_im_prefix == null ? "" : cloud_im_prefix;
        }

        public void setCloud_im_prefix(String cloud_im_prefix) {
            this.cloud_im_prefix = cloud_im_prefix;
        }

        public int getCloud_im_state() {
            return cloud_im_state;
        }

        public void setCloud_im_state(int cloud_im_state) {
            this.cloud_im_state = cloud_im_state;
        }

        public String getCloud_im_https_address() {
            // Returns the field unchanged, so unlike most string getters in this class it can
            // return null.
            return cloud_im_https_address;
        }

        public String getArea() {
            return area == null ? "" : area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getCloud_im() {
            return cloud_im == null ? "" : cloud_im;
        }

        public void setCloud_im(String cloud_im) {
            this.cloud_im = cloud_im;
        }

        @Override
        public String toString() {
            // Prints the raw fields, so unset strings show as null rather than the "" their
            // getters give.
            return "CloudImInfo{" +
                    "cloud_im_enabled='" + cloud_im_enabled + '\'' +
                    ", cloud_im_address='" + cloud_im_address + '\'' +
                    ", cloud_im_prefix='" + cloud_im_prefix + '\'' +
                    ", cloud_im_state=" + cloud_im_state +
                    ", cloud_im_enterprise_id=" + cloud_im_enterprise_id +
                    ", cloud_im_device_id=" + cloud_im_device_id +
                    ", cloud_im_https_address='" + cloud_im_https_address + '\'' +
                    ", area='" + area + '\'' +
                    ", cloud_im='" + cloud_im + '\'' +
                    '}';
        }
    }

    public String getLogin_ip() {
        return login_ip == null ? "" : login_ip;
    }

    public void setLogin_ip(String login_ip) {
        this.login_ip = login_ip;
    }

    public String getTcp_addr() {
        return tcp_addr == null ? "" : tcp_addr;
    }

    public void setTcp_addr(String tcp_addr) {
        this.tcp_addr = tcp_addr;
    }

    public String getTls_addr() {
        return tls_addr == null ? "" : tls_addr;
    }

    public void setTls_addr(String tls_addr) {
        this.tls_addr = tls_addr;
    }

    public String getCookie() {
        return cookie == null ? "" : cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getAuthid() {
        return authid == null ? "" : authid;
    }

    public void setAuthid(String authid) {
        this.authid = authid;
    }

    public String getSecret() {
        return secret == null ? "" : secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getExtension() {
        return extension == null ? "" : extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFullname() {
        return fullname == null ? "" : fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getTcp_port() {
        return tcp_port == null ? "" : tcp_port;
    }

    public void setTcp_port(String tcp_port) {
        this.tcp_port = tcp_port;
    }

    public String getTcp6_port() {
        return tcp6_port == null ? "" : tcp6_port;
    }

    public void setTcp6_port(String tcp6_port) {
        this.tcp6_port = tcp6_port;
    }

    public String getTls_port() {
        return tls_port == null ? "" : tls_port;
    }

    public void setTls_port(String tls_port) {
        this.tls_port = tls_port;
    }

    public String getTls6_port() {
        return tls6_port == null ? "" : tls6_port;
    }

    public void setTls6_port(String tls6_port) {
        this.tls6_port = tls6_port;
    }

    public String getSense() {
        return sense == null ? "" : sense;
    }

    public void setSense(String sense) {
        this.sense = sense;
    }

    public String getFirst_name() {
        return first_name == null ? "" : first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name == null ? "" : last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getUcm_mac() {
        return ucm_mac == null ? "" : ucm_mac;
    }

    public void setApi_version(String api_version) {
        this.api_version = api_version;
    }

    public String getApi_version() {
        return api_version == null ? "" : api_version;
    }

    /**
     * This setter returns this so calls can be chained, e.g. entity.setUcm_mac(mac).getUcm_mac();
     * the other setters return void.
     */
    public LoginEntity setUcm_mac(String ucm_mac) {
        this.ucm_mac = ucm_mac;
        return this;
    }

    public String getUcm_version() {
        return ucm_version == null ? "" : ucm_version;
    }

    public void setUcm_version(String ucm_version) {
        this.ucm_version = ucm_version;
    }

    /**
     * 获取当前ucm对每个cpu最大带宽的限制，未设置时为空字符串
     */
    public String getCpu_flow_control() {
        return cpu_flow_control == null ? "" : cpu_flow_control;
    }

    public void setCpu_flow_control(String cpu_flow_control) {
        this.cpu_flow_control = cpu_flow_control;
    }

    public String getIs_A_series() {
        return is_A_series == null ? "" : is_A_series;
    }

    public void setIs_A_series(String is_A_series) {
        this.is_A_series = is_A_series;
    }

    public String getSupport_video() {
        return support_video == null ? "" : support_video;
    }

    public void setSupport_video(String support_video) {
        this.support_video = support_video;
    }

    public String getSession_name() {
        return session_name == null ? "" : session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public WavePrivilege getWave_html_privilege() {
        return wave_html_privilege;
    }

    public void setWave_html_privilege(WavePrivilege wave_html_privilege) {
        this.wave_html_privilege = wave_html_privilege;
    }

    public String getZone_version() {
        return zone_version == null ? "" : zone_version;
    }

    public String getSupportDuplicateLogin() {
        // With no setter and a starting value of "0", this check only matters if the field becomes
        // null some other way; callers then still get "0".
        return support_duplicate_login == null ? "0" : support_duplicate_login;
    }

    @Override
    public String toString() {
        // Reads cloud_im_info directly, so printing never triggers the lazy creation in
        // getCloud_im_info. Cookie, authid, secret, fullname, first_name and last_name are not
        // included in this text.
        return "LoginEntity{" +
                "login_ip='" + login_ip + '\'' +
                ", tcp_addr='" + tcp_addr + '\'' +
                ", tls_addr='" + tls_addr + '\'' +
                ", extension='" + extension + '\'' +
                ", tcp_port='" + tcp_port + '\'' +
                ", tcp6_port='" + tcp6_port + '\'' +
                ", tls_port='" + tls_port + '\'' +
                ", tls6_port='" + tls6_port + '\'' +
                ", sense='" + sense + '\'' +
                ", ucm_mac='" + ucm_mac + '\'' +
                ", api_version='" + api_version + '\'' +
                ", cloud_im_info=" + cloud_im_info +
                ", wave_html_privilege=" + wave_html_privilege +
                ", ucm_version='" + ucm_version + '\'' +
                ", cpu_flow_control='" + cpu_flow_control + '\'' +
                ", zone_version='" + zone_version + '\'' +
                ", is_A_series='" + is_A_series + '\'' +
                ", support_video='" + support_video + '\'' +
                ", session_name='" + session_name + '\'' +
                ", support_duplicate_login='" + support_duplicate_login + '\'' +
                '}';
    }
}
