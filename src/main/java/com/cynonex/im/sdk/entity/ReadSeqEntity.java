package com.cynonex.im.sdk.entity;

public class ReadSeqEntity extends BaseResponse {
}
