package com.cynonex.im.sdk.entity;

public class GdmsPackageInfoEntity extends BaseResponse {
}
