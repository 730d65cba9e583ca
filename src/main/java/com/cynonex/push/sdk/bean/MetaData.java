/*
 * Groups per-vendor channel parameters in public mutable nested classes. The constructor creates
 * the Huawei, OPPO and MI holders, so they start non-null with null strings and false flags. Baidu
 * has no field here and is created separately.
 */
package com.cynonex.push.sdk.bean;

/**
 * @Description: 各厂商推送通道所需相关参数
 */
public class MetaData {
    public Huawei huawei;
    public OPPO oppo;
    public MI mi;

    public MetaData() {
        this.huawei = new Huawei();
        this.oppo = new OPPO();
        this.mi = new MI();
    }

    public static class Huawei {
        public String appId;
    }

    public static class Baidu {
        public String apiKey;
    }

    public static class OPPO {
        public String appKey;
        public String appSecret;
        public boolean debug;
    }

    public static class MI {
        public String appId;
        public String appKey;
        public boolean debug;
    }
}
