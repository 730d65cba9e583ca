package com.cynonex.im.sdk.entity;

public class IMCreateSession extends BaseResponse {
}
