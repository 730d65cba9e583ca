package com.cynonex.im.sdk.entity;

public class FocusSessionEntity extends BaseResponse {
}
