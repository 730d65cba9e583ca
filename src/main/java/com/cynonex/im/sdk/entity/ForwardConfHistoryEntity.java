package com.cynonex.im.sdk.entity;

public class ForwardConfHistoryEntity extends BaseResponse {
}
