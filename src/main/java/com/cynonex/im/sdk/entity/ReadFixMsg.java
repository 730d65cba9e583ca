package com.cynonex.im.sdk.entity;

public class ReadFixMsg extends BaseResponse {
}
