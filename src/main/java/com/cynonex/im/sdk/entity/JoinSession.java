package com.cynonex.im.sdk.entity;

public class JoinSession extends BaseResponse {
}
