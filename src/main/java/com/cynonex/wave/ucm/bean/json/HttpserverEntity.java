/*
 * Holds web-server settings: redirect and HTTPS flags, two ports, two public URL strings, a
 * certificate-update flag and a LAN address. The two ports start at -1 while the other ints start
 * at 0, so the ports carry a distinct "not set" value that the flags lack. String getters map null
 * to "", and toString prints the raw fields.
 */
package com.cynonex.wave.ucm.bean.json;

public class HttpserverEntity {

    private int web_redirect;
    private int web_https;
    /**
     * -1 lies outside the TCP port range 0–65535, so a caller can test for -1 to detect a port
     * that was never set. A missing web_redirect, web_https or default_cert_update instead reads
     * as 0.
     */
    private int web_port = -1;
    private int gswave_port = -1;
    private String web_public_url;
    private String ucm_web_public_url;
    private int default_cert_update;
    private String lan_ip;

    public int getWeb_redirect() {
        return web_redirect;
    }

    public void setWeb_redirect(int web_redirect) {
        this.web_redirect = web_redirect;
    }

    public int getWeb_https() {
        return web_https;
    }

    public void setWeb_https(int web_https) {
        this.web_https = web_https;
    }

    public int getWeb_port() {
        return web_port;
    }

    public void setWeb_port(int web_port) {
        this.web_port = web_port;
    }

    public int getGswave_port() {
        return gswave_port;
    }

    public void setGswave_port(int gswave_port) {
        this.gswave_port = gswave_port;
    }

    public String getWeb_public_url() {
        return web_public_url == null ? "" : web_public_url;
    }

    public void setWeb_public_url(String web_public_url) {
        this.web_public_url = web_public_url;
    }

    public String getUcm_web_public_url() {
        return ucm_web_public_url == null ? "" : ucm_web_public_url;
    }

    public void setUcm_web_public_url(String ucm_web_public_url) {
        this.ucm_web_public_url = ucm_web_public_url;
    }

    public int getDefault_cert_update() {
        return default_cert_update;
    }

    public void setDefault_cert_update(int default_cert_update) {
        this.default_cert_update = default_cert_update;
    }

    /**
     * lan_ip is returned as text and not validated, so "" covers both an unset address and one
     * explicitly set to "".
     */
    public String getLan_ip() {
        return lan_ip == null ? "" : lan_ip;
    }

    public void setLan_ip(String lan_ip) {
        this.lan_ip = lan_ip;
    }

    @Override
    public String toString() {
        return "HttpserverEntity{"
                + "web_redirect="
                + web_redirect
                + ", web_https="
                + web_https
                + ", web_port="
                + web_port
                + ", gswave_port="
                + gswave_port
                + ", web_public_url='"
                + web_public_url
                + '\''
                + ", ucm_web_public_url='"
                + ucm_web_public_url
                + '\''
                + ", default_cert_update="
                + default_cert_update
                + ", lan_ip='"
                + lan_ip
                + '\''
                + '}';
    }
}
