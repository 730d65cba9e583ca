/*
 * Public mutable holder for the server key, project credentials, server address, proxy settings
 * and message config, all null until assigned.
 */
package com.cynonex.push.sdk.bean;

public class PushConfig {
    public String pushApiKey; // 三方推送 服务端Key
    public String projectCode;
    public String projectSecret;
    public String server;
    public PushProxy pushProxy;
    public MessageConfig messageConfig;


}
