package com.cynonex.im.sdk.entity;

public class SendJoinConfLiveChat extends BaseResponse {
}
