package com.cynonex.push.sdk.callback;

import com.cynonex.push.sdk.bean.PushData;

/**
 * 推送消息回调接口.
 *
 */
public interface OnPushSDKListener {
    /**
     * 功能描述：消息回调方法.
     *
     * @param data 包含推送注册信息{@link PushData}
     */
    void onPush(PushData data);
}
