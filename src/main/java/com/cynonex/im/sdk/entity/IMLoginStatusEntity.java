package com.cynonex.im.sdk.entity;

public class IMLoginStatusEntity extends BaseResponse {
}
