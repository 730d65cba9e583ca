/*
 * Declares nothing beyond BaseResponse, so it carries only the common fields.
 */
package com.cynonex.im.sdk.entity;

public class DeleteMsgFavoriteResp extends BaseResponse {
}
