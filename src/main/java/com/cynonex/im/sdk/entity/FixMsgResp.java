package com.cynonex.im.sdk.entity;

public class FixMsgResp extends BaseResponse {
}
