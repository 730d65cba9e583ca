package com.cynonex.push.sdk.bean;

/**
 * @Description: 重试策略
 */
public class RetryStrategy {
    // 策略
    public int strategy = 1;
    // 失败次数 默认 3次
    public int retryCount = 3;
    // 失败间隔 毫秒 默认1分钟
    public long retryTime = 1000 * 60;
}
