/*
 * Holds a role string, an active position, a URL string and two nested address sets, one in
 * Primary and one in Secondary. Every String getter here returns "" in place of null.
 * getPrimaryMap and getSecondaryMap rely on that: each flattens one address set into a new map,
 * keyed by the field spellings, and skips empty entries. The two nested classes have the same five
 * fields and the same methods, but they are separate types.
 */
package com.cynonex.wave.ucm.network.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HAInfoBean {
    /**
     * Field names keep the underscore spelling that getPrimaryMap and getSecondaryMap use as map
     * keys, for example "public_ip" and "lanip1".
     */
    private String active_pos;
    private String ha_role;
    private String rc_url;
    private Primary primary;
    private Secondary secondary;

    /**
     * Returns "" when unset, so callers can compare or concatenate without a null check;
     * getActivePos and getRcUrl follow the same rule.
     */
    public String getHaRole() {
        return ha_role == null ? "" : ha_role;
    }

    public String getActivePos() {
        return active_pos == null ? "" : active_pos;
    }

    public void setPrimary(Primary p) {
        primary = p;
    }

    public void setSecondary(Secondary s) {
        secondary = s;
    }

    public void setHa_role(String r) {
        ha_role = r;
    }

    /**
     * A new HashMap is built on every call, so changes to the result do not touch this bean. A
     * null primary gives an empty map. The getters already turn null into "", so TextUtils.isEmpty
     * drops fields that are unset as well as fields that are empty. Example: public_ip "x", lanip
     * "y" and the other three empty gives a two-entry map {public_ip=x, lanip=y}.
     */
    public Map<String, String> getPrimaryMap() {
        Map<String, String> map = new HashMap<>();
        if (primary != null) {
            String public_ip = primary.getPublicIp();
            if (!TextUtils.isEmpty(public_ip)) {
                map.put("public_ip", public_ip);
            }
            String wanIp = primary.getWanip();
            if (!TextUtils.isEmpty(wanIp)) {
                map.put("wanip", wanIp);
            }
            String lanIp = primary.getLanip();
            if (!TextUtils.isEmpty(lanIp)) {
                map.put("lanip", lanIp);
            }
            String lanIp1 = primary.getLanip1();
            if (!TextUtils.isEmpty(lanIp1)) {
                map.put("lanip1", lanIp1);
            }
            String lanIp2 = primary.getLanip2();
            if (!TextUtils.isEmpty(lanIp2)) {
                map.put("lanip2", lanIp2);
            }

        }
        return map;
    }

    /**
     * Mirrors getPrimaryMap but reads secondary, with the same keys, so a caller can handle both
     * maps with one code path.
     */
    public Map<String, String> getSecondaryMap() {
        Map<String, String> map = new HashMap<>();
        if (secondary != null) {
            String public_ip = secondary.getPublicIp();
            if (!TextUtils.isEmpty(public_ip)) {
                map.put("public_ip", public_ip);
            }
            String wanIp = secondary.getWanip();
            if (!TextUtils.isEmpty(wanIp)) {
                map.put("wanip", wanIp);
            }
            String lanIp = secondary.getLanip();
            if (!TextUtils.isEmpty(lanIp)) {
                map.put("lanip", lanIp);
            }
            String lanIp1 = secondary.getLanip1();
            if (!TextUtils.isEmpty(lanIp1)) {
                map.put("lanip1", lanIp1);
            }
            String lanIp2 = secondary.getLanip2();
            if (!TextUtils.isEmpty(lanIp2)) {
                map.put("lanip2", lanIp2);
            }

        }
        return map;
    }

    public String getRcUrl() {
        return rc_url == null ? "" : rc_url;
    }

    /**
     * Returns the stored reference, which may be null, unlike the String getters; callers must
     * check before reading addresses from it.
     */
    public Primary getPrimary() {
        return primary;
    }

    public Secondary getSecondary() {
        return secondary;
    }

    @Override
    public String toString() {
        return "HAInfoBean{" +
               "ha_role='" + ha_role + '\'' +
               ", rc_url='" + rc_url + '\'' +
               ", primary=" + primary +
               ", secondary=" + secondary +
               '}';
    }

    /**
     * Five address strings for one node. The setters use underscore names while the getters use
     * camel case, for example setPublic_ip and getPublicIp. Each getter maps null to "" so the map
     * builders can test emptiness alone.
     */
    public static class Primary {
        /**
         * "public_ip":"192.168.0.3",
         * "wanip":"",
         * "lanip":"192.168.0.37",
         * "lanip1":"",
         * "lanip2":""
         */
        private String public_ip;
        private String wanip;
        private String lanip;
        private String lanip1;
        private String lanip2;

        public void setPublic_ip(String p) {
            public_ip = p;
        }

        public void setWanip(String wanip) {
            this.wanip = wanip;
        }

        public void setLanip(String lanip) {
            this.lanip = lanip;
        }

        public void setLanip1(String lanip1) {
            this.lanip1 = lanip1;
        }

        public void setLanip2(String lanip2) {
            this.lanip2 = lanip2;
        }

        public String getPublicIp() {
            return public_ip == null ? "" : public_ip;
        }

        public String getLanip() {
            return lanip == null ? "" : lanip;
        }

        public String getWanip() {
            return wanip == null ? "" : wanip;
        }

        public String getLanip1() {
            return lanip1 == null ? "" : lanip1;
        }

        public String getLanip2() {
            return lanip2 == null ? "" : lanip2;
        }

        @Override
        public String toString() {
            return "Primary{" +
                   "public_ip='" + public_ip + '\'' +
                   ", wanip='" + wanip + '\'' +
                   ", lanip='" + lanip + '\'' +
                   ", lanip1='" + lanip1 + '\'' +
                   ", lanip2='" + lanip2 + '\'' +
                   '}';
        }
    }

    /**
     * Same fields and behaviour as Primary, but a distinct class, so a Secondary cannot be passed
     * where a Primary is expected.
     */
    public static class Secondary {
        /**
         * "public_ip":"192.168.0.3",
         * "wanip":"",
         * "lanip":"192.168.0.37",
         * "lanip1":"",
         * "lanip2":""
         */
        private String public_ip;
        private String wanip;
        private String lanip;
        private String lanip1;
        private String lanip2;

        public void setPublic_ip(String p) {
            public_ip = p;
        }

        public void setWanip(String wanip) {
            this.wanip = wanip;
        }

        public void setLanip(String lanip) {
            this.lanip = lanip;
        }

        public void setLanip1(String lanip1) {
            this.lanip1 = lanip1;
        }

        public void setLanip2(String lanip2) {
            this.lanip2 = lanip2;
        }

        public String getPublicIp() {
            return public_ip == null ? "" : public_ip;
        }

        public String getLanip() {
            return lanip == null ? "" : lanip;
        }

        public String getWanip() {
            return wanip == null ? "" : wanip;
        }

        public String getLanip1() {
            return lanip1 == null ? "" : lanip1;
        }

        public String getLanip2() {
            return lanip2 == null ? "" : lanip2;
        }

        @Override
        public String toString() {
            return "Secondary{" +
                   "public_ip='" + public_ip + '\'' +
                   ", wanip='" + wanip + '\'' +
                   ", lanip='" + lanip + '\'' +
                   ", lanip1='" + lanip1 + '\'' +
                   ", lanip2='" + lanip2 + '\'' +
                   '}';
        }
    }
}
