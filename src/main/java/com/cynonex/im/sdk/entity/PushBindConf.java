package com.cynonex.im.sdk.entity;

public class PushBindConf extends BaseResponse {
}
