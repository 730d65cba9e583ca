package com.cynonex.im.sdk.entity;

public class InputtingEntity extends BaseResponse {
}
