/*
 * Holds which vendor proxies are switched on, and the OppoKey and XmKey pairs. Every field is
 * public and is also exposed through getters and setters, so both access paths read and write the
 * same state. The flags default to false and the key holders to null.
 */
package com.cynonex.push.sdk.bean;

public class PushProxy {
    public OppoKey oppoKey;
    public XmKey xmKey;
    public boolean isEnableHwProxy;
    public boolean isEnableVIVOProxy;
    public boolean isEnableOPPOProxy;
    public boolean isEnableXmProxy;

    /**
     * Java lets this method share the field's name; the two are separate members, and the getter
     * returns the field unchanged.
     */
    public boolean isEnableHwProxy() {
        return isEnableHwProxy;
    }

    public void setEnableHwProxy(boolean enableHwProxy) {
        isEnableHwProxy = enableHwProxy;
    }

    public boolean isEnableVIVOProxy() {
        return isEnableVIVOProxy;
    }

    public void setEnableVIVOProxy(boolean enableVIVOProxy) {
        isEnableVIVOProxy = enableVIVOProxy;
    }

    public boolean isEnableOPPOProxy() {
        return isEnableOPPOProxy;
    }

    public void setEnableOPPOProxy(boolean enableOPPOProxy) {
        isEnableOPPOProxy = enableOPPOProxy;
    }

    public boolean isEnableXmProxy() {
        return isEnableXmProxy;
    }

    public void setEnableXmProxy(boolean enableXmProxy) {
        isEnableXmProxy = enableXmProxy;
    }

    /**
     * May return null, since no constructor or initializer sets xmKey; only the getters inside
     * XmKey and OppoKey substitute empty strings.
     */
    public XmKey getXmKey() {
        return xmKey;
    }

    public void setXmKey(XmKey xmKey) {
        this.xmKey = xmKey;
    }

    public OppoKey getOppoKey() {
        return oppoKey;
    }

    public void setOppoKey(OppoKey oppoKey) {
        this.oppoKey = oppoKey;
    }

    /**
     * The fields are public, so direct reads see null where getOppoAppKey and getOppoAppSecret
     * would return "".
     */
    public static class OppoKey {
        public String oppoAppKey;
        public String oppoAppSecret;

        public OppoKey(String oppoAppKey, String oppoAppSecret) {
            this.oppoAppKey = oppoAppKey;
            this.oppoAppSecret = oppoAppSecret;
        }

        public String getOppoAppKey() {
            return oppoAppKey != null ? oppoAppKey : "";
        }

        public void setOppoAppKey(String oppoAppKey) {
            this.oppoAppKey = oppoAppKey;
        }

        public String getOppoAppSecret() {
            return oppoAppSecret != null ? oppoAppSecret : "";
        }

        public void setOppoAppSecret(String oppoAppSecret) {
            this.oppoAppSecret = oppoAppSecret;
        }
    }

    /**
     * Follows the same null-to-empty rule as OppoKey for its two strings.
     */
    public static class XmKey {
        public String xmAppId;
        public String xmAppKey;

        public XmKey(String xmAppId, String xmAppKey) {
            this.xmAppId = xmAppId;
            this.xmAppKey = xmAppKey;
        }

        public String getXmAppId() {
            return xmAppId != null ? xmAppId : "";
        }

        public void setXmAppId(String xmAppId) {
            this.xmAppId = xmAppId;
        }

        public String getXmAppKey() {
            return xmAppKey != null ? xmAppKey : "";
        }

        public void setXmAppKey(String xmAppKey) {
            this.xmAppKey = xmAppKey;
        }
    }
}
