package com.cynonex.im.sdk.entity;

public class FwdMsgFavorite extends BaseResponse {
}
