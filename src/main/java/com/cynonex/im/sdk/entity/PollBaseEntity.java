package com.cynonex.im.sdk.entity;

public class PollBaseEntity extends BaseResponse {
}
