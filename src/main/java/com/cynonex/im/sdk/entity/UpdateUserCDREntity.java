package com.cynonex.im.sdk.entity;

public class UpdateUserCDREntity extends BaseResponse {
}
