package com.cynonex.im.sdk.entity;

public class LockConfSession extends BaseResponse {
}
