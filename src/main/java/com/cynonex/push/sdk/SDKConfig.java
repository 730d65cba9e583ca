/*
 * Plain settings holder for the push SDK, read by SDKManager when it starts push and registers a
 * device. String getters return an empty string instead of null, so callers can test them with
 * TextUtils.isEmpty. Booleans stay false and ints stay 0 until set. The class does no validation.
 */
package com.cynonex.push.sdk;

/**
 * sdk配置信息
 */
public class SDKConfig {

    /**
     * 百度推送key
     */
    private String pushApiKey;

    /**
     * 项目信息
     */
    private String projectCode;
    /**
     * Read alongside projectCode. Like the other strings, it is stored as given and returned as ""
     * while unset.
     */
    private String projectSecret;

    /**
     * 保留数据服务地址
     */
    private String serverAddress;

    /**
     * 华为代理配置
     */
    private boolean enableHwProxy = false;
    /**
     * 小米代理配置
     */
    private boolean enableXmProxy = false;

    /**
     * OPPO代理配置
     */
    private boolean enableOPPOProxy = false;

    /**
     * VIVO代理配置
     */
    private boolean enableVIVOProxy = false;
    /**
     * debug模式
     */
    private boolean debugMode;

    /**
     * 终端类型 注册数据时区分客户端
     */
    private int terminalType;

    /**
     * 每个token限制关联的账号数
     */
    private int devicesNumLimit;

    /**
     * SDKManager passes this to PushManager.startWork, so an unset key reaches it as "" rather
     * than null.
     */
    public String getPushApiKey() {
        return pushApiKey == null ? "" : pushApiKey;
    }

    public void setPushApiKey(String apiKey) {
        this.pushApiKey = apiKey;
    }

    public String getProjectCode() {
        return projectCode == null ? "" : projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getProjectSecret() {
        return projectSecret == null ? "" : projectSecret;
    }

    public void setProjectSecret(String projectSecret) {
        this.projectSecret = projectSecret;
    }

    /**
     * 获取是否开启华为厂商代理 （ 推送消息 透传）
     * @return true : 开启，false : 不开启
     */
    public boolean isEnableHwProxy() {
        // When true, SDKManager turns on HMS auto init and the Huawei proxy before starting push
        // work.
        return enableHwProxy;
    }

    /**
     * 设置 华为厂商代理
     * @param enableHwProxy true : 开启，false : 不开启
     */
    public void setEnableHwProxy(boolean enableHwProxy) {
        this.enableHwProxy = enableHwProxy;
    }

    /**
     * 返回是否是debug模式
     * @return true : 是，false : 否
     */
    public boolean isDebugMode() {
        // SDKManager forwards this to PushSettings.enableDebugMode just before push work starts.
        return debugMode;
    }

    /**
     * 设置是否debug模式
     * @param debugMode  true : 是，正式布包时为 false
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * 获取终端类型
     * @return
     */
    public int getTerminalType() {
        // Sent unchanged as the terminalType parameter of every register request; it defaults to
        // 0.
        return terminalType;
    }

    /**
     * 设置 终端类型
     * @param terminalType
     */
    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * 获取 单个token限制 有效关联 Ucm 下面账号
     * @return
     */
    public int getDevicesNumLimit() {
        // register adds deviceNumLimit only when this value is above 0, so the default 0 leaves
        // that parameter out.
        return devicesNumLimit;
    }

    /**
     * 设置单个token限制 有效关联 Ucm 下面账号
     * @param devicesNumLimit
     */
    public void setDevicesNumLimit(int devicesNumLimit) {
        this.devicesNumLimit = devicesNumLimit;
    }

    /**
     * device 数据保留数据服务地址
     * @return String
     */
    public String getServerAddress() {
        return serverAddress == null ? "" : serverAddress;
    }

    /**
     * device 数据保留数据服务地址
     * @param serverAddress 服务地址
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * 返回小米代理是否启用
     * @return boolean
     */
    public boolean isEnableXmProxy() {
        // When true, SDKManager enables the Xiaomi proxy using its fixed app id and key.
        return enableXmProxy;
    }

    /**
     * 设置小米代理是否启用
     * @param enableXmProxy
     */
    public void setEnableXmProxy(boolean enableXmProxy) {
        this.enableXmProxy = enableXmProxy;
    }

    /**
     * 返回OPPO代理是否启用
     * @return boolean
     */
    public boolean isEnableOPPOProxy() {
        // When true, SDKManager enables the OPPO proxy using its fixed key and secret.
        return enableOPPOProxy;
    }

    /**
     * 设置OPPO代理是否启用
     * @param enableOPPOProxy
     */
    public void setEnableOPPOProxy(boolean enableOPPOProxy) {
        this.enableOPPOProxy = enableOPPOProxy;
    }

    /**
     * 返回VIVO代理是否启用
     * @return boolean
     */
    public boolean isEnableVIVOProxy() {
        // When true, SDKManager enables the VIVO proxy; no extra credentials are passed.
        return enableVIVOProxy;
    }

    /**
     * 设置VIVO代理是否启用
     * @param enableVIVOProxy
     */
    public void setEnableVIVOProxy(boolean enableVIVOProxy) {
        this.enableVIVOProxy = enableVIVOProxy;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so unset strings show as null here even though the getters return
        // "". The OPPO and VIVO flags are not included.
        return "SDKConfig{" +
                "pushApiKey='" + pushApiKey + '\'' +
                ", projectCode='" + projectCode + '\'' +
                ", projectSecret='" + projectSecret + '\'' +
                ", serverAddress='" + serverAddress + '\'' +
                ", enableHwProxy=" + enableHwProxy +
                ", enableXmProxy=" + enableXmProxy +
                ", debugMode=" + debugMode +
                ", terminalType=" + terminalType +
                ", devicesNumLimit=" + devicesNumLimit +
                '}';
    }
}
