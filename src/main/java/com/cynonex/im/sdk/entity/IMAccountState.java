package com.cynonex.im.sdk.entity;

public class IMAccountState extends BaseResponse {
}
