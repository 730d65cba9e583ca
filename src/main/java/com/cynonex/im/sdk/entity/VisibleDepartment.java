package com.cynonex.im.sdk.entity;

public class VisibleDepartment extends BaseResponse {
}
